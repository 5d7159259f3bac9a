package com.caldador.wallpaper.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

/**
 * Test helpers: waits for the app's background loads, which finish on the main looper.
 */
final class Gallery {
    private Gallery() {
    }

    /** Runs the main looper until every thumbnail of the index grid has its bitmap. */
    static RecyclerView awaitThumbnails(Activity index) throws InterruptedException {
        RecyclerView grid = index.findViewById(R.id.recycler);
        for (int i = 0; i < 500 && !thumbnailsLoaded(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("every thumbnail loads", thumbnailsLoaded(grid));
        return grid;
    }

    private static boolean thumbnailsLoaded(RecyclerView grid) {
        int count = grid.getAdapter().getItemCount();
        if (grid.getChildCount() < count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
