/*
 * Exercises my page, other members' profiles, settings and the team screens through AppDriver,
 * checking texts, toasts, toggle states, stored config values and which activity comes up. Most
 * tests reach settings with settings(), which opens the my-page tab and then taps the header's
 * left button. settingsAgain() does only the second step and is used when my page is already
 * showing, for example after returning from settings to the main screen. checked() reads a
 * ToggleButton's state, so a toggle's value after leaving and reopening settings shows what was
 * reloaded. asMember and the maintenance URL change server state directly, outside the app being
 * driven.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ToggleButton;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.jalvator.thanks.activity.AddTeamActivity;
import me.jalvator.thanks.activity.AddTeamRecognizedActivity;
import me.jalvator.thanks.activity.DeleteAccountActivity;
import me.jalvator.thanks.activity.EmailChangeActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.PasswordChangeActivity;
import me.jalvator.thanks.activity.QuickThanksActivity;
import me.jalvator.thanks.activity.Register1Activity;
import me.jalvator.thanks.activity.RuleOfRecognitionActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;

/**
 * My page, other members' profiles, settings and teams (jobs 36-44, 46-48, 57), from the main
 * screen against the in-process server. Seed: hanako (1) in shops 1 (active) and 2, ichiro (2)
 * and kenta (4) in one shop each.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void myPageShowsOwnProfileAndOnlyOwnDiaries() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        // Member 1's own diary and profile must be listed; the other diary, which thanks this
        // member, must not appear because my page lists only its owner's diaries.
        app.clickText("マイページ");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("佐藤 花子", "カフェめぐり", "4月12日", "90",
                "一郎さん、今月の売上目標達成おめでとう！")));
        assertFalse(texts.contains("花子さん、シフトを代わってくれてありがとうございました！"));
    }

    @Test
    public void editedProfileIsSavedAndShownOnMyPage() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("マイページ");
        // The header's right button opens the profile editor filled with the stored name and
        // birthday.
        app.click(R.id.right_btn);
        app.current(Register1Activity.class);
        assertEquals("佐藤 花子", app.text(R.id.et_register_name));
        assertEquals("1990-04-12", app.text(R.id.tv_register_birthday_time));
        app.type(R.id.et_register_hobby, "読書");
        // Saving returns to the main screen, where the new hobby replaces the old one.
        assertTrue(app.clickText("保存") instanceof MainActivity);
        assertTrue(app.texts().contains("読書"));
        assertFalse(app.texts().contains("カフェめぐり"));
    }

    @Test
    public void diaryRecipientOpensTheirProfileWithoutOurPoints() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("マイページ");
        // Tapping the recipient line of a diary opens that member's profile.
        app.clickText("鈴木 一郎さんへ");
        app.current(OtherPersonalActivity.class);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("鈴木 一郎", "釣り", "今日は新メニューの試食会でした！みんなお疲れさま。")));
        // Another member's profile hides the points section and offers the send-thanks button
        // instead.
        assertFalse(texts.contains("サンクスポイント"));
        assertEquals(View.VISIBLE, app.find(R.id.btn_send_thanks_layout).getVisibility());
    }

    @Test
    public void settingsListTeamsTogglesAndWebPagesAndCloseToMain() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        assertTrue(app.texts().containsAll(List.of("サンクス渋谷店", "サンクス横浜店")));
        // The seed has all four notice toggles on.
        assertTrue(checked(app, R.id.tbtn_get_thanks_notice) && checked(app, R.id.tbtn_birthday_notice)
                && checked(app, R.id.tbtn_diary_notice) && checked(app, R.id.tbtn_notice_notice));
        app.clickText("利用規約");
        app.current(WebFragmentActivity.class);
        assertTrue(app.texts().contains("利用規約"));
        // The terms page is a WebFragmentActivity on top of settings, so back returns to settings,
        // and the header's back button then goes to the main screen.
        assertTrue(app.back() instanceof SettingActivity);
        assertTrue(app.click(R.id.back) instanceof MainActivity);
    }

    @Test
    public void noticeToggleFlipsOnTheServerAndOnlyItself() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        // Tapping a toggle's label flips it.
        app.clickText("メンバーの誕生日");
        assertFalse(checked(app, R.id.tbtn_birthday_notice));
        app.click(R.id.back);
        // Leaving and reopening settings reloads the toggles; the birthday one stays off and the
        // notice one stays on, so one tap changed only its own setting.
        settingsAgain(app);
        assertFalse(checked(app, R.id.tbtn_birthday_notice));
        assertTrue(checked(app, R.id.tbtn_notice_notice));
        app.clickText("お知らせ");
        assertFalse(checked(app, R.id.tbtn_notice_notice));
        assertTrue(checked(app, R.id.tbtn_get_thanks_notice) && checked(app, R.id.tbtn_diary_notice));
    }

    @Test
    public void emailChangeNeedsAnAddressThatIsNotTaken() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        app.clickText("メールアドレス変更");
        // With the field empty, only a toast appears and no confirmation dialog opens.
        app.click(R.id.btn_change_mail);
        assertEquals("メールアドレスを入力してください", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_email, "ichiro@thanks.example");
        app.click(R.id.btn_change_mail);
        // An address already used by another member is refused after the confirmation, and the app
        // stays on the change screen.
        app.clickText("はい");
        assertEquals("このメールアドレスは既に登録されています", ShadowToast.getTextOfLatestToast());
        app.current(EmailChangeActivity.class);
        app.type(R.id.et_email, "hanako.sato@thanks.example");
        app.click(R.id.btn_change_mail);
        assertTrue(app.clickText("はい") instanceof SettingActivity);
        // The accepted address is also stored in the config under key_email.
        assertEquals("hanako.sato@thanks.example", ThanksApplication.getConfigInfo().getString("key_email"));
    }

    @Test
    public void passwordChangeNeedsTheSamePasswordTwice() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        app.clickText("パスワード変更");
        app.type(R.id.et_new_password, "newpass1");
        // The two fields differ, so the change is refused locally.
        app.type(R.id.et_again_input, "newpass2");
        app.click(R.id.btn_change_pw);
        assertEquals("入力したパスワードが一致しません", ShadowToast.getTextOfLatestToast());
        app.current(PasswordChangeActivity.class);
        // Only the second field is retyped; the first still holds the new password.
        app.type(R.id.et_again_input, "newpass1");
        assertTrue(app.click(R.id.btn_change_pw) instanceof SettingActivity);
        assertEquals("パスワードを変更しました", ShadowToast.getTextOfLatestToast());
        // None of the request URLs recorded by AppDriver may carry the new password.
        assertFalse(app.urls().toString(), app.urls().toString().contains("newpass1"));
    }

    @Test
    public void logOutGoesToTopAndLoggingInAgainShowsTheServersToggles() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        // The birthday toggle is switched off before logging out, so the check after the new login
        // shows it came back from the server.
        app.clickText("メンバーの誕生日");
        app.clickText("ログアウト");
        assertTrue(app.clickText("はい") instanceof TopActivity);
        // Logging out removes the stored member id.
        assertNull(ThanksApplication.getConfigInfo().getString("key_member_id"));
        app.clickText("ログイン");
        app.logIn("hanako@thanks.example", "pass1234");
        // After login the quick-thanks pop-up opens first and must be closed before settings can
        // be reached.
        app.closeQuickThanks();
        settings(app);
        assertFalse(checked(app, R.id.tbtn_birthday_notice));
        assertTrue(checked(app, R.id.tbtn_notice_notice));
    }

    @Test
    public void deletedAccountGoesToTop() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        app.clickText("アカウント削除");
        app.current(DeleteAccountActivity.class);
        // The delete button asks for confirmation; yes leads to the top screen and clears the
        // stored member id.
        app.click(R.id.btn_delete_layout);
        assertTrue(app.clickText("はい") instanceof TopActivity);
        assertNull(ThanksApplication.getConfigInfo().getString("key_member_id"));
    }

    @Test
    public void teamSwitchesFromTheSpinnerAndFromSettings() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("マイページ");
        app.click(R.id.spinner);
        // Picking the second team in the my-page spinner makes it active at once: key_shop_id
        // becomes 2 and its empty diary list is shown.
        app.pick("サンクス横浜店");
        assertEquals("サンクス横浜店", app.text(R.id.spinner));
        assertEquals("2", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        assertTrue(app.texts().contains("日記はまだありません"));

        // On my page the header's left button opens settings, where picking a team returns to the
        // main screen with that team active.
        app.click(R.id.left_btn);
        app.pick("サンクス渋谷店");
        app.current(MainActivity.class);
        assertEquals("サンクス渋谷店", app.text(R.id.spinner));
        assertTrue(app.texts().contains("一郎さん、今月の売上目標達成おめでとう！"));
    }

    @Test
    public void joiningATeamNeedsItsCode() {
        // Member 4 belongs only to shop 2, so joining shop 1 adds a second team.
        AppDriver app = settings(AppDriver.forTest().home("4", "2"));
        app.clickText("＋ チームを追加");
        app.type(R.id.et_register_shopid, "SHIBUYA0");
        // A wrong shop code is refused with a toast, and the app stays on the add-team screen.
        app.click(R.id.btn_regisiter_layout);
        assertEquals("店舗コードが正しくありません", ShadowToast.getTextOfLatestToast());
        app.current(AddTeamActivity.class);
        app.type(R.id.et_register_shopid, "SHIBUYA1");
        assertTrue(app.click(R.id.btn_regisiter_layout) instanceof SettingActivity);
        assertTrue(app.texts().containsAll(List.of("サンクス横浜店", "サンクス渋谷店")));
    }

    @Test
    public void leavingATeamIsOfferedOnlyForTheOthers() {
        AppDriver app = settings(AppDriver.forTest().home("1", "1"));
        // The active team's leave button is hidden, so only the other team can be left.
        assertEquals(View.INVISIBLE, app.row("サンクス渋谷店").findViewById(R.id.delete_team_ib).getVisibility());
        app.click(app.row("サンクス横浜店"), R.id.delete_team_ib);
        app.clickText("はい");
        assertFalse(app.texts().contains("サンクス横浜店"));
        assertTrue(app.texts().contains("サンクス渋谷店"));
    }

    @Test
    public void pendingTeamJoinedAndChosenSendsToTheWaitingScreenWhenTheAppComesBack() {
        AppDriver app = settings(AppDriver.forTest().home("2", "1"));
        app.clickText("＋ チームを追加");
        // This code belongs to a team that needs approval, so the join ends on the pending screen
        // instead of settings.
        app.type(R.id.et_register_shopid, "YOKOHAMA2");
        app.click(R.id.btn_regisiter_layout);
        app.current(AddTeamRecognizedActivity.class);
        assertTrue(app.texts().contains("参加を申請しました"));
        assertTrue(app.click(R.id.btn_gohome) instanceof MainActivity);

        settingsAgain(app);
        // The pending team is chosen as the active one from settings.
        app.pick("サンクス横浜店");
        app.current(MainActivity.class);
        // Coming back to the app checks the active team; because it is still pending, the waiting
        // screen appears after the quick-thanks pop-up is closed.
        app.leaveAndReturn();
        app.closeQuickThanks();
        app.current(RuleOfRecognitionActivity.class);
        assertTrue(app.texts().contains("店舗の承認待ちです。承認されるまでしばらくお待ちください。"));
    }

    @Test
    public void leavingSettingsAfterTheAccountWasDeletedElsewhereGoesToTop() throws Exception {
        AppDriver app = settings(AppDriver.forTest().home("2", "1"));
        // The same account, deleted from another phone.
        AppDriver.asMember("2", "1", "c=members&a=delete_account");
        // Leaving settings makes a request that finds the account gone, so the app returns to the
        // top screen and clears the stored member id.
        assertTrue(app.click(R.id.back) instanceof TopActivity);
        assertNull(ThanksApplication.getConfigInfo().getString("key_member_id"));
    }

    @Test
    public void theMaintenanceNoticeOpensAboveTheQuickThanksPopUp() throws Exception {
        AppDriver app = AppDriver.forTest();
        // The multi-argument URI constructor percent-encodes the Japanese query, and toASCIIString
        // gives a string that URL accepts.
        URI on = new URI("https", "app.example", "/backend/maintenance", "maintenance_type=1&title=メンテナンス中&message=ただいまメンテナンス中です", null);
        // Requesting this backend path turns on the maintenance notice before the app launches.
        new URL(on.toASCIIString()).openStream().close();
        app.loggedIn("1", "1").launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(app.texts().contains("ただいまメンテナンス中です"));
        // The dialog's base context is the quick-thanks activity, so the notice is shown above
        // that pop-up.
        assertSame(app.current(QuickThanksActivity.class), ((ContextWrapper) notice.getContext()).getBaseContext());
    }

    /** Settings from the header of my page. */
    private static AppDriver settings(AppDriver app) {
        app.clickText("マイページ");
        return settingsAgain(app);
    }

    private static AppDriver settingsAgain(AppDriver app) {
        // Assumes my page is showing, since its header's left button is the one that opens
        // settings.
        app.click(R.id.left_btn);
        app.current(SettingActivity.class);
        return app;
    }

    private static boolean checked(AppDriver app, int id) {
        // The cast fails with a ClassCastException if the id doesn't belong to a ToggleButton.
        return ((ToggleButton) app.find(id)).isChecked();
    }
}
