/*
 * Supplies ViewPager pages from a pool of reused views: destroyItem detaches a page and keeps it,
 * and instantiateItem passes the most recently kept view to getView as convertView, so subclasses
 * must rebind every field of a reused view.
 */
package com.mibedor.wallpapers.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class ViewPagerAdapter : PagerAdapter() {
    private val recycledViews = mutableListOf<View>()

    abstract fun getView(convertView: View?, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(recycledViews.removeLastOrNull(), position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
        recycledViews.add(view)
    }

    /**
     * This holds only because instantiateItem returns the view itself as the page key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
