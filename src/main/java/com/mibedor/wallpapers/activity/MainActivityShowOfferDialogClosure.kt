/*
 * Configures the offer dialog's buttons: yes records the chosen reward type on the activity and
 * shows the rewarded ad, while cancel resets the type to None.
 */
package com.mibedor.wallpapers.activity

import android.content.DialogInterface
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.RewardedType
import org.jetbrains.anko.AlertBuilder

class MainActivityShowOfferDialogClosure(
        private val activity: MainActivity,
        private val rewardedType: RewardedType
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder<DialogInterface>) {
        with(alertBuilder) {
            positiveButton(R.string.yes) {
                activity.curRewardedType = rewardedType
                it.dismiss()

                // A progress dialog covers the wait when the ad is not yet ready; showRewarded is
                // called either way.
                if (!activity.rewardedAdManager.isRewardedReady()) {
                    activity.showProgressDialog()
                }

                activity.rewardedAdManager.showRewarded()
            }

            negativeButton(R.string.cancel) {
                activity.curRewardedType = RewardedType.None
                it.dismiss()
            }
        }
    }
}
