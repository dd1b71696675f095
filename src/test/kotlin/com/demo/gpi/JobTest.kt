package com.demo.gpi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import com.demo.gpi.app.Constant
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds: the app's threads and network replies post back to it. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    // Checks done before the deadline, so a condition that already holds returns at once.
    // Otherwise it polls every 20 ms and fails with "timed out" after timeoutMs.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The screen [activity] opened, once it has opened one. */
fun nextScreen(activity: Activity): Intent {
    // Peeking leaves the intent queued while waiting. The return then takes it off the queue, so a
    // second call waits for a later screen.
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

fun Activity.error(id: Int): String? = findViewById<EditText>(id)!!.error?.toString()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Taps [view] and waits for the toast it leads to, if need be after a reply from the server. */
fun tapForToast(view: View): String? {
    // Clears the last toast first, so one left by an earlier tap cannot end the wait.
    ShadowToast.reset()
    view.performClick()
    waitUntil { toast() != null }
    return toast()
}

fun Activity.tapForToast(id: Int) = tapForToast(findViewById<View>(id)!!)

/** Picks row [position] of the popup list on screen; answers the rows it offered. */
fun pickFromPopup(position: Int): List<String> {
    ShadowLooper.idleMainLooper()
    // Searches each window depth-first for a ListView. The last window holding one is taken, and
    // there is none, last() throws.
    fun list(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
    val popup = WindowManagerGlobal.getInstance().windowViews.mapNotNull { list(it) }.last()
    // Reads the rows before the click, while the popup is still open.
    val rows = (0 until popup.adapter.count).map { popup.adapter.getItem(it).toString() }
    // The row position doubles as its id.
    popup.performItemClick(popup, position, position.toLong())
    ShadowLooper.idleMainLooper()
    return rows
}

/** The OTP dialog that [activity] shows. */
fun otpDialog(activity: FragmentActivity): View {
    ShadowLooper.idleMainLooper()
    // Throws if no fragment has that tag or it has no dialog yet.
    return (activity.supportFragmentManager.findFragmentByTag("dialog_otp") as DialogFragment).dialog!!.window!!.decorView
}

/**
 * Order matters: answerLocation pairs its results with these, fine first, then coarse.
 */
val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** The user answers the screen's location prompt, as the system hands it on; no [results] when it was cancelled. */
fun Activity.answerLocation(vararg results: Int) =
    onRequestPermissionsResult(0, if (results.isEmpty()) arrayOf() else locationPermissions, results)

/** A job run as a user runs it: location permissions granted, the API server played by MockWebServer. */
abstract class JobTest {
    // JUnit makes a new instance per test, so each test gets its own server and request queue.
    val server = MockWebServer()
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("gpi_pref", 0)
    // The number of live location listeners; tests expect it back at 0 once the screen is
    // destroyed.
    val gpsListeners get() = shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.size

    @Before
    fun startServer() {
        server.start()
        // Set before any screen is built, so the app's calls reach this test's server.
        System.setProperty("gpi.base.url", server.url("/api/").toString())
        // Both location permissions are granted by default; tests that need a refusal deny them
        // explicitly.
        shadowOf(app).grantPermissions(*locationPermissions)
    }

    @After
    fun stopServer() = server.shutdown()

    /** What the earlier screens leave for the forms: the session, customer 12, a location and a signature. */
    fun customer() {
        // session() supplies retailer 101 and campaign 7, which survey() expects as retailId and
        // campaignId.
        session()
        Constant.customerId = "12"
        Constant.customerPhoneNo = "9811122233"
        Constant.lat = "28.61"
        Constant.lon = "77.2"
        // survey() expects this value behind a "data:image/jpeg;base64," prefix as the signature
        // field.
        Constant.signBase64 = "/9j/4AAQ"
    }

    /** The form that add-consumer is to get for that customer, with the survey's [answers]. */
    fun survey(vararg answers: Pair<String, String>) = mapOf(
        "signature" to "data:image/jpeg;base64,/9j/4AAQ", "retailId" to "101", "customerId" to "12",
        "campaignId" to "7", "phoneNo" to "9811122233", "isAdult" to "1", "isFormCompleted" to "1",
        "latitude" to "28.61", "longitude" to "77.2"
    ) + answers

    // Replies are served in the order they are queued, so queue one before the tap that sends the
    // request.
    fun reply(json: String) = server.enqueue(MockResponse().setBody(json))

    // setup() takes the screen through create, start and resume, so it is visible and ready for
    // clicks.
    fun <T : Activity> start(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** The device's GPS reports a location. */
    fun gpsFix(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lon
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Idling runs the listeners, so the location is delivered before this returns.
        ShadowLooper.idleMainLooper()
    }

    /** The next request the app sent: its path and its form fields. */
    fun request(): Pair<String, Map<String, String>> {
        // Waits up to 10 s and takes requests in the order they were sent. If none arrives, the !!
        // fails the test.
        val recorded: RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)!!
        // Parses a url-encoded body. An empty body gives an empty map. limit = 2 keeps later "="
        // in the value. Example: "phoneNo=98%2B1&x=" gives phoneNo "98+1" and x "".
        val form = recorded.body.readUtf8().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        // The path includes any query string.
        return recorded.path!! to form
    }

    /** The session as jobs 2 to 5 leave it: promoter, campaign, retailer and the retailer's lists. */
    fun session() {
        // Stamped with today's date in yyyy.MM.dd form. commit() writes synchronously, so a screen
        // started next sees these values.
        prefs.edit().putString("KEY_PREVIOUS_DATE", SimpleDateFormat("yyyy.MM.dd").format(Date()))
            .putString("KEY_PROMOTER_ID", "PR1001").putString("KEY_CAMPAIGN_ID", "7")
            .putString("KEY_RETAILER_ID", "101").putString("KEY_MOUB_BRAND", "Brand A,Brand B")
            .putString("KEY_PREVIOUS_BRAND", "Brand C,None").putString("KEY_PRODUCT_LIKABILITY", "Liked it,Neutral")
            .commit()
    }
}
