/*
 * Runs the app under Robolectric and checks the gallery grid, the detail screen and its Up step,
 * the long-press photo menu, setting a wallpaper with and without the storage permission or a
 * chooser, and sharing through the asset provider. Most tests begin with startGallery, which
 * launches the manifest's launcher activity and idles the main looper until every visible
 * thumbnail has a drawable. Helpers then long-press a cell, pick a menu item and answer permission
 * requests, while the tests inspect started intents, broadcasts and toasts. Photos are told apart
 * by comparing the centre pixel's colour with PHOTO_COLOURS.
 */
package com.eltabex.overlordwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics mode gives decoded bitmaps and drawn views real pixels, so the colour checks and
 * the saved screen picture have content to test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /** The placeholder photos' shape colours, in the order of Gallery122977_photo_files. */
    static final int[] PHOTO_COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2, 0xFBC02D};

    /** Starts the app as the launcher does and waits until every thumbnail has loaded. */
    static Gallery122977 startGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the package manager rather than named, so the cast below
        // also checks that the manifest's launcher is the gallery.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the grid lays
        // out its cells and starts their thumbnail loads.
        Gallery122977 gallery = (Gallery122977) Robolectric.buildActivity(launcher, launch).setup().get();
        // Thumbnails decode on background threads and post their results to the main looper, so
        // each round sleeps 10 ms and then idles the looper to deliver them; 500 rounds cap the
        // wait at about five seconds, after which the gallery is returned anyway and the
        // assertions report what is missing.
        for (int i = 0; i < 500 && !thumbnailsLoaded(gallery.recyclerView); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    static boolean thumbnailsLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell whose thumbnail view has no drawable still has its load pending.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not loaded, so the wait continues until cells exist.
        return grid.getChildCount() > 0;
    }

    static Bitmap shownBitmap(ImageView view) {
        // Throws ClassCastException if the view holds a drawable that is not a BitmapDrawable, and
        // NullPointerException if it holds none.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void assertShowsColour(int expected, Bitmap bitmap) {
        // Sampling the centre works for both full photos and thumbnails, because the
        // extractThumbnail crop keeps the image centre.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The summed per-channel distance ignores alpha and allows for JPEG and scaling error
        // below 24; for example, an actual 0x1A7ADA against 0x1976D2 gives 1+4+8=13, which passes.
        int difference = Math.abs(Color.red(actual) - Color.red(expected))
                + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        // Masking with 0xFFFFFF drops the alpha byte, so the message prints six hex digits like
        // the expected value.
        assertTrue(String.format("expected #%06X, got #%06X", expected, actual & 0xFFFFFF), difference < 24);
    }

    /** The launcher opens the titled grid; also saves a picture of the screen as target/gallery.png. */
    @Test
    public void launcherOpensTitledGridOfThumbnails() throws Exception {
        Gallery122977 gallery = startGallery();

        assertEquals("Wallpapers", gallery.getSupportActionBar().getTitle());
        assertFalse("the gallery is the first screen: no Up",
                (gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView grid = gallery.recyclerView;
        // All four photos must be laid out at once, with child i holding photo i.
        assertEquals(PHOTO_COLOURS.length, grid.getChildCount());
        for (int i = 0; i < PHOTO_COLOURS.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertShowsColour(PHOTO_COLOURS[i], shownBitmap(thumbnail));
            // Each thumbnail view must be square; the load task crops to a square as wide as the
            // view's layout width.
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
        }

        View screen = gallery.getWindow().getDecorView();
        // The decor view is drawn at its own size; the relative path target/gallery.png needs that
        // directory to exist in the working directory, otherwise FileOutputStream throws.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A tap opens the detail screen on that photo; Up from it returns to the gallery. */
    @Test
    public void tapOpensPhotoAndUpReturns() throws Exception {
        Gallery122977 gallery = startGallery();
        // Child 1 is the second photo; Robolectric records the activity that the click starts
        // instead of launching it.
        gallery.recyclerView.getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery122977_Content.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail here instead of passing as 0, which the detail
        // screen would otherwise show.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // The recorded intent is replayed into a real detail activity, so the extra passes through
        // its onCreate to the asset lookup.
        Gallery122977_Content content = Robolectric.buildActivity(Gallery122977_Content.class, started).setup().get();
        assertShowsColour(PHOTO_COLOURS[1], shownBitmap(content.findViewById(R.id.photo)));
        assertEquals("Wallpapers", content.getSupportActionBar().getTitle());

        // Home returns true only when a class from activity_000_classes other than the detail
        // screen can be loaded; the gallery is expected to be that class and to be started with
        // CLEAR_TOP before the detail screen finishes.
        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(Gallery122977.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    static AlertDialog longPress(Gallery122977 gallery, int position) {
        // performLongClick returns true only if a long-click listener consumed the press; idling
        // then lets the menu dialog appear.
        assertTrue(gallery.recyclerView.getChildAt(position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The photo menu is read as a framework AlertDialog, while the rationale dialog below is
        // the support-library one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the photo at position and chooses the menu item at index. */
    static void choose(Gallery122977 gallery, int position, int index) {
        // Item 0 is "Set as wallpaper" and item 1 is "Share", in the order longPressShowsPhotoMenu
        // checks.
        shadowOf(longPress(gallery, position)).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] photoBytes(String photoFile) throws Exception {
        // Reads from the same asset folder that the detail screen and the provider URIs use, so
        // bytes can be compared exactly.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("Gallery122977/gallery_730961_622955_122977/" + photoFile)) {
            return in.readAllBytes();
        }
    }

    /** The file that the last media-scanner broadcast names. */
    static File lastScannedFile() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so each set must send its own scan broadcast; an
        // empty list throws IndexOutOfBoundsException.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    /** Checks the copy that "set as wallpaper" saved and the "Set as" chooser that it started. */
    static void assertWallpaperOffered(Gallery122977 gallery, String fileName) throws Exception {
        File saved = lastScannedFile();
        assertEquals(fileName, saved.getName());
        // The copy must sit one folder below the public Pictures directory, whatever that folder
        // is called.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                saved.getParentFile().getParentFile());
        // The saved copy must match the asset byte for byte; photo 2 is blue_triangle.jpg, so
        // callers must have chosen position 2.
        assertArrayEquals(photoBytes("blue_triangle.jpg"), Files.readAllBytes(saved.toPath()));

        // getNextStartedActivity removes the intent it returns, so the chooser must be the oldest
        // activity start not yet taken.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attached data must be a MediaStore image URI rather than a file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    /** Answers the pending storage permission request as the system's permission screen does. */
    static void answerPermissionRequest(Gallery122977 gallery, int result) {
        // The result carries the extras that the system's permission screen returns: one grant
        // code for each requested permission name.
        Intent request = shadowOf(gallery).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(gallery).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** The long-press menu's header, items, groups and ids. */
    @Test
    public void longPressShowsPhotoMenu() throws Exception {
        AlertDialog menu = longPress(startGallery(), 2);

        assertEquals("Photo", shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle());
        // Both items have item id 2 and differ only in group id, 1 for the wallpaper item and 3
        // for share, so only the group tells them apart.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals("Share", share.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    /** With the storage permission held, each set saves a new copy and offers it to "Set as". */
    @Test
    public void setAsWallpaperSavesCopyAndOffersIt() throws Exception {
        // Granting the permission in advance skips the request, so the first choice saves the copy
        // immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery122977 gallery = startGallery();

        choose(gallery, 2, 0);
        assertWallpaperOffered(gallery, "wallpaper.jpg");
        // Setting the same photo again must not overwrite the first copy; the name gains a
        // counter, so wallpaper.jpg is followed by wallpaper1.jpg.
        choose(gallery, 2, 0);
        assertWallpaperOffered(gallery, "wallpaper1.jpg");
    }

    /** Without the storage permission, a denied request does nothing; the rationale leads to a request. */
    @Test
    public void setAsWallpaperRequestsPermissionFirst() throws Exception {
        Gallery122977 gallery = startGallery();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        choose(gallery, 2, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 identifies the storage request when its result comes back.
        assertEquals(2, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        answerPermissionRequest(gallery, PackageManager.PERMISSION_DENIED);
        // After a denial nothing is started and no scan broadcast is sent, so no copy was saved.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        // Once a rationale should be shown, choosing again opens an explanatory dialog instead of
        // a request.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        choose(gallery, 2, 0);
        assertNull("no request before the rationale is answered", shadowOf(gallery).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler, which issues the request again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        answerPermissionRequest(gallery, PackageManager.PERMISSION_GRANTED);
        // Granting resumes the interrupted set without a second menu choice, and the copy takes
        // the first name.
        assertWallpaperOffered(gallery, "wallpaper.jpg");
    }

    /**
     * When no app takes the chooser, WallpaperManager sets the photo; one confirmation per set, none
     * for other changes.
     */
    @Test
    public void withoutChooserWallpaperManagerSetsPhotoAndConfirmsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which leaves the "Set as" chooser without a taker.
        shadowOf(app).checkActivities(true);
        Gallery122977 gallery = startGallery();

        // A wallpaper change with no set pending must show no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no set pending", 0, ShadowToast.shownToastCount());

        choose(gallery, 2, 0);
        // The shadow keeps the last bitmap given to WallpaperManager for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertShowsColour(PHOTO_COLOURS[2], wallpaper);

        // Two change broadcasts after one set must still produce exactly one toast, so the pending
        // set is confirmed once and then cleared.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The share chooser carries the provider URI, which hands a receiving app the photo's bytes. */
    @Test
    public void shareHandsPhotoThroughProvider() throws Exception {
        Gallery122977 gallery = startGallery();
        // Menu item 1, Share, on photo 2.
        choose(gallery, 2, 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, which FileAssetProvider
        // opens after dropping the leading slash.
        assertEquals("content://com.eltabex.overlordwallpaper.provider.FileAssetProvider"
                + "/Gallery122977/gallery_730961_622955_122977/blue_triangle.jpg", stream.toString());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Reading through the resolver goes through openAssetFile, so the bytes must match the
        // asset exactly.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(photoBytes("blue_triangle.jpg"), in.readAllBytes());
        }
        // A path that names no asset must fail with FileNotFoundException, the exception the
        // provider turns any IOException into.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.eltabex.overlordwallpaper.provider.FileAssetProvider/missing.jpg")));
    }
}
