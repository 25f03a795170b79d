package com.eldalio.model

import org.junit.Assert.assertEquals
import org.junit.Test

class SunTimesTest {
    @Test
    fun differencesAreAbsoluteMinutesWithinOneDay() {
        val sun = SunTimes("06:30", "18:05", "06:00", "18:35", "05:25", "19:10")
        assertEquals(59, sun.diffSunrise("07:29"))
        assertEquals(30, sun.diffSunrise("06:00"))
        assertEquals(0, sun.diffSunset("18:05"))
        assertEquals(1085, sun.diffSunset("00:00"))
        assertEquals(390, sun.diffSunrise("-"))                        // a time without ":" counts as 00:00
        assertEquals(1420, SunTimes("23:50", "*", "", "", "", "").diffSunrise("00:10"))
        assertEquals(600, SunTimes("06:30", "*", "", "", "", "").diffSunset("10:00"))
    }
}
