/*
 * Playback repeat setting: off, repeat the current track, or repeat the whole list.
 */
package com.mivorio.dev19570.app143270;

public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
