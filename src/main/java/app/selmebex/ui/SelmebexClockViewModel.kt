/*
 * Holds the selected day, a three-day forecast default and a date pattern such as Mon, 05 Mar.
 */
package app.selmebex.ui

import androidx.lifecycle.ViewModel
import java.time.format.DateTimeFormatter

class SelmebexClockViewModel : ViewModel() {
    var selectedDay: Int = 0
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EE, dd MMM")
    var forecastDays: Int = 3

}
