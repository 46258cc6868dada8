/*
 * Makes one HTTP request in the background and decides from the content type or the URL path
 * whether the body is a playlist. It then hands a two-slot array to onPostExecute on the main
 * thread. The constructor used sets exactly one of the two callback fields, and onPostExecute
 * checks them in order: the two-URL callback first, then the single-result one.
 */
package com.mivorio.dev19570.app143270;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Resolves a live-stream URL off the main thread: a .pls/.m3u playlist gives its first two
 * stream entries (url, fallback); anything else gives the URL reached after redirects. Delivers to
 * a UrlResolveCallback (url, fallback) or a ResolveResultCallback (url only), never after cancel.
 */
final class UrlResolveTask extends AsyncTask<String, Void, String[]> implements CancelableTask {

  /**
   * Only one of these two fields is non-null, the one set by the constructor that built the task.
   */
  private UrlResolveCallback urlCallback;
  private ResolveResultCallback resultCallback;

  UrlResolveTask(UrlResolveCallback callback) {
    urlCallback = callback;
  }

  UrlResolveTask(ResolveResultCallback callback) {
    resultCallback = callback;
  }

  /**
   * cancel(true) also interrupts the background thread; AsyncTask then skips onPostExecute, and
   * the isCancelled check there guards it as well.
   */
  void cancel() {
    cancel(true);
  }

  @Override
  protected String[] doInBackground(String... params) {
    // Slot 0 holds the stream URL and slot 1 the fallback; a slot stays null when nothing matches
    // or the request fails.
    String[] urls = new String[2];
    HttpURLConnection conn = null;
    try {
      conn = HttpDownloader.openConnection(params[0], null, null, 15000, 15000);
      // Only 2xx codes are accepted (for example 200 / 100 == 2); any other status leaves both
      // slots null.
      if (conn.getResponseCode() / 100 == 2) {
        // String.valueOf turns a missing content type into the text "null", so the contains checks
        // below never see a null.
        String type = String.valueOf(conn.getContentType()).toLowerCase(Locale.US);
        String path = conn.getURL().getPath().toLowerCase(Locale.US);
        // A type containing "apple" is excluded from the mpegurl match, so such a response is read
        // as a playlist only when its path ends in .m3u.
        if (type.contains("scpls") || (type.contains("mpegurl") && !type.contains("apple"))
            || path.endsWith(".pls") || path.endsWith(".m3u")) {
          BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
          int n = 0;
          // Reading stops after two URLs, so a .pls with File1, File2 and File3 yields only the
          // first two.
          for (String line; n < 2 && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.toLowerCase(Locale.US).startsWith("file") && line.indexOf('=') > 0) {
              line = line.substring(line.indexOf('=') + 1).trim();
            }
            if (line.startsWith("http://") || line.startsWith("https://")) {
              urls[n++] = line;
            }
          }
        }
        else {
          // For a response that is not a playlist, the connection's final URL is returned as the
          // stream URL.
          urls[0] = conn.getURL().toString();
        }
      }
    }
    catch (IOException e) {
      // nothing resolved
    }
    finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return urls;
  }

  @Override
  protected void onPostExecute(String[] urls) {
    if (isCancelled()) {
      return;
    }
    if (urlCallback != null) {
      urlCallback.onResolve(urls[0], urls[1]);
    }
    else if (resultCallback != null) {
      // This path drops the fallback, and a missing first URL becomes ResolveResult.empty().
      resultCallback.onResolved(urls[0] != null ? new ResolveResult(urls[0]) : ResolveResult.empty());
    }
  }
}
