/*
 * Home-screen widget whose tap opens CameraActivity with the action set to SettingsActivity's
 * simple name and a "from" extra naming this widget. onUpdate applies that click intent to every
 * widget id the system passes.
 */
package com.pridatia.cameraselfie;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SettingsWidget extends AppWidgetProvider {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_settings);

        // Set action
        Intent intent = new Intent(context, CameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(SettingsActivity.class.getSimpleName());
        intent.putExtra("from", SettingsWidget.class.getSimpleName());
        // Using the widget id as request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The whole main frame of the widget layout takes the tap.
        views.setOnClickPendingIntent(R.id.frameLayoutMain, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    //-----------------------------------------------------------------------------------------
    //  override, Receiver
    //-----------------------------------------------------------------------------------------

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // An empty id array does nothing.
            updateWidget(context, appWidgetManager, appWidgetId);
        }

    }


}
