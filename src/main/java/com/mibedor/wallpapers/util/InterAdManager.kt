/*
 * Wraps one interstitial ad so callers can ask to show it whether or not it has finished loading.
 * showInterstitial shows a loaded ad at once; otherwise it sets shouldShowInter and waits for or
 * starts a load. The listener reads that flag, showing the ad on onAdLoaded or reporting
 * onInterFailedToLoad on failure, and clears it either way. Opening and closing of the ad are
 * passed on to the InterCallback.
 */
package com.mibedor.wallpapers.util

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.ads.InterCallback
import com.mibedor.wallpapers.app.prefs

class InterAdManager(private val activity: AppCompatActivity, private val callback: InterCallback) {

    private var interstitialAd: InterstitialAd? =
        InterstitialAd(activity).apply {
            this.adUnitId = activity.getString(R.string.admob_interstitial_unit_id)
            // Load results are acted on only while shouldShowInter is set, so a background preload
            // never shows an ad or reports a failure by itself.
            this.adListener = object :  AdListener() {
                override fun onAdLoaded() {
                    Log.d("blabl", "onAdLoaded")
                    if (shouldShowInter) {
                        showInterstitial()
                        shouldShowInter = false
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d("blabl", "onAdFailedToLoad: $errorCode")
                    if (shouldShowInter) {
                        callback.onInterFailedToLoad()
                        shouldShowInter = false
                    }
                }

                override fun onAdOpened() {
                    callback.onInterReadyToShow()
                }

                override fun onAdClosed() {
                    Log.d("blabl", "onAdClosed")
                    callback.onInterClosed()
                }
            }
        }

    fun isInterReady(): Boolean = interstitialAd?.isLoaded ?: false
    /**
     * Set when a show was asked for before the ad was loaded, and read by the listener once the
     * load ends.
     */
    private var shouldShowInter = false

    fun loadInterstitial() {
        Log.d("blabl", "loadInterstitial")
        // Skipped when the ad is already loaded, and also when interstitialAd is null, because
        // null == false is false.
        if (interstitialAd?.isLoaded == false) {
            val adRequest = AdRequest.Builder()
            // Without consent, the "npa" extra set to "1" asks AdMob for non-personalised ads.
            if (!prefs.adsConsentGiven) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            interstitialAd?.loadAd(adRequest.build())
        }
    }

    fun showInterstitial() {
        Log.d("blabl", "showInterstitial")
        interstitialAd?.let { ad ->
            if (ad.isLoaded) {
                ad.show()
                shouldShowInter = false
            } else if (ad.isLoading) {
                shouldShowInter = true
            } else {
                shouldShowInter = true
                loadInterstitial()
            }
        }
    }
}
