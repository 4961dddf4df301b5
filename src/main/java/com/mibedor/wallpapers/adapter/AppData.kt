/*
 * Holds resource ids and the click action for one list entry.
 */
package com.mibedor.wallpapers.adapter

data class AppData(
    val iconResId: Int,
    val titleResId: Int,
    val subtitleResId: Int,
    val action: AppAction,
    var bundleId: Int = 0
)
