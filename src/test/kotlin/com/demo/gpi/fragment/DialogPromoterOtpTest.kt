package com.demo.gpi.fragment

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import android.widget.EditText
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.activity.PromoterLoginActivity
import com.demo.gpi.activity.RetailerDetailActivity
import com.demo.gpi.nextScreen
import com.demo.gpi.otpDialog
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import com.demo.gpi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DialogPromoterOtpTest : JobTest() {
    private lateinit var screen: PromoterLoginActivity

    /** Promoter login as the user runs it, up to the OTP dialog; the server's OTP is 4821. */
    private fun dialog(): View {
        screen = start(PromoterLoginActivity::class.java)
        gpsFix(28.61, 77.2)
        screen.type(R.id.et_promoter_id, "PR1001")
        reply("""{"status":true,"message":"OTP sent","otp":4821,"campaignId":"7"}""")
        screen.tapForToast(R.id.btn_submit)
        request()
        return otpDialog(screen)
    }

    private fun View.enter(otp: String): String? {
        findViewById<EditText>(R.id.editOtp).setText(otp)
        return tapForToast(findViewById(R.id.verifyOTP))
    }

    @Test
    fun rightOtpSavesPromoterAndTodayAndOpensRetailerDetails() {
        val dialog = dialog()
        assertEquals(app.getString(R.string.activation_code), dialog.enter("1234"))
        assertNull(prefs.getString("KEY_PROMOTER_ID", null))

        dialog.findViewById<EditText>(R.id.editOtp).setText("4821")
        dialog.findViewById<View>(R.id.verifyOTP).performClick()
        assertEquals(RetailerDetailActivity::class.java.name, nextScreen(screen).component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals("PR1001", prefs.getString("KEY_PROMOTER_ID", null))
        assertEquals(SimpleDateFormat("yyyy.MM.dd").format(Date()), prefs.getString("KEY_PREVIOUS_DATE", null))
    }

    @Test
    fun resendAfterTheCountdownFetchesANewOtpThatAloneIsAccepted() {
        val dialog = dialog()
        val resend = dialog.findViewById<View>(R.id.tv_resend_otp)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        reply("""{"status":true,"message":"OTP sent","otp":5937,"campaignId":"7"}""")
        assertEquals("5937", tapForToast(resend))
        val sent = mapOf("promoterId" to "PR1001", "latitude" to "28.61", "longitude" to "77.2")
        assertEquals("/api/gpi/promoter-login" to sent, request())

        assertEquals(app.getString(R.string.activation_code), dialog.enter("4821"))
        dialog.findViewById<EditText>(R.id.editOtp).setText("5937")
        dialog.findViewById<View>(R.id.verifyOTP).performClick()
        assertEquals(RetailerDetailActivity::class.java.name, nextScreen(screen).component!!.className)
    }

    @Test
    fun resendReplyAfterTheDialogIsClosedStillShowsAndEndsTheWait() {
        val dialog = dialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        reply("""{"status":true,"message":"OTP sent","otp":5937,"campaignId":"7"}""")
        dialog.findViewById<View>(R.id.tv_resend_otp).performClick()
        (screen.supportFragmentManager.findFragmentByTag("dialog_otp") as DialogFragment).dismiss()
        screen.supportFragmentManager.executePendingTransactions()
        waitUntil { com.demo.gpi.toast() == "5937" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
