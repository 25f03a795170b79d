/*
 * Draws one small clock icon chosen by the iconType attribute, which is read from XML once at
 * construction. onDraw anchors the shape at the bottom centre of the view with a radius of half
 * the width. Value 0 hands off to SunEventDrawer, value 1 draws an outlined yellow half disk, and
 * any other value draws nothing.
 */
package com.eldalio.clock

import app.drawing.SunEventDrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fishingtimesfree.R

class ClockIconView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var iconType = 0

    init {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.ClockIconView, 0, 0)
        try {
            iconType = typedArray.getInteger(R.styleable.ClockIconView_iconType, 0)
        } finally {
            // Recycling in finally releases the typed array even if reading the attribute throws.
            typedArray.recycle()
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 100x50 view gives centre (50,50) and radius 50, so the upper half circle exactly
        // touches the top edge.
        val centerPoint = Point(width / 2, height)
        val iconRadius = width / 2

        if (iconType == 0) { // sunrise icon

            val sunEventDrawer = SunEventDrawer(centerPoint, iconRadius.toFloat(), canvas)
            sunEventDrawer.drawSunEvent("rise")

        }
        if (iconType == 1) { // moonrise icon

            val arcPaint = Paint()
            arcPaint.isAntiAlias = true
            // Sweeping -180 from 0 degrees goes counterclockwise from the right, over the top, to
            // the left, which draws the upper half.
            val rot = -180
            val oval = RectF((centerPoint.x - iconRadius).toFloat(), (centerPoint.y - iconRadius).toFloat(),
                    (centerPoint.x + iconRadius).toFloat(), (centerPoint.y + iconRadius).toFloat())
            arcPaint.color = Color.YELLOW
            arcPaint.style = Paint.Style.FILL
            canvas.drawArc(oval, 0f, rot.toFloat(), true, arcPaint)
            arcPaint.color = Color.BLACK
            arcPaint.style = Paint.Style.STROKE
            arcPaint.strokeWidth = .5f
            // Drawing the same arc again as a stroke outlines it, including the diameter, because
            // useCenter is true.
            canvas.drawArc(oval, 0f, rot.toFloat(), true, arcPaint)

        }

    }
}
