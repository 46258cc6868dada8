/*
 * A listener that sets a view to GONE when its animation ends, and ignores start and repeat
 * events. It reaches the view through a WeakReference, so a pending animation does not keep a
 * discarded view reachable.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the view (GONE) when the animation ends. Weak, like AnimationRunnable.
 */
final class HideOnAnimationEndListener implements Animation.AnimationListener {
    private final WeakReference<View> viewRef;

    HideOnAnimationEndListener(View view) {
        viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View view = viewRef.get();
        // If the view has already been collected, the end event does nothing.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
