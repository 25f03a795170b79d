package app.drawing

import android.graphics.Point
import kotlin.math.cos
import kotlin.math.sin

// Shared geometry helpers used by drawing classes.

/**
 * Returns a point on a circle given center coordinates, radius and angle in degrees.
 * Angles: 0 = +X, increasing clockwise (because Y goes down).
 */
fun pointOnCircle(centerX: Double, centerY: Double, radius: Double, angleInDegrees: Double): Point {
    val angle = angleInDegrees * (Math.PI / 180.0)
    // toInt truncates toward zero, so a point can land up to one pixel off.
    val outX = (centerX + radius * cos(angle)).toInt()
    val outY = (centerY + radius * sin(angle)).toInt()
    return Point(outX, outY)
}
