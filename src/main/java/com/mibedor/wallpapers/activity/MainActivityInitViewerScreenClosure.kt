/*
 * Moves from the viewer to the crop screen when tapped. On a background thread it copies the
 * current asset into the cache and stores it as file2Crop. Then, on the UI thread, it shows the
 * interstitial ad, with a progress dialog first if the ad is not ready.
 */
package com.mibedor.wallpapers.activity

import android.view.View
import com.mibedor.wallpapers.app.Destination
import com.mibedor.wallpapers.app.RewardedType
import com.mibedor.wallpapers.util.copyFromAssetToCache
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainActivityInitViewerScreenClosure(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.destination = Destination.Crop
        activity.curRewardedType = RewardedType.NextScreen

        activity.doAsync {
            val asset = activity.curAsset
            val cacheFile = copyFromAssetToCache(activity, asset)
            // When the copy returns null nothing further runs, but destination and rewarded type
            // stay as set above.
            if (cacheFile != null) {
                activity.file2Crop = cacheFile

                uiThread {
                    activity.destination = Destination.Crop
                    activity.curRewardedType = RewardedType.NextScreen

                    if (!activity.interAdManager.isInterReady()) {
                        activity.showProgressDialog()
                    }

                    activity.interAdManager.showInterstitial()
                }
            }
        }
    }
}
