/*
 * Robolectric tests that drive the app's account screens through AppDriver: launch, type into
 * fields, click, answer the camera, gallery, crop and mail intents, then check toasts, the open
 * activity, dialogs and the urls a WebView loads. ThanksApplication's ConfigInfo holds
 * key_member_id and key_status and decides where a launch lands, so a fresh AppDriver launched
 * after a step shows whether that step was remembered. Each test starts from AppDriver.forTest(),
 * which must run before the config is written or read. Server answers come from the test accounts
 * and shop codes, so the expected toasts and screens depend on that data.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.jalvator.thanks.activity.LoginFragmentActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.Register1Activity;
import me.jalvator.thanks.activity.Register2Activity;
import me.jalvator.thanks.activity.RegisterActivity;
import me.jalvator.thanks.activity.RuleOfRecognitionActivity;
import me.jalvator.thanks.activity.SplashActivity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;
import me.jalvator.thanks.util.ConfigInfo;

/** Jobs 2-8: register, profile step, join a shop, log in, approval, web pages; and job 1's stored-status routing. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** What a member who left the registration at this status would have stored. */
    private static AppDriver stored(String memberId, String status) {
        // The driver is made first and the keys are written after it, so they are in place when
        // the test calls launch().
        AppDriver app = AppDriver.forTest();
        ConfigInfo config = ThanksApplication.getConfigInfo();
        // Status values seen in this class: "0" lands on the profile step (Register1Activity) and
        // "1" on the shop step (Register2Activity).
        config.putString("key_member_id", memberId);
        config.putString("key_status", status);
        return app;
    }

    /** The main screen is open (the quick thanks pop-up may show over it) and the screen left is closed. */
    private static void assertOnMain(Class<?> left) {
        // Both halves must hold: the main screen exists and is not finishing, and AppManager no
        // longer holds any activity of the screen that was left.
        Activity main = AppManager.getAppManager().getActivity(MainActivity.class);
        assertTrue(main != null && !main.isFinishing());
        assertNull(AppManager.getAppManager().getActivity(left));
    }

    private static String toast() {
        // The text of the most recent toast, read right after the click that should have raised
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksItsFieldsRefusesATakenMailAndResumesAtTheProfileStep() {
        AppDriver app = AppDriver.forTest();
        app.launch();
        // The fields are checked in order: mail first, then password, then the server's check for
        // a mail already in use.
        app.clickText("新規登録");
        app.click(R.id.btn_regisiter_layout);
        assertEquals("メールアドレスを入力してください", toast());
        app.type(R.id.et_regisiter_email_address, "hanako@thanks.example");
        app.click(R.id.btn_regisiter_layout);
        assertEquals("パスワードを入力してください", toast());
        app.type(R.id.et_regisiter_password, "pass1234");
        app.click(R.id.btn_regisiter_layout);
        assertEquals("このメールアドレスは既に登録されています", toast());
        // The refusal keeps the register screen open, so the same form is retyped below.
        app.current(RegisterActivity.class);

        app.type(R.id.et_regisiter_email_address, "taro@thanks.example");
        assertTrue(app.click(R.id.btn_regisiter_layout) instanceof Register1Activity);
        // None of the urls requested during the run may contain the password text, so it can only
        // travel in the posted form parameters.
        assertFalse(app.urls().toString(), app.urls().toString().contains("pass1234"));
        // reg_mail stores no status: the next start asks status_chk and comes back to the profile step
        app = new AppDriver();
        // A new driver over the same stored config stands for the next start of the app.
        assertTrue(app.launch() instanceof Register1Activity);
        // with no Top screen left under it, the profile step's back button opens one
        assertTrue(app.click(R.id.back) instanceof TopActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void profileStepTakesDatesAndACroppedPhotoThenOpensTheShopStep() throws Exception {
        // Status "0" with member "8" opens the profile step directly, skipping the Top screen.
        AppDriver app = stored("8", "0");
        app.launch();
        app.current(Register1Activity.class);
        app.type(R.id.et_register_name, "山田 真");
        app.click(R.id.ll_birthday_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2000, picker.getDatePicker().getYear());
        // The DatePicker month is zero-based: 4 means May, so (1995, 4, 20) is shown as
        // "1995-05-20".
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("1995-05-20", app.text(R.id.tv_register_birthday_time));

        // camera, once the user has allowed it; then its crop is cancelled: nothing changes
        app.click(R.id.add_user_icon_layout);
        // In the photo chooser, item 0 is the camera and item 1 (used below) is the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.settle();
        app.grant();
        Intent camera = app.nextExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A picture is written to the uri the camera was told to fill before the camera's result
        // is answered, as a real camera would leave it.
        Device.picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        app.answer(camera, Activity.RESULT_OK, null);
        Intent crop = app.nextExternal();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        app.answer(crop, Activity.RESULT_CANCELED, null);

        // gallery, crop, upload
        app.click(R.id.add_user_icon_layout);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        app.settle();
        Intent pick = app.nextExternal();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image uri travels in the result's data, where the gallery result is read with
        // getData().
        app.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        crop = app.nextExternal();
        // The crop's EXTRA_OUTPUT is the FileProvider uri that Utils.crop built; filling it stands
        // for the cropped picture.
        Device.picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        app.answer(crop, Activity.RESULT_OK, null);
        // the upload runs on its own thread: its loading dialog has gone once it is done
        app.settleThreads();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.find(R.id.iv_icon)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());

        assertTrue(app.click(R.id.btn_regisiter_layout) instanceof Register2Activity);
        // stopped here, the next start resumes at the shop step
        assertTrue(new AppDriver().launch() instanceof Register2Activity);
    }

    @Test
    public void shopStepRefusesAWrongCodeAndWaitsForApprovalOrOpensMain() {
        // Status "1" opens the shop step.
        AppDriver app = stored("9", "1");
        app.launch();
        app.current(Register2Activity.class);
        app.type(R.id.et_register_shopid, "NOSUCH");
        app.click(R.id.btn_regisiter_layout);
        assertEquals("店舗コードが正しくありません", toast());
        app.type(R.id.et_register_shopid, "YOKOHAMA2");
        // A valid code whose shop still has to approve the member leads to the approval screen,
        // showing the not-yet-recognized message.
        assertTrue(app.click(R.id.btn_regisiter_layout) instanceof RuleOfRecognitionActivity);
        assertEquals(app.current().getString(R.string.ruleof_unrecognized), app.text(R.id.tv_rule_ofr_msg1));
        // the next start waits for the approval again
        assertTrue(new AppDriver().launch() instanceof RuleOfRecognitionActivity);

        // A second member at status "1" with a code that needs no approval goes straight to the
        // main screen.
        app = stored("9", "1");
        app.launch();
        app.type(R.id.et_register_shopid, "SHIBUYA1");
        app.click(R.id.btn_regisiter_layout);
        assertOnMain(Register2Activity.class);
        new AppDriver().launch();
        // After joining, a fresh start passes the splash screen and opens main.
        assertOnMain(SplashActivity.class);
    }

    @Test
    public void loginChecksItsFieldsRefusesAWrongPasswordAndOpensMain() {
        AppDriver app = AppDriver.forTest();
        app.launch();
        app.clickText("ログイン");
        app.logIn("", "");
        assertEquals("メールアドレスを入力してください", toast());
        app.logIn("hanako@thanks.example", "");
        assertEquals("パスワードを入力してください", toast());
        app.logIn("hanako@thanks.example", "wrong");
        assertEquals("メールアドレスまたはパスワードが正しくありません", toast());
        app.logIn("hanako@thanks.example", "pass1234");
        assertOnMain(LoginFragmentActivity.class);
        assertFalse(app.urls().toString(), app.urls().toString().contains("pass1234"));
    }

    @Test
    public void loginRoutesUnfinishedAndPendingMembersToTheirStep() {
        // Each pair is an account's mail prefix and the simple class name of the screen its login
        // must open.
        String[][] cases = {{"shin", "Register1Activity"}, {"aoi", "Register2Activity"}, {"sho", "RuleOfRecognitionActivity"}};
        for (String[] c : cases) {
            AppDriver app = AppDriver.forTest();
            // The config is shared across loop rounds, so it is cleared so that one round's stored
            // status cannot steer the next login.
            ThanksApplication.getConfigInfo().clearData();
            app.launch();
            app.clickText("ログイン");
            // logIn returns the activity that is in front once the login is done.
            assertEquals(c[1], app.logIn(c[0] + "@thanks.example", "pass1234").getClass().getSimpleName());
        }
    }

    @Test
    public void forgottenPasswordLinkOpensTheResetPage() {
        AppDriver app = AppDriver.forTest();
        app.launch();
        app.clickText("ログイン");
        app.click(R.id.tv_password_forgotten);
        app.current(WebFragmentActivity.class);
        assertEquals("パスワードの再設定", app.text(R.id.title));
        WebView web = (WebView) app.find(R.id.wv_oauth);
        assertEquals("https://app.example/user/remind", shadowOf(web).getLastLoadedUrl());
        // the reset page is one of those that keep the normal text size
        assertEquals(100, web.getSettings().getTextZoom());
    }

    @Test
    public void refusedMemberAppliesAgainWaitsOutTheLockAndGoesBackToTop() {
        // Status "2" is a refused member, who is sent to the approval screen with the refusal
        // message.
        AppDriver app = AppDriver.forTest().loggedIn("7", "2");
        app.launch();
        app.current(RuleOfRecognitionActivity.class);
        assertEquals(app.current().getString(R.string.ruleof_login_refuse), app.text(R.id.tv_rule_ofr_msg1));
        app.click(R.id.btn_approval_again_layout);
        // Applying again disables the button straight away.
        assertFalse(app.find(R.id.btn_approval_again_layout).isEnabled());
        // 30000 ms of idle time is enough for the button to come back.
        app.idleFor(30000);
        assertTrue(app.find(R.id.btn_approval_again_layout).isEnabled());
        // Updating asks for the status again, which now reads as waiting for approval.
        app.click(R.id.btn_update_layout);
        assertEquals(app.current().getString(R.string.ruleof_unrecognized), app.text(R.id.tv_rule_ofr_msg1));
        assertTrue(app.click(R.id.btn_login_layout) instanceof TopActivity);
    }

    @Test
    public void webPagesShowTheirTitleAndHandOnMailCancelAndAppLinks() {
        AppDriver app = AppDriver.forTest();
        app.launch();
        app.clickText("新規登録");
        TextView agree = (TextView) app.find(R.id.tv_register_argee);
        // The agreement text has two links: index 0 opens the terms page and index 1 the privacy
        // page.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        links[0].onClick(agree);
        app.settle();
        assertEquals("利用規約", app.text(R.id.title));
        WebView web = (WebView) app.find(R.id.wv_oauth);
        assertEquals("https://app.example/termsofuse.html", shadowOf(web).getLastLoadedUrl());
        // A mailto url is handed to a mail app as ACTION_SEND, with the address put in the
        // EXTRA_EMAIL array.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@thanks.example?subject=質問");
        app.settle();
        Intent mail = app.nextExternal();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@thanks.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The cancel url closes the web page and returns to the register screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/api/tp/tp_login_cancel.php");
        assertTrue(app.settle() instanceof RegisterActivity);

        links[1].onClick(agree);
        Activity page = app.settle();
        assertEquals("プライバシーポリシー", app.text(R.id.title));
        web = (WebView) app.find(R.id.wv_oauth);
        // The app-scheme url closes the page with result code 2, passing ret_code as arg0 and msg
        // as arg1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "m://app.example?ret_code=0&msg=OK");
        assertTrue(app.settle() instanceof RegisterActivity);
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals("0", shadowOf(page).getResultIntent().getStringExtra("arg0"));
        assertEquals("OK", shadowOf(page).getResultIntent().getStringExtra("arg1"));
    }
}
