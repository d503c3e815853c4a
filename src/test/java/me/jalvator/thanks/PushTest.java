package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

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
    public void dataMessageNotifiesAndItsTapOpensTheNoticeTab() throws Exception {
        AppDriver app = AppDriver.forTest().loggedIn("1", "1");
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = push(app, new Intent().putExtra("type", "1").putExtra("msg", "新しいお知らせが届きました"));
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

    @Test
    public void withTheMainScreenOpenEachTypeOpensItsTabAndOtherMessagesAreOnlyShown() throws Exception {
        AppDriver app = AppDriver.forTest().home("1", "1");
        String[][] types = {{"2", "tab_shop_assistant"}, {"3", "tab_thanks_list"}};
        for (String[] type : types) {
            Notification notification = push(app, new Intent().putExtra("type", type[0]).putExtra("msg", "Thanksが届きました"));
            app.start(shadowOf(notification.contentIntent).getSavedIntent());
            assertEquals(type[1], ((TabHost) app.current(MainActivity.class).findViewById(android.R.id.tabhost)).getCurrentTabTag());
        }
        // an unknown type, and a notification message (no type, no data): shown, the app keeps running
        push(app, new Intent().putExtra("type", "9").putExtra("msg", "メンテナンスのお知らせ"));
        push(app, new Intent().putExtra("gcm.n.e", "1").putExtra("gcm.notification.body", "お知らせ"));
        app.current(MainActivity.class);
    }

    /**
     * As Play services delivers a message: an ordered broadcast to the app. The host then runs the
     * services its receivers start, each until it stops itself (a crash never gets there), and
     * returns the notification shown.
     */
    private static Notification push(AppDriver app, Intent message) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        context.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()), null);
        List<Service> started = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 20_000;
        // the legacy GCM receiver and Firebase's own (on its own thread) each start a service
        while (started.size() < 2 || !started.stream().allMatch(service -> shadowOf(service).isStoppedBySelf())) {
            assertTrue("services started: " + started, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(context).getNextStartedService();
            if (intent != null) {
                // as Android does: an intent naming only the package goes to the service whose filter takes it
                String name = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
            }
            Thread.sleep(5);
        }
        assertTrue(started.stream().anyMatch(service -> service instanceof MyFirebaseMessagingService));
        app.settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
