/*
 * Listener for a stream check, implemented by the title and track-info callbacks.
 */
package com.mivorio.dev19570.app143270;

/**
 * Receives the result of a StreamInfoTask on the main thread.
 */
public interface StreamCheckCallback {
  void onStreamChecked(StreamStatus status);
}
