package com.caldador.wallpaper.background;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waits for the app's background loads, which finish on the main looper, reads
 * streams and picks entries of a context menu as a user would.
 */
final class Gallery {
    static final String PHOTOS = "Photogallery_1615666254_e1f73689bb/gallery_0/";

    private Gallery() {
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Waits until every thumbnail of the index grid has its bitmap. */
    static RecyclerView awaitThumbnails(Activity index) throws InterruptedException {
        RecyclerView grid = index.findViewById(R.id.recycler);
        idleUntil("every thumbnail loads", () -> {
            int count = grid.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                View entry = grid.getChildAt(i);
                if (entry == null || ((ImageView) entry.findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return grid;
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] photo(Context context, String fileName) throws IOException {
        return read(context.getAssets().open(PHOTOS + fileName));
    }

    /** Long-presses the view and returns the entries of the context menu that it opens. */
    static ListView longPress(View view) {
        assertTrue("the long press opens a context menu", view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Long-presses the view and picks the context menu entry of the given group. */
    static void longPressAndChoose(View view, int group) {
        choose(longPress(view), group);
    }

    /** Picks the context menu entry of the given group. */
    static void choose(ListView entries, int group) {
        for (int i = 0; i < entries.getCount(); i++) {
            if (((MenuItem) entries.getItemAtPosition(i)).getGroupId() == group) {
                shadowOf(entries).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no context menu entry of group " + group);
    }
}
