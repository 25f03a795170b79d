/*
 * Fills a pie slice of the circle around the given center, between two angles measured clockwise
 * from +X, in whatever color is set at draw time.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF

internal class SectorDrawer(private val canvas: Canvas, center: Point, var radius: Float) {
    private var centerX = 0f
    private var centerY = 0f
    var color: Int = Color.WHITE

    init {
        this.centerX = center.x.toFloat()
        this.centerY = center.y.toFloat()
    }

    fun drawSector(fromAngle: Float, toAngle: Float) {
        val circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.color = color
        // pointOnCircle truncates to whole pixels, so the edge line may start up to a pixel away
        // from the arc's exact start.
        val startPoint = pointOnCircle(centerX.toDouble(), centerY.toDouble(), radius.toDouble(), fromAngle.toDouble())
        val rectangle = RectF(
            centerX - radius, centerY - radius,
            centerX + radius, centerY + radius
        )

        val path = Path()
        path.moveTo(centerX, centerY)
        path.lineTo(startPoint.x.toFloat(), startPoint.y.toFloat())
        // The sweep is kept positive: when fromAngle exceeds toAngle the slice wraps past 0, so
        // 300 to 60 sweeps 60 + 360 - 300 = 120 degrees clockwise.
        path.arcTo(rectangle, fromAngle, (if (fromAngle > toAngle) toAngle + 360 else toAngle) - fromAngle)
        path.lineTo(centerX, centerY)
        canvas.drawPath(path, circlePaint)
    }
}
