/*
 * Covers picking a location on the map. Each test starts from the welcome screen with nothing
 * saved and taps through to the map. Tapping the map looks up the place at the camera target and
 * opens the confirm screen with a name, coordinates, timezone and nearby stations. Saving stores
 * and selects the location and returns to the clock. A device fix set through deviceAt moves the
 * target, and a search moves it to the first result. The helpers find fragments through the nav
 * host, so they only work while the expected screen is current.
 */
package com.eldalio.jobs

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import app.ads.ViewIds
import app.location.fetch.LocationRepository
import com.eldalio.MainActivity
import com.eldalio.jobs.ClockJobFixtures.text
import com.eldalio.ui.picklocation.MapsFragment
import com.fishingtimesfree.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.util.TimeZone

/** Picking a location on the map: tap, search, detect, map type, confirm and save. */
@RunWith(RobolectricTestRunner::class)
class MapsJobTest {
    /**
     * Read on each use so it is the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * With no save() before startApp() the app opens on the welcome screen, whose continue button
     * leads to the map.
     */
    private fun openMap(): MainActivity = startApp().apply {
        findViewById<Button>(ViewIds.btn_welcome_continue).performClick()
        idleMain()
        assertEquals(R.id.googleMapsFragment, navController().currentDestination?.id)
    }

    /**
     * The cast fails unless the map screen is the nav host's current fragment.
     */
    private fun MainActivity.mapsFragment() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as MapsFragment

    /** A tap without a touch point lands on the camera target, the centre of the map. */
    private fun MainActivity.tapMap() {
        (mapsFragment().childFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment).requireView().performClick()
        idleMain()
    }

    /**
     * The place lookup is asynchronous, so poll until navigation reaches the confirm screen.
     */
    private fun MainActivity.awaitConfirm() = waitUntil { navController().currentDestination?.id == R.id.confirmLocationFragment }

