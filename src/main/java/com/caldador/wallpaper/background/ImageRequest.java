/*
 * Acts as the async loader's completion callback, with the view's tag as the token of the pending
 * request: whoever starts a load sets the tag to the asset name, and this check runs when the
 * bitmap arrives.
 */
package com.caldador.wallpaper.background;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a loaded bitmap to its view, but only while the view's tag still names the asset it was
 * requested for: a recycled view waiting for another asset keeps its own.
 */
public class ImageRequest implements AsyncBitmapLoader.LoadCallback {
    private final ImageView view;
    private final String assetName;

    public ImageRequest(ImageView view, String assetName) {
        this.view = view;
        this.assetName = assetName;
    }

    @Override
    public void onLoaded(BitmapDrawable drawable) {
        // With assetName as the receiver, a null tag, as on a view already served, simply fails
        // the check.
        if (assetName.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as served, so a later delivery for the same asset is
            // ignored.
            view.setTag(null);
        }
    }
}
