/*
 * Static lifecycle callbacks that the screens forward to, each passing the event on to the ad
 * classes. Create adds a banner from AdNetworkChain. Resume, pause and destroy call the matching
 * hooks of AdNetworkChain, AdFallbackManager and InterstitialSelector, and a back press hands the
 * selected interstitial to its shouldShow check. The start, stop, restart and pre-pause slots do
 * nothing.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' hook into the ads, one method per lifecycle slot. The per-network pause, resume
 * and release hooks are empty while those networks are switched off.
 */
final class ActivityLifecycleHelper {
    /**
     * Adds a banner to the content layout; a null layout means the screen shows none.
     */
    static void handleCreate(Activity activity, LinearLayout contentLayout) {
        if (contentLayout != null) {
            BannerController banner = new AdNetworkChain().nextBanner();
            // A null banner from nextBanner is skipped. NONE keeps the added banner in place
            // rather than sliding it out.
            if (banner != null) {
                banner.showAnimated(activity, contentLayout, AdContainer.NONE);
            }
        }
    }

    static void handleStart(Activity activity) {
    }

    static void handleResume(Activity activity) {
        AdNetworkChain.resetBanners();
        AdFallbackManager.inspectAds();
        InterstitialSelector.prepare();
    }

    static void beforePause() {
    }

    static void handlePause() {
        AdNetworkChain.resetNatives();
        AdFallbackManager.scanAds();
        InterstitialSelector.releaseInterstitial();
    }

    static void handleStop() {
    }

    static void handleDestroy() {
        AdNetworkChain.resetAll();
        AdFallbackManager.noop();
        InterstitialSelector.releaseAll();
    }

    static void handleRestart() {
    }

    /**
     * Leaving a screen is the event the interstitial gate counts.
     */
    static void handleBackPressed(Activity activity) {
        InterstitialAdGate interstitial = InterstitialSelector.selectAd();
        // Without a selected interstitial, the back press passes with no ad check at all.
        if (interstitial != null) {
            interstitial.shouldShow(activity);
        }
    }
}