    /**
     * Grants both location permissions and plants a GPS fix at the given point, with its time set
     * to now; it has to run before openMap so the map starts there.
     */
    private fun deviceAt(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test
    fun tapLooksUpThePlaceAndSaveStoresAndSelectsItWithTheChosenStation() {
        val activity = openMap()
        activity.tapMap() // the map opens near Sydney (-34, 151): Cronulla is the nearest place
        activity.awaitConfirm()
        assertEquals("Cronulla", activity.text(R.id.tf_edit_location))
        // A whole-degree target prints as -34.0 / 151.0.
        assertEquals("-34.0 / 151.0", activity.text(R.id.tf_latlng))
        assertEquals("Australia/Sydney", activity.text(R.id.tf_timezone_label))

        activity.findViewById<EditText>(R.id.tf_edit_location).setText("Home beach")
        val stations = activity.findViewById<Spinner>(R.id.spinner_dialog_stationname)
        // The nearest station is preselected at index 0.
        assertEquals("Port Hacking", (stations.selectedItem as com.eldalio.model.location.TideStation).name)
        stations.setSelection(1) // Botany Bay
        idleMain()
        activity.findViewById<Button>(R.id.btn_save_location).performClick()
        idleMain()

        // Saving returns to the clock and makes the new location the selected one.
        assertEquals(R.id.selmebexClockFragment, activity.navController().currentDestination?.id)
        val saved = stored()!!.getSelectedLocation()!!
        assertEquals("Home beach", saved.name)
        assertEquals("Botany Bay", saved.selectedStation?.name)
    }

    @Test
    fun searchMovesTheMapToTheFirstPlaceFoundOrSaysThereIsNone() {
        val activity = openMap()
        val search = activity.findViewById<EditText>(R.id.tf_search_map)
        search.setText("Atlantis")
        activity.findViewById<View>(R.id.btn_search_map_right).performClick()
        // A search with no match raises a dialog titled "No result"; the wait covers the
        // asynchronous answer.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "No result" }

        search.setText("Canberra")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The progress view hides once the search answer is in.
        waitUntil { activity.findViewById<View>(R.id.progress_view).visibility == View.GONE }
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // the same query again is answered from the cache
        // LocationRepository logs this under its class name when a repeated query is served from
        // its cache.
        assertTrue(ShadowLog.getLogsForTag(LocationRepository::class.java.name).any { it.msg == "Cached Location Search" })
        activity.tapMap()
        activity.awaitConfirm()
        assertEquals("Canberra", activity.text(R.id.tf_edit_location))
        // Canberra has no tide station within reach: the station row is hidden
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tideselection).visibility)
    }

    @Test
    fun detectedDeviceLocationCentresTheMap() {
        deviceAt(-34.9285, 138.6007)
        val activity = openMap()
        activity.tapMap()
        activity.awaitConfirm()
        assertEquals("Adelaide", activity.text(R.id.tf_edit_location))
        assertEquals("Australia/Adelaide", activity.text(R.id.tf_timezone_label))
    }

    @Test
    fun withoutAPlaceOrOfflineTheTapMakesANumberedLocationAtRoundedCoordinates() {
        deviceAt(-40.12345, 160.98765) // open sea: no place within 30 km
        val activity = openMap()
        activity.tapMap()
        activity.awaitConfirm()
        assertEquals("New Location 1", activity.text(R.id.tf_edit_location))
        // Coordinates are rounded to three decimals: -40.12345 gives -40.123 and 160.98765 gives
        // 160.988.
        assertEquals("-40.123 / 160.988", activity.text(R.id.tf_latlng))
        // With no place found, the timezone falls back to the JVM default.
        assertEquals(TimeZone.getDefault().id, activity.text(R.id.tf_timezone_label))
        activity.findViewById<Button>(R.id.btn_save_location).performClick()
        idleMain()

        // add another from the clock's location list, offline: the map reopens at the saved pick
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Back on the clock after saving, the spinner's last entry opens the map.
        val locations = activity.findViewById<Spinner>(ViewIds.location_spinner)
        locations.setSelection(locations.adapter.count - 1) // "add location..."
        idleMain()
        activity.tapMap()
        // No waitUntil: offline, the tap reaches the confirm screen within the idle.
        assertEquals(R.id.confirmLocationFragment, activity.navController().currentDestination?.id)
        // With one numbered location saved, the next is numbered 2, at the same rounded point
        // where the map reopened.
        assertEquals("New Location 2", activity.text(R.id.tf_edit_location))
        assertEquals("-40.123 / 160.988", activity.text(R.id.tf_latlng))
    }

    @Test
    fun afterTwoTapsTheMapAsksBeforeAdding() {
        val activity = openMap()
        // The first two taps each reach the confirm screen and go back.
        repeat(2) {
            activity.tapMap()
            activity.awaitConfirm()
            activity.onBackPressedDispatcher.onBackPressed()
            idleMain()
        }
        activity.tapMap()
        // The third tap asks first; the negative button keeps the map open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        assertEquals(R.id.googleMapsFragment, activity.navController().currentDestination?.id)

        activity.tapMap()
        // The fourth tap asks again; confirming goes on to the lookup as before.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Add Location", shadowOf(ask).title)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitConfirm()
        assertEquals("Cronulla", activity.text(R.id.tf_edit_location))
    }

    @Test
    fun chosenMapTypeIsKeptWhenTheMapOpensAgain() {
        val activity = openMap()
        // Runs the menu item's action directly, without opening the overflow menu.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.map_terrain, 0)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, activity.mapsFragment().googleMap?.mapType)

        activity.onBackPressedDispatcher.onBackPressed() // back to the welcome screen
        idleMain()
        activity.findViewById<Button>(ViewIds.btn_welcome_continue).performClick()
        idleMain()
        // Reopened from the welcome screen, the map still uses terrain.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, activity.mapsFragment().googleMap?.mapType)
    }
}
