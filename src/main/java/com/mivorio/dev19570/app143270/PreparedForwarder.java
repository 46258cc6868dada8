/*
 * Relays the player's prepared event: sets the controller to PREPARED, then calls the controller's
 * prepared listener if one is set.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
  final MediaController owner;

  PreparedForwarder(MediaController owner) {
    this.owner = owner;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    owner.setState(PlayerState.PREPARED);

    if (owner.preparedListener != null) {
      owner.preparedListener.onPrepared(mediaPlayer);
    }
  }
}
