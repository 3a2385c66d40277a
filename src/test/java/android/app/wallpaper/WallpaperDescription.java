package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the SDK 35 jar lacks; without it
 * any use of WallpaperManager fails with NoClassDefFoundError under test. It is never used itself.
 */
public class WallpaperDescription {
}
