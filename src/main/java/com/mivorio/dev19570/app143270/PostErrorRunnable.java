/*
 * Ends a failed info lookup: removes the activity's progress dialog by its id, then shows a long
 * toast with the error text, ": " and the item's title.
 */
package com.mivorio.dev19570.app143270;

import android.widget.Toast;

/** The info of the item could not be read: closes the progress dialog and says so. */
final class PostErrorRunnable implements Runnable {
    private final Podcast2151 activity;
    private final AudioItem item;

    PostErrorRunnable(Podcast2151 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(Podcast2151.PROGRESS_DIALOG_ID);
        Toast.makeText(activity, activity.getString(R.string.error_accessing_audio_file) + ": " + item.getTitle(), Toast.LENGTH_LONG).show();
    }
}
