/*
 * Collects a consent tick and a hand-drawn signature, then on submit encodes the signature and
 * opens FirstFormActivity. The status flag, raised when drawing starts and lowered by the clear
 * control, gates submission together with the checkbox. The encoded signature is stored in the
 * shared Constant.signBase64 field.
 */
package com.demo.gpi.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.github.gcacace.signaturepad.views.SignaturePad
import com.demo.gpi.utils.Sharedprefence
import kotlinx.android.synthetic.main.activity_consent.*
import java.io.ByteArrayOutputStream

class ConsentActivity : AppCompatActivity() {

    lateinit var sharedprefence: Sharedprefence
    /**
     * True once the pad has been touched since the last tap on the clear control; submit refuses
     * to continue while it is false.
     */
    var status = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)
        sharedprefence = Sharedprefence(this@ConsentActivity)

        initialize()
    }

    private fun initialize() {

        // Only onStartSigning changes state here; the signed and cleared callbacks leave status as
        // it is.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                //Event triggered when the pad is touched
                status = true
            }

            override fun onSigned() {
                //Event triggered when the pad is signed
            }

            override fun onClear() {
                //Event triggered when the pad is cleared

            }
        })

        iv_back.setOnClickListener { finish() }

        // Wipes the pad, empties the preview image and resets status, so a fresh signature is
        // required before submit.
        tv_clear.setOnClickListener {
            signaturePad.clear()
            ivSignature.setImageResource(0)
            status = false
        }

        btn_submit.setOnClickListener {
            // Checks run in order, so an unticked box shows its message even when a signature
            // exists.
            if (!cb_gpi.isChecked) {
                Constant().showToast(this@ConsentActivity, "Please check consent")
            } else if (!status) {
                Constant().showToast(this@ConsentActivity, "No signature received")
            } else {
                ivSignature.setImageResource(0)

                // After 500 ms on the main looper, the preview shows the pad's bitmap, its Base64
                // form goes into Constant.signBase64, and the next form opens with this screen
                // left on the back stack.
                Handler(Looper.getMainLooper()).postDelayed({
                    ivSignature.setImageBitmap(signaturePad.signatureBitmap)

                    val bitmap = signaturePad.signatureBitmap
                    if (bitmap != null) {
                        Constant.signBase64 = toBase64String(bitmap)
                        Log.e("toBase64String", Constant.signBase64)
                    }

                    val intent = Intent(this@ConsentActivity, FirstFormActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * Compresses to JPEG at quality 10 on the 0–100 scale, then Base64 with NO_WRAP, which yields
     * one string with no line breaks.
     */
    private fun toBase64String(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }
}
