/*
 * Runs FishingTimeCalculator on real places and dates under Robolectric and compares the local
 * clock strings it produces with published sun and moon times. Times are compared in minutes
 * within a tolerance, not as exact strings. The tests also cover half-hour time zones, polar day
 * and night, moon phase names, and the window and sun-event rules of createSelmebexTime.
 */
package app.db

import com.eldalio.model.FishingTime
import com.eldalio.model.SunTimes
import com.eldalio.model.location.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FishingTimeCalculatorTest {
    /**
     * The calculator needs a TideParser and a TideCache, and both take the Robolectric application
     * as context.
     */
    private val calc = RuntimeEnvironment.getApplication().let { FishingTimeCalculator(TideParser(it, TideCache(it))) }
    /**
     * Greenwich at longitude 0, so in winter local time is UTC.
     */
    private val london = place(51.4769, 0.0, "Europe/London")

    private fun place(lat: Double, lng: Double, tz: String) =
        Location().apply { name = tz; latitude = lat; longitude = lng; timezone = tz }

    /**
     * Each call computes a full FishingTime for one date at a place, which defaults to Greenwich.
     */
    private fun day(y: Int, m: Int, d: Int, at: Location = london): FishingTime = calc.calculateFishingTime(y, m, d, at)

    /**
     * Converts "HH:mm" to minutes since midnight, for example "06:02" gives 362.
     */
    private fun minutes(t: String) = t.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * The difference is not wrapped around midnight, so "23:59" and "00:01" count as 1438 minutes
     * apart.
     */
    private fun assertNear(expected: String, actual: String, tolerance: Int) =
        assertTrue("$actual is not within $tolerance min of $expected", Math.abs(minutes(expected) - minutes(actual)) <= tolerance)

    private fun assertSun(rise: String, set: String, t: FishingTime) {
        assertNear(rise, t.sunrise, 3); assertNear(set, t.sunset, 3)
    }

    @Test
    fun sunriseAndSunsetMatchPublishedTimesInLocalTime() {
        assertSun("06:02", "18:14", day(2024, 3, 20))                  // Greenwich, equinox, GMT
        // Midsummer at Greenwich is in British Summer Time, so the expected times include the
        // extra hour.
        assertSun("04:43", "21:21", day(2024, 6, 21))                  // Greenwich, solstice, BST
        // June is winter in Sydney, hence the late sunrise and early sunset.
        assertSun("07:00", "16:54", day(2024, 6, 21, place(-33.8688, 151.2093, "Australia/Sydney")))
    }

    @Test
    fun halfHourZonesAddTheirHalfHour() {
        val adelaide = place(-34.9285, 138.6007, "Australia/Adelaide")
        // In June Adelaide is on standard time, and in December it is on daylight saving time, so
        // both half-hour offsets are covered.
        assertSun("07:23", "17:12", day(2024, 6, 21, adelaide))        // +9:30
        val summer = day(2024, 12, 21, adelaide)                       // +10:30
        assertSun("05:58", "20:29", summer)
        // Kolkata is +5:30 all year.
        assertSun("06:42", "18:50", day(2024, 3, 20, place(19.076, 72.8777, "Asia/Kolkata")))
        // The moon's upper transit (05:54) lies within an hour of sunrise, so that major period is marked.
        assertEquals(listOf(true, false), summer.majors.map { it.atSunrise })
    }

    @Test
    fun polarDayAndPolarNightHaveNoSunriseOrSunset() {
        val tromso = place(69.6492, 18.9553, "Europe/Oslo")
        val midsummer = day(2024, 6, 21, tromso)
        // In polar day sunrise is "*" and sunset is "-", and in polar night sunrise is "." and
        // sunset is "-".
        assertEquals("*" to "-", midsummer.sunrise to midsummer.sunset)
        val midwinter = day(2024, 12, 21, tromso)
        assertEquals("." to "-", midwinter.sunrise to midwinter.sunset)
        // The midsummer full moon stays below the horizon all day.
        assertEquals("." to "-", midsummer.moonrise to midsummer.moonset)
    }

    @Test
    fun moonPhaseNamesAndMoonTimesAtNewAndFullMoon() {
        val full = day(2024, 1, 25)                                    // full moon 17:54 UTC
        assertEquals("Full Moon", full.phase)
        assertTrue(full.lumination >= 99.5)
        // At full moon the moon rises near sunset and sets near sunrise, so 60 minutes of slack is
        // allowed.
        assertNear(full.sunset, full.moonrise, 60)
        assertNear(full.sunrise, full.moonset, 60)
        // moondown is the lower transit and moonup the upper transit.
        assertNear("12:12", full.moondown, 30)                         // lower transit near noon
        val new = day(2024, 1, 11)                                     // new moon 11:57 UTC
        assertEquals("New Moon", new.phase)
        assertTrue(new.lumination <= 0.5)
        assertNear(new.sunrise, new.moonrise, 60)
        assertNear(new.sunset, new.moonset, 60)
        assertNear("12:12", new.moonup, 30)                            // upper transit near noon
        // The day before the new moon already falls in the last phase sector, and that sector is
        // named New Moon again.
        assertEquals("New Moon", day(2024, 1, 10).phase)               // the last sector is new moon again
        assertEquals("First Quarter Moon", day(2024, 1, 18).phase)
        assertEquals("Waning Gibbous", day(2024, 1, 28).phase)
    }

    @Test
    fun selmebexWindowsSpanAnHourEachSideAndMarkSunEventsWithinAnHour() {
        // Only sunrise at 06:00 and sunset at 18:00 are set, and the other sun fields stay empty.
        val sun = SunTimes("06:00", "18:00", "", "", "", "")
        val midnight = calc.createSelmebexTime("00:30", "major", sun)
        // A window runs from one hour before to one hour after the given time and wraps across
        // midnight in both directions.
        assertEquals("23:30" to "01:30", midnight.from to midnight.to)
        val late = calc.createSelmebexTime("23:30", "major", sun)
        assertEquals("22:30" to "00:30", late.from to late.to)
        // "-" means the event does not happen that day, so both window ends stay "-" and no sun
        // event is marked.
        val none = calc.createSelmebexTime("-", "minor", sun)
        assertEquals("-" to "-", none.from to none.to)
        assertFalse(none.hasSunEvent())
        // 06:59 is 59 minutes after sunrise and 07:00 is exactly 60, so the mark needs less than
        // an hour. Sunset works the same way, with 17:01 marked and 17:00 not.
        assertTrue(calc.createSelmebexTime("06:59", "minor", sun).atSunrise)
        assertFalse(calc.createSelmebexTime("07:00", "minor", sun).atSunrise)
        assertTrue(calc.createSelmebexTime("17:01", "minor", sun).atSunset)
        assertFalse(calc.createSelmebexTime("17:00", "minor", sun).atSunset)
    }
}
