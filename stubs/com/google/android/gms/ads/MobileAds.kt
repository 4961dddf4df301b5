// Stand-in for Google Mobile Ads: an ad network that has an ad to fill while the device is online.
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.reward.RewardedVideoAd

const val ERROR_CODE_NETWORK_ERROR = 2

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {
        // nothing to set up: this stand-in reaches no ad server
    }

    /**
     * Each call here builds a new ad, while the SDK hands out one shared instance.
     */
    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd(context)
}

/** Answers a load later on the main thread, as a network would: filled while online, else a network error. */
internal fun fillLater(context: Context, onFilled: () -> Unit, onFailed: (Int) -> Unit) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val online = connectivity.activeNetworkInfo?.isConnected == true
    Handler(Looper.getMainLooper()).post { if (online) onFilled() else onFailed(ERROR_CODE_NETWORK_ERROR) }
}
