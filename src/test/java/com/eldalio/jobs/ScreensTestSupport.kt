package com.eldalio.jobs

import android.content.Context
import com.eldalio.MainActivity
import com.fishingtimesfree.R
import com.google.android.material.navigation.NavigationView
import org.robolectric.RuntimeEnvironment

/** Helpers for the screen jobs (calendar, locations, settings, upgrade, help, about, import). */
object ScreensTestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Taps a drawer item. */
    fun MainActivity.openFromDrawer(destination: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(destination, 0)
        idleMain()
    }

    fun MainActivity.destination() = navController().currentDestination?.id
}
