/*
 * Removes the activity's progress dialog by its id; like other dialog calls, it must run on the UI
 * thread.
 */
package com.mivorio.dev19570.app143270;

/** No item to get info for: closes the progress dialog. */
final class PostNoItemRunnable implements Runnable {
    private final Podcast2151 activity;

    PostNoItemRunnable(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(Podcast2151.PROGRESS_DIALOG_ID);
    }
}
