package com.mibedor.wallpapers

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as its launcher does and prints the start screen's rows (README: the start command). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.lvApps)
        println("${activity.javaClass.simpleName} of ${context.javaClass.simpleName} shows:")
        for (i in 0 until list.adapter.count) {
            val row = list.adapter.getView(i, null, list)
            val title = row.findViewById<TextView>(R.id.tvTitle).text
            val subtitle = row.findViewById<TextView>(R.id.tvSubtitle).text
            val ad = if (row.findViewById<TextView>(R.id.tvAd).visibility == View.VISIBLE) " [Ad]" else ""
            println("${i + 1}. $title - $subtitle$ad")
        }
    }
}
