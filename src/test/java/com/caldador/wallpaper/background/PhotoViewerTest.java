/*
 * Drives the photo viewer activity under Robolectric with native graphics. Each test first calls
 * openThirdPhoto, which opens the viewer on index 2 and fills the controller and viewer fields
 * that the page, title and optionsMenu helpers read. The tests then check the pages, swiping, the
 * options menu, share, set-as-wallpaper with and without the storage permission, the long-press
 * menu, and the captions toggle across recreation. Because some tests overwrite static state, the
 * @Before and @After methods reset FileProvider's cache and SDK_INT around every test. Shared
 * checks on photo bytes, choosers and the wallpaper go through Gallery.
 */
package com.caldador.wallpaper.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/**
 * The photo viewer: its pages, its options and long-press menus, and the captions state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    /**
     * Asset name of the photo at index 2, against which shared and wallpaper bytes are compared.
     */
    private static final String THIRD_PHOTO = "blue_triangle.jpg";
    /**
     * Read when the test instance is built, before any test overwrites SDK_INT, so restoreSdk has
     * the real value to put back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * Kept so the captions test can recreate the activity; viewer is then reassigned to the new
     * instance.
     */
    private ActivityController<Photogallery_1615666254_e1f73689bb_Content> controller;
    private Photogallery_1615666254_e1f73689bb_Content viewer;

    /** FileProvider keeps each authority's folders in a static cache, which outlives a test's files folder. */
    @Before
    public void clearFileProviderCache() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void restoreSdk() {
        // Runs even when a test fails, so the SDK_INT of 15 set for the direct-wallpaper test
        // cannot leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Opens the viewer on the third photo, as a tap on the third thumbnail does. */
    private void openThirdPhoto() {
        // The index is zero-based, so 2 is the third photo; setup takes the activity through
        // create, start and resume so the pager already has pages.
        Intent intent = new Intent().putExtra("index_position", 2);
        controller = Robolectric.buildActivity(Photogallery_1615666254_e1f73689bb_Content.class, intent).setup();
        viewer = controller.get();
    }

    private View page(int position) {
        // Reads the adapter's stored reference for that position, so only pages the pager has
        // created, here the current one and its neighbour, can be asked for.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private String title(int position) {
        return ((TextView) page(position).findViewById(R.id.title)).getText().toString();
    }

    private Menu optionsMenu() {
        // A fresh menu on every call keeps items built in one step out of another, and hands back
        // real items for onOptionsItemSelected.
        Menu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void viewerShowsThePhotoWithItsTitleAndSwipesToTheNext() throws Exception {
        openThirdPhoto();

        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getThemeResId());
        assertEquals(16, viewer.viewPager.getPageMargin());
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals("Blue Triangle", title(2));
        // Captions start hidden until the captions action is chosen.
        assertEquals(View.GONE, page(2).findViewById(R.id.caption).getVisibility());
        ImageView photo = page(2).findViewById(R.id.photo);
        // The drawable is polled for rather than asserted at once, so the check also holds if the
        // photo arrives after setup returns.
        Gallery.idleUntil("the photo loads", () -> photo.getDrawable() != null);

        swipeLeft(viewer.viewPager);
        assertEquals(3, viewer.viewPager.getCurrentItem());
        assertEquals("Yellow Diamond", title(3));
    }

    /** Drags across three quarters of the pager, from right to left, as a finger would. */
    private static void swipeLeft(View pager) {
        // Every event reuses this as its down time, which ties them into one gesture.
        long start = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // Starts at 7/8 of the width: for a 400 px pager that is x=350, the moves go 300, 250 and
        // on down to 50, and the up lands at 50, a 300 px drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, pager.getWidth() * 7 / 8, y, 0));
        for (int step = 1; step <= 6; step++) {
            // Advancing the clock 20 ms between moves gives the pager a measurable drag speed, as
            // a real finger does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (7 - step) / 8, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pager.getWidth() / 8, y, 0));
        // One second lets the settling scroll finish, so getCurrentItem reports the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void optionsMenuOffersWallpaperAndShareButNoCaptions() {
        openThirdPhoto();
        Menu menu = optionsMenu();

        // The inflated menu has no captions item; the captions test selects it by id instead.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertEquals("Share", menu.findItem(R.id.share).getTitle().toString());
    }

    @Test
    public void shareSendsACopyOfTheCurrentPhotoThroughTheFileProvider() throws Exception {
        openThirdPhoto();
        viewer.onOptionsItemSelected(optionsMenu().findItem(R.id.share));

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without this flag the receiving app could not read the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.caldador.wallpaper.background.provider", stream.getAuthority());
        // Reading the bytes back through the content resolver and comparing them with the asset
        // proves the URI resolves to a full copy of the current photo.
        assertArrayEquals(Gallery.photo(viewer, THIRD_PHOTO), Gallery.read(viewer.getContentResolver().openInputStream(stream)));
    }

    /** When the share copy can't be written, here because the files folder is a file, share starts nothing. */
    @Test
    public void shareStartsNothingWhenTheCopyFails() throws Exception {
        openThirdPhoto();
        File files = viewer.getFilesDir();
        // Replacing the folder with a plain file at the same path makes any write beneath it fail.
        assertTrue(files.delete() && files.createNewFile());
        viewer.onOptionsItemSelected(optionsMenu().findItem(R.id.share));

        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperOffersACopyOfTheCurrentPhotoToTheSetAsChooser() throws Exception {
        openThirdPhoto();
        // Granted up front, so no rationale or request comes first and the chooser is started at
        // once.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onOptionsItemSelected(optionsMenu().findItem(R.id.set_as_wallpaper));

        Gallery.assertSetAsChooserFor(viewer, THIRD_PHOTO, "wallpaper.jpg");
    }

    @Test
    public void rationaleDialogAsksOnOkAndAGrantLaterSetsTheCurrentPhoto() {
        openThirdPhoto();
        // Sends the viewer down the rationale path instead of asking for the permission at once.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        viewer.onOptionsItemSelected(optionsMenu().findItem(R.id.set_as_wallpaper));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the started request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        // The same request code is passed back to onRequestPermissionsResult below, as the system
        // would do.
        assertEquals(2, request.requestCode);

        // Granted before the result is delivered, so any fresh permission check in the viewer also
        // succeeds.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    /** Without a chooser and without a picker (below API 16) the photo becomes the wallpaper at once. */
    @Test
    public void withoutChooserOrPickerTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        openThirdPhoto();
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves fails as on a
        // device, so the viewer has no chooser or picker to start.
        shadowOf(viewer.getApplication()).checkActivities(true);
        // 15 is below 16; restoreSdk puts the real value back after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        viewer.onOptionsItemSelected(optionsMenu().findItem(R.id.set_as_wallpaper));

        Gallery.assertWallpaperSetAndConfirmedOnce(viewer, THIRD_PHOTO);
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenuWhoseShareSendsIt() throws Exception {
        openThirdPhoto();
        ListView entries = Gallery.longPress(page(2).findViewById(R.id.photo));
        // Two entries, with set as wallpaper listed first.
        assertEquals(2, entries.getCount());
        assertEquals("Set as wallpaper", ((MenuItem) entries.getItemAtPosition(0)).getTitle().toString());

        Gallery.choose(entries, 3);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Gallery.photo(viewer, THIRD_PHOTO), Gallery.read(viewer.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void captionsActionShowsTheCaptionsAndTheStateOutlivesRecreation() {
        openThirdPhoto();
        // A bare RoboMenuItem carries only the id, which is all onOptionsItemSelected reads here,
        // even though the options menu has no captions item.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));

        assertEquals(View.VISIBLE, page(2).findViewById(R.id.caption).getVisibility());
        // The neighbouring page shows captions too, so the toggle reaches every live page, not
        // only the current one.
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.caption).getVisibility());
        viewer = controller.recreate().get();
        // Lets the recreated fragments attach their views before the pages are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the current position and the captions state survive recreation.
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.caption).getVisibility());
    }
}
