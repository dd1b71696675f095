/*
 * Signs a promoter in by sending the typed promoter ID, together with the device's current
 * latitude and longitude, to the login API, then opens an OTP dialog. Location updates start in
 * onCreate, and each result overwrites lat and lon through onLocationChanged. The submit button
 * goes on to login only when the GPS provider is on and a coordinate has arrived. Otherwise it
 * shows the enable-GPS dialog or restarts updates. When the request needs location permission,
 * onRequestPermissionsResult restarts it after a grant. Updates are removed in onDestroy using the
 * same callback object.
 */
package com.demo.gpi.activity

import android.Manifest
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
import com.demo.gpi.fragment.DialogPromoterOtp
import com.demo.gpi.retrofit.api.ApiClient
import com.demo.gpi.retrofit.interface_.ApiInterface
import com.demo.gpi.retrofit.model.promoterResponse.PromoterLoginResponse
import com.demo.gpi.utils.ProgressDialogCustom
import com.demo.gpi.utils.Sharedprefence
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import kotlinx.android.synthetic.main.activity_promoter_login.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PromoterLoginActivity : AppCompatActivity() {

    /**
     * Rebuilt on every startLocationUpdates call, so it always holds the settings of the latest
     * request.
     */
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Request code 0, used both when asking for location permission and when matching the result
     * in onRequestPermissionsResult.
     */
    private var PERMISSION_REQUEST_LOCATION = 0
    /**
     * Coordinates are kept as Double.toString text and stay empty until the first location result.
     * They are sent as-is to the login API and to the OTP dialog.
     */
    var lat: String = ""
    var lon: String = ""
    /**
     * Assigned only inside the submit click handler, which is its only reader.
     */
    private lateinit var locationManager: LocationManager
    // One callback for every start, so a new start replaces the earlier request instead of adding one
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A batch can hold several fixes; only the newest one is kept.
            onLocationChanged(locationResult.lastLocation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promoter_login)

        // Starting at creation gives the provider time to deliver a fix before the user taps
        // submit.
        startLocationUpdates()

        btn_submit.setOnClickListener {
            Constant().closeKeyboard(this)

            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With GPS off, only the dialog is shown; the user must tap submit again after turning
            // it on.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                onGPS()
            } else {
                // Both empty means no result has arrived yet. Restarting updates also asks for
                // permission again if it is still missing, and the user has to tap again once a
                // fix lands.
                if (lat == "" && lon == "") {
                    Constant().showToast(this, "Fetching location")
                    startLocationUpdates()
                } else {
                    login()
                }
            }
        }
    }

    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        // Values are in milliseconds: updates are wanted about every 10 s, but may arrive as often
        // as every 5 s.
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 5000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)
        // Either fine or coarse permission is enough. Only when both are missing does it ask for
        // both and return; updates then start from onRequestPermissionsResult after a grant.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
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
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Looper.myLooper() is the main looper here, because every caller runs on the UI thread,
        // so callbacks update lat and lon on that thread.
        fusedLocationProviderClient.requestLocationUpdates(
            mLocationRequest,
            locationCallback,
            Looper.myLooper()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal must pass the same callback instance that was registered, which is why it is a
        // single field.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
    }

    fun onLocationChanged(location: Location) {
        // New location has now been determined
        lat = location.latitude.toString()
        lon = location.longitude.toString()
    }

    /**
     * One-shot read of the provider's cached location, with the same permission check as
     * startLocationUpdates. It returns silently when neither permission is held.
     */
    fun getLastLocation() {
        val locationClient = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        locationClient.lastLocation
            .addOnSuccessListener { location ->
                // Last known location can be null
                if (location != null) {
                    onLocationChanged(location)
                }
            }
            .addOnFailureListener { e ->
                Log.d("MapDemoActivity", "Error trying to get last GPS location")
                e.printStackTrace()
            }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Yes" opens the system location
     * settings, and "No" just closes it.
     */
    private fun onGPS() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("Enable GPS").setCancelable(false)
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, which ->
                    startActivity(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                    )
                })
            .setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Any single grant counts, so allowing only coarse location still starts updates.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdates()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    PERMISSION_REQUEST_LOCATION
                )
            }
        }
    }

    private fun login() {

        val promoterId = et_promoter_id.text.toString()
        // Only an empty field is rejected; an ID of spaces passes this check.
        if (promoterId.isNotEmpty()) {
            if (NetworkAvailability.isNetworkAvailable(this)) {

                loginPromoter(promoterId)
            } else {
                Constant().showToast(this, resources.getString(R.string.internet_problem))
            }
        } else {
            et_promoter_id.error = resources.getText(R.string.enter_promoter_id)
            et_promoter_id.requestFocus()
        }
    }

    private fun loginPromoter(promoterId: String) {
        // Shown before the call and dismissed in both callbacks, so it covers the whole request.
        ProgressDialogCustom.showProgressDialog(this@PromoterLoginActivity)

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // The coordinates sent are whatever lat and lon hold at the moment submit was handled.
        val call = apiInterface?.promoterLogin(promoterId, lat, lon)
        call?.enqueue(object : Callback<PromoterLoginResponse> {
            override fun onResponse(
                call: Call<PromoterLoginResponse>,
                response: Response<PromoterLoginResponse>
            ) {
                // There are three outcomes. A true status opens OTP entry, a false status shows
                // the server's message, and a missing body or null status falls to the generic
                // server-problem toast.
                if (response.body()?.status == true) {
                    // The OTP is also shown as a toast; a null OTP would print as "null".
                    Constant().showToast(this@PromoterLoginActivity, response.body()?.otp.toString())

                    val sharedPreference = Sharedprefence(this@PromoterLoginActivity)
                    // The campaign ID is saved before the dialog opens, so it is already stored
                    // while OTP entry runs.
                    sharedPreference.campaignId = response.body()?.campaignId


                    val flyUpLogin =
                        DialogPromoterOtp(
                            promoterId,
                            response.body()?.otp.toString(),
                            lat, lon
                        )
                    flyUpLogin.show(
                        this@PromoterLoginActivity.supportFragmentManager,
                        "dialog_otp"
                    )
                } else if (response.body()?.status == false) {
                    Constant().showToast(
                        this@PromoterLoginActivity,
                        response.body()?.message.toString()
                    )
                } else {
                    Constant().showToast(
                        this@PromoterLoginActivity,
                        resources.getString(R.string.server_problem)
                    )
                }
                ProgressDialogCustom.dismissProgressDialog()
            }

            // Runs when the call could not complete at all, as opposed to a server reply with
            // status false.
            override fun onFailure(call: Call<PromoterLoginResponse>, t: Throwable) {
                Constant().showToast(
                    this@PromoterLoginActivity,
                    resources.getString(R.string.internet_problem)
                )
                ProgressDialogCustom.dismissProgressDialog()
            }
        })
    }
}
