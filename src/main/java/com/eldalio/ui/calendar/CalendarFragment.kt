package com.eldalio.ui.calendar

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import app.ads.FishingViewModel
import app.ads.ViewIds
import app.location.fetch.LocationRepository
import app.calendar.CalendarAdapter
import app.calendar.CalendarViewModel
import com.eldalio.model.FishingTime
import com.fishingtimesfree.R
import java.text.DateFormatSymbols
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Lists fishing times for the selected location, keeping month, year and results in
 * activity-scoped view models so they outlive this view.
 */
class CalendarFragment : Fragment() {

    // Share ViewModel with Activity scope
    private val calendarState: CalendarViewModel by activityViewModels()

    // Share ViewModel with Activity scope
    private val mainViewModel: FishingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
        // Inflate the layout for this fragment

        val root = inflater.inflate(R.layout.fragment_calendar, container, false)

        // make sure the shared date model exists
        mainViewModel

        // free version: show the version info
        val freeVersionInfo = root.findViewById<TextView>(ViewIds.free_version_info)
        freeVersionInfo!!.setVisibility(View.VISIBLE);

        // free version: hide the date selectors
        val dateSelectors = root.findViewById<LinearLayout>(ViewIds.date_selectors)
        dateSelectors!!.visibility = View.GONE

        // month select
        val months = root.findViewById<Spinner>(ViewIds.cal_monthspinner)
        // make sure the calendar state exists
        calendarState
        // Month names follow the default locale; list positions 0 to 11 are January to December.
        months.adapter = ArrayAdapter(requireContext(), R.layout.arrayadapter_text, DateFormatSymbols().months.toList())
        val years = root.findViewById<Spinner>(ViewIds.cal_yearspinner)

        // populate years
        var yearValues = ArrayList<Int>()
        var now = LocalDate.now()
        // Four years, from last year to two years ahead; for year Y the list is Y-1, Y, Y+1, Y+2.
        for (i in (now.year-1)..(now.year+2)) {
            yearValues.add(i)
        }
        years.adapter = ArrayAdapter(requireContext(), R.layout.arrayadapter_text, yearValues)

        // set month + year selections
        months.setSelection(LocalDate.now().month.value -1)
        // Position 1 is the current year, given how the list was filled.
        years.setSelection(1)

        val monthSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}

            override fun onItemSelected(adapterView: AdapterView<*>, v: View?, i: Int, ix: Long) {
                if (i >= 0) {
                    // spinner index is zero based, months start at 1
                    calendarState.month = i+1
                    loadEldaLio()
                }
            }
        }
        months.onItemSelectedListener = monthSelectedListener

        val yearsSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}

            override fun onItemSelected(adapterview: AdapterView<*>, v: View?, i: Int, ix: Long) {
                if (i >= 0) {
                    // get selected item, make sure right type
                    calendarState.year = years.adapter.getItem(i) as Int
                    loadEldaLio()
                }
            }
        }
        years.onItemSelectedListener = yearsSelectedListener

        // handle clicked list item,  navigate to selmebex
        // selmebexClock
        val listView = root.findViewById<ListView>(ViewIds.calendar_list)
        listView!!.setOnItemClickListener { _, _, i, _ ->
            Log.d(this@CalendarFragment.javaClass.name, i.toString())
            // get date + time for selected list item
            val fishTime = listView.adapter.getItem(i) as FishingTime

            mainViewModel.let {
                // The chosen day at midnight becomes the shared time the destination screen reads.
                it.selectedDate = LocalDateTime.of(
                    fishTime.year, fishTime.month, fishTime.day, 0,0,0)
            }

            // If the activity has no NavController for nav_host_fragment, the click is ignored.
            try {
                activity?.let {
                    Navigation.findNavController(it, R.id.nav_host_fragment)
                        .navigate(R.id.selmebexClockFragment)
                }
            } catch (e: IllegalStateException) { }

        }

        // return the inflated view
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Days always start at today; the selected year and month only reach the adapter, not the
     * calculation.
     */
    fun loadEldaLio() {
        // create list view adapter, add to list
        val locationState = LocationRepository(calendarState.context).loadLocations()
        val location = locationState.getSelectedLocation()

        val list = if (location != null) {
            // populate the days starting today
            calendarState.eldaLio = ArrayList<FishingTime>()

            // calculate fishing times for each day
            var now = LocalDate.now()

            // The range is inclusive, giving eight days: today plus seven.
            for (i in 0..7) {
                calendarState.eldaLio.add(calendarState.repository.calculateFishingTime(
                    now.year,
                    now.month.value,
                    now.dayOfMonth,
                    location
                ))
                now = now.plusDays(1)
            }

            calendarState.eldaLio
        } else
            null

        // With no selected location, the list keeps its previous adapter.
        list?.let {
            // Needs the fragment's view, so this runs only from onViewCreated or the spinner
            // listeners.
            val listView = view!!.findViewById<ListView>(ViewIds.calendar_list)
            val adapter = CalendarAdapter(
                requireContext(), R.id.calendar_list, calendarState.year, calendarState.month, list)
            listView.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs here rather than in onCreateView because loadEldaLio reads the fragment's
        // view.
        loadEldaLio()
    }
}
