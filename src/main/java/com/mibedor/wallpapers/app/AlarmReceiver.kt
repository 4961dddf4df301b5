/*
 * On each alarm broadcast, this queries the media store for images whose bucket name matches the
 * folder saved in prefs. It picks one at random that differs from the last one chosen, records it
 * in prefs and sets it as the device wallpaper. prefs.lastImagePath is read and written here, so
 * consecutive runs avoid repeating the same path.
 */
package com.mibedor.wallpapers.app

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Log
import java.io.IOException

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAGG, "AlarmReceiver onReceive")
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val selection = "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(prefs.autoChangerFolderName)
        val cursor = context.contentResolver.query(contentUri, projection, selection, selectionArgs, null)
        cursor?.let {
            Log.d(TAGG, "${cursor.count} images in folder ${prefs.autoChangerFolderName}")
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val imageExternalUris = mutableListOf<String>()
            while (cursor.moveToNext()) {
                val path = cursor.getString(columnIndex)
                imageExternalUris.add(path)
            }
            // At least two paths are needed, because with a single path equal to the stored last
            // path the retry loop below could never accept a pick.
            if (imageExternalUris.size > 1) {
                var path: String
                val lastPath = prefs.lastImagePath
                Log.d(TAGG, "last path = $lastPath")
                // Redraws until the pick differs from the previous wallpaper; for paths [a, b]
                // with last = a, only b is accepted.
                do {
                    path = imageExternalUris.random()
                    Log.d(TAGG, "random path = $path")
                } while (path == lastPath)
                Log.d(TAGG, "accepted path = $path")
                prefs.lastImagePath = path
                val wm = WallpaperManager.getInstance(context)
                try {
                    Log.d(TAGG, "trying to set wallpaper: " + path)
                    wm.setBitmap(BitmapFactory.decodeFile(path))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else Log.d(TAGG, "nothing to chose from in folder")
            cursor.close()
        }
    }
}
