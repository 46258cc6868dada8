/*
 * Gate for the animated banner slide-out that says yes for every activity.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;

final class AdAnimationSettings {
    /**
     * The timed slide-out of an added banner is always allowed.
     */
    static boolean canAnimate(Activity activity) {
        return true;
    }
}
