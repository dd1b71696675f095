package com.demo.gpi.activity

import com.demo.gpi.JobTest
import com.demo.gpi.R
import com.demo.gpi.click
import com.demo.gpi.nextScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThankYouActivityTest : JobTest() {

    @Test
    fun tapOpensCustomerLoginForTheNextCustomer() {
        val screen = start(ThankYouActivity::class.java)
        screen.click(R.id.cv_thank_you)
        assertEquals(CustomerLoginActivity::class.java.name, nextScreen(screen).component!!.className)
        assertTrue(screen.isFinishing)
    }
}
