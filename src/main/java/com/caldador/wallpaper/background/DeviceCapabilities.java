/*
 * Answers, from the running platform's API level alone, whether an app can set the wallpaper; it
 * holds no state.
 */
package com.caldador.wallpaper.background;

import android.os.Build;

public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * Whether this device can't have its wallpaper set by an app: WallpaperManager came with
     * Android 2.0 (API 5).
     */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
