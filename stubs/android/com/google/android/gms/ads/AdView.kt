// Stand-in for the ads SDK's AdView (the real one needs the Google Mobile Ads SDK and ad servers):
// a TextView that shows a plain "Ad" placeholder saying whether the request was non-personalised.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = if (request.isNonPersonalised) "Ad (non-personalised)" else "Ad (personalised)"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
    }
}
