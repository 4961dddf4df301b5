/*
 * Gives subclasses one spinner progress dialog that is built lazily and cannot be dismissed by
 * touching outside it; showing always dismisses and drops any earlier dialog first, so this class
 * shows at most one.
 */
package com.mibedor.wallpapers.activity

import android.app.ProgressDialog
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.mibedor.wallpapers.R
import org.jetbrains.anko.progressDialog

abstract class MainBaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    private val progress: ProgressDialog
        get() {
            if (progressDialog == null) {
                progressDialog = progressDialog(R.string.wait_dialog_msg, R.string.wait_dialog_title) {
                    isIndeterminate = true
                    setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    setCanceledOnTouchOutside(false)
                }
            }
            return progressDialog!!
        }

    internal fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Clearing the field makes the next show build a fresh dialog.
        progressDialog = null
    }

    internal fun showProgressDialog() {
        dismissProgressDialog() // need to be sure we don't actually show more than 1 dialog
        progress.show()
    }

    /**
     * Made on first read and bound to that thread's Looper.
     */
    protected val handler: Handler by lazy { Handler() }
}
