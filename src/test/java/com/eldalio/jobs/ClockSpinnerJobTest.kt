/*
 * Checks the clock's two spinners. Choosing a location redraws the clock and stores its index.
 * Choosing a station stores it on the location and fetches that station's tides into the view
 * model's tide cache. The entry after the saved locations navigates to the map. Thread counts
 * taken before and after show that both tide requests reuse the request queue that was already
 * running.
 */
package com.eldalio.jobs

import android.widget.Spinner
import android.widget.TableLayout
import app.location.fetch.LocationRepository
import com.eldalio.jobs.ClockJobFixtures.text
import com.eldalio.model.location.TideStation
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ClockSpinnerJobTest {

    @Test
    fun spinnersSwitchLocationAndStationSaveTheChoiceAndTheLastEntryOpensTheMap() {
        val a = ClockJobFixtures.startWith(ClockJobFixtures.sydney(), ClockJobFixtures.adelaide())
        val locations = a.findViewById<Spinner>(R.id.location_spinner)
        val stations = a.findViewById<Spinner>(R.id.tide_spinner)
        val tides = a.findViewById<TableLayout>(R.id.tf_tides)
        waitUntil { tides.childCount > 0 }
        // Counts live threads whose class lies in the com.android.volley package; a new request
        // queue would start more of them.
        val volleyThreads = { Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.name.startsWith("com.android.volley.") } }
        val threadsBefore = volleyThreads()
        val sydneySunrise = a.text(R.id.tf_sunrise)

        locations.setSelection(1)
        waitUntil { a.text(R.id.tf_loc) == "Adelaide" } // drawn once the station's tides are in
        assertNotEquals(sydneySunrise, a.text(R.id.tf_sunrise))
        assertEquals("Port Adelaide", (stations.selectedItem as TideStation).name)
        // selected is the index into the stored list, so Adelaide is 1.
        assertEquals(1, stored()!!.selected)

        locations.setSelection(0); idleMain()
        stations.setSelection(1); idleMain()
        // The station choice is stored on the location itself: index 1 of Sydney's stations is
        // Botany Bay.
        assertEquals(1, stored()!!.locations[0].selectedTideStation)
        // the clock asks the server for the chosen station's tides and shows them
        val cache = a.getAppViewModel().tideCache
        // The key comes from the current year, month and station name, built by the cache's own
        // method so it matches the entry it stores.
        val botanyBay = cache.buildFileName(LocalDate.now().year, LocalDate.now().monthValue, "Botany Bay")
        waitUntil { cache.memoryCache.containsKey(botanyBay) && tides.childCount > 0 }
        // Both stations' tides came through the queue that was already running.
        assertEquals(threadsBefore, volleyThreads())

        // With two locations, index 2 is the entry past them, which opens the map; the stored
        // selection stays 0 from the step above.
        locations.setSelection(2); idleMain()
        assertEquals(R.id.googleMapsFragment, a.navController().currentDestination?.id)
        assertEquals(0, LocationRepository(a).loadLocations().selected)
    }
}
