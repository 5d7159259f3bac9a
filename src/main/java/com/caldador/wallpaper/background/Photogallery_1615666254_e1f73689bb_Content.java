/*
 * Shows a swipeable gallery of bundled asset images, one fragment per page, with titles and
 * captions taken from parallel string arrays, and lets the user share the current image or set it
 * as wallpaper. The pager adapter builds each page from those arrays and keeps weak references to
 * live fragments so the caption toggle can reach them. captionsVisible is the state shared by all
 * pages, and it is saved and restored when the activity is recreated. Sharing copies the asset
 * into app-private storage and sends it through a FileProvider URI. Setting wallpaper first checks
 * the storage write permission, then either copies the asset into public Pictures and offers an
 * attach-data chooser, or streams it straight into WallpaperManager.
 */
package com.caldador.wallpaper.background;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A photo gallery: a collection of images with titles and captions.
 */
public class Photogallery_1615666254_e1f73689bb_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Registered in onCreate and unregistered in onDestroy. Any wallpaper change broadcasts this
     * action, so the wallpaperPending flag limits the success toast to direct sets started here.
     * Clearing the flag keeps the toast to one per set.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    };
    /**
     * Also decides whether the captions item stays in the options menu: with false,
     * onCreateOptionsMenu removes it.
     */
    private boolean captionsDefault     = false;
    /**
     * Current caption visibility for every page. New fragments receive it in getItem, and it is
     * kept across recreation under the "CaptionState" key.
     */
    private boolean captionsVisible     = captionsDefault;
    /**
     * Created in onCreate and handed to every page fragment, so it must exist before the adapter
     * builds any page.
     */
    private AsyncBitmapLoader bitmapLoader = null;
    private boolean shareEnabled        = true;
    /**
     * Fixed once from the device capabilities. It gates the wallpaper menu items and both
     * wallpaper paths.
     */
    private boolean wallpaperEnabled    = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * True only between a direct WallpaperManager.setStream call and the changed broadcast. It is
     * reset on IOException so that a failure shows no success toast.
     */
    private boolean wallpaperPending    = false;
    /**
     * Set to 2 before every request so the result matches the case in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;

    /**
     * Static, so one AdManager is shared by every instance of this activity.
     */
    private static AndromoActivity.AdManager adManager =
            new AndromoActivity.AdManager();

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra.
     */
    private boolean useIntentIndex = true;

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Keep the caption state of the current and the next page in step while scrolling.
        applyCaptionState(position, captionsVisible, false);
        // On the last page, position + 1 equals getCount(), and the bounds check in
        // applyCaptionState skips it.
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    protected boolean supportsCaptions()
    {
        return true;
    }

    @Override
    public void onPageSelected(int position)
    {
        viewPager.activeView = null;
        // The newly selected page is given the current caption state without animation.
        applyCaptionState(position, captionsVisible, false);
    }

    private Uri saveToGallery(int imageIndex, boolean isForWallpaper)
    {
        String path = getPhotoPath(imageIndex);
        if (path != "")
        {
            Uri resourceUri = Uri.parse(path);
            if (resourceUri != null)
            {
                // For example, "image.jpg"
                String fileName = resourceUri.getLastPathSegment();
                // Preserve the extension.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                String fileBaseName = fileName;
                if (isForWallpaper)
                {
                    // Only change the file name and preserve the extension if it's a real image file name.
                    if ((fileName != null) && (!"".equals(fileName)))
                    {
                        // Preserve the extension.
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        // The asset's extension is kept, so the wallpaper copy keeps the image's
                        // format.
                        fileBaseName = "wallpaper";
                    }
                    else
                    {
                        // No file name, so make one up.
                        fileBaseName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    // Only change the file name and preserve the extension if it's a real image file name.
                    if ((fileName == null) || ("".equals(fileName)))
                    {
                        // No file name, so make one up.
                        fileBaseName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File folder;
                // On FROYO and later the platform's public Pictures directory is used. Older
                // versions build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Yellow Wallpaper");
                }
                else
                {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Yellow Wallpaper");
                }
                if (!folder.exists())
                {
                    // mkdirs also creates any missing parent directories.
                    folder.mkdirs();
                }
                String folderString = folder.getAbsolutePath();
                String dest = null;
                if (folderString != null)
                {
                    dest = uniqueFilePath(folderString, fileBaseName, fileExtension);
                }
                Uri destUri = null;
                File destFile = null;
                if (dest != null)
                {
                    destUri = Uri.parse(dest);
                    if (destUri != null)
                    {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null)
                {
                    try
                    {
                        // The path is relative to the assets root. An IOException from opening or
                        // copying lands in the catch below and skips the scan broadcast.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, destFile);
                        // Asks the media scanner to index the new file, so that MediaStore and
                        // gallery apps can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Looks for the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI. For example, a row with id 42 gives EXTERNAL_CONTENT_URI + "/42".
     * If there is no row but the file exists, it inserts a row holding only that path and returns
     * the new row's URI. Otherwise it returns null. The cursor is closed in finally on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            }
            else if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private static String uniqueFilePath(String folderString, String fileBaseName, String fileExtension)
    {
        String fileName = fileBaseName + fileExtension;
        File file = new File(folderString, fileName);
        int count = 0;
        while (file.exists())
        {
            count++;
            fileName = fileBaseName + count + fileExtension;
            file = new File(folderString, fileName);
        }
        return "file://" + folderString + File.separator + fileName;
    }

    /**
     * Positions outside 0 to count-1 are ignored. instantiateItem returns the fragment the adapter
     * already holds for that position, or builds one through getItem, so this call can create a
     * page.
     */
    private void applyCaptionState(int itemPosition, boolean showCaptions, boolean isAnimated)
    {
        if ((itemPosition >= 0) && (itemPosition < pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, itemPosition);
            if (fragment != null)
            {
                fragment.setCaptionVisibility(showCaptions, isAnimated);
            }
        }
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Photogallery_1615666254_e1f73689bb_activity_title);
    }

    @Override
    protected boolean isAdEnabled()
    {
        // Check ad settings.
        return adManager.isAdEnabled(this, "none");
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts. Any other style passes
     * through unchanged.
     */
    @Override
    protected int getThemeStyle()
    {
        // Use the pinned variant of the detail style.
        int currentStyle = super.getThemeStyle();
        if (currentStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            currentStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (currentStyle == R.style.DetailOverrides_UnpinnedNoImage)
        {
            currentStyle = R.style.DetailOverrides_PinnedNoImage;
        }
        return currentStyle;
    }

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void loadContentAd()
    {
        super.loadContentAd();
        // After the base class has loaded its ad, this loads the content-placement ad into
        // contentAdLayout.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Streams the asset's bytes into destFile in 8 KB chunks through buffered streams until read
     * returns -1. Errors are printed and rethrown to the caller, and both streams are closed in
     * finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8 * 1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showConfirmDialog(String message, OnClickListener okClickListener)
    {
        // Both buttons share one listener, which must check which button was pressed, as the
        // listener in checkPermissionAndSetWallpaper does.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okClickListener)
                .setNegativeButton(android.R.string.cancel, okClickListener).create().show();
    }

    /**
     * Copies the asset into the app's internal files directory, naming it with the current
     * millisecond count plus the asset's extension (such as "123456789.png"). It wraps that file
     * in a FileProvider content URI and grants read access to whichever app receives it. It
     * returns null when sharing is off, when the index has no path, or when any step throws.
     */
    private Intent createShareIntent(int imageIndex)
    {
        // Check if we're allowed to share.
        if (shareEnabled)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String path = getPhotoPath(imageIndex);
            if (path != "")
            {
                String fileExtension = path.substring(path.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExtension;
                File file = new File(getFilesDir(), fileName);
                try
                {
                    InputStream in = getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(file);
                    int len;
                    // Copies 1 KB at a time until read signals the end of the stream.
                    while ( (len = in.read(buffer, 0, buffer.length)) > 0)
                    {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    in.close();

                    // The authority must be the package name plus ".provider", and the provider
                    // must cover getFilesDir. Otherwise getUriForFile throws and the catch returns
                    // null.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                }
                catch (Exception e)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null from createShareIntent passes
     * through, so callers must check for it.
     */
    private Intent createShareChooserIntent(int imageIndex)
    {
        // Check if we're allowed to share.
        if (shareEnabled)
        {
            Intent shareIntent = createShareIntent(imageIndex);
            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Turns an index into an asset path by prefixing the gallery folder: for example, entry
     * "a.jpg" becomes "Photogallery_1615666254_e1f73689bb/gallery_0/a.jpg". An out-of-range index
     * gives "". This is the same prefix getItem builds, so the viewer, share and wallpaper all use
     * the same asset.
     */
    private String getPhotoPath(int imageIndex)
    {
        String path = "";
        String[] photoPaths = getResources().getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_files);
        if ((imageIndex >= 0) && (imageIndex < photoPaths.length))
        {
            String photoPath = photoPaths[imageIndex];
            if (photoPath != "")
            {
                path = "Photogallery_1615666254_e1f73689bb/gallery_0/" + photoPath;
            }
        }
        return path;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper.useChooser() is true, this hands off to
     * the chooser flow in setAsWallpaper. Otherwise it streams the asset directly into
     * WallpaperManager, setting wallpaperPending first so the changed broadcast shows the success
     * toast. The input stream is closed in finally whether or not setStream succeeds.
     */
    private void setWallpaperFromAsset(int imageIndex)
    {
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useChooser())
            {
                setAsWallpaper(imageIndex);
            }
            else
            {
                String path = getPhotoPath(imageIndex);
                if (path != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        InputStream input = getResources().getAssets().open(path);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try
                        {
                            manager.setStream(input);
                        }
                        finally
                        {
                            input.close();
                        }
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        // The flag was cleared just above, so the later broadcast, if any, shows
                        // no success toast.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the image to public Pictures through saveToGallery and resolves the copy's MediaStore
     * content URI. It then offers an ACTION_ATTACH_DATA chooser with read and write grants on that
     * URI, so the user picks the app that sets the wallpaper. If nothing handles the chooser, it
     * falls back to the system wallpaper picker when one exists, and otherwise streams the asset
     * directly, as setWallpaperFromAsset does. A null from getMediaStoreUri ends the flow with no
     * action.
     */
    private void setAsWallpaper(int imageIndex)
    {
        if (wallpaperEnabled)
        {
            String path = getPhotoPath(imageIndex);
            if (path != "")
            {
                // wallpaperEnabled is always true inside this branch, so the copy always takes the
                // "wallpaper" base name.
                Uri uri = saveToGallery(imageIndex, wallpaperEnabled);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                Uri data = getMediaStoreUri(this, new File(uri.getPath()));
                if (data != null)
                {
                    intent.setDataAndType(data, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chosenIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        startActivity(chosenIntent);
                    }
                    catch (android.content.ActivityNotFoundException ex)
                    {
                        if (WallpaperHelper.hasWallpaperPicker())
                        {
                            WallpaperHelper.openWallpaperPicker(this);
                        }
                        else
                        {
                            try
                            {
                                if (path != "")
                                {
                                    try
                                    {
                                        // set the pending flag
                                        wallpaperPending = true;
                                        InputStream input = getResources().getAssets().open(path);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try
                                        {
                                            manager.setStream(input);
                                        }
                                        finally
                                        {
                                            input.close();
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Every context action applies to the page currently shown in the pager.
        int imageIndex = viewPager.getCurrentItem();
        if (imageIndex != -1)
        {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed with no action, and other groups go to the base class.
            switch (item.getGroupId())
            {
                case 3:
                    // Check if we're allowed to share.
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareChooserIntent(imageIndex);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                case 1:
                    // Check if we're allowed to set wallpaper.
                    if (wallpaperEnabled)
                    {
                        // Goes through the permission check rather than setting the wallpaper
                        // directly, because the chooser path writes to public storage.
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters here. captionsVisible and bitmapLoader are set before the adapter exists,
     * because getItem reads both when building the first pages. The adapter is attached before
     * setCurrentItem. For example, an "index_position" extra of 3 opens the fourth photo without
     * animation, and a missing extra leaves page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Photogallery_1615666254_e1f73689bb_activity_title);

        // A saved state without the key defaults to true, while a fresh start uses
        // captionsDefault.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);
        bitmapLoader = AsyncBitmapLoader.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels for the display density, so a density
        // of 2.0 gives 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex)
        {
            int galleryIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                galleryIndex = extras.getInt("index_position", -1);
            }
            if (galleryIndex != -1)
            {
                viewPager.setCurrentItem(galleryIndex, false);
            }
        }
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            // Group ids 1 and 3 are what onContextItemSelected switches on, so the two places must
            // stay in step.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Trims the inflated menu: the captions item is removed when captionsDefault is false, and the
     * wallpaper item when wallpaper is unsupported. Share is added in code as an always-visible
     * action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.captions:
                // Toggles the state, animates the visible page, and then updates the other live
                // fragments without animation. Pages built later read captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                applyCaptionState(currentItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    // A position whose fragment was collected, or whose reference was cleared in
                    // destroyItem, yields null and is skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                    {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if ((i != currentItem) && (photoViewerFragment != null))
                    {
                        photoViewerFragment.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooserIntent(viewPager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // Only code 2 from checkPermissionAndSetWallpaper is handled here. A denial, or an
                // empty result from a cancelled request, does nothing. On a grant, the wallpaper
                // is set for the page current when the result arrives.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Uses the same key and default as onCreate, so both restore points agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected String getScreenName()
    {
        return "Photo";
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Write access is checked because the chooser path saves a copy to public Pictures. When a
     * rationale is due, the permission is requested only after the user presses the positive
     * button. The result arrives in onRequestPermissionsResult with code 2, so
     * permissionRequestCode must stay 2.
     */
    private void checkPermissionAndSetWallpaper()
    {
        permissionRequestCode = 2;
        // Check if we have permission to write to external storage.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // No permission, check if we should show an explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Ask the user to grant the permission and explain why it is needed.
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button requests the permission. Cancel just dismisses
                        // the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // Request the permission.
                            ActivityCompat.requestPermissions(Photogallery_1615666254_e1f73689bb_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            }
            else
            {
                // Request the permission.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            }
        }
        else
        {
            // We have permission, so set the wallpaper.
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }

    @Override
    public String[] getActivityClassNames()
    {
        // The activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state. The map
     * of position to weak reference lets the caption toggle reach fragments that are still alive
     * without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // After the base class removes the page, its reference is cleared so the caption
            // toggle skips this position. The map entry itself stays.
            super.destroyItem(container, position, object);
            // Clear our weak reference for this position.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount()
        {
            // Read from the resource array on each call. The title and caption arrays need at
            // least this many entries, because getItem indexes them by the same position.
            return getResources().getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null)
            {
                String[] fileNames = res.getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_captions);

                if ((fileNames != null) && (photoTitles != null) && (photoCaptions != null))
                {
                    // Each page receives the caption state current at creation, plus the shared
                    // bitmap loader.
                    fragment = PhotoViewerFragment.newInstance(
                            "Photogallery_1615666254_e1f73689bb" + "/gallery_0/" + fileNames[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            bitmapLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment it already holds for this position or creates
            // one. The old reference is cleared and replaced, so the map points at the latest
            // instance.
            Object result = super.instantiateItem(container, position);
            if (result != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Clear our weak reference for this position.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }
}
