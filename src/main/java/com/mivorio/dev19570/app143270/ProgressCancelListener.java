/*
 * Cancels the running info task, interrupting it if it has started, and clears runningTask and
 * pendingItem so later code sees no lookup in flight.
 */
package com.mivorio.dev19570.app143270;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog cancels the info task. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast2151 activity;

    ProgressCancelListener(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fields are cleared even when no task is left, for example when the dialog is
        // cancelled after the task has finished.
        if (activity.runningTask != null) {
            activity.runningTask.cancel(true);
        }
        activity.runningTask = null;
        activity.pendingItem = null;
    }
}
