/*
 * Restores the scroll position of the track info view from Podcast2151.trackInfoScrollY. The value
 * is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev19570.app143270;

import android.widget.ScrollView;

/** Puts the track info text back at the scroll offset saved with the instance state. */
final class ScrollToBottomRunnable implements Runnable {
    private final Podcast2151 activity;
    private final ScrollView scroller;

    ScrollToBottomRunnable(Podcast2151 activity, ScrollView scroller) {
        this.activity = activity;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        scroller.scrollTo(0, activity.trackInfoScrollY);
    }
}
