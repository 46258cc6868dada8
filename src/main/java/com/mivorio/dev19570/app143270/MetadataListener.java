/*
 * Receives the MediaInfo produced by a metadata lookup such as MetadataTask.
 */
package com.mivorio.dev19570.app143270;

public interface MetadataListener {
  void onMetadata(MediaInfo info);
}
