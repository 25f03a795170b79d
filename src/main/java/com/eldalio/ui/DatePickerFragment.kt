/*
 * Shows a date picker that opens on today. Its range is limited to the shared view model's start
 * and end dates, and each one defaults to today when unset. The picked day, at midnight, goes to
 * the setDate function given to the constructor.
 */
package com.eldalio.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.ads.FishingViewModel
import app.db.DateConverter
import java.time.LocalDate
import java.time.LocalDateTime

class DatePickerFragment(private val setDate: (LocalDateTime) -> Unit) : DialogFragment(),
        DatePickerDialog.OnDateSetListener {

    /**
     * Scoped to the activity, so this is the same view model instance the activity's other
     * fragments use.
     */
    private val viewModel by activityViewModels<FishingViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val selectedDate = LocalDateTime.now()
        return DatePickerDialog(
                requireActivity(),
                this,
                selectedDate.year,
                selectedDate.monthValue-1,
                selectedDate.dayOfMonth).apply {
            // With no start date, the minimum is today, so only today onward can be picked.
            val start = mainViewModel.startDate ?: LocalDate.now()
            val startDate = DateConverter.toDate(start)?.time

            val end = mainViewModel.endDate ?: LocalDate.now()
            val endDate = DateConverter.toDate(end)?.time

            // If the conversion gives null, that bound stays unset and the picker is open in that
            // direction.
            if(startDate != null) {
                datePicker.setMinDate(startDate)
            }

            if(endDate != null) {
                datePicker.setMaxDate(endDate)
            }
        }
    }


    /**
     * The time is fixed at 00:00, so only the day is carried over to setDate.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // The picker's month is zero-based
        setDate(LocalDateTime.of(year, month + 1, day,0,0));
    }

    val mainViewModel: FishingViewModel
        get() {
            return viewModel
        }

    override fun onDetach(){
        super.onDetach()
    }
}
