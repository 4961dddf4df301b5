/*
 * Creates the shared Prefs when the app starts, then activates Yandex Metrica with the key from
 * resources and turns on automatic activity tracking.
 */
package com.mibedor.wallpapers.app

import androidx.multidex.MultiDexApplication
import com.mibedor.wallpapers.R
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

const val TAGG = "blabl"
/**
 * Resolved once, on first access. It throws if read before PaperApp.onCreate has stored the
 * companion Prefs.
 */
val prefs: Prefs by lazy { PaperApp.prefs!! }

class PaperApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        val config = YandexMetricaConfig
            .newConfigBuilder(getString(R.string.yandex_metrika_api_key))
            .build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    companion object {
        var prefs: Prefs? = null
    }
}
