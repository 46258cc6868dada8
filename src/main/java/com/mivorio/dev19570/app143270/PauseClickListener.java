/*
 * A click listener that forwards taps on the pause button to Podcast2151_Episode.pausePlayback.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

/** Pause button: pauses the displayed track if the service is playing it. */
final class PauseClickListener implements View.OnClickListener {
	private final Podcast2151_Episode activity;

	PauseClickListener(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pausePlayback();
	}
}
