/*
 * Sets up each subclass activity with its layout and a banner ad, loading a request marked
 * non-personalized unless the stored consent flag is set.
 */
package com.mibedor.wallpapers.activity

import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.prefs

abstract class BaseActivity : MainBaseActivity() {
    /**
     * Read in onCreate; the layout must contain an AdView with id adBanner, which is made visible
     * and loaded right after inflating.
     */
    abstract var layoutId: Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)

        findViewById<View>(R.id.adBanner).visibility = View.VISIBLE

        val adRequestBuilder = AdRequest.Builder()
        if (!prefs.adsConsentGiven) {
            // Without consent only non-personalized ads are requested
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        findViewById<AdView>(R.id.adBanner).loadAd(adRequestBuilder.build())
    }
}
