/*
 * Matches the two SetRingtoneService result actions; both branches are empty, and any other action
 * also does nothing.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop for results from SetRingtoneService. Both the success and
 * the error broadcast are ignored.
 */
public class PodcastSetRingtoneReceiver extends BroadcastReceiver {
    final Podcast2151 activity;

    /**
     * Creates new {@code PodcastSetRingtoneReceiver} for communication with the set ringtone
     * service.
     */
    public PodcastSetRingtoneReceiver(Podcast2151 activity) {
        super();

        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constants are on the left of equals, so a null action matches no branch instead of
        // throwing.
        String action = intent.getAction();
        if ("com.mivorio.dev19570.app143270.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the sound is set.
        } else if ("com.mivorio.dev19570.app143270.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }
}
