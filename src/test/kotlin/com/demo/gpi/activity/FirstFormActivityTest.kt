/*
 * Walks the first survey form through its validation and both ways out. customer() seeds the
 * session and the Constant values before each test. Missing answers stop the submit one at a time
 * in screen order, and the sample-tried answer decides whether the form sends add-consumer and
 * opens the thank-you screen or goes on to the second form without a request.
 */
package com.demo.gpi.activity

import android.widget.Button
import android.widget.EditText
import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.app.Constant
import com.demo.gpi.click
import com.demo.gpi.error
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
class FirstFormActivityTest : JobTest() {

    @Before
    fun earlierScreens() = customer()

    /**
     * Fills every answer with fixed values and picks loose buying and no regular brand;
     * sampleTried is the radio button id for the sample answer.
     */
    private fun FirstFormActivity.answerAllBut(sampleTried: Int) {
        type(R.id.et_name, "Amit")
        type(R.id.et_age, "30")
        type(R.id.et_occupation, "Student")
        type(R.id.et_moub_brand, "Brand B")
        type(R.id.et_previous_brand, "None")
        type(R.id.et_sticks_consumed, "5")
        click(R.id.rb_loose)
        click(R.id.rb_regular_no)
        click(sampleTried)
    }

    @Test
    fun eachMissingAnswerStopsWithItsOwnMessageInOrder() {
        val screen = start(FirstFormActivity::class.java)
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_name), screen.error(R.id.et_name))
        screen.type(R.id.et_name, "Amit")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_age), screen.error(R.id.et_age))
        // 17 is refused with the age reminder while 18 passes, so 18 is the lowest accepted age.
        screen.type(R.id.et_age, "17")
        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.age_reminder), screen.error(R.id.et_age))
        screen.type(R.id.et_age, "18")
        assertEquals("Enter occupation", screen.tapForToast(R.id.btn_submit_details))

        screen.click(R.id.et_occupation)
        // The occupation popup's third row, index 2, must be Shopkeeper; picking it fills the
        // field.
        assertEquals("Shopkeeper", pickFromPopup(2)[2])
        assertEquals("Select Current  brand", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.et_moub_brand)
        // The brand popups list the comma-separated values session() stored, split in order, so
        // "Brand A,Brand B" gives two rows.
        assertEquals(listOf("Brand A", "Brand B"), pickFromPopup(1))
        assertEquals("Select previous brand", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.et_previous_brand)
        assertEquals(listOf("Brand C", "None"), pickFromPopup(0))
        val answers = listOf(R.id.et_occupation, R.id.et_moub_brand, R.id.et_previous_brand)
        // Each pick is written into the field that opened its popup.
        assertEquals(listOf("Shopkeeper", "Brand B", "Brand C"), answers.map { screen.findViewById<EditText>(it)!!.text.toString() })

        screen.click(R.id.btn_submit_details)
        assertEquals(app.getString(R.string.enter_stick_consumed), screen.error(R.id.et_sticks_consumed))
        screen.type(R.id.et_sticks_consumed, "5")
        assertEquals("Select buying pattern", screen.tapForToast(R.id.btn_submit_details))
        screen.click(R.id.rb_pack)
        assertEquals("Select sample tried", screen.tapForToast(R.id.btn_submit_details))
        // Every stop happened on the device; nothing was sent.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun sampleNotTriedSubmitsTheAnswersAndOpensThankYou() {
        val screen = start(FirstFormActivity::class.java)
        screen.answerAllBut(R.id.rb_sample_no)
        // With no sample tried the button reads Submit, and this form sends the survey itself.
        assertEquals("Submit", screen.findViewById<Button>(R.id.btn_submit_details)!!.text)
        reply("""{"status":true,"message":"Customer added successfully"}""")
        assertEquals("Customer added successfully", screen.tapForToast(R.id.btn_submit_details))
        val (path, form) = request()
        assertEquals("/api/gpi/add-consumer", path)
        // The answers the later forms would give go out empty, and isProductive and
        // isGratification are sent as 0.
        val answers = survey(
            "name" to "Amit", "age" to "30", "occupation" to "Student", "moubBrand" to "Brand B",
            "previousBrand" to "None", "noOfStick" to "5", "buyingPattern" to "Loose", "regularBrand" to "No",
            "sampleTried" to "No", "selectedImage" to "", "selectedTriedType" to "", "productLikability" to "",
            "likelyTryInFuture" to "", "isProductive" to "0", "isGratification" to "0"
        )
        assertEquals(answers, form)
        assertEquals(ThankYouActivity::class.java.name, nextScreen(screen).component!!.className)
        // Constant.sampleTried is left empty after the submit.
        assertEquals("", Constant.sampleTried)
    }

    @Test
    fun sampleTriedGoesOnToTheSecondForm() {
        val screen = start(FirstFormActivity::class.java)
        screen.answerAllBut(R.id.rb_sample_yes)
        // A tried sample turns the button into Next, which opens the second form and sends nothing
        // yet.
        assertEquals("Next", screen.findViewById<Button>(R.id.btn_submit_details)!!.text)
        screen.click(R.id.btn_submit_details)
        assertEquals(SecondFormActivity::class.java.name, nextScreen(screen).component!!.className)
        assertEquals(0, server.requestCount)
    }
}
