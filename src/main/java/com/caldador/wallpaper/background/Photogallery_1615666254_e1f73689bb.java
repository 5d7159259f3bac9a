/*
 * Shows the gallery's bundled photo assets as a grid of square thumbnails and lets the user open a
 * photo, set it as the wallpaper or share it. onCreate registers a wallpaper-changed receiver,
 * sizes the grid columns from the display and attaches a PhotoAdapter, which loads thumbnails
 * through AsyncBitmapLoader. A tap goes from PhotoViewHolder through IndexCallback.onIndex to the
 * content activity. A long press builds a context menu whose item id carries the adapter position
 * and whose group id picks the action; onContextItemSelected dispatches on the group id. The
 * wallpaper action may wait for a storage permission result, carried in fields, and the
 * wallpaperSetPending flag links the wallpaper setters to the receiver's success toast.
 */
package com.caldador.wallpaper.background;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own IndexCallback, so thumbnail taps handed up by PhotoViewHolder end in
 * onIndex below.
 */
public class Photogallery_1615666254_e1f73689bb extends AndromoActivity implements IndexCallback {

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, registered in onCreate and unregistered in onDestroy.
     * It shows the success toast only while this activity has a direct wallpaper set pending, so
     * changes made elsewhere stay silent. Clearing the flag afterwards limits the toast to one per
     * request.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Computed once when the class loads and shared by every instance. It gates the context menu
     * entry, setAsWallpaper and setWallpaperViaChooser.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Together with wallpaperEnabled, this decides whether holders register for the context menu
     * at all.
     */
    private static boolean shareEnabled = true;

    /**
     * Shared by all instances; isAdEnabled asks it with the placement key "none".
     */
    private static AndromoActivity.AdManager adManager = new AndromoActivity.AdManager();

    /********************************
     * Photo Index Lazy Loading Adapter
     ********************************/
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Each holder forwards taps to the IndexCallback with its adapter position. On long press
         * it builds a menu in which every item's id is that position and its group id names the
         * action: 1 for wallpaper, 3 for share. onContextItemSelected reads both values back, so
         * these group numbers must match its switch cases.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private IndexCallback clickListener;

