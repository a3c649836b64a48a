/*
 * Host part, not the app's: the type android.app.wallpaper.WallpaperDescription of Android 16
 * (API 36), which Robolectric 4.18.1's wallpaper shadow names in its fields and methods. The
 * Android 15 (API 35) runtime that the tests and the start run on lacks it, so without this class
 * WallpaperManager can't be loaded at all. On API 35 the shadow only stores and hands back null
 * descriptions, so the class is empty.
 */

package android.app.wallpaper;

/**
 * A wallpaper's description (API 36); empty here.
 */
public final class WallpaperDescription {
}
