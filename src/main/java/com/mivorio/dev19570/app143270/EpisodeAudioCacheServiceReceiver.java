/*
 * Dispatches cache-service broadcasts for the episode activity by action string; each file-level
 * branch first needs a non-empty file extra equal to activity.getCurrentFile(), so broadcasts for
 * other episodes change nothing. DOWNLOADED and ALREADY_IN_CACHE share one branch that hides the
 * download bar and then either starts playback or records DOWNLOADED; the other branches update
 * the status text and menu.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Handles broadcasts from the audio cache service.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and views every branch reads and writes; StatusClearTask is given
	 * this receiver rather than the activity.
	 */
	final Podcast2151_Episode activity;

	/**
	 * @param activity new value of this.activity
	 */
	public EpisodeAudioCacheServiceReceiver(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch, since each test calls equals on the literal.
		String action = intent.getAction();
		
		// Index has finished loading
		if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
			// This literal must stay equal to AUDIO_CACHE_FILE in the activity. Otherwise a
			// finished load of this activity's cache is not recognised.
			if (filename != null && filename.equals("Podcast2151_cache.dat")) {
				// Only the menu is refreshed here; status and position are not reread.
				activity.refreshMenu();
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			// A missing or empty FROM_URI leaves the broadcast ignored, as in every later branch.
			if (fromUri != null && fromUri.length() > 0) {
				// Broadcasts for any file other than the displayed one are ignored.
				if (fromUri.equals(activity.getCurrentFile())) {
					// DOWNLOADING only refreshes the menu; the displayed status is not changed
					// here.
					activity.refreshMenu();
				}
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev19570.app143270.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
					// The bar is looked up once and kept in the activity field; if the layout
					// lacks it, it stays null and only the menu is refreshed.
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
					activity.refreshMenu();
					// Check auto-play flag, then play file
					if (intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false)) {
						// The PLAY intent is built first but handed to startAudioService only
						// after the status, cache record and a bound service's playlist are
						// updated.
						Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.PLAY", null, activity, AudioService.class);
						activity.setStatus(CacheStatus.PLAYING);
						if (fromUri != null && activity.audioCacheService != null && activity.playlist != null) {
							// -1 means no playback service is bound. In that case only the status
							// is updated and the stored position is kept; otherwise the position
							// is replaced with the service's current one.
							int pos = activity.audioService != null ? activity.audioService.getPosition() : -1;
							if (pos != -1) {
								activity.audioCacheService.updateItem(fromUri, pos, CacheStatus.PLAYING);
							} else {
								activity.audioCacheService.setStatus(fromUri, CacheStatus.PLAYING);
							}
						}
						// Player type 2 is the value EpisodeAudioServiceReceiver requires before
						// it applies state changes to this screen.
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", activity.trackIndex);
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
						// setPlaylist, reset and setActive run only on a bound service; without
						// one, the intent alone carries the track index.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.reset();
							activity.audioService.setActive(true);
						}
						activity.startAudioService(serviceIntent);
					} else {
						// Without AUTOPLAY the episode is shown and stored as DOWNLOADED, with the
						// same position rule as the playback path.
						activity.setStatus(CacheStatus.DOWNLOADED);
						if (fromUri != null && activity.audioCacheService != null && activity.playlist != null) {
							int pos = activity.audioService != null ? activity.audioService.getPosition() : -1;
							if (pos != -1) {
								activity.audioCacheService.updateItem(fromUri, pos, CacheStatus.DOWNLOADED);
							} else {
								activity.audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
					activity.setStatusText(context.getString(R.string.status_deleted));
					// Without a handler the deleted text is not cleared by this code.
					if (activity.handler != null) {
						// The "deleted" text is cleared after 4500 ms (4.5 s) by StatusClearTask.
						activity.handler.postDelayed(new StatusClearTask(this), 4500);
					}
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
					// CANCELLED changes only the displayed status; nothing is written to the cache
					// service here.
					activity.setStatus(CacheStatus.CANCELLED);
					activity.refreshMenu();
				}
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
					// A non-empty ERROR_MESSAGE is shown through the error_message format string
					// instead of the ERROR label; the status is then not set to ERROR.
					String message = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						activity.setStatusText(context.getString(R.string.error_message, message));
					} else {
						activity.setStatus(CacheStatus.ERROR);
					}
					activity.refreshMenu();
				}
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the file under the FILE extra, not FROM_URI.
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILE");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
					String statusString = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.STATUS");
					if (statusString != null) {
						// CacheStatus.valueOf throws IllegalArgumentException for a name that is
						// not a CacheStatus constant.
						CacheStatus status = CacheStatus.valueOf(statusString);
						activity.setStatus(status);
						activity.refreshMenu();
					}
				}
			}
		}
	}
}
