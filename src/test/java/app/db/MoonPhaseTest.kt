/*
 * Checks MoonPhase at moments of known new, full and first-quarter moons, and checks how it reads
 * the local time. Phase runs from 0 to 1 round the cycle, with 0 as new, 0.25 as first quarter and
 * 0.5 as full. Illumination is a percentage and age is in days.
 */
package app.db

import com.eldalio.model.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test

class MoonPhaseTest {
    /**
     * Only the timezone of the location is set, because the time string is read as local time in
     * that zone.
     */
    private fun moon(tz: String, y: Int, m: Int, d: Int, time: String) =
        MoonPhase(Location().apply { timezone = tz }, y, m, d, time)

    /** Distance of the phase from the expected one, going round the cycle (0.999 is near 0). */
    private fun phaseError(expected: Double, actual: Double) =
        Math.abs(actual - expected).let { Math.min(it, 1 - it) }

    @Test
    fun phaseIlluminationAndAgeAtKnownNewFullAndQuarterMoons() {
        val full = moon("UTC", 2024, 1, 25, "17:54")
        assertEquals(0.0, phaseError(0.5, full.phase), 0.001)
        assertEquals(100.0, full.illumination, 0.1)
        // 14.77 days is about half of a 29.53-day synodic month.
        assertEquals(14.77, full.age, 0.05)
        // 0.001 of a cycle is 43 minutes; here the sun's Kepler correction alone moves the phase by 0.0025.
        assertEquals(0.0, phaseError(0.5, moon("UTC", 2025, 3, 14, "06:55").phase), 0.001)
        val new = moon("UTC", 2024, 4, 8, "18:21")                     // the total solar eclipse
        assertEquals(0.0, phaseError(0.0, new.phase), 0.001)
        assertEquals(0.0, new.illumination, 0.1)
        assertEquals(0.0, phaseError(0.0, moon("UTC", 2024, 1, 11, "11:57").phase), 0.001)
        val firstQuarter = moon("UTC", 2024, 4, 15, "19:13")
        assertEquals(0.25, firstQuarter.phase, 0.001)
        assertEquals(50.0, firstQuarter.illumination, 0.5)
    }

    @Test
    fun timeIsReadInTheLocationsZoneAndFallsBackToNoon() {
        val utc = moon("UTC", 2024, 1, 25, "17:54")
        // 23:24 at +5:30 is 17:54 UTC, so the epoch seconds must match exactly.
        assertEquals(utc.epochSeconds, moon("Asia/Kolkata", 2024, 1, 25, "23:24").epochSeconds, 0.0)
        // Adelaide is at +10:30 in January, so 04:24 on the next day is the same instant.
        assertEquals(utc.phase, moon("Australia/Adelaide", 2024, 1, 26, "04:24").phase, 0.0)
        // A time of "-" is treated as noon in the location's zone.
        assertEquals(moon("UTC", 2024, 1, 25, "12:00").phase, moon("UTC", 2024, 1, 25, "-").phase, 0.0)
    }
}
