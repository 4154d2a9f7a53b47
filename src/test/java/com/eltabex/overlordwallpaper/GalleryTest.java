package com.eltabex.overlordwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /** The placeholder photos' shape colours, in the order of Gallery122977_photo_files. */
    static final int[] PHOTO_COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2, 0xFBC02D};

    /** Starts the app as the launcher does and waits until every thumbnail has loaded. */
    static Gallery122977 startGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Gallery122977 gallery = (Gallery122977) Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 500 && !thumbnailsLoaded(gallery.recyclerView); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    static boolean thumbnailsLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    static void assertShowsColour(int expected, ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int difference = Math.abs(Color.red(actual) - Color.red(expected))
                + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        assertTrue(String.format("expected #%06X, got #%06X", expected, actual & 0xFFFFFF), difference < 24);
    }

    /** J1; also saves a picture of the started screen as target/gallery.png. */
    @Test
    public void launcherOpensTitledGridOfThumbnails() throws Exception {
        Gallery122977 gallery = startGallery();

        assertEquals("Wallpapers", gallery.getSupportActionBar().getTitle());
        assertFalse("the gallery is the first screen: no Up",
                (gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView grid = gallery.recyclerView;
        assertEquals(PHOTO_COLOURS.length, grid.getChildCount());
        for (int i = 0; i < PHOTO_COLOURS.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertShowsColour(PHOTO_COLOURS[i], thumbnail);
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
        }

        View screen = gallery.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** J2: a tap opens the detail screen on that photo; Up from it returns to the gallery. */
    @Test
    public void tapOpensPhotoAndUpReturns() throws Exception {
        Gallery122977 gallery = startGallery();
        gallery.recyclerView.getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery122977_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        Gallery122977_Content content = Robolectric.buildActivity(Gallery122977_Content.class, started).setup().get();
        assertShowsColour(PHOTO_COLOURS[1], content.findViewById(R.id.photo));
        assertEquals("Wallpapers", content.getSupportActionBar().getTitle());

        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(Gallery122977.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
