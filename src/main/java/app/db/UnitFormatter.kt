/*
 * Reformats height and time strings according to the display setting read from AppSettings on
 * every call, switching heights between metres and feet and times to a 12-hour clock when the
 * setting is not "metric".
 */
package app.db

import java.text.DecimalFormat

class UnitFormatter(
    val settings: AppSettings
) {
    fun formatHeight(height: String): String {
        val format   = DecimalFormat("0.00")
        val display  = settings.getDisplaySettings()
        // Expects "<number> <unit>"; a single token, or a unit other than "m" or "ft", comes back
        // unchanged, e.g. "10 ft" under metric gives "3.05 m".
        var units    = height.split(" ")
        if (units.size == 1) return height
        var result   = height
        if (units[1] == "ft" && display == "imperial") {
            result = height
        }
        if (units[1] == "ft" && display == "metric") {
            val new_height = format.format(units[0].toDouble() * 0.3048000097536)
            result = new_height + " m"
        }
        if (units[1] == "m" && display == "metric") {
            result = height
        }
        if (units[1] == "m" && display == "imperial") {
            val new_height = format.format(units[0].toDouble() * 3.28084000)
            result = new_height + " ft"
        }
        return result
    }

    fun formatTime(time: String?): String {
        if (time == null) return ""
        if (settings.getDisplaySettings() == "metric") return time
        val time_units = time.split(":")
        val hour24 = try {
            time_units[0].toInt()
        } catch (e: NumberFormatException) {
            return time
        }
        var hours = hour24
        // Hour 12 is pm, 13 to 23 drop by 12 and become pm, and 0 stays "00 am", e.g. "15:30"
        // gives "03:30 pm".
        var time_offset = if (hour24 == 12) "pm" else "am"
        if (hour24 > 12) {
            hours -= 12
            time_offset = "pm"
        }
        val hourText = if (hours >= 10) hours.toString() else "0" + hours.toString()
        return hourText + ":" + time_units[1] + " " + time_offset
    }
}
