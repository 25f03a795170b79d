package app.db

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TideCacheTest {
    @Test
    fun savedTidesReadBackUnderTheNameALookupBuilds() {
        val app = RuntimeEnvironment.getApplication()
        val json = """{"2024-06-01":[{"tide":"high","time":"08:30","level":"1.55 m"}]}"""
        val saver = TideCache(app)
        saver.saveTideTimes(2024, 6, "Fort Denison", json + "  ")
        saver.saveTideTimes(2024, 6, "Fort Denison", json)                // replaces, no leftover bytes
        assertEquals(json, saver.memoryCache[saver.buildFileName(2024, 6, "Fort Denison")])

        // A new cache, as after a restart, finds the file by the name it builds itself.
        val reader = TideCache(app)
        val text = File(app.filesDir, reader.buildFileName(2024, 6, "Fort Denison")).readText()
        assertEquals(json, text)
        val tides = TideParser(app, reader).parseTides(JSONObject(text))
        assertEquals("08:30", tides.getValue("2024-06-01")[0].time)

        // "Foça" is "Rm/Dp2E=" in plain Base64; its file still lies directly in filesDir.
        saver.saveTideTimes(2024, 6, "Foça", json)
        val foca = File(app.filesDir, reader.buildFileName(2024, 6, "Foça"))
        assertEquals(json, foca.readText())
        assertEquals(app.filesDir, foca.parentFile)

        assertNotEquals(reader.buildFileName(2024, 6, "Fort Denison"), reader.buildFileName(2024, 7, "Fort Denison"))
        assertNotEquals(reader.buildFileName(2024, 6, "Fort Denison"), reader.buildFileName(2024, 6, "Botany Bay"))
    }
}
