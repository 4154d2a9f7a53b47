package com.eltabex.overlordwallpaper;

import android.content.Context;
import android.content.Intent;

/**
 * Build switches for the system wallpaper picker, used when no app takes the "Set as" chooser.
 * This build neither prefers it nor offers it.
 */
public class WallpaperFallback {
    public static boolean isPreferred() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
