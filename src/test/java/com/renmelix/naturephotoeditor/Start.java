/*
 * Launches the app under Robolectric the way the home screen would, and saves a PNG of its first
 * screen. The package manager's launch intent names the main activity, which is built through
 * setup and made visible. The main looper is then drained, and the window's decor view is drawn
 * into a bitmap and written to disk.
 */
package com.renmelix.naturephotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host: starts the launcher activity the manifest names and writes what it shows to
 * target/screens/NatureMain.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renmelix.naturephotoeditor");
        // Loads the class the intent names. asSubclass throws ClassCastException if that class is
        // not an Activity, and a null launch intent ends in a NullPointerException here.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();
        // Runs work the activity posted while starting, so that it shows in the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screens/NatureMain.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("NatureMain is showing; its screen is in " + out.getAbsolutePath());
    }
}
