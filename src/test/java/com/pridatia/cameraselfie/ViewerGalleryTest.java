/*
 * Drives the camera, viewer, gallery, editor and permission screens through Robolectric against
 * MediaStore rows the tests insert themselves, and checks what each screen shows and which intents
 * it starts. Each test seeds photos with addPhoto, usually reaches the viewer through the camera
 * screen's button, and waits in loaded for the pager adapter because the photo list arrives off
 * the main thread. Higher DATE_ADDED values come first in both pager and grid, so positions are
 * checked against the ids addPhoto returns. Robolectric only records started activities, so each
 * one is rebuilt by hand from the recorded intent.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerGalleryTest {
    /**
     * Rows inserted through this resolver are the ones the activities under test later query.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built.
        Device.setUp();
    }

    /** Adds a photo as a camera app does: a MediaStore row, then its JPEG written through the row's Uri. */
    private long addPhoto(int color, long dateAdded) throws Exception {
        ContentValues values = new ContentValues();
        // The name is derived from dateAdded, so every test passes distinct values such as 1000,
        // 2000 and 3000.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + dateAdded + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // The row exists before any bytes are written; openOutputStream on its Uri then fills the
        // file behind it.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // 64 wide by 48 high, so a photo shown turned by 90 degrees measures 48 by 64, which the
        // tests use to detect the rotation.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The id is the Uri's last segment, e.g. .../images/media/7 gives 7, matching the ids kept
        // in the pager adapter's photoIds.
        return Long.parseLong(uri.getLastPathSegment());
    }

    private static void idle() {
        // Runs the main-looper tasks already due without advancing the clock; delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the viewer from the camera screen's viewer button. */
    private ViewerActivity openViewer() throws InterruptedException {
        // Going through the real button checks the navigation, and the recorded intent must target
        // ViewerActivity before it is used to build the viewer.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.imageButtonViewer).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(ViewerActivity.class, intent).setup().get());
    }

    /** The viewer's photo list loads on a background thread: waits until its pager has it. */
    private static ViewerActivity loaded(ViewerActivity viewer) throws InterruptedException {
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round so a result posted back from the background thread can install the adapter; if it
        // never does, the loop just ends and later assertions fail.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle after the adapter appears lets the work it posts, such as creating pages,
        // run before callers inspect the pager.
        idle();
        return viewer;
    }

    private static long currentId(ViewerActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // Maps the current pager position to a photo id; position 0 holds the newest photo.
        return ((ImagePagerAdapter) pager.getAdapter()).photoIds.get(pager.getCurrentItem());
    }

    private static void touch(View view, int action, float x, float y, long down, long time) {
        // obtain takes downTime, eventTime, action, x, y and metaState; one gesture shares its
        // downTime while eventTime advances, and ViewPager derives fling velocity from those
        // times.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String latestToastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static Uri uriOf(long id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Test
    public void viewerButtonOpensNewestPhotoSwipesToOlderAndTapTogglesControls() throws Exception {
        // Red, green and blue in insertion order, so the colour of a shown page tells which photo
        // it is.
        addPhoto(0xFFFF0000, 1000);
        long middle = addPhoto(0xFF00FF00, 2000);
        long newest = addPhoto(0xFF0000FF, 3000);
        ContentValues turned = new ContentValues();
        turned.put(MediaStore.Images.Media.ORIENTATION, 90);
        // Only the middle row gets orientation 90, so only its page should appear rotated.
        resolver.update(uriOf(middle), turned, null, null);
        ViewerActivity viewer = openViewer();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // With three rows the viewer opens on the one with the highest DATE_ADDED.
        assertEquals(newest, currentId(viewer));

        // Swipe right to left across the pager
        long t = SystemClock.uptimeMillis();
        // The drag runs from 90% to 10% of the width in eight 10 ms steps and lifts at 90 ms, a
        // long fast leftward swipe that moves the pager one page on, to the next older photo.
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        touch(pager, MotionEvent.ACTION_DOWN, w * 0.9f, y, t, t);
        for (int i = 1; i <= 8; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, t, t + 10 * i);
        }
        touch(pager, MotionEvent.ACTION_UP, w * 0.1f, y, t, t + 90);
        // Runs the work the gesture posted before the current item is read.
        idle();
        assertEquals(middle, currentId(viewer));

        View page = pager.getChildAt(0);
        // The pager keeps neighbouring pages as children in no fixed order; the page for item n
        // has left edge n times the pager width, e.g. item 1 of a 1080-wide pager at 1080, and
        // child 0 stays the fallback if none matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) page = pager.getChildAt(i);
        }
        // The page shows that photo, turned upright by its MediaStore orientation
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
        // Rotating the 64x48 bitmap by 90 degrees gives 48 wide and 64 high; (24, 32) is the
        // centre of the rotated image, and thresholds rather than exact values allow for JPEG
        // colour drift.
        assertEquals(48, shown.getWidth());
        assertEquals(64, shown.getHeight());
        assertTrue(Color.green(shown.getPixel(24, 32)) > 200 && Color.red(shown.getPixel(24, 32)) < 50);

        // A tap on the photo hides the controls, a second one shows them again
        View footer = viewer.findViewById(R.id.linearLayoutFooter);
        // Each tap lets the double-tap window pass, so the two taps are never joined into a double
        // tap.
        tap(page);
        assertEquals(View.INVISIBLE, footer.getVisibility());
        // The gallery button hides together with the footer.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.imageButtonGallery).getVisibility());
        tap(page);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, cx, cy, t, t);
        touch(view, MotionEvent.ACTION_UP, cx, cy, t, t + 20);
        // Advances the main looper clock by the double-tap timeout plus 50 ms, the delay a
        // GestureDetector waits before confirming a single tap, and runs the tasks falling due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void deleteAsksThenRemovesRowAndFileAndShowsNextPhoto() throws Exception {
        long older = addPhoto(0xFFFF0000, 1000);
        long newest = addPhoto(0xFF0000FF, 2000);
        // The path is read before deleting, since the row that holds it is removed with the photo.
        String file = dataOf(newest);
        ViewerActivity viewer = openViewer();

        viewer.findViewById(R.id.imageButtonDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.delete_alert),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        // Cancelling must close the dialog and leave both rows in place.
        dialog.findViewById(R.id.buttonNegative).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, count());

        viewer.findViewById(R.id.imageButtonDelete).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming removes the row and its file; the pager then has one page and shows the older
        // photo.
        dialog.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, count());
        assertFalse(new java.io.File(file).exists());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(older, currentId(viewer));
    }

    private String dataOf(long id) {
        // DATA holds the file path behind the row the id Uri selects.
        try (Cursor c = resolver.query(uriOf(id), new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int count() {
        // A null projection and selection count every image row in the external collection.
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void shareOffersChooserWithPhotoUriAsJpeg() throws Exception {
        addPhoto(0xFFFF0000, 1000);
        long newest = addPhoto(0xFF0000FF, 2000);
        ViewerActivity viewer = openViewer();
        // With two photos, the shared Uri must be the current one, the newest.
        viewer.findViewById(R.id.imageButtonShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uriOf(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void editorButtonOpensEditorOnPhotoAndNewLabelHides() throws Exception {
        long newest = addPhoto(0xFF0000FF, 2000);
        // The controller is kept so the same viewer can be stopped and restarted below, as happens
        // when returning from the editor.
        org.robolectric.android.controller.ActivityController<ViewerActivity> controller =
                Robolectric.buildActivity(ViewerActivity.class).setup();
        ViewerActivity viewer = loaded(controller.get());
        View label = viewer.findViewById(R.id.textViewEditorNew);
        // The label is visible while the editor has not yet been opened from this viewer.
        assertEquals(View.VISIBLE, label.getVisibility());
        viewer.findViewById(R.id.imageButtonEditor).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uriOf(newest), intent.getData());
        // This lifecycle sequence is the return to the viewer from the editor; loaded then waits
        // for the adapter and idles again before the hidden label and unchanged current photo are
        // checked.
        controller.pause().stop().restart().start().resume();
        loaded(viewer);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(newest, currentId(viewer));
    }

    private static Bitmap cell(GridView grid, int position) {
        // Child index equals position here because the grid is asserted to show all three cells as
        // its three children.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryGridTapOpensViewerAtPhotoOrEditorFromShortcut() throws Exception {
        long oldest = addPhoto(0xFFFF0000, 1000);
        long middle = addPhoto(0xFF00FF00, 2000);
        addPhoto(0xFF0000FF, 3000);
        ContentValues turned = new ContentValues();
        turned.put(MediaStore.Images.Media.ORIENTATION, 90);
        resolver.update(uriOf(middle), turned, null, null);
        ViewerActivity viewer = openViewer();
        viewer.findViewById(R.id.imageButtonGallery).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        // Runs queued main-looper work before the grid's children are counted.
        idle();
        assertEquals(3, grid.getChildCount());
        // The 64x48 photo stored turned 90 shows upright, as the viewer shows it; the others as stored.
        assertEquals(48, cell(grid, 1).getWidth());
        assertEquals(64, cell(grid, 1).getHeight());
        assertEquals(64, cell(grid, 0).getWidth());
        // Position 1 is the middle photo, so the viewer built from the resulting intent must open
        // on it rather than on the newest.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        viewer = loaded(Robolectric.buildActivity(ViewerActivity.class, intent).setup().get());
        assertEquals(middle, currentId(viewer));

        // The editor shortcut: camera -> viewer -> gallery with action "EditorActivity" -> editor
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent("EditorActivity")).setup().get();
        intent = shadowOf(camera).getNextStartedActivity();
        // Not passed through loaded, since only the intent this viewer starts is needed, not its
        // pager.
        viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        grid = gallery.findViewById(R.id.gridView);
        idle();
        grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
        intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uriOf(oldest), intent.getData());
    }

    @Test
    public void withoutPhotosViewerAndItsButtonsShowNoImageToast() throws Exception {
        String noImage = RuntimeEnvironment.getApplication().getString(R.string.no_image);
        ViewerActivity viewer = openViewer();
        assertEquals(noImage, latestToastText());
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        // With no photos, every button must show the no-image toast and start no activity or
        // dialog; ShadowToast.reset clears the previous toast so each button's own toast is
        // checked.
        for (int id : new int[] { R.id.imageButtonGallery, R.id.imageButtonDelete, R.id.imageButtonShare, R.id.imageButtonEditor }) {
            ShadowToast.reset();
            viewer.findViewById(id).performClick();
            assertEquals(noImage, latestToastText());
            assertNull(shadowOf(viewer).getNextStartedActivity());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void galleryWithoutStoragePermissionGoesToPermissionScreenWhichReturnsToGallery() {
        // Without WRITE_EXTERNAL_STORAGE the gallery finishes itself at once and starts
        // PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertTrue(gallery.isFinishing());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());

        // Granted before the permission screen is built, so it finds the permission present; the
        // 2-second idle advances the clock so work it delays can run, after which it starts the
        // gallery again, which now stays open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        intent = shadowOf(permission).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void viewerWorksUnderRateDialogAndShowsBannerUnlessPremium() throws Exception {
        long newest = addPhoto(0xFF0000FF, 2000);
        App app = (App) RuntimeEnvironment.getApplication();
        // With "count" at 20 the viewer shows a rate dialog on opening, as asserted below, while
        // its pager still loads the newest photo underneath.
        app.prefs.putInt("count", 20);
        ViewerActivity viewer = openViewer();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.PositiveButton) != null);
        assertEquals(newest, currentId(viewer));
        android.widget.LinearLayout ad = viewer.findViewById(R.id.linearLayoutAdView);
        assertEquals(1, ad.getChildCount());
        // The ad container's bottom edge in window coordinates equals the window height, so the
        // banner sits at the very bottom.
        assertEquals(viewer.getWindow().getDecorView().getHeight(), locationBottom(ad));

        // Setting premium_edition and refreshing the app's state must make a newly built viewer
        // leave the ad container empty.
        app.prefs.putBoolean("premium_edition", true);
        app.refreshPremiumState();
        viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        assertEquals(0, ((android.widget.LinearLayout) viewer.findViewById(R.id.linearLayoutAdView)).getChildCount());
    }

    private static int locationBottom(View view) {
        // getLocationInWindow fills x and y of the top-left corner; adding the height gives the
        // bottom edge, e.g. y 1700 and height 220 give 1920.
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1] + view.getHeight();
    }
}
