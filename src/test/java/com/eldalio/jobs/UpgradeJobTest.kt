package com.eldalio.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.place
import com.eldalio.jobs.ScreensTestSupport.save
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {
    @Test
    fun dayOutsideTheFreeRangeOffersTheStorePageAndNoThanksReturnsToTheClock() {
        save(place("Canberra", -35.2809, 149.1300))
        val activity = ScreensTestSupport.launch()
        activity.findViewById<Button>(R.id.btn_prevDay).performClick()
        idleMain()
        assertEquals(R.id.upgradeFragment, activity.destination())

        val packages = shadowOf(activity.packageManager)
        fun handles(scheme: String) {
            val component = ComponentName("store.example", "store.example.$scheme")
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
        val upgrade = activity.findViewById<Button>(R.id.btn_upgrade)
        handles("https")
        upgrade.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.eldalio",
            shadowOf(activity).nextStartedActivity.dataString)
        handles("market")
        upgrade.performClick()
        assertEquals("market://details?id=com.eldalio", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<Button>(R.id.btn_no_thanks).performClick()
        idleMain()
        assertEquals(R.id.selmebexClockFragment, activity.destination())
    }
}
