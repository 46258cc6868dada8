package com.mivorio.dev19570.app143270;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition for the entries table. (The definition is part of the content provider.)
 */
public final class EntriesContract implements BaseColumns {
    /**
     * Base URI for single entries. Row URIs append the id with ContentUris.withAppendedId.
     */
    public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev19570.app143270.provider.RSSFeed/entries");
    /**
     * A separate URI for the entry list.
     */
    public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev19570.app143270.provider.RSSFeed/entrieslist");
}
