/*
 * The order in which Playlist.moveToNext picks tracks: in sequence, or at random.
 */
package com.mivorio.dev19570.app143270;

public enum PlaybackOrder {
    SEQUENTIAL,
    SHUFFLE
}
