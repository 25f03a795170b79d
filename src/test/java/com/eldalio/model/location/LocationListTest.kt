package com.eldalio.model.location

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationListTest {
    private fun place(n: String, lat: Double, lng: Double) = Location().apply { name = n; latitude = lat; longitude = lng }
    private fun station(n: String) = TideStation().apply { name = n }

    @Test
    fun selectionNeedsNameAndCoordinatesAndFallsBackToTheFirst() {
        val list = LocationList()
        assertNull(list.getSelectedLocation())
        val sydney = place("Sydney", -33.869, 151.209)
        val cronulla = place("Cronulla", -34.058, 151.152)
        list.locations.addAll(listOf(sydney, cronulla, place("Cronulla", -34.058, 151.152)))

        list.setSelected(place("Cronulla", -34.058, 151.152))
        assertEquals(1, list.selected)                                 // the first match wins
        list.setSelected(place("Cronulla", -34.058, 151.153))
        list.setSelected(place("Home", -34.058, 151.152))
        assertSame(cronulla, list.getSelectedLocation())               // near misses keep the selection

        list.selected = 3
        assertSame(sydney, list.getSelectedLocation())
        list.selected = -1
        assertSame(sydney, list.getSelectedLocation())

        list.selected = 1
        val back = Gson().fromJson(list.toJson(), LocationList::class.java)
        assertEquals("Cronulla", back.getSelectedLocation()?.name)
        assertEquals(3, back.locations.size)
    }

    @Test
    fun tideStationIsChosenByNameAndMissingWhenOutOfRange() {
        val place = place("Sydney", -33.869, 151.209)
        assertNull(place.selectedStation)
        place.stations = arrayOf(station("Fort Denison"), station("Botany Bay"), station("Botany Bay"))
        place.setSelectedTideStation(station("Botany Bay"))
        assertEquals(2, place.selectedTideStation)                     // the last match wins
        place.setSelectedTideStation(station("Nowhere"))
        assertEquals(2, place.selectedTideStation)
        place.selectedTideStation = 3
        assertNull(place.selectedStation)
        place.selectedTideStation = 0
        assertEquals("Fort Denison", place.selectedStation?.name)
    }

}
