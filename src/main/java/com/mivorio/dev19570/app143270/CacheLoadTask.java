/*
 * Finds, on a background thread, the playlist entries the cache service reports as cached although
 * no file exists at their path, then resets them and redraws the rows on the main thread. The
 * playlist and service are captured in the constructor, so later changes to the activity's fields
 * do not affect a running task.
 */
package com.mivorio.dev19570.app143270;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs after the cache index is loaded: entries of this playlist that count as cached but whose
 * file is gone are reset to not complete and READY, then the rows are refreshed.
 */
final class CacheLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final Podcast2151 activity;
    private final Playlist playlist;
    private final AudioCacheService cacheService;

    CacheLoadTask(Podcast2151 activity) {
        this.activity = activity;
        this.playlist = activity.playlist;
        this.cacheService = activity.cacheService;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> stale = new ArrayList<String>();
        // A null playlist or service ends the loop at once and gives an empty list; a cancelled
        // task stops early with what it has found so far.
        for (int i = 0; playlist != null && cacheService != null && i < playlist.size() && !isCancelled(); i++) {
            String uri = playlist.getUriAt(i);
            if (cacheService.isCached(uri) && !new File(cacheService.getFilePath(uri)).exists()) {
                stale.add(uri);
            }
        }
        return stale;
    }

    @Override
    protected void onPostExecute(List<String> stale) {
        for (String uri : stale) {
            cacheService.setComplete(uri, false);
            cacheService.setStatus(uri, CacheStatus.READY);
        }
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
