/*
 * Drives the manage-locations list and the location details screen. Row buttons are clicked on
 * views built fresh from the adapter, so each click runs the listener bound to that position.
 * After every action the test checks both the screen reached and the list stored in preferences.
 * The details test also reads the marker off the embedded map. It then checks that a renamed
 * location and a new station choice are saved when the screen is left with back.
 */
package com.eldalio.jobs

import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.eldalio.MainActivity
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.fishingtimesfree.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManageLocationsJobTest {
    /**
     * getView with a null convertView builds a new row view rather than returning the one on
     * screen.
     */
    private fun MainActivity.row(position: Int) = findViewById<ListView>(R.id.listview_manage_locations)
        .let { it.adapter.getView(position, null, it) }

    /**
     * Without a position the id is looked up on the activity; with one, it is looked up inside
     * that row.
     */
    private fun MainActivity.tap(id: Int, position: Int? = null) {
        (if (position == null) findViewById(id) else row(position).findViewById<Button>(id)).performClick()
        idleMain()
    }

    @Test
    fun manageListSelectsDeletesAndAddsLocations() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison"), place("Cronulla", -34.0587, 151.1522, "Port Hacking"))
        val activity = startApp()
        activity.openFromDrawer(R.id.jalleRexFragment)
        assertEquals("Cronulla", activity.row(1).findViewById<TextView>(R.id.tf_manage_locations_location_name).text.toString())

        // Select on row 1 both opens the details screen and stores 1 as the selected index.
        activity.tap(R.id.btn_select_location, 1)
        assertEquals(R.id.locationDetailsFragment, activity.destination())
        assertEquals("Cronulla", activity.findViewById<EditText>(R.id.tf_locationdetails_location).text.toString())
        assertEquals(1, stored()!!.selected)

        activity.onBackPressedDispatcher.onBackPressed()
        idleMain()
        // Deleting row 0 leaves only Cronulla, both in the adapter and in storage.
        activity.tap(R.id.btn_delete_location, 0)
        assertEquals(1, activity.findViewById<ListView>(R.id.listview_manage_locations).adapter.count)
        assertEquals(listOf("Cronulla"), stored()!!.locations.map { it.name })

        // The add button goes to the map.
        activity.tap(R.id.btn_selectlocation)
        assertEquals(R.id.googleMapsFragment, activity.destination())
    }

    @Test
    fun detailsShowTheLocationAndKeepEditsAcrossARestart() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison", "Botany Bay"))
        val activity = startApp()
        activity.openFromDrawer(R.id.jalleRexFragment)
        activity.tap(R.id.btn_select_location, 0)
        // Shown as latitude / longitude with the saved digits.
        assertEquals("-33.8688 / 151.2093", activity.findViewById<TextView>(R.id.tf_locationdetails_latlng).text.toString())
        // The map fragment sits two levels down: the nav host's current screen, then that screen's
        // own child fragment manager.
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .primaryNavigationFragment!!.childFragmentManager.findFragmentById(R.id.location_details_map) as SupportMapFragment)
            .getMapAsync { map = it }
        // Idling runs the getMapAsync callback, which sets map.
        idleMain()
        assertEquals(listOf(LatLng(-33.8688, 151.2093)), map!!.markers.map { it.position })

        // Index 1 is Botany Bay.
        activity.findViewById<Spinner>(R.id.spinner_locationdetails_tidestation).setSelection(1)
        idleMain()
        activity.findViewById<EditText>(R.id.tf_locationdetails_location).setText("Home bay")
        // Back alone saves the edits; no save button is clicked.
        activity.onBackPressedDispatcher.onBackPressed()
        idleMain()
        val saved = stored()!!.locations.single()
        assertEquals("Home bay", saved.name)
        assertEquals(1, saved.selectedTideStation)
    }
}
