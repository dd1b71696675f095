/*
 * Reports whether the device has a connected network, answering false when the connectivity
 * service or its active network is missing.
 */
package com.demo.gpi.app

import android.content.Context
import android.net.ConnectivityManager

object NetworkAvailability {

    // True when the system reports a connected network
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
