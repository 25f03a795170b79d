/*
 * Holds one tide event's kind, clock time and level as strings and derives a window 45 minutes
 * either side of it as zero-padded HH:mm, recomputed on every read.
 */
package com.eldalio.model

import androidx.annotation.Keep

@Keep
class TideTime(
        val tide: String,
        val time: String,
        val level: String
){

    // 45 minutes before the tide, clamped to midnight
    val start: String
        get() {
            var total = 0
            if (time != null) {
                val a = Regex(":").split(time)
                // Minutes since midnight; a time with no colon counts as 0.
                total = (if (a.size > 1) (a[0].toInt() * 60 + a[1].toInt()) else 0);
            }
            total -= 45
            // Example: 00:20 gives 20 - 45 = -25, clamped to 0, so start is 00:00.
            if (total < 0) total = 0
            // Example: 425 minutes gives hour 7, mins 5, padded to 07:05.
            val hour = Math.floor(total / 60.0).toInt()
            val mins = total % 60
            var h = hour.toString()
            var m = mins.toString()
            if (hour < 10) {
                h = "0" + h
            }
            if (mins < 10) {
                m = "0" + m
            }
            return "$h:$m"
        }

    // 45 minutes after the tide, capped at the end of the day
    val end: String
        get() {
            var total = 0
            if (time != null) {
                val a = Regex(":").split(time)
                total = (if (a.size > 1) (a[0].toInt() * 60 + a[1].toInt()) else 0);
            }
            total += 45
            // Example: 23:30 gives 1410 + 45 = 1455, capped to 1440, so end reads 24:00.
            if (total > 1440) total = 1440
            val hour = Math.floor(total / 60.0).toInt()
            val mins = total % 60
            var h = hour.toString()
            var m = mins.toString()
            if (hour < 10) {
                h = "0" + h
            }
            if (mins < 10) {
                m = "0" + m
            }
            return "$h:$m"
        }

}
