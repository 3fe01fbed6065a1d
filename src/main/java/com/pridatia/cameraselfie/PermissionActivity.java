/*
 * Keeps the user on this screen until CAMERA and WRITE_EXTERNAL_STORAGE are both granted, then
 * opens the gallery or camera screen named by the launching intent. onCreate schedules
 * checkPermissions. On its first pass that method asks through the system prompt, and on later
 * passes through a custom dialog, finishing once retryCount reaches maxRetryCount.
 * onRequestPermissionsResult re-reads the grants and schedules the next check. When a missing
 * permission can no longer be prompted for, it stores "isShowRequestPermission" false, so the
 * dialog's dismissal opens the app settings page instead. onResume re-runs the check only after
 * returning from that page.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Upper bound for retryCount: with 1000, checkPermissions can show at most 999 custom dialogs
     * before it finishes the activity. It is static, so every instance shares it.
     */
    static int maxRetryCount = 1000;
    /**
     * Milliseconds between checks after the first system prompt; it replaces the initial
     * checkDelay of 1500.
     */
    static long retryDelay = 1000;
    static int privacyLinkMode = 0;     // 0:show link only for ja/en, else:show link for any language
    static int privacyPromptThreshold = 0;  // 0:show on first dialog 1:show on second dialog

    App app;
    String fromActivity;

    /**
     * Counts the passes through checkPermissions in this instance that found a permission missing;
     * 0 means the system prompt has not been requested yet.
     */
    int retryCount = 0;
    /**
     * Delay in milliseconds used by scheduleCheck: 1500 for the check posted from onCreate,
     * retryDelay for every later one.
     */
    long checkDelay = 1500;
    Handler handler = new Handler();
    /**
     * Set by openAppSettings so that onResume re-checks only when coming back from the settings
     * page, not on every resume.
     */
    boolean returningFromSettings = false;
    boolean cameraGranted = false;
    boolean storageGranted = false;
    /**
     * Persisted miss count as read before the latest increment, so the first miss leaves this at 0
     * while the preference holds 1.
     */
    int checkCount = 0;
    /**
     * Lower-case language code from detectLanguage; compared with "ja" and "en" when
     * privacyLinkMode is 0.
     */
    String languageCode = "N/A";

    //-----------------------------------------------------------------------------------------
    //  Modify privilege state
    //-----------------------------------------------------------------------------------------

    void checkPermissions() {
        // Does nothing below API 23, where these permissions are granted at install time. Any
        // exception ends the pass silently.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraGranted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                storageGranted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                // Granting resets "isShowRequestPermission" to true, so a later revocation starts
                // again from the system prompt rather than the settings page.
                if (cameraGranted && storageGranted) {
                    // Go next if all permissions are granted.
                    app.prefs.putBoolean("isShowRequestPermission", true);
                    openNextScreen();
                }
                else {
                    // Counted before branching, so the passes that show a dialog or finish the
                    // activity are recorded too.
                    incrementCheckCount();

                    // The next check is not posted in this branch; it comes from
                    // onRequestPermissionsResult, which calls scheduleCheck with the retryDelay
                    // set below.
                    if (retryCount == 0) {
                        retryCount++;
                        // First time triggers android system dialog
                        requestMissingPermissions();
                        // Next check is scheduled after delay
                        checkDelay = retryDelay;
                    } else if (retryCount < maxRetryCount) {
                        // Show custom dialogs corresponding to missing permissions
                        // retryCount = 1 = first retry
                        retryCount++;
                        // Trace with maxRetryCount 1000: retryCount values 1 through 999 land here
                        // and each shows one dialog; at 1000 the else branch runs instead.
                        showPermissionDialog();
                    }
                    else {
                        // The retry budget is spent, so the activity closes without opening the
                        // camera or gallery screen.
                        retryCount = 0;
                        finish();
                    }
                }
            }
        } catch (Throwable t) {  }
    }


    /**
     * Count number of times permissions were found missing (stored in preferences)
     */
    void incrementCheckCount() {
        // Reads and bumps the "checkPermissionCount" preference. The count survives restarts, so
        // the privacy-link test in showPermissionDialog depends on all earlier visits, not just
        // this one.
        checkCount = app.prefs.getInt("checkPermissionCount", 0);
        app.prefs.putInt("checkPermissionCount", checkCount + 1);

    }

    /**
     * Posts checkPermissions to run after checkDelay ms. The Handler was created with the
     * activity, so the check runs on the main thread. Each call adds a separate runnable.
     */
    void scheduleCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }
        }, checkDelay);
    }


    void readIntentSource() {
        // Stores the caller's simple class name for openNextScreen; a missing extra defaults to
        // CameraActivity.
        fromActivity = getIntent().getStringExtra("intentFrom");
        if (fromActivity == null) {
            fromActivity = CameraActivity.class.getSimpleName();
        }
        // Once the extra is removed, a later read of this same intent falls back to the camera
        // default.
        getIntent().removeExtra("intentFrom");
    }


    void openPrivacyPolicy() {
        try {
            // Failures such as no app handling the URL are swallowed, and the analytics event is
            // logged only when startActivity returns normally.
            Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);

            // analytics
            app.logEvent("permission_request", "action", "link_privacy_policy");
        } catch (Throwable t) {  }
    }


    void openAppSettings() {
        try {
            // Set before startActivity, so the flag stays true even if opening the page throws,
            // and the next onResume re-checks.
            returningFromSettings = true;
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Throwable t) {  }
    }


    void showPermissionDialog() {
        try {
            // Skipped once the activity is finishing.
            if (!isFinishing()) {
                // Read when the dialog is built, so the flag's value at this moment fixes the
                // route taken on dismissal; the default is the system prompt.
                final boolean showRequest = app.prefs.getBoolean("isShowRequestPermission", true);

                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(getString(R.string.permission_title));

                dialog.setMessage(getString(R.string.permission_message));

                dialog.setPositiveButton(getString(R.string.ok), null);

                // Prompt user to read full privacy policy
                if (privacyLinkMode == 0) {
                    // Trace with threshold 0: the first miss leaves checkCount at 0 and goes to
                    // the system prompt. The second miss gives checkCount 1 > 0, so the first
                    // custom dialog already carries the link.
                    if (checkCount > privacyPromptThreshold) {
                        // Only the codes "ja" and "en" pass; the "N/A" fallback from
                        // detectLanguage never matches.
                        if (languageCode.equals("ja") || languageCode.equals("en")) {
                            dialog.setNeutralButton(R.string.privacy_detail, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPrivacyPolicy();
                                }
                            });
                        }
                    }
                } else {
                    // Any language gets the link here, but it is still gated by the miss count.
                    if (checkCount > privacyPromptThreshold) {
                        dialog.setNeutralButton(R.string.privacy_detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPrivacyPolicy();
                            }
                        });
                    }
                }

                // Every way of closing the dialog ends here, so dismissal drives the next request.
                // The following check is then scheduled by onRequestPermissionsResult or by
                // onResume.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (showRequest) {
                            // Use Android Dialog
                            requestMissingPermissions();
                        } else {
                            // Use Settings App
                            openAppSettings();
                        }

                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Throwable t) {  }
    }


    /**
     * Asks only for the permissions not yet held. When both are already granted, nothing is
     * requested and no result callback follows. The result handler does not check request code 0.
     */
    void requestMissingPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraGranted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                storageGranted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                if (!cameraGranted && storageGranted) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                } else if (cameraGranted && !storageGranted) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else if (!cameraGranted && !storageGranted){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
                }
            }
        } catch (Throwable t) {  }
    }


    /**
     * Only the GalleryActivity name leads to the gallery; every other source, including
     * ViewerActivity, opens the camera. It needs fromActivity from readIntentSource, and it
     * finishes so that Back does not return here.
     */
    void openNextScreen() {
        if (fromActivity.equals(GalleryActivity.class.getSimpleName())) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
        else {
            startActivity(new Intent(this, CameraActivity.class));
        }

        finish();
    }


    // Keep the device language, "N/A" if unavailable
    void detectLanguage() {
        try {
            // Locale.getLanguage returns a lower-case ISO code such as "ja", or an empty string
            // when the locale has no language.
            languageCode = Locale.getDefault().getLanguage();
            if (languageCode == null) {
                languageCode = "N/A";
            }
        } catch (Throwable t) {  }
    }


    //-----------------------------------------------------------------------------------------
    //  Override
    //-----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App)getApplication();
        // Initialized before anything here reads app.prefs.
        app.initialize();
        setContentView(R.layout.activity_permission);
        detectLanguage();
        readIntentSource();

        // The language and caller are read first because the scheduled check may show the dialog
        // or open the next screen; the check runs after the initial 1500 ms.
        scheduleCheck();
    }


    //-----------------------------------------------------------------------------------------
    //  Override, Recevier
    //-----------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The passed arrays are ignored and the grants are read again directly, which also covers
        // a prompt that was cancelled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Update privilege state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraGranted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            storageGranted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (cameraGranted && storageGranted) {
                // Go next if all permissions are granted.
                app.logEvent("permission_request", "action", "allow");
                openNextScreen();
            }
            else {
                app.logEvent("permission_request", "action", "deny");

                boolean isCameraRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                boolean isStorageRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Use shouldShowRequestPermissionRationale to determine
                // whether its time for settings use.
                if (!(cameraGranted || isCameraRationale) || !(storageGranted || isStorageRationale)) {
                    // shouldShowRequestPermissionRationale is false for a denied permission the
                    // system will no longer prompt for. Example: camera denied with "don't ask
                    // again" gives cameraGranted false and rationale false, so this flag flips and
                    // the next dialog's dismissal opens the settings page.
                    app.prefs.putBoolean("isShowRequestPermission", false);
                }

                // Check again after delay.
                scheduleCheck();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Return from Settings App
        if (returningFromSettings) {
            // Cleared first so later resumes do nothing; the check may open the next screen or
            // show another dialog.
            returningFromSettings = false;

            // Go next if required permissions are granted
            checkPermissions();
        }
    }


}
