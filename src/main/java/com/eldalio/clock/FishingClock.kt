package com.eldalio.clock

import app.drawing.pointOnCircle
import app.drawing.MoonPhaseDrawer
import app.drawing.SectorDrawer
import app.drawing.SunEventDrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.eldalio.model.FishingTime
import com.eldalio.model.SelmebexTime
import com.eldalio.model.TideTime
import com.fishingtimesfree.R

import java.util.Calendar

/**
 * 24-hour dial built from a FishingTime. Midnight is at the bottom and noon at the top, running
 * clockwise, so one hour spans 15 degrees.
 */
class FishingClock(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Set at the start of every onDraw. The public draw helpers throw if they are called before
     * the first draw pass.
     */
    private lateinit var centerPoint: Point
    private lateinit var canvas: Canvas
    private var radius = 0
    private var fishingTime: FishingTime? = null

    // radius depending on viewport size
    private val computedRadius: Int
        get() = if (width < height) width / 3 else (height / 2.75).toInt()

    // plot selmebex periods if available
    fun drawSelmebexTimes(majors: Array<SelmebexTime>?, minors: Array<SelmebexTime>?) {
        // calculate sector size for different types
        val rm = radius * .8

        // major arcs
        val sd1 = SectorDrawer(canvas, centerPoint, radius.toFloat())
        sd1.color = ContextCompat.getColor(context, R.color.majorColor)
        // Nothing is drawn unless both arrays are present. Minor sectors reach 0.8 of the radius.
        // Entries whose start is "-" have no period and are skipped.
        if (majors != null && minors != null) {

            for (st in majors) {
                if (st.from != "-") sd1.drawSector(timeToAngle(st.from).toFloat(), timeToAngle(st.to).toFloat())
            }

            // minor arcs
            val sd2 = SectorDrawer(canvas, centerPoint, rm.toFloat())
            sd2.color = ContextCompat.getColor(context, R.color.minorColor)
            for (st in minors) {
                if (st.from != "-") sd2.drawSector(timeToAngle(st.from).toFloat(), timeToAngle(st.to).toFloat())
            }
        }

    }

    /**
     * This white disk at radius + 30 is drawn after the moon arc and masks all of it except the
     * outer band. The gray outline marks the dial edge.
     */
    fun drawDial() { // next paint the system
        // fill the background, leave room for shadow etc.
        val dialRadius = radius + 30
        val x = centerPoint.x
        val y = centerPoint.y
        var paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#ffffff")
        canvas.drawCircle(x.toFloat(), y.toFloat(), dialRadius.toFloat(), paint)
        // and the outline
        paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#DCDCDC")
        canvas.drawCircle(x.toFloat(), y.toFloat(), dialRadius.toFloat(), paint)
    }

    // draw hours
    fun drawHourLabels() {
        // HH:mm and H:mm a
        val preferences = context.getSharedPreferences("com.eldalio", Context.MODE_PRIVATE)
        var displaymode = "metric"
        val temp = preferences.getString("displaySettings", "metric")
        if (temp != null) displaymode = temp
        var hour = 0
        var i = 0
        // Draws 24 labels, one every 15 degrees. In imperial mode, hours 13..23 become 1..11,
        // while 0 and 12 keep their numbers.
        while (i < 360) {
            // Any stored setting other than "imperial" gives 24-hour labels.
            if (displaymode == "imperial") {
                drawHourMark(if (hour > 12) hour - 12 else hour, i, true)
            } else {
                drawHourMark(hour, i, false)
            }
            i += 15
            hour++
        }
    }

    // draws the base disk
    fun drawOuterDisk() { // next paint the system
        // fill the background, leave room for shadow etc.
        val dialRadius = radius + 40
        val x = centerPoint.x
        val y = centerPoint.y
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#ffffff")
        canvas.drawCircle(x.toFloat(), y.toFloat(), dialRadius.toFloat(), paint)
    }

    fun drawMoonArc(ft: FishingTime?) {
        // draw moon times
        val ovalDrawable: Paint
        val oval: RectF
        if (ft != null) {
            // only draw arcs if times available
            ovalDrawable = Paint()
            ovalDrawable.isAntiAlias = true
            // the oval fills the entire dial
            oval = RectF((centerPoint.x - (radius + 40)).toFloat(), (centerPoint.y - (radius + 40)).toFloat(),
                    (centerPoint.x + (radius + 40)).toFloat(), (centerPoint.y + (radius + 40)).toFloat())
            ovalDrawable.strokeWidth = 5f
            ovalDrawable.color = Color.parseColor("#E6E6D6") //  soft color for moon

            // convert moonrise and moonset to angles
            var moonset = timeToAngle(ft.moonset)
            var moonrise = timeToAngle(ft.moonrise)
            // Times after 18:00 give angles past 360. They are folded back so both ends lie in
            // 0..360.
            if (moonset > 360) moonset = moonset - 360.0
            if (moonrise > 360) moonrise = moonrise - 360.0
            var arcDegree: Double
            arcDegree = 360 - moonrise

            // starting point and arc dependent on the order of rise and set
            if (moonset < 360 && moonset > moonrise) { // normal case
                // When set comes after rise, the sweep is set minus rise. Example: rise 06:00 =
                // 180 and set 16:00 = 330 give a sweep of 150.
                arcDegree -= 360 - moonset
            } else if (moonset > 0 && moonset < moonrise) { // arc wraps past midnight
                // When set has been folded below rise, the sweep runs on past 360. Example: rise
                // 180 and set 20:00 = 30 give 180 + 30 = 210, which is 14 hours. When set is
                // exactly 360, neither branch runs, and 360 - rise is already the right sweep.
                arcDegree += moonset
            }
            // The fill paint and useCenter draw a full wedge; only its outer band stays visible
            // once the later disks cover it.
            canvas.drawArc(oval, moonrise.toFloat(), arcDegree.toFloat(), true, ovalDrawable)
            ovalDrawable.strokeWidth = 1f
        }
    }

    fun drawSunArc(ft: FishingTime?) {
        // draw day time:
        val ovalDrawable: Paint
        val oval: RectF
        if (ft != null) {
            // only draw arcs if times available
            ovalDrawable = Paint()
            ovalDrawable.isAntiAlias = true
            // the oval fills the entire dial
            oval = RectF((centerPoint.x - (radius + 50)).toFloat(), (centerPoint.y - (radius + 50)).toFloat(),
                    (centerPoint.x + (radius + 50)).toFloat(), (centerPoint.y + (radius + 50)).toFloat())
            ovalDrawable.strokeWidth = 5f
            ovalDrawable.color = Color.parseColor("#FFFFB8") // soft yellow for sun

            // convert dawn and dusk to angles
            var sunrise = timeToAngle(ft.sunrise)
            var sunset = timeToAngle(ft.sunset)
            // Uses the same angle rules as drawMoonArc, on an oval 10 pixels larger.
            if (sunrise > 360) sunrise = sunrise - 360.0
            if (sunset > 360) sunset = sunset - 360.0
            var arcDegree: Double
            arcDegree = 360 - sunrise

            // handle daylength, starting point and arc dependent on that
            if (sunset < 360 && sunset > sunrise) { // normal case
                arcDegree -= 360 - sunset
            } else if (sunset > 0 && sunset < sunrise) { // arc wraps past midnight
                arcDegree += sunset
            }
            canvas.drawArc(oval, sunrise.toFloat(), arcDegree.toFloat(), true, ovalDrawable)
            ovalDrawable.strokeWidth = 1f
        }
    }

    // draws a outer ring
    fun drawRingBorder() { // next paint the system
        // fill the background, leave room for shadow etc.
        val dialRadius = radius + 50
        val x = centerPoint.x
        val y = centerPoint.y
        var paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#ffffff") // background
        canvas.drawCircle(x.toFloat(), y.toFloat(), dialRadius.toFloat(), paint)
        paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#FF8E00") // dark orange
        canvas.drawCircle(x.toFloat(), y.toFloat(), dialRadius.toFloat(), paint)
    }

    // now lets paint the tides if available
    fun drawTides(tt: ArrayList<TideTime>?) {
        if (tt != null) {
            val radius = radius
            val rm = radius * .7
            val rl = radius * .5
            val sd = SectorDrawer(canvas, centerPoint, rm.toFloat())
            for (t in tt) {
                // Any tide value other than "low" is drawn as high. High sectors reach 0.7 of the
                // radius and low sectors 0.5.
                if (t.tide == "low") {
                    sd.radius = rl.toFloat()
                    sd.color = ContextCompat.getColor(context, R.color.lowTideColor)
                } else {
                    sd.radius = rm.toFloat()
                    sd.color = ContextCompat.getColor(context, R.color.highTideColor)
                }
                if (t.start != null && t.end != null) sd.drawSector(timeToAngle(t.start).toFloat(), timeToAngle(t.end).toFloat())
            }
        }
    }

    // draws hours
    fun drawHourMark(hour: Int, angle: Int, am: Boolean) {
        // paint text in black
        var hour = hour
        val paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        // font size from resources
        val fontsize = resources.getDimensionPixelSize(R.dimen.font_size_clock).toFloat()
        paint.textSize = fontsize
        // if display mode is 12h, replace the 6 with AM and PM
        var time = Integer.toString(hour)
        // In 12-hour mode both sixes arrive as hour 6. The one at angle 90 becomes "AM" and the
        // one at 270 becomes "PM".
        if (am) {
            if (hour == 6 && angle < 270) {
                time = "AM"
            } else if (hour == 6) {
                time = "PM"
            }
        }
        var bounds = Rect()
        paint.getTextBounds(time, 0, time.length, bounds)
        // adjust color and paint
        paint.color = Color.BLACK
        // The baseline is moved down by half the text height so the label is centred on the point.
        var point_on_circle = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius + 10.toDouble(), angle + 90.0)
        canvas.drawText(time, point_on_circle.x.toFloat(),
                point_on_circle.y + (bounds.bottom - bounds.top).toFloat() / 2, paint)
        // adjust the size of the mark
        if (hour == 0 || hour == 6 || hour == 12) {
            // The variable is reused as the tick length. Hours passed as 0, 6 or 12 get a tick
            // from radius + 22 to radius + 40; all others end at radius + 30.
            hour = 40
        } else {
            hour = 30
        }
        // paint the line in gray
        paint.color = Color.GRAY
        // mark the line
        point_on_circle = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius + 22.toDouble(), angle + 90.0)
        val point_on_circle2 = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius + hour.toDouble(), angle + 90.0)
        canvas.drawLine(point_on_circle.x.toFloat(), point_on_circle.y.toFloat(), point_on_circle2.x.toFloat(), point_on_circle2.y.toFloat(), paint)
    }

    // support function to turn a time string into angles:
    fun timeToAngle(time: String?): Double {
        // time string is in format 00:00
        // 24h == 360. = 1440 min. straight line factor .25!
        // shift by 90 degree
        var factor = 0
        // The angle is minutes since midnight times 0.25, plus 90, rounded up. For "18:30" that is
        // 1110 min, and 277.5 + 90 = 367.5 gives 368. Results run from 90 to 450. A null time, a
        // time without a colon, or a non-numeric part all give 90, the midnight angle.
        var angle = 90.0
        try {
            if (time != null) {
                val tl = Regex(":").split(time, 0).toTypedArray()
                if (tl.size > 1) factor = Integer.parseInt(tl[0]) * 60 + Integer.parseInt(tl[1])
            }
            angle = Math.ceil(factor * .25 + 90)
        } catch (nfe: NumberFormatException) {
        }
        return angle
    }

    // this is the paint  function
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            this.canvas = canvas
            val clockpoint = Point(width / 2, height / 2)
            centerPoint = clockpoint
            // Example: a 900 x 1600 view gets radius 300, so the ring at radius + 50 spans 700 of
            // the 900 pixels.
            radius = computedRadius
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.WHITE

            // now draw a ring
            drawRingBorder()
            // paint the day arc and a base disk
            drawSunArc(fishingTime)
            // This white disk at radius + 40 covers the inside of the sun wedge drawn just before
            // it, so only a 10-pixel daylight band is left. The dial at radius + 30 does the same
            // to the moon wedge, so this order has to stay.
            drawOuterDisk()
            drawMoonArc(fishingTime)

            // draw the dial
            drawDial()
            // icon size for sun and moon events:
            val iconRadius = (radius * .08).toInt()

            // now only draw factors if available
            if (fishingTime == null) {
                // only draw hour labels, nothing else
                drawHourLabels()
                // Without data, only the empty dial and the hour labels are drawn.
                return
            }
            // now paint the majors and minors
            drawSelmebexTimes(fishingTime!!.majors, fishingTime!!.minors)
            // now lets paint the tides if available
            drawTides(fishingTime?.tideTimes)

            // paint the moon in the middle
            // moon phase to the middle of the clock
            val moonPhaseRadius = (radius * .2).toInt() // moon phase size
            val moonPhaseDrawer = MoonPhaseDrawer(canvas, clockpoint, moonPhaseRadius)
            moonPhaseDrawer.drawMoonPhase(fishingTime?.phase)
            // draw moonrise and moonset
            var point = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), (radius + 30.toDouble()), timeToAngle(fishingTime!!.moonrise))
            // Icon radius is 0.08 of the dial radius. Moon icons sit at radius + 30 and sun icons
            // at radius + 50, on the ring border.
            var ovalDrawable = Paint()
            ovalDrawable.isAntiAlias = true
            // A sweep of -180 fills the upper half of the moonrise icon. Moonset below uses +180,
            // which fills the lower half.
            var rot = -180
            var oval = RectF((point.x - iconRadius).toFloat(), (point.y - iconRadius).toFloat(), (point.x + iconRadius).toFloat(),
                    (point.y + iconRadius).toFloat())
            ovalDrawable.color = Color.YELLOW
            ovalDrawable.style = Paint.Style.FILL
            canvas.drawArc(oval, 0f, rot.toFloat(), true, ovalDrawable)
            ovalDrawable.color = Color.BLACK
            ovalDrawable.style = Paint.Style.STROKE
            ovalDrawable.strokeWidth = .5f
            canvas.drawArc(oval, 0f, rot.toFloat(), true, ovalDrawable)

            // draw moonset
            point = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), (radius + 30.toDouble()), timeToAngle(fishingTime!!.moonset))
            ovalDrawable = Paint()
            ovalDrawable.isAntiAlias = true
            rot = 180
            oval = RectF((point.x - iconRadius).toFloat(), (point.y - iconRadius).toFloat(), (point.x + iconRadius).toFloat(),
                    (point.y + iconRadius).toFloat())
            ovalDrawable.color = Color.YELLOW
            ovalDrawable.style = Paint.Style.FILL
            canvas.drawArc(oval, 0f, rot.toFloat(), true, ovalDrawable)
            ovalDrawable.color = Color.BLACK
            ovalDrawable.style = Paint.Style.STROKE
            ovalDrawable.strokeWidth = .5f
            canvas.drawArc(oval, 0f, rot.toFloat(), true, ovalDrawable)
            // draw sunrise and sunset
            // obtain a point for sunrise, draw there and pass on to SunEventDrawer:
            point = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius + 50.toDouble(), timeToAngle(fishingTime!!.sunrise))
            var sunEventDrawer = SunEventDrawer(point, iconRadius.toFloat(), canvas)
            sunEventDrawer.drawSunEvent("rise")
            // obtain a point for sunset, draw there and pass on to SunEventDrawer:
            point = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius + 50.toDouble(), timeToAngle(fishingTime!!.sunset))
            sunEventDrawer = SunEventDrawer(point, iconRadius.toFloat(), canvas)
            sunEventDrawer.drawSunEvent("set")
            // now lets paint the current time
            // HH:mm and H:mm a
            val now = Calendar.getInstance()
            var mins = now.time.hours * 60 + now.time.minutes
            var hours = mins / 60 // now only hours
            mins %= 60 // Minutes only
            var hourString = Integer.toString(hours)
            var minString = Integer.toString(mins)

            // The leading zeros only pad the string, and timeToAngle parses them back to the same
            // numbers. Example: 15:45 is 945 minutes, which gives angle 327.
            if (hours < 12) hourString = "0$hourString"
            if (mins < 10) minString = "0$minString"
            // The gray hand runs from the centre out to the radius, at the angle of the current
            // time.
            point = pointOnCircle(centerPoint.x.toDouble(), centerPoint.y.toDouble(), radius.toDouble(), timeToAngle("$hourString:$minString"))
            paint.color = Color.GRAY
            canvas.drawLine(centerPoint.x.toFloat(), centerPoint.y.toFloat(), point.x.toFloat(), point.y.toFloat(), paint)
            // now paint the hours for orientation
            drawHourLabels()
        } catch (npe: NullPointerException) {
            // A NullPointerException anywhere in drawing ends the pass quietly and keeps whatever
            // was already drawn.
            Log.d(FishingClock::class.java.simpleName, "No Data For Clock set")
        }
    }

    fun setData(data: FishingTime) {
        // Only stores the data. It appears on the next draw pass, which this method does not
        // request.
        fishingTime = data
    }
}
