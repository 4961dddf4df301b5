/*
 * Copies bundled asset images to one of two places: a subfolder of the public Pictures directory,
 * or a temp file in the app cache that is shared through a FileProvider URI. The gallery copy runs
 * in the background, registers the file with the media scanner, and then reports a short relative
 * path on the UI thread. The directory helpers return null when storage is not writable or a
 * folder cannot be made, and callers then stop quietly. Both copy paths stream through the private
 * buffer loop and close their streams in finally blocks, ignoring close errors.
 */
package com.mibedor.wallpapers.util

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.mibedor.wallpapers.app.EXTERNAL_FOLDER_NAME
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

/**
 * The returned file is only named, not created, so an existing file with the same name is
 * overwritten by the later FileOutputStream.
 */
fun getExternalPictureFile(fileNameWithExtension: String): File? {
    if (!isExternalStorageWritable()) {
        Log.d("blabl", "Can't write in external storage!")
        return null
    }

    // Get the directory for the user's public pictures directory.
    val directory =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), EXTERNAL_FOLDER_NAME)
    if (!directory.exists()) {
        if (!directory.mkdirs()) {
            Log.d("blabl", "Failed to create directory!")
            return null
        }
    }
    return File(directory, fileNameWithExtension)
}

fun getCachePictureFile(context: Context): File? {
    // create a directory
    val directory = File(context.cacheDir, "share_images")
    if (!directory.exists()) {
        if (!directory.mkdirs()) {
            Log.d("blabl", "Failed to create directory!")
            return null
        }
    }
    // A null suffix makes createTempFile use ".tmp", and each call gets a unique name, so repeated
    // shares never collide.
    return File.createTempFile("share", null, directory)
}

fun getCacheFileUri(context: Context, cacheFile: File): Uri {
    // getUriForFile throws IllegalArgumentException when no provider with this authority covers
    // the file.
    return FileProvider.getUriForFile(context, context.packageName + ".cacheProvider", cacheFile)
}

/* Checks if external storage is available for read and write */
fun isExternalStorageWritable(): Boolean {
    return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}

fun deleteFile(filePath: String) {
    try {
        val fileToDelete = File(filePath)
        // delete() returns false instead of throwing when the file is missing, so the log shows
        // the outcome.
        Log.d("blabl", "deleted file $filePath, success = ${fileToDelete.delete()}")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun copyFromAssetToGalleryAsync(context: Context, asset: AssetPreview, completionBlock: (filePath: String) -> Unit) {
    context.doAsync {
        val assets = context.assets
        var out: OutputStream? = null
        var `in`: InputStream? = null

        // Leaving here, like a caught IOException, means completionBlock is never called.
        val outFile = getExternalPictureFile(asset.fileName) ?: return@doAsync
        try {
            `in` = assets.open(asset.filePath)
            out = FileOutputStream(outFile)
            copyFile(`in`, out)

            val imagePath = outFile.absolutePath
            // The scan result is only logged, and the callback reports success without waiting for
            // it.
            scanFile(context, imagePath)

            context.runOnUiThread {
                val directory = Environment.DIRECTORY_PICTURES
                // For an asset named "a.jpg" this gives "Pictures/<EXTERNAL_FOLDER_NAME>/a.jpg".
                val filePathShort = "$directory/${outFile.parentFile.name}/${asset.fileName}"
                completionBlock(filePathShort)
            }
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy asset file: " + asset.fileName, e)
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
            }

            try {
                out?.close()
            } catch (e: IOException) {
            }
        }
    }
}

fun copyFromAssetToCache(context: Context, asset: AssetPreview): File? {
    val assets = context.assets
    var out: OutputStream? = null
    var `in`: InputStream? = null

    val outFile = getCachePictureFile(context) ?: return null
    try {
        `in` = assets.open(asset.filePath)
        out = FileOutputStream(outFile)
        copyFile(`in`, out)
        // The file is handed back only after finally has closed both streams.
        return outFile
    } catch (e: IOException) {
        Log.e("tag", "Failed to copy asset file: " + asset.fileName, e)
        return null
    } finally {
        try {
            `in`?.close()
        } catch (e: IOException) {
        }

        try {
            out?.close()
        } catch (e: IOException) {
        }
    }
}

@Throws(IOException::class)
private fun copyFile(`in`: InputStream, out: OutputStream) {
    // Each pass writes only the count actually read, so a final 300-byte read writes 300 bytes,
    // not 1024.
    val buffer = ByteArray(1024)
    var read: Int = `in`.read(buffer)
    while (read != -1) {
        out.write(buffer, 0, read)
        read = `in`.read(buffer)
    }
}

fun scanFile(context: Context, path: String) {
    MediaScannerConnection.scanFile(
        context, arrayOf(path), null
    ) { path, uri -> Log.d("blabl", "Scanned $path -> $uri") }
}
