package com.eldalio.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.eldalio.jobs.ScreensTestSupport.destination
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {
    @Test
    fun dayBeforeTheFreeRangeOffersTheStorePageAndNoThanksReturnsToTheClock() {
        save(place("Canberra", -35.2809, 149.1300))
        val activity = startApp()
        activity.findViewById<View>(R.id.btn_prevDay).performClick()
        idleMain()
        assertEquals(R.id.upgradeFragment, activity.destination())

        for (scheme in listOf("https", "market")) {
            val component = ComponentName("store.example", "store.example.$scheme")
            shadowOf(activity.packageManager).addActivityIfNotPresent(component)
            shadowOf(activity.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
            activity.findViewById<View>(R.id.btn_upgrade).performClick()
            val store = if (scheme == "market") "market://" else "https://play.google.com/store/apps/"
            assertEquals(store + "details?id=com.eldalio", shadowOf(activity).nextStartedActivity.dataString)
        }

        activity.findViewById<View>(R.id.btn_no_thanks).performClick()
        idleMain()
        assertEquals(R.id.selmebexClockFragment, activity.destination())
    }
}
