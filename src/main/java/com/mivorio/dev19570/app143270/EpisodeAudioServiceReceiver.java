package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the audio playback service.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {

	final Podcast2151_Episode optionsMenu;

	/**
	 * @param optionsMenu new value of this.optionsMenu
	 */
	public EpisodeAudioServiceReceiver(Podcast2151_Episode optionsMenu) {
		this.optionsMenu = optionsMenu;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Playback state change
        if ("com.mivorio.dev19570.app143270.broadcast.STATE_CHANGED".equals(action)) {
			String playerStateSt = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev19570.app143270.extra.CURRENT_ITEM");
			// State is applied only when all of these hold: the player type is 2, the playlist's
			// current index is the displayed track, and the broadcast item is the same item.
			// Anything else is treated as another track, and the display falls back to the stopped
			// look.
			if (playerType == 2 && optionsMenu.playlist != null && currentItem != null
					&& optionsMenu.playlist.getCurrentIndex() == optionsMenu.trackIndex
					&& currentItem.isSameItem(optionsMenu.playlist.getCurrentItem())) {
				// Update play/pause button state
				optionsMenu.updatePlayButtons(PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing);
				
				if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing) {
					// This is the current track, so initialise progress
					optionsMenu.updateProgress();
					optionsMenu.stopTicker();
					optionsMenu.setStatus(optionsMenu.getTrackStatus(optionsMenu.getCurrentFile(), CacheStatus.PLAYING));
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Paused) {
					optionsMenu.startTicker();
					optionsMenu.setStatus(CacheStatus.PAUSED);
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Stopped) {
					optionsMenu.resetProgress();
					optionsMenu.stopTicker();
					optionsMenu.setStatus(optionsMenu.getTrackStatus(optionsMenu.getCurrentFile(), CacheStatus.STOPPED));
				} else if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Preparing) {
					optionsMenu.stopTicker();
					if (optionsMenu.playlist != null) {
						AudioItem selectedItem = optionsMenu.playlist.getItem(optionsMenu.trackIndex);
						// Show buffering status if the file is not in the cache
						if (selectedItem != null && selectedItem.isRemote() && (optionsMenu.audioCacheService == null || !optionsMenu.audioCacheService.isCached(selectedItem.getUri()))) {
							optionsMenu.setStatusText(optionsMenu.getString(R.string.buffering));
						}
					}
				}
				
				// Only a Playing state can make the go-to-current-track item relevant, so menu
				// items are recomputed only then.
				if (PlaybackState.valueOf(playerStateSt) == PlaybackState.Playing) {
					optionsMenu.updateMenuItems();
				}
			} else {
				// The state change is not for the displayed track
				optionsMenu.resetProgress();
				optionsMenu.updatePlayButtons(false);
				optionsMenu.stopTicker();
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.POSITION_CHANGED".equals(action)) {
			// Current play position changed
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILE");
			// isCurrentFile rejects a null or empty FILE extra, so position broadcasts without a
			// file are ignored.
			if (optionsMenu.isCurrentFile(fromUri)) {
				// Position is in milliseconds and defaults to 0. It is also written to the cache
				// service so the same position is restored later.
				int pos = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.SEEK_POSITION", 0);
				if (optionsMenu.getSeekBar() != null) {
					optionsMenu.seekBar.setProgress(pos);
					optionsMenu.setTimeCurrent(FormatUtils.formatMillis(pos));
				}
				if (optionsMenu.audioCacheService != null) {
					optionsMenu.audioCacheService.setProgress(fromUri, pos);
				}
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev19570.app143270.broadcast.TRACK_CHANGED".equals(action)) {
			int currentTrack = intent.getIntExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", -1);
			// Loads the new track only when it differs from the one shown, which avoids reloading
			// the same UI.
			if (currentTrack != optionsMenu.trackIndex) {
				optionsMenu.loadTrack(currentTrack);
			}
		} else if ("com.mivorio.dev19570.app143270.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the playback service is bound.
			if (optionsMenu.audioService != null) {
				optionsMenu.setStatus(CacheStatus.ERROR);
			}
		}
	}
}
