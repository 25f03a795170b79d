package com.eldalio.jobs

import android.content.Context
import app.location.fetch.LocationRepository
import com.eldalio.MainActivity
import com.eldalio.model.location.Location
import com.eldalio.model.location.LocationList
import com.eldalio.model.location.TideStation
import com.fishingtimesfree.R
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment

/** Helpers for the screen jobs (calendar, locations, settings, upgrade, help, about, import). */
object ScreensTestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun place(name: String, lat: Double, lng: Double, vararg stations: String) = Location().apply {
        this.name = name
        latitude = lat
        longitude = lng
        timezone = "Australia/Sydney"
        this.stations = stations.map { TideStation().apply { this.name = it } }.toTypedArray()
    }

    /** Stores the locations as the app does. */
    fun save(vararg locations: Location, selected: Int = 0) {
        LocationRepository.cachedLocations = LocationList().apply {
            this.locations = arrayListOf(*locations)
            this.selected = selected
        }
        LocationRepository(app).saveLocations()
    }

    fun stored(): LocationList? = Gson().fromJson(
        app.getSharedPreferences("com.eldalio", Context.MODE_PRIVATE).getString("locations", null),
        LocationList::class.java)

    /** Taps a drawer item. */
    fun MainActivity.openFromDrawer(destination: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(destination, 0)
        idleMain()
    }

    fun MainActivity.destination() = navController().currentDestination?.id
}
