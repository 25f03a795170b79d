/*
 * Checks the two response listeners of LocationRepository: place lookup for a tapped map point,
 * and saved-location search by query text. Both fill static caches, so each test starts by
 * clearing them. A result of null means that no place was found or that the answer could not be
 * read.
 */
package app.location.fetch

import com.eldalio.model.location.Location
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryTest {
    private val sydney = """{"name":"Sydney","geonameid":2147714,"country":"Australia","timezone":"Australia/Sydney",
        "latitude":-33.86785,"longitude":151.20732,"stations":[{"name":"Fort Denison","distance":2}],"selectedTideStation":0}"""

    @Before
    fun clearCaches() {
        // The caches live on the companion object and outlive each repository instance, so entries
        // from one test would leak into the next.
        LocationRepository.locationCache.clear()
        LocationRepository.locationListCache.clear()
    }

    private fun fetched(at: LatLng, response: String): Location? {
        // The result starts as a non-null value, so a null afterwards proves the listener reported
        // null.
        var result: Location? = Location()
        LocationRepository.LocationFetchListener(at, { result = it }).onResponse(response)
        return result
    }

    private fun saved(response: String): ArrayList<Location>? {
        var result: ArrayList<Location>? = ArrayList()
        val repo = LocationRepository(RuntimeEnvironment.getApplication())
        SavedLocationsListener<String>(repo, "syd", { result = it }).onResponse(response)
        return result
    }

    @Test
    fun placeLookupKeepsTheTappedPointRoundedAndTreatsGeonameid0AsNoPlace() {
        val tapped = LatLng(-33.86884, 151.20926)
        val place = fetched(tapped, sydney)!!
        assertEquals("Sydney", place.name)
        // The coordinates come from the tapped point rounded to three decimals, for example
        // -33.86884 to -33.869, and not from the latitude and longitude in the response.
        assertEquals(-33.869 to 151.209, place.latitude to place.longitude)
        assertEquals("Fort Denison", place.selectedStation?.name)
        // The cache entry is the same object that was handed to the callback and is keyed by the
        // exact tapped LatLng.
        assertSame(place, LocationRepository.locationCache[tapped])

        val sea = LatLng(-30.0, 160.0)
        // A geonameid of 0 and a non-JSON body both give null, and neither is cached.
        assertNull(fetched(sea, """{"geonameid":0}"""))
        assertNull(fetched(sea, "<html>busy</html>"))
        assertFalse(LocationRepository.locationCache.containsKey(sea))
    }

    @Test
    fun searchResultsAreCachedUnderTheQueryAndFailuresGiveNull() {
        val found = saved("[$sydney]")!!
        assertEquals(listOf("Sydney"), found.map { it.name })
        // A search result is cached under the query string, as the same list instance.
        assertSame(found, LocationRepository.locationListCache["syd"])

        LocationRepository.locationListCache.clear()
        // An object instead of an array and the literal "null" both give null, and neither leaves
        // a cache entry.
        assertNull(saved("""{"error":"busy"}"""))
        assertNull(saved("null"))
        assertFalse(LocationRepository.locationListCache.containsKey("syd"))
    }
}
