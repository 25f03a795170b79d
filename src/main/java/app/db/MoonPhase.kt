/*
 * Computes the moon's phase, illumination, age and distance for one local date and time entirely
 * in init. It solves Kepler's equation for the sun, applies periodic corrections to the moon's
 * longitude, and derives every output from the moon-sun longitude difference and the moon's
 * anomaly.
 */
package app.db

import com.eldalio.model.location.Location
import java.util.Calendar
import java.util.TimeZone

class MoonPhase(
    location: Location,
    year: Int,
    month: Int,
    day: Int,
    transitTime: String
) {
    var epochSeconds: Double = 0.0
    var phase:        Double = 0.0
    var illumination: Double = 0.0
    var age:          Double = 0.0
    var distance:     Double = 0.0
    init {
        // Without exactly one colon, e.g. "-", the time falls back to 12:00; non-numeric parts
        // throw NumberFormatException.
        val parts = transitTime.split(":")
        val hour   = if (parts.size == 2) parts[0].toInt() else 12
        val minute = if (parts.size == 2) parts[1].toInt() else 0
        // clear() zeroes fields not set below, such as milliseconds, so the instant depends only
        // on the given date and time in the location's timezone.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(location.timezone))
        cal.apply {
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }

        epochSeconds = (cal.timeInMillis / 1000L).toDouble()
        // 2440587.5 is the Julian date of the Unix epoch, so D counts days from Julian date
        // 2444238.5.
        val D     = (epochSeconds / 86400) + 2440587.5 - 2444238.5
        val meanAnomalySun = normalizeDegrees(normalizeDegrees(0.9856473320990837 * D) + 278.83354 - 282.596403)
        var E    = toRadians(meanAnomalySun)
        var dE   = 0.0
        // Newton iteration on E - 0.016718 sin E = M, stopping once a step's residual is at most
        // 1e-6 radians.
        do {
            dE = E - 0.016718 * Math.sin(E) - toRadians(meanAnomalySun)
            E -= dE / (1 - 0.016718 * Math.cos(E))
        } while (Math.abs(dE) > 1e-6)
        val trueAnomalySun  = Math.atan(
            Math.tan(E / 2) * Math.sqrt((1 + 0.016718) / (1 - 0.016718))
        ) * 180 / Math.PI * 2
        val sunLongitude    = normalizeDegrees(282.596403 + trueAnomalySun)
        var   moonLongitude = normalizeDegrees(13.1763966 * D + 64.975464)
        val meanAnomalyMoon = normalizeDegrees(moonLongitude - 0.1114041 * D - 349.383063)
        val evection = 1.2739 * Math.sin(toRadians(2 * (moonLongitude - sunLongitude) - meanAnomalyMoon))
        val annEq    = 0.1858 * Math.sin(toRadians(meanAnomalySun))
        val a3       = 0.37   * Math.sin(toRadians(meanAnomalySun))
        val mmPrime      = meanAnomalyMoon + evection - annEq - a3
        val ec2          = 6.2886 * Math.sin(toRadians(mmPrime))
        moonLongitude   += evection + ec2 - annEq + 0.214 * Math.sin(toRadians(2 * mmPrime))
        moonLongitude   += 0.6583 * Math.sin(toRadians(2 * (moonLongitude - sunLongitude)))
        val moonAge     = moonLongitude - sunLongitude
        val moonPhase   = (1 - Math.cos(toRadians(moonAge))) / 2
        val trueAnomalyMoon = mmPrime + ec2
        val distRaw   = 383242.41154199 / (1 + 0.0549 * Math.cos(toRadians(trueAnomalyMoon)))
        // Elongation is normalised to [0, 360) before dividing, e.g. -90 degrees becomes 270 and
        // phase 0.75.
        phase        = normalizeDegrees(moonAge) / 360
        // Percentage to one decimal, e.g. 0.4567 becomes 45.7.
        illumination = Math.rint(moonPhase * 1000) / 10
        age          = phase * 29.53058868
        distance     = distRaw
    }

    fun normalizeDegrees(d: Double): Double = d - 360 * Math.floor(d / 360)

    fun toRadians(d: Double): Double = d * Math.PI / 180
}
