/*
 * Drives the solunar clock screen: it loads the user's selected location, computes fishing times
 * for the chosen date, and fills the clock, text fields, tide table and rating icons with them.
 * onCreateView builds the view and attaches its listeners. onStart fills the location spinner and
 * tide station rows. onResume either navigates away when no location is stored or calls
 * updateClockView. Every date change goes through selectDate, which checks the allowed date range,
 * counts accepted changes for interstitial ads and then redraws. Tide times are looked up in an
 * in-memory map, then in a stored file, then over the network, and are merged by the applier
 * before the shared showResult lambda runs.
 */
package com.eldalio.ui.solunarclock

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import app.ads.FishingViewModel
import app.ads.InterstitialAdManager
import app.ads.ViewIds
import app.db.FishingTimeCalculator
import app.db.LocationAdapter
import app.db.LocationDatabaseHelper
import app.db.ResultCallback
import app.db.TideErrorListener
import app.db.TideParser
import app.db.TideResponseListener
import app.db.TideResult
import app.db.TideTimesApplier
import app.db.UnitFormatter
import app.location.fetch.LocationRepository
import app.picklocation.PickedLocationViewModel
import app.picklocation.TideStationAdapter
import app.selmebex.ui.LocationObserver
import app.selmebex.ui.LocationSpinnerListener
import app.selmebex.ui.SelmebexClockViewModel
import app.selmebex.ui.TideStationSpinnerListener
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.eldalio.MainActivity
import com.eldalio.clock.ClockIconView
import com.eldalio.clock.FishingClock
import com.eldalio.model.FishingTime
import com.eldalio.model.location.Location
import com.eldalio.model.location.LocationList
import com.eldalio.model.location.TideStation
import com.eldalio.ui.DatePickerFragment
import com.fishingtimesfree.R
import com.google.android.material.button.MaterialButton
import java.io.File
import java.net.URLEncoder
import java.time.LocalDateTime
import org.json.JSONObject

/**
 * Keeps no fishing or tide data itself; each result is stored on the activity-scoped
 * FishingViewModel, while the day counter and date formatter live in a view model scoped to this
 * fragment.
 */
class SelmebexClockFragment : Fragment() {
    val locationViewModel: PickedLocationViewModel by activityViewModels()
    val mainViewModel: FishingViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so its selectedDay counter and forecastDays threshold belong to
     * this screen and are not shared with other fragments of the activity.
     */
    private val selmebexViewModel: SelmebexClockViewModel by viewModels()

    /**
     * Label of the extra spinner entry that onStart appends after the stored locations.
     */
    val addLocationLabel: String = "add location..."
    /**
     * Assigned in onCreateView; reading it before that throws, because it is lateinit.
     */
    lateinit var clock: FishingClock

    private var tideAdapter: TideStationAdapter? = null
    /**
     * Maps view ids to views found in the current view hierarchy. It is created lazily and emptied
     * in onDestroyView, because entries from a destroyed hierarchy would point at detached views.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the view for id and looks it up only on the first request. When the fragment has no
     * view or the id is not found, the inline lambda returns null from the whole function, so
     * nothing is cached and the next call tries again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }
    /**
     * Created in onCreateView; updateClockView, onStart and onResume all read it, so they rely on
     * the view having been created first.
     */
    lateinit var locationService: LocationRepository
    /**
     * The picker calls back into selectDate, so a picked date goes through the same range and ad
     * checks as the day buttons.
     */
    private var datePicker : DatePickerFragment = DatePickerFragment() { date ->
        selectDate(date)
    }

