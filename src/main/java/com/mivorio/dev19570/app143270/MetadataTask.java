/*
 * Reads tag metadata for one path on a background thread with MediaMetadataRetriever and delivers
 * a MediaInfo to a MetadataListener on the UI thread. The result is never null: empty input or a
 * runtime failure during extraction yields MediaInfo.empty(). Cancelling drops the listener, so no
 * result is delivered afterwards.
 */
package com.mivorio.dev19570.app143270;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<String, Integer, MediaInfo> implements CancelableTask {

  private MetadataListener listener;

  public MetadataTask(MetadataListener listener) {
    this.listener = listener;
  }

  @Override
  protected MediaInfo doInBackground(String... params) {

    MediaInfo result = null;

    // Only the first parameter is used; a null or empty path skips the retriever entirely.
    if (params[0] != null && params[0].length() > 0) {
      final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
        retriever.setDataSource(params[0]);
        // The first extractMetadata for the artist tag is only a null test; when it is null, the
        // album artist tag is used instead.
        result = new MetadataBuilder()
            .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
      finally {
        // The retriever is released whether or not extraction succeeded; an IOException from
        // release is ignored.
        try { retriever.release(); } catch (java.io.IOException e) { }
      }
    }

    if (result == null) {
      result = MediaInfo.empty();
    }

    return result;
  }

  @Override
  protected void onPostExecute(MediaInfo result) {
    // Guards against delivering after cancellation, when the listener may already be cleared.
    if (!isCancelled() && this.listener != null) {
      this.listener.onMetadata(result);
    }
  }

  @Override
  protected void onCancelled() {
    this.listener = null;
  }
}
