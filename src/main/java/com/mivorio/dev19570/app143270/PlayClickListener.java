/*
 * A click listener that calls startPlayback with the activity's playMode field, read at click
 * time, so later changes to that field apply to the next tap.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

/** Play button: starts the displayed track in the user's default play mode. */
final class PlayClickListener implements View.OnClickListener {
	private final Podcast2151_Episode activity;

	PlayClickListener(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startPlayback(activity.playMode);
	}
}
