/*
 * calculateFishingTime does all the work. It gets a Julian day and timezone offset from an
 * AstroCalculator and samples the moon's altitude in two-hour windows, fitting each with
 * solveQuadratic to find rise, set and transit hours. It then repeats the scan for the sun against
 * several altitude thresholds. The upper transit time feeds MoonPhase, whose results fill a
 * MoonTimes. createSelmebexTime turns transits into major windows and rise and set into minor
 * windows, and everything is packed into one FishingTime with a score looked up from weights by
 * moon age.
 */
package app.db

import com.eldalio.model.FishingTime
import com.eldalio.model.MoonTimes
import com.eldalio.model.SelmebexTime
import com.eldalio.model.SunTimes
import com.eldalio.model.location.Location
import java.time.LocalDate

/**
 * Computes one day's sun, moon and selmebex times for a location, plus a fishing score from the
 * moon's age.
 */
class FishingTimeCalculator(
    val data: TideParser
) {

    // Fishing score for each day of the lunar cycle, indexed by moon age
    val weights = arrayOf(
        3, 3, 2, 2, 1, 0, 0, 1, 1, 0, 0, 1,
        1, 0, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2,
        2, 1, 1, 3, 3
    )

    /**
     * Builds a window from one hour before to one hour after an "HH:mm" time, e.g. "00:30" gives
     * "23:30" to "01:30" and "23:30" gives "22:30" to "00:30". Input without exactly one colon,
     * such as "-", gives "-" placeholders; non-numeric parts throw NumberFormatException.
     */
    fun createSelmebexTime(time: String, type: String, sunTimes: SunTimes): SelmebexTime {
        val parts = time.split(":")
        if (parts.size != 2) {
            return SelmebexTime("-", "-", type, false, false)
        }
        val hr  = parts[0].toInt()
        val min = parts[1].toInt()
        // Wraps at midnight, so hour 0 starts at hour 23 and hour 23 ends at hour 0.
        val start = String.format("%02d:%02d", if (hr - 1 < 0) hr - 1 + 24 else hr - 1, min)
        val end = String.format("%02d:%02d", (hr + 1) % 24, min)
        // The two flags are true when SunTimes reports a difference under 60 from sunrise and from
        // sunset respectively.
        val rise = sunTimes.diffSunrise(time)
        val set  = sunTimes.diffSunset(time)
        return SelmebexTime(
            start,
            end,
            type,
            rise < 60,
            set < 60
        )
    }

    fun calculateFishingTime(year: Int, month: Int, day: Int, location: Location): FishingTime {
        val calc = AstroCalculator(location, year, month, day)
        val jd = calc.toJulianDay(calc.year.toDouble(), calc.month.toDouble(), calc.day.toDouble())
        val offset = calc.getTimezoneOffsetHours()
        val longitude = calc.location.longitude
        val latitude  = calc.location.latitude
        val minutes = 8; val alt = 0.0
        // px is the sine of 8 arcminutes (8/60 of a degree times the degree-to-radian factor);
        // every moon sample has it subtracted, so a sign change marks a crossing of that
        // threshold.
        val px = Math.sin(minutes * 0.0174532925 / 60)
        // py and pz are the sine and cosine of the latitude, passed unchanged to every
        // calculateAltitude call.
        val latRad = latitude * 0.0174532925
        val py = Math.sin(latRad)
        val pz = Math.cos(latRad)
        // Moves the Julian day back by the offset converted to days, e.g. an offset of 2.0 hours
        // subtracts 0.0833; this value is the base passed as ha to every calculateAltitude call.
        val jdLocal = jd - (offset / 24.0)
        val ha   = jdLocal
        // Value at hour 0; the first argument 1.0 is used for every moon sample and 2.0 for every
        // sun sample.
        var ym   = calc.calculateAltitude(1.0,  ha, alt, longitude, pz, py) - px
        val moonUpAtStart = ym > 0.0
        var moonriseHour = 0.0; var moonsetHour = 0.0
        var hasRise = false; var hasSet = false
        val iterations = 25
        var lowerTransit = -1.0; var upperTransit = -1.0

        // e runs 1, 3, ..., 23, giving 12 windows; each fits samples at hours e - 1 (carried in
        // ym), e and e + 1, so together they cover hours 0 to 24. Offsets from solveQuadratic are
        // added to e to give hours, e.g. e = 5 with z1 = -0.25 gives 4.75.
        for (e in 1 until iterations step 2) {
            val ye = calc.calculateAltitude(1.0, ha, (e + 1) - 1.0, longitude, pz, py) - px
            val yo = calc.calculateAltitude(1.0, ha, (e + 1).toDouble(), longitude, pz, py) - px
            val tuple = calc.solveQuadratic(ym, ye, yo)
            val nz     = tuple[0]; val z1 = tuple[1]; val z2 = tuple[2]
            val xExtremum = tuple[3]
            val us     = tuple[4]; val vs = tuple[5]

            // When the fitted curve has its extremum inside the interval (vs == 1.0), its time
            // goes to upperTransit if the interval started above the threshold, otherwise to
            // lowerTransit.
            if (vs == 1.0 && ym > 0) upperTransit = e + xExtremum
            if (vs == 1.0 && ym < 0) lowerTransit = e + xExtremum

            if (nz == 1.0) {
                // With one root, a window that starts below the threshold must be rising through
                // it, otherwise setting; a later window overwrites an earlier hour, so the last
                // crossing of the day is kept.
                if (ym < 0.0) { moonriseHour = e + z1; hasRise = true }
                else          { moonsetHour = e + z1; hasSet = true }
            }
            // With two roots, the moon both rises and sets; the sign of us decides which root is
            // the setting.
            if (nz == 2.0) {
                if (us < 0.0) { moonsetHour = e + z1; moonriseHour = e + z2 }
                else          { moonriseHour = e + z1; moonsetHour = e + z2 }
                hasRise = true; hasSet = true
            }
            // The window's last sample becomes the next window's first, since the next window
            // starts at hour e + 1.
            ym = yo
        }

        val moonrise: String; val moonset: String
        // No crossing all day gives "*" if the moon started above the threshold at hour 0 and "."
        // if below.
        if (!hasRise && !hasSet) {
            moonrise = if (moonUpAtStart) "*" else "."; moonset = "-"
        } else {
            moonrise = if (hasRise) calc.formatTime(moonriseHour) else "-"
            moonset  = if (hasSet)  calc.formatTime(moonsetHour) else "-"
        }
        // A missing transit time is taken as 12.5 hours from the other one, e.g. lowerTransit 14.0
        // gives upperTransit 1.5 and lowerTransit 3.0 gives upperTransit 15.5.
        if (upperTransit == -1.0) {
            if (lowerTransit > 12.5) upperTransit = lowerTransit - 12.5
            else if (lowerTransit >= 0) upperTransit = lowerTransit + 12.5
        }
        // Runs after upperTransit may have been filled; when neither transit was found both stay
        // -1.0 and later format as "-".
        if (lowerTransit == -1.0) {
            if (upperTransit > 12.5) lowerTransit = upperTransit - 12.5
            else if (upperTransit >= 0) lowerTransit = upperTransit + 12.5
        }
        val moonUp   = if (upperTransit >= 0) calc.formatTime(upperTransit) else "-"
        val moonDown = if (lowerTransit >= 0) calc.formatTime(lowerTransit) else "-"
        // Phase values are computed at the upper transit time; when that is "-", MoonPhase falls
        // back to 12:00.
        val moonPhase = MoonPhase(calc.location, calc.year, calc.month, calc.day, moonUp)

        val phaseNames = arrayOf(
            "New Moon", "Waxing Crescent", "First Quarter Moon", "Waxing Gibbous", "Full Moon",
            "Waning Gibbous", "Third Quarter Moon", "Waning Crescent", "New Moon"
        )
        // phase lies in [0, 1), so adding a sixteenth and scaling by 8 centres each name on its
        // eighth of the cycle, e.g. phase 0.5 gives index 4, Full Moon, and phase 0.95 gives
        // floor(8.1) = 8, New Moon again.
        val phaseIndex = Math.floor((moonPhase.phase + 0.0625) * 8).toInt()
        val phaseName  = if (phaseIndex <= 8) phaseNames[phaseIndex] else phaseNames[0]

        val moon = MoonTimes(
            moonrise, moonset, moonUp, moonDown,
            phaseName, moonPhase.phase, moonPhase.illumination, moonPhase.age,
            moonPhase.distance, moonPhase.epochSeconds
        )

        val sunTimes = LinkedHashMap<String, String>()
        // Sines of the sun's altitude for sunrise/sunset, civil, nautical and astronomical twilight
        val sunAltitudes = ArrayList<Double>()
        sunAltitudes.add(Math.sin(-0.014538592652499998)); sunAltitudes.add(Math.sin(-0.104719755)); sunAltitudes.add(Math.sin(-0.20943951)); sunAltitudes.add(Math.sin(-0.31415926499999997))
        var i = 0

        // Each pass i uses threshold sunAltitudes[i] with the same two-hour windows as the moon
        // scan.
        while (i <= 3) {
            val px2 = sunAltitudes[i]
            var sunriseHour = 0.0; var sunsetHour = 0.0
            var ym2 = calc.calculateAltitude(2.0, ha, 0.0, longitude, pz, py) - px2
            var hasRise2 = false; var hasSet2 = false
            val sunUpAtStart = ym2 > 0
            var e2 = 1.0

            // Unlike the moon scan, this loop stops as soon as both a rise and a set have been
            // found rather than scanning all 24 hours.
            while (e2 < iterations && (!hasSet2 || !hasRise2)) {
                val ye2 = calc.calculateAltitude(2.0, ha, (e2 + 1) - 1.0, longitude, pz, py) - px2
                var y0  = calc.calculateAltitude(2.0, ha, (e2 + 1).toDouble(), longitude, pz, py) - px2
                val tuple2 = calc.solveQuadratic(ym2, ye2, y0)
                val nz2    = tuple2[0]; val z1_ = tuple2[1]; val z2_ = tuple2[2]
                val us2    = tuple2[4]
                if (nz2 == 1.0) {
                    if (ym2 < 0.0) { sunriseHour = e2 + z1_; hasRise2 = true }
                    else           { sunsetHour = e2 + z1_; hasSet2 = true }
                }
                if (nz2 == 2.0) {
                    if (us2 < 0.0) { sunsetHour = e2 + z1_; sunriseHour = e2 + z2_ }
                    else           { sunriseHour = e2 + z1_; sunsetHour = e2 + z2_ }
                    hasRise2 = true; hasSet2 = true
                }
                ym2 = y0; e2 += 2.0
            }
            val rt2: String; val st2: String
            if (!hasRise2 && !hasSet2) {
                rt2 = if (sunUpAtStart) "*" else "."; st2 = "-"
            } else {
                rt2 = if (hasRise2) calc.formatTime(sunriseHour) else "-"
                st2 = if (hasSet2)  calc.formatTime(sunsetHour) else "-"
            }
            // Pass 0 gives sunrise and sunset, pass 1 civil and pass 2 nautical twilight; these
            // keys are the ones read when building SunTimes.
            if (i == 0) { sunTimes["sunrise"] = rt2; sunTimes["sunset"] = st2 }
            if (i == 1) { sunTimes["civil_twilight_start"] = rt2; sunTimes["civil_twilight_end"] = st2 }
            if (i == 2) { sunTimes["nautical_twilight_start"] = rt2; sunTimes["nautical_twilight_end"] = st2 }
            i++
        }

        val daySunTimes = SunTimes(sunTimes["sunrise"]?:"", sunTimes["sunset"]?:"", sunTimes["civil_twilight_start"]?:"", sunTimes["civil_twilight_end"]?:"", sunTimes["nautical_twilight_start"]?:"", sunTimes["nautical_twilight_end"]?:"")
        // Major windows centre on the moon's upper and lower transits and minor ones on moonrise
        // and moonset; placeholders such as "*", "." or "-" have no colon and so give "-" windows.
        val major = arrayOf(
            createSelmebexTime(moon.up, "major", daySunTimes),
            createSelmebexTime(moon.down, "major", daySunTimes)
        )
        // Orders the two windows by SelmebexTime's natural ordering.
        major.sort()
        val minor = arrayOf(
            createSelmebexTime(moon.rise, "minor", daySunTimes),
            createSelmebexTime(moon.set, "minor", daySunTimes)
        )
        minor.sort()

        val calInstance = LocalDate.of(year, month, day)
        val dayNumber   = calInstance.dayOfWeek.value
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so 6 and 7 are Saturday and
        // Sunday.
        val isWeekend   = dayNumber >= 6
        val dateString  = ""
        // The moon's age in days lies in [0, 29.53), so toInt gives 0 to 29 and the index 0 to 28,
        // all within the 29 weights; e.g. age 0.5 gives index 1, weight 3, score 4, and age 14.7
        // gives index 13, weight 0, score 1.
        val ageIndex    = Math.abs(moon.age.toInt() - 1)
        val score       = if (ageIndex in weights.indices) weights[ageIndex] + 1 else 0

        return FishingTime(
            day, month, year,
            isWeekend, dateString,
            daySunTimes.rise, daySunTimes.set, moon.up, moon.down,
            moon.rise, moon.set, 0.0,
            "", moon.phaseName, moon.illumination,
            score, major, minor
        )
    }
}
