/*
 * A button listener that clears Podcast2151.showingTrackInfo whichever button was pressed;
 * together with InfoCancelListener it covers the button and back paths.
 */
package com.mivorio.dev19570.app143270;

import android.content.DialogInterface;

/** OK on the track info dialog: it is no longer showing. */
final class InfoOkListener implements DialogInterface.OnClickListener {
    private final Podcast2151 activity;

    InfoOkListener(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
