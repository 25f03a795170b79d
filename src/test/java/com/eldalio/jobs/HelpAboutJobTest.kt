/*
 * Checks the help and about screens. Help must draw the clock from the very FishingTime object the
 * view model holds, which the test reads through reflection on the clock's private field. It must
 * also show both tide legend rows once tides exist. About must render its HTML string and hand the
 * email and website buttons to outside activities. The test registers those activities with the
 * shadow package manager so the implicit intents resolve.
 */
package com.eldalio.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.Html
import android.view.View
import android.widget.TextView
import com.eldalio.clock.FishingClock
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.fishingtimesfree.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpAboutJobTest {
    @Test
    fun helpShowsTodaysClockWithTheTideLegend() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison"))
        val activity = startApp()
        val model = activity.getAppViewModel()
        // Waits for tide times so the help clock has tides to draw its legend for.
        waitUntil { model.fishingTime?.tideTimes?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.help_icon).performClick()
        idleMain()
        assertEquals(R.id.helpFragment, activity.destination())
        val clock = activity.findViewById<FishingClock>(R.id.selmebexClock)
        // assertSame, not assertEquals: the help clock must hold the model's own instance.
        assertSame(model.fishingTime, FishingClock::class.java.getDeclaredField("fishingTime").apply { isAccessible = true }.get(clock))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lowtide_row).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hightide_row).visibility)
    }

    @Test
    fun aboutShowsItsTextAndHandsEmailAndWebsiteToOtherApps() {
        // A location without stations is enough here.
        save(place("Canberra", -35.2809, 149.1300))
        val activity = startApp()
        activity.openFromDrawer(R.id.aboutFragment)
        // Both sides are compared as plain strings, so formatting spans do not matter.
        assertEquals(Html.fromHtml(activity.getString(R.string.about_html), Html.FROM_HTML_MODE_LEGACY).toString(),
            activity.findViewById<TextView>(R.id.about_text).text.toString())

        // One handler per action and scheme pair; the DEFAULT category is needed for an implicit
        // intent passed to startActivity to match.
        for ((action, scheme) in listOf(Intent.ACTION_SENDTO to "mailto", Intent.ACTION_VIEW to "https")) {
            val component = ComponentName("apps.example", "apps.example.$scheme")
            shadowOf(activity.packageManager).addActivityIfNotPresent(component)
            shadowOf(activity.packageManager).addIntentFilterForActivity(component,
                IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        }
        activity.findViewById<View>(R.id.btn_sendemail).performClick()
        // nextStartedActivity takes the intent the click just started, so each button is checked
        // on its own.
        val email = shadowOf(activity).nextStartedActivity
        // The mailto: URI carries no recipient; the address travels in EXTRA_EMAIL instead.
        assertEquals(Intent.ACTION_SENDTO to "mailto:", email.action to email.dataString)
        assertArrayEquals(arrayOf("support@angler-app.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        activity.findViewById<View>(R.id.btn_visit_fishingreminder).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.angler-app.example", web.action to web.dataString)
    }
}
