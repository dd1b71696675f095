package com.demo.gpi.activity

import android.view.View
import android.widget.RadioButton
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.click
import com.demo.gpi.nextScreen
import com.demo.gpi.pickFromPopup
import com.demo.gpi.tapForToast
import com.demo.gpi.type
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdFormActivityTest : JobTest() {

    /** What the earlier screens leave: the customer, the first form's answers and the chosen image. */
    @Before
    fun earlierScreens() {
        customer()
        Constant.name = "Amit"
        Constant.age = "30"
        Constant.occupation = "Student"
        Constant.moubBrand = "Brand B"
        Constant.previousBrand = "None"
        Constant.sticksConsumed = "5"
        Constant.buyingPattern = "Pack"
        Constant.regularBrand = "Yes"
        Constant.sampleTried = "Yes"
        Constant.selectedImage = "http://media/2.png"
    }

    private fun ThirdFormActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun missingAnswersStopInOrderAndTheProductiveOptionSetsTheGratification() {
        val screen = start(ThirdFormActivity::class.java)
        assertEquals("Select product likability", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.et_product_likability)
        assertEquals(listOf("Liked it", "Neutral"), pickFromPopup(1))
        assertEquals("Select likely to try in future", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.et_likely)
        assertEquals("Definitely Try", pickFromPopup(3)[3])
        assertEquals("Select productive", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.rb_productive_yes)
        assertEquals("Select productive option", screen.tapForToast(R.id.btn_submit_details))

        val gratification = screen.findViewById<RadioButton>(R.id.rb_gratification)!!
        screen.click(R.id.rb_pack)
        assertEquals(2 to "Rs. 20", Constant.isGratification to gratification.text)
        screen.click(R.id.rb_sticks)
        assertEquals(1 to "Rs. 10", Constant.isGratification to gratification.text)
        assertEquals(true, screen.shown(R.id.cv_gratification_option))
        screen.click(R.id.rb_productive_no)
        assertEquals(listOf(0, 0, ""), listOf(Constant.isProductive, Constant.isGratification, Constant.productiveOption))
        assertEquals(false, screen.shown(R.id.cv_productive_option) || screen.shown(R.id.cv_gratification_option))
        screen.click(R.id.rb_productive_yes)
        screen.click(R.id.rb_sticks)
        assertEquals(1 to true, Constant.isGratification to screen.shown(R.id.cv_gratification_option))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun submitPostsTheWholeSurveyAndOpensThankYou() {
        val screen = start(ThirdFormActivity::class.java)
        screen.type(R.id.et_product_likability, "Liked it")
        screen.type(R.id.et_likely, "Definitely Try")
        screen.click(R.id.rb_productive_yes)
        screen.click(R.id.rb_sticks)
        reply("""{"status":true,"message":"Customer added successfully"}""")
        assertEquals("Customer added successfully", screen.tapForToast(R.id.btn_submit_details))
        val (path, form) = request()
        assertEquals("/api/gpi/add-consumer", path)
        val answers = survey(
            "name" to "Amit", "age" to "30", "occupation" to "Student", "moubBrand" to "Brand B",
            "previousBrand" to "None", "noOfStick" to "5", "buyingPattern" to "Pack", "regularBrand" to "Yes",
            "sampleTried" to "Yes", "selectedImage" to "http://media/2.png", "selectedTriedType" to "",
            "productLikability" to "Liked it", "likelyTryInFuture" to "Definitely Try", "isProductive" to "1",
            "isGratification" to "1"
        )
        assertEquals(answers, form)
        assertEquals(ThankYouActivity::class.java.name, nextScreen(screen).component!!.className)
        assertEquals("" to 0, Constant.selectedImage to Constant.isGratification)
    }
}
