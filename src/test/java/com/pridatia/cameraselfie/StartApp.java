/*
 * Launches the app's launcher activity under Robolectric, renders its whole window to a PNG and
 * prints the visible non-empty texts in layout order. Device.setUp runs before the activity is
 * built, and the surfaces are attached after setup() but before the main looper is idled, so any
 * work posted in response runs before the window is drawn.
 */
package com.pridatia.cameraselfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity on the stand-in device the way the phone's
 * launcher does, lets the camera preview attach, writes target/screen.png and prints the texts
 * shown. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package manager picks the manifest's MAIN/LAUNCHER activity, and its class name is
        // loaded reflectively, so no activity class is hard-coded; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the decor view is laid
        // out and has the size used for the bitmap below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        Device.attachSurfaces(root);
        shadowOf(Looper.getMainLooper()).idle();

        // createBitmap throws IllegalArgumentException for a zero width or height, so this needs
        // the laid-out root; PNG is lossless, so the quality of 100 has no effect.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screen written to target/screen.png");
        printTexts(root);
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE prunes its whole subtree, a TextView
     * with text prints one indented line and is not descended into, and an empty TextView prints
     * nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
