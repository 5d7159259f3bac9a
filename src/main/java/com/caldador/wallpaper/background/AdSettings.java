/*
 * Declares the placement enum, with CONTENT as its only value, that the ad-loading call takes.
 */
package com.caldador.wallpaper.background;

/**
 * Stand-in for the ad network's settings: ads are not part of this app (see README).
 */
public final class AdSettings {
    private AdSettings() {
    }

    public enum AdPlacements {
        CONTENT
    }
}
