/*
 * Keeps an ordered list of items with metadata, a current index and a playback state. A Playlist
 * is built in one of three ways: empty, from a PlaylistSerializer's JSON, or from a Parcel. The
 * JSON path tolerates missing or unknown values through optString defaults and the fallbacks of
 * parse. The Parcel constructor and writeToParcel must handle the fields in the same order.
 * moveToNext and moveToPrevious apply the repeat and order rules and return the new index, where
 * -1 means no current track.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, repeat mode and playback order. The list
 * screen hands its instance to AudioService, which moves the current index and playback state.
 */
public class Playlist implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild a Playlist from a Parcel.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    String id = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String type = "";
    PlaylistMode mode = PlaylistMode.MANUAL;
    PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeat = RepeatMode.OFF;
    String itemClassName = "";
    String folder = "";
    /**
     * When set through setCurrentIndex, this is -1 or a valid item index. The Parcel constructor
     * restores the written value directly.
     */
    int currentIndex = -1;
    /**
     * The playback state is not part of the JSON form, so a loaded playlist starts as Stopped;
     * only the Parcel carries it.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    Playlist() {
    }

    /** Rebuilds a playlist from the JSON read by PlaylistSerializer.load. */
    Playlist(PlaylistSerializer serializer, Context context) {
        JSONObject json = serializer.json;
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        imageUrl = json.optString("imageUrl");
        type = json.optString("type");
        // An empty or unknown enum name gives the fallback; for example, a missing "mode" key
        // gives MANUAL.
        mode = parse(PlaylistMode.class, json.optString("mode"), PlaylistMode.MANUAL);
        order = parse(PlaybackOrder.class, json.optString("playbackOrder"), PlaybackOrder.SEQUENTIAL);
        repeat = parse(RepeatMode.class, json.optString("repeatMode"), RepeatMode.OFF);
        itemClassName = json.optString("itemClassName");
        folder = json.optString("folder");
        JSONArray array = json.optJSONArray("items");
        // A missing items array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AudioItemBuilder b = new AudioItemBuilder();
            b.key = o.optString("key");
            b.url = o.optString("uri");
            b.title = o.optString("title");
            b.description = o.optString("description");
            b.date = o.optString("date");
            b.artist = o.optString("artist");
            b.album = o.optString("album");
            b.artwork = o.optString("artwork");
            // A missing duration gives 0, and an unknown type falls back to URI.
            b.duration = o.optInt("duration");
            b.type = parse(SourceType.class, o.optString("type"), SourceType.URI);
            items.add(b.build());
        }
        // This is set last, after the items are loaded, because setCurrentIndex checks the index
        // against items.size(). For example, a stored 7 with 5 items becomes -1.
        setCurrentIndex(json.optInt("currentIndex", -1));
    }

    private Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        // Unlike parse, valueOf throws for an unknown name. The Parcel holds the names that
        // writeToParcel wrote.
        mode = PlaylistMode.valueOf(in.readString());
        order = PlaybackOrder.valueOf(in.readString());
        repeat = RepeatMode.valueOf(in.readString());
        itemClassName = in.readString();
        folder = in.readString();
        currentIndex = in.readInt();
        playbackState = PlaybackState.valueOf(in.readString());
        // The count written before the items drives this loop, and each AudioItem reads its own
        // fields.
        for (int n = in.readInt(); n > 0; n--) {
            items.add(new AudioItem(in));
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(type);
        out.writeString(mode.name());
        out.writeString(order.name());
        out.writeString(repeat.name());
        out.writeString(itemClassName);
        out.writeString(folder);
        out.writeInt(currentIndex);
        out.writeString(playbackState.name());
        // The count goes before the items so the reader knows how many to read.
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            // Only IllegalArgumentException is caught, so an empty or unknown name returns the
            // fallback.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** True when the app has track resources for Podcast2151_PlaylistManager to expand. */
    public static boolean isExpandable(Context context) {
        // True when the Podcast2151_track_files array has at least one entry.
        return context.getResources().getStringArray(R.array.Podcast2151_track_files).length > 0;
    }

    /** Nothing to check: playlists hold no global state. */
    public static void checkState() {
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
    public String getType() { return type; }
    public String getActivityClassName() { return itemClassName; }
    /** The asset folder of ASSET tracks ("" for none). */
    public String getFolder() { return folder; }
    public int size() { return items.size(); }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An invalid index clears the current track (-1). */
    public void setCurrentIndex(int index) {
        // For example, index 3 with 3 items is out of range and becomes -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check keeps a query for -1 from matching while there is no current track.
        return index != -1 && index == currentIndex;
    }

    public String getUriAt(int index) {
        AudioItem item = getItem(index);
        // Returns "" rather than null for an invalid index.
        return item != null ? item.getUri() : "";
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so a later duplicate URI is never found.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItem(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by AudioItem.isSameItem rather than by URI.
            if (AudioItem.isSameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** Same id; false for null. */
    public boolean isSameSource(Playlist other) {
        // Only the ids are compared; the tracks may differ.
        return other != null && id.equals(other.id);
    }

    /** Same source with the same tracks in the same order. */
    public boolean isIdenticalTo(Playlist other) {
        // Two playlists with the same id and no items count as identical.
        if (!isSameSource(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Each position must pass both isSameItem and an equal URI.
            if (!AudioItem.isSameItem(items.get(i), other.items.get(i)) || !items.get(i).getUri().equals(other.items.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }

    public PlaybackOrder getPlaybackOrder() { return order; }
    public void setPlaybackOrder(PlaybackOrder order) { this.order = order; }
    public RepeatMode getRepeatMode() { return repeat; }
    public void setRepeatMode(RepeatMode repeat) { this.repeat = repeat; }
    public PlaybackState getPlaybackState() { return playbackState; }
    public void setPlaybackState(PlaybackState state) { playbackState = state; }

    /** Steps back one track; before the first it wraps to the last under ALL_TRACKS, else stays at the first. */
    public int moveToPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
        } else if (!items.isEmpty()) {
            // From index 0 under ALL_TRACKS the index wraps to the last item, for example 3 with 4
            // items. From -1 it goes to 0 even under ALL_TRACKS. An empty list leaves the index
            // unchanged.
            currentIndex = repeat == RepeatMode.ALL_TRACKS && currentIndex == 0 ? items.size() - 1 : 0;
        }
        return currentIndex;
    }

    /**
     * Moves to the next track and returns its index. An AUTOMATIC advance stays on the track under
     * ONE_TRACK. SHUFFLE picks another track at random. Past the last track the index wraps to 0
     * under ALL_TRACKS, else it becomes -1 (end of the playlist).
     */
    public int moveToNext(AdvanceReason reason) {
        int size = items.size();
        // Only an AUTOMATIC advance stays on the track; any other reason moves on even under
        // ONE_TRACK.
        if (reason == AdvanceReason.AUTOMATIC && repeat == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        if (order == PlaybackOrder.SHUFFLE && size > 1) {
            // With a current track, the draw skips that track. For example, with size 5 and
            // current 2, the draw gives 0 to 3, and 2 and 3 shift to 3 and 4, so the same track
            // never comes twice in a row. With no current track, any index from 0 to 4 can come.
            // Shuffle never returns -1.
            int next = new Random().nextInt(currentIndex < 0 ? size : size - 1);
            currentIndex = currentIndex >= 0 && next >= currentIndex ? next + 1 : next;
        } else if (currentIndex + 1 < size) {
            currentIndex++;
        } else {
            // For example, with size 3 and index 2, OFF gives -1 and ALL_TRACKS gives 0, and an
            // empty list always gives -1. A one-item shuffle also ends up here, because shuffle
            // needs a size above 1.
            currentIndex = repeat == RepeatMode.ALL_TRACKS && size > 0 ? 0 : -1;
        }
        return currentIndex;
    }
}
