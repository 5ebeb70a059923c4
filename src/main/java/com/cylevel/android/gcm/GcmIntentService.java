/*
 * Handles incoming GCM intents on the IntentService's worker thread, sorting each one by message
 * type. Send errors and server-side deletions are only logged. A regular message that carries an
 * "info" extra becomes a notification that opens MainActivity, with the message's type as the
 * intent action. Each intent ends by releasing the wake lock held for it by the broadcast
 * receiver.
 */
package com.cylevel.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylevel.android.R;
import com.cylevel.android.ui.MainActivity;

public class GcmIntentService extends IntentService {

    /**
     * Every notification uses this one ID, so a new message replaces the previous notification
     * instead of adding a second one.
     */
    private static final int NEW_COUPONS_ID = 2000;

    public GcmIntentService() {
        super("CyleVel-Gcm-Service");
    }

    private void log(String message){
        Log.d("CyleVel-Gcm-Service", message);
    }

    private void showNotification(String title, String desc, String action){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(action);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(desc)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_stat_notify_coupon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        Notification notification = null;
        // From Jelly Bean on, the big-text style shows the whole description when the notification
        // is expanded; older releases fall back to the plain builder notification below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.BigTextStyle(builder).bigText(desc).build();
        }
        if (notification == null){
            // For API Level <= 15.
            notification = builder.getNotification();
        }
        NotificationManager notifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(NEW_COUPONS_ID, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        String messageType = gcm.getMessageType(intent);
        // Intents with no extras skip all handling but still reach the wake-lock release at the
        // end, which must run on every path.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                log("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                log("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                if (extras.containsKey("info")){
                    // Only messages carrying "info" produce a notification. "info", "description"
                    // and "type" become the title, the text and the action; a missing one is null.
                    showNotification(extras.get("info").toString(),
                            extras.getString("description"), extras.getString("type"));
                }
                // Logged for every regular message, whether or not a notification was shown.
                log("Message received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
