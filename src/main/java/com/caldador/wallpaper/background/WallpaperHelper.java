/*
 * Picks the wallpaper route from the API level and opens the system picker. The two thresholds
 * nest, so every level that relies on the picker also uses the chooser. No state is kept.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether a photo is set as the wallpaper through the "Set as" chooser of a gallery copy,
     * which the screens rely on from Android 2.3 (API 9); below it they set the wallpaper directly.
     */
    public static boolean useChooser() {
        // The menu tests force SDK_INT to 8 to reach the direct path and to 15 to keep the chooser
        // without the picker.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether the system's own wallpaper picker, which answers ACTION_SET_WALLPAPER, is relied on:
     * from Android 4.1 (API 16).
     */
    public static boolean hasWallpaperPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Sends an implicit intent, so whichever activity the system resolves for ACTION_SET_WALLPAPER
     * opens; nothing is returned to the caller.
     */
    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
