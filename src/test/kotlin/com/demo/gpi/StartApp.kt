package com.demo.gpi

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in its host, Robolectric (the README's start command runs only this): launches the
 * manifest's launcher activity as the system would and opens the screen it leads to.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails the run if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val first = Robolectric.buildActivity(launcher, launch).setup().get()
        // Waits up to 10 s for the launcher to open a screen, then builds that screen from the
        // same intent so its extras arrive.
        val next = nextScreen(first)
        val screen = Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next
        ).setup().get()
        println("${first.javaClass.simpleName} led to ${screen.javaClass.simpleName}")
    }
}
