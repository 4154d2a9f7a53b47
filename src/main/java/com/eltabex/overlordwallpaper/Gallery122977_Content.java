/*
 * Shows one gallery photo at full size. onCreate looks up the index_position extra in the
 * Gallery122977_photo_files array, opens that file under the gallery's asset folder and decodes it
 * into the photo view. The base class's onCreate calls setContentView() first, so the photo view
 * exists before the lookup. Up is offered when a class listed in activity_000_classes can be
 * loaded.
 */
package com.eltabex.overlordwallpaper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen: shows the photo at the gallery position given by the index_position extra. */
public class Gallery122977_Content extends AndromoActivity {
    private static AndromoActivity.ParentAccessChecker parentChecker = new AndromoActivity.ParentAccessChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery122977_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Up is enabled only when a class from activity_000_classes, other than this one, can be
     * loaded; the theme argument is not consulted.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery122977_activity_title);

        // A missing extra falls back to 0, the first photo; a position outside the array makes the
        // lookup below throw ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery122977_photo_files);
        // Same asset path as Gallery122977.getPhotoPath builds.
        String photoFile = "Gallery122977" + "/" + "gallery_730961_622955_122977" + "/" + photoFiles[position];
        // An IOException, such as a missing asset, is only logged, which leaves the photo view
        // without an image.
        try (InputStream inputStream = getAssets().open(photoFile)) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(inputStream, photoFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }
}
