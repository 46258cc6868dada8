package com.mivorio.dev19570.app143270;

/**
 * Stops playback and reports whether playback is active.
 *
 */
public interface PlayerControl {
    /**
     * Minimal playback contract: ask whether audio is playing, and stop it.
     */
    boolean isPlaying();
    void stop();
}
