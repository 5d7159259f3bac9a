/*
 * Holds one shared constant, a default type of 0, in a class that cannot be instantiated.
 */
package com.caldador.wallpaper.background;

/**
 * Stand-in for the ad network's constants: ads are not part of this app (see README).
 */
public final class AdConstants {
    private AdConstants() {
    }

    public static final int DEFAULT_TYPE = 0;
}
