/*
 * Labels an item's audio source. isLiveStream is true for STREAM alone; the other four kinds all
 * return false.
 */
package com.mivorio.dev19570.app143270;

/**
 * Where an AudioItem's audio comes from. Names are used in R.array.Podcast2151_track_types and in
 * the saved playlist file.
 */
public enum SourceType {
    /** A remote episode file that can be streamed or downloaded. */
    URI,
    /** A remote live stream: streamed only, never downloaded. */
    STREAM,
    /** A file bundled in the APK assets, under the playlist folder. */
    ASSET,
    /** A file on the device; the uri is its path. */
    FILE,
    /** A local copy of a remote episode; the uri is its path. */
    DOWNLOADED;

    /**
     * URI and DOWNLOADED also come from remote sources, yet both return false.
     */
    public boolean isLiveStream() {
        return this == STREAM;
    }
}
