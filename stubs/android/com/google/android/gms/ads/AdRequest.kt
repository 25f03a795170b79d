// Stand-in for the ads SDK's AdRequest (the real one needs the Google Mobile Ads SDK and ad
// servers): holds network extras, so the stand-ins can see the "npa" (non-personalised) flag.
package com.google.android.gms.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {
    internal fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extras[adapterClass]

    internal val isNonPersonalised: Boolean
        get() = getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa") == "1"

    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder =
            apply { extras[adapterClass] = networkExtras }

        fun build(): AdRequest = AdRequest(extras.toMap())
    }
}
