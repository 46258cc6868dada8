/*
 * Collects playlist settings straight into one Playlist and the tracks into a separate list, which
 * build() copies into the playlist only at the end. addTracks turns parallel arrays into
 * AudioItems and stops early once cancel() changes the shared volatile state. build() falls back
 * to the asset folder worked out in setName, then withholds a playlist that is cancelled or
 * unnamed. Call the setters and addTracks first and build last; the state goes PENDING to RUNNING
 * on the first addTracks and to DONE on a successful build.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The folder is the part of the name before its last '/'. addTracks may run on
 * a worker thread while cancel() is called from the main thread. With a context set and no tracks
 * added, build() lists the playlist's asset folder as ASSET tracks.
 */
public class PlaylistBuilder {
    /**
     * Only cancel() sets CANCELLED and no method moves away from it, so a cancelled builder always
     * returns null from build.
     */
    private enum State { PENDING, RUNNING, DONE, CANCELLED }

    /**
     * Volatile so that a cancel() on the main thread is seen by the addTracks loop running on a
     * worker thread.
     */
    private volatile State state = State.PENDING;
    private final Playlist playlist = new Playlist();
    /**
     * Tracks wait here rather than in playlist.items until build appends them; tracks added before
     * a cancel stay here.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private Context context;

    /** The context is only used once given to setContext. */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String activityClassName) {
        setName(id);
        setItemClassName(activityClassName);
    }

    public PlaylistBuilder setName(String name) {
        playlist.id = name;
        // Example: "music/jazz/list" gives folder "music/jazz"; "list" and "/list" (slash at index
        // 0) give "", as does a null name.
        playlist.folder = name != null && name.lastIndexOf('/') > 0 ? name.substring(0, name.lastIndexOf('/')) : "";
        return this;
    }

    /** The context whose assets fill a playlist that gets no tracks through addTracks. */
    public PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public PlaylistBuilder setMode(PlaylistMode mode) {
        playlist.mode = mode;
        return this;
    }

    public PlaylistBuilder setPlaybackOrder(PlaybackOrder order) {
        playlist.order = order;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeat) {
        playlist.repeat = repeat;
        return this;
    }

    public PlaylistBuilder setItemClassName(String itemClassName) {
        playlist.itemClassName = itemClassName;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        playlist.title = title;
        return this;
    }

    public PlaylistBuilder setImageUrl(String imageUrl) {
        playlist.imageUrl = imageUrl;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistBuilder setType(String type) {
        playlist.type = type;
        return this;
    }

    /**
     * One track per file: the file is the track's key and uri, types name SourceType constants
     * (unknown names give URI). Missing titles or descriptions are left empty.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (state == State.PENDING) {
            state = State.RUNNING;
        }
        // Cancellation is checked before each file, so a cancel keeps the tracks already built and
        // skips the rest.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioItemBuilder b = new AudioItemBuilder();
            b.key = b.url = files[i];
            // Shorter side arrays are allowed: with 3 files and 1 title, the 2nd and 3rd tracks
            // get "" as title.
            b.title = i < titles.length ? titles[i] : "";
            b.description = i < descriptions.length ? descriptions[i] : "";
            // A missing type passes "" and falls back to SourceType.URI, the same default used for
            // an unknown name.
            b.type = Playlist.parse(SourceType.class, i < types.length ? types[i] : "", SourceType.URI);
            items.add(b.build());
        }
        return this;
    }

    /** Null when the playlist has no name or the build was cancelled. */
    public Playlist build() {
        // The asset fallback runs only when addTracks added nothing and the name has a folder; for
        // example, id "podcasts/daily" lists assets under "podcasts".
        if (context != null && items.isEmpty() && playlist.folder.length() > 0) {
            try {
                for (String name : context.getAssets().list(playlist.folder)) {
                    AudioItemBuilder b = new AudioItemBuilder();
                    b.key = b.url = name;
                    // Strips only the last extension: "intro.mp3" gives "intro", "a.b.mp3" gives
                    // "a.b", and ".hidden" stays as it is.
                    b.title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                    b.type = SourceType.ASSET;
                    items.add(b.build());
                }
            } catch (IOException e) {
                // A listing failure is only printed; build goes on with whatever tracks were read
                // before the exception.
                e.printStackTrace();
            }
        }
        // Checked after the asset listing, so a cancel that arrives during the listing still
        // yields null.
        if (isCancelled() || playlist.id == null || playlist.id.length() == 0) {
            return null;
        }
        state = State.DONE;
        playlist.items.addAll(items);
        return playlist;
    }

    public boolean isPending() {
        return state == State.PENDING;
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    public void cancel() {
        state = State.CANCELLED;
    }
}
