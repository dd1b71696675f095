/*
 * Drives the consent screen as a user would: the consent box and a drawn signature must both be
 * present before submit goes ahead. A successful submit stores the signature as Base64 in
 * Constant.signBase64 and opens the first form, while the clear control empties the pad so submit
 * refuses again.
 */
package com.demo.gpi.activity

import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.click
import com.demo.gpi.nextScreen
import com.demo.gpi.tapForToast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest : JobTest() {

    /** A finger draws a stroke on the signature pad. */
    private fun ConsentActivity.sign() {
        // The stroke starts at (20, 20), moves ten times at steps of 10 ms and (15, 5) pixels, and
        // lifts at (170, 70) after 120 ms, so the pad receives a full down, move and up gesture.
        val pad = findViewById<View>(R.id.signaturePad)!!
        val down = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (i in 1..10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 20f + i * 15, 20f + i * 5, 0))
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 170f, 70f, 0))
    }

    @Test
    fun signedConsentKeepsTheSignatureAsJpegAndOpensFirstForm() {
        val screen = start(ConsentActivity::class.java)
        assertEquals("Please check consent", screen.tapForToast(R.id.btn_submit))
        screen.findViewById<CheckBox>(R.id.cb_gpi)!!.isChecked = true
        assertEquals("No signature received", screen.tapForToast(R.id.btn_submit))

        // Emptied first so the later decode can only read what this submit wrote.
        Constant.signBase64 = ""
        screen.sign()
        screen.click(R.id.btn_submit)
        // Advances the main looper by 600 ms so delayed work posted by the submit runs before the
        // signature is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val jpeg = Base64.decode(Constant.signBase64, Base64.NO_WRAP)
        // The decoded bytes must begin with 0xFF 0xD8, the JPEG start marker.
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
        assertEquals(FirstFormActivity::class.java.name, nextScreen(screen).component!!.className)
    }

    @Test
    fun clearWipesTheSignature() {
        val screen = start(ConsentActivity::class.java)
        screen.findViewById<CheckBox>(R.id.cb_gpi)!!.isChecked = true
        screen.sign()
        screen.click(R.id.tv_clear)
        assertEquals("No signature received", screen.tapForToast(R.id.btn_submit))
    }
}
