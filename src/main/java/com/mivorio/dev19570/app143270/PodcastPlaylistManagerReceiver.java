/*
 * Handles playlist manager results. A loaded or expanded playlist replaces activity.playlist, gets
 * the repeat and order settings, is synced with the service, redraws the list and may be handed to
 * the service. A "not loaded" result starts expansion instead. Only the loaded path saves the
 * playlist, and only the expanded path and an expanding error hide the refresh spinner.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastPlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The receiver acts only through this activity's fields and methods.
     */
    final Podcast2151 activity;

    /**
     * Creates a receiver for broadcasts from the playlist manager service.
     */
    public PodcastPlaylistManagerReceiver(Podcast2151 activity) {
        super();

        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // playNow is computed before activity.playlist is replaced, so it compares against the
        // previous playlist. A received playlist gets repeat OFF and the activity's playback
        // order; syncServicePlaylist then copies the service's repeat mode when the service has a
        // playlist.
        if ("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the loaded playlist to the service if it has none or plays the same source.
            boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameSource(activity.playlist));
            PlaybackOrder playbackOrder = activity.getPlaybackOrder();

            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the playlist extra changes nothing: no save, no service update
            // and no menu rebuild.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaybackOrder(playbackOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                // Saved only on this loaded path; the expanded path below does not call
                // savePlaylist.
                activity.savePlaylist();

                if (playNow) {
                    // playNow was true only when audioService was non-null at the check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                // Asks Android to rebuild the options menu against the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expand the source
            activity.expandPlaylist();
        } else if ("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Hand the expanded playlist to the service if it has none or plays the same source.
            boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameSource(activity.playlist));
            PlaybackOrder playbackOrder = activity.getPlaybackOrder();

            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaybackOrder(playbackOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the broadcast carried no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.STATUS");
            // A missing status is ignored; statuses other than ERROR_EXPANDING fall to default and
            // do nothing.
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
