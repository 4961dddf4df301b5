// Stand-in for Google Mobile Ads' AdRequest: a request that keeps its network extras.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder {
            networkExtras[adapterClass] = extras
            return this
        }

        fun build() = AdRequest(networkExtras.toMap())
    }
}
