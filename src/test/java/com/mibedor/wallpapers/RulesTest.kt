/*
 * Checks three rules without launching an activity. The viewer adapter reuses destroyed pages,
 * thumbnail decoding samples down only images larger than the requested size, and a
 * storage-permission result counts only for request codes 1 and 2 with a granted result.
 */
package com.mibedor.wallpapers

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.widget.FrameLayout
import com.mibedor.wallpapers.adapter.ImagesAdapter
import com.mibedor.wallpapers.util.AssetPreview
import com.mibedor.wallpapers.util.isStoragePermissionsGranted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {
    @Test
    fun `a destroyed viewer page is reused for the next one`() {
        val adapter = ImagesAdapter(app)
        adapter.setImages(app.assets.list("fullsize")!!.map { AssetPreview(app.assets, "fullsize", it) })
        val pager = FrameLayout(app)
        // Pages go into a plain FrameLayout.
        val first = adapter.instantiateItem(pager, 0)
        val second = adapter.instantiateItem(pager, 1)
        assertNotSame(first, second)
        // Destroying page 0 removes its view and leaves one child. Instantiating page 2 must
        // return that same view object, re-added as the second child.
        adapter.destroyItem(pager, 0, first)
        assertEquals(1, pager.childCount)
        assertSame(first, adapter.instantiateItem(pager, 2))
        assertTrue(adapter.isViewFromObject(pager.getChildAt(1), first))
    }

    @Test
    fun `a thumbnail is sampled down only when the image is larger than the cell`() {
        // wallpaper_03.png is 480x800, smaller than 1000, so it decodes at full size. The
        // 1200x1600 wallpaper_01.png at 300 is expected to be sampled by 4, giving 300x400.
        val small = AssetPreview(app.assets, "fullsize", "wallpaper_03.png").getImageBitmap(1000)!!
        assertEquals(480 to 800, small.width to small.height)
        val large = AssetPreview(app.assets, "fullsize", "wallpaper_01.png").getImageBitmap(300)!!
        assertEquals(1200 / 4 to 1600 / 4, large.width to large.height)
    }

    @Test
    fun `the storage permission counts only when granted to the viewer or crop request`() {
        // Both conditions must hold: request code 1 or 2, and a granted result.
        assertTrue(isStoragePermissionsGranted(1, intArrayOf(PERMISSION_GRANTED)))
        assertTrue(isStoragePermissionsGranted(2, intArrayOf(PERMISSION_GRANTED)))
        assertFalse(isStoragePermissionsGranted(1, intArrayOf(PERMISSION_DENIED)))
        assertFalse(isStoragePermissionsGranted(3, intArrayOf(PERMISSION_GRANTED)))
    }
}
