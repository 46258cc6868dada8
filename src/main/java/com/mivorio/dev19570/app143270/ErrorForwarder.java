/*
 * Relays MediaPlayer errors: it marks the controller ERROR, then returns the error listener's
 * result, or false when no listener is set.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
  final MediaController owner;

  ErrorForwarder(MediaController owner) {
    this.owner = owner;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    owner.setState(PlayerState.ERROR);

    return owner.errorListener != null && owner.errorListener.onError(mp, what, extra);
  }
}
