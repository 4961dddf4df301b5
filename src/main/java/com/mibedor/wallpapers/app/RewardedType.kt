/*
 * Seven kinds: None, plus wallpaper, gallery, next-screen, cropped-image and share actions.
 */
package com.mibedor.wallpapers.app

enum class RewardedType {
    None, SetAsWallpaper, SaveToGallery, NextScreen, SetCroppedAsWallpaper, SaveCroppedToGallery, ShareCropped
}
