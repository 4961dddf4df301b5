// Stand-in for Google Mobile Ads' InterstitialAd: show() opens and closes the ad at once.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(private val context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener = AdListener()
    var isLoaded = false
        private set
    var isLoading = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        fillLater(context, {
            isLoading = false
            isLoaded = true
            adListener.onAdLoaded()
        }, { errorCode ->
            isLoading = false
            adListener.onAdFailedToLoad(errorCode)
        })
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener.onAdOpened()
        // Closes right after opening, unlike the SDK, where onAdClosed waits for the user to
        // dismiss the ad.
        adListener.onAdClosed()
    }
}
