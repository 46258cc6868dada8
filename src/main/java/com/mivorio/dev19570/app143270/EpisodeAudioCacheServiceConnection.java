/*
 * Stores the bound cache service and a connected flag on the episode activity, then selects the
 * index file and refreshes the status, saved position and menu for getCurrentFile(); on disconnect
 * the field and flag are cleared.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast2151_Episode to AudioCacheService, selects the cache index file (so it is
 * loaded) and shows the track's cache status and stored position.
 */
final class EpisodeAudioCacheServiceConnection implements ServiceConnection {
	private final Podcast2151_Episode activity;

	EpisodeAudioCacheServiceConnection(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
		activity.cacheServiceConnected = true;
		// The receiver's LOADED branch refreshes the menu again once loading of this same file
		// finishes.
		activity.audioCacheService.selectFile(Podcast2151_Episode.AUDIO_CACHE_FILE);
		activity.updateTrackStatus(activity.getCurrentFile());
		activity.showSavedProgress(activity.getCurrentFile());
		activity.refreshMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioCacheService = null;
		activity.cacheServiceConnected = false;
	}
}
