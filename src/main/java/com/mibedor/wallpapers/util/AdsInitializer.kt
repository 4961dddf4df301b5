/*
 * Starts the Google Mobile Ads SDK with the app ID resource.
 */
package com.mibedor.wallpapers.util

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.mibedor.wallpapers.R

fun initAds(context: Context) =
    MobileAds.initialize(context, context.getString(R.string.admob_app_id))
