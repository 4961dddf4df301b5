/*
 * Saves the cropped image when run as a background block. It writes MainActivity's cropped bitmap
 * to picFile as JPEG and asks for a media scan of that path. It reports the result with toasts
 * posted to the UI thread.
 */
package com.mibedor.wallpapers.activity

import android.graphics.Bitmap
import android.os.Environment
import android.widget.Toast
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.util.scanFile
import java.io.File
import java.io.FileOutputStream
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class MainActivityRewardClosure(
        private val activity: MainActivity,
        private val picFile: File
) : (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<MainActivity>) {
        val bitmap = activity.croppedImageBitmap
        if (bitmap != null) {
            try {
                FileOutputStream(picFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    out.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ctx.uiThread {
                    Toast.makeText(activity, "Error saving cropped image: " + e.message, Toast.LENGTH_SHORT).show()
                }
                // Returning here skips the media scan and the success message after a failed
                // write.
                return
            }

            scanFile(activity, picFile.path)

            ctx.uiThread {
                // Shows the path relative to shared storage, e.g. parent folder Walls and file
                // a.jpg give Pictures/Walls/a.jpg.
                val msg = activity.getString(R.string.downloaded_to, "${Environment.DIRECTORY_PICTURES}/${picFile.parentFile.name}/${picFile.name}")
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        }

        // When the bitmap is null nothing is written and only this error toast appears.
        if (activity.croppedImageBitmap == null)
        {
            ctx.uiThread {
                Toast.makeText(activity, "Error saving cropped image: cropped bitmap is null", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
