/*
 * Callbacks for three Inter ad events: ready to show, load failure, closed.
 */
package com.mibedor.wallpapers.ads

interface InterCallback {
    fun onInterReadyToShow()
    fun onInterFailedToLoad()
    fun onInterClosed()
}
