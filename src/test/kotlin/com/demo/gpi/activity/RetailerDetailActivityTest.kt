/*
 * Covers the retailer screen's two steps: a lookup by retailer id, then an update of the shop
 * details with a location. The lookup fills the fields, builds one checkbox per visibility option,
 * locks the id field, and saves the retailer's brand and likability lists and image links to
 * preferences for the later forms; refresh undoes all of it. The update checks its fields in
 * screen order and posts them with the checked options joined by commas.
 */
package com.demo.gpi.activity

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.answerLocation
import com.demo.gpi.click
import com.demo.gpi.error
import com.demo.gpi.nextScreen
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RetailerDetailActivityTest : JobTest() {
    /**
     * Every list in the reply is one comma-separated string; visiblity_res yields three options,
     * and the lists checked in preferences are stored unchanged.
     */
    private val retailer = """{"status":true,"message":"Retailer found","data":{"id":101,
        "phone_no":"9876543210","area_name":"Karol Bagh","shopkeeper_name":"Ramesh Sharma",
        "shop_address":"12 Ajmal Khan Road","visiblity_res":"Poster,Dangler,Shelf strip",
        "moub_brand_res":"Brand A,Brand B","previous_brand_res":"Brand C,None",
        "sample_tried_type_res":"Pack,Sticks","product_likability_res":"Liked it,Neutral",
        "image_link_res_1":"http://media/1.png","image_link_res_2":"http://media/2.png",
        "vidio_link_res":"http://media/v.mp4"}}"""

    /**
     * The checkboxes sit in the first child layout of ll_layout, one per option in reply order.
     */
    private fun RetailerDetailActivity.boxes() =
        (findViewById<LinearLayout>(R.id.ll_layout)!!.getChildAt(0) as LinearLayout).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
        }

    private fun RetailerDetailActivity.text(id: Int) = findViewById<EditText>(id)!!.text.toString()

    /** Retailer details as the user reaches them: a location, then retailer 101 looked up. */
    private fun lookedUp(): RetailerDetailActivity {
        // The fix comes before the lookup so the later update has coordinates to send.
        val screen = start(RetailerDetailActivity::class.java)
        gpsFix(28.61, 77.2)
        screen.type(R.id.et_retailer_id, "101")
        reply(retailer)
        assertEquals("Retailer found", screen.tapForToast(R.id.btn_submit_retailer))
        // The lookup posts only the typed id; request() also takes this request off the queue, so
        // the next call sees the update.
        assertEquals("/api/gpi/get-retailer" to mapOf("retailId" to "101"), request())
        return screen
    }

    @Test
    fun lookupFillsTheScreenSavesTheListsAndRefreshClearsIt() {
        val screen = lookedUp()
        assertEquals(listOf("Poster", "Dangler", "Shelf strip"), screen.boxes().map { it.text.toString() })
        assertEquals("9876543210", screen.text(R.id.et_phone_number))
        assertEquals("Ramesh Sharma", screen.text(R.id.et_shopkeeper_name))
        // After a lookup the id is locked, and only refresh can start another one.
        assertFalse(screen.findViewById<View>(R.id.et_retailer_id)!!.isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_refresh)!!.visibility)
        assertEquals("Brand A,Brand B", prefs.getString("KEY_MOUB_BRAND", null))
        assertEquals("Liked it,Neutral", prefs.getString("KEY_PRODUCT_LIKABILITY", null))
        assertEquals("http://media/2.png", prefs.getString("KEY_IMAGE_LINK_2", null))

        // Refresh empties the id and detail fields, unlocks the id, hides the detail block and
        // brings back the lookup button.
        screen.click(R.id.iv_refresh)
        assertEquals("", screen.text(R.id.et_retailer_id))
        assertEquals("", screen.text(R.id.et_phone_number))
        assertTrue(screen.findViewById<View>(R.id.et_retailer_id)!!.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.constraintLayout)!!.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_submit_retailer)!!.visibility)
    }

    @Test
    fun anotherRetailerAfterRefreshShowsAllItsOptionsAndSendsOnlyItsChecks() {
        val screen = lookedUp()
        // A box checked for the first retailer must not carry over to the second.
        screen.boxes()[0].isChecked = true
        screen.click(R.id.iv_refresh)
        screen.type(R.id.et_retailer_id, "102")
        // The second retailer has eleven options, Option 1 to Option 11, so box index 10 exists
        // only if the screen shows them all.
        reply(retailer.replace("Poster,Dangler,Shelf strip", (1..11).joinToString(",") { "Option $it" }))
        screen.tapForToast(R.id.btn_submit_retailer)
        // Consumes the lookup request so the next request() is the update.
        request()
        screen.boxes()[10].isChecked = true
        reply("""{"status":true,"message":"Retailer updated","data":{}}""")
        screen.tapForToast(R.id.btn_submit_details)
        // Only the box checked after the refresh is sent.
        assertEquals("Option 11", request().second["visiblity"])
    }

    @Test
    fun locationPromptAnswersNeitherCrashNorAskAgainAndUpdatesStopWithTheScreen() {
        val created = Robolectric.buildActivity(RetailerDetailActivity::class.java).setup()
        val screen = created.get()
        // JobTest has already granted location in its setup, so the screen never prompted;
        // answering anyway must neither crash nor prompt.
        screen.answerLocation()
        screen.answerLocation(PERMISSION_DENIED, PERMISSION_DENIED)
        assertNull(shadowOf(screen).lastRequestedPermission)
        // Without a fix the update waits with Fetching location while exactly one listener is
        // registered.
        assertEquals("Fetching location", screen.tapForToast(R.id.btn_submit_details))
        assertEquals(1, gpsListeners)
        created.destroy()
        assertEquals(0, gpsListeners)
    }

    @Test
    fun lookupNeedsAnIdAndShowsTheServersRefusal() {
        val screen = start(RetailerDetailActivity::class.java)
        screen.click(R.id.btn_submit_retailer)
        assertEquals(app.getString(R.string.enter_retailer_id), screen.error(R.id.et_retailer_id))
        screen.type(R.id.et_retailer_id, "999")
        reply("""{"status":false,"message":"Retailer not found"}""")
        assertEquals("Retailer not found", screen.tapForToast(R.id.btn_submit_retailer))
    }

    @Test
    fun updateChecksTheFieldsInScreenOrder() {
        val screen = lookedUp()
        // The nine-digit phone and the empty area fail together, yet only the phone error shows:
        // the first failing field in screen order wins.
        screen.type(R.id.et_phone_number, "987654321")
        screen.type(R.id.et_area_name, "")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_valid_no), screen.error(R.id.et_phone_number))
        screen.type(R.id.et_phone_number, "9876543211")
        screen.type(R.id.et_shopkeeper_name, "")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_area_name), screen.error(R.id.et_area_name))
        screen.type(R.id.et_area_name, "Karol Bagh")
        screen.type(R.id.et_shop_address, "")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_shopkeeper_name), screen.error(R.id.et_shopkeeper_name))
        screen.type(R.id.et_shopkeeper_name, "Ramesh")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_shopkeeper_address), screen.error(R.id.et_shop_address))
        screen.type(R.id.et_shop_address, "12 Road")
        // With every text field valid and no box checked, the update stops at visibility.
        assertEquals("Please check visibility", screen.tapForToast(R.id.btn_submit_details))
        // The one request is the lookup; no update was sent.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun updateSendsTheCheckedOptionsAndLocationThenOpensCustomerLogin() {
        val screen = lookedUp()
        screen.boxes().forEach { it.isChecked = true }
        // Unchecking the middle one of three boxes sends Poster,Shelf strip, the checked labels in
        // box order.
        screen.boxes()[1].isChecked = false
        reply("""{"status":true,"message":"Retailer updated","data":{}}""")
        assertEquals("Retailer updated", screen.tapForToast(R.id.btn_submit_details))
        val sent = mapOf(
            "retailId" to "101", "phoneNo" to "9876543210", "areaName" to "Karol Bagh",
            "shopkeeperName" to "Ramesh Sharma", "shopAddress" to "12 Ajmal Khan Road",
            "latitude" to "28.61", "longitude" to "77.2", "visiblity" to "Poster,Shelf strip"
        )
        assertEquals("/api/gpi/update-retailer" to sent, request())
        // A successful update saves the retailer id and opens customer login.
        assertEquals("101", prefs.getString("KEY_RETAILER_ID", null))
        assertEquals(CustomerLoginActivity::class.java.name, nextScreen(screen).component!!.className)
    }
}
