/*
 * Drives the camera screen under Robolectric. Each test opens CameraActivity on the cameras,
 * storage and permissions that Device sets up, then works its buttons, list menus, keys, touches,
 * broadcasts and sensor events. It then reads back the camera's parameters, button icons, toasts,
 * preferences and started intents. The helpers share the controller and activity fields that
 * open() sets, so open() must run before any helper that reads activity or its camera. After each
 * input, idle() runs the main looper so posted work finishes before the asserts.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's controls on Robolectric's cameras (back id 0 and front id 1, see Device). */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    /**
     * Kept so tests can drive later lifecycle steps (pause, stop, restart, destroy) on the same
     * activity instead of building a new one.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    /**
     * The app's preference store: tests write to it before open() to choose options the screen
     * starts with, and read it after pause to see what was saved.
     */
    private Prefs prefs;

    @Before
    public void setUp() {
        // Registers back camera 0 and front camera 1, a mounted primary volume, the media provider
        // and the permissions; it must run before any activity is built.
        Device.setUp();
        prefs = ((App) RuntimeEnvironment.getApplication()).prefs;
    }

    /** Opens the launcher screen with its preview attached and its window focused. */
    private void open() {
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // Robolectric creates no display surfaces, so the SurfaceHolder callbacks under the decor
        // view are run here by hand once the views exist.
        Device.attachSurfaces(activity.getWindow().getDecorView());
        controller.windowFocusChanged(true);
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, so work posted by a click or callback is
        // done before the next step reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera.Parameters params() {
        // Tests also write to the returned parameters, for example to change the flash, focus or
        // white-balance modes the camera offers.
        return activity.camera.getParameters();
    }

    private static int icon(ImageView view) {
        // The drawable's source resource id, so icons compare as R.drawable ids rather than
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean toasted(int resId) {
        // True only if a custom toast was shown whose view with id toast_text carries the string's
        // text.
        return ShadowToast.showedCustomToast(activity.getString(resId), R.id.toast_text);
    }

    /** Clicks the button, then item i of the list menu it opens. */
    private static void choose(View button, int i) {
        button.performClick();
        idle();
        // The menu is the latest dialog shown; item i is clicked at position i with id i.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(null, i, i);
        idle();
    }

    private View surface() {
        // The preview surface belongs to the BurstCameraView that is the content view's first
        // child.
        return ((BurstCameraView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).surfaceView;
    }

    /** A finger down and up at (x, y) on the view. */
    private static void touch(View view, float x, float y) {
        // Both events share down time t, and the up follows 50 ms later, far inside Android's
        // long-press timeout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void key(int keyCode) {
        // Only the key-down event is sent, so each call is one press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Lets the camera finish focusing, if it was asked to, and hands the preview one frame. */
    private void focusAndFrame() {
        // Completes autofocus with success only when the screen asked for it, so a shot waiting on
        // focus can go on.
        ShadowCamera camera = shadowOf(activity.camera);
        if (camera.hasRequestedAutoFocus()) camera.invokeAutoFocusCallback(true, activity.camera);
        // The buffer has the YUV 4:2:0 size of a 640x480 frame: 640*480 luma bytes plus half as
        // many chroma bytes, 460800 in all.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle();
    }

    @Test
    public void flashButtonAndMenuSetFlashModeAndIcon() {
        open();
        activity.flashButton.performClick();    // back camera offering auto, on, off: no torch
        assertTrue(toasted(R.string.not_applicable));
        // The refused click leaves the icon at off.
        assertEquals(R.drawable.flash_off, icon(activity.flashButton));

        // Offering torch makes item 2 of the menu take effect; item 0 is off.
        params().set("flash-mode-values", "off,on,torch");
        choose(activity.flashButton, 2);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        assertEquals(R.drawable.flash_torch, icon(activity.flashButton));
        choose(activity.flashButton, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params().getFlashMode());
        assertEquals(R.drawable.flash_off, icon(activity.flashButton));

        activity.switchButton.performClick();   // front camera without torch: "on" is the screen flash
        choose(activity.flashButton, 1);
        assertEquals(R.drawable.flash_on, icon(activity.flashButton));
        // The shutter press shoots; focusAndFrame then finishes focus and hands over the frame the
        // shot needs.
        touch(activity.shutterButton, 5, 5);
        focusAndFrame();
        // The screen flash on the front camera lifts the window brightness to full, 1.0.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void focusMenuAndTapSetFocusModeAndArea() {
        open();
        choose(activity.focusButton, 2);        // macro is not offered
        assertTrue(toasted(R.string.not_applicable));
        assertEquals(R.drawable.focus_auto, icon(activity.focusButton));
        // Once macro is offered, item 2 takes effect, and item 1 sets auto mode shown with the
        // manual-focus icon.
        params().set("focus-mode-values", "auto,macro");
        choose(activity.focusButton, 2);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, params().getFocusMode());
        assertEquals(R.drawable.focus_macro, icon(activity.focusButton));
        choose(activity.focusButton, 1);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params().getFocusMode());
        assertEquals(R.drawable.focus_manual, icon(activity.focusButton));

        // On the 320x426 preview: y 320 gives (320-213)*1000/213 = 502 across, x 80 gives 500 down.
        touch(surface(), 80, 320);
        // The focus area is a square reaching 50 units either side of (502, 500) in the camera's
        // -1000..1000 space.
        assertEquals(new Rect(452, 450, 552, 550), params().getFocusAreas().get(0).rect);
        // A tap on the preview both sets the area and starts autofocus, and the focus-area marker
        // appears.
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.focusAreaView.getVisibility());
        touch(surface(), 0, 0);                // a corner: -1000 and 1000 are held at -950 and 950
        // The clamped centre (-950, 950) puts the square's edges exactly on the -1000 and 1000
        // limits.
        assertEquals(new Rect(-1000, 900, -900, 1000), params().getFocusAreas().get(0).rect);
    }

    @Test
    public void touchShutterShootsAfterFocusOrAtOnceWithoutFocusAreas() {
        // Set before open() so the screen starts with tap-to-shoot turned on.
        prefs.putBoolean("touchShutter", true);
        open();
        touch(surface(), 160, 213);            // the camera offers one focus area
        focusAndFrame();
        // The save toast shows the tap took a picture once focus succeeded and a frame arrived.
        assertTrue(toasted(R.string.save));

        // With no focus areas offered, the tap has to shoot without waiting for autofocus.
        params().set("max-num-focus-areas", 0);
        controller.pause().stop().destroy();
        // Closes this screen and clears toasts so the next save toast can only come from the
        // reopened screen.
        ShadowToast.reset();
        open();
        touch(surface(), 160, 213);
        focusAndFrame();
        assertTrue(toasted(R.string.save));
    }

    @Test
    public void sceneWhiteBalanceAndEffectMenusSetModeAndIcon() {
        open();
        // Item 3 of the scene menu is night.
        choose(activity.sceneButton, 3);
        assertEquals(R.drawable.scene_mode_night, icon(activity.sceneButton));

        activity.whiteBalanceButton.performClick();    // no white balance modes offered
        assertTrue(toasted(R.string.not_applicable));
        params().set("whitebalance-values", "auto,daylight");
        choose(activity.whiteBalanceButton, 1);
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, params().getWhiteBalance());
        assertEquals(R.drawable.wb_daylight, icon(activity.whiteBalanceButton));
        // Cleared so the next check sees only the toast for the refused shade choice.
        ShadowToast.reset();
        choose(activity.whiteBalanceButton, 2);        // shade is not offered: kept at daylight
        assertTrue(toasted(R.string.not_applicable));
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, params().getWhiteBalance());
        assertEquals(R.drawable.wb_daylight, icon(activity.whiteBalanceButton));

        // Sepia is offered here as item 1 of the effect menu.
        params().set("effect-values", "none,sepia");
        choose(activity.effectButton, 1);
        assertEquals(Camera.Parameters.EFFECT_SEPIA, params().getColorEffect());
        assertEquals(R.drawable.color_effect_sepia, icon(activity.effectButton));
    }

    /**
     * Two pointers with ids 0 and 1 on row 213, at 160 - half and 160 + half, so the fingers are 2
     * * half apart.
     */
    private MotionEvent twoFingers(int action, float half) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = 160 + (i == 0 ? -half : half);
            at[i].y = 213;
        }
        long t = SystemClock.uptimeMillis();
        // One event with pointer count 2 and zero meta and button state, precision 1 and zero
        // device, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomAndExposureFollowBarsKeysAndPinch() {
        prefs.putInt("volumeKey", 1);           // volume keys zoom
        open();
        // Zoom is switched on with 60 steps only after open(), so the bars and keys below work on
        // these values.
        params().set("zoom-supported", "true");
        params().set("max-zoom", 60);
        // Bar 50 of 100 maps to 50 * 60 / 100 = 30 zoom steps.
        activity.zoomSeekBar.setProgress(50);
        assertEquals(30, params().getZoom());
        key(KeyEvent.KEYCODE_VOLUME_UP);        // a tenth of 60 more
        assertEquals(36, params().getZoom());
        // L1 steps zoom down by the same tenth, 6, and R1 steps it back up.
        key(KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals(30, params().getZoom());
        key(KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals(36, params().getZoom());

        activity.exposureSeekBar.setProgress(100);     // -6..6
        assertEquals(6, params().getExposureCompensation());
        key(KeyEvent.KEYCODE_BUTTON_L2);        // ceil(6 / 10) = 1 less; bar at 91 gives ceil(4.92)
        assertEquals(5, params().getExposureCompensation());
        key(KeyEvent.KEYCODE_BUTTON_R2);
        assertEquals(6, params().getExposureCompensation());

        // Zoom starts from 0 so the pinch result below comes from the spread alone.
        activity.zoomSeekBar.setProgress(0);
        // The second finger goes down with the fingers 200 apart, then moves to 280 and 320 apart.
        surface().dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        surface().dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 140));
        surface().dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 160));
        // Spreading the fingers from 200 to 320 apart raises zoom from 0 to 7.
        assertEquals(7, params().getZoom());
    }

    @Test
    public void switchCameraCyclesIdsAndResetsFlashAndScene() {
        // Starts on camera 1, the front camera that Device registers.
        prefs.putInt("cameraID", 1);
        open();                                 // front camera without torch: "on" is the screen flash
        choose(activity.flashButton, 1);
        choose(activity.sceneButton, 3);
        Camera front = activity.camera;
        activity.switchButton.performClick();   // back camera without torch: flash goes off
        // Switching releases the front camera and opens id 0.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The scene goes back to auto and the flash to off on the newly opened camera.
        assertEquals(R.drawable.scene_mode_auto, icon(activity.sceneButton));
        assertEquals(R.drawable.flash_off, icon(activity.flashButton));
        // With two cameras, a second click returns to id 1.
        activity.switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchWithOneCameraShowsNotApplicable() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Replaces the two cameras from setUp with a single back camera at id 0.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        open();
        Camera only = activity.camera;
        activity.switchButton.performClick();
        assertTrue(toasted(R.string.not_applicable));
        // The same Camera object is still the one in use after the refused switch.
        assertEquals(only, activity.camera);
    }

    /**
     * Builds one reading for the sensor and sends it to each listener registered with the
     * activity's sensor manager.
     */
    private void sense(Sensor sensor, float... values) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void guideDialogSetsGuideAndLevelFollowsSensors() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before open() so they exist when the screen looks them up.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(manager).addSensor(gravity);
        shadowOf(manager).addSensor(magnetic);
        open();
        activity.guideButton.performClick();
        // Picks the Fibonacci guide; the button and the overlay both change to its drawables.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewFibonacci).performClick();
        assertEquals(R.drawable.guide_mode_fibonacci, icon(activity.guideButton));
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());
        assertEquals(R.drawable.guide_fibonacci, icon(activity.guideView));

        activity.guideButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutLevel).performClick();
        // Choosing the level in the same dialog stores the level pref and shows the roll
        // indicator.
        assertTrue(prefs.getBoolean("level", false));
        assertEquals(View.VISIBLE, activity.levelRollView.getVisibility());
        // A magnetic reading goes first so the later gravity readings have a field to pair with.
        sense(magnetic, 0, 20, -40);
        sense(gravity, 3, 9.3f, 0);             // tilted: roll about -18
        // The indicator is white while tilted and turns yellow once upright.
        assertEquals(R.drawable.level_white, icon(activity.levelRollView));
        sense(gravity, 0, 9.8f, 0);             // upright: roll 0
        assertEquals(R.drawable.level_yellow, icon(activity.levelRollView));

        sense(gravity, 9.8f, 0, 0);             // turned on its side: the buttons turn 90 degrees
        Animation turn = activity.focusButton.getAnimation();
        Transformation end = new Transformation();
        // The first call starts the animation at now; the second, 5 s later, lands past its end,
        // so end holds the final matrix.
        turn.getTransformation(SystemClock.uptimeMillis(), end);
        turn.getTransformation(SystemClock.uptimeMillis() + 5000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // For a pure rotation, atan2 of the skew-y and scale-x cells gives the turn angle, here 90
        // degrees.
        assertEquals(90, Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))));
    }

    @Test
    public void headerButtonClosesAndOpensHeaderAndShowsNewLabel() {
        open();
        assertEquals(View.VISIBLE, activity.settingsLabel.getVisibility());  // the purchase page is new
        // Collapsing stores headerState 1, hides the header, shows its label and swaps the arrow
        // icon.
        activity.headerButton.performClick();
        assertEquals(1, prefs.getInt("headerState", 0));
        assertEquals(View.GONE, activity.headerLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.headerLabel.getVisibility());
        assertEquals(R.drawable.ic_arrow_right_white, icon(activity.headerButton));
        // A second click stores 0 and shows the header again.
        activity.headerButton.performClick();
        assertEquals(0, prefs.getInt("headerState", 1));
        assertEquals(View.VISIBLE, activity.headerLayout.getVisibility());
        assertEquals(View.GONE, activity.headerLabel.getVisibility());
    }

    @Test
    public void settingsAndViewerButtonsOpenTheirScreens() {
        open();
        activity.settingsButton.performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // viewer's.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.viewerButton.performClick();
        assertEquals(ViewerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The viewer button is disabled after it starts the viewer.
        assertFalse(activity.viewerButton.isEnabled());
    }

    @Test
    public void settingsAreSavedOnPauseAndReadBackOnStart() {
        open();
        choose(activity.focusButton, 1);        // manual focus
        // Pausing and stopping store the focus choice as the autoFocus pref.
        controller.pause().stop();
        assertFalse(prefs.getBoolean("autoFocus", true));
        activity.app.autoFocus = true;         // so only the saved pref can bring manual focus back
        prefs.putBoolean("touchShutter", true); // as the settings screen stores it
        // Restart and resume without recreating the activity, so the start path has to read prefs
        // again.
        controller.restart().resume().windowFocusChanged(true);
        idle();
        assertEquals(R.drawable.focus_manual, icon(activity.focusButton));
        // The touch-shutter indicator is shown because the pref was set while the screen was
        // stopped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewTouchShutter).getVisibility());
    }

    @Test
    public void screenOffReleasesCameraAndScreenOnOpensIt() {
        open();
        Camera before = activity.camera;
        // Screen off releases the camera and shows the shutter-effect image over the preview.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(shadowOf(before).isReleased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewShutterEffect).getVisibility());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Screen on opens a new Camera object, starts its preview and hides the shutter-effect
        // image.
        assertNotSame(before, activity.camera);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewShutterEffect).getVisibility());
    }
}
