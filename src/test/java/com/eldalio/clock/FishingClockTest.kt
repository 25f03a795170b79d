/*
 * Checks FishingClock.timeToAngle, which maps an "HH:mm" time to a dial angle. Midnight is at 90
 * degrees, the angle grows a quarter degree per minute, and the result is rounded up.
 */
package com.eldalio.clock

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FishingClockTest {
    private val clock = FishingClock(RuntimeEnvironment.getApplication(), null)

    @Test
    fun timeToAngleRunsFromMidnightAt90ToTheEndOfTheDayAt450() {
        // 0 minutes / 4 + 90 gives 90.
        assertEquals(90.0, clock.timeToAngle("00:00"), 0.0)
        assertEquals(180.0, clock.timeToAngle("06:00"), 0.0)
        // a quarter degree per minute, rounded up
        assertEquals(181.0, clock.timeToAngle("06:01"), 0.0)
        // 18:30 is 1110 minutes. 1110 / 4 = 277.5, rounded up to 278, plus 90 gives 368.
        assertEquals(368.0, clock.timeToAngle("18:30"), 0.0)
        // 1439 / 4 = 359.75, rounded up to 360, so the last minute gives 450 and not a full turn
        // past 90.
        assertEquals(450.0, clock.timeToAngle("23:59"), 0.0)
    }

    @Test
    fun timeToAngleGivesMidnightForMissingOrUnreadableTimes() {
        // Null, the "-" and "*" markers, letters and the empty string all give the midnight angle
        // instead of failing.
        for (time in listOf(null, "-", "*", "ab:cd", ""))
            assertEquals("$time", 90.0, clock.timeToAngle(time), 0.0)
    }
}
