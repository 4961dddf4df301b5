/*
 * Helpers that send the user out of the app, either to share an image through the system chooser
 * or to open store pages. shareAsset runs copyFromAssetToCache off the main thread, then goes back
 * to the UI thread to either show a toast or pass the file through shareCacheImage to shareImage.
 * The store helpers catch ActivityNotFoundException, so a missing handler is logged instead of
 * thrown to the caller.
 */
package com.mibedor.wallpapers.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import com.mibedor.wallpapers.R
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

fun shareAsset(activity: Activity, asset: AssetPreview) {
    activity.doAsync {
        val copiedFile = copyFromAssetToCache(activity, asset)
        // Toasts and starting activities must run on the main thread, so the result of the
        // background copy is handled here.
        activity.runOnUiThread {
            if (copiedFile == null) {
                activity.toast("failed to copy file to cache")
            } else {
                shareCacheImage(activity, copiedFile)
            }
        }
    }
}

fun shareCacheImage(activity: Activity, cacheFile: File) {
    shareImage(activity, getCacheFileUri(activity, cacheFile))
}

fun shareImage(activity: Activity, uri: Uri) {
    // The chooser intent gets FLAG_GRANT_READ_URI_PERMISSION so the app the user picks can read
    // the shared stream URI.
    ShareCompat.IntentBuilder.from(activity)
            .setType("image/*")
            .setStream(uri)
            .setChooserTitle(activity.getString(R.string.share_via))
            .setSubject(activity.getString(R.string.app_name))
            .setText(activity.getString(R.string.share_text, activity.packageName))
            .createChooserIntent()
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .apply {
                activity.startActivity(this)
            }
}

fun openAppInGp(activity: Activity, bundleId: String) {
    val appStoreIntent = Intent(Intent.ACTION_VIEW)
    // The market: scheme resolves only when a store app is installed; otherwise startActivity
    // throws and the web URL below is tried.
    appStoreIntent.data = Uri.parse("market://details?id=$bundleId")
    try {
        activity.startActivity(appStoreIntent)
        // Returning here skips the web fallback once the store app opens.
        return
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }

    // Play Store app not available, fall back to the web page
    val webIntent = Intent(Intent.ACTION_VIEW)
    webIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$bundleId")
    try {
        activity.startActivity(webIntent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

fun moreApps(activity: Activity) {
    // Only the web URL is tried, and a failure is just logged.
    val storeDeveloperId = activity.getString(R.string.gp_developer_id)
    val developerStoreIntent = Intent(Intent.ACTION_VIEW)
    developerStoreIntent.data = Uri.parse("https://play.google.com/store/apps/developer?id=$storeDeveloperId")
    try {
        activity.startActivity(developerStoreIntent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}
