/*
 * Dispatches on the action string of the cache broadcasts. A status change or a reloaded cache
 * redraws the list, and a finished or already cached download may start playback of that track. A
 * deletion or an error becomes a long toast. It reads and writes the activity's package fields
 * playlist, audioService and cacheTask directly. Tracks are matched by source URI against the
 * current playlist, and URIs that are not in it cause no playback and no toast.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives AudioCache broadcasts between onStart and onStop and keeps the list in step with
 * download state.
 */
public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Every effect of a broadcast goes through this activity.
     */
    final Podcast2151 activity;

    /**
     * Creates a receiver for broadcasts from the audio cache service.
     */
    public PodcastAudioCacheServiceReceiver(Podcast2151 activity) {
        super();

        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the visible rows so they reflect the new download state; with no adapter set
            // yet, nothing happens.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev19570.app143270.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
            // A missing or empty URI is ignored, so a broadcast without the extra never starts
            // playback.
            if (fromUri != null && fromUri.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    // With no playlist loaded, index stays -1 and the autoplay branch is skipped.
                    index = activity.playlist.indexOfUri(fromUri);
                }
                // Autoplay applies only when the URI is found in this playlist and the download
                // was requested with AUTOPLAY set.
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY",
                        false)) {
                    // Queue it to play
                    if (activity.audioService != null) {
                        // The service first takes this playlist and is reset, so the PLAY intent
                        // below indexes into this playlist rather than into one it held before.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                        activity.audioService.setActive(true);
                    }
                    // The play action string is written out here instead of taken from the
                    // service, so it still works while audioService is null; startAudioService
                    // then binds again.
                    Intent trackIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.PLAY", null, activity,
                            AudioService.class);
                    // The index found above, so PLAY targets the track that was just downloaded.
                    trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", index);
                    trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
                    activity.startService(trackIntent);
                    activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // A deleted file that is not in this playlist is not announced.
                if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
            // LOADED broadcasts for other cache files are ignored.
            if (fileName != null && fileName.equals
                    (Podcast2151.CACHE_FILENAME)) {
                // cache was just loaded by the manager
                activity.cacheTask = new CacheLoadTask(activity);
                if (activity.cacheTask != null) {
                    activity.cacheTask.execute();
                }
                // refresh visible list
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do for a cancelled download.
        } else if ("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
