/*
 * Shared helpers for the Robolectric tests. Background loads finish by posting to the main looper,
 * so waiting means sleeping and idling that looper until a condition holds. Other helpers read
 * whole streams and assets, locate the exported wallpaper copy, drive context menus through the
 * dialog Robolectric records, and check the chooser intent or the wallpaper bitmap and its single
 * confirmation toast. Several checks consume recorded state, such as the next started activity or
 * the latest dialog, so their order within a test matters.
 */
package com.caldador.wallpaper.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waits for the app's background loads, which finish on the main looper, reads
 * streams, picks entries of a context menu as a user would and checks what set as wallpaper did.
 */
final class Gallery {
    /**
     * The trailing slash lets file names be appended directly.
     */
    static final String PHOTOS = "Photogallery_1615666254_e1f73689bb/gallery_0/";

    private Gallery() {
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        // A thousand rounds of a 10 ms sleep give the ten-second cap; the sleep lets background
        // threads progress before their posted results are run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails with the given message instead of returning
        // quietly.
        assertTrue(what, done.getAsBoolean());
    }

    /** Waits until every thumbnail of the index grid has its bitmap. */
    static RecyclerView awaitThumbnails(Activity index) throws InterruptedException {
        RecyclerView grid = index.findViewById(R.id.recycler);
        idleUntil("every thumbnail loads", () -> {
            // Only attached children are checked, by index, so every item must be on screen; a
            // missing child or an empty thumbnail keeps the wait going.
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
        // The try-with-resources closes the stream it is given, so callers hand over ownership.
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

    /** The copy of a photo that set as wallpaper exports to the public Pictures folder. */
    static File exported(String name) {
        // A folder under the public Pictures directory where the app writes its copies.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Yellow Wallpaper"), name);
    }

    /** Asserts that the "Set as" chooser was started for a copy of the photo under that name. */
    static void assertSetAsChooserFor(Activity activity, String photo, String copyName) throws IOException {
        // Byte equality shows the copy is the asset itself, not a re-encoding.
        assertArrayEquals(photo(activity, photo), read(new FileInputStream(exported(copyName))));
        // getNextStartedActivity consumes the recorded intent, so each call checks the next start
        // in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data must be a MediaStore image entry, not a file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // Only these two bits are compared; other flags may also be set.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, attach.getFlags() & grants);
    }

    /** Asserts that the photo is the wallpaper and that the change is confirmed once, however often it is told. */
    static void assertWallpaperSetAndConfirmedOnce(Activity activity, String photo) throws IOException {
        byte[] bytes = photo(activity, photo);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // sameAs compares pixels, so the wallpaper must equal a full-size decode of the asset.
        assertTrue(wallpaper.sameAs(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        // Two broadcasts: a second notice of the same change must not show another toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The count covers every toast of the test, so nothing earlier in it may have shown one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the view and returns the entries of the context menu that it opens. */
    static ListView longPress(View view) {
        // performLongClick returns true only when a listener handled the press.
        assertTrue("the long press opens a context menu", view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric shows the context menu as an AlertDialog, and the latest dialog is taken to
        // be it.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Long-presses the view and picks the context menu entry of the given group. */
    static void longPressAndChoose(View view, int group) {
        choose(longPress(view), group);
    }

    /** Picks the context menu entry of the given group. */
    static void choose(ListView entries, int group) {
        // Entries are matched by group id, not position, so the menu's order does not matter.
        for (int i = 0; i < entries.getCount(); i++) {
            if (((MenuItem) entries.getItemAtPosition(i)).getGroupId() == group) {
                // Idling after the click runs the item's handler and whatever it posts.
                shadowOf(entries).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry carries that group.
        fail("no context menu entry of group " + group);
    }
}
