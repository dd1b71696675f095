/*
 * Waits 2 s on a background thread and then routes the user according to the stored session. If
 * today's date, formatted as yyyy.MM.dd, equals the saved previousDate, the next screen depends on
 * which stored IDs are null. If the dates differ, logout is called and the user is always sent to
 * promoter login.
 */
package com.demo.gpi.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.demo.gpi.R
import com.demo.gpi.utils.Sharedprefence

import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : AppCompatActivity() {
    lateinit var sharedprefence: Sharedprefence
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        sharedprefence = Sharedprefence(this)

        val sdf = SimpleDateFormat("yyyy.MM.dd")
        // Day-level text, so any two times on the same calendar day compare equal.
        val currentDate = sdf.format(Date())

        // The stored session is only kept for the day it was saved on
        if (currentDate == sharedprefence.previousDate) {
            Thread {
                // Sleeping on a worker thread keeps the UI thread free while the splash layout
                // stays on screen.
                Thread.sleep(2000)
                // With no promoterId the user goes to promoter login. With a promoterId but no
                // retailerID the user goes to retailer details. With both set the user goes to
                // customer login.
                if (sharedprefence.promoterId == null) {
                    val intent = Intent(this@SplashActivity, PromoterLoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    if (sharedprefence.retailerID == null) {
                        val intent = Intent(this@SplashActivity, RetailerDetailActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@SplashActivity, CustomerLoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }.start()
        } else {
            // logout runs before the delay, so stored IDs are not read on this path.
            sharedprefence.logout()
            Thread {
                Thread.sleep(2000)
                val intent = Intent(this@SplashActivity, PromoterLoginActivity::class.java)
                startActivity(intent)
                finish()
            }.start()
        }

    }
}
