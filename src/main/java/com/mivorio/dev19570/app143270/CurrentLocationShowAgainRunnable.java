/*
 * Runs refreshCurrentLocationMarker(true) through the map's web view as a Runnable; its code
 * matches the two other runnables that pass true.
 */
package com.mivorio.dev19570.app143270;

final class CurrentLocationShowAgainRunnable implements Runnable {
    final Map15116 map;

    CurrentLocationShowAgainRunnable(Map15116 map) {
        this.map = map;
    }

    @Override
    public final void run() {
        this.map.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
    }
}
