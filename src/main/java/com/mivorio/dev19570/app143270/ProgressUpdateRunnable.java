package com.mivorio.dev19570.app143270;

/**
 * Runnable used to update the playback progress.
 *
 */
final class ProgressUpdateRunnable implements Runnable {
  final AudioService service;

  ProgressUpdateRunnable(AudioService service) {
    this.service = service;
  }

  /**
   * Each run does one progress update and does not reschedule itself.
   */
  @Override
  public final void run() {
    service.updateProgress();
  }
}
