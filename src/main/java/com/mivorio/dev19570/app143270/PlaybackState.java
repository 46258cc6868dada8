package com.mivorio.dev19570.app143270;

/**
 * Playback state which describes the current state of the audio player.
 */
enum PlaybackState {
  /**
   * Stopped is the state set after a successful stream check, before playback restarts.
   */
  Stopped,
  Preparing,
  Playing,
  Paused
}
