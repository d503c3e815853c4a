package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.jalvator.thanks.activity.EmailChangeActivity;
import me.jalvator.thanks.activity.MailValidationActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.ThanksPointChangeActivity;
import me.jalvator.thanks.activity.ThanksPointDetailActivity;
import me.jalvator.thanks.activity.ThanksPointItemActivity;
import me.jalvator.thanks.activity.ThanksSpPointActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;

/** Jobs 31-35: points and catalogue, exchange (direct and web), e-mail check, history, SP points. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** My page (tab 5) of a member of shop 1, past the quick thanks pop-up. */
    private AppDriver myPage(String memberId) {
        AppDriver app = AppDriver.forTest().loggedIn(memberId, "1");
        app.launch();
        app.clickText("閉じる");
        app.clickText("マイページ");
        return app;
    }

    private AppDriver catalogue(String memberId) {
        AppDriver app = myPage(memberId);
        app.click(R.id.rl_thanks_points);
        app.current(ThanksPointChangeActivity.class);
        return app;
    }

    /** The list row that shows this text, scrolled to as the user would. */
    private static View rowOf(AppDriver app, String text) {
        RecyclerView list = (RecyclerView) app.find(R.id.lv_shoplist);
        View view = row(list, text);
        for (int i = 0; view == null && i < 10; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            app.settle();
            view = row(list, text);
        }
        assertTrue("no row " + text + ": " + app.texts(), view != null);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void myPagePointsRowShowsBalanceLimitAndCatalogue() {
        AppDriver app = catalogue("1");
        assertEquals("350", text(app, R.id.tv_thanks_point_new));
        assertEquals("400", text(app, R.id.tv_thanks_point_total));
        assertEquals("今月の交換上限：3,000ポイント", text(app, R.id.tv_max_points));
        assertEquals("500p", ((TextView) rowOf(app, "ギフト券 500円分").findViewById(R.id.tv_point_num)).getText().toString());
        assertEquals("50p", ((TextView) rowOf(app, "ドリンクチケット").findViewById(R.id.tv_point_num)).getText().toString());
    }

    @Test
    public void exchangeAnItemShowsTheResultDialogAndTheNewBalance() {
        AppDriver app = catalogue("1");
        rowOf(app, "ドリンクチケット").performClick();
        app.settle();
        app.current(ThanksPointItemActivity.class);
        assertEquals("店舗のドリンク1杯と交換できます。", text(app, R.id.tv_item_text));
        app.click(R.id.btn_changepoint);
        assertEquals("ドリンクチケットと交換しますか？", text(app, R.id.tv_msg));
        app.click(R.id.tv_apply_for);
        assertEquals("交換を申請しました", text(app, R.id.tv_title));
        assertEquals("300", text(app, R.id.tv_thanks_point_new));
    }

    @Test
    public void anItemNeedingInputRefusesAnEmptyFieldAndTheServerRefusesTooFewPoints() {
        AppDriver app = catalogue("1");
        rowOf(app, "ギフト券 500円分").performClick();
        app.settle();
        app.click(R.id.btn_changepoint);
        assertEquals("受取用メールアドレスを入力してください", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_target_name, "hanako@gift.example");
        app.click(R.id.btn_changepoint);
        app.click(R.id.tv_apply_for);
        assertEquals("ポイントが足りません", ShadowToast.getTextOfLatestToast());
        assertEquals("350", text(app, R.id.tv_thanks_point_new));
    }

    /**
     * Applies for an item exchanged on the web page. Robolectric's WebView loads nothing, so the
     * page is fetched here and the answer it navigates to is handed to the page's client.
     */
    private static void webExchange(AppDriver app, String item, String page) throws Exception {
        rowOf(app, item).performClick();
        app.settle();
        app.click(R.id.btn_changepoint);
        app.click(R.id.tv_apply_for);
        WebView web = (WebView) app.current(WebFragmentActivity.class).findViewById(R.id.wv_oauth);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/api/" + page + "/send_request.php?shop_id=1&member_id=2&type=2&item_id="));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher back = Pattern.compile("url=(m://[^\"]+)\"").matcher(html);
        assertTrue(html, back.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        app.settle();
        app.current(ThanksPointItemActivity.class);
    }

    @Test
    public void webExchangeReportsItsResultBackToTheItemScreen() throws Exception {
        AppDriver app = catalogue("2");
        webExchange(app, "Tポイント 100pt", "tp");
        assertEquals("交換手続きを受け付けました", text(app, R.id.tv_title));
        assertEquals("90", text(app, R.id.tv_thanks_point_new));
        app.back();
        webExchange(app, "dポイント 100pt", "dp");
        assertEquals("ポイントが足りません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconfirmedAddressLeadsToMailValidationBeforeTheExchange() {
        AppDriver app = catalogue("3");
        rowOf(app, "ドリンクチケット").performClick();
        app.settle();
        app.click(R.id.btn_changepoint);
        app.current(MailValidationActivity.class);
        assertEquals("認証メールの送信先：misaki@thanks.example", text(app, R.id.tv_mail_validation_msg1));
        app.click(R.id.btn_mail_validation_layout);
        assertEquals("認証メールを送信しました", ShadowToast.getTextOfLatestToast());
        assertTrue(app.click(R.id.btn_email_change_layout) instanceof EmailChangeActivity);
        app.back();
        app.back();
        app.click(R.id.btn_changepoint);
        assertEquals("ドリンクチケットと交換しますか？", text(app, R.id.tv_msg));
    }

    @Test
    public void historyShowsEarnedMonthsAndExchanges() {
        AppDriver app = catalogue("1");
        app.click(R.id.tv_thanks_point_detail);
        app.current(ThanksPointDetailActivity.class);
        View month = rowOf(app, "2026年12月");
        assertEquals("5", ((TextView) month.findViewById(R.id.tv_receive_points)).getText().toString());
        assertEquals("3", ((TextView) month.findViewById(R.id.tv_point_by_diary)).getText().toString());
        app.click(R.id.tv_change_point_trade);
        assertEquals(1, ((ViewPager) app.find(R.id.id_page_vp)).getCurrentItem());
        assertTrue(app.texts().containsAll(List.of("2026-11-20 12:00:00", "交換完了", "ドリンクチケット", "DRINK-2026-1120")));
    }

    @Test
    public void spPointsShowBalanceSignedRowsAndOpenTheOtherMember() {
        AppDriver app = myPage("1");
        app.click(R.id.rl_thanks_spoints);
        app.current(ThanksSpPointActivity.class);
        assertEquals("90", text(app, R.id.tv_thanks_spoint_new));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("+100", "-10", "鈴木 一郎", "サンクス渋谷店")));
        rowOf(app, "鈴木 一郎").findViewById(R.id.iv_point_url).performClick();
        assertTrue(app.settle() instanceof OtherPersonalActivity);
    }
}
