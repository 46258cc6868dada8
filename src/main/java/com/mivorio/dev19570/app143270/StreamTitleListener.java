/*
 * Adapts a stream check to metadata: a non-empty StreamTitle becomes a MediaInfo holding just that
 * title. An empty title, as from offline or none() results, gives MediaInfo.empty().
 */
package com.mivorio.dev19570.app143270;

// Hands the playing live stream's current title (or no metadata) to a MetadataListener.
final class StreamTitleListener implements StreamCheckCallback {
  final MetadataListener listener;

  StreamTitleListener(MetadataListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onStreamChecked(StreamStatus status) {
    listener.onMetadata(status.getTitle().length() > 0
        ? new MetadataBuilder().setTitle(status.getTitle()).build() : MediaInfo.empty());
  }
}
