/*
 * Runs refreshCurrentLocationMarker(false) in the map page's script through the map's web view, as
 * a Runnable.
 */
package com.mivorio.dev19570.app143270;

final class CurrentLocationHideRunnable implements Runnable {
    final Map15116 map;

    CurrentLocationHideRunnable(Map15116 map) {
        this.map = map;
    }

    @Override
    public final void run() {
        this.map.webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
    }
}
