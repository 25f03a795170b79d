/*
 * Computes a sine-of-altitude value for the Sun or the Moon at a location, with helpers for day
 * numbers, fractional parts, parabola fitting and clock-time formatting. toJulianDay yields the
 * day number that calculateAltitude takes as day. calculateAltitude shifts it to days since
 * J2000.0, then works out the body's equatorial position, the sidereal time and the hour angle.
 * solveQuadratic fits a parabola through three samples at x = -1, 0, 1 to find zero crossings and
 * the vertex. formatTime and getTimezoneOffsetHours read the shared mutable location, year, month
 * and day fields, so these must be set before calling them.
 */
package app.db

import com.eldalio.model.location.Location

import java.util.Calendar
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The date fields are 1-based calendar values; month becomes Calendar's 0-based month only inside
 * getTimezoneOffsetHours.
 */
class AstroCalculator(
    var location: Location, var year: Int, var month: Int, var day: Int
)
{
    fun fraction(value: Double): Double
    {
        // Gives the fractional part in [0, 1) for either sign, e.g. 2.75 gives 0.75 and -0.25
        // gives -0.25 - (-1) = 0.75.
        val result = value - floor(value)
        return if (result < 0)
        {
            result + 1
        }
        else result
    }



    /*
	Formats a time given in decimal hours as a string.
	String format: hours:minutes.
	*/
    fun formatTime(time: Double): String
    {
        val addHalfHourTimeZone = location.halfHourTimeZone()
        var hourtime = time
        // The halfHourTimeZone() value is added as minutes, so 30 adds 0.5 h.
        if(addHalfHourTimeZone != 0) hourtime += (addHalfHourTimeZone).toDouble() / 60
        // Rounds to the nearest whole minute before splitting, so 5.9917 h becomes floor(359.5 +
        // 0.5) / 60 = 6.0 and prints 06:00, not 05:60.
        val stunden: Double = floor(hourtime * 60 + 0.5) / 60
        val hstunden: Double = floor(stunden)
        val minuten = floor((stunden - hstunden) * 60 + 0.5)
        return String.format("%02d:%02d", hstunden.toInt(), minuten.toInt())
    }

    // ------------------------------------------------------------------------
    // Calculate the julian date
    // ------------------------------------------------------------------------
    fun toJulianDay(
        year: Double,
        month: Double,
        day: Double
    ): Double
    {
        var ryear: Double = year
        var rmonth: Double = month
        var rday: Double = day
        // January and February count as months 13 and 14 of the previous year, so the 30.6001
        // month term places leap days at the end of the counted year.
        if (rmonth <= 2)
        {
            ryear -= 1
            rmonth += 12
        }
        var a = 0.0
        var b = 0.0
        // Packs the date as yyyymmdd (with the shifted month) and compares it with 1582-10-04; up
        // to that date the Julian-calendar term is used, and after it the Gregorian century rules
        // apply.
        if (100 * rmonth + 10000 * ryear + rday <= 15821004.1)
        {
            b = floor((4716 + ryear) / 4) - 2 - 1179
        }
        else
        {
            a = floor(ryear / 400) - floor(ryear / 100)
            b = a + floor(ryear / 4)
        }

        // Example: 2000-01-01 becomes year 1999, month 13, b = 484, giving 729635 - 679004 + 484 +
        // 428 + 1 = 51544; adding noon in calculateAltitude then gives d = 0.
        return (365.0 * ryear - 679004.0 + b) +
                floor(30.6001 * (rmonth + 1)) +
                rday + 0.0;
    }

    // ------------------------------------------------------------------------
    // Calculate a quadratic equation:
    // Returns number of roots, roots, x_e, y_e and whether x_e lies in the interval
    // ------------------------------------------------------------------------
    fun solveQuadratic(
        ym: Double,
        y0: Double,
        yp: Double
    ): ArrayList<Double>
    {
        var numberOfRoots: Double = 0.0
        var x1: Double = 0.0
        var x2: Double = 0.0
        var x_e: Double = 0.0
        var y_e: Double = 0.0
        var isSolutionInThisInterval = 0.0
        // Coefficients of y = a x^2 + b x + c through (-1, ym), (0, y0), (1, yp); x_e is the
        // vertex.
        val a: Double = 0.5 * (ym + yp) - y0
        val b: Double = 0.5 * (yp - ym)
        val c: Double = y0
        x_e = -b / (2 * a)
        y_e = (a * x_e + b) * x_e + c
        val dis: Double = b * b - 4 * a * c

        if (dis > 0)
        {
            var dx: Double = 0.5 * sqrt(dis) / abs(a)
            x1 = x_e - dx
            x2 = x_e + dx

            // Counts only roots inside [-1, 1]. Example: ym = 1, y0 = -1, yp = 1 gives a = 2, b =
            // 0, dx ≈ 0.707 and two roots.
            if (abs(x1) <= 1)
            {
                numberOfRoots += 1
            }
            if (abs(x2) <= 1)
            {
                numberOfRoots += 1
            }
            // When x1 lies left of the interval, x2 replaces it, so x1 holds the in-range root
            // when there is only one.
            if (x1 < -1) x1 = x2
            if (abs(x_e) <= 1.5)
            {
                isSolutionInThisInterval = 1.0
            }
        }
        // The order is count, x1, x2, x_e, y_e, flag; without a positive discriminant the count,
        // roots and flag all stay 0.
        var result = arrayListOf<Double>(numberOfRoots, x1, x2, x_e, y_e, isSolutionInThisInterval)
        return result;
    }

    /**
     * Returns the sine of the altitude, not an angle; body 1.0 selects the Moon and any other
     * value the Sun. theta is divided by 15 and added to sidereal time, so it is a longitude in
     * degrees.
     */
    fun calculateAltitude(
        body: Double,
        day: Double,
        hour: Double,
        theta: Double,
        latitude_cos: Double,
        latitude_sin: Double
    ): Double
    {
        //days since J2000.0
        var d: Double = day + (hour / 24) - 51544.5

        //t=number of julian century as float value
        var t: Double = d / 36525

        //daten: index 1 = declination in degree, index 2 = right ascension in hours
        var data = arrayOf<Double>(0.0,0.0,0.0)
        if (body == 1.0)
        {
            //calculation of moon position
            var L0: Double = fraction((0.606433 + 1336.855225 * t))
            // fraction() gives angles in revolutions, and 6.283185307 (2π) turns them into
            // radians.
            var L: Double = 6.283185307 * fraction((0.374897 + 1325.552410 * t))
            var LS: Double = 6.283185307 * fraction((0.993133 + 99.997361 * t))
            var D: Double = 6.283185307 * fraction((0.827361 + 1236.853086 * t))
            var F: Double = 6.283185307 * fraction((0.259086 + 1342.227825 * t))
            // The series terms are in arcseconds; later dL / 1296000, the arcseconds in a full
            // circle, adds it to L0 in revolutions.
            var dL: Double = 22640 * sin(L) - 4586 * sin(L - 2 * D) + 2370 * sin(2 * D) + 769 *
                    sin(2 * L) - 668 * sin(LS) - 412 * sin(
                2 * F
            ) - 212 * sin(2 * L - 2 * D) - 206 * sin(
                L + LS - 2 * D
            ) + 192 * sin(
                L + 2 * D
            ) - 165 * sin(LS - 2 * D) - 125 * sin(D) - 110 * sin(L + LS) + 148 * sin(
                L - LS
            ) - 55 * sin(2 * F - 2 * D)

            var S: Double = F + (dL + 412 * sin(2 * F) + 541 * sin(LS)) / 206264.8062
            var h: Double = F - 2 * D
            var N: Double =
                -526 * sin(h) + 44 * sin(L + h) - 31 * sin(-L + h) - 23 * sin(LS + h) + 11 * sin(-LS + h) -
                        25 * sin(-2 * L + F) + 21 * sin(-L + F)

            // ecliptic longitude and latitude
            var lambda: Double = 6.283185307 * fraction(L0 + dL / 1296000)
            var beta: Double = (18520.0 * sin(S) + N) / 206264.8062

            // conversion to equatorial coordinates
            var cosBeta: Double = cos(beta)
            var x: Double = cos(lambda) * cosBeta
            var y: Double = sin(lambda) * cosBeta
            var sinBeta: Double = sin(beta)
            var z: Double = 0.91748 * sinBeta + 0.39778 * y
            var rho: Double = sqrt(1.0 - z * z)
            // z / rho is the tangent of the declination, and 180/π turns it into degrees.
            var delta: Double = 57.29577951471995 * atan(z / rho)
            // This half-angle atan gives half the right ascension, so the factor 24/π yields hours
            // in (-12, 12); negative hours are moved into [0, 24).
            var alpha: Double = 7.639437268629327 * atan((0.91748 * y - 0.39778 * sinBeta) / (x + rho))
            if (alpha < 0)
            {
                alpha += 24
            }
            data[1] = delta
            data[2] = alpha
        }
        else
        {
            //calculation of sun position
            data = arrayOf(0.0,0.0,0.0)
            var dl: Double = 6.283185307 * fraction((0.993133 + 99.997361 * t))
            var L: Double = 6893 * sin(dl) + 72 * sin(2 * dl) + 6191.2 * t
            var l: Double = 6.283185307 * fraction((0.7859453 + dl / 6.283185307 + (L / 1296000)))

            var sinAlpha: Double = sin(l)
            var cosDelta: Double = cos(l)
            var z: Double = 0.39778 * sinAlpha
            var rho: Double = sqrt(1 - z * z)
            var delta: Double = 57.29577951471995 * atan(z / rho)
            var alpha: Double = 7.639437268629327 * atan(0.91748 * sinAlpha / (cosDelta + rho))
            if (alpha < 0)
            {
                alpha += 24
            }
            data[1] = delta
            data[2] = alpha
        }
        var delta = data[1]
        var alpha = data[2]
        //calculation of sidereal time
        var t0: Double = ((280.46061837 + 360.98564736629 * d + 0.000387933 * t * t -
                (t * t * t) / 38710000) / 360)
        // Keeps only the fractional turn, truncating toward zero for both signs, then wraps a
        // negative angle into [0, 360).
        t0 = (t0 - (if (t0 > 0) floor(t0) else ceil(t0))) * 360
        if (t0 < 0)
        {
            t0 = 360 + t0
        }
        // Example: sidereal angle 100°, theta 15 and alpha 5 h give 6.67 + 1 - 5 = 2.67 h, or 40°.
        t0 = (theta / 15) + (t0 / 15) - alpha //t0=hour angle in hours

        //hourangle in degree
        t0 = 15 * t0
        // 0.0174532925 is π/180; this is sin h = sin δ sin φ + cos δ cos φ cos H, using the given
        // latitude sine and cosine.
        val sinAltitude = sin(delta * 0.0174532925) * latitude_sin +
                cos(delta * 0.0174532925) * latitude_cos * cos(t0 * 0.0174532925)

        return sinAltitude
    }

    //need location to get current Timezone, day, month, year
    fun getTimezoneOffsetHours(): Int
    {
        // The Calendar starts at the current instant in the location's zone. Its fields are then
        // set to noon of the stored date, so the DST offset is the one in force on that day.
        val tz = Calendar.getInstance(TimeZone.getTimeZone(location.timezone));
        tz.set(Calendar.YEAR, year)
        tz.set(Calendar.MONTH, month - 1)
        tz.set(Calendar.DAY_OF_MONTH, day)
        tz.set(Calendar.HOUR_OF_DAY, 12)
        tz.set(Calendar.MINUTE, 0)
        tz.set(Calendar.SECOND, 0)

        val offset = tz.get(Calendar.DST_OFFSET);
        val zone = tz.get(Calendar.ZONE_OFFSET);
        // Both offsets are in milliseconds and integer division truncates, so +5:30 (19800000 ms)
        // yields 5.
        return (offset + zone) / 1000 / 3600
    }

}
