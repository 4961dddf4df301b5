/*
 * Load callback for the crop view that only logs whether the image loaded, passing any error to
 * the log.
 */
package com.mibedor.wallpapers.activity

import android.util.Log
import com.isseiaoki.simplecropview.callback.LoadCallback

class MainActivityShowNextScreenClosure : LoadCallback {
    override fun onSuccess() {
        Log.d("blabl", "loaded image to crop view")
    }

    override fun onError(e: Throwable?) {
        Log.e("blabl", "error loading image to crop view", e)
    }
}
