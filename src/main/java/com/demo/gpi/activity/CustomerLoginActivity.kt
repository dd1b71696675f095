/*
 * Tracks the device location and starts a customer login by mobile number, handing the OTP step to
 * DialogCustomerOtp. Fixes arrive by two paths, continuous fused updates and a one-shot last known
 * location, and both feed onLocationChanged. That method fills the activity's lat/lon and the
 * shared Constant.lat/lon. A submit goes through only with the GPS provider on, a fix already
 * received, a number of at least 10 characters and a network connection. The request also sends
 * the campaign and retailer IDs from Sharedprefence.
 */
package com.demo.gpi.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.app.NetworkAvailability
import com.demo.gpi.fragment.DialogCustomerOtp
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.customerLoginResponse.CustomerLoginResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import kotlinx.android.synthetic.main.activity_customer_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerLoginActivity : AppCompatActivity() {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * prompt.
     */
    val PERMISSION_REQUEST_LOCATION = 0
    private lateinit var locationManager: LocationManager
    lateinit var sharedprefence: Sharedprefence

    /**
     * Empty strings mean no fix has arrived yet; submit uses this to decide between fetching
     * location and logging in.
     */
    var lat = ""
    var lon = ""
    private lateinit var mLocationRequest: LocationRequest
    // One callback for every start, so a new start replaces the earlier request instead of adding one
    private val locationCallback = object : LocationCallback() {
        // Only the most recent location in each delivered batch is used.
        override fun onLocationResult(locationResult: LocationResult) {
            onLocationChanged(locationResult.lastLocation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_login)
        sharedprefence = Sharedprefence(this@CustomerLoginActivity)

        // Both run at creation. Either returns quietly when permission is missing, and only
        // startLocationUpdates shows the prompt.
        startLocationUpdates()
        getLastLocation()

        iv_logout.setOnClickListener {
            // Clears the stored session, closes every activity in this task with finishAffinity,
            // then opens the promoter login.
            sharedprefence.logout()
            finishAffinity()
            val intent = Intent(this@CustomerLoginActivity, PromoterLoginActivity::class.java)
            startActivity(intent)
        }

        iv_back.setOnClickListener { finish() }

        btn_submit.setOnClickListener {

            Constant().closeKeyboard(this@CustomerLoginActivity)

            // The GPS provider is checked on every tap, so GPS turned off after start still leads
            // to the enable dialog.
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                onGPS()
            } else if (lat == "" && lon == "") {
                Constant().showToast(this@CustomerLoginActivity, "Fetching location")
                startLocationUpdates()
                getLastLocation()

            } else {
                login()
            }
        }
    }

    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        // Updates come about every 10 s, or as often as every 5 s when fixes are already available
        // to the device, at high accuracy.
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 5000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // Create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()

        // Check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)

        // Continues when either fine or coarse permission is held. Only when both are missing does
        // it prompt and return; a grant then re-runs this method.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                PERMISSION_REQUEST_LOCATION
            )
            return
        }
        // Results are delivered on the calling thread's looper, the main one when called from
        // onCreate or a click.
        LocationServices.getFusedLocationProviderClient(this)
            .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the same callback object that was registered stops the updates, so
        // onLocationChanged gets no further calls after destroy.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
    }

    /**
     * Stores each coordinate as its Double text, e.g. latitude 12.97 becomes "12.97", in both the
     * activity fields and Constant.
     */
    fun onLocationChanged(location: Location) {
        lat = location.latitude.toString()
        lon = location.longitude.toString()

        Log.e("Lattitude", "Lat $lat, lon $lon")

        Constant.lat = location.latitude.toString()
        Constant.lon = location.longitude.toString()
    }

    fun getLastLocation() {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Same either-permission test as startLocationUpdates, but it returns without prompting.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        fusedLocationProviderClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    onLocationChanged(location)
                }
            }
            .addOnFailureListener { e ->
                Log.d("MapDemoActivity", "Error trying to get last GPS location")
                e.printStackTrace()
            }
    }

    private fun onGPS() {
        val builder = AlertDialog.Builder(this)
        // Not cancellable from outside; Yes opens system location settings and No dismisses, so
        // the user taps submit again afterwards.
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes") { dialog, id ->
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }.setNegativeButton("No", DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Any granted entry, fine or coarse, counts, and both location paths restart.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdates()
                getLastLocation()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Ask for the location permissions again, while the system still shows the prompt.
                ActivityCompat.requestPermissions(
                    this, arrayOf<String>(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), PERMISSION_REQUEST_LOCATION
                )
            }
        }
    }

    private fun login() {
        val customerMobNo = et_customer_mobile_no.text.toString()

        // Any text under 10 characters, e.g. a 9-digit number, shows the field error; 10 or more
        // passes.
        if (customerMobNo.isEmpty() || customerMobNo.length < 10) {
            et_customer_mobile_no.error = resources.getText(R.string.enter_customer_mob_no)
            et_customer_mobile_no.requestFocus()
        } else if (NetworkAvailability.isNetworkAvailable(this@CustomerLoginActivity)) {
            loginCustomer(customerMobNo)
        } else {
            Constant().showToast(
                this@CustomerLoginActivity,
                resources.getString(R.string.internet_problem)
            )
        }
    }

    private fun loginCustomer(customerMobNo: String) {

        // The progress dialog is dismissed in both Retrofit callbacks below.
        ProgressDialogCustom.showProgressDialog(this@CustomerLoginActivity)
        val call: Call<CustomerLoginResponse>? = ApiClient.getClient()
            .create(ApiInterface::class.java)
            ?.customerLogin(customerMobNo, sharedprefence.campaignId!!, sharedprefence.retailerID!!)
        call?.enqueue(object : Callback<CustomerLoginResponse> {
            @SuppressLint("LogNotTimber")
            override fun onResponse(call: Call<CustomerLoginResponse>, response: Response<CustomerLoginResponse>) {
                Log.d("status", response.body()?.status.toString())
                Log.d("message", response.body()?.message.toString())

                // On status true, the returned customerId goes into Constant and the returned otp
                // is shown in a toast.
                if (response.body()?.status == true) {
                    Constant.customerId = response.body()?.data?.customerId.toString()
                    Constant().showToast(
                        this@CustomerLoginActivity,
                        response.body()?.data?.otp.toString()
                    )

                    // The dialog gets the number, the returned otp and the lat/lon held at the
                    // moment of the response.
                    val flyUpLogin = DialogCustomerOtp(
                        customerMobNo,
                        response.body()?.data?.otp.toString(),
                        lat,
                        lon
                    )
                    flyUpLogin.show(
                        this@CustomerLoginActivity.supportFragmentManager,
                        "dialog_otp"
                    )
                } else {
                    // A false status shows the server's message; a null status, as when there is
                    // no parsed body, shows the generic server problem text.
                    if (response.body()?.status == false) {
                        Constant().showToast(
                            this@CustomerLoginActivity,
                            response.body()?.message.toString()
                        )
                    } else {
                        Constant().showToast(
                            this@CustomerLoginActivity,
                            this@CustomerLoginActivity.resources.getString(R.string.server_problem)
                        )
                    }
                }

                ProgressDialogCustom.dismissProgressDialog()
            }

            // Transport or conversion errors land here and are always reported as an internet
            // problem.
            override fun onFailure(call: Call<CustomerLoginResponse>, t: Throwable) {
                Constant().showToast(
                    this@CustomerLoginActivity,
                    this@CustomerLoginActivity.resources.getString(R.string.internet_problem)
                )

                ProgressDialogCustom.dismissProgressDialog()
            }
        })
    }

}
