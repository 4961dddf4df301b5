/*
 * Wraps one private SharedPreferences file behind typed properties for consent, permission and
 * wallpaper auto-changer settings. Each setter writes through apply(), so the disk write is
 * asynchronous while later reads see the new value at once. Each getter falls back to a default
 * (false, 0 or an empty string) when the key is absent. AlarmReceiver and ConsentHelper read and
 * write these values through the shared prefs instance.
 */
package com.mibedor.wallpapers.app

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {

    companion object {
        private const val PREFS_FILENAME = "shared_prefs"
        private const val KEY_NEVER_SHOW_AGAIN = "never_show_again_"
        private const val IS_REQUEST_IN_EEA = "isRequestLocationInEeaOrUnknown"
        private const val ADS_CONSENTED = "ads_consent_given"
        private const val CONSENT_STATUS = "consent_status"
        private const val IS_AUTO_CHANGER_ENABLED = "is_auto_changer_enabled"
        private const val HOURS = "hours"
        private const val FOLDER_NAME = "folder"
        private const val IMAGE_PATH = "path"

    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    private fun putBoolean(key: String, bool: Boolean) = prefs.edit().putBoolean(key, bool).apply()
    private fun getBoolean(key: String, defValue: Boolean = false) = prefs.getBoolean(key, defValue)
    private fun putLong(key: String, longVal: Long) = prefs.edit().putLong(key, longVal).apply()
    private fun getLong(key: String, defValue: Long = 0) = prefs.getLong(key, defValue)
    private fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    private fun getFloat(key: String, defValue: Float = 0f) = prefs.getFloat(key, defValue)
    private fun getInt(key: String, defValue: Int = 0) = prefs.getInt(key, defValue)
    private fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    /**
     * A stored null is turned into an empty string, so callers never receive null.
     */
    private fun getString(
        key: String,
        defValue: String = ""
    ) = prefs.getString(key, defValue) ?: ""

    private fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    var isRequestLocationInEeaOrUnknown: Boolean
        get() = getBoolean(IS_REQUEST_IN_EEA)
        set(value) = putBoolean(IS_REQUEST_IN_EEA, value)


    var consentStatus: String
        get() = getString(CONSENT_STATUS)
        set(value) = putString(CONSENT_STATUS, value)

    /**
     * Keys are built by appending the permission name to a fixed prefix, which gives one flag per
     * permission.
     */
    fun setIsPermissionDeniedForever(permission: String, value: Boolean) =
        prefs.edit().putBoolean(KEY_NEVER_SHOW_AGAIN + permission, value).apply()

    fun isPermissionDeniedForever(permission: String) =
        prefs.getBoolean(KEY_NEVER_SHOW_AGAIN + permission, false)


    /**
     * Reports whether any consent answer was ever stored, by checking for the key that
     * adsConsentGiven writes.
     */
    var adsConsentAsked
        get() = prefs.contains(ADS_CONSENTED)
        set(value) {}


    /**
     * Defaults to true when nothing has been stored yet.
     */
    var adsConsentGiven
        get() = getBoolean(ADS_CONSENTED, true)
        set(value) = putBoolean(ADS_CONSENTED, value)

    var isAutoChangerEnabled
        get() = getBoolean(IS_AUTO_CHANGER_ENABLED)
        set(value) = putBoolean(IS_AUTO_CHANGER_ENABLED, value)

    var autoChangerIntervalHours
        get() = getInt(HOURS)
        set(value) = putInt(HOURS, value)

    var autoChangerFolderName
        get() = getString(FOLDER_NAME)
        set(value) = putString(FOLDER_NAME, value)

    /**
     * Holds the path that AlarmReceiver set last, so its next run can pick a different image.
     */
    var lastImagePath
        get() = getString(IMAGE_PATH)
        set(value) = putString(IMAGE_PATH, value)

}
