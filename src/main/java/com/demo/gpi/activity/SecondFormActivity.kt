/*
 * Shows up to two stored image links and one video link read from shared preferences, and reveals
 * each card only when its link is non-null. Tapping an image card stores its link in the shared
 * static Constant.selectedImage. The next button opens ThirdFormActivity only once that field is
 * non-empty. Pressing back clears the selection.
 */
package com.demo.gpi.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.utils.Sharedprefence

import kotlinx.android.synthetic.main.activity_second_form.*

class SecondFormActivity : AppCompatActivity() {
    lateinit var sharedprefence: Sharedprefence
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_second_form)
        sharedprefence = Sharedprefence(this)

        if (sharedprefence.imageLinkRes1 != null) {
            // The card becomes visible only here, when a link exists.
            cardview1.visibility=View.VISIBLE
            Glide.with(this)
                .load(sharedprefence.imageLinkRes1!!)
                .into(image1)

            cardview1.setOnClickListener {
                // The selection lives in a static field shared across activities, so the last card
                // tapped wins.
                Constant.selectedImage = sharedprefence.imageLinkRes1!!
                Constant().showToast(this, "Image selected")
            }
        }
        if (sharedprefence.imageLinkRes2 != null) {
            cardview2.visibility=View.VISIBLE
            Glide.with(this)
                .load(sharedprefence.imageLinkRes2!!)
                .into(image2)
            cardview2.setOnClickListener {
                Constant.selectedImage = sharedprefence.imageLinkRes2!!
                Constant().showToast(this, "Image selected")
            }
        }
        if (sharedprefence.vidioLinkRes != null) {
            cardview3.visibility=View.VISIBLE
            // The video plays as soon as it is prepared, with playback controls anchored to the
            // view.
            val video: Uri = Uri.parse(sharedprefence.vidioLinkRes)
            val mediaController = MediaController(this)
            mediaController.setAnchorView(videoView)
            videoView.setVideoURI(video)
            videoView.setMediaController(mediaController)
            videoView.requestFocus()
            videoView.setOnPreparedListener {
                videoView.start()
            }
        }

        btn_next.setOnClickListener {
            // An empty string means no image has been chosen yet.
            if (Constant.selectedImage == ""){
                Constant().showToast(this, "Select image")
            }else{
                val intent = Intent(this, ThirdFormActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clearing on back means a later visit starts without a selection, while going forward
        // keeps it for the next screen.
        Constant.selectedImage = ""
    }
}
