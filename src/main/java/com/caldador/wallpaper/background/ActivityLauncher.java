/*
 * Starts an activity from a given activity through one static call; the class holds no state and
 * cannot be instantiated.
 */
package com.caldador.wallpaper.background;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Starts the intent from the given activity.
     */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
