/*
 * Holds one day's fishing data: date, weekend flag, sun and moon times as strings, moon age and
 * illumination, a numeric rating, major and minor periods and a tide list that starts empty.
 */
package com.eldalio.model

import androidx.annotation.Keep

@Keep
class FishingTime(
        var day: Int,
        var month: Int,
        var year: Int,
        var isWeekend: Boolean,
        var currentLocalDateTime: String,
        var sunrise: String,
        var sunset: String,
        var moonup: String,
        var moondown: String,
        var moonrise: String,
        var moonset: String,
        var moonage: Double,
        var moonImage: String,
        var phase: String,
        var lumination: Double,
        var rating: Int,
        var majors: Array<SelmebexTime>,
        var minors: Array<SelmebexTime>,
        var tideTimes: ArrayList<TideTime> = ArrayList<TideTime>()
) {



    fun ratingInWords(): String {
        // Ratings above 3 or below 0, such as 7 or -1, all read "excellent".
        when (rating) {
            0 -> return "poor"
            1 -> return "fair"
            2 -> return "average"
            3 -> return "good"
            else -> return "excellent"
        }
    }


}
