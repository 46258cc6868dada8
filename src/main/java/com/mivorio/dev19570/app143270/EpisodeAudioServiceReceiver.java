/*
 * Applies playback-service broadcasts to the episode screen: state changes drive the play buttons,
 * ticker, progress and status only when they concern the displayed track; position changes move
 * the seek bar and are saved to the cache service; a track change loads the new track.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the audio playback service.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {

	final Podcast2151_Episode activity;

	/**
	 * @param activity new value of this.activity
	 */
	public EpisodeAudioServiceReceiver(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Playback state change
        if ("com.mivorio.dev19570.app143270.broadcast.STATE_CHANGED".equals(action)) {
			// PlaybackState.valueOf is applied to this string in each branch test, so the STATE
			// extra must name a PlaybackState constant.
			String playerStateSt = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.STATE");
			// A missing PLAYER_TYPE reads as 0, which fails the type-2 check and takes the else
			// branch.
			int playerType = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev19570.app143270.extra.CURRENT_ITEM");
			// State is applied only when all of these hold: the player type is 2, the playlist's
			// current index is the displayed track, and the broadcast item is the same item.
			// Anything else is treated as another track, and the display falls back to the stopped
			// look.
			if (playerType == 2 && activity.playlist != null && currentItem != null
					&& activity.playlist.getCurrentIndex() == activity.trackIndex
					&& currentItem.isSameItem(activity.playlist.getCurrentItem())) {
				// Update play/pause button state
				activity.updatePlayButtons(PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing);
				
				if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing) {
					// This is the current track, so initialise progress
					activity.updateProgress();
					activity.stopTicker();
					activity.setStatus(activity.getTrackStatus(activity.getCurrentFile(), CacheStatus.PLAYING));
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Paused) {
					// Paused is the only handled state that starts the ticker; Paused, Stopped and
					// Preparing all passed false to updatePlayButtons above.
					activity.startTicker();
					activity.setStatus(CacheStatus.PAUSED);
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Stopped) {
					activity.resetProgress();
					activity.stopTicker();
					activity.setStatus(activity.getTrackStatus(activity.getCurrentFile(), CacheStatus.STOPPED));
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Preparing) {
					activity.stopTicker();
					if (activity.playlist != null) {
						AudioItem selectedItem = activity.playlist.getItem(activity.trackIndex);
						// Show buffering status if the file is not in the cache
						if (selectedItem != null && selectedItem.isRemote() && (activity.audioCacheService == null || !activity.audioCacheService.isCached(selectedItem.getUri()))) {
							activity.setStatusText(activity.getString(R.string.buffering));
						}
					}
				}
				
				// Only a Playing state can make the go-to-current-track item relevant, so menu
				// items are recomputed only then.
				if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing) {
					activity.updateMenuItems();
				}
			} else {
				// The state change is not for the displayed track
				activity.resetProgress();
				activity.updatePlayButtons(false);
				activity.stopTicker();
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.POSITION_CHANGED".equals(action)) {
			// Current play position changed
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILE");
			// isCurrentFile rejects a null or empty FILE extra, so position broadcasts without a
			// file are ignored.
			if (activity.isCurrentFile(fromUri)) {
				// Position is in milliseconds and defaults to 0. It is also written to the cache
				// service so the same position is restored later.
				int pos = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null) {
					activity.seekBar.setProgress(pos);
					activity.setTimeCurrent(FormatUtils.formatMillis(pos));
				}
				// The position is stored even when there is no seek bar.
				if (activity.audioCacheService != null) {
					activity.audioCacheService.setProgress(fromUri, pos);
				}
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev19570.app143270.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing TRACK_INDEX reads as -1 and is passed to loadTrack unless the shown index
			// is also -1.
			int currentTrack = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", -1);
			// Loads the new track only when it differs from the one shown, which avoids reloading
			// the same UI.
			if (currentTrack != activity.trackIndex) {
				activity.loadTrack(currentTrack);
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the playback service is bound.
			if (activity.audioService != null) {
				activity.setStatus(CacheStatus.ERROR);
			}
		}
	}
}
