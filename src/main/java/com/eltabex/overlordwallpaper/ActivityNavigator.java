/*
 * Starts another screen from the given activity by handing the intent straight to that activity's
 * startActivity.
 */
package com.eltabex.overlordwallpaper;

import android.app.Activity;
import android.content.Intent;

/** Opens the app's screens. */
public class ActivityNavigator {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
