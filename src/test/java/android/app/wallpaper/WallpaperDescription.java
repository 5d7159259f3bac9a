package android.app.wallpaper;

/**
 * Test stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which
 * SDK 35 lacks, so WallpaperManager can't load in the tests without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
