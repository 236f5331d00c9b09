/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its method
 * signatures. The SDK 35 runtime lacks it, so without this empty class WallpaperManager cannot
 * load there; nothing calls it.
 */
package android.app.wallpaper;

/**
 * Kept in android.app.wallpaper so its fully qualified name matches the one those signatures refer
 * to.
 */
public final class WallpaperDescription {
}
