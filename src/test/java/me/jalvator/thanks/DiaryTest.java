package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.jalvator.thanks.activity.ImageShowActivity;
import me.jalvator.thanks.activity.LikeListActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
import me.jalvator.thanks.activity.QuickThanksActivity;
import me.jalvator.thanks.activity.SaveDiaryActivity;
import me.jalvator.thanks.activity.SaveListActivity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.activity.UpdateDiaryActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;
import me.jalvator.thanks.util.FileUtils;

/** Diary posting jobs (10-16, 19, 51, 52) from the timeline. A tall screen keeps the seed diaries laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DiaryTest {

    /** The timeline of shop 1 as this member sees it after start (quick thanks pop-up closed). */
    private static AppDriver home(String member) {
        return home(AppDriver.forTest(), member);
    }

    /** The same, in a fresh app process that keeps the server's state. */
    private static AppDriver home(AppDriver app, String member) {
        app.loggedIn(member, "1").launch();
        if (app.current() instanceof QuickThanksActivity) {
            app.clickText("閉じる");
        }
        app.current(MainActivity.class);
        return app;
    }

    /** The list row (timeline, draft or like list) that shows this text. */
    private static View row(AppDriver app, String text) {
        View view = withText(app.current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row with \"" + text + "\": " + app.texts());
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(AppDriver app, View row, int id) {
        row.findViewById(id).performClick();
        app.settle();
    }

    private static boolean shows(AppDriver app, String text) {
        return app.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** Opens the post screen from the FAB; with drafts the bottom sheet asks first. */
    private static PostDiaryActivity newPost(AppDriver app) {
        app.click(R.id.postDialy);
        if (!(app.current() instanceof PostDiaryActivity)) {
            app.click(R.id.post_diary_tv);
        }
        return app.current(PostDiaryActivity.class);
    }

    @Test
    public void job10_postWithStampRecipientAndSpPointsReloadsTheTimelineAndShowsTheEarnedPoints() {
        AppDriver app = home("1");
        newPost(app);
        app.type(R.id.diary_text, "棚卸しおつかれさまでした");
        GridView stamps = first(app.find(R.id.stamp_viewpager), GridView.class);
        stamps.performItemClick(null, 1, 1);
        app.settle();
        assertEquals(View.VISIBLE, app.find(R.id.stamp_imageLayout).getVisibility());
        app.click(R.id.IBtn_add_spoint1);
        ListView staff = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(shows(app, "鈴木 一郎"));
        app.click(R.id.title_right);

        app.current(MainActivity.class);
        assertEquals("日記を投稿しました", ShadowToast.getTextOfLatestToast());
        View posted = row(app, "棚卸しおつかれさまでした");
        assertEquals("鈴木 一郎さんへ", ((TextView) posted.findViewById(R.id.tv_send_member_name)).getText().toString());
        assertEquals("10", ((TextView) posted.findViewById(R.id.tv_sp_send)).getText().toString());
        app.idleFor(3500);
        assertTrue(app.texts().toString(), shows(app, "+3 p"));
    }

    @Test
    public void job11_leavingAPostWithTextSavesItAsADraftOutOfTheTimeline() {
        AppDriver app = home("1");
        newPost(app);
        app.type(R.id.diary_text, "シフト表の案です");
        app.back();
        app.click(R.id.btn_save);

        app.current(MainActivity.class);
        assertEquals("下書きを保存しました", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(app, "シフト表の案です"));
        app.click(R.id.postDialy);
        app.click(R.id.save_list_tv);
        app.current(SaveListActivity.class);
        assertTrue(shows(app, "シフト表の案です"));
    }

    @Test
    public void aPostWithoutTextCannotBeSentOrSavedAndLeavesAtOnce() {
        AppDriver app = home("1");
        newPost(app);
        assertFalse(app.find(R.id.title_right).isEnabled());
        assertEquals(View.GONE, app.find(R.id.title_Save).getVisibility());
        app.back();
        app.current(MainActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job12_aResumedDraftIsPublishedAndLeavesTheDraftList() {
        AppDriver app = home("1");
        app.click(R.id.postDialy);
        app.click(R.id.save_list_tv);
        row(app, "年末の大掃除").performClick();
        app.settle();
        app.current(SaveDiaryActivity.class);
        app.type(R.id.diary_text, "年末の大掃除は全員で分担します");
        app.click(R.id.title_right);

        app.current(SaveListActivity.class);
        assertFalse(shows(app, "年末の大掃除"));
        app.back();
        row(app, "年末の大掃除は全員で分担します");
    }

    @Test
    public void leavingADraftOffersToDeleteIt() {
        AppDriver app = home("1");
        app.click(R.id.postDialy);
        app.click(R.id.save_list_tv);
        row(app, "年末の大掃除").performClick();
        app.settle();
        app.back();
        app.click(R.id.btn_delete);

        app.current(SaveListActivity.class);
        assertFalse(shows(app, "年末の大掃除"));
    }

    @Test
    public void job13_editingOwnDiaryKeepsItsPhotoAndShowsTheNewText() {
        AppDriver app = home("2");
        tap(app, row(app, "試食会"), R.id.ib_complain);
        app.click(R.id.edit_tv);
        app.current(UpdateDiaryActivity.class);
        assertEquals("今日は新メニューの試食会でした！みんなお疲れさま。", ((TextView) app.find(R.id.diary_text)).getText().toString());
        app.type(R.id.diary_text, "新メニューの試食会、好評でした！");
        app.click(R.id.title_right);

        app.current(MainActivity.class);
        assertEquals("日記を更新しました", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(app, "好評でした").findViewById(R.id.viewPager_rl).getVisibility());
    }

    @Test
    public void aDiaryWithSpPointsSentCanNeitherBeEditedNorDeleted() {
        AppDriver app = home("1");
        tap(app, row(app, "売上目標"), R.id.ib_complain);
        app.click(R.id.edit_tv);
        app.current(MainActivity.class);
        assertEquals("SPポイントを送った日記は変更できません", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(app, row(app, "売上目標"), R.id.ib_complain);
        app.click(R.id.delete_tv);
        assertEquals("SPポイントを送った日記は変更できません", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void job14_deletingOwnDiaryAfterConfirmationRemovesItsRow() {
        AppDriver app = home("2");
        tap(app, row(app, "試食会"), R.id.ib_complain);
        app.click(R.id.delete_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertFalse(shows(app, "試食会"));
        row(app, "シフトを代わって");
    }

    @Test
    public void job15_sharingADiaryToTheOtherTeamPostsItThere() {
        AppDriver app = home("1");
        tap(app, row(app, "売上目標"), R.id.iv_share_other);
        app.click(R.id.add_diary_team_tv);
        ListView teams = (ListView) app.find(R.id.lv_add_diary_team);
        assertEquals(1, teams.getCount());
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        app.settle();

        assertEquals("他のチームに日記を投稿しました", ShadowToast.getTextOfLatestToast());
        app.idleFor(3500);
        assertTrue(shows(app, "+3 p"));
    }

    @Test
    public void job16_reportingAColleaguesDiaryOpensTheContactForm() {
        AppDriver app = home("1");
        tap(app, row(app, "シフトを代わって"), R.id.ib_complain);
        app.click(R.id.reporting_complaints_tv);

        app.current(WebFragmentActivity.class);
        assertTrue(shows(app, "お問い合わせ"));
    }

    @Test
    public void job19_theLikeListThanksTheDiaryAndItsRecipientClaimsTheSpPoints() {
        AppDriver app = home("1");
        tap(app, row(app, "試食会"), R.id.ll_like_layout);
        app.current(LikeListActivity.class);
        row(app, "試食おいしかったです！");
        app.click(R.id.btn_like_layout);
        app.current(SendThanksActivity.class);
        app.type(R.id.diary_text, "次の試食会も楽しみです");
        app.click(R.id.IBtn_add_spoint1);
        ListView staff = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        app.click(R.id.title_right);
        app.current(LikeListActivity.class);
        assertEquals(View.GONE, row(app, "次の試食会も楽しみです").findViewById(R.id.gif).getVisibility());

        app = home(new AppDriver(), "2");
        tap(app, row(app, "試食会"), R.id.ll_like_layout);
        tap(app, row(app, "次の試食会も楽しみです"), R.id.gif);
        assertTrue(app.texts().toString(), shows(app, "佐藤 花子さんから") && shows(app, "+10 SP"));
        assertEquals(View.GONE, row(app, "次の試食会も楽しみです").findViewById(R.id.gif).getVisibility());
    }

    @Test
    public void job51_aPhotoFromTheCameraAndOneFromTheGalleryArePostedWithTheDiary() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picture));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = home("1");
        newPost(app);
        app.type(R.id.diary_text, "新しいポップを作りました");

        app.click(R.id.tv_add_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.settle();
        Intent camera = app.nextExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(app.current().getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()))) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.answer(camera, Activity.RESULT_OK, null);

        app.click(R.id.tv_add_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle();
        GridView grid = first(app.current().getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        app.clickText("完了(2/10)");
        app.current(PostDiaryActivity.class);
        assertEquals(2, ((ListView) app.find(R.id.lv_pirList)).getAdapter().getCount());
        app.click(R.id.title_right);
        app.settleThreads();

        app.current(MainActivity.class);
        assertEquals("1 / 2", ((TextView) row(app, "新しいポップ").findViewById(R.id.pirture_tv)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job52_aTappedPhotoOpensFullScreenAndIsSavedOnceStorageIsAllowed() {
        AppDriver app = home("1");
        ViewGroup photos = row(app, "試食会").findViewById(R.id.viewpager);
        photos.getChildAt(0).performClick();
        app.settle();
        app.current(ImageShowActivity.class);

        app.click(R.id.send_tv);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.send_tv);
        app.settleThreads();
        assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.DCIM, "101.png").exists());
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's media store, as the gallery sees it: one picture. */
    private static final class Gallery extends ContentProvider {
        private final File mPicture;

        Gallery(File picture) {
            mPicture = picture;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{mPicture.getAbsolutePath(), mPicture.length()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
