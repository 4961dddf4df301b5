/*
 * Checks and requests the write-external-storage permission. requestStoragePermission shows an
 * explaining dialog first when the system says a rationale is needed, and otherwise requests at
 * once. The answer comes back through the activity's onRequestPermissionsResult, where
 * isStoragePermissionsGranted or isPermissionsGranted read it. Checking a permission that is
 * granted also clears its denied-forever flag in prefs.
 */
package com.mibedor.wallpapers.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.prefs

const val VIEWER_STORAGE_REQUEST_CODE = 1
const val CROP_STORAGE_REQUEST_CODE = 2
private val PERMISSIONS_STORAGE = arrayOf(
    "android.permission.WRITE_EXTERNAL_STORAGE"
)

fun hasStoragePermissions(context: Context): Boolean {
    return hasPermissions(context, PERMISSIONS_STORAGE)
}

fun requestStoragePermission(activity: Activity, requestCode: Int) {
    var requestPermission = false
    for (permission in PERMISSIONS_STORAGE) {
        // A single permission that needs a rationale is enough to send the request through the
        // dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            requestPermission = true
            break
        }
    }

    if (requestPermission) {
        showStoragePermissionRational(activity, requestCode)
    } else {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, requestCode)
    }
}

/**
 * True only for the two request codes defined here and exactly one granted result, matching the
 * single entry in PERMISSIONS_STORAGE; an empty grantResults gives false.
 */
fun isStoragePermissionsGranted(requestCode: Int, grantResults: IntArray): Boolean {
    return ((requestCode == VIEWER_STORAGE_REQUEST_CODE || requestCode == CROP_STORAGE_REQUEST_CODE)
            && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
}

private fun hasPermissions(context: Context, permissionList: Array<String>): Boolean {
    for (permission in permissionList) {
        if (!hasPermission(context, permission)) {
            return false
        }
    }
    return true
}

/**
 * When granted, the denied-forever flag for this permission is reset in prefs, so the flag does
 * not outlive a later grant.
 */
private fun hasPermission(context: Context, permission: String): Boolean {
    val hasPermission = ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED
    if (hasPermission) {
        prefs.setIsPermissionDeniedForever(permission, false)
    }
    return hasPermission
}

/**
 * Needs one result per permission, and every result must be granted. For example, two permissions
 * with results [GRANTED, DENIED] give false, while two empty arrays give true.
 */
fun isPermissionsGranted(permissionsToGrant: Array<String>, grantResults: IntArray): Boolean {
    if (permissionsToGrant.size != grantResults.size) {
        return false
    }

    for (grantResult in grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * Cancel only dismisses the dialog, so no request is made and no result comes back; OK asks the
 * system for the permission with the same requestCode.
 */
private fun showStoragePermissionRational(activity: Activity, requestCode: Int) {
    val alertBuilder = AlertDialog.Builder(activity)
    alertBuilder.setMessage(activity.getString(R.string.storage_permissions_explanation))
        .setTitle(R.string.storage_permissions_title)
        .setPositiveButton(R.string.ok) { dialog, which ->
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, requestCode)
            dialog.dismiss()
        }
        .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss()}

    alertBuilder.create().show()
}
