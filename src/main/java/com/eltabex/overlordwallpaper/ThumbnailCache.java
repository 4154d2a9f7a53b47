package com.eltabex.overlordwallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/** The app's memory cache of thumbnails, keyed by asset path and bounded to an eighth of the heap. */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /** Returns the cached thumbnail, or starts the task that loads it into the cache and returns null. */
    public BitmapDrawable getDrawable(String path, ThumbnailLoadTask loadTask) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            loadTask.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
