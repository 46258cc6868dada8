/*
 * Runs refreshCurrentLocationMarker(true) in the map's web view as a Runnable, the same call the
 * other true-passing runnables make.
 */
package com.mivorio.dev19570.app143270;

final class CurrentLocationShowRetryRunnable implements Runnable {
    final Map15116 map;

    CurrentLocationShowRetryRunnable(Map15116 map) {
        this.map = map;
    }

    @Override
    public final void run() {
        this.map.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
    }
}
