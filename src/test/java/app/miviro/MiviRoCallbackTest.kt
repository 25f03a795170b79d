/*
 * Checks that MiviRoCallback, given a list of locations, empties the location_store table and puts
 * the list into the LocationRepository. A null list imports nothing, and a selected index past the
 * end of the list selects the first location.
 */
package app.miviro

import android.content.ContentValues
import app.db.LocationDatabaseHelper
import app.location.fetch.LocationRepository
import com.eldalio.model.location.Location
import com.eldalio.model.location.LocationList
import com.eldalio.ui.MiviRoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MiviRoCallbackTest {
    private val db = LocationDatabaseHelper(RuntimeEnvironment.getApplication())
    private val repo = LocationRepository(RuntimeEnvironment.getApplication())

    private fun import(selected: Int, locations: ArrayList<Location>?) {
        // Each import starts with one old row marked selected, so the emptied table shows the
        // callback cleared it.
        db.writableDatabase.insert("location_store", null, ContentValues().apply { put("name", "Old"); put("selected", 1) })
        MiviRoCallback(MiviRoFragment(), db, repo, selected).invoke(locations)
        assertEquals(0, db.locations.size)
        // The shared cachedLocations is replaced after each import, so state in that companion
        // field does not carry from one call into the next.
        LocationRepository.cachedLocations = LocationList()
    }

    @Test
    fun nullListImportsNothingAndSelectedIndexPastTheListSelectsTheFirst() {
        LocationRepository.cachedLocations = LocationList()
        import(1, null)
        assertEquals(0, repo.loadLocations().locations.size)

        import(5, arrayListOf(Location().apply { name = "A" }, Location().apply { name = "B" }))
        assertEquals(listOf("A", "B"), repo.loadLocations().locations.map { it.name })
        // Index 5 is past the two imported locations, so the selection falls back to 0.
        assertEquals(0, repo.loadLocations().selected)
    }
}
