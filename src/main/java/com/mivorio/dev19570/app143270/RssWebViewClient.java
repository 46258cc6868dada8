package com.mivorio.dev19570.app143270;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A custom WebViewClient to handle WebView events for the RSS content.
 */
final class RssWebViewClient extends WebViewClient {
	final RSSContentFragment contentFragment;
	
	RssWebViewClient(RSSContentFragment contentFragment) {
		super();
		this.contentFragment = contentFragment;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// The flag is updated before the callback, so onLoadFinished already sees loading as
		// false.
		contentFragment.loading = false;
		contentFragment.onLoadFinished();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		contentFragment.loading = true;
		contentFragment.onLoadStarted();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:")) {
			try {
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				contentFragment.startActivity(dial);
			} catch (Exception ex) {
				view.loadUrl(url);
			}
		} else if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("market://")) {
			try {
				Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				contentFragment.startActivity(open);
			} catch (Exception e) {
				view.loadUrl(url);
			}
		} else {
			boolean isLink = false;
			WebView.HitTestResult result = view.getHitTestResult();
			if (result != null) {
				int hitType = result.getType();
				// Any hit type other than UNKNOWN_TYPE counts as a tapped link. UNKNOWN_TYPE
				// navigations stay in the WebView.
				isLink = hitType != WebView.HitTestResult.UNKNOWN_TYPE;
			}
			if (isLink) {
				try {
					if (URLUtil.isAssetUrl(url)) {
						view.loadUrl(url);
					} else {
						try {
							UrlLauncher.openUrl(view.getContext(), url);
						} catch (ActivityNotFoundException ex) {
							view.loadUrl(url);
						}
					}
				} catch (Exception ex) {
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
		}
		// Returning true stops the WebView from loading the URL by itself, so each path that stays
		// in the page calls loadUrl explicitly.
		return true;
	}
}
