/*
 * Robolectric tests that drive SettingsActivity rows and the screens they open, then check both
 * the stored prefs and what CameraActivity copies into App fields when it next starts. Each test
 * builds fresh screens on the same App and prefs, idles the main looper after every start and
 * click, and reads results from view text, switch states, the latest dialog and the activity
 * intents a screen starts. The widget, shortcut and notification tests follow their intents
 * through CameraActivity, which forwards them to the target screen.
 */
package com.pridatia.cameraselfie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings rows, the save-folder screen, the widget and the shortcut/notification actions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shared application whose prefs and fields the tests seed and check.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Activities of earlier tests are never destroyed; a night mode change would recreate them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // sActivityDelegates is a private static field, so it is read by reflection after
        // setAccessible.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** The night mode default is process-wide: leave it as the app starts it with no choice saved. */
    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Builds the activity through setup() and then idles the main looper, so work the screen posts
     * while starting is done before any assert; a null intent gives Robolectric's default one.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static SettingsActivity settings() {
        return start(SettingsActivity.class, null);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static void click(Activity a, int id) {
        // Clicks a view and runs the queued main-looper work, so dialogs and prefs it produces are
        // ready.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the list dialog that is showing. */
    static void pick(int position) {
        // Position is the row index in the dialog's list, which may differ from the code stored
        // for it.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // performItemClick passes no view, and the id equals the position.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    void install(String pkg) {
        // Registers a launcher activity for pkg so that lookups of that package's main intent
        // resolve; the tests below use this to make a package count as installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    int savedRows() {
        // Counts every image row in MediaStore, with a null cursor counting as 0; the burst test
        // uses it to see how many frames were saved.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void burstDialogSetsSpeedAndCountThatLimitTheNextBurst() throws Exception {
        SettingsActivity s = settings();
        click(s, R.id.linearLayoutBurst);
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar speed = d.findViewById(R.id.seekBarBurstSpeed);
        SeekBar count = d.findViewById(R.id.seekBarBurstNum);
        // Speed progress 4 is stored as a burstTime of 200; the maximum is stored as 0 and
        // labelled max_speed.
        speed.setProgress(4);
        assertEquals(200, app.prefs.getInt("burstTime", -1));
        // Progress is set to 0 first so that moving to the maximum is a real change and the
        // listener fires.
        count.setProgress(0);
        count.setProgress(count.getMax());
        assertEquals(20, app.prefs.getInt("burstNumMax", -1)); // the burst holds at most 20 frames
        // Speed goes to the maximum and count to 0 before OK, and this 0 count is what limits the
        // burst below to 3 saved images.
        speed.setProgress(speed.getMax());
        count.setProgress(0);
        d.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(s.getString(R.string.max_speed), text(s, R.id.textViewBurst));
        assertEquals(0, app.prefs.getInt("burstTime", -1));

        // The camera screen needs attached surfaces, and the looper is idled so work posted after
        // attaching is done before the long press starts the burst.
        CameraActivity cam = start(CameraActivity.class, null);
        Device.attachSurfaces(cam.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        cam.findViewById(R.id.imageButtonShutter).performLongClick();
        // The autofocus callback reports success before any preview frame is fed in.
        shadowOf(cam.camera).invokeAutoFocusCallback(true, cam.camera);
        Camera.Size size = cam.camera.getParameters().getPreviewSize();
        for (int i = 0; i < 20; i++) {
            // Each frame is sized for a 12-bit-per-pixel YUV 4:2:0 preview; a 640 by 480 preview
            // would need 460800 bytes. 20 frames are fed, far more than the burst keeps.
            shadowOf(cam.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
        // Saving runs off the main thread, so this polls about every 50 ms for up to about 5 s
        // until 3 rows exist, idling the looper each time; the further 300 ms then lets any fourth
        // save show up before exactly 3 is asserted.
        for (int i = 0; i < 100 && savedRows() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        assertEquals(3, savedRows());
    }

    @Test
    public void listRowsStoreTheCodesTheCameraReads() {
        SettingsActivity s = settings();
        // Picked positions are not always the stored codes: aspect position 2 stores 2, volume key
        // position 3 stores 4, and notification position 2 stores 0.
        click(s, R.id.linearLayoutAspect);
        pick(2);
        click(s, R.id.linearLayoutVolumeKey);
        pick(3);
        click(s, R.id.linearLayoutNotification);
        pick(2);
        assertEquals(2, app.prefs.getInt("aspect", -1));
        assertEquals(4, app.prefs.getInt("volumeKey", -1));
        assertEquals(0, app.prefs.getInt("notification", -1));
        assertEquals(s.getString(R.string.aspect_43), text(s, R.id.textViewAspect));
        assertEquals(s.getString(R.string.burst), text(s, R.id.textViewVolumeKey));
        assertEquals(s.getString(R.string.off), text(s, R.id.textViewNotification));
        // Each pick also closes its list dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(s, R.id.linearLayoutVolumeKey);
        // Volume key position 4 stores 3 with the label none; a fresh settings screen reads the
        // same labels back from prefs.
        pick(4);
        assertEquals(3, app.prefs.getInt("volumeKey", -1));
        SettingsActivity again = settings();
        assertEquals(s.getString(R.string.none), text(again, R.id.textViewVolumeKey));
        assertEquals(s.getString(R.string.aspect_43), text(again, R.id.textViewAspect));
        // Starting the camera copies the stored codes into App fields.
        start(CameraActivity.class, null);
        assertEquals(3, app.volumeKey);
        assertEquals(2, app.aspectRatio);
        assertEquals(0, app.notification);
    }

    @Test
    public void switchRowsToggleWhatTheCameraReads() {
        SettingsActivity s = settings();
        // One tap each turns touch shutter and vibration on, and three taps leave mirror on (off,
        // on, off, on), so each row flips its switch on every tap, starting from off.
        click(s, R.id.linearLayoutTouchShutter);
        click(s, R.id.linearLayoutVibration);
        click(s, R.id.linearLayoutMirror);
        click(s, R.id.linearLayoutMirror);
        click(s, R.id.linearLayoutMirror);
        assertTrue(checked(s, R.id.switchTouchShutter) && checked(s, R.id.switchVibration) && checked(s, R.id.switchMirror));
        // The camera copies the switch prefs into App fields; mirror is also checked in prefs
        // directly.
        start(CameraActivity.class, null);
        assertTrue(app.touchShutter && app.vibration && app.mirror);
        assertTrue(app.prefs.getBoolean("mirror", false));
    }

    @Test
    public void resetAfterConfirmPutsListedPrefsBack() {
        // Every seeded value differs from what reset writes, so each later assert proves the reset
        // of that key.
        app.prefs.putBoolean("mirror", true);
        app.prefs.putInt("burstNumMax", 5);
        app.prefs.putInt("volumeKey", 4);
        app.prefs.putString("path", "/elsewhere");
        app.prefs.putInt("nightMode", AppCompatDelegate.MODE_NIGHT_YES);
        SettingsActivity s = settings();
        assertTrue(checked(s, R.id.switchMirror) && checked(s, R.id.switchNightMode));

        click(s, R.id.linearLayoutReset);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.reset_alert), ((TextView) d.findViewById(R.id.textViewMessage)).getText().toString());
        // Cancelling the confirm dialog leaves the prefs as they were.
        d.findViewById(R.id.buttonNegative).performClick();
        assertTrue(app.prefs.getBoolean("mirror", false));

        click(s, R.id.linearLayoutReset);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading with the opposite default shows mirror is stored as false rather than removed;
        // likewise nightMode reads MODE_NIGHT_NO rather than -1, so it is written.
        assertFalse(app.prefs.getBoolean("mirror", true));
        assertEquals(20, app.prefs.getInt("burstNumMax", -1));
        assertEquals(0, app.prefs.getInt("volumeKey", -1));
        assertEquals(app.defaultSavePath, app.prefs.getString("path", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, app.prefs.getInt("nightMode", -1));
        assertFalse(checked(s, R.id.switchMirror) || checked(s, R.id.switchNightMode));
        assertEquals(s.getString(R.string.shutter), text(s, R.id.textViewVolumeKey));
        // The save path label starts with the internal_memory text because the default path is
        // shown with its internal storage part replaced, and App.nightModeChanged is left true.
        assertTrue(text(s, R.id.textViewSavePath).startsWith(s.getString(R.string.internal_memory)));
        assertTrue(app.nightModeChanged);
    }

    @Test
    public void geoTagRowAsksForLocationAndTurnsOnAfterGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity s = settings();
        // Without the location permission, tapping the row asks for ACCESS_FINE_LOCATION and keeps
        // geoTag off; reading with default true shows false is what is stored.
        click(s, R.id.linearLayoutGeoTag);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(app.prefs.getBoolean("geoTag", true) || checked(s, R.id.switchGeoTag));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant result (0) turns geoTag on in prefs and on the switch; with the permission
        // held, the next tap just turns it off.
        s.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        assertTrue(app.prefs.getBoolean("geoTag", false) && checked(s, R.id.switchGeoTag));
        click(s, R.id.linearLayoutGeoTag);
        assertFalse(app.prefs.getBoolean("geoTag", true) || checked(s, R.id.switchGeoTag));
    }

    @Test
    public void nightModeRowSwitchesModeAndLeavingRestartsTheCamera() {
        SettingsActivity s = settings();
        // Leaving with nothing changed only finishes; nothing is started.
        click(s, R.id.imageButtonReturn);
        assertTrue(s.isFinishing());
        assertNull(next(s));

        s = settings();
        // One tap on the night mode row sets the process default and this screen's local night
        // mode to MODE_NIGHT_YES, stores it and checks the switch.
        click(s, R.id.linearLayoutNightMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, s.getDelegate().getLocalNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.prefs.getInt("nightMode", -1));
        assertTrue(checked(s, R.id.switchNightMode));
        // Going back after the change restarts CameraActivity with FLAG_ACTIVITY_CLEAR_TASK, read
        // from the application's record of started activities, and nightModeChanged is false
        // afterwards.
        s.onBackPressed();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app.nightModeChanged);
    }

    @Test
    public void saveFolderRowChoosesFolderShownAndUsedByCamera() {
        // The stored path /elsewhere is shown unchanged.
        app.prefs.putString("path", "/elsewhere");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        assertEquals("/elsewhere", text(s, R.id.textViewSavePath));
        click(s, R.id.linearLayoutSavePath);
        // The row starts FilePathActivity; its first item is the default save path with the
        // internal storage path replaced by the internal_memory text, so with internalStoragePath
        // /a and defaultSavePath /a/b the item reads that text followed by /b.
        FilePathActivity f = start(FilePathActivity.class, next(s));
        ListView list = f.findViewById(R.id.listView);
        String shown = (String) list.getAdapter().getItem(0);
        assertEquals(app.defaultSavePath.replace(app.internalStoragePath, s.getString(R.string.internal_memory)), shown);
        // Picking an item stores the full path, not the shown text, and finishes the folder
        // screen.
        list.performItemClick(null, 0, 0);
        assertTrue(f.isFinishing());
        assertEquals(app.defaultSavePath, app.prefs.getString("path", null));
        // Pause and resume make SettingsActivity redraw the label from prefs, and the camera then
        // copies the path into App.savePath.
        c.pause().resume();
        assertEquals(shown, text(s, R.id.textViewSavePath));
        start(CameraActivity.class, null);
        assertEquals(app.defaultSavePath, app.savePath);
    }

    @Test
    public void externalRowsStartTheirIntents() {
        SettingsActivity s = settings();
        // The rate row opens this app's store details URL in the com.android.vending package.
        click(s, R.id.linearLayoutRate);
        Intent i = next(s);
        assertEquals("https://play.google.com/store/apps/details?id=" + s.getPackageName(), i.getDataString());
        assertEquals("com.android.vending", i.getPackage());
        click(s, R.id.linearLayoutReport);
        assertEquals("mailto", next(s).getData().getScheme());
        click(s, R.id.linearLayoutShare);
        i = next(s);
        // Share sends a plain ACTION_SEND whose text carries the app's id= parameter.
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + s.getPackageName()));
        click(s, R.id.linearLayoutPrivacyPolicy);
        assertEquals(s.getString(R.string.privacy_policy_url), next(s).getDataString());
        // imageButtonLine starts nothing until its package has a launcher entry; afterwards it
        // opens a line: URI, and imageButtonTwitter targets its own package once installed.
        click(s, R.id.imageButtonLine);
        assertNull(next(s));
        install("jp.naver.line.android");
        click(s, R.id.imageButtonLine);
        assertEquals("line", next(s).getData().getScheme());
        install("com.twitter.android");
        click(s, R.id.imageButtonTwitter);
        assertEquals("com.twitter.android", next(s).getPackage());
    }

    @Test
    public void otherAppAndPremiumRowsFollowInstallAndPurchaseState() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both New labels show on a first visit.
        assertEquals(View.VISIBLE, s.findViewById(R.id.textViewNewLabelSilentVideo).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.textViewNewLabelPremiumEdition).getVisibility());
        // The silent video row opens the store details page for com.app.pro01.
        click(s, R.id.linearLayoutSilentVideo);
        Intent i = next(s);
        assertEquals("https://play.google.com/store/apps/details?id=com.app.pro01", i.getDataString());
        click(s, R.id.linearLayoutPremiumEdition);
        assertEquals(PurchaseActivity.class.getName(), next(s).getComponent().getClassName());
        assertFalse(checked(s, R.id.switchPremiumEdition));
        // Free users get a UnifiedNativeAdView as the first child of the native ad frame.
        assertTrue(((FrameLayout) s.findViewById(R.id.frameLayoutNativeAd)).getChildAt(0) instanceof UnifiedNativeAdView);
        // Once the silent video row has been opened, pause and resume hide its New label.
        c.pause().resume();
        assertEquals(View.GONE, s.findViewById(R.id.textViewNewLabelSilentVideo).getVisibility());

        // With com.app.pro01 installed and premium_edition stored and refreshed, a new settings
        // screen hides the silent video row and the native ad and checks the premium switch, and
        // the premium row starts nothing.
        install("com.app.pro01");
        app.prefs.putBoolean("premium_edition", true);
        app.refreshPremiumState();
        s = settings();
        assertEquals(View.GONE, s.findViewById(R.id.linearLayoutSilentVideo).getVisibility());
        assertTrue(checked(s, R.id.switchPremiumEdition));
        assertEquals(View.GONE, s.findViewById(R.id.frameLayoutNativeAd).getVisibility());
        click(s, R.id.linearLayoutPremiumEdition);
        assertNull(next(s));
    }

    @Test
    public void widgetClickOpensSettingsThroughTheCamera() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates widget_settings for the SettingsWidget provider, so the click runs
        // whatever intent the provider set on frameLayoutMain.
        int id = shadowOf(manager).createWidget(SettingsWidget.class, R.layout.widget_settings);
        shadowOf(manager).getViewFor(id).findViewById(R.id.frameLayoutMain).performClick();
        // The widget's start is recorded on the application, not on an activity.
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), click.getComponent().getClassName());
        // CameraActivity started with that intent forwards to SettingsActivity.
        CameraActivity cam = start(CameraActivity.class, click);
        assertEquals(SettingsActivity.class.getName(), next(cam).getComponent().getClassName());
    }

    @Test
    public void shortcutAndNotificationActionsOpenTheirScreens() throws Exception {
        // The launcher reads the shortcuts from the camera screen's meta-data and sends their intents.
        ActivityInfo camera = app.getPackageManager().getActivityInfo(
                new ComponentName(app, CameraActivity.class), PackageManager.GET_META_DATA);
        // The meta-data entry holds the resource id of the shortcuts XML.
        XmlResourceParser xml = app.getResources().getXml(camera.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        int shortcuts = 0;
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            // Only start tags named intent matter, and their attributes are looked up in the
            // Android namespace.
            if (e != XmlResourceParser.START_TAG || !xml.getName().equals("intent")) continue;
            String action = xml.getAttributeValue(ns, "action");
            Intent shortcut = new Intent(action).setClassName(
                    xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            // Each shortcut intent targets CameraActivity, which opens SettingsActivity for the
            // SettingsActivity action and, for any other action, ViewerActivity with that action
            // kept.
            Intent opened = next(start(CameraActivity.class, shortcut));
            if (action.equals("SettingsActivity")) {
                assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(action, opened.getAction());
            }
            shortcuts++;
        }
        // The XML holds exactly three intent entries.
        assertEquals(3, shortcuts);
        // Notification intents carry from=notification: update opens the store app, and
        // PurchaseActivity goes to SettingsActivity, which then forwards to PurchaseActivity.
        Intent update = next(start(CameraActivity.class, new Intent("update").putExtra("from", "notification")));
        assertEquals("com.android.vending", update.getPackage());
        Intent buy = next(start(CameraActivity.class, new Intent("PurchaseActivity").putExtra("from", "notification")));
        assertEquals(SettingsActivity.class.getName(), buy.getComponent().getClassName());
        Intent purchase = next(start(SettingsActivity.class, buy));
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
    }
}
