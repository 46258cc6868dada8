/*
 * Static helpers for URLs and connectivity: resolveUrl resolves a relative link against a base and
 * validates it, isUrlReachable sends an HTTP HEAD request and treats only 200 as reachable, and
 * isConnected and isCellularConnected read the active network from ConnectivityManager. URI
 * parsing and I/O failures are caught and printed, and the method then returns its default of an
 * empty string or false.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {

  /**
   * Resolves a (possibly) relative URL and returns the resolved URL. If <code>url</code> starts with
   * http:, https: or rtsp: then the method returns <code>url</code> unchanged.
   * @param url the absolute or relative URL
   * @param urlContext the base URL used when url is relative
   * @return the resolved URL, or an empty string if it cannot be resolved
   */
  public static String resolveUrl(String url, String urlContext) {

    // Returned as is when url is null, cannot be parsed or does not resolve to a valid URL.
    String resolvedUrl = "";

    if (url != null) {
      // Same case-insensitive prefix test as MediaController.isRemoteSource, with length guards
      // keeping substring in range.
      boolean isHttpSrc =
          (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
              (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
              (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)));
      if (isHttpSrc) {
        resolvedUrl = url;
      }
      else {
        URI resolvedUri = null;
        try {
          // A relative name like a.mp3 against a base ending in /dir/list.m3u replaces the last
          // path segment, giving a result ending in /dir/a.mp3.
          resolvedUri = (new URI(urlContext)).resolve(new URI(url));
          if (resolvedUri != null) {
            String candidate = resolvedUri.toString();
            // Filters out results URLUtil does not accept as URLs, such as a still-relative result
            // when the base itself is relative.
            if (URLUtil.isValidUrl(candidate)) {
              resolvedUrl = candidate;
            }
          }
        }
        catch (URISyntaxException e) {
          e.printStackTrace();
        }
      }
    }

    return resolvedUrl;
  }

  public static boolean isCellularConnected(Context ctx) {
    boolean connectedCellular = false;

    NetworkInfo info = getActiveNetwork(ctx);

    if (info != null) {
      // Non-roaming Wi-Fi or Ethernet counts as not cellular; any other active network, including
      // roaming Wi-Fi, counts when it is connected.
      if (!info.isRoaming() && (info.getType() == ConnectivityManager.TYPE_ETHERNET
          || info.getType() == ConnectivityManager.TYPE_WIFI)) {
        connectedCellular = false;
      }
      else {
        connectedCellular = NetworkUtils.isConnected(ctx);
      }
    }

    return connectedCellular;
  }

  /**
   * Blocks on network I/O, which Android does not allow on the main thread.
   */
  public static boolean isUrlReachable(String uri) {
    boolean urlReachable = false;

    if (uri != null && uri.length() > 0) {
      URI url = null;
      try {
        url = (new URI(uri));

        HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
        try {
          connection.setRequestMethod("HEAD");
          int code = connection.getResponseCode();
          // Only 200 counts; 204, redirects and errors all give false.
          if (code == HttpURLConnection.HTTP_OK) {
            urlReachable = true;
          }
        } finally {
          // Disconnects even when reading the response code throws.
          connection.disconnect();
        }
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException | IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return urlReachable;
  }

  public static boolean isConnected(Context ctx) {
    boolean connected;
    NetworkInfo activeNetwork = getActiveNetwork(ctx);

    if (activeNetwork != null) {
      connected = activeNetwork.isConnected();
    }
    else {
      connected = false;
    }

    return connected;
  }

  private static NetworkInfo getActiveNetwork(Context ctx) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo();
  }
}
