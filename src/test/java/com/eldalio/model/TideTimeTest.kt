package com.eldalio.model

import org.junit.Assert.assertEquals
import org.junit.Test

class TideTimeTest {
    private fun window(time: String) = TideTime("high", time, "1.20 m").let { it.start to it.end }

    @Test
    fun windowIs45MinutesEachSideClampedToTheDay() {
        assertEquals("13:20" to "14:50", window("14:05"))
        assertEquals("00:00" to "01:30", window("00:45"))
        assertEquals("00:00" to "00:55", window("00:10"))
        assertEquals("22:30" to "24:00", window("23:15"))
        assertEquals("23:05" to "24:00", window("23:50"))
        assertEquals("00:00" to "00:45", window("-"))
    }
}
