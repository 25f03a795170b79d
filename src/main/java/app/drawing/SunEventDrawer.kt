/*
 * Draws a half sun on the horizontal line through center: a yellow half-disc with a thin black
 * outline and seven red rays every 30 degrees from 0 to 180. A position of "rise" puts the half
 * above center, and any other string puts it below.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF

class SunEventDrawer(private var center: Point, radius: Float, private var canvas: Canvas) {
    /**
     * Three quarters of the given radius; the rays reach 1.5 times this value, which is 1.125
     * times the radius passed in.
     */
    private var radius: Float = radius * 0.75f


    fun drawSunEvent(position: String) {
        val circlePaint = Paint()
        circlePaint.isAntiAlias = true

        val range = if (position == "rise") -180f else 180f

        // Draw body
        val rectangle = RectF(
            center.x - radius,
            center.y - radius,
            center.x + radius,
            center.y + radius
        )
        circlePaint.color = Color.YELLOW
        circlePaint.style = Paint.Style.FILL

        // A negative sweep runs counterclockwise on screen, from +X over the top to -X, which is
        // why "rise" draws the upper half.
        canvas.drawArc(rectangle, 0f, range, true, circlePaint)
        circlePaint.color = Color.BLACK
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = 0.5f

        canvas.drawArc(rectangle, 0f, range, true, circlePaint)

        // Draw spikes
        circlePaint.strokeWidth = 2f
        circlePaint.color = Color.RED
        for (arc in 0..180 step 30) {
            // Rays are negated for "rise" so they fan over the same upper half as the disc.
            val a = if (position == "rise") -arc else arc
            val p1 = pointOnCircle(
                center.x.toDouble(),
                center.y.toDouble(),
                radius.toDouble(),
                a.toDouble()
            )
            val p2 = pointOnCircle(
                center.x.toDouble(),
                center.y.toDouble(),
                (radius / 2 + radius).toDouble(),
                a.toDouble()
            )
            canvas.drawLine(p1.x.toFloat(), p1.y.toFloat(), p2.x.toFloat(), p2.y.toFloat(), circlePaint)
        }
    }
}
