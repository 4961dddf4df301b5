/*
 * Drives the main screen end to end: the gallery grid, the pager viewer, the crop screen, and the
 * wallpaper, gallery and share actions that ask through an offer dialog before acting. Helpers
 * launch the activity and wait for the grid to fill, report which of the three screens is visible,
 * open the viewer or crop screen, answer the latest dialog, and unwrap a share chooser. Results
 * are checked against decoded asset files, the shadow wallpaper manager's system bitmap and the
 * latest toast.
 */
package com.mibedor.wallpapers

import android.Manifest
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.isseiaoki.simplecropview.CropImageView
import com.mibedor.wallpapers.activity.MainActivity
import com.mibedor.wallpapers.activity.SettingsActivity
import com.mibedor.wallpapers.util.AssetPreview
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class MainActivityTest : AppTest() {
    /**
     * These are asset names in listing order, which the grid is expected to follow item for item.
     */
    private val assetNames get() = app.assets.list("fullsize")!!.toList()
    private fun assetBytes(index: Int) = app.assets.open("fullsize/" + assetNames[index]).use { it.readBytes() }
    private fun assetBitmap(index: Int) = assetBytes(index).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    /**
     * This is the system-flag bitmap held by the shadow wallpaper manager; the tests expect null
     * until something sets a wallpaper.
     */
    private val wallpaper get() = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)

    /**
     * Waits until the grid adapter holds items, so no test clicks an empty grid.
     */
    private fun launchMain() = launch(MainActivity::class.java).also { main ->
        idleUntil { main.findViewById<GridView>(R.id.gvGallery).adapter.count > 0 }
    }

    /**
     * Returns the ids of the visible screens. Tests expect exactly one, for example
     * listOf(R.id.viewerScreen) after a cell is opened.
     */
    private fun MainActivity.shown() = listOf(R.id.mainScreen, R.id.viewerScreen, R.id.cropScreen)
        .filter { findViewById<View>(it).visibility == View.VISIBLE }

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun MainActivity.openViewer(position: Int) {
        findViewById<GridView>(R.id.gvGallery).performItemClick(null, position, position.toLong())
        // Advancing the looper a second runs posted or delayed work started by the click before
        // the caller checks what is shown.
        shadowOf(mainLooper).idleFor(Duration.ofSeconds(1))
    }

    private fun MainActivity.openCrop() {
        openViewer(0)
        click(R.id.ibCrop)
        // Each round advances the looper a second and repeats until only the crop screen is
        // visible. idleUntil caps this at 500 rounds.
        idleUntil { shadowOf(mainLooper).idleFor(Duration.ofSeconds(1)); shown() == listOf(R.id.cropScreen) }
    }

    /**
     * Clicks Yes (positive) or Cancel (negative) on the most recent alert dialog. It then idles so
     * the answer's callbacks run.
     */
    private fun answerOffer(yes: Boolean) {
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        offer.getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    /**
     * Waits for an activity start, checks that it is a chooser, and returns the stream uri of the
     * wrapped share intent. That uri must be a content uri of the app's cache FileProvider
     * authority.
     */
    private fun MainActivity.chosenStream(): Uri {
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.also {
            assertEquals("content", it.scheme)
            assertEquals("com.mibedor.wallpapers.cacheProvider", it.authority)
        }
    }

    @Test
    fun `gallery fills from the assets with square cells and sampled thumbnails`() {
        val main = launchMain()
        val grid = main.findViewById<GridView>(R.id.gvGallery)
        assertEquals(1000, grid.adapter.count)
        assertEquals(assetNames, (assetNames.indices).map { (grid.adapter.getItem(it) as AssetPreview).fileName })
        val cell = grid.getChildAt(assetNames.indexOf("wallpaper_01.png"))
        assertTrue(cell.width > 0)
        assertEquals(cell.width, cell.height)
        val preview = cell.findViewById<ImageView>(R.id.ivPreview)
        // The preview bitmap may arrive only after later looper runs, so the test waits for it.
        idleUntil { (preview.drawable as BitmapDrawable).bitmap != null }
        val thumbnail = (preview.drawable as BitmapDrawable).bitmap
        // RulesTest shows wallpaper_01.png is 1200 px wide at full size, so a width under 1200
        // proves the thumbnail was sampled down.
        assertTrue("${thumbnail.width} px", thumbnail.width < 1200)
    }

    @Test
    fun `a cell opens the viewer at its image`() {
        val main = launchMain()
        main.openViewer(2)
        assertEquals(listOf(R.id.viewerScreen), main.shown())
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.currentItem)
        assertEquals(assetNames[2], main.curAsset.fileName)
        // The extra idle lets the pager lay out its page before the test checks that its first
        // child is an ImageView.
        idle()
        assertTrue(pager.childCount > 0)
        assertTrue(pager.getChildAt(0) is ImageView)
    }

    @Test
    fun `set as wallpaper - Yes goes through the rewarded ad, Cancel sets nothing`() {
        val main = launchMain()
        main.openViewer(1)
        main.click(R.id.ibSetAsWallpaper)
        // Cancel must leave the wallpaper unset. Only the second round, answered Yes, may set it,
        // checked by width against decoded asset 1.
        answerOffer(yes = false)
        assertNull(wallpaper)

        main.click(R.id.ibSetAsWallpaper)
        answerOffer(yes = true)
        val expected = assetBitmap(1)
        assertEquals(expected.width, wallpaper!!.width)
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `save to gallery asks for the permission, then copies the asset after the reward`() {
        val main = launchMain()
        main.openViewer(0)
        main.click(R.id.ibSaveToGallery)
        // The first click requests the storage permission with code 1 instead of saving.
        assertEquals(1, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The test calls the result handler itself to play the user's answer; the 0 in the results
        // is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        answerOffer(yes = true)
        // The toast marks the end of the copy, so the file is read only after the toast appears,
        // and its bytes must equal asset 0's.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Downloaded to Pictures/Wallpapers/" + assetNames[0] }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers/" + assetNames[0])
        assertArrayEquals(assetBytes(0), saved.readBytes())
    }

    @Test
    fun `share starts a chooser with the FileProvider uri of the copied image`() {
        val main = launchMain()
        main.openViewer(0)
        main.click(R.id.ibShare)
        val stream = main.chosenStream()
        // Reading the shared uri back through the content resolver proves the provider serves an
        // exact copy of asset 0.
        assertArrayEquals(assetBytes(0),
            app.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
    }

    @Test
    fun `crop shows the crop screen with the image loaded`() {
        val main = launchMain()
        main.openCrop()
        val cropped = main.findViewById<CropImageView>(R.id.cropImageView).croppedBitmap
        val expected = assetBitmap(0)
        // A cropped bitmap of the full asset size means the crop frame starts out covering the
        // whole image.
        assertEquals(expected.width to expected.height, cropped.width to cropped.height)
    }

    @Test
    fun `crop screen sets the cropped bitmap as the wallpaper`() {
        val main = launchMain()
        main.openCrop()
        main.click(R.id.ibCropSetAsWallpaper)
        answerOffer(yes = true)
        val cropped = main.findViewById<CropImageView>(R.id.cropImageView).croppedBitmap
        // The wallpaper must take the cropped bitmap's dimensions, which the initial frame makes
        // equal to the whole asset's.
        assertEquals(cropped.width to cropped.height, wallpaper!!.width to wallpaper!!.height)
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `crop screen saves the cropped JPEG to the gallery`() {
        // The permission is granted before launch, so saving proceeds without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = launchMain()
        main.openCrop()
        main.click(R.id.ibCropSaveToGallery)
        answerOffer(yes = true)
        // The saved name is the asset's base name plus _crop.JPEG, so wallpaper_01.png becomes
        // wallpaper_01_crop.JPEG.
        val name = assetNames[0].substringBeforeLast('.') + "_crop.JPEG"
        idleUntil { ShadowToast.getTextOfLatestToast() == "Downloaded to Pictures/Wallpapers/$name" }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers/$name")
        assertTrue(saved.length() > 0)
        // Decoding the file checks that it holds a readable image, not just some bytes.
        assertTrue(BitmapFactory.decodeFile(saved.path) != null)
    }

    @Test
    fun `crop screen shares the cropped JPEG`() {
        val main = launchMain()
        main.openCrop()
        main.click(R.id.ibCropShare)
        val stream = main.chosenStream()
        // Only decodability is checked, because a re-encoded JPEG cannot match the asset's bytes.
        assertTrue(BitmapFactory.decodeStream(app.contentResolver.openInputStream(stream)) != null)
    }

    @Test
    fun `overflow menu opens the settings, and Back goes crop, viewer, main, out`() {
        val main = launchMain()
        main.openCrop()
        main.click(R.id.ibCropOptions)
        // The popup's content view is the menu's ListView, so clicking row 0 picks the first
        // entry.
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        menu.performItemClick(null, 0, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Back from crop lands on the viewer, not on main, so screens unwind one step at a time;
        // the last Back finishes the activity.
        main.onBackPressed()
        assertEquals(listOf(R.id.viewerScreen), main.shown())
        main.onBackPressed()
        assertEquals(listOf(R.id.mainScreen), main.shown())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun `without an ad to show nothing is set and the failure is told`() {
        // With no active network the test expects no ad to show. Answering Yes then yields the
        // failure toast and leaves the wallpaper unset.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val main = launchMain()
        main.openViewer(0)
        assertEquals(listOf(R.id.viewerScreen), main.shown())
        main.click(R.id.ibSetAsWallpaper)
        answerOffer(yes = true)
        assertEquals("The video could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertNull(wallpaper)
    }
}
