/*
 * Opens a cursor over one channel's entries in onCreate and gives it to the pager adapter, which
 * builds one page per row. The adapter also receives this activity, which carries textZoom.
 * onDestroy closes the same cursor.
 */
package com.mivorio.dev19570.app143270;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pages through one channel's entries (newest first), one RSSContentFragment per entry. Extras:
 * EXTRA_CHANNEL_ID (long), EXTRA_POSITION (int, the page to show first), EXTRA_TEXT_ZOOM (int %).
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
	public static final String EXTRA_CHANNEL_ID = "com.mivorio.dev19570.app143270.CHANNEL_ID";
	public static final String EXTRA_POSITION = "com.mivorio.dev19570.app143270.POSITION";
	public static final String EXTRA_TEXT_ZOOM = "com.mivorio.dev19570.app143270.TEXT_ZOOM";

	/** Handed to every page: the text zoom in percent. */
	int textZoom = 100;
	private Cursor entries;

	/** The entry's body HTML: content, else description, else summary. */
	static String getContent(Cursor c) {
		// Columns are tried in this order. A column missing from the cursor (index -1), or one
		// holding null or "", is skipped. So a row with empty content but a description returns
		// the description.
		for (String column : new String[] { "content", "description", "summary" }) {
			int index = c.getColumnIndex(column);
			String value = index == -1 ? null : c.getString(index);
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		// When no column is usable the body is an empty string, never null.
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content_pager);
		Intent intent = getIntent();
		textZoom = intent.getIntExtra(EXTRA_TEXT_ZOOM, 100);
		// A missing channel extra queries channel_id 0. The null sort order leaves the ordering to
		// the provider.
		entries = getContentResolver().query(EntriesContract.ENTRIES_LIST_URI, null, "channel_id=?",
				new String[] { String.valueOf(intent.getLongExtra(EXTRA_CHANNEL_ID, 0)) }, null);
		ViewPager pager = (ViewPager) findViewById(R.id.rss_pager);
		pager.setAdapter(new RssContentPagerAdapter(this, this, getSupportFragmentManager(), entries));
		// This is set after the adapter so the index refers to loaded pages; without the extra it
		// defaults to the first entry.
		pager.setCurrentItem(intent.getIntExtra(EXTRA_POSITION, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The query can return null, hence the check. Closing here ends the cursor that the
		// adapter was given.
		if (entries != null) {
			entries.close();
		}
	}
}
