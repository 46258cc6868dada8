package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * The Adapter used by the paged RSS content fragment.
 */
public final class RssContentPagerAdapter extends CursorFragmentPagerAdapter {
	/**
	 * Supplies textZoom to every fragment this adapter creates.
	 */
	final RSSClassicContentActivity activity;
	
	/**
	 * Creates the Adapter using the context, a Fragment manager and the Cursor with all available RSS entries
	 * 
	 * @param activity the RSS content Activity creating this Adapter
	 * @param context the context to use
	 * @param fragmentManager the Fragment manager that owns the Fragment used by this Adapter
	 * @param entriesCursor the Cursor with the RSS entries
	 */
	public RssContentPagerAdapter(RSSClassicContentActivity activity, Context context, FragmentManager fragmentManager, Cursor entriesCursor) {
		super(context, fragmentManager, entriesCursor);
		this.activity = activity;
	}
	
	/**
	 * Creates and returns a new RSSContentFragment for a given Cursor
	 * 
	 * @param c a Cursor positioned at an RSS entry
	 * @return a new RSSContentFragment for a given Cursor
	 */
	@Override
	public final Fragment getFragment(Cursor c) {
		// Throws IllegalArgumentException if the cursor lacks the title, link or pubdate column.
		String title = c.getString(c.getColumnIndexOrThrow("title"));
		String link = c.getString(c.getColumnIndexOrThrow("link"));
		String content = RSSClassicContentActivity.getContent(c);
		String date = "";
		String pubDateStr = c.getString(c.getColumnIndexOrThrow("pubdate"));
		Date pubDate;
		Date today;
		// The date stays empty when pubdate is null, empty or cannot be parsed.
		if (pubDateStr != null && !pubDateStr.equals("")) {
			pubDate = DateParser.parse(pubDateStr);
			// The entry date is formatted against the current date taken here.
			today = new Date();
			if (pubDate != null) {
				date = DateParser.formatDate(pubDate, today);
			}
		}
		// textZoom is read from the activity when each fragment is created, not when the
		// adapter is built.
		return RSSContentFragment.newInstance(title, link, content, date, activity.textZoom);
	}
}
