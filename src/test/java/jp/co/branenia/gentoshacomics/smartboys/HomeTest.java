/*
 * Walks the home screen after start(): the three category labels above the pager, list rows with
 * new marks, the catalog loaded into PurchaseStore, paging, history, the category screen,
 * pull-to-refresh, and the help and search web view with its back handling. labels() joins the
 * three header texts with | so that one string comparison checks their order.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static jp.co.branenia.gentoshacomics.smartboys.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import jp.galreno.purchase.util.PurchaseStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String labels() {
        return ((TextView) activity.findViewById(R.id.cattextView1)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.cattextView2)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.cattextView3)).getText();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTopPageNewMarksAndCatalog() throws Exception {
        // product211 is passed as bought, so the store reports it purchased while product122 stays
        // unbought, though both are registered.
        start("product211");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_Layout1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainmenu).getVisibility());
        assertEquals("スマボMOVIE|トップ|ニュース", labels());
        ListView top = page(activity, "トップ");
        // Row 1 is a two-item head row, and its left item shows t101 with a new mark.
        View head = row(top, 1);
        assertEquals("t101", ((TextView) head.findViewById(R.id.textHeadLeft)).getText().toString());
        assertEquals(View.VISIBLE, visibility(head, R.id.NewimageL));
        assertEquals(View.VISIBLE, visibility(row(top, 2), R.id.Newimage));
        // Row 2 carries a new mark and row 3 does not, so the mark depends on each entry.
        assertEquals(View.GONE, visibility(row(top, 3), R.id.Newimage));
        PurchaseStore store = PurchaseStore.getInstance();
        assertTrue(store.getSkuList().containsAll(java.util.Arrays.asList("product122", "product123", "product211")));
        assertTrue(store.isPurchased("product211"));
        assertFalse(store.isPurchased("product122"));
    }

    @Test
    public void swipingMovesLabelsAndWraps() throws Exception {
        start();
        View pager = ((ViewGroup) activity.findViewById(R.id.home_head)).getChildAt(0);
        // Each right-to-left drag moves the labels one step left, and three drags bring back the
        // starting order. A left-to-right drag moves them one step the other way, wrapping from
        // the first label to the last.
        drag(pager, 300, 100, 20, 100);
        waitUntil(() -> labels().equals("トップ|ニュース|スマボMOVIE"));
        drag(pager, 300, 100, 20, 100);
        waitUntil(() -> labels().equals("ニュース|スマボMOVIE|トップ"));
        drag(pager, 300, 100, 20, 100);
        waitUntil(() -> labels().equals("スマボMOVIE|トップ|ニュース"));
        drag(pager, 20, 100, 300, 100);
        waitUntil(() -> labels().equals("ニュース|スマボMOVIE|トップ"));
    }

    @Test
    public void tapsOpenPageRecordHistoryAndDropNewMark() throws Exception {
        start();
        ListView top = page(activity, "トップ");
        // Tapping an entry opens its page, records the URL in history and hides that row's new
        // mark at once.
        View row = tapRow(top, 2);
        assertEquals(SITE + "/p/103", pageUrl());
        assertTrue(new HistoryDatabase(activity).containsUrl(SITE + "/p/103"));
        assertEquals(View.GONE, visibility(row, R.id.Newimage));

        // The right item of the head row is tapped through the parent of its sendURLr view. That
        // opens /p/102 and clears its mark and its unread state.
        View head = row(top, 1);
        ((View) head.findViewById(R.id.sendURLr).getParent()).performClick();
        assertEquals(SITE + "/p/102", pageUrl());
        assertEquals(View.GONE, visibility(head, R.id.NewimageR));
        assertFalse(new HistoryDatabase(activity).isUnread(SITE + "/p/102", TODAY));

        WebView web = activity.findViewById(R.id.MainwebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link is left to the web view (false) and the page URL stays the same. An http
        // link is intercepted (true) and loaded as https.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.example/a"));
        assertEquals(SITE + "/p/102", pageUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/b"));
        assertEquals("https://portal.example/b", pageUrl());
    }

    @Test
    public void moreRowShowsWholeCategoryAndBackReturnsHome() throws Exception {
        start();
        // Position 10 of the ニュース list opens the whole category on its own screen and hides home.
        tapRow(page(activity, "ニュース"), 10);
        View cat = activity.findViewById(R.id.cat_Layout1);
        waitUntil(() -> cat.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.home_Layout1).getVisibility());
        assertEquals("ニュース", ((TextView) activity.findViewById(R.id.catname)).getText().toString());
        ListView list = activity.findViewById(R.id.catlistView);
        assertEquals(11, list.getAdapter().getCount());
        tapRow(list, 10);
        assertEquals(SITE + "/p/211", pageUrl());
        // The first back closes the page, and the second leaves the category screen for home.
        back();
        assertNull(pageUrl());
        back();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_Layout1).getVisibility());
        assertEquals(View.INVISIBLE, cat.getVisibility());
    }

    @Test
    public void moviePageCutsDescriptionsAt80() throws Exception {
        start();
        View row = row(page(activity, "スマボMOVIE"), 2);
        assertEquals("t303", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // The description is cut to its first 80 characters.
        assertEquals("d".repeat(80), ((TextView) row.findViewById(R.id.TextViewEx)).getText().toString());
    }

    @Test
    public void pullingDownReloadsFeedAndCatalog() throws Exception {
        start();
        // New feeds are written before the pull, so passing needs a fresh fetch. The home list
        // then shows t401 and the catalog gains product311.
        write("webapp/homev3/index.json", "[" + category("1", "トップ", topics(401, 404)) + "]");
        write("webapp/myboand/index.json", "[{\"term_id\":\"30\",\"title\":\"c30\",\"stories\":["
                + story(31, episode(311, "本編", true)) + "]}]");
        drag((View) page(activity, "トップ").getParent(), 100, 10, 100, 400);
        waitUntil(() -> "t401".contentEquals(
                ((TextView) row(page(activity, "トップ"), 1).findViewById(R.id.textHeadLeft)).getText()));
        waitUntil(() -> PurchaseStore.getInstance().getSkuList().contains("product311"));
        // With one category in the feed, all three header labels show it.
        assertEquals("トップ|トップ|トップ", labels());
    }

    @Test
    public void helpSearchRefreshAndBack() throws Exception {
        start();
        click(activity.findViewById(R.id.home_Layout1), "ヘルプ");
        assertEquals(SITE + "/smartboys/news/help/", pageUrl());
        // Help hides the main web view's header bar.
        assertEquals(View.GONE, activity.findViewById(R.id.main_web_head).getVisibility());
        click(activity.findViewById(R.id.home_Layout1), "検索");
        assertEquals(SITE + "/smartboys/news/search/", pageUrl());
        WebView web = activity.findViewById(R.id.MainwebView);
        activity.findViewById(R.id.imageRefresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Back steps through web history while the view can go back, then closes the page, and
        // then asks to confirm before the activity finishes.
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        back();
        assertNull(pageUrl());
        back();
        confirm();
        assertTrue(activity.isFinishing());
    }
}
