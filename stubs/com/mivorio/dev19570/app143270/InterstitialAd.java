// Stand-in for the Amazon Mobile Ads interstitial wrapper: always available; counts the shows, displays nothing.
package com.mivorio.dev19570.app143270;

import android.app.Activity;

public final class InterstitialAd extends InterstitialAdGate {
    int showCount;

    public InterstitialAd(String appKey) {
    }

    @Override
    protected boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean canShow(Activity activity) {
        showCount++;
        return true;
    }
}
