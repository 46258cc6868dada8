/*
 * Every call first runs its URI through match, which throws on unknown URIs. table then picks the
 * SQLite table, and where and whereArgs add the row id for entries/#. Every cursor watches the
 * root authority URI, and every write notifies a URI under it, so open cursors re-query after
 * inserts, updates and deletes. The database helper is created once in onCreate and shared by all
 * calls.
 */
package com.mivorio.dev19570.app143270;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Content provider over RssFeedDatabaseHelper: channels, entries, entries/# and entrieslist (entries,
 * newest first; callers pick the channel with "channel_id=?"). openFile serves an entry's stored
 * image (_data).
 */
public final class RssFeedProvider extends ContentProvider {
	static final String AUTHORITY = "com.mivorio.dev19570.app143270.provider.RSSFeed";
	private static final Uri ROOT_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Codes returned by MATCHER. Only CHANNELS maps to the channel table; the other three read the
	 * entry table.
	 */
	private static final int CHANNELS = 1, ENTRIES = 2, ENTRY_ID = 3, ENTRIES_LIST = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
		MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
		MATCHER.addURI(AUTHORITY, "entries/#", ENTRY_ID);
		MATCHER.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
	}

	private RssFeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new RssFeedDatabaseHelper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		// entries, entries/# and entrieslist all use rssfeed_entry and differ only in filter and
		// order.
		return match == CHANNELS ? "rssfeed_channel" : "rssfeed_entry";
	}

	/** Adds "_id=?" for entries/#. */
	private static String where(int match, String selection) {
		// concatenateWhere joins the two clauses with AND, so a selection "read=0" becomes
		// "(read=0) AND (_id=?)". A null or empty selection leaves just "_id=?".
		return match == ENTRY_ID ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		// The id from the URI's last segment goes last, matching the "_id=?" that where appends at
		// the end. For example, entries/42 with args ["0"] gives ["0","42"].
		return match == ENTRY_ID ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { String.valueOf(ContentUris.parseId(uri)) }) : selectionArgs;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		// Only the list URI gets a default order; a sortOrder passed by the caller is kept.
		if (match == ENTRIES_LIST && sortOrder == null) {
			sortOrder = "pubdate DESC";
		}
		Cursor c = helper.getReadableDatabase().query(table(match), projection, where(match, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Any change under the authority refreshes every cursor (a new entry also changes the list).
		c.setNotificationUri(getContext().getContentResolver(), ROOT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// For example, entries/7 gives "vnd.android.cursor.item/" + AUTHORITY + ".rssfeed_entry",
		// and channels gives the dir form with ".rssfeed_channel".
		return (match == ENTRY_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + AUTHORITY + "." + table(match);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		long id = helper.getWritableDatabase().insert(table(match), null, values);
		// SQLiteDatabase.insert returns -1 on failure. Returning null tells the caller nothing was
		// stored, and no change is announced.
		if (id == -1) {
			return null;
		}
		// The row URI is built on the channels or entries base even when the insert came through
		// entries/# or entrieslist.
		Uri row = ContentUris.withAppendedId(match == CHANNELS ? ChannelsContract.CHANNELS_URI : EntriesContract.ENTRIES_URI, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(table(match), values, where(match, selection),
				whereArgs(match, uri, selectionArgs));
		// Observers are notified even when no row changed.
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(table(match), where(match, selection),
				whereArgs(match, uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	/** entries/#: the entry's image file named in _data (FileNotFoundException when it has none). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only a single-entry URI names one row whose _data column can point to a file.
		// openFileHelper reads that column through query and opens the file.
		if (match(uri) != ENTRY_ID) {
			throw new FileNotFoundException(uri.toString());
		}
		return openFileHelper(uri, mode);
	}
}
