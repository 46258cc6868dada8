/*
 * Decides whether an interstitial may show, using a cooldown timestamp and an event countdown kept
 * in private shared preferences. Calls return false while the activity is null, isAvailable is
 * false or the cooldown has not passed. Past the cooldown each call spends one count, and a call
 * that finds the count at zero shows if the subclass's canShow agrees. A show starts a ten-minute
 * cooldown and seeds a fresh countdown.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialAdGate {
    boolean enabled = true;
    boolean shown;

    public InterstitialAdGate() {
    }

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity activity);

    public final boolean shouldShow(Activity activity) {
        boolean result;
        if(activity != null && this.isAvailable()) {
            boolean show = false;
            // A missing expiration reads as -1, so the first call is always past the cooldown.
            long expiration = activity.getSharedPreferences("com.mivorio.dev19570.app143270.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1L);
            long now = System.currentTimeMillis();
            boolean expired = false;
            if(now > expiration) {
                expired = true;
            }

            if(expired) {
                SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev19570.app143270.interstitial", Context.MODE_PRIVATE);
                int eventCount = 0;
                if(prefs != null) {
                    eventCount = prefs.getInt("interstitialAdEventCount", -1);
                    if(eventCount == -1) {
                        // First use seeds a count of 2 to 4 and this same call spends one: a seed
                        // of 3 means false for three calls and a show on the fourth.
                        eventCount = initEventCount(activity);
                    }
                }

                // Count down the remaining events; show once the count is used up.
                if(eventCount > 0) {
                    --eventCount;
                    saveEventCount(activity, eventCount);
                } else {
                    show = true;
                }

                // A slot the ad cannot take yet stays for the next call.
                show = show && this.canShow(activity);
                if(show) {
                    // 600000 ms is ten minutes; commit writes synchronously before the countdown
                    // is reseeded.
                    activity.getSharedPreferences("com.mivorio.dev19570.app143270.interstitial", Context.MODE_PRIVATE).edit().putLong("interstitialAdExpiration", System.currentTimeMillis() + 600000L).commit();
                    initEventCount(activity);
                }

                result = show;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    private static void saveEventCount(Activity activity, int count) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev19570.app143270.interstitial", Context.MODE_PRIVATE).edit();
        editor.putInt("interstitialAdEventCount", count);
        editor.commit();
    }

    private static int initEventCount(Activity activity) {
        byte minCount = 2;
        // nextInt(3) yields 0 to 2, so the count is 2 to 4.
        int count = (new Random()).nextInt(3) + minCount;
        saveEventCount(activity, count);
        return count;
    }
}
