/*
 * Shows a start screen whose list entries either lead to the main screen behind an interstitial ad
 * or open store pages. Tapping the GoToMain entry asks InterAdManager to show its ad, putting up a
 * progress dialog first when the ad isn't ready. The manager reports back through the
 * InterCallback methods here, and MainActivity is started only from the failed-to-load and closed
 * callbacks.
 */
package com.mibedor.wallpapers.activity

import android.os.Bundle
import android.widget.ListView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.adapter.AppAction
import com.mibedor.wallpapers.adapter.AppsAdapter
import com.mibedor.wallpapers.ads.InterCallback
import com.mibedor.wallpapers.util.ConsentHelper
import com.mibedor.wallpapers.util.InterAdManager
import com.mibedor.wallpapers.util.initAds
import com.mibedor.wallpapers.util.moreApps
import com.mibedor.wallpapers.util.openAppInGp
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity(), InterCallback {
    /**
     * The setter ignores any assignment, so the layout is fixed.
     */
    override var layoutId: Int
        get() = R.layout.activity_start
        set(value) {}
    private val interAdManager by lazy { InterAdManager(this, this) }
    private val appsAdapter by lazy { AppsAdapter(this) }
    private val consentHelper by lazy { ConsentHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        initAds(this)
        super.onCreate(savedInstanceState)

        findViewById<ListView>(R.id.lvApps).adapter = appsAdapter
        findViewById<ListView>(R.id.lvApps).setOnItemClickListener { _, _, i, _ ->
            val app = appsAdapter.getItem(i)
            when (app.action) {
                AppAction.GoToMain -> {
                    // A dialog shown here stays until one of the callbacks below dismisses it.
                    if (!interAdManager.isInterReady()) {
                        showProgressDialog()
                    }
                    interAdManager.showInterstitial()
                }
                AppAction.OpenAppInGp -> {
                    openAppInGp(this, getString(app.bundleId))
                }
                AppAction.Rate -> openAppInGp(this, packageName)
                AppAction.MoreApps -> moreApps(this)
            }
        }
        consentHelper.checkConsent()
    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume, so returning from MainActivity prepares a new ad.
        interAdManager.loadInterstitial()
    }

    override fun onInterReadyToShow() {
        dismissProgressDialog()
    }

    /**
     * Navigation still proceeds when no ad can be loaded.
     */
    override fun onInterFailedToLoad() {
        dismissProgressDialog()
        startActivity<MainActivity>()
    }

    override fun onInterClosed() {
        dismissProgressDialog()
        startActivity<MainActivity>()
    }
}
