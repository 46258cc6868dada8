/*
 * Relays MediaPlayer completion to its MediaController: it first marks the controller
 * PLAYBACK_COMPLETED, then hands the event to the controller's completion listener when one is
 * set.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
  final MediaController owner;

  CompletionForwarder(MediaController owner) {
    this.owner = owner;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    owner.setState(PlayerState.PLAYBACK_COMPLETED);

    if (owner.completionListener != null) {
      owner.completionListener.onCompletion(mp);
    }
  }
}
