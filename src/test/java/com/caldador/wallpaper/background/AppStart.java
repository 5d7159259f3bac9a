/*
 * Starts the app in Robolectric by resolving the launcher activity through the package manager
 * instead of naming a class, runs it through full setup, waits for the index thumbnails and
 * renders the decor view into an ARGB bitmap saved as PNG. Native graphics mode is what makes
 * drawing and PNG encoding produce real pixels.
 */
package com.caldador.wallpaper.background;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see README): launches the manifest's launcher activity as Android would, lets
 * its thumbnails load and saves a screenshot of its window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the class as a string, so it is loaded and narrowed to Activity
        // for buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() moves the activity through create, start, resume and visible, so the window is
        // laid out afterwards.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // This assumes the launcher screen holds the index grid, since awaitThumbnails looks it up
        // by id.
        Gallery.awaitThumbnails(activity);

        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, which setup has measured.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the started app: " + file);
    }
}
