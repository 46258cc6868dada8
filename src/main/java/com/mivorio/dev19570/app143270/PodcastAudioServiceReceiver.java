/*
 * Mirrors audio service broadcasts onto the activity. State changes redraw the list, position
 * updates move the seek bar and the current-time text, and errors replace the track title. Every
 * action sits behind isPlayingPlaylist, which is checked once per broadcast before the action is
 * looked at. It writes the activity's currentTimeView field and reads seekBar.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Acts on audio service broadcasts only while the service holds this playlist's source; broadcasts
 * about other sources are dropped.
 */
public class PodcastAudioServiceReceiver extends BroadcastReceiver {
    final Podcast2151 activity;

    /**
     * Creates a receiver for broadcasts from the audio service.
     */
    public PodcastAudioServiceReceiver(Podcast2151 activity) {
        super();

        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev19570.app143270.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if ( listAdapter != null ) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev19570.app143270.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The list doesn't show the now playing text.
            } else if ("com.mivorio.dev19570.app143270.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored when no seek bar is attached; onStop sets seekBar
                // to null.
                if (activity.seekBar != null) {
                    // A missing extra gives 0, which moves the bar to the start; the same value
                    // sets both the progress and the text, so the two stay in one unit.
                    int time = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(time);
                    String timeText = FormatUtils.formatMillis(time);
                    if (activity.currentTimeView == null) {
                        // Looked up once and cached on the activity; if the layout has no such
                        // view, the lookup repeats on every update.
                        activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                    }
                    if ( activity.currentTimeView != null ) {
                        activity.currentTimeView.setText(timeText);
                    }
                }
            } else if ("com.mivorio.dev19570.app143270.broadcast.TRACK_CHANGED".equals(action)) {
                // The list is refreshed through state changes.
            } else if ("com.mivorio.dev19570.app143270.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE");
                // The error text replaces the title and, through statusText, is saved with the
                // instance state.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
