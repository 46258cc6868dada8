/*
 * Holds a fixed reference to one MediaController, set at construction.
 */
package com.mivorio.dev19570.app143270;

public final class PlayerOwner {

  final MediaController player;

  public PlayerOwner(MediaController player) {
    this.player = player;
  }
}
