/*
 * Binds rows of an entries cursor to list rows. newView inflates a row and stores its child views
 * in an EntryViewHolder set as the view tag, and bindView fills those views using column indexes
 * looked up once in a constructor. Thumbnails come from a static soft-reference cache shared by
 * all adapters and keyed by entry URI string. On a cache miss, a ThumbnailLoadTask decodes the
 * image and stores it via putThumbnail. When the cursor content changes, onContentChanged
 * remembers the entry at the top of the list and scrolls back to it after the superclass
 * refreshes.
 */
package com.mivorio.dev19570.app143270;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A custom CursorAdapter to load RSS entries into a ListView.
 */
public class RssEntryCursorAdapter extends CursorAdapter {
    protected Context context;
    protected final LayoutInflater inflater;
    protected int layoutResId;
    /**
     * Column indexes are resolved once in the constructor, so any cursor later used by this
     * adapter must have the same column layout as the first one.
     */
    protected int idColumn;
    protected int titleColumn;
    protected int summaryColumn;
    protected int linkColumn;
    protected int contentColumn;
    protected int pubDateColumn;
    protected int thumbColumn;
    protected int mediaLinkColumn;
    protected int titleViewId;
    protected int descriptionViewId;
    protected int dateViewId;
	/**
	 * Set only by the thumbnail constructor. Otherwise it stays 0, and newView does not read it
	 * because showThumbnails is then false.
	 */
	protected int thumbViewId;
    /**
     * When true, loadThumbnail checks the media_link column before falling back to the thumb
     * column.
     */
    protected boolean useMediaLink = false;
    protected boolean showThumbnails = false;
    /**
     * A zero in either dimension leaves the layout's own thumbnail size untouched; see newView.
     */
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int thumbGravity = Gravity.CENTER;
    protected ListView listView;
    /**
     * When true, list position 0 is a header, so onContentChanged subtracts one to turn list
     * positions into cursor positions. Both constructors set it to false.
     */
    protected boolean hasHeaderView;
    
