/*
 * Exercises promoter login, the first screen that talks to the server. Submit checks, in order,
 * that GPS is on, that a fix has arrived, that an id is typed and that a network is up. Only then
 * does it post the id with the fix. A success saves the campaign id and opens the OTP dialog,
 * while a refusal or an empty failure only shows a toast.
 */
package com.demo.gpi.activity

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.net.ConnectivityManager
import android.widget.TextView
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.answerLocation
import com.demo.gpi.click
import com.demo.gpi.error
import com.demo.gpi.locationPermissions
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromoterLoginActivityTest : JobTest() {

    @Test
    fun knownPromoterGetsOtpCampaignSavedAndOtpDialog() {
        val screen = start(PromoterLoginActivity::class.java)
        gpsFix(28.61, 77.2)
        screen.type(R.id.et_promoter_id, "PR1001")
        // The toast shows the reply's otp, 4821, and the campaignId "7" goes to KEY_CAMPAIGN_ID.
        reply("""{"status":true,"message":"OTP sent","otp":4821,"campaignId":"7"}""")
        assertEquals("4821", screen.tapForToast(R.id.btn_submit))
        // The coordinates are the simulated fix, 28.61 and 77.2, sent as text.
        val sent = mapOf("promoterId" to "PR1001", "latitude" to "28.61", "longitude" to "77.2")
        assertEquals("/api/gpi/promoter-login" to sent, request())
        assertEquals("7", prefs.getString("KEY_CAMPAIGN_ID", null))
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("dialog_otp"))
    }

    @Test
    fun nothingIsSentWithoutGpsLocationIdOrNetwork() {
        val screen = start(PromoterLoginActivity::class.java)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        screen.click(R.id.btn_submit)
        // With the GPS provider off, submit shows a dialog whose message is Enable GPS, not a
        // toast.
        assertEquals("Enable GPS", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals("Fetching location", screen.tapForToast(R.id.btn_submit))

        gpsFix(28.61, 77.2)
        screen.click(R.id.btn_submit)
        assertEquals(app.getString(R.string.enter_promoter_id), screen.error(R.id.et_promoter_id))

        screen.type(R.id.et_promoter_id, "PR1001")
        // A null active network makes NetworkAvailability answer false, because the ?. chain
        // yields null, which is not equal to true.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(app.getString(R.string.internet_problem), screen.tapForToast(R.id.btn_submit))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refusalShowsTheServersMessageAndNoBodyAServerProblem() {
        val screen = start(PromoterLoginActivity::class.java)
        gpsFix(28.61, 77.2)
        screen.type(R.id.et_promoter_id, "PR9999")
        reply("""{"status":false,"message":"Invalid promoter id"}""")
        assertEquals("Invalid promoter id", screen.tapForToast(R.id.btn_submit))
        // A 500 with no body gives the generic server problem message and leaves no campaign
        // saved.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(app.getString(R.string.server_problem), screen.tapForToast(R.id.btn_submit))
        assertEquals(null, prefs.getString("KEY_CAMPAIGN_ID", null))
    }

    @Test
    fun grantedPromptStartsTheLocationOnceOtherAnswersNeitherCrashNorAskAgain() {
        shadowOf(app).denyPermissions(*locationPermissions)
        val created = Robolectric.buildActivity(PromoterLoginActivity::class.java).setup()
        val screen = created.get()
        // Kept so that assertSame can prove that neither the cancelled nor the denied answer
        // brings a new prompt.
        val asked = shadowOf(screen).lastRequestedPermission
        screen.answerLocation()
        screen.answerLocation(PERMISSION_DENIED, PERMISSION_DENIED)
        assertSame(asked, shadowOf(screen).lastRequestedPermission)

        screen.type(R.id.et_promoter_id, "PR1001")
        shadowOf(app).grantPermissions(*locationPermissions)
        // A granted answer starts one location listener; with no fix yet, submit still waits with
        // Fetching location.
        screen.answerLocation(PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals("Fetching location", screen.tapForToast(R.id.btn_submit))
        assertEquals(1, gpsListeners)
        gpsFix(28.61, 77.2)
        reply("""{"status":true,"message":"OTP sent","otp":4821,"campaignId":"7"}""")
        screen.tapForToast(R.id.btn_submit)
        // The fix that arrives after the grant is the one sent.
        assertEquals("28.61", request().second["latitude"])
        created.destroy()
        // Destroying the screen leaves no location listener registered.
        assertEquals(0, gpsListeners)
    }
}
