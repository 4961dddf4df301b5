/*
 * Feeds AssetPreview items to an AdapterView as a repeating sequence. setImages replaces the
 * backing list and notifies observers. getCount reports ITEMS_COUNT whenever the list is
 * non-empty, and getItem wraps each position back into the list. getView recycles item_gallery
 * rows through a ViewHolder and defers the bitmap load with post.
 */
package com.mibedor.wallpapers.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.ITEMS_COUNT
import com.mibedor.wallpapers.util.AssetPreview

class GalleryAdapter(context: Context) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private val previews = mutableListOf<AssetPreview>()
    private val halfMaxValue = 500

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gallery, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val preview = getItem(position)
        with(holder) {
            // Clears the recycled image first, so the old preview does not show while the posted
            // load waits.
            ivPreview.setImageBitmap(null)
            // The block runs later on the UI thread, once the view is laid out, so the width it
            // logs and setBitmapTo sees is the measured one.
            ivPreview.post {
                Log.d("blabl", "imageView width : ${holder.ivPreview.width}")
                preview.setBitmapTo(holder.ivPreview)
            }
        }

        return view
    }

    // A fixed large count lets the gallery cycle through the previews repeatedly
    override fun getCount(): Int = if (previews.size > 0) ITEMS_COUNT else 0

    /**
     * Wraps any position into the list: with 3 previews, position 7 gives 7 % 3 = 1. The list must
     * not be empty, because a modulo by zero throws.
     */
    override fun getItem(position: Int): AssetPreview = previews[position % previews.size]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * An empty argument leaves the list empty, so getCount drops to 0.
     */
    fun setImages(images: List<AssetPreview>) {
        previews.clear()
        if (images.size > 0)
            previews.addAll(images)
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) {
        val ivPreview: ImageView = v.findViewById(R.id.ivPreview)
    }
}
