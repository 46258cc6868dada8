/*
 * Wraps one JavaScript call in the map's web view, closing the active info window, as a Runnable.
 */
package com.mivorio.dev19570.app143270;

final class CloseInfoWindowRunnable implements Runnable {
    final Map15116 map;

    CloseInfoWindowRunnable(Map15116 map) {
        this.map = map;
    }

    @Override
    public final void run() {
        this.map.webView.loadUrl("javascript:closeActiveInfoWindow()");
    }
}
