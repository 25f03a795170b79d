/*
 * Plain holder for one day's moon rise, set, up and down times as strings, plus phase name and
 * numeric phase, illumination, age and distance.
 */
package com.eldalio.model

import androidx.annotation.Keep

@Keep
class MoonTimes(
        var rise: String,
        var set: String,
        var up: String,
        var down: String,
        var phaseName: String,
        var phase: Double,
        var illumination: Double,
        var age: Double,
        var distance: Double,
        var moonPhaseTimeStamp: Double
)
