package com.demo.gpi.fragment

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import android.widget.EditText
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.activity.ConsentActivity
import com.demo.gpi.activity.CustomerLoginActivity
import com.demo.gpi.app.Constant
import com.demo.gpi.nextScreen
import com.demo.gpi.otpDialog
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import com.demo.gpi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogCustomerOtpTest : JobTest() {
    private lateinit var screen: CustomerLoginActivity

    /** Customer login as the user runs it, up to the OTP dialog; the server's OTP is 3456. */
    private fun dialog(): View {
        session()
        screen = start(CustomerLoginActivity::class.java)
        gpsFix(28.61, 77.2)
        screen.type(R.id.et_customer_mobile_no, "9811122233")
        reply("""{"status":true,"message":"OTP sent","data":{"customerId":12,"otp":3456}}""")
        screen.tapForToast(R.id.btn_submit)
        request()
        return otpDialog(screen)
    }

    private fun View.enter(otp: String) {
        findViewById<EditText>(R.id.editOtp).setText(otp)
        findViewById<View>(R.id.verifyOTP).performClick()
    }

    @Test
    fun rightOtpKeepsThePhoneAndOpensConsent() {
        val dialog = dialog()
        Constant.customerPhoneNo = ""
        dialog.enter("3457")
        assertEquals(app.getString(R.string.activation_code), com.demo.gpi.toast())
        assertFalse(ShadowLog.getLogsForTag("act_code").any { "3456" in it.msg })
        assertNull(shadowOf(screen).peekNextStartedActivity())

        dialog.enter("3456")
        assertEquals(ConsentActivity::class.java.name, nextScreen(screen).component!!.className)
        assertEquals("9811122233", Constant.customerPhoneNo)
    }

    @Test
    fun resendAsksForTheSessionsCampaignAndTakesTheNewOtpAndCustomerId() {
        val dialog = dialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        reply("""{"status":true,"message":"OTP sent","data":{"customerId":13,"otp":7788}}""")
        assertEquals("7788", tapForToast(dialog.findViewById(R.id.tv_resend_otp)))
        val sent = mapOf("phoneNo" to "9811122233", "campaignId" to "7", "retailId" to "101")
        assertEquals("/api/gpi/get-consumers" to sent, request())
        assertEquals("13", Constant.customerId)

        dialog.enter("3456")
        assertNull(shadowOf(screen).peekNextStartedActivity())
        dialog.enter("7788")
        assertEquals(ConsentActivity::class.java.name, nextScreen(screen).component!!.className)
    }

    @Test
    fun resendReplyAfterTheDialogIsClosedStillShowsAndEndsTheWait() {
        val dialog = dialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        reply("""{"status":true,"message":"OTP sent","data":{"customerId":13,"otp":7788}}""")
        dialog.findViewById<View>(R.id.tv_resend_otp).performClick()
        (screen.supportFragmentManager.findFragmentByTag("dialog_otp") as DialogFragment).dismiss()
        screen.supportFragmentManager.executePendingTransactions()
        waitUntil { com.demo.gpi.toast() == "7788" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
