/*
 * Drives the thanks features from the main screen through AppDriver, checking texts, toasts, view
 * visibility, enabled state and drawable resource ids. AppDriver.asMember sends requests to the
 * server as another member, which creates thanks or other data before the app opens it, or while a
 * screen is polling. idleFor moves time forward for steps the app delays or repeats, such as the
 * point dialog and the received-thanks poll. inWindows searches every shown window, so it also
 * reaches views in pop-up windows that the activity's own view tree doesn't contain.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.QuickThanksActivity;
import me.jalvator.thanks.activity.RankingListActivity;
import me.jalvator.thanks.activity.RecordThankListActivity;
import me.jalvator.thanks.activity.SendThanksActivity;

/**
 * The thanks jobs from the main screen: send, reply, quick thanks, the received and sent lists,
 * the history, SP points, the ranking, the staff and notice tabs and the unread marks. Seed:
 * member 1 佐藤 花子 and 2 鈴木 一郎 in shop 1; 2 thanked 1 ("いつも丁寧に…").
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksTest {

    @Test
    public void aDiaryIsThankedWithSpPointsThatFirstAskForTheirRecipient() {
        AppDriver app = AppDriver.forTest();
        // As the login stored it: shop 1 lets its members send SP points.
        ThanksApplication.getConfigInfo().putInt("key_point_sp_flg", 1);
        // The SP flag is stored before home(), so it is already set when the main screen and the
        // send screen read it.
        app.home("1", "1");
        // Tapping a diary's like button opens the send-thanks screen.
        app.click(app.row("花子さん、シフトを代わってくれてありがとうございました！"), R.id.IB_diary_like);
        app.current(SendThanksActivity.class);

        // SP points need a recipient: the "To" picker comes first, the points panel stays closed.
        app.click(R.id.IBtn_add_spoint1);
        assertEquals(View.GONE, app.find(R.id.ll_send_spoint).getVisibility());
        app.pick("鈴木 一郎");
        assertEquals("鈴木 一郎", app.text(R.id.tv_name_to));
        assertEquals(View.VISIBLE, app.find(R.id.ll_send_spoint).getVisibility());
        // Once a recipient is chosen, the amount starts at 10.
        assertEquals("10", app.text(R.id.et_send_spoint));
        // No more than the 90 points held.
        app.type(R.id.et_send_spoint, "500");
        // The 500 typed is capped to the 90 held, and the remaining balance shown is 90 minus 90,
        // which is 0.
        assertEquals("90", app.text(R.id.et_send_spoint));
        assertEquals("0", app.text(R.id.tv_spoint));
        // an emptied field sends nothing and shows the whole balance again
        app.type(R.id.et_send_spoint, "");
        assertEquals("90", app.text(R.id.tv_spoint));
        // 500 is typed again so that the send carries the capped 90.
        app.type(R.id.et_send_spoint, "500");

        app.type(R.id.diary_text, "シフトの件ありがとう");
        app.click(R.id.title_right);
        assertEquals("Thanksを送りました", ShadowToast.getTextOfLatestToast());
        app.current(MainActivity.class);
        // Back on the main screen, the diary's row shows the sender's thanks line.
        assertTrue(app.texts().toString(), app.texts().contains("佐藤 花子さんがサンクスしました"));
    }

    @Test
    public void aColleagueOfTheStaffTabIsThankedFromTheirProfileAndTheThanksIsListedAsSent() throws Exception {
        AppDriver app = AppDriver.forTest();
        // sent in hanako's other team: not in this team's list
        AppDriver.asMember("1", "2", "c=thanks&a=send_thanks&target_id=4&stamp_id=1&thanks_msg=横浜でもありがとう");
        app.home("1", "1");
        // The staff tab lists the team's members; tapping a row opens that member's profile with
        // user_id 2.
        app.clickText("スタッフ");
        assertTrue(app.texts().contains("佐藤 花子"));
        assertTrue(app.texts().contains("高橋 美咲"));
        app.row("鈴木 一郎").performClick();
        app.settle();
        assertEquals("2", app.current(OtherPersonalActivity.class).getIntent().getStringExtra("user_id"));

        app.click(R.id.btn_send_thanks_layout);
        assertEquals("鈴木 一郎へサンクス", app.text(R.id.tv_name));
        // The second stamp of the first page takes the pager's place.
        GridView stamps = (GridView) app.find(R.id.stamp_list);
        // performItemClick takes the child view, its position and its id, all for the second stamp
        // here.
        stamps.performItemClick(stamps.getChildAt(1), 1, 1);
        app.settle();
        // The chosen stamp's image panel is now visible.
        assertEquals(View.VISIBLE, app.find(R.id.stamp_imageLayout).getVisibility());
        app.type(R.id.diary_text, "棚卸しおつかれさま");
        app.click(R.id.title_right);
        assertEquals("Thanksを送りました", ShadowToast.getTextOfLatestToast());
        app.current(OtherPersonalActivity.class);
        // 3.5 s after the send: the point it earned.
        app.idleFor(1000);
        // The profile shows the point that this send earned.
        assertTrue(app.texts().toString(), app.texts().contains("+1 p"));
        ShadowDialog.getLatestDialog().dismiss();

        app.back();
        app.clickText("サンクス");
        // iv_send_thanks switches the thanks tab to the sent list.
        app.click(R.id.iv_send_thanks);
        View sent = app.row("棚卸しおつかれさま");
        assertEquals("鈴木 一郎", AppDriver.text(sent.findViewById(R.id.tv_assistant_name)));
        // The row's icon is tagged with the image path of stamp 2, the one chosen above.
        assertEquals("seed/stamp/2.png", sent.findViewById(R.id.iv_send_thanks_icon).getTag());
        // The thanks sent in the other team is absent, because the list shows only the active
        // team's thanks.
        assertFalse(app.texts().contains("横浜でもありがとう"));
        // a name opens that member's profile
        app.click(sent, R.id.tv_assistant_name);
        assertEquals("2", app.current(OtherPersonalActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void theStaffTabThanksSeveralPeopleOnlyOnceSomebodyIsChosen() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("スタッフ");
        // The "thanks everyone" row opens the send screen for several recipients.
        app.row("みんなへサンクス").performClick();
        app.settle();
        app.current(SendThanksActivity.class);

        // The staff pop-up opens by itself, with nobody chosen: the send button is greyed out,
        // and a send is refused.
        TextView selectAll = (TextView) inWindows(R.id.select_tv);
        // The pop-up's select-all label is found through inWindows, since a pop-up window isn't
        // part of the activity's views.
        assertEquals("全員選択", AppDriver.text(selectAll));
        assertFalse(app.find(R.id.title_right).isEnabled());
        // The button is disabled, yet the click is still attempted to check that a send without
        // recipients is refused with a toast.
        app.click(R.id.title_right);
        assertEquals("送る相手が選択されていません", ShadowToast.getTextOfLatestToast());
        app.current(SendThanksActivity.class);

        // Selecting everyone changes the title to the chosen-members form and enables the send
        // button.
        selectAll.performClick();
        app.settle();
        assertEquals("選択したメンバーへサンクス", app.text(R.id.tv_name));
        assertTrue(app.find(R.id.title_right).isEnabled());
        app.type(R.id.diary_text, "今月もありがとう");
        app.click(R.id.title_right);
        assertEquals("Thanksを送りました", ShadowToast.getTextOfLatestToast());
        app.current(MainActivity.class);

        app.clickText("サンクス");
        app.click(R.id.iv_send_thanks);
        // The sent list has an entry for each chosen member.
        assertTrue(app.texts().contains("鈴木 一郎"));
        assertTrue(app.texts().contains("高橋 美咲"));
    }

    @Test
    public void aReplyToReceivedThanksMarksTheRowReplied() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("サンクス");
        // The reply button of a received thanks opens the send screen addressed back to its
        // sender.
        app.click(app.row("いつも丁寧に教えてくれてありがとうございます"), R.id.send_btn);
        assertEquals("鈴木 一郎へ返信", app.text(R.id.tv_name));
        app.type(R.id.diary_text, "こちらこそ");
        app.click(R.id.title_right);
        assertEquals("Thanksを送りました", ShadowToast.getTextOfLatestToast());
        app.current(MainActivity.class);

        ImageView reply = app.row("いつも丁寧に教えてくれてありがとうございます").findViewById(R.id.send_btn);
        // After the reply, the row's reply icon is built from reply_thanks_light;
        // getCreatedFromResId returns the resource the drawable came from.
        assertEquals(R.drawable.reply_thanks_light, shadowOf(reply.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quickThanksThanksEachFaceOnce() {
        AppDriver app = AppDriver.forTest().loggedIn("1", "1");
        // With a logged-in member, launching shows the quick-thanks pop-up first.
        app.launch();
        app.current(QuickThanksActivity.class);
        assertTrue(app.texts().contains("今日ありがとうを伝えたい人はいますか？"));

        app.pick("鈴木 一郎");
        assertTrue(app.texts().contains("1人にサンクスを送りました"));
        assertEquals(View.VISIBLE, app.row("鈴木 一郎").findViewById(R.id.select_iv).getVisibility());
        // Picking the same face a second time leaves the count at 1, so each face is thanked only
        // once.
        app.pick("鈴木 一郎");
        assertTrue(app.texts().contains("1人にサンクスを送りました"));

        app.click(R.id.btn_close);
        app.current(MainActivity.class);
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough for all three thanks, sent in the same second
    public void receivedThanksShowTheirPointsAndArePolledWhileShownWithATabBadge() throws Exception {
        AppDriver app = AppDriver.forTest();
        // This thanks is sent before the app opens, so it is the one not seen yet.
        AppDriver.asMember("2", "1", "c=thanks&a=send_thanks&target_id=1&stamp_id=1&thanks_msg=今日もよろしく");
        app.home("1", "1");
        app.clickText("サンクス");
        assertTrue(app.texts().contains("今日もよろしく"));
        // The point earned by the thanks not seen yet.
        assertTrue(app.texts().toString(), app.texts().contains("+1 p"));
        ShadowDialog.getLatestDialog().dismiss();
        // The badge is looked up in the tab bar's third child, index 2, the thanks tab.
        TextView badge = ((ViewGroup) app.find(R.id.main_tab_bar)).getChildAt(2).findViewById(R.id.tv_main_tab_unread);
        // While the thanks tab is showing, its badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());

        AppDriver.asMember("2", "1", "c=thanks&a=send_thanks&target_id=1&stamp_id=1&thanks_msg=明日もよろしく");
        // Five idle seconds let the thanks tab poll and pick up the thanks that member 2 just
        // sent; the badge then counts 1.
        app.idleFor(5000);
        assertTrue(app.texts().contains("明日もよろしく"));
        assertEquals("1", AppDriver.text(badge));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // another team, chosen in the settings opened from my page: the old team's badge goes
        app.clickText("マイページ");
        app.click(R.id.left_btn);
        app.pick("サンクス横浜店");
        app.current(MainActivity.class);
        // Switching teams hides the badge, because it belongs to the old team.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theHistoryWithOnePersonShowsBothWays() throws Exception {
        AppDriver app = AppDriver.forTest();
        // Member 1 thanks member 2, adding the other direction to the seed's thanks from 2 to 1.
        AppDriver.asMember("1", "1", "c=thanks&a=send_thanks&target_id=2&stamp_id=2&thanks_msg=新人研修ありがとう");
        app.home("1", "1");
        app.clickText("サンクス");
        // The message area of a received thanks opens the history with its sender, which lists
        // both directions.
        app.click(app.row("いつも丁寧に教えてくれてありがとうございます"), R.id.icon_msg_layout);
        app.current(RecordThankListActivity.class);
        assertTrue(app.texts().contains("鈴木 一郎"));
        assertTrue(app.texts().contains("いつも丁寧に教えてくれてありがとうございます"));
        assertTrue(app.texts().contains("新人研修ありがとう"));
    }

    @Test
    public void spPointsSentWithThanksAreClaimedOnceByTheRecipient() throws Exception {
        AppDriver app = AppDriver.forTest();
        // Member 1 sends member 2 a thanks carrying 20 SP, and member 2 then opens the app.
        AppDriver.asMember("1", "1", "c=thanks&a=send_thanks&target_id=2&stamp_id=3&send_sp_point=20&thanks_msg=SPどうぞ");
        app.home("2", "1");
        app.clickText("サンクス");
        View gif = app.row("SPどうぞ").findViewById(R.id.gif);
        // The gif mark shows the SP are not claimed yet; tapping it claims them and shows the
        // sender and +20 SP.
        assertEquals(View.VISIBLE, gif.getVisibility());
        gif.performClick();
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("佐藤 花子さんから"));
        assertTrue(app.texts().contains("+20 SP"));
        ShadowDialog.getLatestDialog().dismiss();

        View row = app.row("SPどうぞ");
        // After the claim the mark is gone and the row shows the 20 received, so the SP can be
        // claimed only once.
        assertEquals(View.GONE, row.findViewById(R.id.gif).getVisibility());
        assertEquals("20", AppDriver.text(row.findViewById(R.id.tv_sp_send)));
    }

    @Test
    public void theRankingShowsThisMonthAndNeverMovesPastIt() throws Exception {
        AppDriver app = AppDriver.forTest();
        AppDriver.asMember("2", "1", "c=thanks&a=send_thanks&target_id=1&stamp_id=1&thanks_msg=ランキング");
        app.home("1", "1");
        app.clickText("スタッフ");
        app.click(R.id.right_btn1);
        app.current(RankingListActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1: a MONTH value of 2 gives 3月.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(month, app.text(R.id.tv_time));
        assertTrue(app.texts().contains("佐藤 花子"));

        // The forward button doesn't go beyond the current month, so the label stays the same.
        app.click(R.id.IBtn_add_month);
        assertEquals(month, app.text(R.id.tv_time));
        View noData = app.find(R.id.ll_nodata);
        // With ranking data the no-data panel is INVISIBLE.
        assertEquals(View.INVISIBLE, noData.getVisibility());

        // Back to November 2026, before the seed's first thanks: nothing to rank.
        while (!app.text(R.id.tv_time).equals("2026年11月")) {
            // Each click goes back one month until the label matches.
            app.click(R.id.IBtn_sub_month);
        }
        // The no-data panel shows for a month without thanks.
        assertEquals(View.VISIBLE, noData.getVisibility());
        while (!app.text(R.id.tv_time).equals(month)) {
            app.click(R.id.IBtn_add_month);
        }

        ListView list = (ListView) app.find(R.id.lv_rankThanks);
        // The first ranked row is member 1, who received this month's thanks, and tapping it opens
        // that profile.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertEquals("1", app.current(OtherPersonalActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void theNoticesTabListsTheTeamsNoticesAndAnAvatarOpensTheSender() {
        AppDriver app = AppDriver.forTest().home("1", "1");
        app.clickText("お知らせ");
        // A notice's avatar opens the profile of the member who sent the thanks.
        app.click(app.row("鈴木 一郎さんからThanksが届きました"), R.id.iv_icon);
        assertEquals("2", app.current(OtherPersonalActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void anUnreadNoticeOfAnotherTeamSwapsTheSettingsIcon() throws Exception {
        AppDriver app = AppDriver.forTest();
        ImageView settings = (ImageView) app.home("1", "1").find(R.id.left_btn);
        // With no unread notice in another team, the settings icon uses its normal drawable.
        assertEquals(R.drawable.navbar_barbtn_setting, shadowOf(settings.getDrawable()).getCreatedFromResId());
        // the same on a main screen rebuilt from its saved state, as when the device turns
        app.recreate();
        // The rebuilt main screen shows the quick-thanks pop-up again, so it is closed.
        app.closeQuickThanks();

        // Member 4 thanks member 1 within shop 2, which is not the active team here.
        AppDriver.asMember("4", "2", "c=thanks&a=send_thanks&target_id=1&stamp_id=6");
        // Leaving and returning makes the app load unread notices again, which now include the one
        // from the other team.
        app.leaveAndReturn();
        app.closeQuickThanks();
        settings = (ImageView) app.find(R.id.left_btn);
        // The settings icon switches to its second drawable to point to the other team's unread
        // notice.
        assertEquals(R.drawable.navbar_barbtn_setting2, shadowOf(settings.getDrawable()).getCreatedFromResId());
        app.clickText("お知らせ");
        settings = (ImageView) app.find(R.id.left_btn);
        // Opening this team's notices tab doesn't reset the icon, because the unread notice
        // belongs to the other team.
        assertEquals(R.drawable.navbar_barbtn_setting2, shadowOf(settings.getDrawable()).getCreatedFromResId());
    }

    /** The view with this id in the newest shown window that has it (pop-up windows too). */
    private static View inWindows(int id) {
        View view = null;
        // Windows are scanned in the order WindowManagerGlobal lists them; each shown window that
        // has the id replaces the previous match, so the last one wins.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            view = root.isShown() && root.findViewById(id) != null ? root.findViewById(id) : view;
        }
        // null when no shown window contains the id.
        return view;
    }
}
