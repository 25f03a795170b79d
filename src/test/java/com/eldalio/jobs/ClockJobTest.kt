/*
 * Drives the clock screen end to end under Robolectric. ClockJobFixtures saves locations through
 * the app's own repository and launches MainActivity. Each test then idles the main looper until
 * tides arrive before it reads any view. The first test checks fields against each other: sun
 * times against period icons, and rating words against fish. The second relaunches offline so the
 * tides must come from the stored file, and the third forces a failing tide request. Dialog counts
 * rely on ShadowDialog keeping every dialog shown since the test began, so a count of one across
 * two launches means the second launch showed none.
 */
package com.eldalio.jobs

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.db.TideParser
import com.eldalio.MainActivity
import com.eldalio.model.location.Location
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Saved locations and launch helpers for the clock's job tests. */
object ClockJobFixtures {
    /**
     * Two stations, so the spinner test can switch from the first (index 0) to the second; the
     * timezone falls back to place()'s Australia/Sydney default.
     */
    fun sydney() = place("Sydney", -33.8688, 151.2093, "Fort Denison", "Botany Bay")
    /**
     * One station and its own timezone, so switching to it changes the sun times the clock draws.
     */
    fun adelaide() = place("Adelaide", -34.9285, 138.6007, "Port Adelaide", timezone = "Australia/Adelaide")

    /** Saves the locations as the app does and launches it; the clock shows the first one. */
    fun startWith(vararg locations: Location): MainActivity {
        // Saving must come before startApp(): launch() clears the repository's in-memory caches,
        // so the activity only sees these locations by reading them back from preferences, with
        // selected left at 0.
        save(*locations)
        return startApp()
    }

    /**
     * Once the network info is null, the shadow reports no active network, and later launches in
     * the same test see the same setting.
     */
    fun goOffline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(null)

    /**
     * Works for any id whose view is a TextView; the text is turned into a String so assertEquals
     * compares content.
     */
    fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * EE gives the short weekday and MMM the short month name, both in the JVM's default locale,
     * with a two-digit day between them.
     */
    fun dayText(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("EE, dd MMM"))

    /**
     * Scans every dialog shown since the test began, including closed ones and those of earlier
     * launches, and keeps only framework AlertDialogs whose title matches exactly.
     */
    fun shownAlerts(title: String) = ShadowDialog.getShownDialogs()
        .filter { it is AlertDialog && shadowOf(it as AlertDialog).title == title }

    /** Taps one answer of the consent stand-in's dialog. */
    fun answerConsent(button: Int) {
        (shownAlerts("Consent").single() as AlertDialog).getButton(button).performClick()
        // single() fails the test if no consent dialog or more than one was shown; idling lets the
        // click's handlers run before the caller asserts.
        idleMain()
    }
}

@RunWith(RobolectricTestRunner::class)
class ClockJobTest {

    /**
     * Reads only the first five characters as HH:MM, so it also takes the start of an "HH:MM -
     * HH:MM" period: "05:40" gives 5*60+40 = 340.
     */
    private fun minutes(t: String) = t.substring(0, 2).toInt() * 60 + t.substring(3, 5).toInt()

