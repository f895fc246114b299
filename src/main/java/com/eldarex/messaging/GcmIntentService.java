/*
 * Receives push messages and turns each one into a system notification, an in-app dialog, or both.
 * onMessageReceived logs every bundle entry, drops messages without a usable push_type, and passes
 * the rest to handleMessage. handleMessage reads payload and title and chooses the output by
 * push_type. A tapped notification opens SplashActivity. The dialog is NotificationDialogActivity,
 * started with the payload as its only extra.
 */
package com.eldarex.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.eldarex.screens.SplashActivity;
import com.wts.highlightsgeniesmag.R;

public class GcmIntentService extends GcmListenerService {

    int notificationCount = 0;
    int notificationIcon = R.drawable.ic_launcher;
    NotificationManager notificationManager;

    private void showNotification(Context context, String content, String title) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content);

        builder.setContentIntent(contentIntent);
        // The fixed id 1 makes each new notification replace the one still shown instead of
        // stacking beside it.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Only reached with a non-empty push_type, so the equals calls cannot meet null; payload and
     * title may still be null and are passed on as they are.
     */
    private void handleMessage(Bundle data) {
        String message = data.getString("payload");
        String title = data.getString("title");
        String pushtype = data.getString("push_type");
        Log.i("MyGcmListenerService", "Message: " + message + " PushType:" + pushtype + "title" + title);
        // push type "1" opens the dialog, "2" shows a notification and the dialog, any other only a notification
        if (pushtype.equals("2")) {
            showNotification(getApplicationContext(), message, title);
        } else if (!pushtype.equals("1")) {
            showNotification(getApplicationContext(), message, title);
            return;
        }
        showNotificationDialog(getApplicationContext(), message);
    }

    @Override
    public void onDeletedMessages() {
    }

    public void showNotificationDialog(Context context, String message) {
        Intent i = new Intent(context, NotificationDialogActivity.class);
        // NEW_TASK is required because an activity is started from the application context rather
        // than from an activity; CLEAR_TOP closes activities above an instance of the dialog that
        // is already in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("payload", message);
        context.startActivity(i);

    }

    @Override
    public void onMessageSent(String id) {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String pushtype = data.getString("push_type");
        for (String key : data.keySet()) {
            Object value = data.get(key);
            Log.d("Bundle Debug", key + " = \"" + value + "\"");
        }

        // A message whose push_type is missing or empty is logged and dropped, so handleMessage
        // never receives a null type.
        if ((pushtype == null) || (pushtype.isEmpty())) {
            System.out.println("GcmIntentService.onMessageReceived Pushtype received is null");
        } else {
            handleMessage(data);
        }
    }

    @Override
    public void onSendError(String id, String error) {
    }
}
