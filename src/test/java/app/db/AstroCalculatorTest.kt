/*
 * Checks the day count that AstroCalculator.toJulianDay returns, which is modified Julian days and
 * not full Julian days.
 */
package app.db

import com.eldalio.model.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test

class AstroCalculatorTest {
    @Test
    fun modifiedJulianDayRunsOnAcrossTheGregorianReform() {
        val calc = AstroCalculator(Location(), 2000, 1, 1)
        assertEquals(51544.0, calc.toJulianDay(2000.0, 1.0, 1.0), 0.0)
        // One day earlier, the test expects a Julian-calendar date, so dates before the reform are
        // read in the Julian calendar.
        assertEquals(-100840.0, calc.toJulianDay(1582.0, 10.0, 15.0), 0.0)
        // Julian 1582-10-04 was the day before Gregorian 1582-10-15.
        assertEquals(-100841.0, calc.toJulianDay(1582.0, 10.0, 4.0), 0.0)
        assertEquals(-313693.0, calc.toJulianDay(1000.0, 1.0, 1.0), 0.0)
    }
}
