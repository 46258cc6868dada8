/*
 * Stages of loading, expanding and saving, each with its outcomes; PodcastPlaylistManagerReceiver
 * turns a stored name back with valueOf, so renaming a constant breaks older names.
 */
package com.mivorio.dev19570.app143270;

/** Status of Podcast2151_PlaylistManager; the names are stored in its preferences and broadcast. */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
