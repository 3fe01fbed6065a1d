/*
 * Builds a custom AlertDialog from the dialog_normal layout with the title, divider, message and
 * all three buttons hidden. Each setter reveals only the part it fills, so the dialog shows just
 * what was configured before show. Setters that take a string resource id resolve it through the
 * activity and delegate to their String overload. A button given a null listener gets one that
 * dismisses the dialog, while a supplied listener must dismiss the dialog itself if that is
 * wanted.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

class ConfirmDialog {

    private Activity activity;
    private AlertDialog dialog;
    private View dialogView;
    private TextView titleView;
    private ImageView dividerView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    /**
     * The context must be an Activity; it is cast here and used for inflation, strings, the dialog
     * builder and the finishing check in show.
     */
    ConfirmDialog(Context context) {
        activity = (Activity) context;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_normal,
                (ViewGroup)activity.findViewById(R.id.linearLayoutDialog));
        titleView = dialogView.findViewById(R.id.textViewTitle);
        dividerView = dialogView.findViewById(R.id.imageViewDivider);
        messageView = dialogView.findViewById(R.id.textViewMessage);
        positiveButton = dialogView.findViewById(R.id.buttonPositive);
        negativeButton = dialogView.findViewById(R.id.buttonNegative);
        neutralButton = dialogView.findViewById(R.id.buttonNeutral);
        // Hidden parts take no space, so a message-only dialog has no empty title row or button
        // bar.
        titleView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        dialog = builder.create();
        // A transparent window background lets the inflated layout draw the dialog's whole visible
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    void dismiss() {
        dialog.dismiss();
    }

    void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * The constructor does not hide the image view, so its visibility comes from the layout until
     * this call makes it visible.
     */
    void setImage(int resId) {
        ImageView imageView = dialogView.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    /**
     * Each row uses R.layout.list_item. Clicking an item only calls the listener and does not
     * dismiss the dialog.
     */
    void showList(String[] list, AdapterView.OnItemClickListener listener) {
        ListView listView = dialogView.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.list_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    void setMessage(int resId) {
        setMessage(activity.getString(resId));
    }

    void setMessage(String msg) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    void setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(activity.getString(resId), listener);
    }

    void setNegativeButton(String title, View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(title);
        // With no listener, the button just closes the dialog; a given listener replaces that
        // behaviour completely.
        if (listener == null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            negativeButton.setOnClickListener(listener);
        }
    }

    void setNeutralButton(int resId, View.OnClickListener listener) {
        setNeutralButton(activity.getString(resId), listener);
    }

    void setNeutralButton(String title, View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(title);
        if (listener == null) {
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            neutralButton.setOnClickListener(listener);
        }
    }

    /**
     * The listener runs on every dismissal, whether from a button, from dismiss, or from the back
     * key when the dialog is cancelable.
     */
    void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    void setPositiveButton(int resId, View.OnClickListener listener) {
        setPositiveButton(activity.getString(resId), listener);
    }

    void setPositiveButton(String title, View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(title);
        if (listener == null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            positiveButton.setOnClickListener(listener);
        }
    }

    void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    /**
     * The divider under the title is shown together with it.
     */
    void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Skips showing once the activity is finishing, so the dialog is not attached to a closing
     * window.
     */
    void show() {
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
