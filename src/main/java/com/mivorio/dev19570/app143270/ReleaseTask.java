/*
 * Runnable that releases one MediaPlayer and drops the reference; MediaController runs it on a new
 * thread when disposing of a player that is still PREPARING.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {

  private MediaPlayer player;

  ReleaseTask(MediaPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }
  }
}
