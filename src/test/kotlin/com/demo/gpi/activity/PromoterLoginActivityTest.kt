package com.demo.gpi.activity

import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.click
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoterLoginActivityTest : JobTest() {

    @Test
    fun knownPromoterGetsOtpAndCampaignSaved() {
        val screen = Robolectric.buildActivity(PromoterLoginActivity::class.java).setup().get()
        gpsFix(28.61, 77.20)
        screen.findViewById<android.widget.EditText>(R.id.et_promoter_id)!!.setText("PR1001")
        reply("""{"status":true,"message":"OTP sent","otp":4821,"campaignId":"7"}""")
        screen.click(R.id.btn_submit)
        val (path, form) = request()
        assertEquals("/api/gpi/promoter-login", path)
        assertEquals(mapOf("promoterId" to "PR1001", "latitude" to "28.61", "longitude" to "77.2"), form)
        com.demo.gpi.waitUntil { toast() == "4821" }
        assertEquals("7", prefs.getString("KEY_CAMPAIGN_ID", null))
    }
}
