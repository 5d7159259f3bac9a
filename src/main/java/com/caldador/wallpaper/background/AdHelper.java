/*
 * Offers a static ad-loading entry point whose body does nothing, so callers may invoke it at any
 * time and the passed layout is left untouched.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: it loads and shows no ad, so the ad layout stays empty (see README).
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.AdPlacements placement) {
    }
}
