/*
 * Single-method listener for the outcome of resolving a stream URL.
 */
package com.mivorio.dev19570.app143270;

/**
 * Receives the final URL of a stream, or ResolveResult.empty().
 */
public interface ResolveResultCallback {
  void onResolved(ResolveResult result);
}
