/*
 * Checks the index screen end to end in Robolectric: each thumbnail matches a direct decode of its
 * asset, a tap starts the viewer with the tapped position and the viewer opens on that page, the
 * column count and thumbnail width follow the screen width, the decoder scales by powers of two
 * within its maximum, and ImageRequest keeps to its tag check. The file list comes from the app's
 * string array resource, so the tests follow whatever assets it names.
 */
package com.caldador.wallpaper.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;

/**
 * The photo index: its thumbnails, a tap that opens the viewer, and the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexTest {
    /**
     * The order must match the grid's item order, since thumbnails are compared by position.
     */
    private final String[] files = RuntimeEnvironment.getApplication().getResources()
            .getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_index_files);

    @Test
    public void indexShowsEveryThumbnailFromTheAssets() throws Exception {
        Photogallery_1615666254_e1f73689bb index = Robolectric.setupActivity(Photogallery_1615666254_e1f73689bb.class);
        RecyclerView grid = Gallery.awaitThumbnails(index);

        assertEquals(files.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // The expected bitmap is decoded at screen size, so the thumbnails must be decoded
            // with that same request to match pixel for pixel.
            Bitmap expected = BitmapDecoder.decode(index.getAssets().open(Gallery.PHOTOS + files[i]),
                    BitmapDecoder.getRequestedWidth(), BitmapDecoder.getRequestedHeight());
            assertTrue(files[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(expected));
        }
    }

    @Test
    public void tapOnAThumbnailOpensTheViewerOnThatPhoto() throws Exception {
        Photogallery_1615666254_e1f73689bb index = Robolectric.setupActivity(Photogallery_1615666254_e1f73689bb.class);
        // Child 1 is the second photo.
        Gallery.awaitThumbnails(index).getChildAt(1).performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Photogallery_1615666254_e1f73689bb_Content.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
        Photogallery_1615666254_e1f73689bb_Content viewer =
                Robolectric.buildActivity(Photogallery_1615666254_e1f73689bb_Content.class, started).setup().get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The adapter keeps references to the pages it created; page 1's title must belong to the
        // second photo.
        TextView title = viewer.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.title);
        assertEquals("Green Square", title.getText().toString());
    }

    /** 320 x 470 px: 106 px columns make 3.02 of the width, so the count rounds up to 4 of 80 px. */
    @Test
    public void columnCountRoundsUpToFillTheWidth() {
        assertGrid(Robolectric.setupActivity(Photogallery_1615666254_e1f73689bb.class), 4, 80);
    }

    /** 360 x 640 px: 120 px columns make 3 of the width exactly. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void columnCountStaysWhenTheWidthDividesEvenly() {
        assertGrid(Robolectric.setupActivity(Photogallery_1615666254_e1f73689bb.class), 3, 120);
    }

    /**
     * Checks the layout manager's span count and the width set in the first thumbnail's layout
     * params.
     */
    private static void assertGrid(Photogallery_1615666254_e1f73689bb index, int columns, int thumbnailWidth) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(thumbnailWidth, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void decoderScalesDownByPowersOfTwoToFitTheRequestedAndMaximumSize() throws Exception {
        byte[] photo = Gallery.photo(RuntimeEnvironment.getApplication(), files[0]);
        try {
            // 480 x 800 into 250 x 1000: half the size fits.
            Bitmap requested = BitmapDecoder.decode(new ByteArrayInputStream(photo), 250, 1000);
            assertEquals(240, requested.getWidth());
            assertEquals(400, requested.getHeight());
            // A maximum of 100 x 100 takes over from a larger request: an eighth fits.
            BitmapDecoder.maxWidth = 100;
            BitmapDecoder.maxHeight = 100;
            // Each side's target is min(1000, 100) = 100; a sample of 4 still leaves 480 / 4 = 120
            // over 100, so 8 gives 60 x 100.
            Bitmap limited = BitmapDecoder.decode(new ByteArrayInputStream(photo), 1000, 1000);
            assertEquals(60, limited.getWidth());
            assertEquals(100, limited.getHeight());
        } finally {
            // Resetting in finally keeps the shared maxima from limiting other tests, even after a
            // failed assertion.
            BitmapDecoder.maxWidth = 0;
            BitmapDecoder.maxHeight = 0;
        }
    }

    @Test
    public void loadedImageGoesOnlyToAViewStillWaitingForIt() {
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        waiting.setTag("a.jpg");
        // The recycled view has moved on to another asset, so the same delivery must leave it
        // blank and keep its tag.
        recycled.setTag("b.jpg");
        BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        new ImageRequest(waiting, "a.jpg").onLoaded(drawable);
        new ImageRequest(recycled, "a.jpg").onLoaded(drawable);

        assertEquals(drawable, waiting.getDrawable());
        // The served view's tag is cleared, marking the request as done.
        assertEquals(null, waiting.getTag());
        assertEquals(null, recycled.getDrawable());
        assertEquals("b.jpg", recycled.getTag());
    }
}
