/*
 * Holds one period between two time strings, with a type and flags for touching sunrise or sunset.
 */
package com.eldalio.model

import androidx.annotation.Keep

@Keep
class SelmebexTime(val from: String, val to: String, val type: String, val atSunrise: Boolean, val atSunset: Boolean) : Comparable<SelmebexTime> {
    fun hasSunEvent(): Boolean {
        return atSunrise || atSunset
    }

    override fun compareTo(other: SelmebexTime): Int {
        // Compares as text, so "9:00" sorts after "10:00"; only zero-padded times sort in clock
        // order.
        return from.compareTo(other.from)
    }
}
