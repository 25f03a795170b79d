package com.eldalio.jobs

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.eldalio.clock.FishingClock
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.drawnTexts
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.eldalio.jobs.ScreensTestSupport.place
import com.eldalio.jobs.ScreensTestSupport.save
import com.eldalio.jobs.ScreensTestSupport.stored
import com.eldalio.MainActivity
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    private val sydney get() = place("Sydney", -33.8688, 151.2093, "Fort Denison")

    private fun MainActivity.tideLevels(): List<String> {
        val table = findViewById<TableLayout>(R.id.tf_tides)
        return (0 until table.childCount).map { ((table.getChildAt(it) as TableRow).getChildAt(2) as TextView).text.toString() }
    }

    private fun consentDialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).message.toString().contains("personalised") }

    @Test
    fun imperialChangesTheClocksHourLabelsTimesAndTideHeights() {
        save(sydney)
        val activity = ScreensTestSupport.launch()
        waitUntil { activity.tideLevels().isNotEmpty() }
        assertTrue(activity.tideLevels().all { it.endsWith(" m") })

        activity.openFromDrawer(R.id.settingsFragment)
        activity.findViewById<RadioButton>(R.id.radioButtonImperial).performClick()
        activity.findViewById<Button>(R.id.btn_savesettings).performClick()
        idleMain()
        assertEquals(R.id.selmebexClockFragment, activity.destination())
        waitUntil { activity.tideLevels().isNotEmpty() }
        assertTrue(activity.tideLevels().all { it.endsWith(" ft") })
        assertTrue(Regex("\\d\\d:\\d\\d am").matches(activity.findViewById<TextView>(R.id.tf_sunrise).text))
        assertTrue(Regex("\\d\\d:\\d\\d pm").matches(activity.findViewById<TextView>(R.id.tf_sunset).text))
        val labels = drawnTexts(activity.findViewById<FishingClock>(R.id.selmebexClock))
        assertTrue(labels.containsAll(listOf("AM", "PM", "11")))
        assertFalse(labels.contains("13"))
    }

    @Test
    fun changeConsentShowsTheConsentFormAgain() {
        save(sydney)
        val first = ScreensTestSupport.launch()
        consentDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        first.openFromDrawer(R.id.settingsFragment)
        assertEquals(View.GONE, first.findViewById<Button>(R.id.btn_changeconsent).visibility)

        val activity = ScreensTestSupport.launch()
        activity.openFromDrawer(R.id.settingsFragment)
        val change = activity.findViewById<Button>(R.id.btn_changeconsent)
        assertEquals(View.VISIBLE, change.visibility)
        assertEquals(null, consentDialog())
        change.performClick()
        idleMain()
        assertTrue(consentDialog() != null)
    }

    @Test
    fun resetClearsLocationsAndFilesAndSaveReturnsToTheClock() {
        save(sydney)
        val activity = ScreensTestSupport.launch()
        File(activity.filesDir, "2024-1-tides.json").writeText("{}")
        activity.openFromDrawer(R.id.settingsFragment)
        activity.findViewById<Button>(R.id.reset_button).performClick()
        idleMain()
        assertEquals(0, stored()!!.locations.size)
        assertEquals(0, activity.fileList().size)
        assertEquals(R.id.welcomeFragment, activity.destination())
    }
}
