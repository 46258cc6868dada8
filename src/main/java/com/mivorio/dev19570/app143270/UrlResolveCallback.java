/*
 * Single callback that receives the resolved stream URL and its fallback.
 */
package com.mivorio.dev19570.app143270;

/**
 * Receives the stream URL and a fallback URL read from a playlist; either may be null.
 */
public interface UrlResolveCallback {
  void onResolve(String url, String fallbackUrl);
}
