package com.eltabex.overlordwallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the UI thread into a square thumbnail of the view's width, caches it, and
 * sets it on the view only while the view's tag still names the same path.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final Resources resources;
    private final int size;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        this.resources = imageView.getResources();
        this.size = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream inputStream = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap == null ? null
                    : new BitmapDrawable(resources, ThumbnailUtils.extractThumbnail(bitmap, size, size));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        ThumbnailCache.getInstance(imageView.getContext()).put(path, drawable);
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