    /**
     * Applies a new date. A date outside mainViewModel.startDate..endDate (both bounds allowed)
     * never changes the clock; it opens the upgrade screen instead. Navigation errors from a
     * missing controller are swallowed.
     */
    private fun selectDate(date: LocalDateTime) {
        if (date.toLocalDate().isBefore(mainViewModel.startDate) || date.toLocalDate().isAfter(mainViewModel.endDate)) {
            try {
                activity
                    ?.findNavController(R.id.nav_host_fragment)
                    ?.navigate(R.id.upgradeFragment, null)
            } catch (e: IllegalStateException) {
            }

            return
        }

        Log.d(javaClass.name, "Launch Count: ${mainViewModel.appSettings.viewCount}")
        // From a view count of four on, a review flow is launched whenever review info has been
        // prepared; the empty completion listener ignores the outcome.
        if (mainViewModel.appSettings.viewCount >= 4) {
            val currentActivity = requireActivity()
            mainViewModel.reviewInfo?.let { reviewInfo ->
                val flow = mainViewModel.reviewManager.launchReviewFlow(currentActivity, reviewInfo)
                flow.addOnCompleteListener { }
            }
        }
        // Counts accepted date changes; the counter is compared with forecastDays only after the
        // clock is redrawn.
        selmebexViewModel.selectedDay += 1
        mainViewModel.selectedDate = date
        updateClockView()

        // Once the counter reaches the threshold, an interstitial is shown if one is loaded, and
        // the counter restarts with a new random threshold from 3 to 7 inclusive. Example: with
        // forecastDays 5, the fifth accepted change shows the ad; if the new threshold is 3, three
        // more changes are needed.
        if (selmebexViewModel.selectedDay >= selmebexViewModel.forecastDays) {
            mainViewModel.interstitialManager?.let { adManager ->
                if (adManager.mInterstitialAd.isLoaded) {
                    adManager.mInterstitialAd.show()
                } else {
                    Log.d(InterstitialAdManager::class.java.name, "The interstitial wasn't loaded yet.")
                }
            }
            selmebexViewModel.selectedDay = 0
            selmebexViewModel.forecastDays = (3..7).random()
        }
    }

