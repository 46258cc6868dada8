/*
 * Wraps one MediaPlayer and mirrors its lifecycle in a PlayerState. Most commands record
 * themselves with setCommand, ask canExecute whether the current state allows them, then either
 * call the player and update the state or throw IllegalStateException. The three forwarder classes
 * are registered as the player's prepared, completion and error listeners and move the state from
 * player callbacks. recreate and release dispose of the player, handing it to a ReleaseTask thread
 * when it is still PREPARING. For http, https and rtsp sources it tracks wall-clock play time so
 * getCurrentPosition can estimate a position while the player reports zero.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaController {
  /**
   * Describe the last source accepted by setDataSource; recreate resets them to NONE and the empty
   * string, but reset leaves them as they are.
   */
  DataSourceType sourceType = DataSourceType.NONE;
  String dataSource = "";

  /**
   * True when setDataSource accepted a remote URL; enables the wall-clock tracking in start,
   * pause, seekTo and getCurrentPosition.
   */
  boolean streaming;
  /**
   * Wall-clock time of the last start while streaming, or 0 when the clock is stopped;
   * accumulatedMillis holds play time already banked.
   */
  long playStartMillis;
  private long accumulatedMillis;

  PlayerOwner owner;
  MediaPlayer player;
  /**
   * Volatile so that a write on one thread, such as from a listener callback, is visible on
   * others.
   */
  volatile PlayerState state;
  volatile PlayerCommand lastCommand;

  /**
   * Client listeners; the package-private ones are read directly by the forwarder classes.
   */
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnBufferingUpdateListener bufferingListener;
  private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
  MediaPlayer.OnInfoListener infoListener;
  MediaPlayer.OnSeekCompleteListener seekCompleteListener;

  private StateListener stateListener;
  private PlayerCallback callback;

  /**
   * Created once in the constructor and attached to every new MediaPlayer, so state tracking
   * carries over when recreate replaces the player.
   */
  private MediaPlayer.OnPreparedListener internalPreparedListener;
  private MediaPlayer.OnCompletionListener internalCompletionListener;
  private MediaPlayer.OnErrorListener internalErrorListener;

  MediaController() {

    this.internalPreparedListener = new PreparedForwarder(this);
    this.internalCompletionListener = new CompletionForwarder(this);
    this.internalErrorListener = new ErrorForwarder(this);

    this.player = new MediaPlayer();
    this.state = PlayerState.IDLE;
    this.lastCommand = PlayerCommand.NONE;

    this.player.setOnPreparedListener(this.internalPreparedListener);
    this.player.setOnCompletionListener(this.internalCompletionListener);
    this.player.setOnErrorListener(this.internalErrorListener);
  }

  private boolean isPreparing() {
    return this.state == PlayerState.PREPARING;
  }

  /**
   * Replaces the player with a fresh one in IDLE and clears the recorded source and command; after
   * release has nulled the player, the null check skips the old release.
   */
  public void recreate() {
    // The old player reference is handed to ReleaseTask before this.player is overwritten below.
    if (isPreparing()) {
      // release on a background thread while the player is still preparing
      (new Thread(new ReleaseTask(this.player))).start();
    }
    else if (this.player != null) {
      this.player.release();
    }

    this.player = new MediaPlayer();
    this.setState(PlayerState.IDLE);
    this.lastCommand = PlayerCommand.NONE;

    this.sourceType = DataSourceType.NONE;
    this.dataSource = "";

    // The prepared, completion and error slots always get the forwarders, never the client
    // listeners directly; those are called through the forwarders.
    this.player.setOnPreparedListener(this.internalPreparedListener);
    this.player.setOnCompletionListener(this.internalCompletionListener);
    this.player.setOnErrorListener(this.internalErrorListener);

    // Only optional listeners that are set are copied to the new player.
    if (this.bufferingListener != null) {
      this.player.setOnBufferingUpdateListener(this.bufferingListener);
    }

    if (this.infoListener != null) {
      this.player.setOnInfoListener(this.infoListener);
    }

    if (this.seekCompleteListener != null) {
      this.player.setOnSeekCompleteListener(this.seekCompleteListener);
    }

    if (this.videoSizeListener != null) {
      this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
    }
  }

  public void setVolume(float leftVolume, float rightVolume) {
    // The command is recorded before the check, so lastCommand reflects the attempt even when it
    // is rejected.
    setCommand(PlayerCommand.SET_VOLUME);
    if (canExecute(PlayerCommand.SET_VOLUME)) {
      this.player.setVolume(leftVolume, rightVolume);
    }
    else {
      throw new IllegalStateException();
    }
  }

  public void seekTo(int msec) {
    setCommand(PlayerCommand.SEEK_TO);
    if (canExecute(PlayerCommand.SEEK_TO)) {
      this.player.seekTo(msec);
      // Example: seekTo(30000) while STARTED banks 30000 and restarts the clock now, so a later
      // estimate is 30000 plus elapsed time; in other states the clock stays stopped.
      if (this.streaming) {
        this.accumulatedMillis = msec;
        if (this.state == PlayerState.STARTED) {
          this.playStartMillis = System.currentTimeMillis();
        } else {
          this.playStartMillis = 0;
        }
      }
    }
    else {
      throw new IllegalStateException();
    }
  }

  void setCommand(PlayerCommand cmd) {
    // Commands whose isTracked() is false leave lastCommand unchanged.
    if (cmd.isTracked()) {
      this.lastCommand = cmd;
    }
  }

  void setState(PlayerState state) {
    if (state != this.state) {
      this.state = state;
    }
  }

  public void setDataSource(String path) throws IOException {
    this.setCommand(PlayerCommand.SET_DATA_SOURCE);
    // Unlike the other commands, the gate here is a plain IDLE check, not canExecute.
    if (this.state == PlayerState.IDLE) {
      try {
        this.player.setDataSource(path);
        sourceType = DataSourceType.PATH_OR_URL;
        this.dataSource = path;
        setState(PlayerState.INITIALIZED);

        // Must follow the INITIALIZED transition: isRemoteSource requires isPlayable, which is
        // false in IDLE.
        this.streaming = isRemoteSource();
      }
      catch (IllegalArgumentException e) {
        // Each failure moves to ERROR before rethrowing; reset has no state check, so it can bring
        // the controller back to IDLE.
        setState(PlayerState.ERROR);
        throw e;
      }
      catch (IllegalStateException e) {
        setState(PlayerState.ERROR);
        throw e;
      }
      catch (IOException e) {
        setState(PlayerState.ERROR);
        throw e;
      }
    }
    else {
      throw new IllegalStateException();
    }
  }

  public void setLooping(boolean looping) {
    setCommand(PlayerCommand.SET_LOOPING);
    if (canExecute(PlayerCommand.SET_LOOPING)) {
      this.player.setLooping(looping);
    }
    else {
      throw new IllegalStateException();
    }
  }

  /**
   * Returns true if the data source is set and data can be present, false otherwise.
   */
  public boolean isPlayable() {
    // Calling isPlaying here also records IS_PLAYING through setCommand and may query the player;
    // IDLE, STOPPED, ERROR and the release states give false.
    return isPlaying() || isPaused() || state == PlayerState.INITIALIZED
        || state == PlayerState.PREPARING || state == PlayerState.PREPARED
        || state == PlayerState.PLAYBACK_COMPLETED;
  }

  public boolean canExecute(PlayerCommand cmd) {
    return cmd.isAllowedIn(state);
  }


  public boolean isRemoteSource() {
    // Case-insensitive prefix test; the length guards keep substring in range, e.g. "http" (4
    // chars) fails the length > 4 test instead of throwing.
    return isPlayable() && this.sourceType != null &&
        this.sourceType == DataSourceType.PATH_OR_URL && this.dataSource != null &&
        ((this.dataSource.length() > 4 && "http:".equalsIgnoreCase(this.dataSource.substring(0, 5)))
            || (this.dataSource.length() > 5 && "https:".equalsIgnoreCase(this.dataSource.substring(0, 6)))
            || (this.dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(this.dataSource.substring(0, 5))));
  }

  public boolean isFileSource() {
    // True only for playable path sources starting with "file:", in any letter case.
    return isPlayable() && this.sourceType != null && this.sourceType == DataSourceType.PATH_OR_URL
        && this.dataSource != null &&
        (this.dataSource.length() > 4 && "file:".equalsIgnoreCase(this.dataSource.substring(0, 5)));
  }

  public boolean isPlaying() {
    this.setCommand(PlayerCommand.IS_PLAYING);
    if (canExecute(PlayerCommand.IS_PLAYING)) {
      // Returns false in disallowed states instead of throwing.
      return this.player.isPlaying();
    }
    else {
      return false;
    }
  }

  public boolean isPaused() {
    // Uses only the tracked state, not the player.
    return state == PlayerState.PAUSED;
  }

  public void pause() {
    setCommand(PlayerCommand.PAUSE);
    if (canExecute(PlayerCommand.PAUSE)) {
      this.player.pause();
      if (streaming) {
        // Banks elapsed play time: started at 1000 ms and paused at 4000 ms adds 3000 to
        // accumulatedMillis, and the clock stops at 0.
        if (this.playStartMillis > 0) {
          this.accumulatedMillis += System.currentTimeMillis() - this.playStartMillis;
          this.playStartMillis = 0;
        }
      }
      setState(PlayerState.PAUSED);
    }
    else {
      throw new IllegalStateException();
    }
  }

  public void reset() {
    setCommand(PlayerCommand.RESET);
    // No canExecute check, so reset runs from any state, including ERROR.
    this.player.reset();

    // Only the timers are cleared; streaming keeps its value until setDataSource sets it again.
    if (this.streaming) {
      this.playStartMillis = 0;
      this.accumulatedMillis = 0;
    }

    setState(PlayerState.IDLE);
  }

  public synchronized void release() {
    // Captured before the state becomes RELEASING, which would otherwise hide PREPARING.
    boolean preparing = isPreparing();
    this.setCommand(PlayerCommand.RELEASE);
    this.setState(PlayerState.RELEASING);

    if (preparing) {
      (new Thread(new ReleaseTask(this.player))).start();
    } else {
      this.player.release();
    }

    this.setState(PlayerState.RELEASED);
    // recreate checks for null, so it can follow release to get a working player again.
    this.player = null;
  }

  public void start() {
    setCommand(PlayerCommand.START);
    if (canExecute(PlayerCommand.START)) {
      this.player.start();
      // Restarts the clock; time before this call is already in accumulatedMillis.
      if (this.streaming) {
        this.playStartMillis = System.currentTimeMillis();
      }
      setState(PlayerState.STARTED);
    }
    else {
      throw new IllegalStateException();
    }
  }

  public void stop() {
    setCommand(PlayerCommand.STOP);
    if (canExecute(PlayerCommand.STOP)) {
      this.player.stop();
      setState(PlayerState.STOPPED);
    }
    else {
      throw new IllegalStateException();
    }
  }

  public void prepare() throws IOException {
    setCommand(PlayerCommand.PREPARE);
    if (canExecute(PlayerCommand.PREPARE)) {
      // Synchronous; if prepare throws IOException the state is left unchanged and the exception
      // propagates.
      this.player.prepare();
      setState(PlayerState.PREPARED);
    }
    else {
      throw new IllegalStateException();
    }
  }

  /**
   * PREPARING is set first, so the forwarder's PREPARED is not overwritten.
   */
  public void prepareAsync() {
    setCommand(PlayerCommand.PREPARE_ASYNC);
    if (canExecute(PlayerCommand.PREPARE_ASYNC)) {
      // If prepareAsync throws, the state stays PREPARING.
      setState(PlayerState.PREPARING);
      this.player.prepareAsync();
    }
    else {
      throw new IllegalStateException();
    }
  }

  public int getDuration() {
    setCommand(PlayerCommand.GET_DURATION);
    // Returns 0 instead of throwing when the state disallows it.
    return canExecute(PlayerCommand.GET_DURATION) ? this.player.getDuration() : 0;
  }

  public int getCurrentPosition() {
    this.setCommand(PlayerCommand.GET_CURRENT_POSITION);
    if (canExecute(PlayerCommand.GET_CURRENT_POSITION)) {
      if (this.streaming) {
        int pos = this.player.getCurrentPosition();
        // while a stream reports 0, estimate the position from the tracked play time
        if (pos == 0) {
          // Example: banked 30000 and clock started 2000 ms ago while the player reports 0 gives
          // 32000; the int cast holds up to about 24.8 days.
          if (this.accumulatedMillis > 0 || this.playStartMillis > 0) {
            long millis = this.accumulatedMillis;
            if (this.playStartMillis > 0) {
              millis += System.currentTimeMillis() - this.playStartMillis;
            }
            pos = (int) millis;
          }
        } else {
          // The first nonzero report ends estimation: streaming becomes false and later calls go
          // straight to the player.
          this.accumulatedMillis = 0;
          this.playStartMillis = 0;
          this.streaming = false;
        }
        return pos;
      }
      return this.player.getCurrentPosition();
    }
    else {
      return 0;
    }
  }
}
