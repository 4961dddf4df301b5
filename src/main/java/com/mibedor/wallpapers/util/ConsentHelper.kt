/*
 * Drives the consent flow of the Google consent SDK for one activity. checkConsent asks the SDK
 * for an updated status for the app's publisher ID. If the status is still unknown and the user is
 * in the EEA or their location is unknown, it calls changeConsent. changeConsent builds a form
 * with personalized and non-personalized choices, shows it once loaded, and stores the user's
 * choice in prefs.adsConsentGiven. consentForm is assigned before load() so the listener can show
 * that same instance.
 */
package com.mibedor.wallpapers.util

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.TAGG
import com.mibedor.wallpapers.app.prefs
import java.net.MalformedURLException
import java.net.URL

class ConsentHelper(val activity: AppCompatActivity) {
    /**
     * Set in changeConsent before load(); reading it earlier throws.
     */
    private lateinit var consentForm: ConsentForm

    fun checkConsent() {
        val consentInformation = ConsentInformation.getInstance(activity).also {
            val publisherIds = arrayOf(activity.getString(R.string.admob_pub_id))
            Log.d(TAGG, "checkConsent")
            it.requestConsentInfoUpdate(publisherIds, object: ConsentInfoUpdateListener {
                // A failed update leaves consent unchanged and shows no form.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {}

                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    Log.d(TAGG, "onConsentInfoUpdated: ${it.consentStatus}, in eea: ${it.isRequestLocationInEeaOrUnknown}")
                    // Reads the status from the ConsentInformation instance rather than from the
                    // callback argument.
                    when (it.consentStatus) {
                        ConsentStatus.UNKNOWN -> if (it.isRequestLocationInEeaOrUnknown) changeConsent()
                        else -> {}
                    }
                }
            })
        }
    }

    fun shouldShowConsentSetting(): Boolean = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown

    fun changeConsent() {
        // If the policy string is not a valid URL, the form is built with a null URL.
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(activity.getString(R.string.google_privacy_policy))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        consentForm = ConsentForm.Builder(activity, privacyUrl)
            .withListener(object: ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    Log.d(TAGG, "onConsentFormLoaded")
                    consentForm.show()
                }

                override fun onConsentFormOpened() {
                    Log.d(TAGG, "onConsentFormLoaded")
                }

                // Only a personalized or non-personalized result is stored; any other status
                // leaves the saved value unchanged.
                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {
                    Log.d(TAGG, "onConsentFormClosed")
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> prefs.adsConsentGiven = true
                        ConsentStatus.NON_PERSONALIZED -> prefs.adsConsentGiven = false
                        else -> {}
                    }

                }

                override fun onConsentFormError(errorDescription: String?) {
                    Log.e(TAGG, "onConsentFormError: " + errorDescription)
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        consentForm.load()
    }

}
