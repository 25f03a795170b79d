package app.ads

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Holds the interstitial for one activity and consent mode; the ad is loaded once, when the
 * manager is created.
 */
class InterstitialAdManager(val activity: Activity, val showPersonalizedAds: Boolean) {
    val mInterstitialAd = InterstitialAd(activity)

    init {
        val builder = AdRequest.Builder()
        if (!showPersonalizedAds) {
            val extras = Bundle()
            // The npa extra on the AdMob adapter asks for non-personalised ads.
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        mInterstitialAd.loadAd(builder.build())
    }
}
