/*
 * Helpers shared by the Robolectric tests in this package. They write the JSON feeds and movie
 * files that StubServer serves, launch MainActivity on them, and act for the user and the system:
 * running the main looper, drawing frames, tapping rows, clicking labels, dragging, pressing back
 * and answering dialogs. State lives in two static fields, data and activity, which serve and
 * start reset on every call, so tests read the current activity from here. idle is the step that
 * moves the app forward; waitUntil repeats it while polling a condition.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jp.galreno.purchase.util.IabHelper;
import jp.galreno.purchase.util.PurchaseStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** The tests' own small data on the stand-in server, and the host's part of driving the app. */
final class TestApp {
    /**
     * Formatted once, when the class loads, in the default time zone as yyyy.MM.dd. It gives
     * "today" dates that do not depend on when a test runs.
     */
    static final String TODAY = new SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN).format(new Date());
    static final String OLD = "2000.01.01";
    static final String SITE = "https://app.example";
    /**
     * Root folder of the served files. serve sets it, and write resolves every path against it.
     */
    static File data;
    /**
     * The activity under test. serve sets it to null, and start sets it once MainActivity is
     * built; idle skips drawing while it is null.
     */
    static MainActivity activity;

    private TestApp() {
    }

    /** Topics first..last; the first three are dated today, the rest long ago. */
    static String topics(int first, int last) {
        // Example: topics(101, 104) gives four objects, ids 101 to 104. Ids 101, 102 and 103 are
        // dated TODAY (id - first is 0, 1, 2) and 104 is dated OLD. Each has link SITE/p/id,
        // thumbnail SITE/img/id.png, and an "extra" of 100 'd' characters. When first > last the
        // result is "[]".
        StringBuilder s = new StringBuilder("[");
        for (int id = first; id <= last; id++) {
            s.append(id == first ? "" : ",").append(String.format(
                    "{\"id\":%d,\"title\":\"t%d\",\"date\":\"%s\",\"thumbnail\":\"%s/img/%d.png\","
                            + "\"link\":\"%s/p/%d\",\"extra\":\"%s\"}",
                    id, id, id - first < 3 ? TODAY : OLD, SITE, id, SITE, id, "d".repeat(100)));
        }
        return s.append("]").toString();
    }

    static String category(String id, String name, String topics) {
        return "{\"cat_ID\":\"" + id + "\",\"cat_name\":\"" + name + "\",\"topics\":" + topics + "}";
    }

    /**
     * A paid episode has purchase "true" and product id "product" plus its id; a free one has
     * "false" and an empty product id. Example: episode(123, "Bパート", true) gives product_id
     * "product123" and movie_url_l SITE/movie/e123.mp4.
     */
    static String episode(int id, String type, boolean paid) {
        return String.format("{\"id\":%d,\"title\":\"e%d\",\"type\":\"%s\",\"purchase\":\"%s\","
                + "\"product_id\":\"%s\",\"movie_url_l\":\"%s/movie/e%d.mp4\",\"thumbnail\":\"\"}",
                id, id, type, paid, paid ? "product" + id : "", SITE, id);
    }

    static String story(int id, String... episodes) {
        return "{\"id\":" + id + ",\"title\":\"s" + id + "\",\"topics\":[" + String.join(",", episodes) + "]}";
    }

    /**
     * The path is relative to data, so serve must have set data first. Missing parent folders are
     * created, and an existing file is overwritten.
     */
    static void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the default data (anew) and points the stand-in server at it. */
    static void serve() throws Exception {
        // Cleared first so that idle does not draw the previous launch's activity. Tests that only
        // call serve keep it null.
        activity = null;
        IabHelper.recordPurchases();
        data = new File("target/test-data").getAbsoluteFile();
        // The home feed has three categories: トップ with topics 101–104, ニュース with 201–210 and
        // スマボMOVIE with 301–303. Category 2's own feed lists 201–211, one topic more than the home
        // feed shows.
        write("webapp/homev3/index.json", "[" + category("1", "トップ", topics(101, 104)) + ","
                + category("2", "ニュース", topics(201, 210)) + ","
                + category("3", "スマボMOVIE", topics(301, 303)) + "]");
        write("news/cat_v3/2.json", topics(201, 211));
        // Story 12 lists its episodes in the order 123, 124, 121, 122, and story 13 lists 132
        // before 131. Episodes 122, 123 and 211 are paid.
        write("webapp/myboand/index.json", "[{\"term_id\":\"10\",\"title\":\"c10\",\"stories\":["
                + story(11, episode(111, "本編", false)) + ","
                + story(12, episode(123, "Bパート", true), episode(124, "特典", false),
                        episode(121, "プロローグ", false), episode(122, "Aパート", true)) + ","
                + story(13, episode(132, "Bパート", false), episode(131, "プロローグ", false)) + "]},"
                + "{\"term_id\":\"20\",\"title\":\"c20\",\"stories\":[" + story(21, episode(211, "本編", true))
                + "]}]");
        // Movie files are written for these episodes only; 131 and 132 have none on the server.
        for (int id : new int[] {111, 121, 122, 123, 124, 211}) {
            write("movie/e" + id + ".mp4", "movie " + id);
        }
        // The server is started only after every file above is written.
        StubServer.start(data);
    }

    /** Starts the app on the test data, bought products given, and waits for its feed and catalog. */
    static MainActivity start(String... bought) throws Exception {
        serve();
        // Passes this test's own product list after serve's call, which had no arguments.
        IabHelper.recordPurchases(bought);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two things must both be ready: the home header holds its pager, which needs the feed,
        // and PurchaseStore has a non-empty SKU list.
        waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.home_head)).getChildCount() > 0
                && !PurchaseStore.getInstance().getSkuList().isEmpty());
        return activity;
    }

    /** Runs the main looper for 100 ms and draws a frame, as the display would. */
    static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Drawing the decor view onto a bitmap of its size runs the views' draw code, as a real
        // frame would.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus 100 ms of looper time. That is about 10 s of
        // real sleep before the final idle and the last check, which fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The list of the pager's page that shows the named category. */
    static ListView page(MainActivity activity, String name) {
        // The first child of home_head is the pager. Each page holds a PullToRefreshListView whose
        // inner list carries its Category as a tag. Returns null when no page has that catName.
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.home_head)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.HomelistView))
                    .getRefreshableView();
            if (((Category) list.getTag()).catName.equals(name)) {
                return list;
            }
        }
        return null;
    }

    /** The list's row at position, scrolled into view. */
    static View row(ListView list, int position) {
        // setSelection alone does not build rows. Measuring and laying out at the list's current
        // size creates the rows for the new position at once. ListView keeps only the visible rows
        // as children, hence the offset by the first visible position. The header counts as a
        // position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View tapRow(ListView list, int position) {
        View row = row(list, position);
        // The row's position is also passed as its id.
        list.performItemClick(row, position, position);
        idle();
        return row;
    }

    /** Clicks the visible view under root that shows text. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertTrue(text, view != null);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Invisible subtrees are skipped whole. The search is depth-first in child order and
        // returns the first match. contentEquals lets String text match any CharSequence the
        // TextView holds.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The URL last loaded into the open page. */
    static String pageUrl() {
        WebView web = activity.findViewById(R.id.MainwebView);
        // Gives null when the current screen has no MainwebView.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The bridge that the open page sees. */
    static JsLinkHandler bridge() {
        WebView web = activity.findViewById(R.id.MainwebView);
        // Gives the object the page registered under "WebViewJavascriptBridge", cast to
        // JsLinkHandler.
        return (JsLinkHandler) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
    }

    static Intent started() {
        // Each call takes the next started activity off Robolectric's queue, or gives null when
        // the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers yes to the dialog that shows. */
    static void confirm() {
        // Fails unless the latest alert dialog is still showing, then presses its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void back() {
        // Calls the activity's onKeyDown directly with only a key-down event, not dispatching the
        // key through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A drag across the view from (x0, y0) to (x1, y1). */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Sends one down event at t, ten evenly spaced moves 20 ms apart, then an up event at t +
        // 220 ms at the end point. Example: drag(v, 0, 0, 0, 300) moves y through 30, 60 and on to
        // 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
