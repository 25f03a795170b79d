package com.eldalio.jobs

import android.view.View
import android.widget.Button
import app.ads.ViewIds
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeJobTest {
    @Test
    fun firstStartShowsWelcomeAndContinueOpensTheMap() {
        val activity = startApp()
        assertEquals(R.id.welcomeFragment, activity.navController().currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)

        activity.findViewById<Button>(ViewIds.btn_welcome_continue).performClick()
        idleMain()
        assertEquals(R.id.googleMapsFragment, activity.navController().currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
    }
}
