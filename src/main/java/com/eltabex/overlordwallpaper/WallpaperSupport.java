package com.eltabex.overlordwallpaper;

/** Build switch: whether this build leaves out setting photos as wallpaper. */
public class WallpaperSupport {
    public static boolean isDisabled() {
        return false;
    }
}
