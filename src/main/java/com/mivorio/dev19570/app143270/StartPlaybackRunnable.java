/*
 * Defers AudioService.resolveStream until the runnable runs; the service is fixed at construction.
 */
package com.mivorio.dev19570.app143270;

/**
 * Runnable that StreamCheckListener posts after a good stream check: resolves the final URL.
 */
final class StartPlaybackRunnable implements Runnable {
  final AudioService service;

  StartPlaybackRunnable(AudioService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    service.resolveStream();
  }
}
