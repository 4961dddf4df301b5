/*
 * A single activity that switches among three screens (gallery grid, full-size viewer pager and
 * crop view) by toggling their visibility, and puts its actions behind ads. A loader reads asset
 * previews from the "fullsize" asset folder and feeds the same list to both adapters. A user
 * action records a RewardedType in curRewardedType and shows an offer dialog or an interstitial.
 * Later ad callbacks (onRewarded, onInterReadyToShow, onInterClosed) call reward(), which acts on
 * that stored type. Navigation works in two steps: set destination, then call showNextScreen,
 * which applies it and sets it back to None.
 */
package com.mibedor.wallpapers.activity

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager.widget.ViewPager
import com.isseiaoki.simplecropview.CropImageView
import com.mibedor.wallpapers.R
import com.mibedor.wallpapers.adapter.GalleryAdapter
import com.mibedor.wallpapers.adapter.ImagesAdapter
import com.mibedor.wallpapers.ads.InterCallback
import com.mibedor.wallpapers.ads.RewardedCallback
import com.mibedor.wallpapers.app.Destination
import com.mibedor.wallpapers.app.RewardedType
import com.mibedor.wallpapers.util.AssetPreview
import com.mibedor.wallpapers.util.CROP_STORAGE_REQUEST_CODE
import com.mibedor.wallpapers.util.InterAdManager
import com.mibedor.wallpapers.util.LoadImagesTask
import com.mibedor.wallpapers.util.RewardedAdManager
import com.mibedor.wallpapers.util.VIEWER_STORAGE_REQUEST_CODE
import com.mibedor.wallpapers.util.copyFromAssetToGalleryAsync
import com.mibedor.wallpapers.util.getCacheFileUri
import com.mibedor.wallpapers.util.getExternalPictureFile
import com.mibedor.wallpapers.util.hasStoragePermissions
import com.mibedor.wallpapers.util.isStoragePermissionsGranted
import com.mibedor.wallpapers.util.requestStoragePermission
import com.mibedor.wallpapers.util.shareAsset
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.longToast
import java.io.File
import java.io.IOException

