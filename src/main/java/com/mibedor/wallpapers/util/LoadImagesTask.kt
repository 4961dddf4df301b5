/*
 * Lists the files in one asset folder on a loader thread and wraps each name in an AssetPreview.
 * An empty folder or an IOException makes loadInBackground return null, which deliverResult turns
 * into an empty list, so receivers never get null.
 */
package com.mibedor.wallpapers.util

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import androidx.loader.content.AsyncTaskLoader
import java.io.IOException

class LoadImagesTask(context: Context, private val assetManager: AssetManager, private val folderName: String)
    : AsyncTaskLoader<List<AssetPreview>>(context) {

    override fun deliverResult(list: List<AssetPreview>?) {
        super.deliverResult(list ?: ArrayList())
    }

    override fun loadInBackground(): List<AssetPreview>? {
        try {
            // AssetManager.list may return null, which is treated the same as a folder with no
            // assets.
            val assetsList = assetManager.list(folderName) ?: emptyArray()
            Log.d("blabl", "assets in $folderName")
            for (assetName in assetsList) {
                Log.d("blabl", "    -> $assetName")
            }
            return if (assetsList.isEmpty()) null
            else assetsList.map { assetName -> AssetPreview(assetManager, folderName, assetName) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    interface Callback {
        fun onAssetsLoaded(images: List<AssetPreview>)
    }
}
