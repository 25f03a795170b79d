/*
 * Checks that UnitFormatter formats times and tide heights according to the "displaySettings"
 * preference that AppSettings reads. Metric keeps 24-hour times and shows heights in metres, and
 * imperial uses am/pm and feet.
 */
package app.db

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnitFormatterTest {
    private fun formatter(display: String?): UnitFormatter {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the AppSettings built on the next line already sees the
        // value. A null value removes the key.
        app.getSharedPreferences("com.eldalio", Context.MODE_PRIVATE).edit().putString("displaySettings", display).commit()
        return UnitFormatter(AppSettings(app))
    }

    @Test
    fun timesStayAsTheyAreInMetricAndTakeAmPmInImperial() {
        val metric = formatter(null)                                  // nothing stored reads as metric
        assertEquals("15:30", metric.formatTime("15:30"))
        assertEquals("", metric.formatTime(null))
        val imperial = formatter("imperial")
        assertEquals("03:30 pm", imperial.formatTime("15:30"))
        assertEquals("12:05 pm", imperial.formatTime("12:05"))
        assertEquals("11:59 am", imperial.formatTime("11:59"))
        // Hours below 12 keep their two digits, so midnight shows as "00" and not "12".
        assertEquals("00:10 am", imperial.formatTime("00:10"))
        assertEquals("-", imperial.formatTime("-"))
    }

    @Test
    fun heightsAreConvertedToTheDisplayUnit() {
        val metric = formatter("metric")
        // 10 × 0.3048 = 3.048 m, which is shown with two decimals as 3.05.
        assertEquals("3.05 m", metric.formatHeight("10 ft"))
        assertEquals("1.25 m", metric.formatHeight("1.25 m"))
        // A value with no unit is returned unchanged.
        assertEquals("1.25", metric.formatHeight("1.25"))
        val imperial = formatter("imperial")
        // 1.50 / 0.3048 = 4.921 ft, shown as 4.92. A value already in the display unit is kept as
        // it is.
        assertEquals("4.92 ft", imperial.formatHeight("1.50 m"))
        assertEquals("10 ft", imperial.formatHeight("10 ft"))
        // Units other than m or ft are left alone.
        assertEquals("2 km", imperial.formatHeight("2 km"))
    }
}
