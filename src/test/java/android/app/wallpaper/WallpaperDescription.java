package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, so
 * WallpaperManager fails to load at SDK 35 without it. It is empty because nothing here uses it.
 */
public final class WallpaperDescription {
}
