/*
 * Stores the bound cache service and a flag on the activity and hands the service to the list
 * adapter as its cache store; on disconnect both are cleared and the adapter's store set to null,
 * so rows stop reading from a service that is gone.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast2151 to AudioCacheService, selects the podcast's cache index file (its LOADED
 * broadcast starts CacheLoadTask) and gives the rows the cache.
 */
final class CacheServiceConnection implements ServiceConnection {
    private final Podcast2151 activity;

    CacheServiceConnection(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        activity.cacheBound = true;
        activity.cacheService.selectFile(Podcast2151.CACHE_FILENAME);
        EpisodeListAdapter adapter = (EpisodeListAdapter) activity.getListAdapter();
        // The adapter can be null before the list is set up; then only the activity fields change.
        if (adapter != null) {
            adapter.setCacheStore(activity.cacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheService = null;
        activity.cacheBound = false;
        EpisodeListAdapter adapter = (EpisodeListAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
