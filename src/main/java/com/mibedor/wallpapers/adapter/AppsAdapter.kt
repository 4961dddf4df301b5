/*
 * Supplies a fixed, ordered list of entries to a list-style AdapterView. The apps list is built
 * once, getCount and getItem index straight into it, and getView binds one entry's icon, title and
 * subtitle resources into a new or recycled item_app row. Each row keeps a ViewHolder in its tag,
 * so the id lookups run only when a row is first inflated.
 */
package com.mibedor.wallpapers.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.mibedor.wallpapers.R

/**
 * The Activity is used only to build the LayoutInflater; it is not kept as a property.
 */
class AppsAdapter(activity: Activity) : BaseAdapter() {
    private val inflater = LayoutInflater.from(activity)
    /**
     * Display order is list order, 14 rows in all: GoToMain at 0, the eleven OpenAppInGp entries
     * at 1 to 11, Rate at 12 and MoreApps at 13. Only the OpenAppInGp entries pass a fifth
     * argument, a bundle string resource.
     */
    private val apps = listOf(
        AppData(
                R.mipmap.ic_launcher,
                R.string.app_name,
                R.string.view_wallpapers,
                AppAction.GoToMain
        ),
        AppData(
                R.drawable.app_01_icon,
                R.string.app_01_title,
                R.string.app_01_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_01_bundle
        ),
        AppData(
                R.drawable.app_02_icon,
                R.string.app_02_title,
                R.string.app_02_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_02_bundle
        ),
        AppData(
                R.drawable.app_03_icon,
                R.string.app_03_title,
                R.string.app_03_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_03_bundle
        ),
        AppData(
                R.drawable.app_04_icon,
                R.string.app_04_title,
                R.string.app_04_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_04_bundle
        ),
        AppData(
                R.drawable.app_05_icon,
                R.string.app_05_title,
                R.string.app_05_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_05_bundle
        ),
        AppData(
                R.drawable.app_06_icon,
                R.string.app_06_title,
                R.string.app_06_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_06_bundle
        ),
        AppData(
                R.drawable.app_07_icon,
                R.string.app_07_title,
                R.string.app_07_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_07_bundle
        ),
        AppData(
                R.drawable.app_08_icon,
                R.string.app_08_title,
                R.string.app_08_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_08_bundle
        ),
        AppData(
                R.drawable.app_09_icon,
                R.string.app_09_title,
                R.string.app_09_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_09_bundle
        ),
        AppData(
                R.drawable.app_10_icon,
                R.string.app_10_title,
                R.string.app_10_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_10_bundle
        ),
        AppData(
                R.drawable.app_11_icon,
                R.string.app_11_title,
                R.string.app_11_subtitle,
                AppAction.OpenAppInGp,
                R.string.app_11_bundle
        ),
        AppData(
                R.drawable.ic_rate,
                R.string.rate_title,
                R.string.rate_subtitle,
                AppAction.Rate
        ),
        AppData(
                R.drawable.ic_more_apps,
                R.string.more_apps_title,
                R.string.more_apps_subtitle,
                AppAction.MoreApps
        )
    )

    /**
     * Reuses convertView when one is supplied and otherwise inflates a new row, then rebinds all
     * four views from the entry at position, so nothing from the row's previous entry stays on
     * screen.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // Passing parent with false gives the row its layout params without attaching it,
            // because the AdapterView adds the returned view itself.
            view = inflater.inflate(R.layout.item_app, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // This assumes every convertView was built by this method; a view without a ViewHolder
            // tag would make the cast throw.
            holder = view.tag as ViewHolder
        }

        val item = getItem(position)
        with(holder) {
            with(item) {
                ivIcon.setImageResource(iconResId)
                tvTitle.setText(titleResId)
                tvSubtitle.setText(subtitleResId)
                // Both branches must set the visibility, or a recycled row would keep the tvAd
                // state of its last entry. Only GoToMain hides tvAd; every other action shows it.
                when (action) {
                    AppAction.GoToMain -> tvAd.visibility = View.GONE
                    else -> tvAd.visibility = View.VISIBLE
                }
            }
        }

        return view
    }

    override fun getCount(): Int = apps.size

    override fun getItem(position: Int): AppData = apps[position]

    /**
     * Positions serve as ids, and they stay stable because the list never changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    inner class ViewHolder(v: View) {
        val ivIcon: ImageView = v.findViewById(R.id.ivIcon)
        val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvSubtitle: TextView = v.findViewById(R.id.tvSubtitle)
        val tvAd: TextView = v.findViewById(R.id.tvAd)
    }
}
