/*
 * Lifecycle states that MediaController tracks alongside its MediaPlayer, from IDLE to RELEASED.
 */
package com.mivorio.dev19570.app143270;

public enum PlayerState {

  IDLE,

  ERROR,

  INITIALIZED,

  PREPARING,

  PREPARED,

  STARTED,

  STOPPED,

  PLAYBACK_COMPLETED,

  PAUSED,

  RELEASING,

  RELEASED
}
