/*
 * Converts a LocalDate to a Date at midnight in the system default time zone.
 */
package app.db

import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

object DateConverter {

    @JvmStatic
    fun toDate(dateToConvert: LocalDate): Date {
        return Date
            .from(dateToConvert.atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .toInstant())
    }
}
