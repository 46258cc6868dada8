/*
 * Stores the bound playback service and a bound flag on the activity when the connection comes up,
 * and clears both when it drops, so activity code can check them before it calls the service.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast2151 to AudioService. A playlist of the source the service plays is replaced by
 * the service's own, so the list follows its current track; then the menu and rows are refreshed.
 */
final class AudioServiceConnection implements ServiceConnection {
    private final Podcast2151 activity;

    AudioServiceConnection(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        activity.serviceBound = true;
        if (activity.isPlayingPlaylist()) {
            activity.playlist = activity.audioService.getPlaylist();
        }
        // The menu is invalidated only after audioService and playlist are set, so a rebuild reads
        // the new values; a null adapter means there are no rows to update yet.
        activity.invalidateOptionsMenu();
        EpisodeListAdapter adapter = (EpisodeListAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setPlaylist(activity.playlist);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.audioService = null;
        activity.serviceBound = false;
    }
}
