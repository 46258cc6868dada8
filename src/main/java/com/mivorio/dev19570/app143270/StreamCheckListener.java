package com.mivorio.dev19570.app143270;

// This class listens for the results of checking whether a SHOUTcast stream is online.
final class StreamCheckListener implements StreamCheckCallback {
  final AudioService service;

  StreamCheckListener(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onStreamChecked(StreamStatus streamInfo) {
    // A null or empty status is reported as an access error, not as an offline stream.
    if (streamInfo == null || streamInfo == StreamStatus.none()) {
      AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
    } else if (!streamInfo.isOnline()) {
      AudioService.showError(service, service.getString(R.string.shoutcast_stream_offline));
    } else if (!service.fileAccessFailed) {
      // Start is only queued here, with a 100 ms delay. The cancel, the Stopped state and the
      // reset below all happen in this call first.
      service.handler.postDelayed(service.startPlaybackRunnable, 100);

      service.urlResolveTask.cancel();
      service.state = PlaybackState.Stopped;
      AudioService.resetPlayback(service);
    } else {
      // If we couldn't get the correct audio file, show error
      AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
    }
  }
}
