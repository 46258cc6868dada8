/*
 * Single switch checked before a banner is shown; it never refuses an activity.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;

final class AdSettings {
    /**
     * Banners are always allowed; the app has no ad-free switch.
     */
    static boolean canShowBanner(Activity activity) {
        return true;
    }
}
