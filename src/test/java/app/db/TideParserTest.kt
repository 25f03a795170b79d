/*
 * Checks how TideParser turns a month of server JSON into lists of tides keyed by date. It also
 * checks how TideResponseListener reports the result and caches it, and how TideTimesApplier
 * copies one day's tides into a computed FishingTime. The cache file name comes from
 * TideCache.buildFileName, so the test can check the file that a response leaves behind.
 */
package app.db

import com.eldalio.model.location.Location
import com.eldalio.model.location.TideStation
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TideParserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cache = TideCache(app)
    private val parser = TideParser(app, cache)
    private val station = TideStation().apply { name = "Fort Denison" }

    /**
     * The dates have no zero padding and come out of order. One day is empty, one key is not a
     * date, and one tide has an extra "col" field.
     */
    private val month = """{"2024-6-2":[{"tide":"high","time":"03:10","level":"1.61 m"}],
        "2024-6-1":[{"tide":"low","time":"02:12","col":"#FF0000","level":"0.41 m"},{"tide":"high","time":"08:30","level":"1.55 m"}],
        "2024-6-3":[],"caller":"x"}"""

    /**
     * result!! depends on the listener calling back synchronously inside onResponse.
     */
    private fun respond(json: String): Result<TideResult> {
        var result: Result<TideResult>? = null
        TideResponseListener(parser, station, 2024, 6) { result = it }.onResponse(JSONObject(json))
        return result!!
    }

    @Test
    fun parsesDatedTidesInOrderAndSkipsOtherKeysAndEmptyDays() {
        // Only keys with at least one tide are kept, so "2024-6-3" and "caller" are dropped.
        val tides = parser.parseTides(JSONObject(month))
        assertEquals(setOf("2024-6-1", "2024-6-2"), tides.keys)
        val first = tides.getValue("2024-6-1")
        assertEquals(listOf("low", "high"), first.map { it.tide })
        assertEquals(listOf("02:12", "08:30"), first.map { it.time })
        assertEquals("0.41 m", first[0].level)
        assertTrue(parser.parseTides(JSONObject("{}")).isEmpty())
    }

    @Test
    fun serverAnswerIsSortedByDateAndCachedOnlyWhenItParses() {
        val file = File(app.filesDir, cache.buildFileName(2024, 6, station.name))
        // A tide without a level makes the whole answer fail, and then nothing is written to the
        // file or to the memory cache.
        val bad = respond("""{"2024-6-1":[{"tide":"low","time":"02:12"}]}""")  // no level
        assertTrue(bad.isFailure)
        assertFalse(file.exists())
        assertTrue(cache.memoryCache.isEmpty())

        val good = respond(month).getOrThrow()
        // The keys come back in date order even though the JSON lists 6-2 first.
        assertEquals(listOf("2024-6-1", "2024-6-2"), good.tidesByDate.keys.toList())
        // The file holds the JSON as org.json serialises it again, not the raw response text.
        assertEquals(JSONObject(month).toString(), file.readText())

        // The clock takes a day's tides from the answer under the date as the data writes it.
        val calc = FishingTimeCalculator(parser)
        val day = calc.calculateFishingTime(2024, 6, 1,
            Location().apply { latitude = -33.8547; longitude = 151.2257; timezone = "Australia/Sydney" })
        // The day's tides are looked up under the unpadded key "2024-6-1". The empty lambda is the
        // completion callback, which this test does not need.
        TideTimesApplier(calc, 2024, 6, 1, day) {}.invoke(good)
        assertEquals(listOf("02:12", "08:30"), day.tideTimes.map { it.time })
    }
}
