/*
 * Loads one asset image at folder/fileName, either as a Drawable or as a Bitmap down-sampled
 * toward a square target size. getImageBitmap decodes twice: first bounds only, then at a
 * power-of-two sample size from calculateInSampleSize. It keeps the result in imageBitmap, so
 * later calls and setBitmapTo reuse it. setBitmapTo decodes on a background thread and sets the
 * image on the UI thread.
 */
package com.mibedor.wallpapers.util

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.mibedor.wallpapers.app.TAGG
import java.io.IOException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AssetPreview(
    private val assetManager: AssetManager,
    private val folder: String,
    val fileName: String
) {
    private var imageDrawable: Drawable? = null
    private var imageBitmap: Bitmap? = null
    var filePath: String = "$folder/$fileName"
        private set

    fun getImageDrawable(): Drawable? {
        return imageDrawable ?: try {
            assetManager.open(filePath).use { Drawable.createFromStream(it, null) }
        } catch (ex: IOException) {
            null
        }
    }

    fun getImageBitmap(size: Int): Bitmap? {
        return imageBitmap ?: run {
            val options = BitmapFactory.Options()
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true
            assetManager.open(filePath).use { BitmapFactory.decodeStream(it, null, options) }

            options.inSampleSize = calculateInSampleSize(options, size, size)
            options.inJustDecodeBounds = false

            // A fresh stream is opened because use closed the first one. The decoded bitmap is
            // then cached.
            imageBitmap = assetManager.open(filePath).use { BitmapFactory.decodeStream(it, null, options) }
            return imageBitmap
        }
    }

    fun setBitmapTo(imageView: ImageView) {
        imageBitmap?.let {
            imageView.setImageBitmap(it)
        } ?: kotlin.run {
            doAsync {
                // Falls back to 400 when the view has not been laid out yet and reports zero
                // width.
                getImageBitmap(if (imageView.width == 0) 400 else imageView.width)
                uiThread {
                    imageView.setImageBitmap(imageBitmap)
                }
            }
        }
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Example: a 1600x1200 image with a 400 target gets 2, since halving again would give 300
        // in height, below 400.
        if (height > reqHeight || width > reqWidth) {
            // Keep doubling the sample size while both scaled dimensions stay at least the requested ones
            while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth)
                inSampleSize *= 2
        }
        Log.d(TAGG, "size = $width x $height, sample size = $inSampleSize")
        return inSampleSize
    }

    override fun toString(): String {
        return "[$fileName](filePath=$filePath);"
    }
}
