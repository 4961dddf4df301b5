/*
 * Holds the AssetPreview images for a pager and shows them in a repeating cycle. setImages
 * replaces the list, getCount reports ITEMS_COUNT pages while any image exists, and getItem wraps
 * positions with a modulo. getView reuses or inflates an item_image view and sets the preview's
 * drawable on it.
 */
package com.mibedor.wallpapers.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.app.ITEMS_COUNT
import com.mibedor.wallpapers.util.AssetPreview

class ImagesAdapter(private val context: Context) : ViewPagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val images = mutableListOf<AssetPreview>()

    // A fixed large count lets the pager cycle through the images repeatedly
    override fun getCount(): Int {
        val c = if (images.size > 0) {
            ITEMS_COUNT
        } else {
            0
        }
        Log.d("blabl", "getCount: $c")
        return c
    }

    fun getItem(position: Int): AssetPreview {
        Log.d("blabl", "getItem: $position")
        // With 4 images, position 9 maps to 9 % 4 = 1. An empty list would make the modulo throw,
        // so this relies on getCount being 0 then.
        return images[position % images.size]
    }

    override fun getView(convertView: View?, position: Int): View {
        Log.d("blabl", "getView: convert null ? ${convertView == null}")
        // A new view is inflated with a null parent, so it gets no parent layout params.
        val view = convertView ?: inflater.inflate(R.layout.item_image, null)
        val preview = getItem(position)
        with(view) {
            // This lookup runs on every call, even for reused views, since no holder is cached.
            val image = findViewById<ImageView>(R.id.image)
            image.setImageDrawable(preview.getImageDrawable())

        }
        return view
    }

    /**
     * Clearing before adding makes each call a replacement, not an append.
     */
    fun setImages(items: List<AssetPreview>) {
        images.clear()
        if (!items.isEmpty())
            images.addAll(items)
        notifyDataSetChanged()
    }
}
