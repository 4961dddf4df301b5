package com.mibedor.wallpapers

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import com.mibedor.wallpapers.activity.StartActivity
import com.mibedor.wallpapers.app.prefs
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Shared setup: a mounted external storage and the app's prefs at their defaults. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * The application of the current test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetDevice() {
        // Storage reads as mounted so the app's Pictures folder code runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // the app's prefs object outlives one test's application: set what the tests read
        prefs.adsConsentGiven = true
        prefs.isAutoChangerEnabled = false
        prefs.autoChangerFolderName = ""
        prefs.autoChangerIntervalHours = 0
        prefs.lastImagePath = ""
        // FileProvider keeps the roots of the first test's cache folder in a static cache
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Runs every main looper task that is due now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, giving background work a bounded time. */
    fun idleUntil(done: () -> Boolean) {
        // 500 rounds with 10 ms sleeps give background work about 5 seconds before failing.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("not reached in time")
    }

    /**
     * setup takes the activity through create, start and resume; idle then drains posted work.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * Starts as the launcher would; the !! fails if the manifest has no launcher entry.
     */
    fun launchStart() = launch(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}
