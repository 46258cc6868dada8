/*
 * A cancel listener that clears Podcast2151.showingTrackInfo when the track info dialog is
 * dismissed with back, matching InfoOkListener for the OK path.
 */
package com.mivorio.dev19570.app143270;

import android.content.DialogInterface;

/** Back on the track info dialog: it is no longer showing. */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast2151 activity;

    InfoCancelListener(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
