/*
 * Tag passed to Playlist.moveToNext saying what triggered the move.
 */
package com.mivorio.dev19570.app143270;

/** Why the playlist moves on: MANUAL (user skip) ignores ONE_TRACK repeat, AUTOMATIC (track end) obeys it. */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
