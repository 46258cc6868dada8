/*
 * Clears the status line first, then lets the activity refill it from the cache state of the file
 * it shows.
 */
package com.mivorio.dev19570.app143270;

/** Posted after a DELETED broadcast: replaces the "deleted" text with the track's cache status. */
final class StatusClearTask implements Runnable {
	private final EpisodeAudioCacheServiceReceiver receiver;

	StatusClearTask(EpisodeAudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.setStatusText("");
		receiver.activity.updateTrackStatus(receiver.activity.getCurrentFile());
	}
}
