// Stand-in for Google Mobile Ads' RewardItem.
package com.google.android.gms.ads.reward

class RewardItem(val type: String, val amount: Int)
