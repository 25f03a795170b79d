/*
 * Drives the calendar screen through the running app with two saved locations, the second one
 * selected. It checks that the calendar lists eight days computed for that location. Each row is
 * checked against an independent FishingTimeCalculator run, and the row's date text, minor
 * windows, weekend background and fish icons are checked too. Tapping a row must open the clock on
 * that day.
 */
package com.eldalio.jobs

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.db.FishingTimeCalculator
import app.db.TideParser
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.eldalio.model.FishingTime
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek.SATURDAY
import java.time.DayOfWeek.SUNDAY
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class CalendarJobTest {
    @Test
    fun calendarListsEightDaysOfTheSelectedLocationAndATapShowsThatDayOnTheClock() {
        val adelaide = place("Adelaide", -34.9285, 138.6007, timezone = "Australia/Adelaide")
        // With selected = 1, the calendar has to use Adelaide and not Sydney.
        save(place("Sydney", -33.8688, 151.2093), adelaide, selected = 1)
        val activity = startApp()
        activity.openFromDrawer(R.id.calendarFragment)
        val list = activity.findViewById<ListView>(R.id.calendar_list)
        // Eight rows are today plus the next seven days, which is the free range FishingViewModel
        // sets.
        assertEquals(8, list.adapter.count)
        val format = DateTimeFormatter.ofPattern("EE, dd MMM")
        // A separate calculator with a null tide cache gives the reference values, and only the
        // first major window is compared.
        val calculator = FishingTimeCalculator(TideParser(activity, null))
        for (i in 0 until 8) {
            val date = LocalDate.now().plusDays(i.toLong())
            val day = list.adapter.getItem(i) as FishingTime
            val expected = calculator.calculateFishingTime(date.year, date.monthValue, date.dayOfMonth, adelaide)
            assertEquals(expected.majors[0].from, day.majors[0].from)
            val row = list.adapter.getView(i, null, list)
            assertEquals(date.format(format), row.findViewById<TextView>(R.id.crow_date).text.toString())
            // The two minor windows are shown as from-to ranges on two lines.
            assertEquals("${day.minors[0].from}-${day.minors[0].to}\n${day.minors[1].from}-${day.minors[1].to}",
                row.findViewById<TextView>(R.id.minor_times).text.toString())
            assertEquals(date.dayOfWeek == SATURDAY || date.dayOfWeek == SUNDAY,
                (row.background as ColorDrawable).color == activity.getColor(R.color.weekendBackground))
            val fish = row.findViewById<LinearLayout>(R.id.calendar_rating_container)
            // There are four fish icon slots, so a rating above 4 still shows four fish.
            assertEquals(minOf(day.rating, 4), (0 until 4).count {
                shadowOf((fish.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.ic_fish
            })
        }

        // Index 2 is the day after tomorrow, because row 0 is today.
        list.performItemClick(list.adapter.getView(2, null, list), 2, list.adapter.getItemId(2))
        idleMain()
        val third = LocalDate.now().plusDays(2)
        assertEquals(R.id.selmebexClockFragment, activity.destination())
        assertEquals(third, activity.getAppViewModel().selectedDate.toLocalDate())
        // The clock's date button uses the same "EE, dd MMM" format as the calendar rows.
        assertEquals(third.format(format), activity.findViewById<Button>(R.id.btn_select_day).text.toString())
    }
}
