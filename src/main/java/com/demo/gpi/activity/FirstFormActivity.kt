/*
 * Collects one customer's survey answers and either opens a follow-up form or uploads the record,
 * keeping every answer in static fields on Constant that other screens and the upload call read.
 * Radio groups write their chosen label into Constant as soon as the choice changes, while text
 * fields are copied in only when the button is pressed. The sample-tried answer flips the button
 * label between "Next" and "Submit", and validateData branches on that label. Two dropdowns are
 * built from comma-separated strings held in Sharedprefence. reset clears the three radio answers
 * on back navigation and after a successful upload.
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

class FirstFormActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any listener can fire; the brand popups and addCustomer read stored
     * lists and IDs from it.
     */
    lateinit var sharedprefence : Sharedprefence
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_form)

        sharedprefence = Sharedprefence(this)

        findViewById<ShapeableImageView>(R.id.iv_back).setOnClickListener {
            finish()
            // finish only schedules the close, so reset still runs and the radio answers are not
            // left in Constant for the next time the form opens.
            reset()
        }

        // The stored value is the button's visible label, so the text sent to the server is
        // whatever the layout shows.
        findViewById<RadioGroup>(R.id.rg_buying_pattern).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_pack -> {
                    Constant.buyingPattern = findViewById<RadioButton>(R.id.rb_pack).text.toString()
                }

                R.id.rb_loose -> {
                    Constant.buyingPattern = findViewById<RadioButton>(R.id.rb_loose).text.toString()
                }
            }
        }
        // regularBrand is not among the fields validateData checks, so it is uploaded even when no
        // choice was made.
        findViewById<RadioGroup>(R.id.rg_regular_brand).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_regular_yes -> {
                    Constant.regularBrand =
                        findViewById<RadioButton>(R.id.rb_regular_yes).text.toString()
                }

                R.id.rb_regular_no -> {
                    Constant.regularBrand =
                        findViewById<RadioButton>(R.id.rb_regular_no).text.toString()
                }
            }
        }

        findViewById<RadioGroup>(R.id.rg_sample_tried).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_sample_yes -> {
                    Constant.sampleTried =
                        findViewById<RadioButton>(R.id.rb_sample_yes).text.toString()
                    // The button label doubles as state: validateData compares it against exactly
                    // "Next" and "Submit", so these literals must change together with those
                    // checks.
                    findViewById<MaterialButton>(R.id.btn_submit_details).text = "Next"
                }

                R.id.rb_sample_no -> {
                    Constant.sampleTried =
                        findViewById<RadioButton>(R.id.rb_sample_no).text.toString()
                    findViewById<MaterialButton>(R.id.btn_submit_details).text = "Submit"
                }
            }
        }

        findViewById<TextInputEditText>(R.id.et_occupation).setOnClickListener {
            Log.e("CLICK", "CLICK")
            showOccupation(it)
        }

        findViewById<TextInputEditText>(R.id.et_moub_brand).setOnClickListener {
            Log.e("CLICK", "CLICK")
            showMenuMoub(it)
        }

        findViewById<TextInputEditText>(R.id.et_previous_brand).setOnClickListener {
            Log.e("CLICK", "CLICK")
            showMenuPrevious(it)
        }

        findViewById<MaterialButton>(R.id.btn_submit_details).setOnClickListener {
            validateData()
        }
    }

    private fun showOccupation(view: View) {
        // A new popup is built on every click, anchored under the tapped field.
        val listPopupWindow = ListPopupWindow(this, null, androidx.appcompat.R.attr.listPopupWindowStyle)

        listPopupWindow.anchorView = view

        val items = listOf("Officer/Manager", "Supervisor/Salesman", "Shopkeeper", "Businessman", "Skilled Worker", "Unskilled Worker", "Student")
        val adapter = ArrayAdapter(this, R.layout.list_popup_window_item, items)
        listPopupWindow.setAdapter(adapter)
        // position indexes the same items list given to the adapter, so the chosen text is copied
        // straight into the field.
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            findViewById<TextInputEditText>(R.id.et_occupation).setText(items[position])
            listPopupWindow.dismiss()
        }
        // Show the ListPopupWindow
        listPopupWindow.show()
    }

    private fun showMenuMoub(view: View) {
        val listPopupWindow = ListPopupWindow(this, null, androidx.appcompat.R.attr.listPopupWindowStyle)
        listPopupWindow.anchorView = view
        Log.e("CLICK1", "CLICK")
        // The stored string is split on commas with spaces kept, so "A, B" gives the entries "A"
        // and " B", and an empty string gives a single empty entry.
        val items = sharedprefence.moubBrandRes!!.split(",")
        val adapter = ArrayAdapter(this, R.layout.list_popup_window_item, items)
        listPopupWindow.setAdapter(adapter)
        Log.e("CLICK2", "CLICK")
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            findViewById<TextInputEditText>(R.id.et_moub_brand).setText(items[position])
            listPopupWindow.dismiss()
        }

        Log.e("CLICK3", "CLICK")
        listPopupWindow.show()
    }

    private fun showMenuPrevious(view: View) {
        val listPopupWindow = ListPopupWindow(this, null, androidx.appcompat.R.attr.listPopupWindowStyle)
        listPopupWindow.anchorView = view
        // Built the same way as the current-brand list, but from the stored previous-brand string.
        val items = sharedprefence.previousBrandRes!!.split(",")
        val adapter = ArrayAdapter(this, R.layout.list_popup_window_item, items)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            findViewById<TextInputEditText>(R.id.et_previous_brand).setText(items[position])
            listPopupWindow.dismiss()
        }
        listPopupWindow.show()
    }

    private fun validateData() {
        // All text fields are copied into Constant before any check, so the shared values are
        // replaced even when validation then stops on an earlier field.
        Constant.name = findViewById<TextInputEditText>(R.id.et_name).text.toString()
        Constant.age = findViewById<TextInputEditText>(R.id.et_age).text.toString()
        Constant.occupation = findViewById<TextInputEditText>(R.id.et_occupation).text.toString()
        Constant.moubBrand = findViewById<TextInputEditText>(R.id.et_moub_brand).text.toString()
        Constant.previousBrand = findViewById<TextInputEditText>(R.id.et_previous_brand).text.toString()
        Constant.sticksConsumed = findViewById<TextInputEditText>(R.id.et_sticks_consumed).text.toString()
        Log.e("Name",Constant.name)
        // The checks run in order and only the first missing or invalid answer is reported; the
        // rest wait for the next press.
        if (Constant.name.isEmpty()){
            findViewById<TextInputEditText>(R.id.et_name).error =
                resources.getText(R.string.enter_name)
            findViewById<TextInputEditText>(R.id.et_name).requestFocus()
        }

        else if (Constant.age.isEmpty()){
            findViewById<TextInputEditText>(R.id.et_age).error =
                resources.getText(R.string.enter_age)
            findViewById<TextInputEditText>(R.id.et_age).requestFocus()
        }

        else if (Constant.age.toInt() < 18){
            findViewById<TextInputEditText>(R.id.et_age).error =
                resources.getText(R.string.age_reminder)
            findViewById<TextInputEditText>(R.id.et_age).requestFocus()
        }

        else if (Constant.occupation.isEmpty()){
            Constant().showToast(this, "Enter occupation")
        }

        else if (Constant.moubBrand.isEmpty()){
            Constant().showToast(this, "Select Current  brand")
        }

        else if (Constant.previousBrand.isEmpty()){
            Constant().showToast(this, "Select previous brand")
        }

        else if (Constant.sticksConsumed.isEmpty()){
            findViewById<TextInputEditText>(R.id.et_sticks_consumed).error =
                resources.getText(R.string.enter_stick_consumed)
            findViewById<TextInputEditText>(R.id.et_sticks_consumed).requestFocus()
        }

        else if (Constant.buyingPattern.isEmpty()){
            Constant().showToast(this, "Select buying pattern")
        }

        else if (Constant.sampleTried.isEmpty()){
            Constant().showToast(this, "Select sample tried")
        }

        else if (findViewById<MaterialButton>(R.id.btn_submit_details).text == "Next"){
            val intent = Intent(this, SecondFormActivity::class.java)
            startActivity(intent)
        }

        else if (findViewById<MaterialButton>(R.id.btn_submit_details).text == "Submit"){
            if (NetworkAvailability.isNetworkAvailable(this)){
                // lat and lon are filled elsewhere; while either is empty the user only sees a
                // toast and must press again, since nothing is queued.
                if (Constant.lat.isNotEmpty() && Constant.lon.isNotEmpty()){
                    addCustomer()
                }else{
                    Constant().showToast(this, "Fetching location..")
                }
            }else{
                Constant().showToast(this, resources.getString(R.string.internet_problem))
            }
        }
    }

    private fun addCustomer() {
        // The dialog stays up until one of the two callbacks below dismisses it.
        ProgressDialogCustom.showProgressDialog(this)
        Log.e("DATA",Constant.signBase64)
        // The signature is sent as a data URI by prefixing a JPEG header to Constant.signBase64;
        // the remaining arguments are the stored answers and IDs in the order
        // ApiInterface.addCustomer expects, plus fixed literal values.
        val call: Call<CustomerDataResponse>? =
            ApiClient.getClient().create(ApiInterface::class.java)?.addCustomer(
                "data:image/jpeg;base64," + Constant.signBase64,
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
                "",
                "",
                "",
                "",
                0,
                0,
                1,
                Constant.lat,
                Constant.lon
            )

        // enqueue runs the request off the main thread and delivers the callbacks back on it, so
        // the toasts and navigation below can touch the UI.
        call?.enqueue(object : Callback<CustomerDataResponse> {
            override fun onResponse(
                call: Call<CustomerDataResponse>,
                response: Response<CustomerDataResponse>
            ) {
                Log.d("status", response.body()?.status.toString())
                Log.d("message", response.body()?.message.toString())
                // There are three outcomes: status true is success, false shows the server's
                // message, and a null body (for example from a non-2xx reply) or null status falls
                // through to the generic server-problem text.
                if (response.body()?.status == true) {
                    Constant().showToast(this@FirstFormActivity, response.body()?.message.toString())
                    reset()
                    val intent = Intent(this@FirstFormActivity, ThankYouActivity::class.java)
                    startActivity(intent)
                    // finishAffinity closes this activity and those beneath it in the task, so
                    // back from the thank-you screen cannot return to the filled form.
                    finishAffinity()
                } else if (response.body()?.status == false) {
                    Constant().showToast(this@FirstFormActivity, response.body()?.message.toString())
                } else {
                    Constant().showToast(this@FirstFormActivity, resources.getString(R.string.server_problem))
                }
                ProgressDialogCustom.dismissProgressDialog()
            }

            // Called for transport or parsing errors; both are shown to the user as an internet
            // problem.
            override fun onFailure(call: Call<CustomerDataResponse>, t: Throwable) {
                Log.e("Error", t.message.toString())
                Constant().showToast(this@FirstFormActivity, resources.getString(R.string.internet_problem))
                ProgressDialogCustom.dismissProgressDialog()
            }

        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling so the radio answers are cleared whenever the user
        // leaves this way.
        reset()
    }

    /**
     * Clears only the three radio answers; the text answers stay in Constant until the next
     * validateData overwrites them.
     */
    fun reset(){
        Constant.buyingPattern = ""
        Constant.regularBrand = ""
        Constant.sampleTried = ""
    }
}
