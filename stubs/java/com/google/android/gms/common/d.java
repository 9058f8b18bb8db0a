/*
 * Stand-in: Play services' "not available" error.
 */
package com.google.android.gms.common;

public class d extends Exception {
}
