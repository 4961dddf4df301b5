/*
 * Launches the start screen from the launcher intent and prints each row, numbered from 1, as
 * title and subtitle, with an [Ad] tag when the row's Ad label is visible. It asserts nothing; the
 * output is meant for reading.
 */
package com.mibedor.wallpapers

import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Test

/** Starts the app from its launcher intent and prints the start screen's rows (README: the start command). */
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launchStart()
        val list = activity.findViewById<ListView>(R.id.lvApps)
        println("${activity.javaClass.simpleName} of ${activity.application.javaClass.simpleName} shows:")
        for (i in 0 until list.adapter.count) {
            // A null convert view makes getView build a fresh row for every position, including
            // off-screen ones.
            val row = list.adapter.getView(i, null, list)
            val title = row.findViewById<TextView>(R.id.tvTitle).text
            val subtitle = row.findViewById<TextView>(R.id.tvSubtitle).text
            val ad = if (row.findViewById<TextView>(R.id.tvAd).visibility == View.VISIBLE) " [Ad]" else ""
            println("${i + 1}. $title - $subtitle$ad")
        }
    }
}
