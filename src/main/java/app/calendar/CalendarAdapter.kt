/*
 * Turns each FishingTime day into one calendar row. It picks a weekend or normal layout, formats
 * the date, shows two major and two minor time windows through one shared UnitFormatter, and fills
 * a four-icon rating strip. A new row is inflated on every call, so convertView is never reused.
 */
package app.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.ViewIds
import app.db.AppSettings
import app.db.UnitFormatter
import com.eldalio.model.FishingTime
import com.fishingtimesfree.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal class CalendarAdapter(
    context: Context,
    resource: Int,
    @Suppress("UNUSED_PARAMETER") textViewResourceId: Int,
    @Suppress("UNUSED_PARAMETER") unused: Int,
    data: List<FishingTime>
) : ArrayAdapter<FishingTime>(context, resource, data) {
    /**
     * One formatter serves all rows, so every time string in the list is built the same way.
     */
    private val unitFormatter = UnitFormatter(AppSettings(context))
    /**
     * The pattern gives a short day name, a two-digit day and a short month in the default locale,
     * such as "Sat, 05 Mar" in English.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("EE, dd MMM")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val day = getItem(position)
        if (day != null) {
            val view: View = when(day.isWeekend) {
                true -> LayoutInflater.from(context).inflate(R.layout.calendar_row_weekend, parent, false)
                false -> LayoutInflater.from(context).inflate(R.layout.calendar_row, parent, false)
            }
            val date = LocalDate.of(day.year, day.month, day.day)
            val dateView = view.findViewById<TextView>(ViewIds.crow_date)
            dateView.text = date.format(dateFormatter)
            // Only the first two entries of majors and minors are shown, each as "from-to" on its
            // own line. A day with fewer than two entries in either list throws here.
            var majorText = unitFormatter.formatTime(day.majors[0].from) + "-" + unitFormatter.formatTime(day.majors[0].to)
            majorText += "\n" + unitFormatter.formatTime(day.majors[1].from) + "-" + unitFormatter.formatTime(day.majors[1].to)
            val majorTimesView = view.findViewById<TextView>(ViewIds.major_times)
            majorTimesView.text = majorText

            var minorText = unitFormatter.formatTime(day.minors[0].from) + "-" + unitFormatter.formatTime(day.minors[0].to)
            minorText += "\n" + unitFormatter.formatTime(day.minors[1].from) + "-" + unitFormatter.formatTime(day.minors[1].to)
            val minorTimesView = view.findViewById<TextView>(ViewIds.minor_times)
            minorTimesView.text = minorText

            // Rating
            val parentView = view.findViewById<LinearLayout>(ViewIds.calendar_rating_container)
            // Icons are set only when the container holds exactly four children. Any other count
            // leaves them as inflated. With rating 2, indexes 0 and 1 get the full fish and
            // indexes 2 and 3 the empty one.
            if (parentView.childCount == 4) {
                for (i in 0..3) {
                    val childView = view.findViewById<LinearLayout>(ViewIds.calendar_rating_container).getChildAt(i) as ImageView
                    if (day.rating > i) {
                        childView.setImageResource(R.drawable.ic_fish)
                    } else {
                        childView.setImageResource(R.drawable.ic_fish_empty)
                    }
                }
            }

            return view
        }
        // A null item still yields a row: the weekend layout with no data bound.
        return LayoutInflater.from(context).inflate(R.layout.calendar_row_weekend, parent, false)
    }

}
