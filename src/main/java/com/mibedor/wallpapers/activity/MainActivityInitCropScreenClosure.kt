/*
 * Shares the current crop when tapped. It reserves a cache file and sets MainActivity's pending
 * rewarded type to ShareCropped. On a background thread it then writes the cropped bitmap there as
 * JPEG and hands the file's URI to the share helper. Either failure path below resets that type to
 * None.
 */
package com.mibedor.wallpapers.activity

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Toast
import com.isseiaoki.simplecropview.CropImageView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.RewardedType
import com.mibedor.wallpapers.util.getCacheFileUri
import com.mibedor.wallpapers.util.getCachePictureFile
import com.mibedor.wallpapers.util.shareImage
import java.io.FileOutputStream
import java.io.IOException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainActivityInitCropScreenClosure(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dstFile = getCachePictureFile(activity)
        // Without a file nothing can be shared, so the type is cleared and no background work
        // starts.
        if (dstFile == null) {
            Toast.makeText(activity, "Failed to create a cache file", Toast.LENGTH_SHORT).show()
            activity.curRewardedType = RewardedType.None
            return
        }

        activity.curRewardedType = RewardedType.ShareCropped

        activity.doAsync {
            try {
                // use closes the stream, even on failure, before the URI is built; 90 is JPEG
                // quality out of 100.
                FileOutputStream(dstFile).use { out ->
                    activity.findViewById<CropImageView>(R.id.cropImageView)
                            .croppedBitmap
                            .compress(
                                    Bitmap.CompressFormat.JPEG,
                                    90,
                                    out
                            )
                }
                val uri = getCacheFileUri(activity, dstFile)
                shareImage(activity, uri)
            }
            catch (e: IOException) {
                // Only IOException lands here; the toast and the reset run on the UI thread.
                Log.e("blabl", "error saving share crop", e)
                uiThread {
                    Toast.makeText(activity, "Error saving cropped image: " + e.message, Toast.LENGTH_SHORT).show()
                    activity.curRewardedType = RewardedType.None
                }
            }
        }
    }
}
