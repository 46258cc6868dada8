/*
 * newInstance packs everything into arguments, and onCreateView rebuilds the page from them. It
 * inflates the layout, sets the WebView zoom, and loads an HTML page with a title, a date and the
 * content. RssWebViewClient is given this fragment, which exposes onLoadStarted and onLoadFinished
 * for toggling the spinner.
 */
package com.mivorio.dev19570.app143270;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One page of RSSClassicContentActivity: the entry's title, date and content in a WebView whose
 * links RssWebViewClient routes; a spinner shows while it loads.
 */
public final class RSSContentFragment extends Fragment {
	boolean loading = false;
	private View progress;

	/** textZoom is RSSClassicContentActivity.textZoom: the text zoom in percent. */
	static Fragment newInstance(String title, String link, String content, String date, int textZoom) {
		// Fragment arguments are kept when the framework re-creates the fragment, so the page can
		// be rebuilt from them.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("date", date);
		// The zoom is stored under "options", the key onCreateView reads back.
		args.putInt("options", textZoom);
		RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		progress = view.findViewById(R.id.rss_content_progress);
		Bundle args = getArguments();
		WebView webView = (WebView) view.findViewById(R.id.rss_content_webview);
		// The zoom is a percentage; for example, 150 draws text at one and a half times normal
		// size.
		webView.getSettings().setTextZoom(args.getInt("options"));
		webView.setWebViewClient(new RssWebViewClient(this));
		String html = "<h3>" + args.getString("title") + "</h3><p><small>" + args.getString("date") + "</small></p>"
				+ args.getString("content");
		// Using the entry link as the base URL makes relative links and images in the content
		// resolve against the entry's site.
		webView.loadDataWithBaseURL(args.getString("link"), html, "text/html", "utf-8", null);
		return view;
	}

	void onLoadStarted() {
		// progress is null until onCreateView runs, so earlier calls do nothing.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	void onLoadFinished() {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
}
