/*
 * Drives the app through TestApp's helpers and StubServer to check the shop WebView's link routing
 * and offline view, push registration and delivery, the notification switch in settings, the
 * bottom menu's response to a shrunk window, and the analytics log. Push intents reach
 * GCMIntentService through deliver, acting for the system. Results are read back from Robolectric
 * shadows: started activities and services, posted notifications, loaded URLs and log lines. Most
 * tests begin with start(), which rewrites the data and launches MainActivity; the tests that only
 * need the server call serve(). Background work is awaited with waitUntil, which keeps the main
 * looper turning between checks.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static jp.co.branenia.gentoshacomics.smartboys.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;

/** Shop, push, settings, keyboard, analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShopPushTest {

    /** The system's part: runs the app's push service with the intent. */
    private static void deliver(Intent intent) {
        // startCommand hands the intent to the service with flags 0 and start id 1. The handling
        // can finish after this returns, so callers use waitUntil before they assert on its
        // effects.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Reads every notification posted through the app's NotificationManager. Callers call it again
     * on each poll, so each call sees the current list.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Only the "message" extra is set and there is no "message_type". The base service therefore
     * routes the intent to onMessage rather than to onDeletedMessages.
     */
    private static Intent push(String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
    }

    @Test
    public void shopLoadsItsPageAndRoutesLinks() throws Exception {
        start();
        // click searches the visible views under the bottom menu for the one whose text is the tab
        // label.
        click(activity.findViewById(R.id.mainmenu), "ショップ");
        WebView shop = activity.findViewById(R.id.webViewShop);
        assertEquals(View.VISIBLE, shop.getVisibility());
        assertEquals(SITE + "/smartboys/webapp/shop/", shadowOf(shop).getLastLoadedUrl());
        WebViewClient client = shadowOf(shop).getWebViewClient();

        // Three kinds of link are checked. A mailto link opens an outside activity whose text
        // includes the device model. A foreign host also leaves the app. A link on SITE stays in
        // the shop view, which shows as its new last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(shop, "mailto:info@app.example"));
        Intent mail = started();
        assertEquals("mailto:info@app.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("モデル:"));
        assertTrue(client.shouldOverrideUrlLoading(shop, "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", started().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(shop, SITE + "/smartboys/item/1"));
        assertEquals(SITE + "/smartboys/item/1", shadowOf(shop).getLastLoadedUrl());

        // The error is reported before onPageFinished, as a WebView does for a failed load. After
        // both calls the offline view is expected to show.
        client.onReceivedError(shop, -2, "failed", SITE + "/smartboys/item/1");
        client.onPageFinished(shop, SITE + "/smartboys/item/1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoConnect).getVisibility());
        click(activity.findViewById(R.id.mainmenu), "ホーム");
        assertEquals(View.INVISIBLE, shop.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoConnect).getVisibility());

        click(activity.findViewById(R.id.mainmenu), "ショップ");
        // This time the failure is on the shop's own start page, and the user then moves to the
        // マイボ tab rather than home. The offline view must not carry over to that tab.
        client.onReceivedError(shop, -2, "failed", SITE + "/smartboys/webapp/shop/");
        client.onPageFinished(shop, SITE + "/smartboys/webapp/shop/");
        click(activity.findViewById(R.id.mainmenu), "マイボ");
        // The マイボ view may only become visible after further looper turns, so the test waits for
        // it instead of checking at once.
        waitUntil(() -> activity.findViewById(R.id.myboMainView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoConnect).getVisibility());
    }

    @Test
    public void startRegistersForPushOnceAndServerKeepsTheId() throws Exception {
        start();
        // start() asked for registration, and the registrar queued a REGISTRATION intent holding a
        // fresh random id. The test takes that intent and delivers it as the system would.
        Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
        deliver(registration);
        String regId = registration.getStringExtra("registration_id");
        // The server flag is set just before reg_id is stored, on the registering thread.
        waitUntil(() -> activity.getSharedPreferences("sumabo_pref", 0).contains("reg_id"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
        assertTrue(StubServer.registered.contains(regId));
        assertEquals(regId, GCMRegistrar.getRegistrationId(activity));
        assertEquals(regId, activity.getSharedPreferences("sumabo_pref", 0).getString("reg_id", null));

        // Preferences written in the first round persist within the test. The second launch must
        // see the stored id and queue no new registration service.
        start();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void registrationRetriesAfterAFailedAnswer() throws Exception {
        serve();
        // The server refuses the first registration request. register can only return true, and
        // the id can only be recorded, if ServerUtilities sends the request again.
        StubServer.failRegistrations(1);
        assertTrue(ServerUtilities.register(RuntimeEnvironment.getApplication(), "retried"));
        assertTrue(StubServer.registered.contains("retried"));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() throws Exception {
        serve();
        deliver(push("hello"));
        // Exactly one notification is expected, and it must carry the pushed text.
        waitUntil(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("hello", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchTurnsNotificationsOff() throws Exception {
        start();
        // RoboMenu lets onCreateOptionsMenu inflate without a real action bar. Selecting the
        // setting item starts settingsActivity, and that intent is used to build it.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.setting));
        Intent open = started();
        settingsActivity settings = Robolectric.buildActivity(settingsActivity.class, open).setup().get();
        CheckBoxPreference notify = (CheckBoxPreference) settings.findPreference("statusbar_notif");
        assertTrue(notify.isChecked());
        notify.setChecked(false);
        deliver(push("quiet"));
        // Waiting for this log line proves the message was handled. Without it, the empty list
        // checked below could mean only that the service had not run yet.
        waitUntil(() -> ShadowLog.getLogsForTag("GCMIntentService").stream()
                .anyMatch(item -> item.msg.equals("statusbar_setting_off")));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void keyboardHidesBottomMenuAndShowsItAgain() throws Exception {
        start();
        View menu = activity.findViewById(R.id.mainmenu);
        // A window 300 px shorter plays the soft keyboard's part under adjustResize. Restoring the
        // full height must bring the menu back.
        int height = activity.getWindow().getDecorView().getHeight();
        resizeWindow(height - 300);
        assertEquals(View.GONE, menu.getVisibility());
        resizeWindow(height);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** The system's part: with adjustResize, the soft keyboard shrinks the window. */
    private static void resizeWindow(int height) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Each idle runs 100 ms of the main looper and draws one frame. The second round gives the
        // layout pass, and anything it posts, time to take effect before the caller asserts.
        idle();
        idle();
    }

    @Test
    public void screensAndEventsReachAnalytics() throws Exception {
        // Clearing first means only this test's Analytics lines are searched.
        ShadowLog.clear();
        start();
        // The tap on row 2 of the トップ list is expected to send an event labelled with topic 103's
        // link. The list's header takes position 0.
        tapRow(page(activity, "トップ"), 2);
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            logged.append(item.msg).append('\n');
        }
        // The whole log is used as the failure message, so a failed run shows what was sent.
        assertTrue(logged.toString(), logged.toString().contains("start MainActivity"));
        assertTrue(logged.toString().contains("&cd=HomeView"));
        assertTrue(logged.toString().contains("&t=appview"));
        assertTrue(logged.toString().contains("&el=" + SITE + "/p/103"));
    }
}
