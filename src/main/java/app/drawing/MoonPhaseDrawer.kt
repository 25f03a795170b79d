/*
 * Paints a moon phase as a disc in the background color, covered by a foreground shape. That shape
 * is bounded by half the disc's outline and half an ellipse whose horizontal radius is ellipseRX.
 * The phase name picks the two colors, the ellipse width and which side the shape lies on.
 * Unmatched names, including null, keep yellow and black with a full-width ellipse.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF

internal class MoonPhaseDrawer(private val canvas: Canvas, private val center: Point, private val radius: Int) {
    fun drawMoonPhase(phase: String?) {
        var ellipseRX = radius
        var sstart = 90
        var bgcolor = Color.YELLOW
        var fgcolor = Color.BLACK

        // With ellipseRX equal to radius the ellipse is the circle itself, so the shape has no
        // area and New Moon, Full Moon and unmatched names give a plain disc. With ellipseRX 0 the
        // ellipse collapses to the vertical diameter and fills exactly half.
        when (phase) {
            "New Moon" -> {
                bgcolor = Color.BLACK
                fgcolor = Color.BLACK
                ellipseRX = radius
                sstart = -90
            }

            "Full Moon" -> {
                bgcolor = Color.YELLOW
                fgcolor = Color.YELLOW
                ellipseRX = radius
            }

            "First Quarter Moon" -> {
                bgcolor = Color.BLACK
                fgcolor = Color.YELLOW
                ellipseRX = 0
                sstart = -90
            }

            "Third Quarter Moon" -> {
                bgcolor = Color.YELLOW
                fgcolor = Color.BLACK
                ellipseRX = 0
                sstart = -90
            }

            "Waxing Crescent" -> {
                bgcolor = Color.BLACK
                fgcolor = Color.YELLOW
                ellipseRX = radius
                // Integer division leaves radius minus half of it, for example 41 - 20 = 21, so
                // the shape is a crescent.
                ellipseRX -= ellipseRX / 2
                sstart = -90
            }

            "Waxing Gibbous" -> {
                bgcolor = Color.YELLOW
                fgcolor = Color.BLACK
                ellipseRX = radius
                ellipseRX -= ellipseRX / 2
                sstart = 90
            }

            "Waning Crescent" -> {
                bgcolor = Color.BLACK
                fgcolor = Color.YELLOW
                ellipseRX = radius
                ellipseRX -= ellipseRX / 2
                sstart = 90
            }

            "Waning Gibbous" -> {
                bgcolor = Color.YELLOW
                fgcolor = Color.BLACK
                ellipseRX = radius
                ellipseRX -= ellipseRX / 2
                sstart = -90
            }

            else -> {
                bgcolor = Color.YELLOW
                sstart = -90
            }
        }


        val moonPaint = Paint()
        moonPaint.style = Paint.Style.FILL
        moonPaint.isAntiAlias = true

        moonPaint.color = bgcolor
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius.toFloat(), moonPaint)

        moonPaint.color = fgcolor


        val innerRect = RectF(
            (center.x - radius).toFloat(),
            (center.y - radius).toFloat(),
            (center.x + radius).toFloat(),
            (center.y + radius).toFloat()
        )
        val outerRect = RectF(
            (center.x - ellipseRX).toFloat(),
            (center.y - radius).toFloat(),
            (center.x + ellipseRX).toFloat(),
            (center.y + radius).toFloat()
        )

        val moonPhasePath = Path()
        // Angles grow clockwise because y points down: a start of -90 sweeps from the top over the
        // right side to the bottom, and 90 sweeps from the bottom over the left side to the top.
        moonPhasePath.arcTo(innerRect, sstart.toFloat(), 180f)
        // Starts where the first arc ended and sweeps back on the same side, closing the region
        // between circle and ellipse.
        moonPhasePath.arcTo(outerRect, -sstart.toFloat(), -180f)

        canvas.drawPath(moonPhasePath, moonPaint)
    }
}
