/*
 * Stand-in for the GCM client's registrar (a push service that is not rebuilt). As GCM would,
 * register hands a new registration id to the app's GCMIntentService; the id and the
 * "registered on the server" mark are kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(serviceName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No GCMIntentService in the manifest", e);
        }
    }

    public static void register(Context context, String... senderIds) {
        context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
                .putExtra("registration_id", UUID.randomUUID().toString()));
    }

    public static void unregister(Context context) {
        context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
                .putExtra("unregistered", context.getPackageName()));
    }

    /** Nothing is held for the activity, so nothing is let go. */
    public static void onDestroy(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static ComponentName serviceName(Context context) {
        return new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
