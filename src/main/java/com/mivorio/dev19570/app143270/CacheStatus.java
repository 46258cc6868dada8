/*
 * Pairs each cache state with a string resource for its label, looked up through a Context at call
 * time. Renaming or removing a constant breaks CacheStatus.valueOf on names already written to
 * broadcasts or the index file.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;

/**
 * Download and playback state of a cached episode. The names travel as strings in broadcasts and
 * in the cache index file.
 */
public enum CacheStatus {
	NONE(R.string.cache_status_none),
	READY(R.string.cache_status_ready),
	QUEUED(R.string.cache_status_queued),
	DOWNLOADING(R.string.cache_status_downloading),
	DOWNLOADED(R.string.cache_status_downloaded),
	CANCELLED(R.string.cache_status_cancelled),
	ERROR(R.string.cache_status_error),
	PLAYING(R.string.cache_status_playing),
	PAUSED(R.string.cache_status_paused),
	STOPPED(R.string.cache_status_stopped),
	STREAMING(R.string.cache_status_streaming);

	private final int labelId;

	CacheStatus(int labelId) {
		this.labelId = labelId;
	}

	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
