// Stand-in for Google's ads consent SDK: the consent form is a plain dialog offering the options asked for.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import java.net.URL

class ConsentForm private constructor(
    private val context: Context,
    private val listener: ConsentFormListener?,
    private val options: List<ConsentStatus>
) {
    fun load() {
        // Reports the form as loaded at once, unlike the SDK, which loads its form in a WebView
        // first.
        listener?.onConsentFormLoaded()
    }

    fun show() {
        val labels = options.map { if (it == ConsentStatus.PERSONALIZED) "Personalized ads" else "Non-personalized ads" }
        AlertDialog.Builder(context)
            .setTitle("Ads consent")
            .setCancelable(false)
            .setItems(labels.toTypedArray()) { _, which ->
                val status = options[which]
                ConsentInformation.getInstance(context).consentStatus = status
                listener?.onConsentFormClosed(status, false)
            }
            .show()
        listener?.onConsentFormOpened()
    }

    /**
     * privacyPolicyUrl is ignored here, whereas the SDK form links to it.
     */
    class Builder(private val context: Context, privacyPolicyUrl: URL?) {
        private var listener: ConsentFormListener? = null
        private val options = mutableListOf<ConsentStatus>()

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { options.add(ConsentStatus.PERSONALIZED) }

        fun withNonPersonalizedAdsOption() = apply { options.add(ConsentStatus.NON_PERSONALIZED) }

        fun build() = ConsentForm(context, listener, options)
    }
}
