/*
 * Keeps one rewarded video ad loaded and tells a RewardedCallback when it opens, when the user
 * earned the reward, and when a load the user was waiting on failed. Loading starts in init and
 * again after each close, so an ad is normally ready for the next showRewarded. A show requested
 * before loading completes sets shouldShowRewarded, which onRewardedVideoAdLoaded or
 * onRewardedVideoAdFailedToLoad then clears. The reward is recorded in onRewarded and passed on at
 * close. The host activity must forward pause, resume and destroy.
 */
package com.mibedor.wallpapers.util

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.ads.RewardedCallback
import com.mibedor.wallpapers.app.prefs

class RewardedAdManager(private val activity: AppCompatActivity, private val callback: RewardedCallback) : RewardedVideoAdListener {

    private val rewardedVideoAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
    fun isRewardedReady() = rewardedVideoAd.isLoaded
    private var isRewarded = false
    private var shouldShowRewarded = false

    /**
     * The listener is attached before the first load, so the result of that load is not missed.
     */
    init {
        rewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()
    }

    private fun loadRewardedVideoAd() {
        val adRequest =  AdRequest.Builder().apply {
            if (prefs.adsConsentGiven) {
                // request personalised ads
            } else {
                // request non-personalised ads
                val extras = Bundle()
                extras.putString("npa", "1")
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
        }.build()

        rewardedVideoAd.loadAd(activity.getString(R.string.admob_rewarded_unit_id), adRequest)
    }

    fun showRewarded() {
        Log.d("blabl", "showRewarded")
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
            shouldShowRewarded = false
        } else {
            // Starts a new load and remembers to show the ad once it completes.
            shouldShowRewarded = true
            loadRewardedVideoAd()
        }
    }

    override fun onRewardedVideoAdLoaded() {
        if (shouldShowRewarded) {
            showRewarded()
            shouldShowRewarded = false
        }
    }

    override fun onRewardedVideoAdOpened() {
        callback.onRewardedReadyToShow()
    }

    override fun onRewardedVideoStarted() {
    }

    /**
     * onRewarded comes before the close, so isRewarded holds the reward until here. A video closed
     * before the reward was earned never calls onRewarded, and the next ad is loaded in both
     * cases.
     */
    override fun onRewardedVideoAdClosed() {
        if (isRewarded) {
            callback.onRewarded()
            isRewarded = false
        }
        loadRewardedVideoAd()
    }

    override fun onRewarded(reward: RewardItem?) {
        reward?.let { reward ->
            Log.d("blabl", "onRewarded. type = ${reward.type}, amount = ${reward.amount}")
        }
        // Only marks the reward; the callback waits for the ad to close.
        isRewarded = true
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    /**
     * A failure during a background preload stays silent; only a show the user is waiting on is
     * reported.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        if (shouldShowRewarded) {
            callback.onRewardedFailedToLoad()
            shouldShowRewarded = false
        }
    }

    override fun onRewardedVideoCompleted() {
    }

    fun onActivityPause() {
        rewardedVideoAd.pause(activity)
    }

    fun onActivityResume() {
        rewardedVideoAd.resume(activity)
    }

    fun onActivityDestroy() {
        rewardedVideoAd.destroy(activity)
    }

    fun onSaveInstanceState(outState: Bundle) {

    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {

    }
}
