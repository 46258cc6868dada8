/*
 * Runnable that tells Podcast2151's list adapter its data changed, so every row is redrawn; it
 * does nothing when no adapter is set.
 */
package com.mivorio.dev19570.app143270;

import android.widget.BaseAdapter;

/** Redraws the rows of Podcast2151. */
class RefreshRunnable implements Runnable {
    private final Podcast2151 activity;

    RefreshRunnable(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