    /**
     * Recomputes and shows the fishing times for the selected location and
     * mainViewModel.selectedDate. Returns early, without touching any view, when no location is
     * selected.
     */
    fun updateClockView() {
        val location: Location = locationService.loadLocations().getSelectedLocation() ?: return

        // Use the date selected by user
        val date: LocalDateTime = mainViewModel.selectedDate

        val dateButton = findCachedView(ViewIds.btn_select_day) as MaterialButton
        dateButton.text = date.format(selmebexViewModel.dateFormatter)

        // The parser shares the activity-wide tideCache, so a month of tides read once stays
        // available across redraws.
        val tideParser = TideParser(
            requireContext(),
            mainViewModel.tideCache
        )
        val calculator = FishingTimeCalculator(
            tideParser
        )

        // The loading indicator is raised only when a network is available; showResult lowers it
        // again.
        if (mainViewModel.isNetworkAvailable())
            mainViewModel.pendingLiveData.value = true

        val year: Int = date.year
        val month: Int = date.monthValue
        val day: Int = date.dayOfMonth

        // Fills every view from a computed FishingTime. It runs either directly or later from the
        // tide applier once tides are merged, which may be after a network reply.
        val showResult: (FishingTime) -> Unit = showResult@{ data: FishingTime ->

            //show how to read the clock tip
            val settings = mainViewModel.appSettings
            val firstView: Boolean
            // The help dialog appears once: the flag is cleared in preferences and in the
            // in-memory settings before the dialog is built, so later results skip it.
            if (settings.firstView) {
                val editor = settings.prefs.edit()
                editor.putBoolean("firstView", false)
                editor.apply()
                settings.firstView = false
                firstView = true
            } else {
                firstView = false
            }
            if (firstView) {
                val builder: AlertDialog.Builder? = activity?.let {
                    AlertDialog.Builder(it)
                }
                builder?.setMessage("Green Areas: major and minor fishing times, Blue Areas: high and low tides, Center: moon phase. TIP: tap on location name to add or change locations.")
                builder?.setTitle("How to read the Selmebex clock")

                builder?.setPositiveButton("OK", null)
                val dialog: AlertDialog? = builder?.create()
                dialog?.show()
            }
            // Stored in the shared view model so that other screens can read the last shown
            // result.
            mainViewModel.fishingTime = data

            clock.setData(data)
            clock.invalidate()
            // All four sun icons are hidden first and shown again below only for periods with a
            // sun event, so icons from a previous day do not linger. A NullPointerException in
            // this block stops the remaining updates, but the loading indicator is still hidden
            // afterwards.
            try {
                // major periods
                (findCachedView(ViewIds.icon_major_1) as ClockIconView).visibility = View.GONE
                (findCachedView(ViewIds.icon_major_2) as ClockIconView).visibility = View.GONE
                (findCachedView(ViewIds.icon_minor_1) as ClockIconView).visibility = View.GONE
                (findCachedView(ViewIds.icon_minor_2) as ClockIconView).visibility = View.GONE

                val unitFormatter = UnitFormatter(mainViewModel.appSettings);

                // Each period is shown as "from - to". Indexes 0 and 1 of majors and minors are
                // read directly, so two of each are expected.
                var m1: String =
                    "" + unitFormatter.formatTime(data.majors[0].from) + " - " + unitFormatter.formatTime(
                        data.majors[0].to
                    )
                var m2: String =
                    "" + unitFormatter.formatTime(data.majors[1].from) + " - " + unitFormatter.formatTime(
                        data.majors[1].to
                    )

                (findCachedView(ViewIds.tf_loc) as TextView).text = location.name
                (findCachedView(ViewIds.tf_date) as TextView).text =
                    date.format(selmebexViewModel.dateFormatter)
                (findCachedView(ViewIds.tf_rating) as TextView).text = data.ratingInWords()
                (findCachedView(ViewIds.tf_major) as TextView).text = m1
                (findCachedView(ViewIds.tf_major2) as TextView).text = m2

                //major periods
                if (data.majors[0].hasSunEvent()) {
                    (findCachedView(ViewIds.icon_major_1) as ClockIconView).visibility =
                        View.VISIBLE
                }
                if (data.majors[1].hasSunEvent()) {
                    (findCachedView(ViewIds.icon_major_2) as ClockIconView).visibility =
                        View.VISIBLE
                }

                //minor periods
                if (data.minors[0].hasSunEvent()) {
                    (findCachedView(ViewIds.icon_minor_1) as ClockIconView).visibility =
                        View.VISIBLE
                }
                if (data.minors[1].hasSunEvent()) {
                    (findCachedView(ViewIds.icon_minor_2) as ClockIconView).visibility =
                        View.VISIBLE
                }

                // The illumination value is shown with a percent sign appended.
                val illuminationText = data.lumination.toString() + "%"
                (findCachedView(ViewIds.tf_moonset_illumination) as TextView).text =
                    illuminationText

                val s1: String =
                    "" + unitFormatter.formatTime(data.minors[0].from) + " - " + unitFormatter.formatTime(
                        data.minors[0].to
                    )
                val s2: String =
                    "" + unitFormatter.formatTime(data.minors[1].from) + " - " + unitFormatter.formatTime(
                        data.minors[1].to
                    )
                (findCachedView(ViewIds.tf_minor) as TextView).text = s1
                (findCachedView(ViewIds.tf_minor2) as TextView).text = s2
                (findCachedView(ViewIds.tf_moonphase) as TextView).text = data.phase
                (findCachedView(ViewIds.tf_moonrise) as TextView).text =
                    unitFormatter.formatTime(data.moonrise)
                (findCachedView(ViewIds.tf_moonset) as TextView).text =
                    unitFormatter.formatTime(data.moonset)
                (findCachedView(ViewIds.tf_sunrise) as TextView).text =
                    unitFormatter.formatTime(data.sunrise)
                (findCachedView(ViewIds.tf_sunset) as TextView).text =
                    unitFormatter.formatTime(data.sunset)

                //tides
                val table_layout = (findCachedView(ViewIds.tf_tides) as TableLayout)
                // Rows are rebuilt from scratch for every result, so tides from a previous day are
                // removed.
                table_layout.removeAllViews()
                if (data.tideTimes.size > 0) {
                    for (tide in data.tideTimes) {
                        // The leading space pads "low:" to the width of "high:" so the columns
                        // line up; any value other than "low" is labelled high.
                        val label = if (tide.tide == "low") " low:" else "high:"
                        val row = TableRow(requireContext())
                        row.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        table_layout.addView(row)
                        val tv = TextView(requireContext())
                        tv.text = label
                        tv.setPadding(0, 5, 0, 0)
                        row.addView(tv)

                        //pad the time on the left with a zero (3:00 --> 03:00) for unit formatter
                        val time = if (tide.time.length == 5) tide.time else "0" + tide.time

                        val tvTime = TextView(requireContext())
                        val formatTime = unitFormatter.formatTime(time)
                        // The time is wrapped in bold tags and parsed as HTML. The legacy-mode
                        // overload needs API 24 (N); older devices use the one-argument version.
                        var tvTimeStr = "<b>$formatTime</b>"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tvTime.text =
                            Html.fromHtml(tvTimeStr, Html.FROM_HTML_MODE_LEGACY) else tvTime.text =
                            Html.fromHtml(
                                tvTimeStr
                            )
                        tvTime.setPadding(10, 0, 0, 0)
                        row.addView(tvTime)

                        //tide height
                        val tvLev = TextView(activity!!)
                        // Each row ends up with three cells: the label, the bold time, and " | "
                        // followed by the formatted height.
                        var formattedHeight = unitFormatter.formatHeight(tide.level)
                        tvLev.text = " | ${formattedHeight}"
                        tvLev.setPadding(10, 0, 0, 0)
                        row.addView(tvLev)
                        table_layout.invalidate()
                    }
                }
            } catch (e: NullPointerException) {
            }

            // hide the 'loading' spinner
            mainViewModel.pendingLiveData.value = false

            // show offline message
            if ((findCachedView(ViewIds.tf_offline) as TextView?) != null) {
                // The offline note appears only when there is no network, a tide station is
                // selected and no tide times came back; in every other case it is hidden.
                if (!mainViewModel.isNetworkAvailable() && location.selectedStation != null && data.tideTimes.size == 0)
                    (findCachedView(ViewIds.tf_offline) as TextView).visibility = View.VISIBLE
                else
                    (findCachedView(ViewIds.tf_offline) as TextView).visibility = View.GONE
            }


            // The rating row must hold exactly four images; any other child count leaves the icons
            // unchanged.
            val ratingLayout = findCachedView(ViewIds.ratinglayout) as LinearLayout?
            //show only score fish
            if (ratingLayout != null) {
                if (ratingLayout.childCount != 4) {
                    return@showResult
                }
                // Fish i is filled when the rating exceeds i. Example: rating 2 fills icons 0 and
                // 1 and empties icons 2 and 3; rating 0 empties all four.
                for (i in 0..3) {
                    val child = ratingLayout.getChildAt(i)
                    val img = child as ImageView
                    if (data.rating > i) img.setImageResource(R.drawable.ic_fish) else img.setImageResource(
                        R.drawable.ic_fish_empty
                    )
                }
            }
        }

        // Selmebex times are computed at once; tide times, when needed, are merged in afterwards by
        // the applier before showResult runs.
        val time: FishingTime = calculator.calculateFishingTime(year, month, day, location)
        // Without a tide parser or a selected station, the result is shown at once with no tide
        // times.
        if (calculator.data != null && location.selectedStation != null) {
            // add the tide times of the selected station before showing the result
            val applier = TideTimesApplier(calculator, year, month, day, time, showResult)
            val station: TideStation? = location.selectedStation
            if (station != null) {
                val parser = calculator.data
                if (parser != null) {
                    val callback = ResultCallback(applier)
                    var storedTides: TideResult? = null
                    // look for the tide times in the memory cache and in the stored files first
                    val cache = parser.cache
                    if (cache != null) {
                        // The key depends only on year, month and station name, so all days of one
                        // month share one cached entry.
                        val key = cache.buildFileName(year, month, station.name)
                        val json: String? = if (cache.memoryCache.containsKey(key)) {
                            cache.memoryCache[key]
                        } else {
                            // On a memory miss, a file with the same name in the app's files
                            // directory is read and copied into the memory map, so the next lookup
                            // for that month skips the disk.
                            val file = File(cache.context.filesDir, key)
                            if (file.exists()) {
                                val text = file.readText(Charsets.UTF_8)
                                cache.memoryCache[key] = text
                                text
                            } else {
                                null
                            }
                        }
                        if (json != null) {
                            Log.d(TideParser::class.java.name, "got stored tide times")
                            // Stored JSON is parsed the same way whichever source it came from,
                            // then wrapped with the station, year and month it belongs to.
                            storedTides = TideResult(station, year, month, parser.parseTides(JSONObject(json)).toMap())
                        }
                    }
                    if (storedTides != null) {
                        // Stored tides are delivered synchronously, so showResult runs before
                        // updateClockView returns.
                        callback.invoke(Result.success(storedTides))
                    } else {
                        // nothing stored: request the tide times from the server
                        val url = parser.baseUrl + "/api/tidetimes?l=" + URLEncoder.encode(station.name, "UTF-8") +
                                "&month=" + month + "&year=" + year + "&caller_id=YOUR_CALLER_ID"
                        // Volley delivers the reply later; the response listener and the error
                        // listener are both given the same callback that feeds the applier.
                        LocationRepository.requestQueue(parser.context).add(
                            JsonObjectRequest(
                                Request.Method.GET,
                                url,
                                null,
                                TideResponseListener(parser, station, year, month, callback),
                                TideErrorListener(parser, callback)
                            )
                        )
                    }
                }
            } else {
                applier.invoke(null)
            }
        } else {
            showResult(time)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, including the view cache and the date picker, across configuration
        // changes. The view is still rebuilt, which is why the cache is cleared in onDestroyView.
        retainInstance = true
    }

    /**
     * Shows the tide station and tide time rows only when the location has stations, then fills
     * the station spinner.
     */
    fun updateTideStations(location: Location){
        val size = location.stations.size

        if (size > 0) {
            (findCachedView(ViewIds.row_tidestation) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(ViewIds.row_tidetimes) as LinearLayout).visibility = View.VISIBLE
        }
        else {
            (findCachedView(ViewIds.row_tidestation) as LinearLayout).visibility = View.GONE
            (findCachedView(ViewIds.row_tidetimes) as LinearLayout).visibility = View.GONE
        }
        (findCachedView(ViewIds.row_tidestation) as LinearLayout).invalidate()
        (findCachedView(ViewIds.row_tidetimes) as LinearLayout).invalidate()

        var tideSpinner: Spinner = findCachedView(ViewIds.tide_spinner) as Spinner

        // A new adapter is built on every call, so the spinner always lists the stations of the
        // given location.
        tideAdapter = TideStationAdapter(activity, R.layout.tidespinner_overview, location.stations)
        tideSpinner.setAdapter(tideAdapter)

        // Selects the stored station index only if it lies within the list. Example: index 1 of 3
        // stations is selected; index 5 or a negative index leaves the spinner's default
        // selection.
        for (i in 0 until location.stations.size) {
            if (i == location.selectedTideStation) {
                tideSpinner.setSelection(i)
                break
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.solunarclock_options, menu)
    }

    /**
     * Builds the view and wires its controls. It must run before onStart, which uses
     * locationService and cached views.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        locationService = LocationRepository(requireContext())
        var view: View = inflater.inflate(R.layout.fragment_selmebex_clock, container, false)
        clock = view.findViewById(R.id.selmebexClock)

        (view.findViewById(ViewIds.tf_offline) as TextView).visibility = View.GONE
        (view.findViewById(ViewIds.btn_nextDay) as MaterialButton).setOnClickListener {
            // Both day buttons step one day from the current selection through selectDate, so a
            // step past the allowed range opens the upgrade screen instead of moving.
            selectDate(
                mainViewModel.selectedDate.plusDays(1)
            )
             }
        (view.findViewById(ViewIds.btn_prevDay) as MaterialButton).setOnClickListener {
            selectDate(
                mainViewModel.selectedDate.minusDays(1)
            )
        }
             (view.findViewById(ViewIds.btn_select_day) as MaterialButton).setOnClickListener {
                 datePicker.show(requireActivity().getSupportFragmentManager(), "datePicker");
             }


        // The button shows the selected date at once; updateClockView later sets it again with the
        // same formatter.
        val date_picker_button: Button = view.findViewById(ViewIds.btn_select_day)
        date_picker_button.text =
            mainViewModel.selectedDate.format(selmebexViewModel.dateFormatter)

        (view.findViewById(ViewIds.help_icon) as ImageView).setOnClickListener {
            try {
                activity?.findNavController(R.id.nav_host_fragment)
                    ?.navigate(R.id.helpFragment, null)
            } catch (e: IllegalStateException) {
            }
        }

        (view.findViewById(ViewIds.row_location) as LinearLayout).visibility = View.GONE
        (view.findViewById(ViewIds.row_date) as LinearLayout).visibility = View.GONE

        // The location and date rows stay hidden. The station spinner's listener is handed this
        // fragment.
        var tide_spinner: Spinner = view.findViewById(ViewIds.tide_spinner)
        tide_spinner.setOnItemSelectedListener(TideStationSpinnerListener(this))

        // The observer below is bound to viewLifecycleOwner, which ends the subscription when the
        // view is destroyed, so a retained instance does not gather duplicate observers.
        setHasOptionsMenu(true);

        // observe location change
        mainViewModel.locationLiveData.observe(viewLifecycleOwner, LocationObserver(this))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Handles only the detect-location item and returns false for any other item, leaving it to
     * other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_detect_location ->
            {
                (requireActivity() as MainActivity).detectLocation()
                return true
            }

            else -> return false
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the picker so it is not left open once the fragment is stopped. The activity's
        // fragment state counts as saved from its onStop on, so a plain dismiss would throw.
        if (datePicker.isAdded)
            datePicker.dismissAllowingStateLoss()
    }

    /**
     * Refills the location spinner each time the fragment starts, so locations added on other
     * screens appear.
     */
    override fun onStart() {
        super.onStart()
        val locationList: LocationList = locationService.loadLocations()
        var locations : ArrayList<Location> = locationList.locations

        // The extra entry goes last, so the indexes of the stored locations still match
        // locationList.selected.
        val addLocation = Location().apply { name = addLocationLabel }

        //we have to dupe in order to modify the list.
        var dupedLocations = ArrayList<Location>(locations)
        dupedLocations.add(addLocation)

        var locationAdapter: LocationAdapter = LocationAdapter(requireContext(), R.layout.location_spinner_row, dupedLocations)
        var locationSpinner: Spinner = findCachedView(ViewIds.location_spinner) as Spinner
        locationSpinner.setAdapter(locationAdapter)

        // Selects the stored selected index when it falls within the spinner's entries; an
        // out-of-range value leaves the default selection.
        for (i in 0 until dupedLocations.size) {
            if (i == locationList.selected) {
                (findCachedView(ViewIds.location_spinner) as Spinner).setSelection(i, true)
                break
            }
        }


        (findCachedView(ViewIds.location_spinner) as Spinner).setOnItemSelectedListener(LocationSpinnerListener(this, locationAdapter))
        // Tide rows are updated only when a location is selected; otherwise onStart ends here.
        updateTideStations(locationService.loadLocations().getSelectedLocation() ?: return)
    }

    /**
     * Decides where the user goes: with no stored locations it navigates away, otherwise it draws
     * the clock.
     */
    override fun onResume() {
        super.onResume()
        Log.d(SelmebexClockFragment::class.java.name, "on resume")
        mainViewModel.isLocationReady = true

        // does the user has any location?
        if (locationService.loadLocations().locations.size == 0) {
            // When the repository is empty but the database helper still lists locations, the user
            // is sent to a different destination than when neither source has any, in which case
            // the welcome screen opens.
            if (LocationDatabaseHelper(requireContext()).locations.size > 0)
                try {
                    activity?.findNavController(R.id.nav_host_fragment)
                        ?.navigate(
                            R.id.action_selmebexClockFragment_to_miviRoFragment,
                            null
                        )
                } catch (e: IllegalStateException) {
                }
            else {
                try {
                    activity?.findNavController(R.id.nav_host_fragment)
                        ?.navigate(R.id.action_selmebexClockFragment_to_welcomeFragment, null)
                } catch (e: IllegalStateException) {
                    Log.d(SelmebexClockFragment::class.java.name, e.toString())
                }
            }
        } else { // the user seems to have locations
            // ready to go
            updateClockView()

            // Pops back to the clock destination without removing it, which drops any screens
            // stacked above it.
            try {
                activity?.findNavController(R.id.nav_host_fragment)
                    ?.popBackStack(R.id.selmebexClock, false)

            } catch (e: IllegalStateException) {
                Log.d(SelmebexClockFragment::class.java.name, e.toString())
            }
        }
    }


}