    @Test
    fun clockShowsTimesPeriodsMoonRatingTidesAndTheTip() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        val tides = a.findViewById<TableLayout>(R.id.tf_tides)
        // Polls with the looper idled between checks, up to waitUntil's 15 s default; every check
        // below assumes the tide rows are drawn.
        waitUntil { tides.childCount > 0 }
        with(ClockJobFixtures) {
            assertEquals("Sydney", a.text(R.id.tf_loc))
            assertEquals(dayText(LocalDate.now()), a.text(R.id.tf_date))
            val hhmm = Regex("\\d\\d:\\d\\d")
            for (id in listOf(R.id.tf_sunrise, R.id.tf_sunset, R.id.tf_moonrise, R.id.tf_moonset))
                // The drawn text is the failure message; the format check also makes the string
                // comparisons below valid, since zero-padded HH:MM sorts the same as time.
                assertTrue(a.text(id), a.text(id).matches(hhmm))
            // Sydney in summer: sunrise near 05:40, sunset near 20:00 (daylight time)
            assertTrue(a.text(R.id.tf_sunrise) < "07:00" && a.text(R.id.tf_sunset) > "18:00")
            // each period is drawn with its sun icon exactly when it comes within an hour of sunrise or sunset
            val sun = listOf(minutes(a.text(R.id.tf_sunrise)), minutes(a.text(R.id.tf_sunset)))
            // Pairs each period's text view with the icon drawn beside it.
            val periods = mapOf(R.id.tf_major to R.id.icon_major_1, R.id.tf_major2 to R.id.icon_major_2,
                R.id.tf_minor to R.id.icon_minor_1, R.id.tf_minor2 to R.id.icon_minor_2)
            for ((tf, icon) in periods) {
                val period = a.text(tf)
                assertTrue(period, period.matches(Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d")))
                // The middle is taken as one hour after the start, wrapping past midnight: 05:00
                // gives 300+60 = 360, and with sunrise at 05:40 (340) the gap is 20 < 60, so the
                // icon must be VISIBLE; 23:30 gives (1410+60) % 1440 = 30.
                val middle = (minutes(period) + 60) % 1440
                // Checked against both sunrise and sunset; a gap of exactly 60 does not count, so
                // the icon must then be GONE.
                val touchesSun = sun.any { Math.abs(it - middle) < 60 }
                assertEquals(period, if (touchesSun) View.VISIBLE else View.GONE, a.findViewById<View>(icon).visibility)
            }
            assertTrue(a.text(R.id.tf_moonphase).endsWith("Moon") || a.text(R.id.tf_moonphase).contains("Crescent|Gibbous".toRegex()))
            // A number with optional decimals followed by %, such as 42% or 42.5%.
            assertTrue(a.text(R.id.tf_moonset_illumination).matches(Regex("\\d+(\\.\\d+)?%")))
            // the rating's words and its filled fish agree
            val rating = listOf("poor", "fair", "average", "good", "excellent").indexOf(a.text(R.id.tf_rating))
            val fish = a.findViewById<LinearLayout>(R.id.ratinglayout)
            // Only the first four children are checked; a child counts as filled when its drawable
            // was created from ic_fish, so "good" (index 3) needs exactly three.
            val filled = (0..3).count { shadowOf((fish.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.ic_fish }
            // indexOf gives -1 for an unknown word and 0 for "poor"; both fail here.
            assertTrue(rating >= 1)
            assertEquals(rating, filled)
            // tide rows: "high:"/" low:", the time and the height
            val row = tides.getChildAt(0) as TableRow
            // The low label has a leading space, so both labels are five characters wide.
            assertTrue((row.getChildAt(0) as TextView).text.toString() in listOf("high:", " low:"))
            assertTrue((row.getChildAt(1) as TextView).text.matches(hhmm))
            assertEquals(View.GONE, a.findViewById<View>(R.id.tf_offline).visibility)
            // The how-to tip dialog has been shown exactly once on this first launch.
            assertEquals(1, shownAlerts("How to read the Selmebex clock").size)
        }
    }

    @Test
    fun secondViewTakesTheStoredTidesOfflineAndSkipsTheTip() {
        val first = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        val firstRows = first.findViewById<TableLayout>(R.id.tf_tides)
        waitUntil { firstRows.childCount > 0 }
        // The network goes away only after the first launch has stored its tides, so the second
        // launch has to read them from the stored file.
        ClockJobFixtures.goOffline()
        // a new launch has an empty memory cache: the tides come from the file, at once
        val second = startApp()
        // The first activity is still alive, so matching its row count shows the whole table was
        // rebuilt from storage.
        assertEquals(firstRows.childCount, second.findViewById<TableLayout>(R.id.tf_tides).childCount)
        // TideParser logs this message under its class name when it reads the stored times, which
        // tells this path apart from a download.
        assertTrue(ShadowLog.getLogsForTag(TideParser::class.java.name).any { it.msg == "got stored tide times" })
        assertEquals(View.GONE, second.findViewById<View>(R.id.tf_offline).visibility)
        // Still one tip dialog across both launches: the second launch did not show it again.
        assertEquals(1, ClockJobFixtures.shownAlerts("How to read the Selmebex clock").size)
    }

    @Test
    fun offlineWithAStationAndNoTidesShowsTheOfflineNote() {
        // Offline before the launch, so nothing can be downloaded or stored beforehand.
        ClockJobFixtures.goOffline()
        // a station the server does not know makes the tide request fail, as it fails offline
        val a = ClockJobFixtures.startWith(place("Sydney", -33.8688, 151.2093, "Nowhere"))
        // The error log marks the failed request; without this wait the visibility check would
        // race the failure.
        waitUntil { ShadowLog.getLogsForTag(TideParser::class.java.name).any { it.msg.startsWith("Baitclock Error") } }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tf_offline).visibility)
        // No rows at all, since a fresh test has no stored tides.
        assertEquals(0, a.findViewById<TableLayout>(R.id.tf_tides).childCount)
    }
}
