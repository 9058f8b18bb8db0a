/*
 * Covers マイボ's movie catalog end to end: categories, stories and parts with their marks, downloads
 * into the app's external-storage folder through a tmp subfolder, playback through the local HTTP
 * server, deletion, and the storage checks made before a download. Device storage is set through
 * ShadowEnvironment and ShadowStatFs. marks() folds a row's title, image alpha and visible icons
 * into one string, so a whole row is compared at once.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static jp.co.branenia.gentoshacomics.smartboys.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.galreno.download.DownloadTask;
import jp.galreno.httpsever.HttpServer;
import jp.galreno.httpsever.ServerConfig;
import jp.galreno.purchase.util.PurchaseStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** マイボ's movies, bought, downloaded, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    /** Starts the app with the given storage and opens マイボ's movie list. */
    private static ListView openMybo(String state, int freeBlocks, String... bought) throws Exception {
        // Storage is set after start and before マイボ opens, and later downloads are checked against
        // it.
        start(bought);
        storage(state, freeBlocks);
        click(activity.findViewById(R.id.mainmenu), "マイボ");
        waitUntil(() -> activity.findViewById(R.id.myboMainView).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.listView1);
    }

    /** The device's part: external storage and its free blocks of 4096 bytes. */
    private static void storage(String state, int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(state);
        // All three counts take the same figure. At 4096 bytes a block, 20000 blocks is about 82
        // MB, and 100 blocks, about 410 KB, is refused as too little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
    }

    private static ListView openMybo(String... bought) throws Exception {
        // Default storage: mounted, with 20000 free blocks.
        return openMybo(Environment.MEDIA_MOUNTED, 20000, bought);
    }

    private static File movie(String name) {
        // Movies sit in a package-named folder under external storage; its tmp subfolder holds a
        // download until it completes.
        return new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/" + name);
    }

    private static String marks(ListView list, int position) {
        View row = row(list, position);
        // The delete button's view id equals the row position, so findViewById(position) finds it.
        return ((TextView) row.findViewById(R.id.text)).getText() + ":"
                + ((ImageView) row.findViewById(R.id.image)).getImageAlpha()
                + (row.findViewById(R.id.imageCloud).getVisibility() == View.VISIBLE ? " cloud" : "")
                + (row.findViewById(R.id.imageRightArrow).getVisibility() == View.VISIBLE ? " arrow" : "")
                + (row.findViewById(position).getVisibility() == View.VISIBLE ? " delete" : "");
    }

    @Test
    public void catalogListsCategoriesStoriesAndOrderedParts() throws Exception {
        ListView list = openMybo();
        // 255 is full image alpha and 100 the dimmed look of an unbought part. Cloud shows a movie
        // not yet downloaded, arrow a row that opens another list, and delete a movie that is
        // downloaded.
        assertEquals("c10:255 arrow|c20:255 arrow", marks(list, 0) + "|" + marks(list, 1));
        tapRow(list, 0);
        assertEquals("c10", ((TextView) activity.findViewById(R.id.textViewHead)).getText().toString());
        assertEquals("s11:255 cloud|s12:255 arrow", marks(list, 0) + "|" + marks(list, 1));
        tapRow(list, 1);
        // Story s12's parts come in order e121 to e124, and only e122 and e123, whose products are
        // not bought, are dimmed.
        assertEquals("e121:255 cloud|e122:100|e123:100|e124:255 cloud",
                marks(list, 0) + "|" + marks(list, 1) + "|" + marks(list, 2) + "|" + marks(list, 3));
        // back() from a part list returns to the stories, and again to the categories, with the
        // earlier rows as before.
        back();
        tapRow(list, 2);
        assertEquals("e131:255 cloud|e132:255 cloud", marks(list, 0) + "|" + marks(list, 1));
        back();
        assertEquals("s11:255 cloud", marks(list, 0));
        back();
        assertEquals("c10:255 arrow", marks(list, 0));
    }

    @Test
    public void unpaidPurchaseLeavesListAndBoughtOnePlays() throws Exception {
        ListView list = openMybo();
        tapRow(list, 0);
        tapRow(list, 1);
        tapRow(list, 1);
        // The purchase is never completed, so no player starts and the part stays unbought and
        // dimmed.
        assertNull(started());
        assertFalse(PurchaseStore.getInstance().isPurchased("product122"));
        assertEquals("e122:100", marks(list, 1));

        // After starting again with product122 bought, the same part shows at full alpha with a
        // cloud, and a tap downloads it and then plays it.
        list = openMybo("product122");
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals("e122:255 cloud", marks(list, 1));
        tapRow(list, 1);
        waitUntil(() -> movie("e122.mp4").exists());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("e122.mp4", started().getStringExtra("moviename"));
    }

    @Test
    public void downloadPlaysAndServesTheMovie() throws Exception {
        ListView list = openMybo();
        tapRow(list, 0);
        // The second tap, on story s11, downloads its movie and then starts the player.
        tapRow(list, 0);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = started();
        // The finished file holds the served bytes and the tmp copy is gone, so the row now offers
        // delete.
        assertEquals("movie 111", new String(Files.readAllBytes(movie("e111.mp4").toPath()), StandardCharsets.UTF_8));
        assertFalse(movie("tmp/e111.mp4").exists());
        assertEquals("s11:255 delete", marks(list, 0));

        ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class, play).setup();
        VideoView video = player.get().findViewById(R.id.video43);
        assertEquals("http://127.0.0.1:21234/e111.mp4", shadowOf(video).getVideoURIString());
        assertEquals("movie 111", fetch("http://127.0.0.1:21234/e111.mp4"));
        player.pause().stop().destroy();
        assertEquals(-1, status("http://127.0.0.1:21234/e111.mp4"));

        // A wrong intentkey makes the player refuse: it finishes at once and shows a toast.
        PlayActivity refused = Robolectric.buildActivity(PlayActivity.class,
                new Intent(play).putExtra("intentkey", "forged")).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals("起動できません。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedVideosAfterPlayReopenTheCategory() throws Exception {
        start();
        storage(Environment.MEDIA_MOUNTED, 20000);
        tapRow(page(activity, "トップ"), 2);
        bridge().sendMessage(
                "linktype=movie,movieURL=" + SITE + "/movie/e211.mp4,purchase=0,movieID=211,parent_id=20");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = started();
        // A movie sent from a page gets displaymode 2. When playback completes and the dialog is
        // confirmed, the player returns RESULT_OK, and the main activity then opens マイボ on c20,
        // matching parent_id=20.
        assertEquals(2, play.getIntExtra("displaymode", 0));
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video43);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myboMainView).getVisibility());
        assertEquals("c20", ((TextView) activity.findViewById(R.id.textViewHead)).getText().toString());
    }

    @Test
    public void failedCancelledOrImpossibleDownloadsSaySo() throws Exception {
        // Removed storage is refused first, then 100 free blocks are refused as too small, each
        // with its own toast.
        ListView list = openMybo(Environment.MEDIA_REMOVED, 20000);
        tapRow(list, 0);
        tapRow(list, 0);
        assertEquals("外部メモリがありません。", ShadowToast.getTextOfLatestToast());
        storage(Environment.MEDIA_MOUNTED, 100);
        tapRow(list, 0);
        assertEquals("メモリ容量が不足しています。", ShadowToast.getTextOfLatestToast());

        storage(Environment.MEDIA_MOUNTED, 20000);
        // With the served file deleted the download fails, and the tmp file does not remain.
        new File(data, "movie/e111.mp4").delete();
        tapRow(list, 0);
        waitUntil(() -> "ダウンロードに失敗しました。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(movie("tmp/e111.mp4").exists());

        // A 32 MB body (32 << 20 = 33,554,432 bytes) keeps the download running long enough to
        // cancel. The loop waits up to about 5 seconds for bytes to appear in tmp before it
        // presses the dialog's negative button.
        Files.write(new File(data, "movie/e111.mp4").toPath(), new byte[32 << 20]);
        list.performItemClick(row(list, 0), 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5000 && movie("tmp/e111.mp4").length() == 0; i++) {
            Thread.sleep(1);
        }
        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "ダウンロードをキャンセルしました。".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling removes the tmp file, leaves no finished movie and starts no player.
        assertFalse(movie("tmp/e111.mp4").exists());
        assertFalse(movie("e111.mp4").exists());
        assertNull(started());
    }

    @Test
    public void downloadedMovieIsDeletedAfterConfirm() throws Exception {
        ListView list = openMybo();
        // Files created by hand count as downloaded, so the rows show delete without any download.
        movie("").mkdirs();
        movie("e111.mp4").createNewFile();
        movie("e121.mp4").createNewFile();
        tapRow(list, 0);
        assertEquals("s11:255 delete", marks(list, 0));
        // A long press on a story deletes its downloaded movie after confirmation and puts the
        // cloud mark back.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        confirm();
        assertFalse(movie("e111.mp4").exists());
        assertEquals("削除しました。", ShadowToast.getTextOfLatestToast());
        assertEquals("s11:255 cloud", marks(list, 0));

        tapRow(list, 1);
        assertEquals("e121:255 delete", marks(list, 0));
        // The part's delete button has view id 0 because the row sits at position 0.
        row(list, 0).findViewById(0).performClick();
        confirm();
        assertFalse(movie("e121.mp4").exists());
        assertEquals("e121:255 cloud", marks(list, 0));
    }

    @Test
    public void downloadTaskReaches100OnlyWithTheWholeFile() throws Exception {
        serve();
        File file = new File(data, "downloaded.mp4");
        // The served movie is 9 bytes, so a full download ends at 100. A missing file stays at 0,
        // and a task cancelled before execute stays below 100.
        DownloadTask whole = new DownloadTask(SITE + "/movie/e111.mp4", file);
        whole.execute();
        waitUntil(() -> whole.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(100, whole.getProgressPercent());
        assertEquals(9, file.length());
        DownloadTask missing = new DownloadTask(SITE + "/movie/none.mp4", file);
        missing.execute();
        waitUntil(() -> missing.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(0, missing.getProgressPercent());
        DownloadTask cancelled = new DownloadTask(SITE + "/movie/e111.mp4", file);
        cancelled.cancel(true);
        cancelled.execute();
        idle();
        assertTrue(cancelled.getProgressPercent() < 100);
    }

    @Test
    public void httpServerServesItsFolderAndStops() throws Exception {
        File dir = new File("target/served");
        dir.mkdirs();
        Files.write(new File(dir, "a.mp4").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // This is the same port the player uses. A missing file gets 404, and nothing listens
        // after stop.
        HttpServer.start(new ServerConfig("127.0.0.1", 21234, dir));
        assertEquals("abc", fetch("http://127.0.0.1:21234/a.mp4"));
        assertEquals(404, status("http://127.0.0.1:21234/b.mp4"));
        HttpServer.stop();
        assertEquals(-1, status("http://127.0.0.1:21234/a.mp4"));
    }

    @Test
    public void purchaseStoreRules() {
        PurchaseStore store = PurchaseStore.getInstance();
        // The store is a process-wide singleton, so load() resets it before the checks.
        // Registering twice keeps one entry, and a second load() forgets both the list and the
        // purchase state.
        store.load();
        store.registerProduct("p1");
        store.registerProduct("p1");
        assertEquals(1, store.getSkuList().size());
        assertFalse(store.isPurchased("p1"));
        store.setPurchased("p1", true);
        assertTrue(store.isPurchased("p1"));
        store.load();
        assertFalse(store.isPurchased("p1"));
        assertTrue(store.getSkuList().isEmpty());
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Reads the whole body as UTF-8; an error status makes getInputStream throw.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The answer's status, or -1 when nothing listens. */
    private static int status(String url) throws Exception {
        try {
            // Only a refused connection maps to -1; any other IOException still propagates.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (ConnectException e) {
            return -1;
        }
    }
}
