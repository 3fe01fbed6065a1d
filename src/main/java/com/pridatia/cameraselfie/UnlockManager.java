/*
 * Decides on each refresh which promotional or purchase prompts should appear, and caches the
 * answers as flags for isUnlocked. refreshUnlocks clears the counters and checks names in a fixed
 * order. shouldPrompt reads a stored marker per name and, for "com.app.pro" names, whether that
 * package is installed. A negative answer stores the marker 225, so that name stays negative on
 * later refreshes.
 */
package com.pridatia.cameraselfie;

import android.content.Context;

class UnlockManager {
    /**
     * Equals the preference key that shouldPrompt builds for the purchase entry.
     */
    static final String versionKeyPrefix = "versionCodeOpen_" + PurchaseActivity.class.getSimpleName();

    /**
     * Count of true results in the current refresh, read by hasPendingPrompt.
     */
    private int openCount = 0;
    /**
     * Count of "com.app.pro" names that got true, capped at three per refresh.
     */
    private int attemptCount = 0;

    private boolean purchaseFlag = false;
    private boolean cameraMuteFlag = false;
    private boolean pro2Flag = false;
    private boolean pro4Flag = false;
    private boolean pro01Flag = false;
    private boolean pro12Flag = false;
    private boolean pro11Flag = false;
    private boolean pro13Flag = false;
    private boolean pro3Flag = false;
    private boolean pro6Flag = false;
    private boolean pro5Flag = false;
    private boolean pro9Flag = false;
    private boolean pro8Flag = false;
    private boolean pro7Flag = false;
    private boolean pro10Flag = false;

    App app;

    UnlockManager(Context context) {
        app = (App) context.getApplicationContext();
    }

    /**
     * For names containing "com.app.pro", the answer is true while fewer than three have passed,
     * the package has no launch intent and its marker is below 225; "com.app.pro13" also needs a
     * listed device. The purchase entry is true when its marker is below 225 and the user isn't
     * premium. Any other name gives false.
     */
    private boolean shouldPrompt(String packageName) {
        String defKeyVersion = "versionCodeOpen_" + packageName;
        int openVersion = app.prefs.getInt(defKeyVersion, 0);

        boolean bl = false;
        if (packageName.contains("com.app.pro")) {
            if (!packageName.equals("com.app.pro13") || SettingsActivity.isListedDevice()) {
                if (this.attemptCount < 3) {
                    boolean isInstalled = app.getPackageManager().getLaunchIntentForPackage(packageName) != null;
                    if (!isInstalled && openVersion < 225) {
                        bl = true;
                    }
                    if (bl) {
                        this.attemptCount += 1;
                    }
                }
            }
        } else if (packageName.equals(PurchaseActivity.class.getSimpleName())) {
            bl = openVersion < 225 && !app.isPremium();
        }
        if (bl) {
            this.openCount += 1;
        } else {
            // Every false result stores 225, including names skipped only by the cap. Example:
            // with nothing installed and no markers, pro01, pro10 and pro4 get true, while pro2
            // onward are marked and stay false from then on.
            app.prefs.putInt("versionCodeOpen_" + packageName, 225);
        }
        return bl;
    }

    /**
     * True when at least one name returned true in the last refresh.
     */
    boolean hasPendingPrompt() {
        return this.openCount > 0;
    }

    /**
     * Returns the flag cached by the last refreshUnlocks; unknown names give false.
     */
    boolean isUnlocked(String packageName) {
        if (packageName.equals(PurchaseActivity.class.getSimpleName())) {
            return this.purchaseFlag;
        }
        if (packageName.equals("com.peace.CameraMute")) {
            return this.cameraMuteFlag;
        }
        if (packageName.equals("com.app.pro2")) {
            return this.pro2Flag;
        }
        if (packageName.equals("com.app.pro4")) {
            return this.pro4Flag;
        }
        if (packageName.equals("com.app.pro01")) {
            return this.pro01Flag;
        }
        if (packageName.equals("com.app.pro11")) {
            return this.pro11Flag;
        }
        if (packageName.equals("com.app.pro12")) {
            return this.pro12Flag;
        }
        if (packageName.equals("com.app.pro13")) {
            return this.pro13Flag;
        }
        if (packageName.equals("com.app.pro3")) {
            return this.pro3Flag;
        }
        if (packageName.equals("com.app.pro6")) {
            return this.pro6Flag;
        }
        if (packageName.equals("com.app.pro5")) {
            return this.pro5Flag;
        }
        if (packageName.equals("com.app.pro9")) {
            return this.pro9Flag;
        }
        if (packageName.equals("com.app.pro8")) {
            return this.pro8Flag;
        }
        if (packageName.equals("com.app.pro7")) {
            return this.pro7Flag;
        }
        if (packageName.equals("com.app.pro10")) {
            return this.pro10Flag;
        }
        return false;
    }

    /**
     * Order matters: the three-prompt cap goes to the earliest eligible names in this list.
     */
    void refreshUnlocks() {
        this.openCount = 0;
        this.attemptCount = 0;

        this.purchaseFlag = this.shouldPrompt(PurchaseActivity.class.getSimpleName());
        this.pro01Flag = this.shouldPrompt("com.app.pro01");
        this.pro10Flag = this.shouldPrompt("com.app.pro10");
        this.pro4Flag = this.shouldPrompt("com.app.pro4");
        this.pro2Flag = this.shouldPrompt("com.app.pro2");
        this.pro3Flag = this.shouldPrompt("com.app.pro3");
        this.pro6Flag = this.shouldPrompt("com.app.pro6");
        this.pro5Flag = this.shouldPrompt("com.app.pro5");
        this.pro9Flag = this.shouldPrompt("com.app.pro9");
        this.pro8Flag = this.shouldPrompt("com.app.pro8");
        this.pro7Flag = this.shouldPrompt("com.app.pro7");
    }
}
