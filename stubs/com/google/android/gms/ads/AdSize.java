/*
 * Stand-in for the ad service's banner sizes: only the size the app asks for, under the name it
 * calls.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner. */
    public static final AdSize g = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
