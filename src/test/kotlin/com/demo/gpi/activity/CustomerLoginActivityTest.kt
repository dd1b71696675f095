/*
 * Checks the customer login screen against the session that session() leaves in preferences. A
 * ten-digit number, sent with the session's campaign and retailer, fetches the customer and opens
 * the OTP dialog. The screen's location comes from the last known fix or from live updates, and
 * logout wipes the preferences.
 */
package com.demo.gpi.activity

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.answerLocation
import com.demo.gpi.app.Constant
import com.demo.gpi.click
import com.demo.gpi.error
import com.demo.gpi.locationPermissions
import com.demo.gpi.nextScreen
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import com.demo.gpi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomerLoginActivityTest : JobTest() {

    @Test
    fun validNumberAsksForTheSessionsCustomerAndOpensTheOtpDialog() {
        session()
        val screen = start(CustomerLoginActivity::class.java)
        gpsFix(28.61, 77.2)
        // Nine digits fail the number check, so the field shows an error and nothing reaches the
        // server.
        screen.type(R.id.et_customer_mobile_no, "981112223")
        screen.click(R.id.btn_submit)
        assertEquals(app.getString(R.string.enter_customer_mob_no), screen.error(R.id.et_customer_mobile_no))
        assertEquals(0, server.requestCount)

        screen.type(R.id.et_customer_mobile_no, "9811122233")
        // The reply's otp 3456 comes back as the toast, and its customerId 12 lands in
        // Constant.customerId as the string "12".
        reply("""{"status":true,"message":"OTP sent","data":{"customerId":12,"otp":3456}}""")
        assertEquals("3456", screen.tapForToast(R.id.btn_submit))
        // Campaign 7 and retailer 101 are the values session() stored.
        val sent = mapOf("phoneNo" to "9811122233", "campaignId" to "7", "retailId" to "101")
        assertEquals("/api/gpi/get-consumers" to sent, request())
        assertEquals("12", Constant.customerId)
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("dialog_otp"))
    }

    @Test
    fun lastKnownLocationIsTakenAtStart() {
        session()
        Constant.lat = ""
        Constant.lon = ""
        // The fix is simulated before the screen starts, so the screen can only get it as the last
        // known location.
        gpsFix(19.07, 72.87)
        start(CustomerLoginActivity::class.java)
        waitUntil { Constant.lat.isNotEmpty() }
        assertEquals("19.07" to "72.87", Constant.lat to Constant.lon)
    }

    @Test
    fun approximateLocationStartsTheLocationWithoutSendingAndACancelledPromptIsIgnored() {
        session()
        // Both permissions start denied so the screen has to prompt; the recorded prompt is later
        // compared by identity to show that no second prompt follows.
        shadowOf(app).denyPermissions(*locationPermissions)
        val created = Robolectric.buildActivity(CustomerLoginActivity::class.java).setup()
        val screen = created.get()
        val asked = shadowOf(screen).lastRequestedPermission
        screen.answerLocation()
        screen.type(R.id.et_customer_mobile_no, "9811122233")
        // Only coarse is granted, and the answer lists fine as denied and coarse as granted; that
        // is enough to start location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        screen.answerLocation(PERMISSION_DENIED, PERMISSION_GRANTED)
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        gpsFix(19.07, 72.87)
        assertEquals("19.07", screen.lat)
        assertEquals(0, server.requestCount)
        // Destroying the screen must unregister its location listener.
        created.destroy()
        assertEquals(0, gpsListeners)
    }

    @Test
    fun logoutClearsTheSessionAndOpensPromoterLogin() {
        session()
        val screen = start(CustomerLoginActivity::class.java)
        screen.click(R.id.iv_logout)
        assertEquals(PromoterLoginActivity::class.java.name, nextScreen(screen).component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(emptyMap<String, Any>(), prefs.all)
    }
}
