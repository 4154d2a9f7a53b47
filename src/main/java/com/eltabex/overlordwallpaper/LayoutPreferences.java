package com.eltabex.overlordwallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

/** The gallery's stored layout mode: 0 for a list, 1 for a grid. */
public class LayoutPreferences {
    private static final String LAYOUT_MODE = "layout_mode";

    public static int getLayoutMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAYOUT_MODE, 1 /* grid */);
    }
}
