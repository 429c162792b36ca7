package com.telredor.ratingspeed;

class AdLoadedListener extends com.google.android.gms.ads.a_2 {

    final SpeedTestFragment fragment;

    AdLoadedListener(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    /**
     * After the superclass runs, the ad is shown only if showAdWhenLoaded is set, and adShown is
     * then recorded.
     */
    @Override
    public void a() {
        super.a();
        if (fragment.showAdWhenLoaded) {
            fragment.showAd();
            fragment.adShown = true;
        }
    }
}
