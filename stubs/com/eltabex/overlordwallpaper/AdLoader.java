package com.eltabex.overlordwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this project: it loads no ad and leaves the
 * ad slot empty.
 */
public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
