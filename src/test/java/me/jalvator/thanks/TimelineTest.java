package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TabHost;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.jalvator.thanks.activity.DiaryListActivity;
import me.jalvator.thanks.activity.LikeListActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.MoreDiaryListActivity;
import me.jalvator.thanks.activity.SearchActivity;
import me.jalvator.thanks.adapter.FragmentAdapter;

/** The diary lists: timeline (job 9), search (17), a member's diaries (18), one diary from a notice (20). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private static final String NO_HIT = "該当するデータがありません";

    @Test
    public void timelineShowsNewestFirstLoadsTheNextPageAtTheEndAndRefreshesOnPull() throws Exception {
        AppDriver app = AppDriver.forTest();
        for (int i = 1; i <= 12; i++) {
            post("2", "日記" + i);
        }
        // hanako has thanked someone today, so no quick-thanks pop-up covers the list
        AppDriver.asMember("1", "1", "c=thanks&a=send_thanks&target_id=2&stamp_id=1");
        app.home("1", "1");
        List<String> top = app.texts();
        assertTrue(top.contains("サンクス渋谷店"));
        assertTrue(top.indexOf("日記12") < top.indexOf("日記11"));

        RecyclerView list = (RecyclerView) app.find(R.id.lv_noticelist);
        // rows besides the refresh header and the load footer: page 1
        assertEquals(10 + 2, list.getAdapter().getItemCount());
        toEnd(app, list);
        // the end came into view: page 2 was loaded
        assertEquals(16 + 2, list.getAdapter().getItemCount());
        toEnd(app, list);
        assertTrue(app.texts().contains("開店準備の様子を動画にしました。"));
        assertTrue(app.texts().contains("これ以上ありません"));

        post("3", "新しい日記");
        list.scrollToPosition(0);
        app.settle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        app.settle();
        assertTrue(app.texts().indexOf("新しい日記") < app.texts().indexOf("日記12"));
        // the pull started again at page 1: scrolling still reaches the oldest
        toEnd(app, list);
        toEnd(app, list);
        assertTrue(app.texts().contains("開店準備の様子を動画にしました。"));

        // back from another app: page 1 again, with what was posted meanwhile on top
        post("3", "留守中の日記");
        app.leaveAndReturn();
        assertEquals(10 + 2, list.getAdapter().getItemCount());
        assertTrue(app.texts().contains("留守中の日記"));
        assertTrue(app.texts().indexOf("留守中の日記") < app.texts().indexOf("新しい日記"));
    }

    @Test
    public void searchFromTheTimelineFindsOnEachPageAndAnEmptyKeywordShowsNothing() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.click(R.id.right_btn);
        app.current(SearchActivity.class);
        // nothing is searched for an empty keyword: no rows, no "not found"
        assertFalse(page(app).contains(NO_HIT));
        assertFalse(page(app).contains("サンクスする"));

        search(app, "一郎");
        assertTrue(page(app).contains("一郎さん、今月の売上目標達成おめでとう！"));
        assertTrue(page(app).contains("今日は新メニューの試食会でした！みんなお疲れさま。"));
        app.click(R.id.ll_staff_layout);
        assertTrue(page(app).contains("鈴木 一郎"));
        app.click(R.id.ll_get_thanks_layout);
        assertTrue(page(app).contains("いつも丁寧に教えてくれてありがとうございます"));
        app.click(R.id.ll_send_thanks_layout);
        assertTrue(page(app).contains(NO_HIT));

        // the clear button empties the keyword; searching it clears the page
        app.click(R.id.right_btn);
        search(app, "");
        assertFalse(page(app).contains(NO_HIT));
    }

    @Test
    public void myPageMoreShowsTheMembersOlderDiaries() throws Exception {
        AppDriver app = AppDriver.forTest();
        for (int i = 1; i <= 21; i++) {
            post("1", "日記" + i);
        }
        app.home("1", "1");
        app.clickText("マイページ");
        // my page shows the latest ten, the more screen the rest, page by page
        app.click(R.id.btn_more_layout);
        app.current(MoreDiaryListActivity.class);
        List<String> texts = app.texts();
        assertTrue(texts.contains("投稿した日記"));
        assertTrue(texts.contains("日記11"));
        assertFalse(texts.contains("日記12"));
        RecyclerView list = (RecyclerView) app.find(R.id.lv_shoplist);
        toEnd(app, list);
        toEnd(app, list);
        assertTrue(app.texts().toString(), app.texts().contains("一郎さん、今月の売上目標達成おめでとう！"));
        app.click(R.id.left_btn);
        app.current(MainActivity.class);
    }

    @Test
    public void aNoticeAboutADiaryOpensThatDiaryAloneAndBackReturnsToTheNotices() throws Exception {
        AppDriver app = AppDriver.forTest();
        // misaki posts a diary to hanako and thanks one of hanako's
        AppDriver.asMember("3", "1", "c=diary&a=new_diary&stamp_id=1&draft_flg=0&to_member_id=1&diary_contents=花子さんへの日記");
        AppDriver.asMember("3", "1", "c=diary&a=send_diary_thanks&diary_id=103&stamp_id=1&thanks_msg=おめでとう");
        app.home("1", "1");
        app.clickText("お知らせ");
        app.row("高橋 美咲さんがあなた宛ての日記を投稿しました").performClick();
        app.settle();
        app.current(DiaryListActivity.class);
        assertTrue(app.texts().contains("花子さんへの日記"));
        assertFalse(app.texts().contains("花子さん、シフトを代わってくれてありがとうございました！"));
        assertFalse(app.find(R.id.right_btn).isShown());
        app.click(R.id.left_btn);

        app.row("高橋 美咲さんがあなたの日記にThanksしました").performClick();
        app.settle();
        assertEquals(1, ((RecyclerView) app.find(R.id.lv_noticelist)).getAdapter().getItemCount() - 2);
        assertTrue(app.texts().contains("一郎さん、今月の売上目標達成おめでとう！"));
        // its card works as on the timeline
        app.click(app.row("一郎さん、今月の売上目標達成おめでとう！"), R.id.ll_like_layout);
        app.current(LikeListActivity.class);
        app.back();
        app.back();
        // a thanks received names no diary
        app.row("鈴木 一郎さんからThanksが届きました").performClick();
        app.settle();
        assertEquals("tab_notice_list", ((TabHost) app.current(MainActivity.class).findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    private static void toEnd(AppDriver app, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.settle();
    }

    private static void search(AppDriver app, String keyword) {
        EditText field = (EditText) app.find(R.id.et_search_title);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    /** Texts of the search page shown now. */
    private static List<String> page(AppDriver app) {
        ViewPager pager = (ViewPager) app.find(R.id.id_page_vp);
        return app.texts(((FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView());
    }

    /** A diary another member's app posts in shop 1. */
    private static void post(String memberId, String text) throws Exception {
        AppDriver.asMember(memberId, "1", "c=diary&a=new_diary&stamp_id=1&draft_flg=0&diary_contents=" + text);
    }
}
