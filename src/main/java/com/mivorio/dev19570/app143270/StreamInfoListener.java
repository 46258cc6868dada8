/*
 * When stream metadata arrives, copies its title onto a rebuilt current item and republishes the
 * status and the notification.
 */
package com.mivorio.dev19570.app143270;

// Receives stream metadata updates and applies them to the current item.
final class StreamInfoListener implements MetadataListener {
  final AudioService service;

  StreamInfoListener(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onMetadata(MediaInfo mediaInfo) {
    if (mediaInfo != null && mediaInfo != MediaInfo.empty()) {
      // The current item is replaced by a rebuilt copy rather than edited in place.
      AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
      builder.title = mediaInfo.getTitle();
      service.currentItem = builder.build();

      service.publishStatus(service.buildStatus());
      service.updateNotification();
    }

    // Runs on every callback, including empty metadata.
    AudioService.notifyMetadataChanged(service);
  }
}
