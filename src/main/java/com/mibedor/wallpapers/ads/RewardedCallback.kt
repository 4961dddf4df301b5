/*
 * Callbacks for three rewarded ad events: ready to show, reward earned, load failure.
 */
package com.mibedor.wallpapers.ads

interface RewardedCallback {
    fun onRewardedReadyToShow()
    fun onRewarded()
    fun onRewardedFailedToLoad()
}
