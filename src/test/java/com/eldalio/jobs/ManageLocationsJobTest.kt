package com.eldalio.jobs

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.eldalio.jobs.ScreensTestSupport.currentFragment
import com.eldalio.jobs.ScreensTestSupport.destination
import com.eldalio.jobs.ScreensTestSupport.openFromDrawer
import com.eldalio.jobs.ScreensTestSupport.place
import com.eldalio.jobs.ScreensTestSupport.save
import com.eldalio.jobs.ScreensTestSupport.stored
import com.eldalio.MainActivity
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
    private fun MainActivity.rows() = findViewById<ListView>(R.id.listview_manage_locations)

    private fun MainActivity.tapRow(position: Int, button: Int) {
        val list = rows()
        list.adapter.getView(position, null, list).findViewById<Button>(button).performClick()
        idleMain()
    }

    @Test
    fun manageListSelectsDeletesAndAddsLocations() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison"), place("Cronulla", -34.0587, 151.1522, "Port Hacking"))
        val activity = ScreensTestSupport.launch()
        activity.openFromDrawer(R.id.jalleRexFragment)
        val list = activity.rows()
        assertEquals(listOf("Sydney", "Cronulla"), (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tf_manage_locations_location_name).text.toString()
        })

        activity.tapRow(1, R.id.btn_select_location)
        assertEquals(R.id.locationDetailsFragment, activity.destination())
        assertEquals("Cronulla", activity.findViewById<EditText>(R.id.tf_locationdetails_location).text.toString())
        assertEquals(1, stored()!!.selected)

        activity.onBackPressedDispatcher.onBackPressed()
        idleMain()
        activity.tapRow(0, R.id.btn_delete_location)
        assertEquals(1, activity.rows().adapter.count)
        assertEquals(listOf("Cronulla"), stored()!!.locations.map { it.name })

        activity.findViewById<Button>(R.id.btn_selectlocation).performClick()
        idleMain()
        assertEquals(R.id.googleMapsFragment, activity.destination())
    }

    @Test
    fun detailsShowTheLocationAndKeepEditsAcrossARestart() {
        save(place("Sydney", -33.8688, 151.2093, "Fort Denison", "Botany Bay"))
        val activity = ScreensTestSupport.launch()
        activity.openFromDrawer(R.id.jalleRexFragment)
        activity.tapRow(0, R.id.btn_select_location)

        assertEquals("-33.8688 / 151.2093", activity.findViewById<TextView>(R.id.tf_locationdetails_latlng).text.toString())
        val spinner = activity.findViewById<Spinner>(R.id.spinner_locationdetails_tidestation)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(2, spinner.adapter.count)
        var map: GoogleMap? = null
        (activity.currentFragment().childFragmentManager.findFragmentById(R.id.location_details_map) as SupportMapFragment)
            .getMapAsync { map = it }
        idleMain()
        assertEquals(listOf(LatLng(-33.8688, 151.2093)), map!!.markers.map { it.position })

        spinner.setSelection(1)
        idleMain()
        activity.findViewById<EditText>(R.id.tf_locationdetails_location).setText("Home bay")
        activity.recreate()
        idleMain()
        val saved = stored()!!.locations.single()
        assertEquals("Home bay", saved.name)
        assertEquals(1, saved.selectedTideStation)
    }
}
