/*
 * Stores the bound playback service and both flags on the episode activity; when
 * serviceHoldsThisPlaylist() is true the activity adopts the service's playlist object before
 * loading the track, so later index checks against the playlist use the service's list. On
 * disconnect the field and both flags are cleared.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast2151_Episode to AudioService, taking over the service's playlist when it has the
 * same source, then shows the track against the service's state.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection {
	private final Podcast2151_Episode activity;

	EpisodeAudioServiceConnection(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((WeakBinder) binder).getTarget();
		activity.audioServiceConnected = activity.audioServiceBound = true;
		if (activity.serviceHoldsThisPlaylist()) {
			activity.playlist = activity.audioService.getPlaylist();
		}
		// With trackIndex -1 no track is loaded; only the progress display is updated.
		if (activity.trackIndex != -1) {
			activity.loadTrack(activity.trackIndex);
		} else {
			activity.updateProgress();
		}
		activity.updateMenuItems();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioService = null;
		activity.audioServiceConnected = activity.audioServiceBound = false;
	}
}
