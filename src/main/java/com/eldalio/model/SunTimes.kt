/*
 * Holds sunrise, sunset and twilight times as strings and measures how far a clock time lies from
 * sunrise or sunset in minutes.
 */
package com.eldalio.model

import androidx.annotation.Keep

@Keep
class SunTimes(
        var rise: String,
        var set: String,
        var civilTwilightStart: String,
        var civilTwilightEnd: String,
        var nauticalTwilightStart: String,
        var nauticalTwilightEnd: String
) {

    // Absolute difference in minutes between sunrise and the given "HH:mm" time
    fun diffSunrise(time: String): Int {
        var totalA = 0
        if (rise != null) {
            val hsa = Regex(":").split(rise)
            // Minutes since midnight: "06:30" gives 390 and "06:30:15" also 390; a string with no
            // colon counts as 0, and non-numeric parts throw NumberFormatException.
            totalA = if (hsa.size > 1) (hsa[0].toInt() * 60 + hsa[1].toInt()) else 0
        }
        var totalB = 0
        val hsb = Regex(":").split(time)
        totalB = if (hsb.size > 1) (hsb[0].toInt() * 60 + hsb[1].toInt()) else 0
        // No wrap past midnight: rise 00:10 against 23:50 gives 1420, not 20.
        return (Math.abs(totalA - totalB))
    }

    // Absolute difference in minutes between sunset and the given "HH:mm" time
    fun diffSunset(time: String): Int {
        var totalA = 0
        if (set != null) {
            val hsa = Regex(":").split(set)
            // Parsed as in diffSunrise.
            totalA = if (hsa.size > 1) (hsa[0].toInt() * 60 + hsa[1].toInt()) else 0
        }
        var totalB = 0
        val hsb = Regex(":").split(time)
        totalB = if (hsb.size > 1) (hsb[0].toInt() * 60 + hsb[1].toInt()) else 0
        return (Math.abs(totalA - totalB))
    }

}
