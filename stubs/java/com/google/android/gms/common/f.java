/*
 * Stand-in for Play services' error dialog (a service that is not rebuilt): logs the status.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.util.Log;

public class f {
    public static void a(int status, Activity activity) {
        Log.w("PlayServices", "status " + status);
    }
}