            public PhotoViewHolder(View itemView, int thumbnailWidth, IndexCallback clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // Register for the context menu if wallpaper or share options
                // are enabled.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail square, with the column width used for both sides; a 360
                    // px column gives a 360 by 360 thumbnail.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailWidth, thumbnailWidth));
                }
            }

            /**
             * Fired when any item in the recycler view is clicked.
             * 
             * @param view the clicked item view
             */
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder
                    // is not bound to a position, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onIndex(position);
                }
            }

            /**
             * Fired when an item is long clicked.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu,
                    View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id. If it is NO_POSITION,
                // onContextItemSelected hands the item to the superclass.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action, handled by case 1 in onContextItemSelected.
                    contextMenu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 is the share action, handled by case 3 in onContextItemSelected.
                    contextMenu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        /**
         * Thumbnail names come from this index array, while getPhotoAssetPath reads full images
         * from the photo_files array. A position is used as the index into both, so the two arrays
         * are treated as lining up entry for entry.
         */
        int indexArrayId = R.array.Photogallery_1615666254_e1f73689bb_photo_index_files;

        String[] fileNames;

        Resources resources;

        private AsyncBitmapLoader imageCache = null;

        private int thumbWidth;

        private IndexCallback clickListener;

        public PhotoAdapter(Context context, int thumbnailWidth, IndexCallback clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = AsyncBitmapLoader.create(context);
            resources = context.getResources();
            // Read once, at construction; getItemCount and onBindViewHolder both index this array.
            fileNames = resources.getStringArray(indexArrayId);
            thumbWidth = thumbnailWidth;
            this.clickListener = clickListener;
        }

        /**
         * Return the size of the photo list to the main collection adapter.
         * 
         * @return the index array size.
         */
        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * Binds an index entry.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder pholder,
                int position) {
            PhotoViewHolder holder = (PhotoViewHolder) pholder;
            if (holder != null && holder.thumbnail != null) {
                // Thumbnail assets sit under the same gallery folder prefix that getPhotoAssetPath
                // uses for full images.
                String assetName = "Photogallery_1615666254_e1f73689bb/gallery_0/" + fileNames[position];
                ImageRequest request = new ImageRequest(holder.thumbnail, assetName);
                // The tag records which asset the view is waiting for while the load may still be
                // running. When load returns a drawable right away, it is shown at once and the
                // tag is cleared, so no request stays marked for this view.
                holder.thumbnail.setTag(assetName);
                BitmapDrawable drawable = imageCache.load(assetName, request);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same thumbnail width and click listener that the adapter was
            // built with.
            return new PhotoViewHolder(view, thumbWidth, clickListener);
        }
    }

    /**
     * -1 means the index has not been loaded; onCreate fills it from IndexStore only in that case.
     */
    int galleryIndex = -1;

    private int lastPosition = -1;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset on failure. The
     * receiver reads it to decide whether to toast.
     */
    private boolean wallpaperSetPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * Uses the direct WallpaperManager path only on builds below Gingerbread when WallpaperHelper
     * does not ask for a chooser; any other case goes through setWallpaperViaChooser. An empty
     * asset path does nothing.
     */
    private void setAsWallpaper(int position) {
        // If the wallpaper service is not enabled, skip this step.
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                String filePath = getPhotoAssetPath(position);

                if (filePath != "") {
                    try {
                        // Raised before the stream is set, since the changed broadcast can follow
                        // setStream. It is lowered again in the catch block so a failed attempt
                        // leaves no toast armed for a later, unrelated change.
                        wallpaperSetPending = true;
                        InputStream stream = getResources()
                                .getAssets().open(filePath);
                        WallpaperManager manager = WallpaperManager
                                .getInstance(this);
                        try {
                            // The finally block closes the asset stream whether or not setStream
                            // throws. An IOException from open, setStream or close reaches the
                            // catch below.
                            manager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                setWallpaperViaChooser(position);
            }
        }

    }


    /**
     * Copies an image asset file to a file.
     * 
     * @param assetFd The AssetFileDescriptor to read from.
     * 
     * @param destinationFile The File to export to.
     * 
     * @throws IOException Thrown by all File and InputStream functions.
     */
    private static void copyAsset(AssetFileDescriptor assetFd,
            File destinationFile) throws IOException {
        // Copies in 8 KB chunks and writes exactly the count each read returns. A 20,000-byte
        // asset, for example, can arrive as reads of 8192, 8192 and 3616 bytes before -1 ends the
        // loop.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] dataBuffer = new byte[8192];
            int bytesRead = 0;

            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    destinationFile));
            while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                outputStream.write(dataBuffer, 0, bytesRead);
            }

        } catch (IOException e) {

            // The error is logged and rethrown so the caller learns the copy failed; the streams
            // are still closed in finally.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {

                // In Java, an exception thrown from this finally block replaces any exception
                // already leaving the try block.
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Find a media store URI by the file associated with that URI, or insert
     * the file into the media store if it exists.
     * 
     * @param context Context to find API dependent resolver with.
     * @param imageAsset File to find the content provider associated with.
     * @return Image asset content provider URI or null if none is found.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageAsset) {
        // Looks the file up by its absolute path in the DATA column of external images. When a row
        // matches, its id is appended to the content URI; id 42 gives EXTERNAL_CONTENT_URI/42.
        // Otherwise a new row is inserted for the file, but only if the file exists. The result is
        // null when there is neither a match nor an existing file.
        Uri imageUri = null;
        String absoluteFile = imageAsset.getAbsolutePath();

        String[] columns = { Images.Media._ID };
        String selection = Images.Media.DATA + "=? ";
        String[] args = { absoluteFile };

        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI, columns, selection, args,
                null);

        // Only the first matching row is used, even when several share the path.
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            imageUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else {
            if (imageAsset.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA,
                        imageAsset.getAbsolutePath());
                imageUri = context.getContentResolver().insert(
                        Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches before returning.
        if (cursor != null)
            cursor.close();

        return imageUri;

    }

    /**
     * Creates a unique file URI for this file in the given folder.
     * 
     * @param folder to check
     * @param baseName The base name for the file.
     * @param extension The extension to apply to the base file name.
     * @return File URI to the new unique name.
     */
    private static String uniqueFileUri(String folder, String baseName,
            String extension) {
        int fileSuffix = 0;
        String checkName = baseName + extension;
        File checkFile = new File(folder, checkName);

        while (checkFile.exists()) {
            // Creates a new name such as: wallpaper1, wallpaper2, ...
            checkName = baseName + ++fileSuffix + extension;
            checkFile = new File(folder, checkName);
        }

        return "file://" + folder + File.separator + checkName;
    }

    /**
     * Copies the full-size asset at this position into a subfolder of the public Pictures
     * directory under a unique name, asks the media scanner to index it and returns the file URI.
     * For a wallpaper export the base name is "wallpaper" with the asset's extension, so
     * sunset.png becomes wallpaper.png, or wallpaper1.png if that name is taken.
     */
    private Uri exportPhoto(int position, boolean setWallpaper) {
        String filePath = getPhotoAssetPath(position);
        Uri fileUri = null;
        File destinationFile = null;

        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);

            if (assetUri != null) {
                String imageTitle = "";
                String extension = "";
                String fileName = assetUri.getLastPathSegment();
                int extensionIndex = fileName
                        .lastIndexOf(".");
                // The extension starts at the last dot, so a.b.png yields .png.
                extension = fileName.substring(extensionIndex);
                if (setWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        imageTitle = "wallpaper";
                        extensionIndex = fileName.lastIndexOf(".");
                        extension = fileName.substring(extensionIndex);
                    } else {
                        imageTitle = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        imageTitle = fileName;
                    } else {
                        imageTitle = "image";
                        extension = ".jpg";
                    }
                }

                File exportDir;

                // From Froyo onward the Pictures directory comes from
                // getExternalStoragePublicDirectory; older builds build the same path from the
                // external storage root. Both branches end in the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Yellow Wallpaper");
                } else {
                    String root = Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures";
                    exportDir = new File(root, File.separator
                            + "Yellow Wallpaper");
                }
                // Creates the export folder on first use.
                if (!exportDir.exists())
                    exportDir.mkdirs();

                String creatingFile = exportDir.getAbsolutePath();
                if (creatingFile != null) {
                    creatingFile = uniqueFileUri(creatingFile,
                            imageTitle, extension);
                }
                if (creatingFile != null) {
                    // The file URI string is parsed back so that getPath yields the filesystem
                    // path for the destination file. This same URI is what the method returns.
                    fileUri = Uri.parse(creatingFile);
                    if (fileUri != null)
                        destinationFile = new File(fileUri.getPath());
                }

                if (destinationFile != null) {
                    AssetManager assets = getResources().getAssets();
                    try {
                        // openFd gives a descriptor on the packaged asset, which copyAsset streams
                        // into the destination file.
                        AssetFileDescriptor fd = assets.openFd(filePath);
                        copyAsset(fd, destinationFile);

                        // Lets the media scanner pick up the exported file.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                fileUri));
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Maps an adapter position to the full-size asset path through the photo_files array. An empty
     * entry yields an empty path, and callers skip the photo in that case. The position must lie
     * within the array.
     */
    private String getPhotoAssetPath(int position) {
        String[] fileList = getResources()
                .getStringArray(R.array.Photogallery_1615666254_e1f73689bb_photo_files);

        final String assetPath;
        if (fileList[position] != "") {
            assetPath = "Photogallery_1615666254_e1f73689bb/gallery_0/" + fileList[position];
        } else {
            assetPath = "";
        }

        return assetPath;
    }
    
    /**
     * These fields carry state across the asynchronous permission request: the request code sent
     * and the photo position to use once permission is granted.
     */
    int permissionRequest;
    private int selectedPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position that onCreateContextMenu stored in the menu item.
        final int id = item.getItemId();
        Intent intent = null;
        // An id of NO_POSITION (-1) comes from a holder with no adapter position and is left to
        // the default handling.
        if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id selects the action: 1 for wallpaper, 3 for share. Group 2 is accepted but
        // does nothing.
        final int groupId = item.getGroupId();

        switch (groupId) {
            case 1:
                if (wallpaperEnabled) {
                    // The permission result comes back later in onRequestPermissionsResult, so the
                    // request code and the chosen position are kept in fields. The code here and
                    // case 2 there must match.
                    permissionRequest = 2;
                    selectedPosition = id;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // The rationale dialog appears when the system says to explain the
                        // request. Only its OK button sends the request; cancel dismisses the
                        // dialog and nothing else happens.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Yes button clicked
                                            ActivityCompat.requestPermissions(Photogallery_1615666254_e1f73689bb.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequest);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequest);
                        }
                    } else {
                        // With permission already granted, the wallpaper is set at once without
                        // going through onRequestPermissionsResult.
                        setAsWallpaper(id);
                    }
                }
            break;

            case 2:
            break;

            case 3:

                // share via chooser
                if (shareEnabled) {
                    intent = null;
                    if (shareEnabled) {
                        // The share intent sends an EXTRA_STREAM content URI built from the app's
                        // FileAssetProvider authority plus the asset path, then wraps it in a
                        // chooser. An empty asset path clears the intent, so nothing is started.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(id);
                        if (assetPath != "") {
                            intent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.caldador.wallpaper.background.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent,
                                    getString(R.string.share_using));
                        } else
                            intent = null;
                    }
                    if (intent != null)
                        startActivity(intent);
                }
            break;

            default:
                return super.onContextItemSelected(item);
        }
        // Groups 1 to 3 count as handled and return true, even when no action ran.
        return true;
    }
    
    /**
     * Called on activity destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Need to stop listening for the wallpaper changed event.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when activity paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Case 2 matches the code stored in permissionRequest for the wallpaper action, and
            // the position comes from selectedPosition saved before the request.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * First exports the photo and resolves a media store URI for the copy. Then it offers an
     * ACTION_ATTACH_DATA chooser so another app can set the wallpaper. If no activity handles it,
     * the code falls back to the system wallpaper picker, and failing that it sets the asset
     * directly through WallpaperManager.
     */
    private void setWallpaperViaChooser(int position) {

        if (wallpaperEnabled) {
            String filePath = getPhotoAssetPath(position);
    
            if (filePath != "") {
                // Export the file first so the chooser gets a media store URI.
                Uri uri = exportPhoto(position, wallpaperEnabled);
    
                // The exported file is located from the path of the returned file URI, then
                // swapped for its media store URI.
                File imageAsset = new File(uri.getPath());
                uri = findOrInsertMediaUri(this, imageAsset);
                if (uri != null) {
                    Intent galleryIntent = new Intent(Intent.ACTION_ATTACH_DATA);
    
                    galleryIntent.setDataAndType(uri, "image/*");
                    // The MIME type goes into the intent's type and is also repeated as a plain
                    // "mimeType" extra.
                    galleryIntent.putExtra("mimeType", "image/*");
                    // Grant read and write access to the receiving app.
                    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    
                    // Bring up the chooser for the gallery apps.
                    Intent chooser = Intent.createChooser(galleryIntent,
                            getString(R.string.set_as_chooser_title));
    
                    // NEW_TASK starts the chooser in a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anf) {
                        // Open the wallpaper chooser for the user.
                        if (WallpaperHelper.hasWallpaperPicker())
                            WallpaperHelper.openWallpaperPicker(this);
                        else {
                            // Attempts to set the image as the wallpaper
                            // directly.
                            try {
                                if (filePath != "") {
                                    try {
                                        AssetManager assets = getResources().getAssets();
                                        // This repeats the direct-set steps of setAsWallpaper,
                                        // with the same pending flag handling and the same failure
                                        // toast.
                                        wallpaperSetPending = true;
                                        InputStream stream = assets.open(filePath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
    
            }
        }

    }

    @Override
    protected final boolean supportsCaptions() {
        // Photos in this index are shown without captions.
        return false;
    }

    /**
     * Gets the resource array for activity menu classes.
     * 
     * @return array of activity classes.
     */
    @Override
    public final String[] getActivityClassNames() {
        // Returns the class names from the shared activity_000_classes array that the base
        // activity uses for its menu.
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    /**
     * Get screen name for analytics.
     * 
     * @return name of this screen
     */
    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Photogallery_1615666254_e1f73689bb_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // The ad manager decides, for this activity and the key "none", whether ads are shown.
        return adManager.isAdEnabled(this, "none");
    }

    /**
     * Sets the layout of the content view.
     */
    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadContentAd() {
        super.loadContentAd();
        // After the superclass step, it loads an ad of the content placement into the
        // contentAdLayout view.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    /**
     * Applies the default back press logic.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called on activity start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called whenever the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup broadcast for wallpaper changed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every creation; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, filter);

        if (galleryIndex == -1) {
            // galleryIndex is loaded only while it is -1, so the value read the first time is
            // kept.
            galleryIndex = IndexStore.loadIndex(this);
        }

        setActivityTitle(R.string.Photogallery_1615666254_e1f73689bb_activity_title);

        recyclerView =
            findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            // Get the display to determine the size for the columns.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The column width is a third of the smaller side, and the count is rounded up so
            // columns fill the width. On 1080x1920: min(360, 640) = 360, 1080 / 360 = 3, no
            // rounding needed, width 360. On 1920x1080: width 360, 1920 / 360 = 5 but 5 < 5.33, so
            // 6 columns at 1920 / 6 = 320.
            Display display = wm.getDefaultDisplay();
            // We will want three or more columns. Less than this becomes
            // impractical on larger displays and more becomes impractical
            // on really small displays.
            columnWidth =
                Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Integer division truncates; the double comparison below detects a remainder and adds
            // one column.
            columnCount = (display.getWidth() / columnWidth);

            if (columnCount < (double) display.getWidth()
                    / columnWidth)
                columnCount++;

            // Spreads the full display width evenly over the final column count.
            columnWidth = display.getWidth() / columnCount;

            // Written depending on the layout type
            switch (layoutType) {
                case 1:
                    layoutManager =
                        new GridLayoutManager(this, columnCount);
                break;
                case 0:
                default:
                    layoutManager =
                        new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The computed column width doubles as the thumbnail size, and the activity acts as
            // the tap callback.
            adapter =
                new PhotoAdapter(this, columnWidth, this);

            // The 4.0f spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(
                        this,
                        4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads the content placement ad once the layout and list are set up.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdPlacements.CONTENT);
    }

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * 1 selects the grid in onCreate; 0 selects a linear list.
     */
    private int layoutType = 1;

    private int columnCount = 0;

    private int columnWidth = 0;
    PhotoAdapter adapter;

    /**
     * Looks up the gallery's content activity by class name and launches it with CLEAR_TOP and the
     * tapped position in the "index_position" extra. If that class cannot be found, the exception
     * is caught and nothing opens.
     */
    @Override
    public final void onIndex(int position) {
        try {
            Class<?> contentClass =
                Class.forName("com.caldador.wallpaper.background.Photogallery_1615666254_e1f73689bb_Content");
            final Intent intent =
                new Intent(Photogallery_1615666254_e1f73689bb.this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            
            ActivityLauncher.launch(this, intent);
        } catch(ClassNotFoundException e) {
        }
    }
}
