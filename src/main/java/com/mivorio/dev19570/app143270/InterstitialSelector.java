package com.mivorio.dev19570.app143270;

import java.util.Random;

/**
 * Chooses an interstitial by matching a 0–99 roll against cumulative cut-offs. Only the amazon
 * slot is ever assigned, so it spans the whole range. All state is static.
 */
public final class InterstitialSelector {
    private static InterstitialAd interstitialAd;
    /**
     * A value of -1 means unset. Only amazonPercentage and amazonOff are assigned in this class.
     */
    private static int amazonPercentage = -1;

    private static int amazonOff = -1;

    private static boolean initialized = false;

    /**
     * Returns the shared InterstitialAd with shown already set to true. With amazonOff at 100,
     * every roll from 0 to 99 selects it.
     */
    public static InterstitialAdGate selectAd() {
        InterstitialAdGate interstitial = null;
        // get random number from zero and 99
        int nRandomValue = (new Random()).nextInt(100);
    	/*
		 * If all the percentages from one to 100 are not 100 percent, we must calculate them.
		 */
        if (amazonPercentage != 100) {
            amazonPercentage = 100;
        }
        /*
                At this point, we have set the percentage for each network, if that was needed.
                The code has put each network at the first percentage to make the math simpler...
                values from 1 to the percentage defined is the minimum value that equals that network.
            */
        if (!initialized) {
            int prevCutOff = 0;
            // Amazon is the first slot, so its cut-off is 0 + 100 = 100.
            amazonOff = amazonPercentage + prevCutOff;
            prevCutOff = amazonPercentage;
        }
        if (nRandomValue < amazonOff) {
            if (interstitialAd == null) {
                // Created on first selection and reused by every later call.
                interstitialAd = new InterstitialAd("YOUR_APP_KEY");
            }
            interstitial = interstitialAd;
        }
        if (interstitial != null) {
            // Unlike the banner path, shown is set to true before the ad is returned.
            interstitial.shown = true;
        }
        return interstitial;
    }

    static void clearAll() {
    }

    static void prepare() {
    }

    static void releaseInterstitial() {
    }

    static void releasePopup() {
    }

    static void prepareAll() {
    }

    static void releaseAll() {
    }

}
