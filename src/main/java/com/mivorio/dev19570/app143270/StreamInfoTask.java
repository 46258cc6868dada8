/*
 * doInBackground makes one HTTP request on a worker thread and reads the headers. When the stream
 * is online, it reads just far enough into the body to find the first title. onPostExecute passes
 * the result to the callback on the main thread unless the task was cancelled. onCancelled drops
 * the callback so it is never called after a cancel.
 */
package com.mivorio.dev19570.app143270;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Connects to a SHOUTcast/Icecast stream with Icy-MetaData: 1 and reports its icy-* headers and
 * the StreamTitle of the first metadata block. A refused connection or a non-2xx reply is
 * offline; a missing or malformed URL gives StreamStatus.none().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamStatus> implements CancelableTask {

  private StreamCheckCallback callback;

  public StreamInfoTask(StreamCheckCallback callback) {
    this.callback = callback;
  }

  @Override
  protected StreamStatus doInBackground(String... params) {
    // Without a URL there is nothing to check.
    if (params.length == 0 || params[0] == null || params[0].length() == 0) {
      return StreamStatus.none();
    }
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(params[0]).openConnection();
      // Fifteen-second limits on connecting and on each read keep a silent server from holding the
      // worker indefinitely.
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      // Without this header, servers send plain audio with no metadata blocks and no icy-metaint.
      conn.setRequestProperty("Icy-MetaData", "1");
      // Integer division maps 200 to 299 to 2, so 204 counts as online while 301 and 404 do not.
      boolean online = conn.getResponseCode() / 100 == 2;
      return new StreamStatus(online, conn.getHeaderField("icy-name"), conn.getHeaderField("icy-genre"),
          conn.getHeaderField("icy-description"), conn.getHeaderField("icy-url"),
          online ? readTitle(conn.getInputStream(), conn.getHeaderFieldInt("icy-metaint", 0)) : "");
    }
    catch (MalformedURLException e) {
      return StreamStatus.none();
    }
    catch (IOException e) {
      // An offline status with empty fields, distinct from the shared none() instance.
      return new StreamStatus(false, "", "", "", "", "");
    }
    finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Skips metaInt audio bytes, then reads the metadata block (length byte x 16) for StreamTitle.
   */
  private static String readTitle(InputStream stream, int metaInt) {
    try {
      InputStream in = new BufferedInputStream(stream);
      // Skips the audio part byte by byte; an early end of stream gives no title.
      for (long left = metaInt; left > 0; left--) {
        if (in.read() < 0) {
          return "";
        }
      }
      // The block length is the length byte times 16; for example, 3 gives 48 bytes. A -1 at end
      // of stream is clamped to 0.
      byte[] meta = new byte[metaInt > 0 ? Math.max(in.read(), 0) * 16 : 0];
      int n = 0;
      // A read may return fewer bytes than asked, so this loops until the block is full or the
      // stream ends; n counts the bytes actually read.
      for (int r; n < meta.length && (r = in.read(meta, n, meta.length - n)) > 0; n += r) { }
      String text = new String(meta, 0, n, "UTF-8");
      int start = text.indexOf("StreamTitle='");
      if (start >= 0) {
        // 13 is the length of "StreamTitle='". Without a closing "';" the rest of the block is
        // taken as the title.
        int end = text.indexOf("';", start + 13);
        return text.substring(start + 13, end < 0 ? text.length() : end);
      }
    }
    catch (IOException e) {
      // the headers already answered; the title stays empty
    }
    return "";
  }

  @Override
  protected void onPostExecute(StreamStatus result) {
    // A result that arrives after cancel is dropped.
    if (!isCancelled() && callback != null) {
      callback.onStreamChecked(result);
    }
  }

  @Override
  protected void onCancelled() {
    callback = null;
  }
}
