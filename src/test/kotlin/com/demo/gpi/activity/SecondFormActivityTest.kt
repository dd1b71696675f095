/*
 * Checks that the second form loads the two image links saved in preferences and shows them as
 * tappable cards. It moves on to the third form only after one is chosen, and it stores the chosen
 * link in Constant.selectedImage.
 */
package com.demo.gpi.activity

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.click
import com.demo.gpi.nextScreen
import com.demo.gpi.tapForToast
import com.demo.gpi.waitUntil
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SecondFormActivityTest : JobTest() {

    private fun png(): Buffer {
        val bytes = ByteArrayOutputStream()
        // A 40 by 30 all-black PNG, small but decodable into a bitmap.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", bytes)
        return Buffer().write(bytes.toByteArray())
    }

    @Test
    fun showsTheRetailersImagesAndGoesOnOnceOneIsSelected() {
        // MockWebServer answers in queue order whatever the path, so both image requests get a
        // PNG.
        repeat(2) { server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(png())) }
        val link1 = server.url("/media/1.png").toString()
        val link2 = server.url("/media/2.png").toString()
        prefs.edit().putString("KEY_IMAGE_LINK_1", link1).putString("KEY_IMAGE_LINK_2", link2).commit()
        Constant.selectedImage = ""
        val screen = start(SecondFormActivity::class.java)
        val images = listOf(R.id.image1, R.id.image2).map { screen.findViewById<ImageView>(it)!! }
        waitUntil { images.all { it.drawable is BitmapDrawable } }
        // The two downloads may arrive in either order, so the paths are compared as a set.
        assertEquals(setOf("/media/1.png", "/media/2.png"), setOf(request().first, request().first))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cardview2)!!.visibility)
        // With two links saved, the second card shows and the third stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cardview3)!!.visibility)

        assertEquals("Select image", screen.tapForToast(R.id.btn_next))
        // Tapping the second card selects its link.
        assertEquals("Image selected", screen.tapForToast(R.id.cardview2))
        assertEquals(link2, Constant.selectedImage)
        screen.click(R.id.btn_next)
        assertEquals(ThirdFormActivity::class.java.name, nextScreen(screen).component!!.className)
    }
}
