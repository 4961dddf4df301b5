/*
 * Settings screen for an automatic wallpaper changer: it lists device image folders from
 * MediaStore, lets the user pick a folder and an interval, and on back press saves the choices and
 * schedules or cancels a repeating alarm to AlarmReceiver. onCreate copies the stored prefs into
 * fields, the selector dialogs edit only those fields, and onBackPressed compares them with prefs
 * before writing anything. The folder map is filled only when the cursor loader finishes, and the
 * loader starts only once storage permission is held, either in onCreate or after the permission
 * result.
 */
package com.mibedor.wallpapers.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.AlarmReceiver
import com.mibedor.wallpapers.app.prefs
import com.mibedor.wallpapers.util.ConsentHelper
import com.mibedor.wallpapers.util.hasStoragePermissions
import com.mibedor.wallpapers.util.isStoragePermissionsGranted
import com.mibedor.wallpapers.util.requestStoragePermission
import java.util.Calendar
import org.jetbrains.anko.selector

class SettingsActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built in onCreate from intervalHours in the same order, so the selector index i always maps
     * to intervalHours[i].
     */
    internal lateinit var intervalTexts : List<String>

    /**
     * Maps bucket display name to image file paths; empty until onLoadFinished runs, so the folder
     * selector offers no folders before the load completes.
     */
    private val images = LinkedHashMap<String, MutableList<String>>()
    /**
     * Each value here has a matching label branch in setIntervalText and getIntervalOptionText; 0
     * is not offered.
     */
    internal val intervalHours =
        arrayOf(1, 2, 3, 4, 5, 6, 12, 24, 48, 72)

    private var changerFolder = ""
    /**
     * 0 is treated as unset: it shows the not-set label and onBackPressed refuses to enable the
     * changer with it.
     */
    internal var changerInterval = 0
    private var isChangerEnabled = false
    /**
     * Set after permission is granted so the folder dialog opens as soon as the freshly started
     * load delivers data.
     */
    private var shouldShowFolderSelectorOnLoad = false
    private var isConsentGiven = false

    private val consentHelper : ConsentHelper by lazy { ConsentHelper(this) }

    /**
     * Assignments are ignored; the getter always returns the settings layout.
     */
    override var layoutId: Int
        get() = R.layout.activity_settings
        set(value) {
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hasStoragePermissions(this)) {
            // Without permission the loader is started later from onRequestPermissionsResult
            // instead.
            LoaderManager.getInstance(this).initLoader(LOADER_ID, savedInstanceState, this)
        }
        intervalTexts = intervalHours.map(::getIntervalOptionText)
        isChangerEnabled = prefs.isAutoChangerEnabled
        changerFolder = prefs.autoChangerFolderName
        changerInterval = prefs.autoChangerIntervalHours
        isConsentGiven = prefs.adsConsentGiven
        findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked = isChangerEnabled
        // The consent row and its divider are always shown or hidden together.
        if (consentHelper.shouldShowConsentSetting()) {
            findViewById<View>(R.id.tvChangeConsent).visibility = View.VISIBLE
            findViewById<View>(R.id.vConsentDivider).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.tvChangeConsent).visibility = View.GONE
            findViewById<View>(R.id.vConsentDivider).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvFolder).text = if (changerFolder.isEmpty()) getString(R.string.not_set) else changerFolder
        setIntervalText(changerInterval)
        findViewById<View>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.bSetFolder).setOnClickListener {
            if (hasStoragePermissions(this)) {
                showFolderSelector()
            } else {
                // Request code 1 is passed; the result handler decides via
                // isStoragePermissionsGranted whether to start the load.
                requestStoragePermission(this, 1)
            }
        }
        findViewById<View>(R.id.bSetInterval).setOnClickListener {
            // Example: choosing the seventh option sets changerInterval to intervalHours[6] = 12
            // and shows the 12-hour label.
            selector(getString(R.string.set_time_interval), intervalTexts) { _, i ->
                changerInterval = intervalHours[i]
                setIntervalText(changerInterval)
            }
        }
        findViewById<View>(R.id.tvPrivacyPolicy).setOnClickListener {
            val link = getString(R.string.privacy_policy_link)
            showLink(link)
        }
        findViewById<View>(R.id.tvChangeConsent).setOnClickListener {
            consentHelper.changeConsent()
        }
    }

    private fun showFolderSelector() {
        // The callback index refers to this sorted copy, not to the map's insertion order.
        val folders = images.keys.toList().sorted()
        selector(getString(R.string.set_folder), folders) { _, i ->
            changerFolder = folders[i]
            findViewById<TextView>(R.id.tvFolder).text = changerFolder
        }
    }

    override fun onBackPressed() {
        // Nothing is written or rescheduled unless the switch, folder or interval differs from the
        // stored values; otherwise the screen just closes.
        if (isChangerEnabled != findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked
            || changerFolder != prefs.autoChangerFolderName
            || changerInterval != prefs.autoChangerIntervalHours) {

            if (findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked) {
                // Validation runs only when enabling; each early return shows a toast and skips
                // super.onBackPressed, so the screen stays open and nothing is saved.
                if (changerFolder.isEmpty()) {
                    Toast.makeText(
                        this,
                        getString(R.string.changer_error_folder_not_set),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (changerInterval == 0) {
                    Toast.makeText(
                        this,
                        getString(R.string.changer_error_interval_not_set),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

            }

            // Prefs are written before scheduling because scheduleWallpaperChange reads the
            // interval back from prefs.
            prefs.isAutoChangerEnabled = findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked
            prefs.autoChangerIntervalHours = changerInterval
            prefs.autoChangerFolderName = changerFolder

            if (findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked) {
                scheduleWallpaperChange()
            } else {
                cancelWallpaperChange()
            }
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions : Array<String>, grantResults : IntArray) {
        Log.d("blabl", "onRequestPermissionsResult, code: $requestCode, perms: $permissions, granted: $grantResults")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isStoragePermissionsGranted(requestCode, grantResults)) {
            shouldShowFolderSelectorOnLoad = true
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this)
        }
    }

    private fun cancelWallpaperChange() {
        Log.d("blabl", "cancelWallpaperChange")
        val intent = Intent(this, AlarmReceiver::class.java)
        // Uses the same receiver intent and request code 0 as scheduleWallpaperChange so this
        // PendingIntent matches the scheduled alarm.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun scheduleWallpaperChange() {
        Log.d("blabl", "scheduleWallpaperChange")
        val intent = Intent(this, AlarmReceiver::class.java)
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent with this new one.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val calendar = Calendar.getInstance()
        val autoChangerIntervalHours = prefs.autoChangerIntervalHours
        // The first alarm fires one interval from now; e.g. 12 hours gives now + 12 h, then
        // repeats every 12 × INTERVAL_HOUR ms. RTC does not wake the device and the repeat is
        // inexact.
        calendar.add(Calendar.HOUR, autoChangerIntervalHours)
        alarmManager.setInexactRepeating(
            AlarmManager.RTC, calendar.timeInMillis, autoChangerIntervalHours * AlarmManager.INTERVAL_HOUR, pendingIntent
        )
    }

    internal fun setIntervalText(hours : Int) {
        // Branch order matters: 1 is caught before the 1..23 range, so the range only yields
        // plural labels for 2 to 23; 24, 48 and 72 get day labels, and 0 or any other value shows
        // not set.
        findViewById<TextView>(R.id.tvInterval).text = when {
            hours == 1 -> getString(R.string.every_hour)
            hours in (1..23) -> getString(R.string.every_hours, hours)
            hours == 24 -> getString(R.string.every_day)
            hours == 48 -> getString(R.string.every_days, 2)
            hours == 72 -> getString(R.string.every_days, 3)
            else -> getString(R.string.not_set)
        }
    }

    /**
     * Same branch rules as setIntervalText, producing the shorter labels used in the selector
     * list.
     */
    private fun getIntervalOptionText(hours : Int) : String {
        return when {
            hours == 1 -> getString(R.string.hour)
            hours in (1..23) -> getString(R.string.hours, hours)
            hours == 24 -> getString(R.string.day)
            hours == 48 -> getString(R.string.days, 2)
            hours == 72 -> getString(R.string.days, 3)
            else -> getString(R.string.not_set)
        }
    }

    // LOADER

    companion object {
        const val LOADER_ID = 1
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        Log.d("blabl", "onCreateLoader")
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // No selection filter, empty arguments, rows sorted by bucket name ascending; the
        // application context is passed rather than the activity.
        return CursorLoader(
            this.applicationContext, uri, projection, null, arrayOf(), MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        Log.d("blabl", "onLoadFinished")
        if (cursor != null) {
            Log.d("blabl", "cursor size = " + cursor.count)
            val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val folderIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            // Each row's path is appended to the list of its bucket, creating the list on the
            // first path of a new bucket.
            while (cursor.moveToNext()) {
                val folder = cursor.getString(folderIndex)
                val file = cursor.getString(dataIndex)
                if (images.containsKey(folder)) {
                    images[folder]!!.add(file)
                } else {
                    images[folder] = mutableListOf(file)
                }
            }
            Log.d("blabl", "images loaded")
            for (key in images.keys) {
                Log.d("blabl", images[key]!!.size.toString() + " in $key")
            }
            // The flag is cleared after showing so a later load does not reopen the dialog on its
            // own.
            if (shouldShowFolderSelectorOnLoad) {
                showFolderSelector()
                shouldShowFolderSelectorOnLoad = false
            }
        }
    }

    /**
     * Nothing is released here; images keeps whatever was collected.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    private fun showLink(url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets the link open in a separate task from this screen.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
