// Stand-in for Google Mobile Ads' RewardedVideoAd: show() plays the video through and rewards it at once.
package com.google.android.gms.ads.reward

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.fillLater

class RewardedVideoAd(private val context: Context) {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) {
        fillLater(context, {
            isLoaded = true
            rewardedVideoAdListener?.onRewardedVideoAdLoaded()
        }, { errorCode -> rewardedVideoAdListener?.onRewardedVideoAdFailedToLoad(errorCode) })
    }

    fun show() {
        val listener = rewardedVideoAdListener ?: return
        if (!isLoaded) return
        isLoaded = false
        listener.onRewardedVideoAdOpened()
        listener.onRewardedVideoStarted()
        // Always grants a fixed reward of 1 "coins", unlike the SDK, where the reward comes from
        // the ad unit's settings.
        listener.onRewarded(RewardItem("coins", 1))
        listener.onRewardedVideoCompleted()
        listener.onRewardedVideoAdClosed()
    }

    fun pause(context: Context) {}

    fun resume(context: Context) {}

    fun destroy(context: Context) {}
}
