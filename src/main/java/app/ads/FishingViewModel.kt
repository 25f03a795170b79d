package app.ads

import android.app.Application
import android.location.Location
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.db.AppSettings
import app.db.TideCache
import app.location.fetch.LocationRepository
import com.eldalio.model.FishingTime
import com.google.android.gms.maps.GoogleMap
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * State shared by the activity and its screens: progress, device location, consent, the chosen
 * date and the free version's date range, stores, and the review prompt.
 */
class FishingViewModel(application: Application) : AndroidViewModel(application) {
    // true while a request runs; MainActivity shows the progress overlay
    val pendingLiveData = MutableLiveData<Boolean>()
    // the device location that detect-location found
    val locationLiveData = MutableLiveData<Location?>()
    // true asks MainActivity to reset consent and ask again
    val flagLiveData = MutableLiveData<Boolean>()
    var consentObtained = false
    var interstitialManager: InterstitialAdManager? = null

    var selectedDate: LocalDateTime = LocalDateTime.now()
    // The free version covers today and the next seven days, the days the calendar lists.
    val startDate: LocalDate = LocalDate.now()
    val endDate: LocalDate = startDate.plusDays(7)

    val appSettings = AppSettings(application)
    val tideCache = TideCache(application)
    val locationStore = LocationRepository(application)
    var fishingTime: FishingTime? = null
    var mapType = GoogleMap.MAP_TYPE_NORMAL
    var reviewAttempts = 0
    var isLocationReady = false

    val reviewManager: ReviewManager = ReviewManagerFactory.create(application)
    var reviewInfo: ReviewInfo? = null

    init {
        // one launch is counted each time the activity's view model is created
        appSettings.viewCount += 1
        appSettings.prefs.edit().putInt("viewCount", appSettings.viewCount).apply()
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) reviewInfo = request.result
        }
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getApplication<Application>().getSystemService(ConnectivityManager::class.java)
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
