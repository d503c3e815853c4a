/*
 * Drives the points screens end to end through AppDriver against the test server, asserting on
 * shown texts, toasts and which activity is on top. Every test starts from a member's main screen
 * in shop 1. myPage opens the my-page tab from there, and catalogue goes one step further into the
 * exchange list, so most tests chain through both. webExchange handles items that are exchanged on
 * a web page: it fetches that page itself and hands the page's return link to the WebView's
 * client, because Robolectric's WebView renders nothing. Balances asserted late in a test depend
 * on the seed and on the earlier steps of that same test.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.jalvator.thanks.activity.EmailChangeActivity;
import me.jalvator.thanks.activity.MailValidationActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.ThanksPointChangeActivity;
import me.jalvator.thanks.activity.ThanksPointDetailActivity;
import me.jalvator.thanks.activity.ThanksPointItemActivity;
import me.jalvator.thanks.activity.ThanksSpPointActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;

/** Jobs 31-35: points and catalogue, exchange (direct and web), e-mail check, history, SP points. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PointsTest {

    /** My page (tab 5) of a member of shop 1. */
    private AppDriver myPage(String memberId) {
        // The tab is then found by its label text, so renaming the my-page tab breaks every test
        // in this class.
        AppDriver app = AppDriver.forTest().home(memberId, "1");
        app.clickText("マイページ");
        return app;
    }

    private AppDriver catalogue(String memberId) {
        AppDriver app = myPage(memberId);
        // The points row has to lead to the exchange screen; the current check right after makes
        // the helper itself fail if it doesn't.
        app.click(R.id.rl_thanks_points);
        app.current(ThanksPointChangeActivity.class);
        return app;
    }

    @Test
    public void myPagePointsRowShowsBalanceLimitAndCatalogue() {
        AppDriver app = catalogue("1");
        // Member 1's seeded balances; the exchange test below takes the 350 down to 300 with a 50p
        // item.
        assertEquals("350", app.text(R.id.tv_thanks_point_new));
        assertEquals("400", app.text(R.id.tv_thanks_point_total));
        assertEquals("今月の交換上限：3,000ポイント", app.text(R.id.tv_max_points));
        // Each price is read inside its own item's row, so two items' prices can't be swapped
        // without the test noticing.
        assertEquals("500p", AppDriver.text(app.row("ギフト券 500円分").findViewById(R.id.tv_point_num)));
        assertEquals("50p", AppDriver.text(app.row("ドリンクチケット").findViewById(R.id.tv_point_num)));
    }

    @Test
    public void exchangeAnItemShowsTheResultDialogAndTheNewBalance() {
        AppDriver app = catalogue("1");
        // performClick only taps the row; settle lets the item screen start before current checks
        // it.
        app.row("ドリンクチケット").performClick();
        app.settle();
        app.current(ThanksPointItemActivity.class);
        assertEquals("店舗のドリンク1杯と交換できます。", app.text(R.id.tv_item_text));
        // The first tap asks for confirmation in tv_msg, and tv_apply_for confirms it.
        app.click(R.id.btn_changepoint);
        assertEquals("ドリンクチケットと交換しますか？", app.text(R.id.tv_msg));
        app.click(R.id.tv_apply_for);
        assertEquals("交換を申請しました", app.text(R.id.tv_title));
        // 350 held minus the 50p ticket gives the 300 shown with the result.
        assertEquals("300", app.text(R.id.tv_thanks_point_new));
    }

    @Test
    public void anItemNeedingInputRefusesAnEmptyFieldAndTheServerRefusesTooFewPoints() {
        AppDriver app = catalogue("1");
        app.row("ギフト券 500円分").performClick();
        app.settle();
        // With the receiving-address field still empty, the tap only shows a toast and no
        // confirmation opens.
        app.click(R.id.btn_changepoint);
        assertEquals("受取用メールアドレスを入力してください", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_target_name, "hanako@gift.example");
        app.click(R.id.btn_changepoint);
        // The 500p gift card costs more than the 350 held, so the server refuses it and the
        // balance stays unchanged.
        app.click(R.id.tv_apply_for);
        assertEquals("ポイントが足りません", ShadowToast.getTextOfLatestToast());
        assertEquals("350", app.text(R.id.tv_thanks_point_new));
    }

    /**
     * Applies for an item exchanged on the web page. Robolectric's WebView loads nothing, so the
     * page is fetched here and the answer it navigates to is handed to the page's client.
     */
    private static void webExchange(AppDriver app, String item, String page) throws Exception {
        app.row(item).performClick();
        app.settle();
        app.click(R.id.btn_changepoint);
        app.click(R.id.tv_apply_for);
        WebView web = (WebView) app.current(WebFragmentActivity.class).findViewById(R.id.wv_oauth);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked because the item id at the end differs per item; the assert
        // message shows the actual URL when it fails.
        assertTrue(url, url.startsWith("https://service.example/api/" + page + "/send_request.php?shop_id=1&member_id=2&type=2&item_id="));
        String html;
        // The page is requested at the exact URL the app loaded, so the answer comes from the test
        // server's handler for that page.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher back = Pattern.compile("url=(m://[^\"]+)\"").matcher(html);
        assertTrue(html, back.find());
        // Passing the link to the client does what the page's redirect would do in a real WebView:
        // the app reads the result and returns to the item screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        app.settle();
        app.current(ThanksPointItemActivity.class);
    }

    @Test
    public void webExchangeReportsItsResultBackToTheItemScreen() throws Exception {
        AppDriver app = catalogue("2");
        // Member 2 is used here, matching the member_id=2 that webExchange expects in the URL.
        webExchange(app, "Tポイント 100pt", "tp");
        assertEquals("交換手続きを受け付けました", app.text(R.id.tv_title));
        assertEquals("90", app.text(R.id.tv_thanks_point_new));
        // Going back returns to the catalogue, where webExchange looks up the next item's row.
        app.back();
        webExchange(app, "dポイント 100pt", "dp");
        // With 90 points left, the second web exchange is refused with a toast.
        assertEquals("ポイントが足りません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconfirmedAddressLeadsToMailValidationBeforeTheExchange() {
        AppDriver app = catalogue("3");
        app.row("ドリンクチケット").performClick();
        app.settle();
        // Member 3's address is unconfirmed, so the exchange button opens mail validation instead
        // of the confirmation dialog.
        app.click(R.id.btn_changepoint);
        app.current(MailValidationActivity.class);
        assertEquals("認証メールの送信先：misaki@thanks.example", app.text(R.id.tv_mail_validation_msg1));
        app.click(R.id.btn_mail_validation_layout);
        assertEquals("認証メールを送信しました", ShadowToast.getTextOfLatestToast());
        assertTrue(app.click(R.id.btn_email_change_layout) instanceof EmailChangeActivity);
        // Two backs leave the e-mail change screen and the validation screen, returning to the
        // item screen.
        app.back();
        app.back();
        app.click(R.id.btn_changepoint);
        assertEquals("ドリンクチケットと交換しますか？", app.text(R.id.tv_msg));
    }

    @Test
    public void historyShowsEarnedMonthsAndExchanges() {
        AppDriver app = catalogue("1");
        app.click(R.id.tv_thanks_point_detail);
        app.current(ThanksPointDetailActivity.class);
        // A month row of the earned-points tab; its two counts are read from inside that row.
        View month = app.row("2026年12月");
        assertEquals("5", AppDriver.text(month.findViewById(R.id.tv_receive_points)));
        assertEquals("3", AppDriver.text(month.findViewById(R.id.tv_point_by_diary)));
        // The trade tab switches the pager to its second page, index 1.
        app.click(R.id.tv_change_point_trade);
        assertEquals(1, ((ViewPager) app.find(R.id.id_page_vp)).getCurrentItem());
        assertTrue(app.texts().containsAll(List.of("2026-11-20 12:00:00", "交換完了", "ドリンクチケット", "DRINK-2026-1120")));
    }

    @Test
    public void spPointsShowBalanceSignedRowsAndOpenTheOtherMember() {
        AppDriver app = myPage("1");
        app.click(R.id.rl_thanks_spoints);
        app.current(ThanksSpPointActivity.class);
        // 90 is the sum of the signed rows listed below: +100 and -10.
        assertEquals("90", app.text(R.id.tv_thanks_spoint_new));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("+100", "-10", "鈴木 一郎", "サンクス渋谷店")));
        // The icon inside the other member's row opens their profile, and settle returns the
        // activity that ends up on top.
        app.row("鈴木 一郎").findViewById(R.id.iv_point_url).performClick();
        assertTrue(app.settle() instanceof OtherPersonalActivity);
    }
}
