/*
 * Robolectric tests that drive CameraActivity through its own buttons, keys and dialogs. Settings
 * go into the "info" preferences before the screen starts. The shadow camera reports focus and
 * delivers the shared NV21 frame, and the main looper is run until the saving thread's effects
 * appear: MediaStore rows, the "shutterCount" count, toasts, the viewer thumbnail or a finishing
 * screen. The cases are a single shot, geotagging, bursts from long press and from keys, the
 * self-timer, capture for another app and a camera that will not open. The last test calls the
 * frame decode, crop, rotation and EXIF helpers directly.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFdOs.class)
public class CameraCaptureTest {
    /** The stand-in camera's largest preview size, which the camera screen picks. */
    private static final int W = 640, H = 480;
    /**
     * Built once and handed to every preview callback in every test.
     */
    private static final byte[] FRAME = redTopLeftFrame();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write settings here before starting the screen and read results such as "shutterCount"
     * and "geoTag" back from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("info", 0);

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** An NV21 preview frame: red in the sensor's top-left quarter, black elsewhere. */
    private static byte[] redTopLeftFrame() {
        // NV21 needs one luma byte per pixel plus half as many chroma bytes again: 640*480*3/2 =
        // 460800.
        byte[] f = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean red = x < W / 2 && y < H / 2;
                f[y * W + x] = (byte) (red ? 81 : 16);
                // One chroma pair serves each 2x2 block, stored V then U in rows of W bytes. For
                // example y=2, x=4 gives 307200 + 640 + 4 = 307844.
                if (y % 2 == 0 && x % 2 == 0) {
                    int vu = W * H + (y / 2) * W + x;
                    f[vu] = (byte) (red ? 240 : 128);
                    f[vu + 1] = (byte) (red ? 90 : 128);
                }
            }
        }
        return f;
    }

    private static void idle() {
        // Runs the tasks that are due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of the app's saving thread has arrived. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Real sleeps let the saving thread work, and each idle delivers what it posted to the
        // main thread. After 500 rounds, about 10 s, the assert fails the test, and a last idle
        // runs any follow-up posts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
        idle();
    }

    private ActivityController<CameraActivity> start(Intent intent) {
        // A null intent stands for an ordinary launch from the home screen.
        if (intent == null) intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<CameraActivity> c =
                Robolectric.buildActivity(CameraActivity.class, intent).setup().windowFocusChanged(true);
        Device.attachSurfaces(c.get().getWindow().getDecorView());
        idle();
        return c;
    }

    private static BurstCameraView preview(CameraActivity a) {
        // Relies on the preview being the first child of the content view; any other layout fails
        // the cast.
        return (BurstCameraView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and up both land at (5,5) with the same time, which stays under the long-press
        // timeout.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    /** The camera reports focus done (it must have been asked), then the preview delivers n frames. */
    private static void focusAndFrames(CameraActivity a, int n) {
        // a.camera is read at call time, so after a camera switch the newly opened camera gets the
        // callbacks.
        ShadowCamera camera = shadowOf(a.camera);
        camera.invokeAutoFocusCallback(true, a.camera);
        frames(a, n);
    }

    private static void frames(CameraActivity a, int n) {
        for (int i = 0; i < n; i++) shadowOf(a.camera).invokePreviewCallback(FRAME);
    }

    private int rows() {
        // Counts every image row, the caller's own inserted row included.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private Bitmap jpeg(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The EXIF tags of the one saved shot. */
    private ExifInterface exif() throws Exception {
        // Takes the first row, so it is only meaningful while exactly one image exists.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
        c.moveToFirst();
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in);
        }
    }

    private static boolean red(int p) {
        // Loose thresholds absorb the colour drift of YUV conversion and JPEG compression.
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    private static boolean toast(String text) {
        return ShadowToast.showedCustomToast(text, R.id.toast_text);
    }

    @Test
    public void tapOnShutterSavesMirroredCroppedFrontCameraShot() throws Exception {
        // commit writes synchronously, so the screen reads these values at start. Aspect 0 is the
        // 16:9 crop, as the size table further down shows.
        prefs.edit().putInt("cameraID", 1).putBoolean("mirror", true).putInt("aspect", 0).commit();
        CameraActivity a = start(null).get();
        ImageView viewer = a.findViewById(R.id.imageButtonViewer);
        Drawable before = viewer.getDrawable();

        tap(a.findViewById(R.id.imageButtonShutter));
        focusAndFrames(a, 4); // 3 frames pass while the shutter starts, the 4th is taken
        // The count goes up only at the end of a shot's save, which makes it the wait condition.
        await(() -> prefs.getInt("shutterCount", 0) == 1);

        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "relative_path", "mime_type", "is_pending" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The row must sit in the app's Pictures folder and no longer be pending, so it is visible
        // to the gallery.
        assertEquals("Pictures/" + app.getPackageName(), c.getString(1));
        assertEquals("image/jpg", c.getString(2));
        assertEquals(0, c.getInt(3));
        Bitmap shot = jpeg(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)));
        c.close();
        // Front sensor at 270: portrait 480x640, cropped to 16:9 = 360x640; the red corner turns to
        // the bottom left and the mirror takes it to the bottom right.
        assertEquals(360, shot.getWidth());
        assertEquals(640, shot.getHeight());
        // The shot is 360x640. (270,480) lies in the bottom-right quarter, (90,480) in the
        // bottom-left and (270,160) in the top-right.
        assertTrue(red(shot.getPixel(270, 480)));
        assertFalse(red(shot.getPixel(90, 480)));
        assertFalse(red(shot.getPixel(270, 160)));
        ExifInterface exif = exif();
        // The EXIF date must use the "yyyy:MM:dd HH:mm:ss" shape, and the original date must be
        // the same value.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(exif.getAttribute(ExifInterface.TAG_DATETIME), exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));

        assertTrue(toast(a.getString(R.string.save)));
        // After the save, the viewer button shows a new bitmap in place of its earlier drawable.
        assertNotSame(before, viewer.getDrawable());
        assertTrue(viewer.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void geotagTakesLastLocationAndIsOffWithoutLocationPermission() throws Exception {
        prefs.edit().putBoolean("geoTag", true).commit();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 35.5 degrees is 35 deg 30 min north, and -139.75 is 139 deg 45 min west, which the EXIF
        // checks below expect.
        here.setLatitude(35.5);
        here.setLongitude(-139.75);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<CameraActivity> c = start(null);
        CameraActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewGeoTag).getVisibility());
        tap(a.findViewById(R.id.imageButtonShutter));
        focusAndFrames(a, 4);
        await(() -> prefs.getInt("shutterCount", 0) == 1);
        ExifInterface exif = exif();
        assertEquals("35/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("139/1,45/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // The first screen is torn down before the permission change, so the second start reads
        // the grants afresh.
        c.pause().stop().destroy();

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        c = start(null);
        a = c.get();
        assertNull(a.lastLocation);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageViewGeoTag).getVisibility());
        c.pause();
        // The default here is true, so a false result shows that pausing stored geoTag off.
        assertFalse(prefs.getBoolean("geoTag", true));
    }

    @Test
    public void longPressShootsSpacedBurstUntilReleased() throws Exception {
        prefs.edit().putInt("burstTime", 500).commit();
        CameraActivity a = start(null).get();
        View shutter = a.findViewById(R.id.imageButtonShutter);
        touch(shutter, MotionEvent.ACTION_DOWN);
        // Moving the clock past the long-press timeout while the finger is still down starts the
        // burst.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        // Which of the first frames is the first one taken depends on the saving thread, so the
        // time runs from before all of them: two taken frames still take the burst interval.
        Instant begin = Instant.now();
        focusAndFrames(a, 3); // these pass while the shutter starts
        frames(a, 2); // both taken, the second once the burst interval has passed
        // Instant.now is wall-clock time, so this holds only if taking the second frame waited out
        // the interval in real time, not on the looper's clock.
        assertTrue(Duration.between(begin, Instant.now()).toMillis() >= 500);
        assertEquals("2", a.counterView.getText().toString());
        touch(shutter, MotionEvent.ACTION_UP);
        frames(a, 3); // the next one is the last
        await(() -> toast(a.getString(R.string.burst_end)));

        // Three images: the two taken while held and the one frame taken after release.
        assertEquals(3, rows());
        assertTrue(toast(a.getString(R.string.burst_start)));
        // The latest dialog is the save progress; its bar ends full at the number of shots.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.progressBarBurst);
        assertEquals(3, bar.getMax());
        assertEquals(3, bar.getProgress());
        // A whole burst adds one to shutterCount, not one per image.
        assertEquals(1, prefs.getInt("shutterCount", 0));
    }

    @Test
    public void burstFromVolumeKeyOrKey100StopsAtBurstMax() throws Exception {
        // With no spacing between shots, every frame after the start-up frames can be taken; the
        // test expects volume up to start a burst under volumeKey 4.
        prefs.edit().putInt("burstNumMax", 3).putInt("volumeKey", 4).putInt("burstTime", 0).commit();
        CameraActivity a = start(null).get();

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Nine frames are more than the three start-up frames plus three shots, so the extra
        // frames show the cap of 3 holding.
        focusAndFrames(a, 9);
        await(() -> prefs.getInt("shutterCount", 0) == 1);
        assertEquals(3, rows());

        // Rows add up across bursts: 3 + 3 = 6.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        focusAndFrames(a, 9);
        await(() -> prefs.getInt("shutterCount", 0) == 2);
        assertEquals(6, rows());

        // A second press after the first frame stops the burst: the next frame is its last.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Three frames pass during start-up and one is taken. The second press then makes the next
        // frame the last, giving 2 rows (6 + 2 = 8) and a burst counter back at 0.
        focusAndFrames(a, 4);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        frames(a, 1);
        await(() -> prefs.getInt("shutterCount", 0) == 3);
        assertEquals(8, rows());
        assertEquals(0, preview(a).burstCount);
    }

    @Test
    public void selfTimerCountsDownThenShoots() throws Exception {
        CameraActivity a = start(null).get();
        a.findViewById(R.id.imageButtonTimer).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Item 1 of the timer list is 3 seconds, stored under "timerSeconds".
        shadowOf(list).performItemClick(1); // 3 s
        assertEquals(3, prefs.getInt("timerSeconds", 0));

        tap(a.findViewById(R.id.imageButtonShutter));
        idle();
        assertEquals(View.VISIBLE, a.counterView.getVisibility());
        assertEquals("3", a.counterView.getText().toString());
        // Frames that arrive during the countdown are not taken, so no row exists once the counter
        // hides after 3 s.
        frames(a, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", a.counterView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, a.counterView.getVisibility());
        assertEquals(0, rows());

        // The camera is asked to focus only after the countdown, and the shot follows its frames.
        focusAndFrames(a, 4);
        await(() -> prefs.getInt("shutterCount", 0) == 1);
        assertEquals(1, rows());
    }

    @Test
    public void captureForAnotherAppWritesItsUriAndReturnsOk() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "for-caller.jpg");
        // The caller's target row exists before the capture, so it is the single row counted at
        // the end.
        Uri out = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ActivityController<CameraActivity> c = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out));
        CameraActivity a = c.get();
        // The request outlives a switch to the front camera and the screen going off and on.
        a.switchButton.performClick();
        c.pause().resume().windowFocusChanged(true);
        idle();

        tap(a.findViewById(R.id.imageButtonShutter));
        focusAndFrames(a, 4);
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap shot = jpeg(out);
        // Front sensor at 270: the red corner turns to the bottom left of a 480x640 (4:3) portrait.
        assertEquals(480, shot.getWidth());
        assertEquals(640, shot.getHeight());
        assertTrue(red(shot.getPixel(120, 480)));
        assertFalse(red(shot.getPixel(360, 160)));
        assertEquals(1, rows()); // nothing saved to the gallery besides the caller's Uri

        // A caller's Uri that cannot be written gets no image and RESULT_CANCELED.
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999");
        CameraActivity b = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, gone)).get();
        tap(b.findViewById(R.id.imageButtonShutter));
        focusAndFrames(b, 4);
        await(b::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        /**
         * Any camera open throws, as a camera already held by another app would.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraThatCannotOpenShowsErrorAndOkCloses() {
        CameraActivity a = start(null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.camera_open_error),
                ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(a.getString(R.string.camera_open_error_message),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        // The positive button of the open-error dialog finishes the camera screen.
        dialog.findViewById(R.id.buttonPositive).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void frameRulesColoursCropRotationMirrorAndExifRationals() {
        CameraActivity a = start(null).get();
        BurstCameraView view = preview(a);
        ImageSaver saver = a.imageSaver;

        // NV21 4x2: a blue pair (V 110, U 240) and a light grey pair.
        byte[] nv21 = { 41, 41, (byte) 235, (byte) 235, 41, 41, (byte) 235, (byte) 235, 110, (byte) 240, (byte) 128, (byte) 128 };
        // Each 2x2 block shares its block's VU pair. (1,1) lies in the blue block and (2,0) in the
        // grey one, which decodes to 254 in each channel.
        Bitmap decoded = saver.decodePreviewFrame(nv21, a.camera.new Size(4, 2));
        assertEquals(0xff0000ff, decoded.getPixel(1, 1));
        assertEquals(0xfffefefe, decoded.getPixel(2, 0));

        // Crop per aspect 16:9, 3:2, 4:3, 1:1, centred, for portrait and landscape shots.
        Bitmap portrait = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.RED);
        // The default Paint draws black, so only the outer 60 px columns stay red. A centred
        // 360-wide crop must hold no red at its corners.
        new Canvas(portrait).drawRect(60, 0, 420, 640, new Paint());
        // Rows give the portrait width x height, then the landscape one. For 3:2, 640*2/3 = 426.67
        // is cut to 426.
        int[][] sizes = { { 360, 640, 640, 360 }, { 426, 640, 640, 426 }, { 480, 640, 640, 480 }, { 480, 480, 480, 480 } };
        for (int aspect = 0; aspect < 4; aspect++) {
            a.app.aspectRatio = aspect;
            Bitmap p = view.cropToAspect(portrait);
            Bitmap l = view.cropToAspect(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
            assertEquals("aspect " + aspect, sizes[aspect][0] + "x" + sizes[aspect][1] + " " + sizes[aspect][2] + "x" + sizes[aspect][3],
                    p.getWidth() + "x" + p.getHeight() + " " + l.getWidth() + "x" + l.getHeight());
        }
        a.app.aspectRatio = 0;
        Bitmap p = view.cropToAspect(portrait);
        assertFalse(red(p.getPixel(0, 0)) || red(p.getPixel(359, 639)));

        // Rotation for camera and device, mirror after rotation: where the red top-left corner lands.
        Bitmap corner = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The red block is the top-left quarter of a 40x20 image.
        new Canvas(corner).drawRect(0, 0, 20, 10, redPaint());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A quarter turn clockwise makes it 20x40 with the red at x 10-20, y 0-20, which contains
        // (15,10).
        assertTrue(red(saver.rotateBitmap(corner, back, 0, false).getPixel(15, 10)));     // top right
        // A 270 turn puts the red at x 0-10, y 20-40. The mirror on the next line flips x to
        // 10-20, so (15,30) is red there.
        assertTrue(red(saver.rotateBitmap(corner, front, 0, false).getPixel(5, 30)));     // bottom left
        assertTrue(red(saver.rotateBitmap(corner, front, 0, true).getPixel(15, 30)));     // bottom right
        // With the device turned by 90, both results match a half turn of the 40x20 image: red at
        // x 20-40, y 10-20.
        assertTrue(red(saver.rotateBitmap(corner, back, 90, false).getPixel(30, 15)));    // device turned
        assertTrue(red(saver.rotateBitmap(corner, front, 90, false).getPixel(30, 15)));

        // The sign is dropped and the fraction becomes minutes and then seconds in thousandths.
        // 0.015625 degrees is 0.9375 minutes, so 0 minutes and 56.25 seconds, written 56250/1000.
        assertEquals("35/1,30/1,0/1000", saver.formatExifRational(35.5));
        assertEquals("139/1,45/1,0/1000", saver.formatExifRational(-139.75));
        assertEquals("0/1,0/1,56250/1000", saver.formatExifRational(0.015625));
    }

    private static Paint redPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        return paint;
    }
}
