// Stand-in for the ads SDK's AdMobAdapter (the real one needs the Google Mobile Ads SDK): only a
// class key for AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob

class AdMobAdapter
