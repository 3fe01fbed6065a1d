/*
 * Tests the photo editor screen. Each test writes a JPEG that is red on the left and blue on the
 * right, either as a MediaStore row or as a plain file, and opens EditorActivity on its Uri. It
 * then clicks effect buttons, tabs and dialog buttons and drags the slider strips. Results are
 * read from the activity's fields: the decoded photo, the filter group the GPUImage view holds,
 * the date stamp bitmap and whether the screen is finishing. Saving is checked through the
 * MediaStore rows left behind. A slider drag only counts after a scroll-changed dispatch and a
 * looper idle.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Opaque ARGB red and blue; decoded JPEG pixels are only compared loosely with near().
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Temporary JPEGs are written to the app's cache directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** A JPEG file, left half red and right half blue, with the given EXIF tags (name, value pairs). */
    private File jpeg(int w, int h, String... exif) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Fills with blue, then paints x from 0 to w/2 red, so the left half is red.
        bitmap.eraseColor(BLUE);
        Paint red = new Paint();
        red.setColor(RED);
        new Canvas(bitmap).drawRect(0, 0, w / 2f, h, red);
        File file = File.createTempFile("photo", ".jpg", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface tags = new ExifInterface(file.getPath());
        // Arguments are taken two at a time, tag name then value, and written into the saved file.
        for (int t = 0; t < exif.length; t += 2) tags.setAttribute(exif[t], exif[t + 1]);
        tags.saveAttributes();
        return file;
    }

    /** The photo as a row of the MediaStore stand-in, as the camera leaves it; returns its content Uri. */
    private Uri addPhoto(File jpeg, int orientation) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, jpeg.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row's orientation, in degrees, is what turns a content Uri photo; file Uris use
        // their EXIF tag instead.
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // The row is inserted first, then the JPEG bytes go through the row's Uri so the provider
        // stores them in its own file.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        }
        return uri;
    }

    /** Opens the editor as the viewer's editor button does, and lets its window take focus. */
    private static EditorActivity open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).setData(uri);
        // The window takes focus after setup, and the idle then runs the work it posts.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The filters the preview now applies. */
    private static List<GPUImageFilter> filters(EditorActivity editor) {
        // Before any edit the view's filter is null, so this is only called once an effect, slider
        // or stamp has set a group.
        return ((GPUImageFilterGroup) editor.gpuImageView.filter).filters;
    }

    private static String names(List<GPUImageFilter> list) {
        StringBuilder text = new StringBuilder();
        // Space-separated simple class names with the GPUImage prefix dropped, so GPUImageFilter
        // reads as Filter.
        for (GPUImageFilter filter : list) text.append(text.length() == 0 ? "" : " ").append(filter.getClass().getSimpleName().replace("GPUImage", ""));
        return text.toString();
    }

    /** A drag ends at x, then a frame: on a phone the frame tells the scroll listeners (here no surface draws). */
    private static void scroll(HorizontalScrollView view, int x) {
        view.scrollTo(x, 0);
        frame(view);
    }

    private static void frame(View view) {
        // Calls ViewTreeObserver.dispatchOnScrollChanged, which is not public, by reflection
        // because Robolectric draws no frame to call it.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Whether the pixel at (fx, fy) of the picture is near the colour (JPEG blurs a little). */
    private static boolean near(int color, Bitmap bitmap, float fx, float fy) {
        // fx and fy are fractions of the width and height; only the red and blue channels are
        // compared, each within 40.
        int p = bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
        return Math.abs(Color.red(color) - Color.red(p)) < 40 && Math.abs(Color.blue(color) - Color.blue(p)) < 40;
    }

    /** The stamp the user should see: the date text in digital-7, orange, at the photo's bottom right. */
    private static Bitmap stamp(int w, int h, String text) {
        // Text size is a twentieth of the shorter side: for 400x300 it is 15, drawn from x = 400 -
        // 15*7 = 295 on baseline y = 300 - 15 = 285.
        int size = Math.min(w, h) / 20;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 64, 0));
        // The digital-7 font is loaded from the app's assets, as the editor's stamp must use it to
        // match pixel for pixel.
        paint.setTypeface(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "digital-7.ttf"));
        paint.setTextSize(size);
        new Canvas(bitmap).drawText(text, w - size * 7, h - size, paint);
        return bitmap;
    }

    @Test
    public void opensPhotoSampledAndTurnedWithItsThumbnail() throws Exception {
        // Over 2048 on both sides: decoded at half size, then turned 90 degrees per the MediaStore row.
        EditorActivity editor = open(addPhoto(jpeg(2080, 2060), 90));
        // 2080x2060 is sampled by 2 to 1040x1030, then turned 90 degrees to 1030 wide by 1040
        // high.
        assertEquals(1030, editor.photoBitmap.getWidth());
        assertEquals(1040, editor.photoBitmap.getHeight());
        // Turned clockwise, the red left half ends up on top and the blue half at the bottom.
        assertTrue(near(RED, editor.photoBitmap, 0.5f, 0.1f) && near(BLUE, editor.photoBitmap, 0.5f, 0.9f));
        // The preview shows the very bitmap held in photoBitmap.
        assertSame(editor.photoBitmap, ((BitmapDrawable) editor.gpuImageView.getDrawable()).getBitmap());
        Bitmap thumb = ((BitmapDrawable) ((ImageButton) editor.findViewById(R.id.imageButtonOriginal)).getDrawable()).getBitmap();
        // The Original button's thumbnail is a square thumbSize on each side and shows the same
        // turn.
        assertEquals(editor.thumbSize, thumb.getWidth());
        assertEquals(editor.thumbSize, thumb.getHeight());
        assertTrue(near(RED, thumb, 0.5f, 0.1f) && near(BLUE, thumb, 0.5f, 0.9f));

        // A file Uri is turned per its EXIF orientation (6 = 90 degrees clockwise).
        editor = open(Uri.fromFile(jpeg(64, 48, ExifInterface.TAG_ORIENTATION, "6")));
        // EXIF orientation 6 turns the 64x48 file into 48 wide by 64 high.
        assertEquals(48, editor.photoBitmap.getWidth());
        assertEquals(64, editor.photoBitmap.getHeight());
        assertTrue(near(RED, editor.photoBitmap, 0.5f, 0.1f));
        // The screen stays open once the photo has loaded.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void unreadablePhotoShowsLoadErrorWhoseOkCloses() {
        // No row with id 999 was inserted, so reading the photo fails.
        EditorActivity editor = open(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Image read error", text(dialog, R.id.textViewTitle));
        assertEquals("The image could not be read.", text(dialog, R.id.textViewMessage));
        // The error dialog alone leaves the screen open; only its OK button finishes it.
        assertFalse(editor.isFinishing());
        click(dialog, R.id.buttonPositive);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachEffectButtonBuildsItsFiltersAndHighlightsIt() throws Exception {
        EditorActivity editor = open(addPhoto(jpeg(64, 48), 0));
        // The 21 effect buttons; the arrays below give each button's expectations at the same
        // index.
        int[] ids = {R.id.imageButtonOriginal, R.id.imageButtonMonochrome, R.id.imageButtonSepia,
                R.id.imageButtonProcess, R.id.imageButtonRetro, R.id.imageButtonPassion, R.id.imageButtonVintage,
                R.id.imageButtonHDR, R.id.imageButtonArt, R.id.imageButtonMiniature, R.id.imageButtonSketch,
                R.id.imageButtonSphere, R.id.imageButtonDelicious, R.id.imageButtonMemory, R.id.imageButtonPure,
                R.id.imageButtonCherry, R.id.imageButtonToy, R.id.imageButtonGothic, R.id.imageButtonHoney,
                R.id.imageButtonSunset, R.id.imageButtonBeauty};
        // The leading filters of each effect. Every effect is followed by brightness and
        // saturation, and then by a vignette when vignette[index] is set.
        String[] effect = {"Filter", "ToneCurveFilter GrayscaleFilter", "ToneCurveFilter SepiaToneFilter",
                "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter", "LookupFilter", "SmoothToonFilter",
                "KuwaharaFilter", "SharpenFilter MiniatureFilter", "SketchFilter", "GlassSphereFilter",
                "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter",
                "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter", "ToneCurveFilter"};
        // The raw tone-curve resource each effect loads into its first filter; 0 means no curve is
        // checked.
        int[] curve = {0, R.raw.high_contrast, R.raw.high_contrast, R.raw.process, R.raw.retro, R.raw.toaster,
                0, 0, 0, 0, 0, 0, R.raw.lo_fi, R.raw.walden, R.raw.clarendon, R.raw.pink1977, R.raw.xpro2,
                R.raw.sutro, R.raw.earlybird, R.raw.kelvin, R.raw.mayfair};
        // The vignette value each effect sets; 0 means no vignette filter. A value v gives end 1 -
        // v/300, so 10 gives about 0.9667.
        int[] vignette = {0, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 10, 10, 0, 0, 10, 10, 10, 10, 0};
        for (int index = 0; index < ids.length; index++) {
            editor.findViewById(ids[index]).performClick();
            List<GPUImageFilter> list = filters(editor);
            boolean vig = vignette[index] > 0;
            assertEquals("effect " + index, effect[index] + " BrightnessFilter SaturationFilter" + (vig ? " VignetteFilter" : ""), names(list));
            // Brightness and saturation sit just before the vignette, or last when there is none,
            // at their neutral 0 and 1.
            assertEquals(0f, ((GPUImageBrightnessFilter) list.get(list.size() - (vig ? 3 : 2))).brightness, 0f);
            assertEquals(1f, ((GPUImageSaturationFilter) list.get(list.size() - (vig ? 2 : 1))).saturation, 0f);
            if (vig) assertEquals(1f - 10 / 300f, ((GPUImageVignetteFilter) list.get(list.size() - 1)).end, 1e-6);
            if (curve[index] != 0) {
                try (InputStream raw = editor.getResources().openRawResource(curve[index])) {
                    assertArrayEquals("curve " + index, raw.readAllBytes(), ((GPUImageToneCurveFilter) list.get(0)).curve);
                }
            }
            for (int other = 0; other < ids.length; other++) {
                // Only the clicked button has a background, which serves as its highlight.
                assertEquals("highlight " + other, other == index, editor.findViewById(ids[other]).getBackground() != null);
            }
            // Spot checks of fixed settings for sepia, the vintage lookup, art, miniature and
            // sphere.
            if (index == 2) assertEquals(1f, ((GPUImageSepiaToneFilter) list.get(1)).intensity, 0f);
            if (index == 6) assertNotNull(((GPUImageLookupFilter) list.get(0)).bitmap);
            if (index == 8) assertEquals(5, ((GPUImageKuwaharaFilter) list.get(0)).radius);
            if (index == 9) assertEquals(2f, ((GPUImageSharpenFilter) list.get(0)).sharpness, 0f);
            if (index == 11) assertEquals(0.5f, ((GPUImageGlassSphereFilter) list.get(0)).radius, 0f);
        }

        // Opening the vignette tab moves its slider to an effect's value; that is not the user's.
        editor.findViewById(R.id.imageButtonMonochrome).performClick();
        // Opening the tab and dispatching a frame lets the strip report the position monochrome
        // set for the vignette as a scroll.
        editor.findViewById(R.id.buttonVignette).performClick();
        idle();
        frame(editor.horizontalScrollViewVignette);
        editor.findViewById(R.id.imageButtonOriginal).performClick();
        // Original has no vignette, so the scroll reported after the effect moved the slider was
        // not taken as the user's value.
        assertEquals("Filter BrightnessFilter SaturationFilter", names(filters(editor)));

        // Once the user has moved the vignette slider, effects keep the user's value.
        editor.findViewById(R.id.buttonVignette).performClick();
        idle();
        // Dragging to 30% of the screen width sets the vignette value to 30.
        scroll(editor.horizontalScrollViewVignette, editor.screenWidth * 30 / 100);
        editor.findViewById(R.id.imageButtonMonochrome).performClick();
        editor.findViewById(R.id.imageButtonOriginal).performClick();
        // Monochrome's own 10 is not applied, and the user's 30 stays on Original: end is 1 -
        // 30/300 = 0.9, the fourth filter.
        assertEquals(1f - 30 / 300f, ((GPUImageVignetteFilter) filters(editor).get(3)).end, 1e-6);
    }

    @Test
    public void tabsShowTheirStripsAndSlidersSetValues() throws Exception {
        EditorActivity editor = open(addPhoto(jpeg(64, 48), 0));
        // The strip each tab shows, in the same order as tabs.
        View[] strips = {editor.frameLayoutLightness, editor.frameLayoutSaturation, editor.frameLayoutVignette,
                editor.horizontalScrollViewEffect};
        int[] tabs = {R.id.buttonLightness, R.id.buttonSaturation, R.id.buttonVignette, R.id.buttonEffect};
        for (int tab = 0; tab < tabs.length; tab++) {
            editor.findViewById(tabs[tab]).performClick();
            for (int other = 0; other < tabs.length; other++) {
                // Only the chosen tab's strip is visible and only its button is highlighted; the
                // other strips stay laid out but invisible.
                assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE, strips[other].getVisibility());
                assertEquals(other == tab, editor.findViewById(tabs[other]).getBackground() != null);
            }
        }
        int w = editor.screenWidth;
        // A hidden strip's scroll changes nothing.
        scroll(editor.horizontalScrollViewLightness, w * 80 / 100);
        // The lightness strip is hidden after the Effect tab, so no filter group has been built
        // yet.
        assertNull(editor.gpuImageView.filter);

        editor.findViewById(R.id.buttonLightness).performClick();
        scroll(editor.horizontalScrollViewLightness, w * 80 / 100);
        editor.findViewById(R.id.buttonSaturation).performClick();
        scroll(editor.horizontalScrollViewSaturation, w * 25 / 100);
        editor.findViewById(R.id.buttonVignette).performClick();
        scroll(editor.horizontalScrollViewVignette, w * 60 / 100);
        List<GPUImageFilter> list = filters(editor);
        assertEquals("Filter BrightnessFilter SaturationFilter VignetteFilter", names(list));
        // 80% of the width gives brightness 0.6, 25% gives saturation 0.5 and 60% gives vignette
        // end 1 - 60/300 = 0.8.
        assertEquals(0.6f, ((GPUImageBrightnessFilter) list.get(1)).brightness, 1e-6);
        assertEquals(0.5f, ((GPUImageSaturationFilter) list.get(2)).saturation, 1e-6);
        assertEquals(0.8f, ((GPUImageVignetteFilter) list.get(3)).end, 1e-6);
    }

    @Test
    public void dateButtonTogglesStampOfExifDateTakenInDigitalFont() throws Exception {
        EditorActivity editor = open(addPhoto(jpeg(400, 300, ExifInterface.TAG_DATETIME_ORIGINAL, "2024:03:15 10:20:30",
                ExifInterface.TAG_DATETIME, "2019:11:22 08:00:00"), 0));
        // The stamp is built on opening from DateTimeOriginal, not DateTime: an apostrophe, then
        // the two-digit year, month and day with each digit spaced out.
        assertTrue(stamp(400, 300, "' 2 4   0 3   1 5").sameAs(editor.dateStampBitmap));
        editor.findViewById(R.id.imageButtonDate).performClick();
        // The date button adds the stamp as a screen blend after saturation, passing the same
        // bitmap.
        assertEquals("Filter BrightnessFilter SaturationFilter ScreenBlendFilter", names(filters(editor)));
        assertSame(editor.dateStampBitmap, ((GPUImageScreenBlendFilter) filters(editor).get(3)).bitmap);
        // A second click removes the blend again.
        editor.findViewById(R.id.imageButtonDate).performClick();
        assertEquals("Filter BrightnessFilter SaturationFilter", names(filters(editor)));
    }

    @Test
    public void stampDateFallsBackToDateTimeThenFileDateElseButtonDoesNothing() throws Exception {
        EditorActivity editor = open(addPhoto(jpeg(400, 300, ExifInterface.TAG_DATETIME, "2019:11:22 08:00:00"), 0));
        // Without DateTimeOriginal, the DateTime tag is stamped.
        assertTrue(stamp(400, 300, "' 1 9   1 1   2 2").sameAs(editor.dateStampBitmap));

        Uri uri = addPhoto(jpeg(400, 300), 0);
        // The data column gives the path of the file the provider wrote; its modified time is set
        // so the file date is the photo's only date.
        try (Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            new File(row.getString(0)).setLastModified(
                    new SimpleDateFormat("yyyy:MM:dd HH:mm", Locale.getDefault()).parse("2021:07:09 12:00").getTime());
        }
        editor = open(uri);
        assertTrue(stamp(400, 300, "' 2 1   0 7   0 9").sameAs(editor.dateStampBitmap));

        // A file Uri without EXIF dates has no date: the date button does nothing.
        editor = open(Uri.fromFile(jpeg(400, 300)));
        // A file Uri without EXIF dates gets no stamp bitmap, and the date button builds no
        // filter.
        assertNull(editor.dateStampBitmap);
        editor.findViewById(R.id.imageButtonDate).performClick();
        assertNull(editor.gpuImageView.filter);
    }

    @Test
    public void resetAndReturnConfirmBeforeDroppingEdits() throws Exception {
        EditorActivity editor = open(addPhoto(jpeg(400, 300, ExifInterface.TAG_DATETIME_ORIGINAL, "2024:03:15 10:20:30"), 0));
        // Three edits: an effect, a lightness drag and the date stamp.
        editor.findViewById(R.id.imageButtonSepia).performClick();
        editor.findViewById(R.id.buttonLightness).performClick();
        scroll(editor.horizontalScrollViewLightness, editor.screenWidth * 80 / 100);
        editor.findViewById(R.id.imageButtonDate).performClick();

        editor.findViewById(R.id.imageButtonReturn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Discard changes", text(dialog, R.id.textViewTitle));
        assertEquals("The edits to this image will be lost.", text(dialog, R.id.textViewMessage));
        // Cancelling the discard dialog keeps the editor open with its edits.
        click(dialog, R.id.buttonNegative);
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.buttonReset).performClick();
        // Confirming reset drops the effect, the stamp and the slider values.
        click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
        frame(editor.horizontalScrollViewLightness);    // the sliders move back to their starts
        List<GPUImageFilter> list = filters(editor);
        assertEquals("Filter BrightnessFilter SaturationFilter", names(list));
        assertEquals(0f, ((GPUImageBrightnessFilter) list.get(1)).brightness, 0f);
        assertEquals(1f, ((GPUImageSaturationFilter) list.get(2)).saturation, 0f);
        // Original is highlighted again after the reset.
        assertNotNull(editor.findViewById(R.id.imageButtonOriginal).getBackground());

        // After a new edit, a confirmed return finishes the screen.
        editor.findViewById(R.id.imageButtonSepia).performClick();
        editor.findViewById(R.id.imageButtonReturn).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesEditedCopyAsNewPhotoAndCloses() throws Exception {
        Uri uri = addPhoto(jpeg(64, 48), 90);
        EditorActivity editor = open(uri);
        editor.findViewById(R.id.imageButtonSave).performClick();    // unedited: nothing happens
        assertFalse(editor.isFinishing());
        // The new row's id, its folder and its pending flag.
        String[] columns = {"_id", "relative_path", "is_pending"};

        editor.findViewById(R.id.imageButtonSepia).performClick();
        editor.findViewById(R.id.imageButtonSave).performClick();
        assertTrue(editor.isFinishing());
        Uri saved;
        // Every row except the original; exactly one must be the saved copy.
        try (Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_id<>?",
                new String[] {uri.getLastPathSegment()}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The copy is filed under Pictures/ plus the app's package name.
            assertEquals("Pictures/" + editor.getPackageName(), rows.getString(1));
            // is_pending 0 means the copy has been published and is visible to other apps.
            assertEquals(0, rows.getInt(2));
            saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getString(0));
        }
        try (InputStream in = resolver.openInputStream(saved)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // The saved copy is 48x64, the 64x48 photo turned by the row's 90 degrees.
            assertEquals(48, photo.getWidth());
            assertEquals(64, photo.getHeight());
        }
    }

    @Test
    public void sampleSizeIsRoundedUpToPowerOfTwo() {
        // Built without setup, since calculateInSampleSize only reads the options it is given.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).get();
        // Each case is width, height and the expected sample size.
        int[][] cases = {{2048, 2048, 1}, {4000, 3000, 2}, {3000, 4000, 2}, {6200, 6200, 4}, {10300, 10300, 8}};
        for (int[] size : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = size[0];
            options.outHeight = size[1];
            // The expected size is the smallest power of two that brings both sides to 2048 or
            // less: 4000 needs 2 (2000), 6200 needs 4 (1550), 10300 needs 8 (1287).
            assertEquals(size[0] + "x" + size[1], size[2], editor.calculateInSampleSize(options, 2048, 2048));
        }
    }
}
