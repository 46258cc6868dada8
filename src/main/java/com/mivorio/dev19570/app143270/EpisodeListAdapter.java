/*
 * Turns a Playlist into episode list rows, using each row's position as its id. setPlaylist and
 * setCacheStore replace a source and call notifyDataSetChanged, so the list rebuilds its rows.
 * getView picks a row's status in order of precedence: first the playback state of the current
 * track, then the cache store's status, and last activity.hasCachedFile, which upgrades NONE or
 * READY to DOWNLOADED.
 */
package com.mivorio.dev19570.app143270;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * Rows of the episode list: title, date (or the description when there is none), a marker on the
 * current track and the cache status label (none for READY and STOPPED, as on the episode screen).
 */
public class EpisodeListAdapter extends BaseAdapter {
    private final Podcast2151 activity;
    private Playlist playlist;
    private AudioCacheStore cacheStore;

    public EpisodeListAdapter(Podcast2151 activity, Playlist playlist, AudioCacheStore cacheStore) {
        this.activity = activity;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** Null while the cache service is not bound: rows then show no status. */
    public void setCacheStore(AudioCacheStore cacheStore) {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list is empty, so getView and its non-null item access are never
        // reached.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // Rows are recycled. A view is inflated only when the list passes none, and every
            // field below is set on every call, so no text or marker is left over from another
            // item.
            row = LayoutInflater.from(activity).inflate(R.layout.podcast_episode_row, parent, false);
        }
        AudioItem item = getItem(position);
        // An item with an empty title shows its URI instead.
        String title = item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        String subtitle = item.getDescription();
        // A non-empty date replaces the description. A date that DateParser cannot parse is shown
        // as the raw string.
        if (item.getDate().length() > 0) {
            Date date = DateParser.parse(item.getDate());
            subtitle = date != null ? DateParser.formatDate(date, new Date()) : item.getDate();
        }
        // With no cache store every row starts from NONE, so only the playback and cached-file
        // checks can give it a label.
        CacheStatus status = cacheStore != null ? cacheStore.getStatus(item.getUri()) : CacheStatus.NONE;
        // For the current track, PLAYING and PAUSED override whatever the cache store reports.
        boolean current = playlist.isCurrentIndex(position);
        if (current && playlist.getPlaybackState() == PlaybackState.Playing) {
            status = CacheStatus.PLAYING;
        } else if (current && playlist.getPlaybackState() == PlaybackState.Paused) {
            status = CacheStatus.PAUSED;
        } else if ((status == CacheStatus.NONE || status == CacheStatus.READY) && activity.hasCachedFile(item.getUri())) {
            status = CacheStatus.DOWNLOADED;
        }
        ((TextView) row.findViewById(R.id.episode_title)).setText(title);
        ((TextView) row.findViewById(R.id.episode_subtitle)).setText(subtitle);
        ((TextView) row.findViewById(R.id.episode_status)).setText(status == CacheStatus.READY || status == CacheStatus.STOPPED ? "" : status.getLabel(activity));
        // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or not a
        // row is current.
        row.findViewById(R.id.episode_marker).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
