/*
 * Collects the last answers of a multi-screen survey: a productive yes/no choice, a productive
 * option (pack or sticks) that sets a gratification amount, and two fields filled from popup
 * lists. Each answer is kept in shared static fields on Constant, which earlier screens also fill.
 * On the button tap, validateData checks the answers in a fixed order. It then opens
 * SecondFormActivity when the button reads "Next". When it reads "Submit", it needs network and a
 * location before addCustomer sends all Constant fields in one Retrofit call. A successful reply
 * clears answers, opens ThankYouActivity and closes the task's activities.
 */
package com.demo.gpi.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.app.NetworkAvailability
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.customerDataResponse.CustomerDataResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ThirdFormActivity : AppCompatActivity() {
    lateinit var sharedprefence: Sharedprefence
    /**
     * True from picking "Yes" until a pack or sticks option is picked, and false after "No"; while
     * true, validateData stops at the "Select productive option" message.
     */
    var productiveOptionMissing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_form)

        findViewById<ShapeableImageView>(R.id.iv_back).setOnClickListener {
            // reset clears this screen's answers in Constant, so leaving by the back icon does not
            // carry them into the next visit.
            finish()
            reset()
        }

        sharedprefence = Sharedprefence(this)

        findViewById<RadioGroup>(R.id.rg_productive).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.rb_productive_yes -> {
                    Constant.productivity = findViewById<RadioButton>(R.id.rb_productive_yes).text.toString()
                    // isProductive is 1 for "Yes" and 0 for "No", and addCustomer sends it
                    // unchanged.
                    Constant.isProductive = 1
                    findViewById<CardView>(R.id.cv_productive_option).visibility = View.VISIBLE
                    productiveOptionMissing = true
                }
                R.id.rb_productive_no -> {
                    // The option's check is cleared first, so it can be picked again after "Yes";
                    // clearing reports the unchecked option, which the lines below then undo.
                    findViewById<RadioGroup>(R.id.rg_productive_option).clearCheck()
                    findViewById<CardView>(R.id.cv_productive_option).visibility = View.GONE
                    findViewById<CardView>(R.id.cv_gratification_option).visibility = View.GONE
                    Constant.productivity = findViewById<RadioButton>(R.id.rb_productive_no).text.toString()
                    // Choosing "No" also zeroes isGratification and empties productiveOption, so
                    // an option picked before switching away from "Yes" is not sent.
                    Constant.isProductive = 0
                    Constant.isGratification = 0
                    Constant.productiveOption = ""
                    productiveOptionMissing = false
                }
            }
        }

        // clearCheck reports a checked id of -1, which matches neither branch, so that call leaves
        // the stored values untouched.
        findViewById<RadioGroup>(R.id.rg_productive_option).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_pack -> {
                    Constant.productiveOption = findViewById<RadioButton>(R.id.rb_pack).text.toString()
                    // Pack gives isGratification 2 and shows "Rs. 20"; sticks gives 1 and shows
                    // "Rs. 10".
                    Constant.isGratification = 2
                    findViewById<CardView>(R.id.cv_gratification_option).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.rb_gratification).text = "Rs. 20"
                    productiveOptionMissing = false
                }
                R.id.rb_sticks -> {
                    Constant.isGratification = 1
                    findViewById<CardView>(R.id.cv_gratification_option).visibility = View.VISIBLE
                    Constant.productiveOption = findViewById<RadioButton>(R.id.rb_sticks).text.toString()
                    findViewById<RadioButton>(R.id.rb_gratification).text = "Rs. 10"
                    productiveOptionMissing = false
                }
            }
        }

        findViewById<TextInputEditText>(R.id.et_product_likability).setOnClickListener {
            Log.e("CLICK", "CLICK")
            showMenuProductLikability(it)
        }

        findViewById<TextInputEditText>(R.id.et_likely).setOnClickListener {
            Log.e("CLICK", "CLICK")
            showMenuLikely(it)
        }

        findViewById<MaterialButton>(R.id.btn_submit_details).setOnClickListener {
            validateData()
        }
    }

    /**
     * The choices come from the comma-separated productLikability string in sharedprefence, so
     * "Good,Average" yields two rows; the !! throws a NullPointerException if that value is null.
     */
    private fun showMenuProductLikability(view: View) {
        // Create a ListPopupWindow
        val listPopupWindow = ListPopupWindow(this, null, R.attr.listPopupWindowStyle)
        // Set the anchor view where the popup should appear
        listPopupWindow.anchorView = view

        // Set the popup menu items
        val items = sharedprefence.productLikability!!.split(",")
        val adapter = ArrayAdapter(this, R.layout.list_popup_window_item, items)
        listPopupWindow.setAdapter(adapter)

        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            // Handle menu item clicks
            findViewById<TextInputEditText>(R.id.et_product_likability).setText(items[position])
            listPopupWindow.dismiss()
        }

        // Show the popup menu
        listPopupWindow.show()
    }

    /**
     * Unlike the likability menu, this one always offers the same five fixed choices.
     */
    private fun showMenuLikely(view: View) {
        // Create a ListPopupWindow
        val listPopupWindow = ListPopupWindow(this, null, R.attr.listPopupWindowStyle)
        // Set the anchor view where the popup should appear
        listPopupWindow.anchorView = view

        // Set the popup menu items
        val items = listOf("Intention To Try", "Might not try", "Definitely not try", "Definitely Try", "Might Try, Not Sure")
        val adapter = ArrayAdapter(this, R.layout.list_popup_window_item, items)
        listPopupWindow.setAdapter(adapter)

        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            // Handle menu item clicks
            findViewById<TextInputEditText>(R.id.et_likely).setText(items[position])
            listPopupWindow.dismiss()
        }

        // Show the popup menu
        listPopupWindow.show()
    }

    /**
     * Both text fields are copied into Constant before any check, so they stay stored even when a
     * check fails.
     */
    private fun validateData() {
        Constant.productLikability = findViewById<TextInputEditText>(R.id.et_product_likability).text.toString()
        Constant.likely = findViewById<TextInputEditText>(R.id.et_likely).text.toString()
        // productivity stays empty until one of the productive radio buttons has been picked.
        Log.e("Name", Constant.productivity)

        if (Constant.productLikability.isEmpty()) {
            Constant().showToast(this,"Select product likability")
        }
        else if (Constant.likely.isEmpty()) {
            Constant().showToast(this,"Select likely to try in future")
        }
        else if (Constant.productivity.isEmpty()) {
            Constant().showToast(this,"Select productive")
        }
        else if (productiveOptionMissing) {
            Constant().showToast(this,"Select productive option")
        }
        else if (findViewById<MaterialButton>(R.id.btn_submit_details).text == "Next") {
            startActivity(Intent(this, SecondFormActivity::class.java))
        }
        else if (findViewById<MaterialButton>(R.id.btn_submit_details).text == "Submit") {
            if (NetworkAvailability.isNetworkAvailable(this)) {
                // Both coordinates must be non-empty strings; otherwise only a toast is shown and
                // the user has to tap again.
                if(Constant.lat.isNotEmpty() && Constant.lon.isNotEmpty()) {
                    addCustomer()
                }
                else {
                    Constant().showToast(this,"Fetching location..")
                }
            } else {
                Constant().showToast(this,resources.getString(R.string.internet_problem))
            }
        }


    }

    /**
     * Shows a progress dialog, sends every collected Constant value in one request and handles the
     * reply asynchronously on the callback.
     */
    private fun addCustomer() {
        ProgressDialogCustom.showProgressDialog(this)
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)

        // The signature goes as a data URI by prefixing a JPEG base64 header to
        // Constant.signBase64.
        val call = apiInterface?.addCustomer(
            "data:image/jpeg;base64,${Constant.signBase64}",
            sharedprefence.retailerID!!,
            Constant.customerId,
            sharedprefence.campaignId!!,
            Constant.customerPhoneNo,
            "1",
            Constant.name,
            Constant.age,
            Constant.occupation,
            Constant.moubBrand,
            Constant.previousBrand,
            Constant.sticksConsumed,
            Constant.buyingPattern,
            Constant.regularBrand,
            Constant.sampleTried,
            Constant.selectedImage,
            Constant.sampleTriedType,
            Constant.productLikability,
            Constant.likely,
            Constant.isProductive,
            Constant.isGratification,
            1,
            Constant.lat,
            Constant.lon,
        )

        call?.enqueue(object : Callback<CustomerDataResponse> {
            override fun onResponse(
                call: Call<CustomerDataResponse>,
                response: Response<CustomerDataResponse>
            ) {
                // A status of true is success, and false shows the server's own message; a missing
                // body or status falls to the generic server_problem text.
                when(response.body()?.status) {
                    true -> {
                        Constant().showToast(this@ThirdFormActivity, response.body()?.message.toString())
                        // Only these four fields and the ones in reset are cleared here; other
                        // answers such as name stay in Constant.
                        Constant.buyingPattern = ""
                        Constant.regularBrand = ""
                        Constant.sampleTried = ""
                        Constant.selectedImage = ""
                        reset()
                        startActivity(Intent(this@ThirdFormActivity, ThankYouActivity::class.java))
                        // finishAffinity closes this activity and those below it in the task, so
                        // back from the thank-you screen does not return to the form.
                        finishAffinity()
                    }
                    false -> {
                        Constant().showToast(this@ThirdFormActivity, response.body()?.message.toString())
                    }
                    else -> {
                        Constant().showToast(this@ThirdFormActivity, resources.getString(R.string.server_problem))
                    }
                }
                // The dialog is dismissed after every kind of response, and onFailure dismisses it
                // too.
                ProgressDialogCustom.dismissProgressDialog()

            }

            // Retrofit calls onFailure when no response could be obtained or read, and that case
            // is shown as the internet_problem message.
            override fun onFailure(call: Call<CustomerDataResponse>, t: Throwable) {
                Constant().showToast(this@ThirdFormActivity, resources.getString(R.string.internet_problem))
                ProgressDialogCustom.dismissProgressDialog()
            }

        })
    }

    /**
     * The system back press finishes the screen first, then reset clears the answers, matching the
     * back icon.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        reset()
    }

    /**
     * Clears only the answers set on this screen plus sampleTriedType; other values from earlier
     * screens stay in Constant.
     */
    fun reset() {
        Constant.sampleTriedType = ""
        Constant.productLikability = ""
        Constant.likely = ""
        Constant.isProductive = 0
        Constant.productivity = ""
        Constant.productiveOption = ""
        Constant.isGratification = 0
    }
}
