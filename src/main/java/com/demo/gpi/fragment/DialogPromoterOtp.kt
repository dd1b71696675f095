/*
 * Shows a modal one-time-code check for a promoter and, on a match, signs them in. The dialog
 * compares the typed code with otpNew; when they are equal it stores the promoter id and today's
 * date in Sharedprefence, opens RetailerDetailActivity and finishes the host activity. A countdown
 * keeps the resend link inactive until it ends. Tapping the link then calls loginPromoter, which
 * repeats the login request and, on a true status, replaces otpNew with the returned code; the
 * countdown then restarts. otpNew starts as the constructor's otp, so the first check works
 * without a resend, and onCreateDialog builds the view before onStart sizes the window.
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
import com.demo.gpi.activity.RetailerDetailActivity
import com.demo.gpi.app.Constant
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.promoterResponse.PromoterLoginResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * promoterId, lat and lon are sent again on resend through toString(), so a null one goes out as
 * the text "null".
 */
class DialogPromoterOtp(internal var promoterId: String?, internal var otp: String?,internal var lat: String?,internal var lon: String?) : DialogFragment() {
    internal lateinit var sharedprefence: Sharedprefence
    internal lateinit var dialog: Dialog

    // Code the entered OTP is checked against; replaced when a new one is requested
    var otpNew: String? = otp

    /**
     * Runs after onCreateDialog, so the window exists; the fixed popup size set here replaces the
     * WRAP_CONTENT layout chosen when the dialog was built.
     */
    override fun onStart() {
        super.onStart()
        val window = getDialog()!!.window!!
        window.setGravity(Gravity.CENTER)
        val width = resources.getDimensionPixelSize(R.dimen.popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.popup_height)
        getDialog()!!.window!!.setLayout(width, height)
        getDialog()!!.setCanceledOnTouchOutside(false)

        val windowParams = window.attributes
        windowParams.dimAmount = 0.5f
        // Keeps the keyboard open so the code field can be typed into at once.
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // OR-ing keeps any flags already set on the window while adding the dim.
        windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = windowParams
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = LayoutInflater.from(activity)
        val rootView = inflater.inflate(R.layout.customdialog_promoter, null)
        // Must be assigned here, because the verify click handler reads this lateinit field.
        sharedprefence = Sharedprefence(activity)
        dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val tv_resendOtp = rootView.findViewById<AppCompatTextView>(R.id.tv_resend_otp)
        // The first countdown starts while the dialog is being built, so resend stays unavailable
        // at first.
        runTimer(tv_resendOtp)
        val verify = rootView.findViewById<MaterialButton>(R.id.verifyOTP)

        verify!!.setOnClickListener {

            val edit_otp = rootView.findViewById<TextInputEditText>(R.id.editOtp)
            val act_code = edit_otp?.text.toString()
            Log.d("act_code", if (otp == null) "null" else "<redacted>")
            // act_code is always a non-null String, so when otpNew is null no entry can match.
            if (act_code == otpNew) {

                // Zero-padded year.month.day, stored as the date of this login.
                val sdf = SimpleDateFormat("yyyy.MM.dd")
                val currentDateandTime = sdf.format(Date())
                sharedprefence.promoterId = promoterId
                sharedprefence.previousDate = currentDateandTime
                val intent = Intent(activity, RetailerDetailActivity::class.java)
                requireActivity().startActivity(intent)
                // Finishing the host removes it from the back stack, so Back does not return to
                // the login screen.
                requireActivity().finish()
            } else {
                Constant().showToast(requireActivity(), resources.getString(R.string.activation_code))
            }
        }
        return dialog
    }

    // Counts down before the resend option becomes available
    fun runTimer( resendOtp: AppCompatTextView) {
        // Runs 6000 ms with a tick each 1000 ms; onTick gets the milliseconds left, and integer
        // division truncates, so 5990 shows as 5.
        object : CountDownTimer(6000, 1000) {
            override fun onTick(timeRemaining: Long) {
                // Fragment resources throw IllegalStateException once the fragment is detached, so
                // late ticks after the dialog closes are dropped.
                try {
                    resendOtp.text = resources.getString(R.string.resend_otp) + " :" + timeRemaining / 1000
                } catch (e: IllegalStateException) {


                }

            }

            override fun onFinish() {
                try {
                    resendOtp.text = resources.getString(R.string.resend_otp)
                    // Each finish enables the link again and sets a new click listener on it.
                    resendOtp.setEnabled(true)
                    resendOtp.setOnClickListener {
                        // Disabled at once so repeated taps cannot send more requests before the
                        // next countdown ends.
                        resendOtp.setEnabled(false)
                        loginPromoter(promoterId.toString(), lat.toString(), lon.toString())
                        runTimer(resendOtp)
                    }

                } catch (e: IllegalStateException) {
                }


            }
        }.start()
    }
    fun loginPromoter(promoterId: String, latitude: String, longitude: String) {
        // Taken now: the reply may come after the dialog is closed and detached from the screen
        val activity = requireActivity()
        ProgressDialogCustom.showProgressDialog(activity)
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface?.promoterLogin(promoterId, latitude, longitude)
        call?.enqueue(object : Callback<PromoterLoginResponse> {
            override fun onResponse(call: Call<PromoterLoginResponse>, response: Response<PromoterLoginResponse>) {
                val modelLoginOtp = response.body()
                Log.d("status",modelLoginOtp?.status.toString())
                Log.d("OTP", if (modelLoginOtp?.otp == null) "null" else "<redacted>")
                Log.d("message",modelLoginOtp?.message.toString())
                // Three outcomes: status true, status false, or a null body or status, which falls
                // to the server-problem message.
                if (response.body()?.status == true ) {

                        Constant().showToast(activity, response.body()?.otp.toString())
                    // From now on only this new code passes the check in onCreateDialog.
                    otpNew=response.body()?.otp.toString()


                } else if (response.body()?.status == false) {
                    Constant().showToast(activity, response.body()?.message.toString())
                } else {
                    Constant().showToast(activity, activity.getString(R.string.server_problem))
                }
                // The progress dialog is dismissed after every response branch here, and in
                // onFailure too.
                ProgressDialogCustom.dismissProgressDialog()
            }

            // Called when no usable response arrives, such as on a network error.
            override fun onFailure(call: Call<PromoterLoginResponse>, t: Throwable) {
                Constant().showToast(activity, activity.getString(R.string.internet_problem))
                ProgressDialogCustom.dismissProgressDialog()
            }
        })
    }


}
