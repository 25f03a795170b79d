/*
 * Fills the old SQLite location table by hand and launches the app. It then checks that the rows
 * move, in order, into the list stored in preferences, and that the old table is empty afterwards.
 */
package com.eldalio.jobs

import android.content.ContentValues
import app.db.LocationDatabaseHelper
import com.eldalio.jobs.ScreensTestSupport.destination
import com.fishingtimesfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportJobTest {
    @Test
    fun oldDatabaseLocationsAreImportedWithTheFirstSelectedOne() {
        val db = LocationDatabaseHelper(ScreensTestSupport.app)
        // Rows are name:geonameid:station; the first is flagged 0 and the others 1, and flags
        // 0,1,1 are expected to give selected index 1 (Cronulla).
        for ((i, row) in listOf("Home:2147714:Botany Bay", "Cronulla:2170581:Port Hacking", "Manly:2158767:Fort Denison").withIndex()) {
            val (name, geonameid, station) = row.split(":")
            db.writableDatabase.insert("location_store", null, ContentValues().apply {
                put("name", name); put("geonameid", geonameid); put("lat", 0.0); put("lng", 0.0)
                put("stationname", station); put("selected", if (i == 0) 0 else 1)
            })
        }
        val activity = startApp()
        // The import can finish after the first frame, so the test waits for both the stored list
        // and the clock screen.
        waitUntil { stored() != null && activity.destination() == R.id.selmebexClockFragment }

        val imported = stored()!!
        assertEquals(listOf("Home", "Cronulla", "Manly"), imported.locations.map { it.name })
        assertEquals(1, imported.selected)
        // The old station name becomes the location's selected station.
        assertEquals("Botany Bay", imported.locations[0].selectedStation?.name)
        assertEquals(0, db.locations.size)
    }
}
