/*
 * Stand-in for the Play services security provider installer (a service that is not rebuilt):
 * the provider here is the platform's own, so there is nothing to install.
 */
package com.google.android.gms.c;

import android.content.Context;

public class a_2 {
    public static void a(Context context)
            throws com.google.android.gms.common.e, com.google.android.gms.common.d {
    }
}
