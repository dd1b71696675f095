/*
 * Ends a customer visit: tapping the card finishes this task's stacked activities and starts a
 * fresh CustomerLoginActivity for the next customer.
 */
package com.demo.gpi.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.demo.gpi.R

import kotlinx.android.synthetic.main.activity_thank_you.*

class ThankYouActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you)

        cv_thank_you.setOnClickListener {
            // Finishing first means back from the new login screen leaves the app rather than
            // returning here.
            finishAffinity()
            val intent = Intent(this, CustomerLoginActivity::class.java)
            startActivity(intent)
        }
    }
}
