/*
 * Answers image queries in tests from the real files under the public Pictures folder. Each
 * subfolder is a bucket, and each file in it becomes a row of its path and folder name. Every
 * write call is ignored.
 */
package com.mibedor.wallpapers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Images.Media

/** The host's MediaStore, which Robolectric lacks: a row (path, folder) for each file in the Pictures folders. */
class FakeMediaStore : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(Media.DATA, Media.BUCKET_DISPLAY_NAME))
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Sorting puts rows in name order, so Holiday's rows come before Single's.
        for (folder in pictures.listFiles()!!.sorted()) {
            // Any non-null selection is treated as a bucket filter matched against args[0] alone,
            // and the selection text itself is never read.
            if (selection != null && folder.name != args!![0]) continue
            folder.listFiles()!!.sorted().forEach { cursor.addRow(arrayOf(it.path, folder.name)) }
        }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
