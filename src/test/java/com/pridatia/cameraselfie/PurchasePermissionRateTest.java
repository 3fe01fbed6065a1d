/*
 * Robolectric tests for the purchase screen, for the check that rejects a badly signed store
 * purchase, for ads that appear only without premium, for the permission screen that other screens
 * hand off to, and for the rate-the-app dialog. All tests share the App instance and its prefs,
 * which they write directly to set up a state and read back to see what a screen stored. Screens
 * are built with Robolectric, and their effects are read from the intents they start, the dialog
 * left showing and the billing log.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchasePermissionRateTest {
    /**
     * The running application, cast to App so tests can reach its prefs and premium state.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = (App) RuntimeEnvironment.getApplication();
        // own(null, null) is called before and after each test so that a purchase set up with own
        // in one test is not reported in the next.
        StoreTestAccess.own(null, null);
    }

    @After
    public void tearDown() throws Exception {
        StoreTestAccess.own(null, null);
    }

    private static void idle() {
        // Runs the main-looper tasks already due; delayed ones need idleFor, as the permission
        // tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Pops the oldest activity start recorded for this screen, or null if none is left, so
        // each call consumes one intent and a second call sees the next.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog shownDialog() {
        // The latest dialog may already be dismissed, so only one still showing counts; null means
        // nothing is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean billingLog(String text) {
        // Matches by substring on the BillingManager tag; entries logged earlier in the same test
        // still match unless ShadowLog.clear is called.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void purchaseScreenListsProductBuysNothingAndCloses() {
        // The premium row opens PurchaseActivity by click, and a SettingsActivity started with the
        // action string PurchaseActivity forwards there by itself.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linearLayoutPremiumEdition).performClick();
        Intent intent = next(settings);
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity byAction = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("PurchaseActivity")).setup().get();
        assertEquals(PurchaseActivity.class.getName(), next(byAction).getComponent().getClassName());

        // Built from the intent the settings row sent, and kept as a controller so it can be
        // destroyed at the end.
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        PurchaseActivity purchase = controller.get();
        // Product details arrive through posted work, so the label and sale view are read only
        // after idling.
        idle();
        // The label must match exactly: two leading spaces, the product id, a newline and two
        // trailing spaces.
        assertEquals("  premium_edition\n  ",
                ((TextView) purchase.findViewById(R.id.radioButtonPremiumEdition)).getText().toString());
        assertEquals(View.GONE, purchase.findViewById(R.id.textViewSale).getVisibility());
        // Tapping buy starts the billing flow; it ends as cancelled, which shows only in the
        // billing log, and premium stays off both in App and in the stored premium_edition pref.
        purchase.findViewById(R.id.buttonPurchase).performClick();
        idle();
        assertTrue(billingLog("user cancelled the purchase flow"));
        assertFalse(app.isPremium());
        assertFalse(app.prefs.getBoolean("premium_edition", false));
        // The return button only finishes the screen; destroy then ends its lifecycle before the
        // next test.
        purchase.findViewById(R.id.imageButtonReturn).performClick();
        assertTrue(purchase.isFinishing());
        controller.destroy();
    }

    @Test
    public void reportedPurchaseWithoutTheStoreSignatureIsSkipped() throws Exception {
        // The store is made to report premium_edition as purchased (purchaseState 1) and
        // unacknowledged, with a signature that verification rejects.
        Purchase owned = StoreTestAccess.own("{\"productId\":\"premium_edition\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "c2lnbmVkIGJ5IG5vYm9keQ==");
        // Both PurchaseActivity and CameraActivity read the reported purchases; the log is cleared
        // between them so the second check proves the camera screen logs the rejection itself.
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        idle();
        assertTrue(billingLog("signature is bad"));
        ShadowLog.clear();
        Robolectric.buildActivity(CameraActivity.class).setup();
        idle();
        assertTrue(billingLog("signature is bad"));
        // A rejected purchase grants nothing: no stored flag and no premium state.
        assertFalse(app.prefs.getBoolean("premium_edition", false));
        assertFalse(app.isPremium());
        assertFalse(owned.f());
    }

    /**
     * Inserts a MediaStore image row under Pictures/test and writes a 64 by 48 pixel JPEG at
     * quality 90 into it, giving the editor a real image Uri to open.
     */
    private Uri insertPhoto() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/test");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream so the bytes are written before the Uri is handed
        // out.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    @Test
    public void adsShowForFreeUsersAndPremiumLeavesThemOut() throws Exception {
        Uri photo = insertPhoto();
        // Runs once free and once premium; prefs carry from the first pass into the second, so
        // each pass sets the flag explicitly.
        for (boolean premium : new boolean[] {false, true}) {
            // Storing ad_block_annually_500 and calling refreshPremiumState is enough to make
            // isPremium follow it, as the next assert shows.
            app.prefs.putBoolean("ad_block_annually_500", premium);
            app.refreshPremiumState();
            assertEquals(premium, app.isPremium());

            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
            // The camera screen gets attached surfaces and window focus before its ad container is
            // counted; a free user's container holds one child, a premium one none.
            Device.attachSurfaces(camera.getWindow().getDecorView());
            camera.onWindowFocusChanged(true);
            assertEquals(premium ? 0 : 1, ((ViewGroup) camera.findViewById(R.id.linearLayoutAdView)).getChildCount());

            ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
            assertEquals(premium ? 0 : 1, ((ViewGroup) viewer.findViewById(R.id.linearLayoutAdView)).getChildCount());

            // The editor needs an image to open, so it is started with ACTION_VIEW on the inserted
            // photo; for premium its ad container is also hidden, not just emptied.
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                    new Intent(Intent.ACTION_VIEW, photo)).setup().get();
            editor.onWindowFocusChanged(true);
            ViewGroup editorAd = editor.findViewById(R.id.linearLayoutAdView);
            assertEquals(premium ? View.GONE : View.VISIBLE, editorAd.getVisibility());
            assertEquals(premium ? 0 : 1, editorAd.getChildCount());

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ViewGroup nativeAd = settings.findViewById(R.id.frameLayoutNativeAd);
            assertEquals(premium ? View.GONE : View.VISIBLE, nativeAd.getVisibility());
            assertEquals(premium ? 0 : 1, nativeAd.getChildCount());
            // The premium switch mirrors the state, and the premium row starts PurchaseActivity
            // only for free users; for premium next returns null.
            assertEquals(premium, ((Switch) settings.findViewById(R.id.switchPremiumEdition)).isChecked());
            settings.findViewById(R.id.linearLayoutPremiumEdition).performClick();
            assertEquals(premium, next(settings) == null);
        }
    }

    @Test
    public void permissionScreenAsksFirstThenOpensCamera() {
        // With the camera permission denied, the camera screen hands off to PermissionActivity and
        // finishes itself.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent intent = next(camera);
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(camera.isFinishing());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The request is made from queued work, so the looper is advanced 1500 ms before the last
        // requested permission is read; no dialog is shown before the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shownDialog());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Result code 0 is PERMISSION_GRANTED; the permission screen then reopens the camera,
        // finishes, and stores 1 under checkPermissionCount.
        permission.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(CameraActivity.class.getName(), next(permission).getComponent().getClassName());
        assertTrue(permission.isFinishing());
        assertEquals(1, app.prefs.getInt("checkPermissionCount", 0));
    }

    /** A denial: dialog with the privacy link, then the system asks again, or the app settings open. */
    @Test
    public void permissionDenialsShowDialogThenAskAgainOrOpenAppSettings() {
        // First pass: rationale true, so the system may still ask. Second pass: rationale false
        // after a denial, which is how a permanent refusal looks.
        for (boolean forGood : new boolean[] {false, true}) {
            app.prefs.putBoolean("isShowRequestPermission", true);
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // GalleryActivity with the storage permission denied starts PermissionActivity, and
            // that intent is what next hands to the builder.
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            ActivityController<PermissionActivity> controller =
                    Robolectric.buildActivity(PermissionActivity.class, next(gallery)).setup();
            PermissionActivity permission = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, !forGood);
            // -1 is PERMISSION_DENIED; the explaining dialog comes from queued work, hence the
            // further 1000 ms of looper time.
            permission.onRequestPermissionsResult(0,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            Dialog dialog = shownDialog();
            assertEquals(app.getString(R.string.permission_message),
                    ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
            // The neutral button opens the privacy policy URL; the same dialog object is then used
            // for the positive button.
            dialog.findViewById(R.id.buttonNeutral).performClick();
            assertEquals(Uri.parse(app.getString(R.string.privacy_policy_url)), next(permission).getData());
            // Keeps the record of the last system request so the branches can tell whether the
            // positive button asked again: the same object means no new request, a different one
            // means a new request.
            Object first = shadowOf(permission).getLastRequestedPermission();
            dialog.findViewById(R.id.buttonPositive).performClick();
            idle();
            if (forGood) {
                // With rationale false, the positive button opens this app's details page in
                // system settings instead of asking; after granting there, pause and resume let
                // the screen see the grant.
                Intent settings = next(permission);
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals("package:" + app.getPackageName(), settings.getData().toString());
                assertEquals(first, shadowOf(permission).getLastRequestedPermission());
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                controller.pause().resume();
            } else {
                assertFalse(first == shadowOf(permission).getLastRequestedPermission());
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permission.onRequestPermissionsResult(0,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
            }
            // Either way, once granted, the screen opens GalleryActivity with ACTION_VIEW.
            Intent opened = next(permission);
            assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
        }
    }

    private static Activity open(Class<? extends Activity> screen) {
        // Clears the latest-dialog record first, so shownDialog afterwards sees only a dialog
        // raised by the new screen.
        ShadowDialog.reset();
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void rateDialogButtonsAndTheirPrefs() {
        // A count of 20 is enough for the rate dialog on ViewerActivity.
        app.prefs.putInt("count", 20);
        open(ViewerActivity.class);
        // The neutral button closes the dialog, sets count back to 0 and stores a positive
        // lastEvaluateDate, so the next ViewerActivity shows nothing.
        shownDialog().findViewById(R.id.NeutralButton).performClick();
        assertNull(shownDialog());
        assertEquals(0, app.prefs.getInt("count", -1));
        assertTrue(app.prefs.getLong("lastEvaluateDate", 0) > 0);
        open(ViewerActivity.class);
        assertNull(shownDialog());

        // With count at 20 again the dialog shows on SettingsActivity too, even though
        // lastEvaluateDate was just stored.
        app.prefs.putInt("count", 20);
        Activity settings = open(SettingsActivity.class);
        // The positive button opens this app's details URL in the com.android.vending package and
        // sets isEvaluate; after that even a count of 40 brings no dialog.
        shownDialog().findViewById(R.id.PositiveButton).performClick();
        Intent store = next(settings);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(app.prefs.getBoolean("isEvaluate", false));
        app.prefs.putInt("count", 40);
        open(ViewerActivity.class);
        assertNull(shownDialog());

        // Clearing isEvaluate with count still at 40 brings the dialog back; the negative button
        // sets isEvaluate, so the next screen shows none.
        app.prefs.putBoolean("isEvaluate", false);
        open(ViewerActivity.class);
        shownDialog().findViewById(R.id.NegativeButton).performClick();
        assertTrue(app.prefs.getBoolean("isEvaluate", false));
        open(SettingsActivity.class);
        assertNull(shownDialog());

        app.prefs.putBoolean("isEvaluate", false);
        Activity viewer = open(ViewerActivity.class);
        // The report button starts an ACTION_SENDTO mailto intent and sets isEvaluate as well.
        shownDialog().findViewById(R.id.ReportButton).performClick();
        Intent mail = next(viewer);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(app.prefs.getBoolean("isEvaluate", false));
    }

    /** Not before 20 counted uses, and none after a crash. */
    @Test
    public void rateDialogWaitsForUsesAndNoCrash() throws Exception {
        // 19 uses are one short of the threshold; 20 shows the dialog.
        app.prefs.putInt("count", 19);
        open(ViewerActivity.class);
        assertNull(shownDialog());
        app.prefs.putInt("count", 20);
        open(SettingsActivity.class);
        assertTrue(shownDialog() != null);
        // A thread dying of an uncaught exception goes to the process's default handler, which
        // stores 1 under uncaughtException; join waits so the pref is written before it is read,
        // and after that the dialog stays hidden even at count 20.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        crash.start();
        crash.join();
        assertEquals(1, app.prefs.getInt("uncaughtException", 0));
        open(ViewerActivity.class);
        assertNull(shownDialog());
    }
}
