/*
 * Parcelable value object for a playlist track, built only through AudioItemBuilder or from a
 * Parcel. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them, with the SourceType stored by its name. The is... checks classify the track from its
 * SourceType, except isRemote and isPending, which look at the uri string.
 */
package com.mivorio.dev19570.app143270;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist. Immutable; AudioItemBuilder makes changed copies. The key names the
 * track for its whole life, while the uri may be replaced (e.g. by a resolved stream URL).
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Identity used by isSameItem: two items with the same key are the same track even if their
     * title or uri differ.
     */
    final String key;
    final String url;
    final String title;
    final String description;
    final String date;
    final String artist;
    final String album;
    final String artwork;
    final SourceType type;
    /**
     * Length in seconds, as getDurationSeconds reports it.
     */
    final int duration;

    AudioItem(AudioItemBuilder b) {
        key = b.key;
        url = b.url;
        title = b.title;
        description = b.description;
        date = b.date;
        artist = b.artist;
        album = b.album;
        artwork = b.artwork;
        type = b.type;
        duration = b.duration;
    }

    AudioItem(Parcel in) {
        key = in.readString();
        url = in.readString();
        title = in.readString();
        description = in.readString();
        date = in.readString();
        artist = in.readString();
        album = in.readString();
        artwork = in.readString();
        // An unrecognised type name makes valueOf throw, so the parcel fails to read instead of
        // yielding an item without a type.
        type = SourceType.valueOf(in.readString());
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        out.writeString(date);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artwork);
        out.writeString(type.name());
        out.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() { return key; }
    public String getUri() { return url; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    /** The publication date as written in the source (parsed by DateParser for display). */
    public String getDate() { return date; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public int getDurationSeconds() { return duration; }
    public SourceType getTrackType() { return type; }

    public boolean isLiveStream() {
        return type.isLiveStream();
    }

    public boolean isRemote() {
        String u = url.toLowerCase();
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /** Live streams cannot be downloaded. */
    public boolean isStreamOnly() {
        return type.isLiveStream();
    }

    public boolean isAsset() {
        return type == SourceType.ASSET;
    }

    /** Plays from the device without the network: a device file or an APK asset. */
    public boolean isLocalFile() {
        return type == SourceType.FILE || type == SourceType.ASSET;
    }

    public boolean isDownloaded() {
        return type == SourceType.DOWNLOADED;
    }

    /** No uri yet: nothing to play. */
    public boolean isPending() {
        // Requires a non-null url; an empty one marks the item as pending.
        return url.length() == 0;
    }

    public boolean isSameItem(AudioItem other) {
        return isSameItem(this, other);
    }

    /** Null-safe; items are the same when their keys are equal. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // Example: two items built separately with the same key are the same; two nulls are the
        // same through a == b; a null and an item are not.
        return a == b || (a != null && b != null && a.key.equals(b.key));
    }
}
