/*
 * Builds the overflow popup menu anchored to the options button; each call creates a fresh
 * PopupMenu whose listener opens SettingsActivity for the settings item.
 */
package com.mibedor.wallpapers.activity

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.mibedor.wallpapers.R
import org.jetbrains.anko.startActivity

class MainActivityPopupMenuClosure(private val activity: MainActivity) : () -> PopupMenu {
    override fun invoke(): PopupMenu {
        val ibOptions: View = activity.findViewById(R.id.ibOptions)

        return PopupMenu(activity, ibOptions).apply {
            setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.settings -> {
                        activity.startActivity<SettingsActivity>()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            inflate(R.menu.overflow_menu)
        }
    }
}
