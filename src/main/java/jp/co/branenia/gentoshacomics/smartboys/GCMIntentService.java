/*
 * Receives push events from the GCM client library and turns each incoming message into a
 * status-bar notification. The registered and unregistered callbacks pass the registration ID to
 * ServerUtilities, and unregistration is sent only when GCMRegistrar records the device as
 * registered on the server. Errors and deleted-message events are only logged. Notifications
 * follow the statusbar_notif preference and all share one ID, so a new message replaces the one
 * still showing.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * GCMで通知を受ける
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Passes the sender ID string to the GCM base service.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		// Returns the base class's answer unchanged, so its decision whether to retry stands.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");
		String action = intent.getAction();
		// Starts empty, so an intent with any other action still gives a notification, only with
		// empty text; a RECEIVE intent that lacks the message extra gives null.
		String message = "";
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			message = intent.getStringExtra("message");
		}
		Log.i("GCMIntentService", "Received message is " + message);
        showStatusNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i("GCMIntentService", "Ignoring unregister callback");
		}
	}

    /**
     * ステータスバーにGCMのメッセージを表示してみる
     */
    private static void showStatusNotification(Context context, String msg) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true, so notifications appear until the user turns the setting off.
        boolean statusbarFlag = prefs.getBoolean("statusbar_notif", true);

        if(!statusbarFlag){
            Log.i("GCMIntentService", "statusbar_setting_off");
            return;
        }
        final String title = context.getString(R.string.app_name);

        Intent mIntent = new Intent(context, MainActivity.class);
        // Request code 999 with FLAG_ONE_SHOT: the pending intent that opens MainActivity can be
        // sent only once.
        PendingIntent pi = PendingIntent.getActivity(context, 999, mIntent, PendingIntent.FLAG_ONE_SHOT);

        // Notificationを作成する
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg);
        builder.setContentIntent(pi);
        //タップで通知を消す
        builder.setAutoCancel(true);

        // Notificationを作成する
        final Notification myNotification = builder.build();
        // A fixed ID, so each notify call replaces the previous notification instead of adding
        // another.
        final int NOTIFICATION_ID = 989;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // 通知を実行する
        notificationManager.notify(NOTIFICATION_ID, myNotification);
    }
}
