package com.demo.gpi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds: the app's threads and network replies post back to it. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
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
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

/** A job run as a user runs it: location permissions granted, the API server played by MockWebServer. */
abstract class JobTest {
    val server = MockWebServer()
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("gpi_pref", 0)

    @Before
    fun startServer() {
        server.start()
        System.setProperty("gpi.base.url", server.url("/api/").toString())
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    @After
    fun stopServer() = server.shutdown()

    fun reply(json: String) = server.enqueue(MockResponse().setBody(json))

    /** The device's GPS reports a location. */
    fun gpsFix(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lon
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        ShadowLooper.idleMainLooper()
    }

    /** The next request the app sent: its path and its form fields. */
    fun request(): Pair<String, Map<String, String>> {
        val recorded: RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)!!
        val form = recorded.body.readUtf8().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        return recorded.path!! to form
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
