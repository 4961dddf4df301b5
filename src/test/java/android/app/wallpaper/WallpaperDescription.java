// Host fix for tests: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
// method signatures, which SDK 35's android-all lacks; without it the wallpaper manager can't load.
package android.app.wallpaper;

/**
 * Left empty: only the class name has to resolve when the shadow loads.
 */
public final class WallpaperDescription {
}
