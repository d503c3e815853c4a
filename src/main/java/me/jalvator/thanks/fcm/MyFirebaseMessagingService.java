/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open MainActivity.
 * onMessageReceived only logs messages that carry a notification payload. Data-only messages have
 * their "type" and "msg" keys passed to sendNotification. sendNotification builds a launcher-style
 * intent whose "from" extra depends on the type, wraps it in a PendingIntent and posts it under
 * one fixed notification ID. On Android O and later it first registers the channel through
 * createNotificationChannel.
 */
package me.jalvator.thanks.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String ACTION_MESSAGE_RECEIVED = "MyMessagingService.ACTION_MESSAGE_RECEIVED";

    public static final String KEY_MESSAGE = "MyMessagingService.KEY_MESSAGE";

    /**
     * The channel ID is used both when the channel is created and by the O+ builder, so the two
     * must match; name is the label the user sees for the channel.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";
    /**
     * Every notification is posted with this same ID, so a new push replaces the one already shown
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());
        // A message with a notification payload stops at this branch and is only logged, even if
        // it also carries data; only data-only messages reach sendNotification.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            notification.getTitle();
            notification.getBody();
        } else if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            // Map.get returns null for a missing key, so a payload without "type" opens
            // MainActivity with no "from" extra, and one without "msg" gives a notification with
            // no body text.
            String type = data.get("type");
            String message = data.get("msg");
            sendNotification(message, type);
        }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The explicit class plus MAIN/LAUNCHER makes the tap start MainActivity the same way the
        // home-screen icon does.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Maps the type to the tab MainActivity should show, for example "2" gives
        // from=tab_shop_assistant; any other value, or null, adds no extra.
        if ("1".equals(type)) {
            // お知らせ
            intent.putExtra("from", "tab_notice_list");
        } else if ("2".equals(type)) {
            // アシスタント
            intent.putExtra("from", "tab_shop_assistant");
        } else if ("3".equals(type)) {
            // サンクスリスト
            intent.putExtra("from", "tab_thanks_list");
        }

        // Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier PendingIntent for this intent,
        // so the "from" extra of the newest push is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification channels exist only from API 26; below that the builder without a channel
        // ID is used, and both branches otherwise build the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getText(R.string.mitsui_design_tech))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getText(R.string.mitsui_design_tech))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Creating a channel whose ID already exists does not add a second channel, so this can run
     * for every message; IMPORTANCE_HIGH lets the notification appear as a heads-up banner.
     */
    public void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(mChannel);
    }
}
