package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.fcm.MyFirebaseMessagingService;
import me.jalvator.thanks.util.Installation;

/** Job 54: a push message posts a notification whose tap opens the main screen on its tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void dataMessageNotifiesAndItsTapOpensTheNoticeTab() {
        AppDriver app = AppDriver.forTest().loggedIn("1", "1");
        Context context = RuntimeEnvironment.getApplication();
        // As the Firebase SDK hands a received data message to the app's service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "1").putExtra("msg", "新しいお知らせが届きました");
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("channel_1", notification.getChannelId());
        assertEquals("新しいお知らせが届きました", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        app.start(shadowOf(notification.contentIntent).getSavedIntent());
        app.click(R.id.btn_close);
        MainActivity main = app.current(MainActivity.class);
        assertEquals("tab_notice_list", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(app.texts().contains("鈴木 一郎さんからThanksが届きました"));
        // No Play services on this device: GcmActivity stores the installation id as the push id.
        assertEquals(Installation.id(context), ThanksApplication.getConfigInfo().getSharedPreferences().getString("registration_id", null));
    }
}
