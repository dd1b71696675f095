package com.demo.gpi.activity

import org.robolectric.RuntimeEnvironment
import com.demo.gpi.nextScreen
import com.demo.gpi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("gpi_pref", 0)
    private val today = SimpleDateFormat("yyyy.MM.dd").format(Date())

    private fun session(date: String, promoter: String?, retailer: String?) {
        prefs.edit().putString("KEY_PREVIOUS_DATE", date).putString("KEY_PROMOTER_ID", promoter)
            .putString("KEY_RETAILER_ID", retailer).commit()
    }

    private fun screenAfterStart(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.isFinishing }
        return nextScreen(splash).component?.className
    }

    @Test
    fun firstStartOpensPromoterLogin() {
        assertEquals(PromoterLoginActivity::class.java.name, screenAfterStart())
    }

    @Test
    fun todaysSessionRoutesByWhatItHolds() {
        session(today, null, null)
        assertEquals(PromoterLoginActivity::class.java.name, screenAfterStart())
        session(today, "PR1001", null)
        assertEquals(RetailerDetailActivity::class.java.name, screenAfterStart())
        session(today, "PR1001", "101")
        assertEquals(CustomerLoginActivity::class.java.name, screenAfterStart())
    }

    @Test
    fun sessionOfAnEarlierDayIsClearedAndPromoterLoginOpens() {
        session("2020.01.01", "PR1001", "101")
        assertEquals(PromoterLoginActivity::class.java.name, screenAfterStart())
        assertNull(prefs.getString("KEY_PROMOTER_ID", null))
        assertNull(prefs.getString("KEY_RETAILER_ID", null))
    }
}
