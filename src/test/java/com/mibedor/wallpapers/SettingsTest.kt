/*
 * Exercises the settings screen and the alarm receiver. Pictures are copied from the assets into
 * the public Pictures folder and served by FakeMediaStore, registered under the media authority
 * before each test. Folder and interval are picked from alert-dialog item lists and the changer
 * switch is flipped directly. Back is where the choices are checked, stored in prefs, and the
 * repeating alarm is scheduled or cancelled. Results are read from prefs, the shadow alarm
 * manager, toasts and the shadow wallpaper manager.
 */
package com.mibedor.wallpapers

import android.Manifest
import android.app.AlarmManager
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.loader.app.LoaderManager
import com.mibedor.wallpapers.activity.SettingsActivity
import com.mibedor.wallpapers.app.AlarmReceiver
import com.mibedor.wallpapers.app.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingsTest : AppTest() {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * A getter, so each read sees the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Three images of different sizes in Pictures/Holiday, one in Pictures/Single. */
    private val holiday = listOf("wallpaper_01.png", "wallpaper_02.png", "wallpaper_03.png").map { picture("Holiday", it) }

    /**
     * Copies a full-size asset into Pictures/folder, creating the folder, and returns the file's
     * path. The holiday list calls it while the test instance is built, so those files exist
     * before setUpMediaStore adds Single.
     */
    private fun picture(folder: String, asset: String): String {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$folder/$asset")
        file.parentFile!!.mkdirs()
        app.assets.open("fullsize/$asset").use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    @Before
    fun setUpMediaStore() {
        // Registering FakeMediaStore under media routes MediaStore queries to it. With Single
        // holding one image, the folder list reads Holiday, Single.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        picture("Single", "wallpaper_01.png")
    }

    private fun launchSettings() = launch(SettingsActivity::class.java).also {
        // Waits until no loader is running, so data the screen loads through LoaderManager is in
        // place before any clicks.
        idleUntil { !LoaderManager.getInstance(it).hasRunningLoaders() }
    }

    /**
     * Clicks a button, picks an item in the dialog it opens, and returns all of that dialog's
     * items. For example, choose(R.id.bSetFolder, 0) returns [Holiday, Single] and selects
     * Holiday.
     */
    private fun SettingsActivity.choose(button: Int, item: Int): List<CharSequence> {
        findViewById<View>(button).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        dialog.clickOnItem(item)
        return dialog.items.toList()
    }

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `auto changer keeps folder and interval and sets a repeating alarm, switching off cancels it`() {
        shadowOf(app).grantPermissions(storage)
        val settings = launchSettings()
        assertEquals(listOf("Holiday", "Single"), settings.choose(R.id.bSetFolder, 0))
        assertEquals("Holiday", settings.text(R.id.tvFolder))
        // Interval item 2 reads Every 3 hours and is stored as 3. The alarm therefore repeats
        // every 3 × 3,600,000 = 10,800,000 ms.
        settings.choose(R.id.bSetInterval, 2)
        assertEquals("Every 3 hours", settings.text(R.id.tvInterval))
        settings.findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked = true
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        assertEquals("Holiday" to 3, prefs.autoChangerFolderName to prefs.autoChangerIntervalHours)
        assertTrue(prefs.isAutoChangerEnabled)
        val alarm = alarms.single()
        assertEquals(3 * 3600000L, alarm.intervalMs)
        // The alarm's pending intent must target AlarmReceiver, the same receiver the alarm test
        // fires directly.
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        val again = launchSettings()
        // Turning the switch off in a new screen and going back must clear the flag and cancel the
        // alarm.
        again.findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked = false
        again.onBackPressed()
        assertFalse(prefs.isAutoChangerEnabled)
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun `switching on needs a folder, then an interval`() {
        shadowOf(app).grantPermissions(storage)
        val settings = launchSettings()
        // Back with the switch on but nothing chosen shows Folder not set. After Single is picked,
        // Back shows Interval not set, so the folder is checked first. Neither Back leaves the
        // screen or schedules an alarm.
        settings.findViewById<Switch>(R.id.sEnableWallpaperChanger).isChecked = true
        settings.onBackPressed()
        assertEquals("Folder not set", ShadowToast.getTextOfLatestToast())
        settings.choose(R.id.bSetFolder, 1)
        settings.onBackPressed()
        assertEquals("Interval not set", ShadowToast.getTextOfLatestToast())
        assertFalse(settings.isFinishing)
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun `set folder asks for the permission, and granting it opens the folder list`() {
        val settings = launchSettings()
        // Without the permission, the folder button requests it with code 1 instead of opening the
        // list. The test then grants it, calls the result handler itself, and waits for the folder
        // dialog.
        settings.findViewById<View>(R.id.bSetFolder).performClick()
        assertEquals(1, shadowOf(settings).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(storage)
        settings.onRequestPermissionsResult(1, arrayOf(storage), intArrayOf(0))
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(listOf("Holiday", "Single"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.toList())
    }

    @Test
    fun `the alarm sets an image of the folder other than the last one, and nothing from one image`() {
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        prefs.autoChangerFolderName = "Single"
        // Single holds one image, so this broadcast must set nothing.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        idle()
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))

        prefs.autoChangerFolderName = "Holiday"
        // With the last image on Holiday's first file, the receiver must pick one of the other
        // two, store it as lastImagePath and set it. The check compares widths, which differ
        // across the three images.
        prefs.lastImagePath = holiday[0]
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        // The broadcast is delivered on the main looper, so idle() completes it before the checks.
        idle()
        val chosen = prefs.lastImagePath
        assertNotEquals(holiday[0], chosen)
        assertTrue(chosen in holiday)
        val expected = BitmapFactory.decodeFile(chosen)
        assertEquals(expected.width, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.width)
    }

    @Test
    fun `privacy policy opens the link`() {
        val settings = launchSettings()
        settings.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/privacy_policy.html", opened.dataString)
    }

    @Test
    fun `change consent opens the consent form, and personalized ads give consent`() {
        // With consent cleared, the change-consent link must be visible, and picking the first
        // item, Personalized ads, stores consent as given.
        prefs.adsConsentGiven = false
        val settings = launchSettings()
        val change = settings.findViewById<View>(R.id.tvChangeConsent)
        assertEquals(View.VISIBLE, change.visibility)
        change.performClick()
        val form = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Personalized ads", form.items[0])
        form.clickOnItem(0)
        assertTrue(prefs.adsConsentGiven)
    }
}
