/*
 * Holds calendar screen state across configuration changes: the shown year and month, which start
 * at today's, the loaded FishingTime list, and a calculator built on a tide parser with a cache,
 * both using the application context.
 */
package app.calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.db.FishingTimeCalculator
import app.db.TideCache
import app.db.TideParser
import com.eldalio.model.FishingTime
import java.time.LocalDate

class CalendarViewModel(application: Application) : AndroidViewModel(application) {

    val context = application.applicationContext

    var eldaLio : ArrayList<FishingTime> = ArrayList()

    var year : Int = LocalDate.now().year

    var month : Int = LocalDate.now().month.value


    val repository = FishingTimeCalculator(TideParser(context, TideCache(context)))



}
