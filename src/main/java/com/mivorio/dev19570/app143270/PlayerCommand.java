/*
 * Maps each MediaPlayer call to the set of PlayerState values in which it may be made, so a
 * controller can test a command with isAllowedIn before issuing it. NONE allows no state, RESET
 * allows every state except RELEASING and RELEASED, and RELEASE allows every state. Besides those
 * in the MediaPlayer state diagram, the query commands IS_PLAYING and GET_CURRENT_POSITION also
 * admit PREPARING.
 */
package com.mivorio.dev19570.app143270;

import static com.mivorio.dev19570.app143270.PlayerState.*;

import java.util.EnumSet;

/**
 * MediaPlayer calls MediaController makes, each with the states MediaPlayer allows it in.
 */
public enum PlayerCommand {
  NONE(EnumSet.noneOf(PlayerState.class)),
  SET_DATA_SOURCE(EnumSet.of(IDLE)),
  PREPARE(EnumSet.of(INITIALIZED, STOPPED)),
  PREPARE_ASYNC(EnumSet.of(INITIALIZED, STOPPED)),
  START(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
  SEEK_TO(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
  PAUSE(EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
  STOP(EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
  SET_VOLUME(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
  SET_LOOPING(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
  // IDLE is left out: after reset() these queries raise onError, so a poll would force ERROR.
  IS_PLAYING(EnumSet.of(INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
  GET_CURRENT_POSITION(EnumSet.of(INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
  /**
   * This set is narrower than the position query: it has no INITIALIZED or PREPARING.
   */
  GET_DURATION(EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
  RESET(EnumSet.complementOf(EnumSet.of(RELEASING, RELEASED))),
  RELEASE(EnumSet.allOf(PlayerState.class));

  /**
   * Each set is stored as given and never modified here.
   */
  private final EnumSet<PlayerState> allowed;

  PlayerCommand(EnumSet<PlayerState> allowed) {
    this.allowed = allowed;
  }

  /**
   * NONE is never recorded as the last command.
   */
  boolean isTracked() {
    return this != NONE;
  }

  boolean isAllowedIn(PlayerState state) {
    return allowed.contains(state);
  }
}
