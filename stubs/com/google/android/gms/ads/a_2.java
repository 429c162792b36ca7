/*
 * Stand-in for the ad service's listener, under the name the app calls: a() is the callback for
 * a loaded ad.
 */
package com.google.android.gms.ads;

public class a_2 {

    public void a() {
    }
}
