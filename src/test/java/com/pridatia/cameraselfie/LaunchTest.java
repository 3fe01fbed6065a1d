/*
 * Checks that the package's launch intent names CameraActivity, and that building that activity
 * from the launch intent gives a running screen inside the App application with a visible shutter,
 * a settings button and a non-null camera.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensCameraScreenWithItsControls() {
        Device.setUp();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER entry, so this fails if
        // another activity is made the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity from creation through to resumed and visible, so the checks
        // below see the screen as it stands after launch.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getApplication() instanceof App);
        View shutter = activity.findViewById(R.id.imageButtonShutter);
        assertNotNull(shutter);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertNotNull(activity.findViewById(R.id.imageButtonSettings));
        assertNotNull(activity.camera);
    }
}
