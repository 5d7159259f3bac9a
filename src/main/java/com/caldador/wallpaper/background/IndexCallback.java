/*
 * A one-method interface, so a lambda can implement it.
 */
package com.caldador.wallpaper.background;

/**
 * Told which entry of the photo index was tapped.
 */
public interface IndexCallback {
    void onIndex(int position);
}
