/*
 * Animates the pull-to-refresh header from startScroll to targetScroll over about 190 ms on an
 * accelerate-decelerate curve. It reposts itself on the handler every 16 ms until the target is
 * reached or stop is called.
 */
package com.mivorio.dev19570.app143270;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class SmoothScrollRunnable implements Runnable {
    private final Interpolator interpolator;
    private boolean continueScroll;
    private int currentScroll;
    private final int startScroll;
    private long startTime;
    private final int targetScroll;
    private final Handler handler;
    final PullToRefreshBase refreshView;

    public SmoothScrollRunnable(PullToRefreshBase refreshView, Handler handler, int startScroll, int targetScroll) {
        this.refreshView = refreshView;
        continueScroll = true;
        startTime = -1L;
        currentScroll = -1;
        this.handler = handler;
        this.startScroll = startScroll;
        this.targetScroll = targetScroll;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public final void stop() {
        continueScroll = false;
        // Clearing the flag also covers a run already executing, while removing callbacks drops
        // any frame already posted.
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        // The first run only records the start time; movement begins on the following frame.
        if (startTime == -1L) {
            startTime = System.currentTimeMillis();
        } else {
            // Elapsed time is scaled to 0..1000 over 190 ms and clamped, so 95 ms gives 500 and
            // any later frame gives exactly 1000.
            long progress = Math.max(Math.min(((System.currentTimeMillis() - startTime) * 1000L) / 190L, 1000L), 0L);
            float distance = startScroll - targetScroll;
            int offset = Math.round(distance * interpolator.getInterpolation(progress / 1000F));
            // At progress 1000 the interpolation is 1, so currentScroll equals targetScroll and
            // reposting ends.
            currentScroll = startScroll - offset;
            refreshView.setHeaderScroll(currentScroll);
        }
        if (continueScroll && targetScroll != currentScroll) {
            handler.postDelayed(this, 16L);
        }
    }
}
