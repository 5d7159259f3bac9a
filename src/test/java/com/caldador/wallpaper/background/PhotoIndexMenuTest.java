/*
 * Drives the index's long-press menu on the second thumbnail, where group 1 sets the wallpaper and
 * group 3 shares, and checks each route the wallpaper action takes: the Set as chooser with an
 * exported copy, the permission flow with and without a rationale, the picker fallback, and direct
 * setting on low API levels simulated by overwriting SDK_INT. Every test starts a fresh index and
 * waits for its thumbnails; teardown puts SDK_INT back, since it is a static shared by all tests.
 */
package com.caldador.wallpaper.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;

/**
 * The photo index's long-press menu: set as wallpaper and share, with the paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexMenuTest {
    /**
     * File name of the photo at position 1 of the index.
     */
    private static final String SECOND_PHOTO = "green_square.jpg";
    /**
     * Captured at construction, before any test changes the level.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Photogallery_1615666254_e1f73689bb index;
    private View second;

    @Before
    public void startIndex() throws Exception {
        index = Robolectric.setupActivity(Photogallery_1615666254_e1f73689bb.class);
        // Child 1 is the second entry, which every test works on.
        second = Gallery.awaitThumbnails(index).getChildAt(1);
    }

    @After
    public void restoreSdk() {
        // ReflectionHelpers writes the final static field; restoring it keeps later tests on the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void wallpaperEntryOffersACopyOfThePhotoToTheSetAsChooser() throws Exception {
        // Granting in advance skips the permission request.
        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Gallery.longPressAndChoose(second, 1);
        Gallery.assertSetAsChooserFor(index, SECOND_PHOTO, "wallpaper.jpg");
        // A second export does not overwrite the first: it gets a numbered name.
        Gallery.longPressAndChoose(second, 1);
        Gallery.assertSetAsChooserFor(index, SECOND_PHOTO, "wallpaper1.jpg");
    }

    @Test
    public void shareEntrySendsThePhotoFromTheAssetProvider() throws Exception {
        // Sharing needs no storage permission, so none is granted.
        Gallery.longPressAndChoose(second, 3);

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared URI back through the content resolver must yield the asset's exact
        // bytes.
        assertArrayEquals(Gallery.photo(index, SECOND_PHOTO), Gallery.read(index.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void assetProviderRefusesAMissingAsset() throws Exception {
        // The authority is the provider's class name; a path under the gallery with no asset must
        // make openInputStream throw.
        index.getContentResolver().openInputStream(Uri.parse(
                "content://com.caldador.wallpaper.background.provider.FileAssetProvider/" + Gallery.PHOTOS + "missing.jpg"));
    }

    @Test
    public void rationaleDialogAsksOnOkAndAGrantLaterSetsTheWallpaper() throws Exception {
        // With a rationale due, the menu shows an explanation dialog before asking.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery.longPressAndChoose(second, 1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(index.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to the permission request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = assertPermissionAsked();

        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by calling the callback directly with request code 2 and the
        // asked names, as the system would after the user accepts.
        index.onRequestPermissionsResult(2, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        Gallery.assertSetAsChooserFor(index, SECOND_PHOTO, "wallpaper.jpg");
    }

    @Test
    public void withoutRationaleThePermissionIsAskedAtOnceAndARefusalDoesNothing() {
        // With no grant and no rationale, the request starts at once.
        Gallery.longPressAndChoose(second, 1);
        String[] asked = assertPermissionAsked();

        index.onRequestPermissionsResult(2, asked, new int[] { PackageManager.PERMISSION_DENIED });
        // An empty result array, which Android sends when a request is interrupted, must also
        // count as a refusal.
        index.onRequestPermissionsResult(2, asked, new int[0]);
        // No exported file shows neither result went on to set the wallpaper.
        assertFalse(Gallery.exported("wallpaper.jpg").exists());
    }

    /** Asserts that the storage permission was asked for with request code 2, and returns it. */
    private String[] assertPermissionAsked() {
        // Robolectric records a permission request as an activity started for result, carrying the
        // names in an extra.
        ShadowActivity.IntentForResult request = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked);
        return asked;
    }

    @Test
    public void withoutAnActivityForTheChooserThePickerOpens() {
        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, an intent that no registered activity handles cannot be
        // started, so only the registered picker can open.
        shadowOf(index.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("android", "WallpaperPicker");
        shadowOf(index.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit startActivity only matches filters in the DEFAULT category, so the fake picker
        // needs it.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(index.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);

        Gallery.longPressAndChoose(second, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
    }

    /** Without a chooser and without a picker (below API 16) the photo becomes the wallpaper at once. */
    @Test
    public void withoutChooserOrPickerTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(index.getApplication()).checkActivities(true);
        // API 15 is at least 9 but below 16: the chooser route is picked, yet nothing resolves it
        // and no picker is relied on, so the wallpaper is set directly.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);

        Gallery.longPressAndChoose(second, 1);
        Gallery.assertWallpaperSetAndConfirmedOnce(index, SECOND_PHOTO);
    }

    /** Below API 9 the photo is set at once, without an exported copy or a chooser. */
    @Test
    public void belowSdk9TheWallpaperIsSetDirectly() throws Exception {
        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // API 8 is below the chooser threshold of 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);

        Gallery.longPressAndChoose(second, 1);
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(Gallery.exported("wallpaper.jpg").exists());
        Gallery.assertWallpaperSetAndConfirmedOnce(index, SECOND_PHOTO);
    }
}
