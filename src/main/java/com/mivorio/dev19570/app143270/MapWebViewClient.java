/*
 * Tracks the map page's load state: a page start sets loading and shows the progress indicator,
 * and a page finish sets coarseFirstFix, clears loading, runs Map15116.onPageLoaded and hides the
 * indicator.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapWebViewClient extends WebViewClient {
    final Map15116 map;

    MapWebViewClient(Map15116 map) {
        super();
        this.map = map;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.map.loading = true;
        this.map.showProgressIndicator();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.map.coarseFirstFix = true;
        this.map.loading = false;
        Map15116.onPageLoaded(this.map);
        this.map.hideProgressIndicator();
    }
}
