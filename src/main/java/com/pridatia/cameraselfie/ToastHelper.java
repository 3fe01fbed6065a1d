/*
 * Shows short toasts built from a custom layout, reusing one Toast and one TextView for every
 * message. The convenience methods resolve string resources or default to centered placement, then
 * all call showToast. showToast skips finishing activities and reports any failure to Crashlytics.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class ToastHelper {
    private final Toast toast;
    private final TextView textView;
    private final Activity activity;

    /**
     * The context must be an Activity; the layout is inflated once here and kept.
     */
    ToastHelper(Context context) {
        this.activity = ((Activity) context);

        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.toast, null);
        this.textView = layout.findViewById(R.id.toast_text);
        this.toast = new Toast(this.activity);
        this.toast.setView(layout);
    }

    void showMessage(int message) {
        String str = this.activity.getString(message);
        showCenteredText(str);
    }

    void showMessageAt(int message, int gravity, int x, int y) {
        String str = this.activity.getString(message);
        showTextAt(str, gravity, x, y);
    }

    void showCenteredText(String text) {
        showToast(text, Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
    }

    void showTextAt(String text, int gravity, int x, int y) {
        showToast(text, gravity, x, y, Toast.LENGTH_SHORT);
    }

    /**
     * Because the toast is shared, each call overwrites the text, duration and gravity of any
     * toast still on screen.
     */
    void showToast(String text, int gravity, int x, int y, int duration) {
        try {
            if (!this.activity.isFinishing()) {
                this.textView.setText(text);
                this.toast.setDuration(duration);
                this.toast.setGravity(gravity, x, y);
                this.toast.show();
            }
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }
}
