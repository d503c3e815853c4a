/*
 * Drives the diary jobs through AppDriver: each test signs in with forTest().home(...), taps and
 * types on the timeline and the screens it opens, then checks the latest toast, the screen on top,
 * the visible texts and views inside a diary row found by its text. The Device fakes supply the
 * camera, media store and decoder for the photo test. Two private helpers, shows and first, search
 * the visible texts and the view tree.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.jalvator.thanks.activity.ImageShowActivity;
import me.jalvator.thanks.activity.LikeListActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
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

    /** Seed diaries of shop 1: ichiro's with a photo, hanako's with SP points to ichiro, misaki's, hanako's draft. */
    private static final String TASTING = "今日は新メニューの試食会でした！みんなお疲れさま。", SALES = "一郎さん、今月の売上目標達成おめでとう！",
            SHIFT = "花子さん、シフトを代わってくれてありがとうございました！", DRAFT = "年末の大掃除の分担について（下書き）";

    /**
     * Substring match over every visible text, so a fragment such as "試食会" finds the whole tasting
     * diary; an empty text list gives false.
     */
    private static boolean shows(AppDriver app, String text) {
        return app.texts().stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Posts with the second stamp, ichiro as SP recipient, and checks the new row and the earned
     * points.
     */
    @Test
    public void job10_postWithStampRecipientAndSpPointsReloadsTheTimelineAndShowsTheEarnedPoints() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.newPost();
        app.type(R.id.diary_text, "棚卸しおつかれさまでした");
        ((GridView) app.find(R.id.stamp_list)).performItemClick(null, 1, 1);
        // Lets the item click run before the stamp preview is checked.
        app.settle();
        assertEquals(View.VISIBLE, app.find(R.id.stamp_imageLayout).getVisibility());
        app.click(R.id.IBtn_add_spoint1);
        app.pick("鈴木 一郎");
        assertTrue(shows(app, "鈴木 一郎"));
        app.click(R.id.title_right);

        app.current(MainActivity.class);
        assertEquals("日記を投稿しました", ShadowToast.getTextOfLatestToast());
        // The new post is located by its text, then its recipient and SP views are read from that
        // row.
        View posted = app.row("棚卸しおつかれさまでした");
        assertEquals("鈴木 一郎さんへ", AppDriver.text(posted.findViewById(R.id.tv_send_member_name)));
        assertEquals("10", AppDriver.text(posted.findViewById(R.id.tv_sp_send)));
        // Moves the clock 3.5 seconds on so the "+3 p" text can be found; the assertion message
        // prints every visible text if it fails.
        app.idleFor(3500);
        assertTrue(app.texts().toString(), shows(app, "+3 p"));
    }

    /**
     * Backing out of a post with text offers a choice; btn_save keeps it as a draft.
     */
    @Test
    public void job11_aPostLeftWithTextIsSavedAsADraftOutOfTheTimelineAndADraftLeftCanBeDeleted() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.newPost();
        app.type(R.id.diary_text, "シフト表の案です");
        app.back();
        app.click(R.id.btn_save);

        app.current(MainActivity.class);
        assertEquals("下書きを保存しました", ShadowToast.getTextOfLatestToast());
        // A draft must not appear on the timeline, only in the draft list reached from the post
        // menu.
        assertFalse(shows(app, "シフト表の案です"));
        app.click(R.id.postDialy);
        app.click(R.id.save_list_tv);
        app.current(SaveListActivity.class);
        assertTrue(shows(app, "シフト表の案です"));

        // Reopening the draft and backing out again offers the same choice; btn_delete this time
        // removes it from the list.
        app.row("シフト表の案です").performClick();
        app.settle();
        app.back();
        app.click(R.id.btn_delete);
        app.current(SaveListActivity.class);
        assertFalse(shows(app, "シフト表の案です"));
    }

    /**
     * With no text the send button is disabled and the save button hidden, so back leaves with no
     * toast at all.
     */
    @Test
    public void aPostWithoutTextCannotBeSentOrSavedAndLeavesAtOnce() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.newPost();
        assertFalse(app.find(R.id.title_right).isEnabled());
        assertEquals(View.GONE, app.find(R.id.title_Save).getVisibility());
        app.back();
        app.current(MainActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job12_aResumedDraftIsPublishedAndLeavesTheDraftList() throws Exception {
        AppDriver app = AppDriver.forTest();
        // Ten new drafts go in ahead of the seed draft, which pushes it past the first page of the
        // draft list.
        for (int i = 1; i <= 10; i++) {
            AppDriver.asMember("1", "1", "c=diary&a=new_diary&stamp_id=1&draft_flg=1&diary_contents=下書き" + i);
        }
        app.home("1", "1");
        app.click(R.id.postDialy);
        app.click(R.id.save_list_tv);
        // the seed draft, the oldest, is on the second page
        RecyclerView drafts = (RecyclerView) app.find(R.id.lv_shoplist);
        // Scrolls to the last row so the oldest draft can be found by row.
        drafts.scrollToPosition(drafts.getAdapter().getItemCount() - 1);
        app.settle();
        app.row(DRAFT).performClick();
        app.settle();
        app.current(SaveDiaryActivity.class);
        app.type(R.id.diary_text, "年末の大掃除は全員で分担します");
        app.click(R.id.title_right);

        // Publishing returns to the draft list, which must no longer hold the draft; back then
        // reaches the timeline where the published text is looked up.
        app.current(SaveListActivity.class);
        assertFalse(shows(app, "年末の大掃除"));
        app.back();
        app.row("年末の大掃除は全員で分担します");
    }

    @Test
    public void job13_editingOwnDiaryKeepsItsPhotoAndShowsTheNewText() {
        // Member 2 is signed in here, and the tasting diary it edits is treated as its own.
        AppDriver app = AppDriver.forTest().home("2", "1");
        app.click(app.row(TASTING), R.id.ib_complain);
        app.click(R.id.edit_tv);
        app.current(UpdateDiaryActivity.class);
        assertEquals("今日は新メニューの試食会でした！みんなお疲れさま。", app.text(R.id.diary_text));
        app.type(R.id.diary_text, "新メニューの試食会、好評でした！");
        app.click(R.id.title_right);

        app.current(MainActivity.class);
        assertEquals("日記を更新しました", ShadowToast.getTextOfLatestToast());
        // viewPager_rl still visible on the edited row shows the photo was kept.
        assertEquals(View.VISIBLE, app.row("新メニューの試食会、好評でした！").findViewById(R.id.viewPager_rl).getVisibility());
    }

    @Test
    public void aDiaryWithSpPointsSentCanNeitherBeEditedNorDeleted() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.click(app.row(SALES), R.id.ib_complain);
        app.click(R.id.edit_tv);
        app.current(MainActivity.class);
        assertEquals("SPポイントを送った日記は変更できません", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove the delete attempt showed its own
        // refusal.
        ShadowToast.reset();
        app.click(app.row(SALES), R.id.ib_complain);
        app.click(R.id.delete_tv);
        assertEquals("SPポイントを送った日記は変更できません", ShadowToast.getTextOfLatestToast());
        // No delete confirmation is left showing, since the refusal comes before it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void job14_deletingOwnDiaryAfterConfirmationRemovesItsRow() {
        AppDriver app = AppDriver.forTest().home("2", "1");
        app.click(app.row(TASTING), R.id.ib_complain);
        app.click(R.id.delete_tv);
        // Confirms the delete with the dialog's positive button; settle lets the timeline refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertFalse(shows(app, "試食会"));
        // The neighbouring shift diary is looked up to show that only the tasting diary's row went
        // away.
        app.row(SHIFT);
    }

    @Test
    public void job15_sharingADiaryToTheOtherTeamPostsItThere() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.click(app.row(SALES), R.id.iv_share_other);
        app.click(R.id.add_diary_team_tv);
        ListView teams = (ListView) app.find(R.id.lv_add_diary_team);
        // Exactly one other team is offered.
        assertEquals(1, teams.getCount());
        app.pick("サンクス横浜店");

        assertEquals("他のチームに日記を投稿しました", ShadowToast.getTextOfLatestToast());
        // Same 3.5 second wait as job 10 before the earned points show.
        app.idleFor(3500);
        assertTrue(shows(app, "+3 p"));
    }

    @Test
    public void job16_reportingAColleaguesDiaryOpensTheContactForm() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.click(app.row(SHIFT), R.id.ib_complain);
        app.click(R.id.reporting_complaints_tv);

        app.current(WebFragmentActivity.class);
        assertTrue(shows(app, "お問い合わせ"));
    }

    @Test
    public void job19_theLikeListThanksTheDiaryAndItsRecipientClaimsTheSpPoints() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.click(app.row(TASTING), R.id.ll_like_layout);
        app.current(LikeListActivity.class);
        app.row("試食おいしかったです！");
        app.click(R.id.btn_like_layout);
        app.current(SendThanksActivity.class);
        app.type(R.id.diary_text, "次の試食会も楽しみです");
        app.click(R.id.IBtn_add_spoint1);
        app.pick("鈴木 一郎");
        app.click(R.id.title_right);
        app.current(LikeListActivity.class);
        // For the sender, the claim icon (gif) on its own thanks stays hidden.
        assertEquals(View.GONE, app.row("次の試食会も楽しみです").findViewById(R.id.gif).getVisibility());

        // A second driver, made with new AppDriver() rather than forTest(), signs in as member 2,
        // the SP recipient, who taps the gif to claim the points; afterwards it is hidden for them
        // too.
        app = new AppDriver().home("2", "1");
        app.click(app.row(TASTING), R.id.ll_like_layout);
        app.click(app.row("次の試食会も楽しみです"), R.id.gif);
        assertTrue(app.texts().toString(), shows(app, "佐藤 花子さんから") && shows(app, "+10 SP"));
        assertEquals(View.GONE, app.row("次の試食会も楽しみです").findViewById(R.id.gif).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a broken file gives no picture
    public void job51_aPhotoFromTheCameraAndOneFromTheGalleryArePostedWithTheDiary() throws Exception {
        // A real 64x48 PNG, which decodes, sits beside broken.jpg, which holds only the fake video
        // bytes and so gives no picture.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File broken = Device.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg"));
        Device.gallery(picture, broken);
        // Granting the permissions up front skips the runtime prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.newPost();
        app.type(R.id.diary_text, "新しいポップを作りました");

        app.click(R.id.tv_add_image);
        // Item 0 of the add-image dialog takes a photo with the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.settle();
        Intent camera = app.nextExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera app: writes a picture to the EXTRA_OUTPUT uri, then answers RESULT_OK.
        Device.picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        app.answer(camera, Activity.RESULT_OK, null);

        app.click(R.id.tv_add_image);
        // Item 1 opens the gallery picker listing the two media store files.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle();
        GridView grid = first(app.current().getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Three of at most ten: the camera photo plus the two gallery picks.
        app.clickText("完了(3/10)");
        app.current(PostDiaryActivity.class);
        // a picture that can't be shown can still be taken out
        ListView pictures = (ListView) app.find(R.id.lv_pirList);
        // Row index 2 is the broken gallery file, the last one added; its delete button must still
        // work.
        app.click(pictures.getChildAt(2), R.id.delete_iv);
        assertEquals(2, pictures.getAdapter().getCount());
        app.click(R.id.title_right);
        app.settleThreads();

        app.current(MainActivity.class);
        // The posted row reports the first of the two remaining pictures.
        assertEquals("1 / 2", AppDriver.text(app.row("新しいポップを作りました").findViewById(R.id.pirture_tv)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job52_aTappedPhotoOpensFullScreenAndIsSavedOnceStorageIsAllowed() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        ViewGroup photos = app.row(TASTING).findViewById(R.id.viewpager);
        photos.getChildAt(0).performClick();
        app.settle();
        app.current(ImageShowActivity.class);

        app.click(R.id.send_tv);
        // The first save only asks for permissions; index 1 of the requested list is storage
        // writing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.send_tv);
        // Lets the background save finish before the toast and the DCIM file are checked.
        app.settleThreads();
        assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.DCIM, "101.png").exists());
    }

    /**
     * Depth-first, parent before children, children in index order; returns the first view of the
     * type, the starting view itself included, or null if none.
     */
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
}
