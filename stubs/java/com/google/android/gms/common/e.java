/*
 * Stand-in: Play services' "repairable" error, carrying its status code.
 */
package com.google.android.gms.common;

public class e extends Exception {
    private final int status;

    public e(int status) {
        this.status = status;
    }

    public int a() {
        return status;
    }
}