    /**
     * Maps entry URI strings to SoftReferences of Bitmaps. It is static, so thumbnails outlive any
     * one adapter. Soft references let the garbage collector reclaim bitmaps under memory
     * pressure, and loadThumbnail removes keys whose referent is gone.
     */
    protected static final ConcurrentHashMap thumbnailCache = new ConcurrentHashMap(15);
    /**
     * BlankImageGetter returns this transparent drawable for every image in an HTML title, so
     * embedded images render as nothing visible.
     */
    protected static ColorDrawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);
    static Html.ImageGetter imageGetter = null;
    
    static {
        imageGetter = new BlankImageGetter();
    }

    /**
     * Null bitmaps are ignored, so the cache never holds a reference to nothing. A second put for
     * the same key replaces the earlier entry.
     */
    static void putThumbnail(String thumbnailUri, Bitmap bm) {
        if (bm != null) {
            thumbnailCache.put(thumbnailUri, new SoftReference(bm));
        }
    }
    
    /**
     * Creates the adapter using a context and a cursor
     * @param context The context for loading layouts
     * @param c The cursor containing RSS entry records
     * @param listView The view is assigned in order to compensate for changes in the Cursor
     * @param layoutResId The layout of a row within the list
     */
    public RssEntryCursorAdapter(Context context, Cursor c, ListView listView, int layoutResId) {
        // Passing true as autoRequery makes CursorAdapter watch the cursor for content changes and
        // call onContentChanged when they happen.
        super(context, c, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must project all eight of these columns.
        this.idColumn = c.getColumnIndexOrThrow("_id");
        this.titleColumn = c.getColumnIndexOrThrow("title");
        this.summaryColumn = c.getColumnIndexOrThrow("summary");
        this.linkColumn = c.getColumnIndexOrThrow("link");
        this.contentColumn = c.getColumnIndexOrThrow("content");
        this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = c.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        this.listView = listView;
        this.hasHeaderView = false;
    }

    /**
     * Creates the adapter using a context and a cursor, with thumbnails shown
     * @param context The context for loading layouts
     * @param c The cursor containing RSS entry records
     * @param listView The view is assigned in order to compensate for changes in the Cursor
     * @param layoutResId The layout of a row within the list
     * @param thumbnailsFlag Selects this constructor; its value is not used
     */
    public RssEntryCursorAdapter(Context context, Cursor c, ListView listView, int layoutResId, byte thumbnailsFlag) {
        super(context, c, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.idColumn = c.getColumnIndexOrThrow("_id");
        this.titleColumn = c.getColumnIndexOrThrow("title");
        this.summaryColumn = c.getColumnIndexOrThrow("summary");
        this.linkColumn = c.getColumnIndexOrThrow("link");
        this.contentColumn = c.getColumnIndexOrThrow("content");
        this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = c.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        // Setting thumbViewId and showThumbnails is all that distinguishes this constructor from
        // the four-argument one.
        this.thumbViewId = R.id.thumbnail;
        this.showThumbnails = true;
        this.listView = listView;
        this.hasHeaderView = false;
    }

    /**
     * Only rows inflated after this call get the new size, because newView applies it at inflation
     * and bindView never does.
     */
    public final void setThumbSize(int width, int height){
        thumbWidth = width;
        thumbHeight = height;
    }

    protected void loadThumbnail(ImageView imageView, Cursor c) {
        if (imageView != null && c != null) {
            // Clearing the tag first means a task started earlier for a recycled view no longer
            // matches the tag, so it will not overwrite this row's image when it finishes.
            imageView.setTag(null);
            try {
                // The cache key and the task input are both the entry URI, so entry id 42 gives
                // ENTRIES_URI followed by /42. The thumb or media path only decides whether a load
                // is attempted.
                Uri entryUri = ContentUris.withAppendedId(EntriesContract.ENTRIES_URI, c.getInt(idColumn));
                if (entryUri != null) {
                    // 1. First try to load the bitmap from the cache
                    String entryUriStr = entryUri.toString();
                    SoftReference bmRef = (SoftReference)thumbnailCache.get(entryUriStr);
                    Bitmap bm = null;
                    if (bmRef != null) {
                        bm = (Bitmap)bmRef.get();
                        if (bm == null) {
                            // A cleared soft reference means the bitmap was collected. Removing
                            // the key stops the map from keeping dead entries.
                            thumbnailCache.remove(entryUriStr);
                        }
                    }
                    
                    // 2. If no bitmap was returned from the cache, load it asyncronously or set the default icon
                    if (bm != null) {
                        imageView.setImageBitmap(bm);
                        imageView.setTag(null);
                    } else {                    
                        String thumbPath = null;
                        // Try media link first
                        if (useMediaLink) {
                            thumbPath = c.getString(mediaLinkColumn);
                        }
                        if (thumbPath == null || thumbPath.equals("")) {
                            // Alternatively thumbnail 
                            thumbPath = c.getString(thumbColumn);
                        }
                        if (thumbPath != null && !thumbPath.equals("")) {
                            // 2.a Load a thumbnail bitmap asyncronously
                            imageView.setImageBitmap(null);
                            ThumbnailLoadTask task = new ThumbnailLoadTask(this, imageView);
                            // Tagging the view with the task lets ThumbnailLoadTask check, on
                            // completion, that the view still belongs to this request.
                            imageView.setTag(task);
                            // The task reads the image through the content resolver on a
                            // background thread and caches it under this same URI string.
                            task.execute(new Uri[] { entryUri });
                        } else {
                            // 2.b set default thumb icon
                            imageView.setImageResource(R.drawable.rss_feed_default);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the data for an entry
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view != null && cursor != null) {
            // Views not created by newView carry no holder and are left untouched.
            EntryViewHolder holder = (EntryViewHolder)view.getTag();
            if (holder != null) {
                // Recording the id here lets onContentChanged find which entry sits at the top of
                // the list.
                holder.entryId = cursor.getInt(idColumn);
                // Load thumbnail if necessary
                if (showThumbnails && holder.thumbView != null) {
                    loadThumbnail(holder.thumbView, cursor);
                }
                
                if (holder.titleView != null) {
                    // Avoid null title
                    String title = cursor.getString(titleColumn);
                    if (title != null) {
                        // Titles are parsed as HTML, so entities and tags display as formatted
                        // text, while images go through the blank image getter.
                        holder.titleView.setText(Html.fromHtml(title, imageGetter,
                                null));
                    } else {
                        holder.titleView.setText("");
                    }
                }
                if (holder.descriptionView != null) {
                    String summary = cursor.getString(summaryColumn);
                    if (summary != null) {
                        // Avoid uneccessary description display if summary is equal to title
                        if (summary.equals(cursor.getString(titleColumn)) 
                                || summary.equals("")) {
                            holder.descriptionView.setVisibility(View.GONE);
                        } else {
                            // The regex strips leading whitespace, so "  \nText" becomes "Text".
                            // Visibility is restored because a recycled row may have hidden this
                            // view.
                            holder.descriptionView.setText(summary.replaceAll("^\\s+", ""));
                            if (holder.descriptionView.getVisibility() != View.VISIBLE) {
                                holder.descriptionView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.descriptionView.setVisibility(View.GONE);
                    }
            
                }
                if (holder.dateView != null) {
                    String pubDateStr = cursor.getString(pubDateColumn);
                    if (pubDateStr != null && !pubDateStr.equals("")) {
                        Date pubDate = DateParser.parse(pubDateStr);
                        Date today = new Date();
                        // If DateParser cannot parse the string, the label is emptied. Visibility
                        // is set to VISIBLE only on success and is never hidden here.
                        if (pubDate != null) {
                            holder.dateView.setText(DateParser.formatDate(pubDate, today));
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setText("");    
                        }                    
                    } else {
                        holder.dateView.setText("");    
                    }
                }
            }
        }
    }

    /**
     * Creates a new row. The data is wrapped in a view holder.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot false applies the parent's layout parameters but leaves attaching the row
        // to the list itself.
        View view = inflater.inflate(layoutResId, parent, false);
        if (view != null) {
            // Create view holder containing the text view and relevant data
            EntryViewHolder holder = new EntryViewHolder();
            holder.titleView = (TextView)view.findViewById(titleViewId);
            holder.descriptionView = (TextView)view.findViewById(descriptionViewId);
            holder.dateView = (TextView)view.findViewById(dateViewId);
            
            // Setup the thumbnail view (if any)
            if (showThumbnails) {
                holder.thumbView = (ImageView)view.findViewById(thumbViewId);
            } else {
                holder.thumbView = null;
            }
            // Both dimensions must be non-zero. The thumbnail and its optional selector overlay
            // get the same fixed, centered size. FrameLayout.LayoutParams assumes their parent is
            // a FrameLayout.
            if (thumbWidth != 0 && thumbHeight != 0 && holder.thumbView != null) {
                holder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                // host layout
                ImageView thumbSelector = (ImageView)view.findViewById(R.id.thumbnail_selector);
                if (thumbSelector != null) {
                    thumbSelector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                }
            }
            // Store the view holder with the view
            view.setTag(holder);
        }
        return view;
    }

    @Override
    protected void onContentChanged() {
        // -1 marks "no anchor found" for both the entry id and its new position.
        int selectedId = -1;
        int firstSelectedPos = -1;
        int firstVisible = 0;
        int firstTop = 0;
        if (listView != null) {
            firstVisible = listView.getFirstVisiblePosition();
            // Subtracting one for the header turns the list position into a cursor position. While
            // the header is on screen the result is -1, so no anchor is recorded.
            if (hasHeaderView) {
                firstVisible --;
            }
            if (firstVisible >= 0) {
                // Child 0 is the topmost visible row, and its holder carries the id of the entry
                // at firstVisible.
                View firstSelectedView = listView.getChildAt(0);
                if (firstSelectedView != null) {
                    EntryViewHolder holder = (EntryViewHolder)firstSelectedView.getTag();
                    if (holder != null) {
                        selectedId = holder.entryId;
                    }
                }
            }
        }
        // The superclass requeries the cursor and rebinds rows, so the anchor must be captured
        // before this call.
        super.onContentChanged();
        if (selectedId != -1 && listView != null) {
            // Ensure that the cursor has at least one record.
            Cursor c = getCursor();
            // moveToFirst returns false for an empty cursor, in which case no scroll position is
            // restored.
            if (c !=null && !c.isClosed() && c.moveToFirst()) {
                int pos = 0;
                do {
                    // A linear scan by id; the loop counter at the match is the anchor's new
                    // cursor position.
                    if (c.getInt(idColumn) == selectedId) {
                        firstSelectedPos = pos;
                        break;
                    }
                    pos++;
                } while (c.moveToNext());
                // Scrolls only when the anchor moved. For example, an anchor at cursor position 5
                // with three new entries above it is now at 8.
                if (firstSelectedPos != -1 && firstSelectedPos != firstVisible) {
                    // move listview selection
                    int posDiff = firstSelectedPos - firstVisible;
                    // With that example, posDiff is 8 - 5 = 3. Adding it to the current list
                    // position, which already includes any header offset, puts the anchor back at
                    // the top.
                    int selectPos = posDiff + listView.getFirstVisiblePosition();
                    View firstSelectedView = listView.getChildAt(0);
                    if (firstSelectedView != null) {
                        // Keeping the top row's pixel offset stops the list from jumping by a
                        // partial row height.
                        firstTop = firstSelectedView.getTop();
                    }
                    listView.setSelectionFromTop(selectPos, firstTop);
                }
            }
        }
    }
}
