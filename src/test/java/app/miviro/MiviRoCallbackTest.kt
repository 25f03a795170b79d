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
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class MiviRoCallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = LocationDatabaseHelper(app)
    private val repo = LocationRepository(app)

    private fun importInto(selected: Int, locations: ArrayList<Location>?) {
        db.writableDatabase.insert("location_store", null, ContentValues().apply { put("name", "Old"); put("selected", 1) })
        MiviRoCallback(MiviRoFragment(), db, repo, Ref.IntRef().apply { element = selected }).invoke(locations)
        assertEquals(0, db.locations.size)
    }

    @Test
    fun selectedIndexPastTheListSelectsTheFirstAndANullListImportsNothing() {
        LocationRepository.cachedLocations = LocationList()
        importInto(1, null)
        assertEquals(0, repo.loadLocations().locations.size)

        importInto(5, arrayListOf(Location().apply { name = "A" }, Location().apply { name = "B"; latitude = 1.0 }))
        LocationRepository.cachedLocations = LocationList()
        assertEquals(listOf("A", "B"), repo.loadLocations().locations.map { it.name })
        assertEquals(0, repo.loadLocations().selected)
    }
}
