/*
 * Drives the JavaScript bridge that an opened page sees, JsLinkHandler, with comma-separated
 * key=value messages chosen by linktype. It checks the effects on the activity: saved マイボ rows,
 * toasts, shown icons, started intents and the マイボ news list. Each test opens a page through
 * openPage first and reads saved rows back through a new MerchandiseDatabase, so assertions check
 * what the database returns.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static jp.co.branenia.gentoshacomics.smartboys.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page bridge and マイボ's news list. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** Opens a page and gives the bridge that it sees. */
    private static JsLinkHandler openPage() throws Exception {
        // Starts the app and taps position 2 of the トップ list, so a page is open before its bridge
        // is taken.
        start();
        tapRow(page(activity, "トップ"), 2);
        return bridge();
    }

    private static List<MyboEntry> saved() {
        // A new database object on each call returns the current rows, newest first, which later
        // assertions rely on.
        return new MerchandiseDatabase(activity).selectAll();
    }

    @Test
    public void pagesReachOnlyTheMethodsTheyCall() throws Exception {
        // A declared method must carry @JavascriptInterface exactly when its name is one of the
        // three listed, so page script reaches those three and no other. The method name is the
        // assertion message.
        for (java.lang.reflect.Method method : JsLinkHandler.class.getDeclaredMethods()) {
            assertEquals(method.getName(), java.util.Arrays.asList("sendMessage", "nowPgeInfo", "ShareText")
                    .contains(method.getName()), method.isAnnotationPresent(JavascriptInterface.class));
        }
    }

    @Test
    public void newsMessageSavesPageWithToast() throws Exception {
        // The news message carries thumbnail, date, title and URL. The saved row must map
        // thumbnail to image URL, newsTitle to title and newsURL to URL, and a toast confirms the
        // save.
        openPage().sendMessage("linktype=news,thumbnail=" + SITE + "/img/1.png,newsUpdate=" + TODAY
                + ",newsTitle=Title,newsURL=" + SITE + "/p/1");
        MyboEntry entry = saved().get(0);
        assertEquals(SITE + "/img/1.png|Title|" + SITE + "/p/1",
                entry.getImageUrl() + "|" + entry.getTitle() + "|" + entry.getUrl());
        assertEquals("マイボに保存しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mybookShowsIconsThatSaveAndShare() throws Exception {
        // A mybook message shows the favorite and share icons for the current page. Favorite saves
        // its title, and share sends title and URL joined by one space as the ACTION_SEND text.
        openPage().sendMessage("linktype=mybook,newsTitle=Title,newsURL=" + SITE + "/p/1");
        idle();
        View favorite = activity.findViewById(R.id.imageFavo);
        View share = activity.findViewById(R.id.imageShare);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        favorite.performClick();
        assertEquals("Title", saved().get(0).getTitle());
        share.performClick();
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Title " + SITE + "/p/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void movieMessageHandsTheMovieToThePlayer() throws Exception {
        JsLinkHandler bridge = openPage();
        // The movie file already exists in the package-named folder on external storage, so the
        // message goes straight to PlayActivity. The intent carries the file name and the
        // activity's intent key.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        dir.mkdirs();
        new File(dir, "e111.mp4").createNewFile();
        bridge.sendMessage("linktype=movie,movieURL=" + SITE + "/movie/e111.mp4,purchase=0,movieID=111,parent_id=10");
        Intent play = started();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("e111.mp4", play.getStringExtra("moviename"));
        assertEquals(activity.getIntentdata(), play.getStringExtra("intentkey"));
    }

    @Test
    public void shareMessagesStartTheirAppsOrTheirStorePages() throws Exception {
        JsLinkHandler bridge = openPage();
        // A title and URL containing '&', '?' and '#' check that the shared text arrives unchanged
        // after encoding.
        String text = "Q&A " + SITE + "/p/1?id=2#top";
        String page = ",newsTitle=Q&A,newsURL=" + SITE + "/p/1?id=2#top";
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String app : new String[] {"com.facebook.katana", "jp.naver.line.android"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app)), new ResolveInfo());
        }
        bridge.sendMessage("linktype=facebook" + page);
        assertEquals("market://details?id=com.facebook.katana", started().getDataString());
        bridge.sendMessage("linktype=line" + page);
        assertEquals("market://details?id=jp.naver.line.android", started().getDataString());
        // With checking off, twitter needs no installed app: the text travels as the text query
        // parameter of the started URI.
        shadowOf(activity.getApplication()).checkActivities(false);
        bridge.sendMessage("linktype=twitter" + page);
        assertEquals(text, Uri.parse(started().getDataString()).getQueryParameter("text"));
        shadowOf(activity.getPackageManager()).installPackage(
                new android.content.pm.PackageInfo() {{ packageName = "jp.naver.line.android"; }});
        bridge.sendMessage("linktype=line" + page);
        Uri line = Uri.parse(started().getDataString());
        assertEquals("line://msg/text/" + text, line.getScheme() + "://" + line.getAuthority() + line.getPath());
    }

    @Test
    public void backMessageRefreshesTheScreen() throws Exception {
        // A back message clears the loaded page, so the page URL reads null once idle() has run.
        openPage().sendMessage("linktype=back");
        idle();
        assertEquals(null, pageUrl());
    }

    @Test
    public void myboNewsListOpensAndDeletesSavedPages() throws Exception {
        JsLinkHandler bridge = openPage();
        // insertMybo is called directly here; the reflection test above keeps it out of page
        // script's reach.
        bridge.insertMybo("newsTitle=first,newsURL=" + SITE + "/p/1");
        bridge.insertMybo("newsTitle=second,newsURL=" + SITE + "/p/2");
        click(activity.findViewById(R.id.mainmenu), "マイボ");
        waitUntil(() -> activity.findViewById(R.id.myboMainView).getVisibility() == View.VISIBLE);
        click(activity.findViewById(R.id.myboMainView), "ニュース");
        ListView list = activity.findViewById(R.id.listView1);
        // Newest first: the second insert is row 0 of the database result, and list position 1
        // therefore opens /p/1.
        assertEquals("second", saved().get(0).getTitle());
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, 1);
        WebView mybo = activity.findViewById(R.id.webViewMybo);
        assertEquals(SITE + "/p/1", shadowOf(mybo).getLastLoadedUrl());
        assertEquals(View.VISIBLE, mybo.getVisibility());
        WebViewClient client = shadowOf(mybo).getWebViewClient();
        // Links on the same site stay in the マイボ web view (false). Other hosts go to an outside
        // activity (true) as a started intent.
        assertFalse(client.shouldOverrideUrlLoading(mybo, SITE + "/p/3"));
        assertTrue(client.shouldOverrideUrlLoading(mybo, "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", started().getDataString());
        // back() hides the マイボ web view and stays on the list.
        back();
        assertEquals(View.INVISIBLE, mybo.getVisibility());

        // The delete button of a row has its row position as view id. confirm() accepts the
        // question before the row disappears.
        row(list, 1).findViewById(1).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // A long press is the second way to delete, also behind a confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        confirm();
        assertEquals(0, list.getAdapter().getCount());

        click(activity.findViewById(R.id.myboMainView), "ヘルプ");
        assertEquals(SITE + "/smartboys/news/help/", shadowOf(mybo).getLastLoadedUrl());
        assertEquals(View.VISIBLE, mybo.getVisibility());
    }

    @Test
    public void parametersLaterKeyWinsMissingKeysAreEmpty() throws Exception {
        JsLinkHandler bridge = openPage();
        // A repeated key takes the later value, and a missing key reads as an empty string. So
        // ShareText is "b u" here, and a single space when title and URL are both absent; a news
        // insert without image or URL saves empty strings.
        bridge.nowPgeInfo("linktype=mybook,newsTitle=a,newsURL=u,newsTitle=b");
        assertEquals("b u", bridge.ShareText());
        bridge.nowPgeInfo("linktype=mybook");
        assertEquals(" ", bridge.ShareText());
        bridge.insertMybo("linktype=news,newsTitle=t");
        MyboEntry entry = saved().get(0);
        assertEquals("|t|", entry.getImageUrl() + "|" + entry.getTitle() + "|" + entry.getUrl());
        // Deleting an id that matches no row returns 0 and leaves the one saved row in place.
        assertEquals(0, new MerchandiseDatabase(activity).deleteData(999));
        assertEquals(1, saved().size());
    }
}
