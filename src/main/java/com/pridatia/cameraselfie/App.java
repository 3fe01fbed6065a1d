package com.pridatia.cameraselfie;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;

import java.io.File;

/**
 * The application: holds the preference store, the settings the screens share while running,
 * the save paths and the purchase state.
 */
public class App extends Application {

    Prefs prefs;

    int cameraId;
    int flashMode;
    int sceneMode;
    int whiteBalance;
    int colorEffect;
    int guideMode;
    int burstInterval;
    int volumeKey;
    int aspectRatio;
    int notification;
    int mode;
    int toastYOffset;
    int viewerPosition = -1;
    int saveState;

    boolean autoFocus;
    boolean macroFocus;
    boolean touchShutter;
    boolean vibration;
    boolean geoTag;
    boolean mirror;
    boolean nightModeChanged;

    String savePath;
    /** The primary storage root, shown to the user as internal memory. */
    String internalStoragePath;
    /** Below API 30 a save path must lie under this root. */
    String legacyPath;
    /** The app's folder in the primary volume's Pictures, where ImageSaver writes. */
    String defaultSavePath;
    /** From API 30 on the only primary-volume path that ImageSaver honours. */
    String scopedPath;
    /** The app's Pictures folder on a removable volume; null when none is mounted. */
    String alternatePath;

    AdRequest adRequest;

    private boolean premium;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new Prefs(this);
        // The night mode chosen in the settings applies from the start.
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_NO));
        // A crash is counted so that the rate dialog is not offered after one.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                prefs.incrementInt("uncaughtException", 0);
                if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
            }
        });

        String appFolder = "/" + Environment.DIRECTORY_PICTURES + "/" + getPackageName().replace("com.peace.", "");
        internalStoragePath = Environment.getExternalStorageDirectory().getPath();
        legacyPath = internalStoragePath;
        defaultSavePath = internalStoragePath + appFolder;
        scopedPath = defaultSavePath;
        File[] dirs = getExternalFilesDirs(null);
        if (dirs.length > 1 && dirs[1] != null) {
            String volume = dirs[1].getPath();
            alternatePath = volume.substring(0, volume.indexOf("/Android/")) + appFolder;
        }

        adRequest = new AdRequest.Builder().build();
        refreshPremiumState();
    }

    void initialize() {
        AdConfig.initialize(this);
    }

    boolean isPremium() {
        return premium;
    }

    /** Reads the purchase flags that the purchase listeners store under each product id. */
    void refreshPremiumState() {
        premium = false;
        for (String sku : PurchaseActivity.skuList) {
            premium |= prefs.getBoolean(sku, false);
        }
    }

    void logEvent(String event, String key, String value) {
        Log.i("Event", event + (key == null ? "" : " " + key + "=" + value));
    }

    /**
     * Leaves the settings after a night mode change: the task is started again at the camera
     * screen, so every screen is created anew in the new mode.
     */
    void exitWithConfirm() {
        nightModeChanged = false;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
