/*
 * The activity looks up a retailer by ID, lets the user edit the returned details and tick
 * visibility options, and sends an update with the device's current coordinates. onCreate starts
 * location updates at once, and locationCallback feeds each fix into onLocationChanged, which
 * fills lat and lon. The retailer submit button calls getRetailerDetails, which saves response
 * fields in Sharedprefence, builds checkboxes through createCheckbox, fills the edit texts and
 * shows the details section. The details submit button needs GPS on and a fix in lat/lon before
 * validateData passes the form to updateRetailerDetails. The check listeners from handleCheck keep
 * list in step with the ticked boxes, and validateData joins list into visibility just before
 * sending.
 */
package com.demo.gpi.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.app.NetworkAvailability
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.retailerResponse.RetailerResponse
import com.demo.gpi.retrofit.model.updateRetailerResponse.UpdateRetailerResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import kotlinx.android.synthetic.main.activity_retailer_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetailerDetailActivity : AppCompatActivity() {
    /**
     * Assigned only inside the details submit handler, where it checks that the GPS provider is on
     * before any validation runs.
     */
    private lateinit var locationManager: LocationManager
    internal lateinit var sharedprefence: Sharedprefence
    /**
     * Rebuilt on every startLocationUpdates call, so each start uses a fresh request with the same
     * settings.
     */
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Empty until the first fix arrives, and the details submit handler treats both lat and lon
     * being empty as having no fix yet.
     */
    var lat = ""
    var lon = ""
    /**
     * Rebuilt in validateData as comma-terminated labels, e.g. list ["A","B"] gives "A,B,", and
     * updateRetailerDetails sends it with the last character dropped, "A,B".
     */
    var visibility = ""
    /**
     * The same code goes on the first permission request and on any repeat, and
     * onRequestPermissionsResult matches on it.
     */
    val PERMISSION_REQUEST_LOCATION = 0
    /**
     * Labels of the currently ticked checkboxes in the order they were ticked; cleared whenever
     * createCheckbox rebuilds the options.
     */
    var list = ArrayList<String>()
    // One callback for every start, so a new start replaces the earlier request instead of adding one
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Only the newest location in the batch is kept; earlier ones in the same result are
            // ignored.
            val location: Location = locationResult.lastLocation
            onLocationChanged(location)
        }
    }
    /**
     * Wires the back, retailer lookup and details submit buttons after the layout is set, since
     * the synthetic view references need the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retailer_detail)
        sharedprefence = Sharedprefence(this)
        // Started before any click so a fix can arrive while the user types; without a location
        // permission this call only asks for it and returns.
        startLocationUpdates()

        iv_back.setOnClickListener {
            finish()
        }

        //Get retailer details by retailer id
        btn_submit_retailer.setOnClickListener {
            Constant().closeKeyboard(this)
            val retailerID = et_retailer_id.text.toString()
            // An empty ID never reaches the network: the field shows an error and takes focus
            // instead.
            if (retailerID.isNotEmpty()) {
                if (NetworkAvailability.isNetworkAvailable(this)) {
                    getRetailerDetails(retailerID)
                } else {
                    Constant().showToast(
                        this,
                        resources.getString(R.string.internet_problem)
                    )
                }

            } else {
                et_retailer_id.error = resources.getText(R.string.enter_retailer_id)
                et_retailer_id.requestFocus()
            }
        }

        //Update retailer details button
        btn_submit_details.setOnClickListener {
            Constant().closeKeyboard(this)
            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            // With GPS off the user only gets the enable dialog, and the form is neither validated
            // nor sent.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                onGPS()
            } else {
                // Without a fix the handler restarts updates and stops, so the user has to press
                // submit again once a location has arrived.
                if (lat == "" && lon == "") {
                    Constant().showToast(this, "Fetching location")
                    startLocationUpdates()
                } else {
                    validateData()
                }
            }
        }
    }

    /*
    *This function is used to validate data and executed when
    * submit button is pressed
    * */
    private fun validateData() {
        // Fields are checked in a fixed order and only the first failing one gets an error and
        // focus; nothing is sent until all pass.
        val retailerId = et_retailer_id.text.toString()
        val phnNumber = et_phone_number.text.toString()
        val areaName = et_area_name.text.toString()
        val shopkeeperName = et_shopkeeper_name.text.toString()
        val shopAddress = et_shop_address.text.toString()

        // Reset before joining so a repeated submit does not append the same labels a second time.
        visibility = ""
        for (item in list) {
            visibility += "$item,"
        }

        if (retailerId.isEmpty()) {
            et_retailer_id.error = resources.getText(R.string.enter_retailer_id)
            et_retailer_id.requestFocus()
        } else {
            // Only length is checked, so "12345" fails and any text of ten or more characters
            // passes.
            if (phnNumber.isEmpty() || phnNumber.length < 10) {
                et_phone_number.error = resources.getText(R.string.enter_valid_no)
                et_phone_number.requestFocus()
            } else {
                if (areaName.isEmpty()) {
                    et_area_name.error = resources.getText(R.string.enter_area_name)
                    et_area_name.requestFocus()
                } else {
                    if (shopkeeperName.isEmpty()) {
                        et_shopkeeper_name.error = resources.getText(R.string.enter_shopkeeper_name)
                        et_shopkeeper_name.requestFocus()
                    } else {
                        if (shopAddress.isEmpty()) {
                            et_shop_address.error = resources.getText(R.string.enter_shopkeeper_address)
                            et_shop_address.requestFocus()
                        } else {
                            // Empty only when no box is ticked, because every ticked label adds at
                            // least a comma.
                            if (visibility.isEmpty()) {
                                Constant().showToast(this, "Please check visibility")
                            } else {
                                if (NetworkAvailability.isNetworkAvailable(this)) {
                                    // Coordinates are sent as the strings stored by
                                    // onLocationChanged, not as numbers.
                                    updateRetailerDetails(
                                        retailerId,
                                        phnNumber,
                                        areaName,
                                        shopkeeperName,
                                        shopAddress,
                                        lat,
                                        lon
                                    )
                                } else {
                                    Constant().showToast(
                                        this,
                                        resources.getString(R.string.internet_problem)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    * This function is used to update retailer details
    * params: retailer id, phone no, area name, shopkeeper name, shop address, latitude, longitude
    * Triggered on click of submit button
    * */
    private fun updateRetailerDetails(
        retId: String,
        phn: String,
        area: String,
        shopkeeper: String,
        shAddress: String,
        lati: String,
        longti: String
    ) {
        // Shown before the request and dismissed at the end of both callbacks, whatever the
        // outcome.
        ProgressDialogCustom.showProgressDialog(this)
        val apiService: ApiInterface? = ApiClient.getClient().create(ApiInterface::class.java)
        // dropLast(1) removes the trailing comma that validateData leaves, so "Poster,Banner,"
        // goes out as "Poster,Banner".
        val responseBodyCall = apiService?.updateRetailer(
            retId, phn, area, shopkeeper, shAddress, lati, longti,
            visibility.dropLast(1)
        )
        responseBodyCall?.enqueue(object : Callback<UpdateRetailerResponse> {
            override fun onResponse(
                call: Call<UpdateRetailerResponse>,
                response: Response<UpdateRetailerResponse>
            ) {
                // A true status is success, false shows the server's message, and a null body or
                // status, as Retrofit gives for non-2xx responses, falls through to the generic
                // server-problem text.
                if (response.body()?.status == true) {
                    Constant().showToast(
                        this@RetailerDetailActivity,
                        response.body()?.message.toString()
                    )
                    // The retailer ID is saved in Sharedprefence before the next screen opens.
                    sharedprefence.retailerID = retId
                    val intent = Intent(this@RetailerDetailActivity, CustomerLoginActivity::class.java)
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so going back from the
                    // customer login does not return here.
                    finish()
                } else if (response.body()?.status == false) {
                    Constant().showToast(this@RetailerDetailActivity, response.body()?.message.toString())

                } else {
                    Constant().showToast(this@RetailerDetailActivity, resources.getString(R.string.server_problem))
                }
                ProgressDialogCustom.dismissProgressDialog()
            }

            // Runs when no response was received or it could not be converted; the user sees the
            // internet-problem message in either case.
            override fun onFailure(call: Call<UpdateRetailerResponse>, t: Throwable) {
                Constant().showToast(this@RetailerDetailActivity, resources.getString(R.string.internet_problem))
                ProgressDialogCustom.dismissProgressDialog()
            }

        })
    }

    /*
    * This function is used to create a checkboxes
    * Parameters: List of strings
    * Receives the list from retailer details and populates it
    * */
    fun createCheckbox(visibilityList: List<String>) {
        // Sized to the number of labels and filled slot by slot in the loop below.
        val arr_cb: Array<CheckBox?> = arrayOfNulls(visibilityList.size)
        //Linear Layout which showed on screen
        val container = findViewById<ViewGroup>(R.id.ll_layout)

        // Clears any checkboxes left from a previous fetch so they do not stack, and their checks.
        container.removeAllViews()
        // Ticks from the previous fetch are dropped along with their boxes, so labels that are no
        // longer shown are not sent.
        list.clear()

        // All checkboxes go into this one vertical layout, which is then added to the container as
        // its only child.
        val ll = LinearLayout(this)

        ll.orientation = LinearLayout.VERTICAL

        Log.e("List", visibilityList.toString())

        // Each label becomes one box, e.g. "Poster,Banner" split earlier gives two boxes with ids
        // 0 and 1.
        for (i in visibilityList.indices) {
            Log.e("DAATA", visibilityList[i])
            //Creating  a checkbox
            arr_cb[i] = CheckBox(this)
            //Setting the text to checkbox according to position
            arr_cb[i]?.text = visibilityList[i].toString()
            //Setting text size to the checkbox
            arr_cb[i]?.textSize = 20f
            //Setting padding to the checkbox
            arr_cb[i]?.setPadding(32, 32, 0, 32)
            //Setting container id to checkbox
            arr_cb[i]?.id = i
            // The tag holds the same label as the text; the check listener reads the text, not the
            // tag.
            arr_cb[i]?.tag = visibilityList[i]
            //Setting color to the textview
            arr_cb[i]?.setTextColor(resources.getColor(R.color.purple_200))
            //Setting on check listener to the checkbox
            arr_cb[i]?.setOnCheckedChangeListener(arr_cb[i]?.let { handleCheck(it) })

            // Tints the box itself with the same colour as its label.
            arr_cb[i]?.buttonTintList =
                ColorStateList.valueOf(resources.getColor(R.color.purple_200));

            //Adding checkbox to linear layout
            ll.addView(arr_cb[i])
        }
        //Adding linear layout to the container
        container.addView(ll)
    }

    //Keeps the list of checked visibility options up to date
    private fun handleCheck(chk: CheckBox): CompoundButton.OnCheckedChangeListener {
        // A new listener per box; it reads the label from the button passed to the callback, adds
        // it on check and removes it on uncheck, and remove drops only the first matching entry if
        // two boxes share a label.
        return object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                Log.e("Item", buttonView!!.text.toString())
                if (!isChecked) {
                    list.remove(buttonView.text.toString())
                } else {
                    list.add(buttonView.text.toString())
                }
            }
        }
    }

    /*
* This function is used to get retailer details
* params=retailer id
*
* Triggered on click of retailer submit button
* */
    private fun getRetailerDetails(strRetailerID: String) {
        ProgressDialogCustom.showProgressDialog(this)
        val apiService: ApiInterface? = ApiClient.getClient().create(ApiInterface::class.java)
        val responseBodyCall = apiService?.getRetailer(strRetailerID)

        responseBodyCall?.enqueue(object : Callback<RetailerResponse> {
            override fun onResponse(
                call: Call<RetailerResponse>,
                response: Response<RetailerResponse>
            ) {
                Log.d("status", response.body()?.status.toString())
                Log.d("message", response.body()?.message.toString())
                // The same true, false, null status split as in updateRetailerDetails decides
                // between filling the form, showing the server message and the generic error.
                if (response.body()?.status == true) {

                    //Saving details in shared preference
                    sharedprefence.moubBrandRes = response.body()?.data?.moubBrandRes.toString()
                    // Fields are stored through toString, so a missing value is saved as the text
                    // "null" rather than left out.
                    sharedprefence.previousBrandRes =
                        response.body()?.data?.previousBrandRes.toString()
                    sharedprefence.sampleTriedTypeRes =
                        response.body()?.data?.sampleTriedTypeRes.toString()
                    sharedprefence.productLikability =
                        response.body()?.data?.productLikabilityRes.toString()
                    sharedprefence.imageLinkRes1 = response.body()?.data?.imageLinkRes1.toString()
                    sharedprefence.imageLinkRes2 = response.body()?.data?.imageLinkRes2.toString()
                    sharedprefence.vidioLinkRes = response.body()?.data?.vidioLinkRes.toString()

                    //Displaying checkboxes according to visibility option
                    val responseVisibility = response.body()?.data?.visiblity.toString()
                    // A missing visibility field becomes the string "null" and yields a single
                    // option with that label.
                    val visibilityList = responseVisibility.split(",")

                    System.out.println(visibilityList);
                    // Checkboxes are built only on API 21 and above; below that the details
                    // section opens without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        createCheckbox(visibilityList)
                    }
                    //Making constraint layout visible and hiding the submit button
                    constraintLayout.visibility = View.VISIBLE
                    // Hiding the lookup button leaves the refresh icon as the only way to fetch
                    // another retailer.
                    btn_submit_retailer.visibility = View.GONE
                    Constant().showToast(
                        this@RetailerDetailActivity,
                        response.body()?.message.toString()
                    )

                    //Settings values to edittext from API response
                    et_phone_number.setText(response.body()?.data?.phoneNo)
                    // Like the saved fields, a missing value shows as "null" here, while the phone
                    // number is set without toString.
                    et_area_name.setText(response.body()?.data?.areaName.toString())
                    et_shopkeeper_name.setText(response.body()?.data?.shopkeeperName.toString())
                    et_shop_address.setText(response.body()?.data?.shopAddress.toString())

                    // The ID field is locked so the update goes out with the same ID that was
                    // fetched.
                    et_retailer_id.isEnabled = false
                    iv_refresh.visibility = View.VISIBLE
                    // The listener is set again on each successful fetch, replacing the earlier
                    // one; it clears the text fields but leaves the checkboxes, which the next
                    // fetch rebuilds.
                    iv_refresh.setOnClickListener {
                        iv_refresh.visibility = View.GONE
                        constraintLayout.visibility = View.GONE
                        btn_submit_retailer.visibility = View.VISIBLE
                        et_retailer_id.isEnabled = true
                        et_phone_number.setText("")
                        et_area_name.setText("")
                        et_shopkeeper_name.setText("")
                        et_shop_address.setText("")
                        et_retailer_id.setText("")

                    }
                } else if (response.body()?.status == false) {
                    Constant().showToast(
                        this@RetailerDetailActivity,
                        response.body()?.message.toString()
                    )
                } else {
                    Constant().showToast(
                        this@RetailerDetailActivity,
                        resources.getString(R.string.server_problem)
                    )
                }
                // Dismissed after whichever branch ran, so the dialog never outlives the response.
                ProgressDialogCustom.dismissProgressDialog()
            }

            override fun onFailure(call: Call<RetailerResponse>, t: Throwable) {
                Constant().showToast(
                    this@RetailerDetailActivity, resources.getString(
                        R.string.internet_problem
                    )
                )
                // Logs the failure text in addition to the toast, for debugging.
                Log.e("Error", t.message.toString())
                ProgressDialogCustom.dismissProgressDialog()
            }
        })
    }

    /*
    * This function is triggered to fetch current location
    *
    * */
    private fun startLocationUpdates() {
        // Asks for high-accuracy fixes about every 10 seconds and accepts them as often as every 5
        // seconds.
        mLocationRequest = LocationRequest.create()
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 5000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(this)
        // Sends the built request to the settings client for checking against the device's
        // location settings.
        settingsClient.checkLocationSettings(locationSettingsRequest)

        // we have to request(first time) permission from user
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // When neither fine nor coarse location is granted, this asks for both and returns, so
            // updates begin only on a later call of this method made after a grant.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                PERMISSION_REQUEST_LOCATION
            )
            return
        }
        //if we already have permission
        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        // Passing the same locationCallback each time means a repeated start replaces the earlier
        // request, and results arrive on the calling thread's looper, the main thread for the
        // calls in this class.
        fusedLocationProviderClient.requestLocationUpdates(
            mLocationRequest, locationCallback,
            Looper.myLooper()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the updates tied to locationCallback, so fixes do not keep arriving after the
        // screen is gone.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
    }

    //Alert dialog asking the user to enable GPS
    private fun onGPS() {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        // The dialog cannot be dismissed by tapping outside; Yes opens the system location
        // settings, and the user must press submit again on return.
        builder.setMessage("Enable GPS").setCancelable(false)
            .setPositiveButton("Yes") { dialog, id ->
                this.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton("No")
            { dialog, id -> dialog.cancel() }
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()
        alertDialog.show()
    }

    //Stores the latest location received from the location callback
    fun onLocationChanged(location: Location) {
        // Both values are set together, so the check in the details submit handler always sees
        // them both empty or both filled.
        lat = location.latitude.toString()
        lon = location.longitude.toString()
    }

    //Requests the location permission again when it was denied
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        // Only the location request code is handled; a grant starts nothing here, and updates
        // begin on the next startLocationUpdates call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //if request = permission to request
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // A denied result asks for both permissions again, using the same request code, while
            // the system still shows the prompt.
            if (!grantResults.contains(PackageManager.PERMISSION_GRANTED) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                // Asks again with the same code, so the result comes back to this method and can
                // ask once more while the system still shows the prompt.
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), PERMISSION_REQUEST_LOCATION
                )
            }
        }
    }
}
