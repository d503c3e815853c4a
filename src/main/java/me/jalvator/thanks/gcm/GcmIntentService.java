/*
 * Handles GCM intents one at a time on the IntentService worker thread. onHandleIntent sorts each
 * intent by its GCM message type: send errors and server-side deletions are only logged through
 * KLog, while a regular message becomes a notification. sendNotification builds a notification
 * that opens MainActivity with a "from" extra chosen by the message's type, and on Android O and
 * later it creates the notification channel first. Every intent ends with
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package me.jalvator.thanks.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.log.KLog;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one id, so a new message replaces the previous
     * notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    /**
     * Channel id used both to create the channel and to build notifications on O and later; name
     * is the label the system shows for the channel.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip all branches but still reach completeWakefulIntent below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                KLog.i("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                KLog.i("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The message text and its routing type come from the "msg" and "type" extras.
                sendNotification(intent.getStringExtra("msg"), intent.getStringExtra("type"));
                KLog.i("Received: " + extras.toString());
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String type) {
        android.app.NotificationManager mNotificationManager =
                (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);

        // MAIN with LAUNCHER makes the intent match a launcher start of MainActivity.
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Maps type to a tab: for example, type "2" gives from=tab_shop_assistant. Any other
        // value, including null, adds no extra.
        if ("1".equals(type)) {
            intent.putExtra("from", "tab_notice_list");
        } else if ("2".equals(type)) {
            intent.putExtra("from", "tab_shop_assistant");
        } else if ("3".equals(type)) {
            intent.putExtra("from", "tab_thanks_list");
        }

        // With request code 0 and FLAG_CANCEL_CURRENT, each new notification cancels the previous
        // PendingIntent, so a tap carries the latest "from" extra. FLAG_IMMUTABLE supplies the
        // mutability flag that newer Android versions require.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From Android O a notification must name an existing channel, so the channel is created
        // before the builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(mNotificationManager);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, id).setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getText(R.string.mitsui_design_tech))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
                            .setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getText(R.string.mitsui_design_tech))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
                            .setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(android.app.NotificationManager notificationManager) {
        // IMPORTANCE_HIGH lets messages appear as heads-up notifications; calling this again with
        // the same id does not reset an existing channel's importance.
        NotificationChannel notificationChannel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
