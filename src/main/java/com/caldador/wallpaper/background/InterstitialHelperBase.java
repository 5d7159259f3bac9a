/*
 * Declares the abstract contract of availability, loading and failure queries, a type, preloading
 * and showing on an activity; getName is the only concrete member and always returns the same
 * fixed name.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;

/**
 * Stand-in for the ad network's interstitial helper: ads are not part of this app (see README).
 * It only declares what the interstitial helpers implement.
 */
public abstract class InterstitialHelperBase {
    protected abstract boolean isAvailable();

    protected abstract boolean isLoading();

    protected abstract boolean isFailed();

    protected abstract int getType();

    protected abstract void preload();

    protected abstract boolean show(Activity activity);

    public String getName() {
        return "none";
    }
}
