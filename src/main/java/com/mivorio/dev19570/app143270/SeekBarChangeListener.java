/*
 * Connects the episode screen's seek bar to playback and caching; the bar's progress is a position
 * in milliseconds, formatted for display.
 */
package com.mivorio.dev19570.app143270;

import android.widget.SeekBar;

/**
 * Dragging the seek bar shows the time; letting go seeks the service (when it is on this track)
 * and stores the position with the cache entry.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	private final Podcast2151_Episode activity;

	SeekBarChangeListener(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code is ignored; only drags update the time label.
		if (fromUser) {
			activity.setTimeCurrent(FormatUtils.formatMillis(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The service is moved only when it is playing this episode, so a drag never moves another
		// track.
		if (activity.isCurrentTrackActive()) {
			activity.audioService.seekTo(seekBar.getProgress());
		}
		// The cache service may be unbound, in which case the position is not stored.
		if (activity.audioCacheService != null) {
			activity.audioCacheService.setProgress(activity.getCurrentFile(), seekBar.getProgress());
		}
	}
}
