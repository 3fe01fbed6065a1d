/*
 * Decides when to ask for an app rating and shows a non-cancelable dialog with four choices, all
 * tracked in Prefs. shouldShowRateDialog reads the values that the buttons write. Rate, deny and
 * report set isEvaluate, after which the check always returns false; later resets count and stamps
 * lastEvaluateDate. Rating opens the store listing, and report composes a feedback email with
 * device details; both swallow any failure.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Locale;

class RateDialog {

    private AlertDialog dialog;
    Context context;
    App app;
    Prefs prefs;

    /**
     * alertDialog may be null; show replaces it with a newly built dialog anyway.
     */
    RateDialog(Context context, AlertDialog alertDialog) {
        this.context = context;
        this.dialog = alertDialog;

        this.app = (App) ((Activity)context).getApplication();
        this.prefs = app.prefs;
    }

    void openStoreListing() {
        try {
            // The flag is set before the intent is built, so it stays set even if launching the
            // store fails.
            prefs.putBoolean("isEvaluate", true);

            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            // Limits the view intent to the store package; if that can't be resolved, the
            // exception is ignored.
            storeIntent.setPackage("com.android.vending");
            context.startActivity(storeIntent);

        } catch (Throwable ignored) {
        }
    }

    void sendFeedbackEmail() {
        try {
            Intent emailIntent;
            // When the checked package has no launch intent, a mailto SENDTO is used that any mail
            // client can take; otherwise the message goes straight to that package with the
            // address in EXTRA_EMAIL.
            if (context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm") == null) {
                emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@example.com", null));
            } else {
                emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.setType("text/Gmail");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                emailIntent.setPackage("com.google.android.gm");
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getString(R.string.app_name) + "] " +
                    context.getString(R.string.evaluate_subject));

            // The body leaves blank lines for the user's own text, followed by a device block with
            // manufacturer, device, model, release and the constant 225.
            emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.evaluate_text) + "\n\n\n\n\n" +
                    "[Device]" + "\nVendor: " + Build.MANUFACTURER + "\nModel: " + Build.DEVICE + " (" + Build.MODEL + ")\n" +
                    "Android: " + Build.VERSION.RELEASE + "\n" + "Version: " + 225 + " ");

            context.startActivity(emailIntent);

        } catch (Throwable ignored) {
        }
    }

    /**
     * True only when isEvaluate is unset, count has reached 20 (40 when the default language code
     * is "in"), the days since lastEvaluateDate are not negative and no uncaught exception count
     * is stored. Example: count 25, never postponed and no exceptions gives true.
     */
    boolean shouldShowRateDialog() {
        boolean result = false;
        if (!prefs.getBoolean("isEvaluate", false)) {
            int dialogCount = prefs.getInt("count", 0);
            // Whole days by integer division; the result is negative only when the stored time
            // lies in the future.
            int daysSinceLater = (int) ((System.currentTimeMillis() - prefs.getLong("lastEvaluateDate", 0)) / (24 * 60 * 60 * 1000));
            int exceptionCount = prefs.getInt("uncaughtException", 0);
            int maxCount = 20;
            try {
                maxCount = Locale.getDefault().getLanguage().equals("in") ? 40 : 20;
            } catch (Throwable ignored) {
            }
            if (dialogCount >= maxCount && daysSinceLater >= 0 && exceptionCount <= 0) {
                result = true;
            }
        }
        return result;
    }

    void show() {
        // Keeps a second dialog from stacking on top of one that is already visible.
        if (dialog != null && dialog.isShowing()) return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_rate,
                (ViewGroup) ((Activity)context).findViewById(R.id.linearLayoutRateDialog));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        // Back and outside taps don't close it, so one of the four buttons has to be used.
        builder.setCancelable(false);
        dialog = builder.create();

        try {
            // A transparent window lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Throwable ignored) {
        }

        Button positiveButton = dialogLayout.findViewById(R.id.PositiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                app.logEvent("rate_dialog", "action", "rate");
                dialog.dismiss();

                openStoreListing();
            }
        });

        Button negativeButton = dialogLayout.findViewById(R.id.NegativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                app.logEvent("rate_dialog", "action", "deny");
                prefs.putBoolean("isEvaluate", true);

                dialog.dismiss();
            }
        });

        Button reportButton = dialogLayout.findViewById(R.id.ReportButton);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                app.logEvent("rate_dialog", "action", "report");
                prefs.putBoolean("isEvaluate", true);

                dialog.dismiss();

                sendFeedbackEmail();
            }
        });

        Button neutralButton = dialogLayout.findViewById(R.id.NeutralButton);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                app.logEvent("rate_dialog", "action", "later");
                // Choosing later restarts the count, so the full threshold must be reached again.
                prefs.putInt("count", 0);
                prefs.putLong("lastEvaluateDate", System.currentTimeMillis());

                dialog.dismiss();
            }
        });

// Show rate dialog
        if (!((Activity)context).isFinishing()) dialog.show();
    }
}
