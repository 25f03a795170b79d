package com.eldalio.jobs

import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.eldalio.MainActivity
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    private fun MainActivity.tideLevels() = findViewById<TableLayout>(R.id.tf_tides).let { table ->
        (0 until table.childCount).map { ((table.getChildAt(it) as TableRow).getChildAt(2) as TextView).text.toString() }
    }

    private fun consentDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).message.toString().contains("personalised") }

    @Test
    fun imperialChangesTheClocksHourLabelsTimesAndTideHeights() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison"))
        val activity = startApp()
        waitUntil { activity.tideLevels().isNotEmpty() }
        assertTrue(activity.tideLevels().all { it.endsWith(" m") })

        activity.openFromDrawer(R.id.settingsFragment)
        activity.tap(R.id.radioButtonImperial)
        activity.tap(R.id.btn_savesettings)
        assertEquals(R.id.selmebexClockFragment, activity.destination())
        waitUntil { activity.tideLevels().isNotEmpty() }
        assertTrue(activity.tideLevels().all { it.endsWith(" ft") })
        assertTrue(Regex("\\d\\d:\\d\\d am").matches(activity.findViewById<TextView>(R.id.tf_sunrise).text))
        assertTrue(Regex("\\d\\d:\\d\\d pm").matches(activity.findViewById<TextView>(R.id.tf_sunset).text))
        val labels = mutableListOf<String>()
        activity.findViewById<View>(R.id.selmebexClock).draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { labels += text }
        })
        assertTrue(labels.containsAll(listOf("AM", "PM", "11")) && "13" !in labels)
    }

    @Test
    fun changeConsentShowsTheConsentFormAgain() {
        save(place("Canberra", -35.2809, 149.1300))
        startApp()
        consentDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        // the next start finds the consent obtained
        val activity = startApp()
        assertEquals(null, consentDialog())
        activity.openFromDrawer(R.id.settingsFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_changeconsent).visibility)
        activity.tap(R.id.btn_changeconsent)
        assertTrue(consentDialog() != null)
    }

    @Test
    fun resetClearsLocationsAndFiles() {
        save(place("Canberra", -35.2809, 149.1300))
        val activity = startApp()
        File(activity.filesDir, "2024-1-tides.json").writeText("{}")
        activity.openFromDrawer(R.id.settingsFragment)
        activity.tap(R.id.reset_button)
        assertEquals(0, stored()!!.locations.size)
        assertEquals(0, activity.fileList().size)
        assertEquals(R.id.welcomeFragment, activity.destination())
    }
}