class MainActivity : BaseActivity(),
        InterCallback,
        RewardedCallback,
        LoaderManager.LoaderCallbacks<List<AssetPreview>>{
    /**
     * The interstitial and rewarded managers get this activity twice, once as context and once as
     * the callback target for the overrides below.
     */
    internal val  interAdManager: InterAdManager by lazy { InterAdManager(this, this)}
    internal val  rewardedAdManager: RewardedAdManager by lazy { RewardedAdManager(this, this)}
    private val galleryAdapter: GalleryAdapter by lazy { GalleryAdapter(this) }
    private val pagerAdapter: ImagesAdapter by lazy { ImagesAdapter(this) }
    private val popupMenu: PopupMenu by lazy(MainActivityPopupMenuClosure(this))

    /**
     * Pending navigation target, read by showNextScreen and then reset to None. Its starting value
     * Main is what makes the first showNextScreen call in onCreate show the gallery.
     */
    internal var destination: Destination = Destination.Main
    /**
     * The action waiting on an ad, read by reward() and the ad callbacks. The wallpaper,
     * gallery-save and next-screen branches of reward() set it back to None, and so does the
     * cropped-save branch when the file cannot be created.
     */
    internal var curRewardedType: RewardedType = RewardedType.None

    /**
     * Looked up again on each access, so it always follows the page currently shown in the pager.
     */
    internal val curAsset get() = pagerAdapter.getItem(findViewById<ViewPager>(R.id.viewPager).currentItem)
    /**
     * Null until file2Crop is set; otherwise a cache URI for that file, used when the crop screen
     * loads.
     */
    private val cachedAssetUri: Uri? get() = if (file2Crop == null) null else getCacheFileUri(this, file2Crop!!)
    internal var file2Crop: File? = null
    internal var croppedImageBitmap: Bitmap? = null
    /**
     * Removes the extension at the last dot: "forest.jpg" gives "forest", "a.b.png" gives "a.b",
     * and "sky" with no dot stays "sky".
     */
    private val wallpaperFileName: String get() {
        val assetName = curAsset.fileName
        val extensionPos = assetName.lastIndexOf(".")
        return if (extensionPos == -1) assetName else assetName.substring(0, extensionPos)
    }

    /**
     * Fixed layout; the setter ignores any value it is given.
     */
    override var layoutId: Int
        get() = R.layout.activity_main
        set(value) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showNextScreen()
        // touch the lazy delegate so the rewarded ad manager is created up front
        rewardedAdManager
        // Loader id 1; onCreateLoader below creates the task, and onLoadFinished fills the
        // adapters.
        LoaderManager.getInstance(this).initLoader(1, savedInstanceState, this)
        initMainScreen()
        initViewerScreen()
        initCropScreen()
    }

    private fun initMainScreen() {
        findViewById<GridView>(R.id.gvGallery).adapter = galleryAdapter
        // Grid positions match pager indexes because both adapters get the same list. Actual
        // navigation waits for the ad: onInterReadyToShow calls reward() for NextScreen, and
        // onInterFailedToLoad navigates directly.
        findViewById<GridView>(R.id.gvGallery).setOnItemClickListener { _, _, position, _ ->
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position, false)
            destination = Destination.Viewer
            curRewardedType = RewardedType.NextScreen
            if(!interAdManager.isInterReady()) {
                showProgressDialog()
            }
            interAdManager.showInterstitial()
        }
    }

    private fun initViewerScreen() {
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<View>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.ibSetAsWallpaper).setOnClickListener {
            showOfferDialog(R.string.set_wallpaper_dialog_title, RewardedType.SetAsWallpaper)
        }
        findViewById<View>(R.id.ibSaveToGallery).setOnClickListener {
            // Without storage permission, the request is made first, and
            // onRequestPermissionsResult reopens the offer once the permission is granted.
            if (!hasStoragePermissions(this)) {
                requestStoragePermission(this, VIEWER_STORAGE_REQUEST_CODE)
            } else {
                showSaveToGalleryOfferDialog()
            }
        }
        findViewById<View>(R.id.ibShare).setOnClickListener { shareAsset(this, curAsset) }
        findViewById<View>(R.id.ibCrop).setOnClickListener(MainActivityInitViewerScreenClosure(this))
        findViewById<View>(R.id.ibOptions).setOnClickListener { showOverflowMenu() }
    }

    private fun initCropScreen() {
        findViewById<CropImageView>(R.id.cropImageView).setCompressFormat(Bitmap.CompressFormat.JPEG)
        findViewById<View>(R.id.ibCropBack).setOnClickListener {onBackPressed()}
        findViewById<View>(R.id.ibCropSaveToGallery).setOnClickListener {
            if (!hasStoragePermissions(this)) {
                requestStoragePermission(this, CROP_STORAGE_REQUEST_CODE)
            } else {
                showSaveCroppedToGalleryOfferDialog()
            }
        }
        findViewById<View>(R.id.ibCropShare).setOnClickListener(MainActivityInitCropScreenClosure(this))
        findViewById<View>(R.id.ibCropSetAsWallpaper).setOnClickListener {
            // Captures the crop when the button is clicked, so the reward uses the selection as it
            // was then.
            croppedImageBitmap = findViewById<CropImageView>(R.id.cropImageView).croppedBitmap
            showOfferDialog(R.string.set_wallpaper_dialog_title, RewardedType.SetCroppedAsWallpaper)
        }
        findViewById<View>(R.id.ibCropOptions).setOnClickListener { showOverflowMenu() }
    }

    private fun showOverflowMenu() {
        popupMenu.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Logs the request code, the permissions array and the grant results.
        Log.d("blabl", "onRequestPermissionsResult, code: $requestCode, perms: $permissions, granted: $grantResults")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            VIEWER_STORAGE_REQUEST_CODE -> {
                // Each code resumes only its own flow, and only when permission was granted; a
                // denial just leaves the screen as it is.
                if (isStoragePermissionsGranted(requestCode, grantResults)) {
                    showSaveToGalleryOfferDialog()
                }
            }
            CROP_STORAGE_REQUEST_CODE -> {
                if (isStoragePermissionsGranted(requestCode, grantResults)) {
                    showSaveCroppedToGalleryOfferDialog()
                }
            }
        }
    }

    private fun showOfferDialog(@StringRes titileStrRes: Int, rewardedType: RewardedType) {
        // Shows an alert with the rewarded-required message and the given title; the closure is
        // built with the action type to perform.
        alert(R.string.rewarded_required_msg, titileStrRes, MainActivityShowOfferDialogClosure(this, rewardedType)).show()
    }

    private fun showSaveToGalleryOfferDialog() {
        showOfferDialog(R.string.save_to_gallery_dialog_title, RewardedType.SaveToGallery)
    }

    private fun showSaveCroppedToGalleryOfferDialog() {
        croppedImageBitmap = findViewById<CropImageView>(R.id.cropImageView).croppedBitmap
        showOfferDialog(R.string.save_to_gallery_dialog_title, RewardedType.SaveCroppedToGallery)
    }

    override fun onRewardedReadyToShow() {
        dismissProgressDialog()
    }

    override fun onRewarded() {
        dismissProgressDialog()
        reward()
    }

    /**
     * When no rewarded ad loads, an interstitial is shown instead; onInterClosed then runs
     * reward() for the pending type.
     */
    override fun onRewardedFailedToLoad() {
        interAdManager.showInterstitial()
    }

    private fun reward() {
        when(curRewardedType) {
            RewardedType.SetAsWallpaper -> {
                WallpaperManager.getInstance(applicationContext).apply {
                    try {
                        // use closes the asset stream even if setStream throws; an IOException is
                        // reported in a toast together with its message.
                        assets.open(curAsset.filePath).use { setStream(it) }
                        Toast.makeText(this@MainActivity, R.string.set_as_wallpaper_success, Toast.LENGTH_SHORT).show()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this@MainActivity, getString(R.string.error_occurred) + " " + e.message, Toast.LENGTH_SHORT).show()
                    }
                }
                curRewardedType = RewardedType.None
            }
            RewardedType.SaveToGallery -> {
                // Skipped while the pager has no items, because curAsset reads the pager's current
                // index.
                if (pagerAdapter.count > 0) {
                    copyFromAssetToGalleryAsync(this, curAsset) {
                        val msgStr = getString(R.string.downloaded_to, it)
                        longToast(msgStr)
                    }
                }
                curRewardedType = RewardedType.None
            }
            RewardedType.NextScreen -> {
                showNextScreenWithDelay()
                curRewardedType = RewardedType.None
            }
            RewardedType.SetCroppedAsWallpaper -> {
                WallpaperManager.getInstance(applicationContext).apply {
                    // With no bitmap captured, reads the crop view at reward time instead.
                    if(croppedImageBitmap == null) {
                        setBitmap(findViewById<CropImageView>(R.id.cropImageView).croppedBitmap)
                    } else {
                        setBitmap(croppedImageBitmap)
                    }
                }
                Toast.makeText(this@MainActivity, R.string.set_as_wallpaper_success, Toast.LENGTH_SHORT).show()
            }
            RewardedType.SaveCroppedToGallery -> {
                // Bitmap.CompressFormat.JPEG prints as its enum name, so "forest.jpg" becomes
                // "forest_crop.JPEG".
                val pictureFile = getExternalPictureFile("${wallpaperFileName}_crop." + Bitmap.CompressFormat.JPEG)
                if(pictureFile == null) {
                    alert("Failed to create external file").show()
                    curRewardedType = RewardedType.None
                } else {
                    // The write runs off the main thread in a closure that holds the target file.
                    doAsync(task = MainActivityRewardClosure(this, pictureFile))
                }
            }
            else -> {}
        }
    }

    /**
     * For NextScreen the reward runs as soon as the interstitial is ready; the screen change
     * itself comes 1000 ms later through showNextScreenWithDelay.
     */
    override fun onInterReadyToShow() {
        Log.d("blabl", "onInterReadyToShow")
        dismissProgressDialog()
        if(curRewardedType == RewardedType.NextScreen) {
            reward()
        }
    }

    override fun onInterFailedToLoad() {
        Log.d("blabl", "onInterFailedToLoad")
        dismissProgressDialog()
        // If the ad fails, the viewer still opens for NextScreen; other actions only get a failure
        // toast and are not performed.
        if(curRewardedType == RewardedType.NextScreen) {
            curRewardedType = RewardedType.None
            showNextScreen()
        } else {
            Toast.makeText(this@MainActivity, R.string.rewarded_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onInterClosed() {
        // NextScreen is excluded here because it was handled in onInterReadyToShow; every other
        // pending action is performed once the interstitial is closed.
        if(curRewardedType != RewardedType.NextScreen) {
            reward()
        }
    }

    private fun showNextScreenWithDelay() {
        // Uses the handler from BaseActivity to switch screens one second later.
        handler.postDelayed({showNextScreen()}, 1000)
    }
    
    private fun showNextScreen() {
        when(destination) {
            Destination.Main -> {
                findViewById<View>(R.id.mainScreen).visibility = View.VISIBLE
                findViewById<View>(R.id.viewerScreen).visibility = View.GONE
                findViewById<View>(R.id.cropScreen).visibility = View.GONE
            }

            Destination.Viewer -> {
                findViewById<View>(R.id.mainScreen).visibility = View.GONE
                findViewById<View>(R.id.viewerScreen).visibility= View.VISIBLE
                findViewById<View>(R.id.cropScreen).visibility = View.GONE
            }

            Destination.Crop -> {
                // The crop screen loads the image at cachedAssetUri, so file2Crop has to be set
                // before destination becomes Crop.
                findViewById<CropImageView>(R.id.cropImageView).load(cachedAssetUri).execute(MainActivityShowNextScreenClosure())
                findViewById<View>(R.id.mainScreen).visibility = View.GONE
                findViewById<View>(R.id.viewerScreen).visibility= View.GONE
                findViewById<View>(R.id.cropScreen).visibility = View.VISIBLE
            }

            else -> {}
        }

        // Resetting to None makes further calls do nothing until a new destination is set.
        destination = Destination.None
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<AssetPreview>> {
        // forceLoad starts the task right away rather than waiting for the loader to start it on
        // its own.
        return LoadImagesTask(this, assets, "fullsize").apply {
            forceLoad()
            Log.i("blabl", "onCreateLoader")
        }
    }

    override fun onLoadFinished(loader: Loader<List<AssetPreview>>, data: List<AssetPreview>) {
        // Both adapters get the same list, which keeps grid position and pager index in step.
        galleryAdapter.setImages(data)
        pagerAdapter.setImages(data)
    }

    override fun onLoaderReset(loader: Loader<List<AssetPreview>>) {

    }

    override fun onPause() {
        // The rewarded manager is paused before super.onPause and resumed after super.onResume; an
        // interstitial load is also requested on each resume.
        rewardedAdManager.onActivityPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        interAdManager.loadInterstitial()
        rewardedAdManager.onActivityResume()
    }

    override fun onDestroy() {
        rewardedAdManager.onActivityDestroy()
        super.onDestroy()
    }

    /**
     * Back goes one screen up: crop to viewer, viewer to gallery. Only on the gallery does it fall
     * through to the default behaviour.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.mainScreen).visibility == View.VISIBLE) {
            super.onBackPressed()
        } else if(findViewById<View>(R.id.viewerScreen).visibility == View.VISIBLE) {
            destination = Destination.Main
            showNextScreen()
        } else if (findViewById<View>(R.id.cropScreen).visibility == View.VISIBLE) {
            destination = Destination.Viewer
            showNextScreen()
        }
    }
}
