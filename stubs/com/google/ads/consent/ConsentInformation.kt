// Stand-in for Google's ads consent SDK: no consent server can be reached, so the location is unknown
// (treated as in the EEA) and the status is the one stored on the device, UNKNOWN until the user chose.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor(context: Context) {
    private val store = context.getSharedPreferences("ads_consent_stand_in", Context.MODE_PRIVATE)

    val isRequestLocationInEeaOrUnknown = true

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name)!!)
        internal set(value) = store.edit().putString("status", value.name).apply()

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onConsentInfoUpdated(consentStatus)
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}
