package app.db

import com.eldalio.model.FishingTime
import java.util.Locale

internal class TideTimesApplier(
    private val store: FishingTimeCalculator,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val fishingTime: FishingTime,
    private val callback: (FishingTime) -> Unit
) : (TideResult?) -> Unit {
    override fun invoke(res: TideResult?) {
        if (res != null) {
            // The key is not zero-padded, as in the tide data, so month 3, day 9 ends in "-3-9".
            // Locale.US keeps the digits ASCII.
            val key = String.format(Locale.US, "%d-%d-%d", year, month, day)
            val list = res.tidesByDate[key]
            // A null result leaves the tide times as they were. A date missing from the map sets
            // an empty list. The callback runs in both cases.
            fishingTime.tideTimes = list ?: ArrayList()
        }
        // notify the caller
        callback(fishingTime)
    }
}
