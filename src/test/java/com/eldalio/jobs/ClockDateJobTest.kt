/*
 * Drives the clock screen's date controls in the running app: the next and previous buttons, the
 * date picker, and its survival across recreation. Days outside the free range of today plus seven
 * days open the upgrade screen and leave the shown date as it was. The tests also cover when the
 * interstitial appears and when the rating flow launches, counted from the viewCount preference
 * that FishingViewModel increments each time it is created.
 */
package com.eldalio.jobs

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import app.db.DateConverter
import com.eldalio.MainActivity
import com.eldalio.jobs.ClockJobFixtures.dayText
import com.eldalio.jobs.ClockJobFixtures.text
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ClockDateJobTest {

    /**
     * DatePickerDialog counts months from 0, so monthValue - 1 is passed. Confirming and idling
     * lets the clock update before the caller reads it.
     */
    private fun MainActivity.pick(date: LocalDate): DatePickerDialog {
        tap(R.id.btn_select_day)
        val picker = (supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment).dialog as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        return picker
    }

    /** The day on the date button, once the clock has drawn it too (tides of a new month come from the server). */
    private fun MainActivity.shownDate(): String {
        // Waits until the clock's date label matches the button, because a new month's tides come
        // from the server after the button has changed.
        waitUntil { text(R.id.tf_date) == text(R.id.btn_select_day) }
        return text(R.id.btn_select_day)
    }

    /**
     * Counts shown AlertDialogs whose message starts with "Ad".
     */
    private fun adsShown() = ShadowDialog.getShownDialogs().count { it is AlertDialog && shadowOf(it).message?.startsWith("Ad") == true }

    @Test
    fun nextPreviousAndThePickerMoveTheClock() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        val today = LocalDate.now()
        a.tap(R.id.btn_nextDay)
        assertEquals(dayText(today.plusDays(1)), a.shownDate())
        a.tap(R.id.btn_prevDay)
        assertEquals(dayText(today), a.shownDate())

        val picker = a.pick(today.plusDays(5))
        assertEquals(dayText(today.plusDays(5)), a.shownDate())
        // The view model's FishingTime has been recomputed for the picked day.
        assertEquals(today.plusDays(5).dayOfMonth, a.getAppViewModel().fishingTime?.day)
        // the picker offers only the free range
        assertEquals(DateConverter.toDate(today).time, picker.datePicker.minDate)
        assertEquals(DateConverter.toDate(today.plusDays(7)).time, picker.datePicker.maxDate)
    }

    @Test
    fun rotatingWithThePickerOpenKeepsTheClockAndThePickerOpensAgain() {
        save(ClockJobFixtures.sydney())
        val controller = launch()
        controller.get().tap(R.id.btn_select_day)
        // The activity is recreated while the picker is open, and idling lets the restored
        // fragments settle.
        controller.recreate(); idleMain()
        val a = controller.get()
        assertEquals(dayText(LocalDate.now()), a.shownDate())
        a.pick(LocalDate.now().plusDays(1))
        assertEquals(dayText(LocalDate.now().plusDays(1)), a.shownDate())
    }

    @Test
    fun aDateOutsideTheFreeRangeOpensUpgradeAndKeepsTheDate() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        val today = LocalDate.now()
        // Yesterday is before startDate, so the tap goes to the upgrade screen instead of changing
        // the day.
        a.tap(R.id.btn_prevDay)
        assertEquals(R.id.upgradeFragment, a.navController().currentDestination?.id)
        a.navController().popBackStack(); idleMain()
        assertEquals(dayText(today), a.shownDate())

        // Today plus seven days is the last day allowed, and one day further opens the upgrade
        // screen again.
        a.pick(today.plusDays(7))
        assertEquals(dayText(today.plusDays(7)), a.shownDate())
        a.tap(R.id.btn_nextDay)
        assertEquals(R.id.upgradeFragment, a.navController().currentDestination?.id)
        a.navController().popBackStack(); idleMain()
        assertEquals(dayText(today.plusDays(7)), a.shownDate())
    }

    @Test
    fun theInterstitialShowsOnTheThirdDateChangeOutOfRangeTapsNotCounted() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        // Accepting consent creates the InterstitialAdManager, and its ad is loaded as soon as the
        // manager is built.
        ClockJobFixtures.answerConsent(DialogInterface.BUTTON_POSITIVE)
        assertTrue(a.getAppViewModel().interstitialManager!!.mInterstitialAd.isLoaded)
        // This out-of-range tap only opens the upgrade screen and does not count as a date change.
        a.tap(R.id.btn_prevDay)
        a.navController().popBackStack(); idleMain()
        a.tap(R.id.btn_nextDay)
        a.tap(R.id.btn_nextDay)
        assertEquals(0, adsShown())
        // The third real date change shows the ad once.
        a.tap(R.id.btn_nextDay)
        assertEquals(1, adsShown())
    }

    @Test
    fun theReviewFlowIsLaunchedFromTheFourthLaunchOn() {
        fun reviews() = ShadowLog.getLogsForTag("ReviewManager").count { it.msg == "review flow launched" }
        ClockJobFixtures.startWith(ClockJobFixtures.sydney())
        // startWith and the three startApp calls create four view models, so viewCount reaches 4.
        startApp()
        val third = startApp()
        // On the third launch a date change does not launch the flow.
        third.tap(R.id.btn_nextDay)
        assertEquals(0, reviews())
        val fourth = startApp()
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("com.eldalio", 0).getInt("viewCount", 0))
        // From the fourth launch on, a date change launches the flow once, as the "review flow
        // launched" log entry shows.
        fourth.tap(R.id.btn_nextDay)
        assertEquals(1, reviews())
    }
}
