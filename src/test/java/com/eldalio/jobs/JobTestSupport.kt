package com.eldalio.jobs

import android.os.Looper
import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.location.fetch.LocationRepository
import com.eldalio.MainActivity
import com.eldalio.model.location.Location
import com.eldalio.model.location.LocationList
import com.eldalio.model.location.TideStation
import com.fishingtimesfree.R
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until the condition holds, for answers that come from the stand-in server. */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idleMain()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/**
 * Launches MainActivity as the manifest does; the repository's process-wide caches start empty, and
 * lifecycle's AndroidViewModelFactory forgets the Application of an earlier test that it keeps in a
 * static (else FishingViewModel would use that test's preferences).
 */
fun startApp(): MainActivity = launch().get()

/** As startApp(), keeping the controller that can stop or recreate the activity. */
fun launch(): ActivityController<MainActivity> {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    LocationRepository.cachedLocations = LocationList()
    LocationRepository.locationCache.clear()
    LocationRepository.locationListCache.clear()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idleMain()
    return controller
}

fun MainActivity.navController(): NavController = findNavController(R.id.nav_host_fragment)

fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idleMain()
}

/** A saved location with the named tide stations of the stand-in server. */
fun place(name: String, lat: Double, lng: Double, vararg stations: String, timezone: String = "Australia/Sydney") =
    Location().apply {
        this.name = name
        latitude = lat
        longitude = lng
        this.timezone = timezone
        this.stations = stations.map { TideStation().apply { this.name = it } }.toTypedArray()
    }

/** Stores the locations as the app does; startApp() then reads them back. */
fun save(vararg locations: Location, selected: Int = 0) {
    LocationRepository.cachedLocations = LocationList().apply {
        this.locations = arrayListOf(*locations)
        this.selected = selected
    }
    LocationRepository(RuntimeEnvironment.getApplication()).saveLocations()
}

/** The saved locations as the app stored them. */
fun stored(): LocationList? = Gson().fromJson(
    RuntimeEnvironment.getApplication().getSharedPreferences("com.eldalio", Context.MODE_PRIVATE).getString("locations", null),
    LocationList::class.java)
