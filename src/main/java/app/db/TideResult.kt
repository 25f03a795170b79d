package app.db

import com.eldalio.model.TideTime
import com.eldalio.model.location.TideStation

/**
 * Description: Map of Date YYYY-M-d to Critical TideTimes
 **/
class TideResult(station: TideStation, year: Int, month: Int, val tidesByDate: Map<String,ArrayList<TideTime>>)
