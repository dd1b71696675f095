/*
 * Shows a popup where a customer types an OTP, checked against otpNew, which starts as the
 * constructor's otp and is replaced on each successful resend. A match stores the phone number in
 * Constant and opens ConsentActivity. A six-second countdown runs on the resend label. When it
 * ends, tapping the label calls loginCustomer and restarts the countdown. loginCustomer sends the
 * number with the campaign and retailer ids from Sharedprefence and shows a progress dialog until
 * the reply or failure arrives.
 */
package com.demo.gpi.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.demo.gpi.R
import com.demo.gpi.activity.ConsentActivity
import com.demo.gpi.app.Constant
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.customerLoginResponse.CustomerLoginResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogCustomerOtp (internal var customerMobNo: String?, internal var otp: String?, internal var lat:String, internal var lon:String) : DialogFragment() {
    internal lateinit var dialog: Dialog
    /**
     * The value checked on verify: the constructor's otp at first, then the string form of each
     * new OTP that loginCustomer receives.
     */
    var otpNew = otp
    internal lateinit var sharedprefence: Sharedprefence

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateDialog, so the window exists and this fixed popup size
        // replaces the WRAP_CONTENT layout set there.
        getDialog()!!.window!!.setGravity(Gravity.CENTER)
        val width = resources.getDimensionPixelSize(R.dimen.popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.popup_height)
        getDialog()!!.window!!.setLayout(width, height)
        getDialog()!!.setCanceledOnTouchOutside(false)
        val windowparams = getDialog()!!.window!!.attributes
        windowparams.dimAmount = 0.50f
        windowparams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // FLAG_DIM_BEHIND is what lets the 0.50 dimAmount darken the screen behind the popup.
        windowparams.flags = windowparams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        getDialog()!!.window!!.setAttributes(windowparams)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = LayoutInflater.from(activity).inflate(R.layout.customdialog_promoter, null)
        // Set here, before any resend can run, because loginCustomer reads the campaign and
        // retailer ids from it.
        sharedprefence = Sharedprefence(activity)
        dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val resendOtp = v.findViewById<AppCompatTextView>(R.id.tv_resend_otp)
        runTimer(resendOtp)

        val verifyOtpBtn = v.findViewById<MaterialButton>(R.id.verifyOTP)
        verifyOtpBtn.setOnClickListener {

                val from = v.findViewById<TextInputEditText>(R.id.editOtp)
                val text_from_otp = from?.text.toString()

                Log.d("act_code", if (otp == null) "null" else "<redacted>")
                // Compared with otpNew rather than otp, so after a resend only the newest code
                // passes; the original otp is logged only as null or redacted.
                if (text_from_otp == otpNew) {
                    Constant.customerPhoneNo = customerMobNo.toString()
                    val intent = Intent(activity, ConsentActivity::class.java)
                    requireActivity().startActivity(intent)
                }
                else {
                    Constant().showToast(requireActivity(),resources.getString(R.string.activation_code))
                }

        }
        return dialog
    }


    fun runTimer(resendOtp: AppCompatTextView)
    {
        // 6000 ms in total, ticking every 1000 ms; the label shows whole seconds left by integer
        // division, so 4300 ms left shows 4.
        object : CountDownTimer(6000, 1000) { // adjust the milli seconds here
            override fun onTick(millisUntilFinished: Long) {
                // Reading resources throws IllegalStateException once the fragment is detached, so
                // ticks after the dialog closes are ignored.
                try {
                    resendOtp.text = resources.getString(R.string.resend_otp) + " :" + (millisUntilFinished / 1000).toString()
                }
                catch (e: IllegalStateException){

                }
            }

            override fun onFinish() {
                try {
                    resendOtp.text = resources.getString(R.string.resend_otp)
                    resendOtp.isEnabled=true
                    // Each finished countdown sets this listener again; disabling the label on tap
                    // stops repeat requests until the next countdown finishes.
                    resendOtp.setOnClickListener {
                        resendOtp.isEnabled=false
                        loginCustomer(customerMobNo.toString(),lat,lon)
                        runTimer(resendOtp)
                    }

                }
                catch (e: IllegalStateException){

                }
            }
        }.start()
    }

    fun loginCustomer(customerMobNo: String, lat: Any?, lon: Any?) {
        // Taken now: the reply may come after the dialog is closed and detached from the screen
        val activity = requireActivity()
        ProgressDialogCustom.showProgressDialog(activity)
        val apiInterface: ApiInterface? = ApiClient.getClient().create(ApiInterface::class.java)
        // retailerID!! throws if the stored retailer id is null; a null client or call means
        // nothing is sent and the progress dialog stays up.
        val call: Call<CustomerLoginResponse>? = apiInterface?.customerLogin(customerMobNo,sharedprefence.campaignId,sharedprefence.retailerID!!)
        call?.enqueue(object : Callback<CustomerLoginResponse> {
            override fun onResponse(
                call: Call<CustomerLoginResponse>,
                response: Response<CustomerLoginResponse>
            ) {

                Log.d("status",response.body()?.status.toString())
                Log.d("message",response.body()?.message.toString())

                // A body with status true shows the new OTP, stores customerId and replaces
                // otpNew; false shows the server message; a missing body or status shows the
                // server-problem text.
                if (response.body()?.status == true) {
                    Constant().showToast(activity,response.body()?.data?.otp.toString())
                    Constant.customerId=response.body()?.data?.customerId.toString()
                    otpNew = response.body()?.data?.otp.toString()
                }
                else if (response.body()?.status == false) {
                    Constant().showToast(activity, response.body()?.message.toString())
                }
                else
                    Constant().showToast(activity, activity.getString(R.string.server_problem))

                // Dismissed after every branch above, as onFailure also does, so the progress
                // dialog closes either way.
                ProgressDialogCustom.dismissProgressDialog()
            }

            override fun onFailure(call: Call<CustomerLoginResponse>, t: Throwable) {
                Constant().showToast(activity, activity.getString(R.string.internet_problem))
                ProgressDialogCustom.dismissProgressDialog()
            }
        })
    }

}
