/*
 * Shows a grid of bundled photo assets and lets the user open one in a detail screen, share it, or
 * set it as wallpaper from a long-press context menu. onCreate sizes square thumbnails from the
 * display, and the inner adapter loads them through a shared thumbnail cache. Setting wallpaper
 * first checks the write-storage permission, then either streams the asset straight to
 * WallpaperManager on old platforms or copies it into public Pictures storage, resolves a
 * MediaStore content URI and offers it through the system "Set as" chooser. pendingItemId carries
 * the chosen item across the permission request, and wallpaperPending links a direct set to the
 * receiver that shows the success toast.
 */
package com.eltabex.overlordwallpaper;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery122977 extends AndromoActivity {
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable passes
     * it the "material" key.
     */
    private static AndromoActivity.ParentAccessChecker parentChecker = new AndromoActivity.ParentAccessChecker();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult only acts on request code
     * 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the item whose wallpaper action is waiting, kept because the permission
     * result arrives asynchronously in a later callback.
     */
    private int pendingItemId;
    /**
     * -1 means not yet loaded; onCreate fills it from LayoutPreferences only while it is still -1.
     */
    int layoutMode = -1;
    private int selectedIndex = -1;
    /**
     * Read once when the activity is built; it gates both the wallpaper menu entry and every
     * branch of setAsWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isDisabled();
    private boolean canShare = true;
    /**
     * Set true just before a direct WallpaperManager set and cleared on IOException or by the
     * receiver after its toast. The chooser path never sets it, so wallpaper changes made through
     * the chooser show no toast from this screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // Grid thumbnail size, column count and layout type
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate always takes the grid branch and adds the spacing decoration.
     */
    private int layoutType = 1; /* LAYOUT_TYPE_GRID */


    private Uri resolveWallpaperUri(int itemIndex, boolean stream) {
        String photoFile = getPhotoPath(itemIndex);
        if (photoFile == "") {
            return null;
        }

        Uri photoUri = Uri.parse(photoFile);
        if (photoUri != null) {
            // Take the file name and extension from the last path segment.
            String outputTitle = photoUri.getLastPathSegment();
            // The extension runs from the last dot to the end and includes the dot, so "a.b.jpg"
            // gives ".jpg".
            String outputExtension = outputTitle.substring(outputTitle.lastIndexOf("."));
            if (stream) {
                if (outputTitle != null && !"".equals(outputTitle)) {
                    outputExtension = outputTitle.substring(outputTitle.lastIndexOf("."));
                    outputTitle = "wallpaper";
                } else {
                    outputTitle = "wallpaper";
                    outputExtension = ".jpg";
                }
            } else if (outputTitle == null || "".equals(outputTitle)) {
                outputTitle = "image";
                outputExtension = ".jpg";
            }

            File outputDir;
            // From API 8 the public Pictures directory is asked for by API; older builds put
            // together the same Pictures path by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Overlord Wallpaper");
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator + "Overlord Wallpaper");
            }

            // Create folder if it doesn't exist yet.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            String outputUri = null;
            final File outputFile;
            final Uri outputFileUri;
            String outputFilePath = outputDir.getAbsolutePath();
            if (outputFilePath != null) {
                // Picks a name that no existing file in the folder uses, so an earlier saved copy
                // is never overwritten.
                outputUri = buildUniqueFileUri(outputFilePath, outputTitle, outputExtension);
            }

            if (outputUri != null) {
                outputFileUri = Uri.parse(outputUri);
            } else {
                outputFileUri = null;
            }
            if (outputFileUri != null) {
                // The file is built from the path of the returned URI, so the copy lands exactly
                // where the caller will look for it.
                outputFile = new File(outputFileUri.getPath());
            } else {
                outputFile = null;
            }

            // Copy photo file to saved photos directory if we got the output file.
            if (outputFile != null) {
                try {
                    // openFd throws FileNotFoundException, an IOException, for assets stored
                    // compressed in the package, and that lands in the catch below.
                    copyAssetToFile(getResources().getAssets().openFd(photoFile), outputFile);

                    // Ask the media scanner to index the saved file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));

                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing or partial copy is neither registered nor offered.
                    outputFile.delete();
                    return null;
                }
            }
            // Null here as well when no output file could be named.
            return outputFileUri;
        }
        return null;
    }

    /**
     * Maps an index into the photo_files array to an asset path of the form
     * "Gallery122977/<gallery folder>/<name>". A blank entry gives "", which callers treat as "no
     * photo". The index must be within the array or getStringArray's result throws
     * ArrayIndexOutOfBoundsException. The adapter draws thumbnails from a different array, so
     * positions only match if both arrays list photos in the same order.
     */
    private String getPhotoPath(int itemId) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery122977_photo_files);
        String photoFile;
        if (!"".equals(photoFiles[itemId])) {
            photoFile = "Gallery122977" + "/" + "gallery_730961_622955_122977" + "/" + photoFiles[itemId];
        } else {
            photoFile = "";
        }
        return photoFile;
    }


    /**
     * Appends a growing counter before the extension until the name is free: if "wallpaper.jpg"
     * and "wallpaper1.jpg" exist, the result is ".../wallpaper2.jpg". Nothing is created here,
     * only checked for existence.
     */
    private static String buildUniqueFileUri(String outputPath, String outputTitle, String outputExtension) {
        String outputFileName = outputTitle + outputExtension;
        File outputFile = new File(outputPath, outputFileName);

        int fileSequence = 0;
        while (outputFile.exists()) {
            fileSequence++;
            outputFileName = outputTitle + fileSequence + outputExtension;
            outputFile = new File(outputPath, outputFileName);
        }
        return "file://" + outputPath + File.separator + outputFileName;
    }


    /**
     * Streams the asset into outputFile in 8 KB chunks and closes both streams in finally. Any
     * IOException from the copy or from closing is logged and rethrown, so the caller can delete
     * the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor input, File outputFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int count = 0;
            inputStream = new BufferedInputStream(input.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            // read returns -1 at the end; a read may fill less than the buffer, so only count
            // bytes are written.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Sets the item as wallpaper: directly through WallpaperManager on old platforms, otherwise by
     * saving a copy, getting a MediaStore URI for it and starting the "Set as" chooser. If no
     * activity handles the chooser, it tries WallpaperFallback and then WallpaperManager. Callers
     * must already hold the write-storage permission for the saving path.
     */
    private void setAsWallpaper(int itemId) {
        Uri imageUri = null;

        // Only act when setting the wallpaper is enabled. Below API 9 the
        // wallpaper is set with a WallpaperManager.
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isPreferred()) {
                // Set wallpaper through WallpaperManager directly without saving the image to a file.
                String photoFile = getPhotoPath(itemId);
                if (photoFile == "") {
                    return;
                }
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast triggered by the
                    // call finds the flag and shows the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoFile);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                // Returns so the chooser path below does not also run after a direct set.
                return;
            }

            // Set the image through the system "Set as" chooser
            if (canSetWallpaper) {
                String photoFile = getPhotoPath(itemId);
                if (photoFile == "") {
                    return;
                }

                // canSetWallpaper is true inside this branch, so the copy is always saved under
                // the "wallpaper" base name.
                Uri photoUri = resolveWallpaperUri(itemId, canSetWallpaper);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                // Look up the saved file in MediaStore to get a content URI for it.
                File savedFile = new File(photoUri.getPath());
                String imagePath = savedFile.getAbsolutePath();
                // Looks for an existing MediaStore row whose DATA column equals the saved file's
                // absolute path and builds the content URI from its _ID.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{imagePath}, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else if (savedFile.exists()) {
                    // Image is not in the gallery database: insert path to gallery database. Get URI from the result.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Offer the image to apps that can use it, e.g. as wallpaper.
                Intent intent;
                // With no content URI there is nothing to offer, and the method ends without a
                // toast.
                if (imageUri != null) {
                    // ACTION_ATTACH_DATA with an image MIME type lets apps such as wallpaper
                    // pickers offer to use the image; the "mimeType" extra repeats the type for
                    // receivers that read it from extras.
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No activity handles the chooser: use the fallback if there is one.
                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.launch(this);
                        } else {
                            // Otherwise set the wallpaper through the WallpaperManager.
                            try {
                                // The asset is streamed again from the package rather than read
                                // from the saved copy.
                                if (photoFile != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoFile);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) { // Prevent crash if null is returned somewhere in the try block
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery122977_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be navigated to is decided by the shared checker with the
        // "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent activities come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches a context-menu choice by group id: 1 sets the wallpaper, 3 shares, and 2 does
     * nothing. The item id is the adapter position placed there by onCreateContextMenu; -1 and
     * unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean selected = true;
        final int itemId = item.getItemId();
        if (itemId == -1) {
            selected = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1: {
                    if (canSetWallpaper) {
                        // Set wallpaper through Android
                        permissionRequestCode = 2;
                        pendingItemId = itemId;
                        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                // Only the positive button requests the permission; cancel leaves
                                // the wallpaper unset with no further action.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery122977.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }

                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission directly
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2 /* result ID */);
                            }
                        } else {
                            // Permission already granted, so the wallpaper is set at once without
                            // a callback.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (canShare) {
                        // Share
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // The type is always image/jpeg, whatever the asset's extension.
                            intent.setType("image/jpeg");

                            String photoFile = getPhotoPath(itemId);
                            if (photoFile != "") {
                                // Shares through a content URI of the app's asset provider with
                                // the asset path appended, so no copy is written to storage for
                                // sharing.
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.eltabex.overlordwallpaper.provider.FileAssetProvider/" + photoFile));

                                intent = Intent.createChooser(intent,
                                        getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        // Null when the item has no photo, so nothing is started.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                default:
                    selected = super.onContextItemSelected(item);
            }
        }
        return selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first in onCreate and paired with the unregister in onDestroy, so the
        // receiver covers the whole life of the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (layoutMode == -1) {
            layoutMode = LayoutPreferences.getLayoutMode(this);
        }

        setToolbarTitle(R.string.Gallery122977_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Determine the column count and thumbnail dimensions.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }

            // Recomputed from the final column count so the columns fill the width up to integer
            // rounding: in the second example, 1000 / 4 = 250.
            thumbnailSize = display.getWidth() / columnCount;

            // Every item is the same square size, so the list's size does not depend on its
            // contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: /* LAYOUT_TYPE_LINEAR */
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: /* LAYOUT_TYPE_GRID */
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);

            if (layoutType == 1 /* LAYOUT_TYPE_GRID */) {
                // Spacing between cells is only added for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; leaving it registered would leak it
        // past the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 2 is the wallpaper storage permission; an empty result means the request
        // was cancelled, and a denial leaves the wallpaper unset.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds thumbnails for every entry of the photo_index_files array; its length gives the item
     * count, and each position is also the index used for the detail screen, wallpaper and
     * sharing.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;
        private ThumbnailCache imageLoader = null;
        int photoIndexResId;
        Resources resources;
        String[] photoFiles;

        public PhotoAdapter(Context context) {
            this.photoIndexResId = R.array.Gallery122977_photo_index_files;
            resources = getResources();
            photoFiles = resources.getStringArray(photoIndexResId);
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // Initialize image loader.
            imageLoader = ThumbnailCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Uses the same asset folder prefix as getPhotoPath but takes the name from the
                // thumbnail index array.
                String photoFile = "Gallery122977" + "/" + "gallery_730961_622955_122977" + "/" + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoFile);

                // The tag marks which asset this view is waiting for. On a cache hit the drawable
                // is set at once and the tag cleared; otherwise the tag stays and loadTask, handed
                // to the cache, holds the view and path.
                thumbnailHolder.thumbnail.setTag(photoFile);
                BitmapDrawable bitmapDrawable = imageLoader.getDrawable(photoFile, loadTask);
                if (bitmapDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView);
        }

        /**
         * Holds one square thumbnail cell; a tap opens the detail screen and a long press builds
         * the wallpaper and share menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                // The context menu is only attached when at least one of its actions is enabled.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Uses the size computed in onCreate, which runs before the adapter is
                    // attached and so before any holder is created.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // During layout changes this can be RecyclerView.NO_POSITION (-1), which is passed
                // on as is.
                int position = getAdapterPosition();
                Intent intent;
                try {
                    // The detail activity is loaded by name; if it cannot be found, the tap does
                    // nothing.
                    Class<?> detailClass = Class.forName("com.eltabex.overlordwallpaper.Gallery122977_Content");
                    intent = new Intent(Gallery122977.this, detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the grid position under "index_position".
                    intent.putExtra("index_position", position);
                    ActivityNavigator.start(Gallery122977.this, intent);
                } catch (ClassNotFoundException e1) {
                    // This should not happen. If it does happen, fail nicely.
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu,
                                            View v, ContextMenu.ContextMenuInfo menuInfo) {
                // A position of -1 becomes the menu item id, which onContextItemSelected hands to
                // the base class.
                int itemId = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group ids 1 and 3 match the cases in onContextItemSelected.
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receives WALLPAPER_CHANGED broadcasts and shows the success toast only when this screen set
     * the wallpaper directly. Clearing the flag afterwards keeps later changes from other sources
     * silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
