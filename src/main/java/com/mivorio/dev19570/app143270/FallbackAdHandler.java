/*
 * A single-method callback through which a banner hands back the view whose ad failed.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

/**
 * Told by a banner whose ad failed in the given view, so that the next network is shown there.
 */
public interface FallbackAdHandler {
    void showFallbackAd(View failedView);
}
