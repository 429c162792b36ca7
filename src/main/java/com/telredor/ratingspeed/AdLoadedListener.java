package com.telredor.ratingspeed;

class AdLoadedListener extends com.google.android.gms.ads.a_2 {

    final SpeedTestFragment fragment;

    AdLoadedListener(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    /**
     * After the superclass runs, the ad is shown only if resumed is set, and adRequested is
     * then recorded.
     */
    @Override
    public void a() {
        super.a();
        if (fragment.resumed) {
            fragment.showAds();
            fragment.adRequested = true;
        }
    }
}
