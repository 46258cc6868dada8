/*
 * Checks the RSS side against the real content provider registered in setUp. It covers the entry
 * list adapter, row thumbnails, trimming of old entries by the database helper, feed date parsing,
 * and the pager that shows entry bodies in web views. Each test inserts its own entries into one
 * channel through entry() and reads them back with list(), which queries the list URI filtered by
 * channel_id. As the row-order assertions show, rows come back newest first.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
    private Context app;
    private ContentResolver cr;
    private long channel;

    private long entry(long channel, String title, String summary, String pubdate, String thumb, String data) {
        ContentValues v = new ContentValues();
        v.put("channel_id", channel);
        v.put("title", title);
        v.put("summary", summary);
        v.put("content", "<p>Body of " + title + "</p>");
        v.put("link", "http://127.0.0.1/" + title);
        v.put("pubdate", pubdate);
        v.put("thumb", thumb);
        v.put("_data", data);
        return ContentUris.parseId(cr.insert(EntriesContract.ENTRIES_URI, v));
    }

    private Cursor list(long channel) {
        return cr.query(EntriesContract.ENTRIES_LIST_URI, null, "channel_id=?", new String[] {"" + channel}, null);
    }

    /**
     * Registers the provider before any insert and adds one channel; tests use its id, and use
     * channel + 1 as a different channel.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Robolectric.setupContentProvider(RssFeedProvider.class);
        ContentValues c = new ContentValues();
        c.put("title", "News");
        c.put("link", "http://127.0.0.1/feed");
        channel = ContentUris.parseId(cr.insert(ChannelsContract.CHANNELS_URI, c));
    }

    @Test
    public void listShowsOneChannelNewestFirstAndFollowsChanges() {
        entry(channel, "Old <img src='x.png'>news", "Old <img src='x.png'>news", "2020-01-01T10:00:00Z", null, null);
        // This entry is in another channel, so the filtered cursor leaves it out despite its later
        // date.
        entry(channel + 1, "Other", "", "2030-01-01", null, null);
        Cursor cursor = list(channel);
        ListView listView = new ListView(app);
        RssEntryCursorAdapter adapter = new RssEntryCursorAdapter(app, cursor, listView, R.layout.rss_entry_row);
        assertEquals(1, adapter.getCount());
        entry(channel, "Fresh", "Short summary", "Tue, 03 Mar 2020 10:00:00 GMT", null, null);
        // The adapter's cursor reflects the provider's change notice only once the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());

        View fresh = adapter.getView(0, null, listView);
        assertEquals("Fresh", ((TextView) fresh.findViewById(R.id.entry_title)).getText().toString());
        assertEquals("Short summary", ((TextView) fresh.findViewById(R.id.entry_description)).getText().toString());
        // Fresh is newer than Old, so it is row 0, and its RFC 822 date parses to the same instant
        // used here.
        assertEquals(DateParser.formatDate(new Date(1583229600000L), new Date()),
                ((TextView) fresh.findViewById(R.id.entry_date)).getText().toString());
        View old = adapter.getView(1, null, listView);
        // The img tag in the HTML title becomes the U+FFFC object replacement character in the
        // shown text.
        assertEquals("Old \uFFFCnews", ((TextView) old.findViewById(R.id.entry_title)).getText().toString());
        // The old row hides its description even though its summary is not empty.
        assertEquals(View.GONE, old.findViewById(R.id.entry_description).getVisibility());
    }

    /**
     * Entry A has an image file in _data and gets its thumbnail from that file, while B has only a
     * thumb URL and falls back to the default drawable.
     */
    @Test
    public void rowThumbnailIsTheEntryImageFileOrTheDefault() throws Exception {
        File png = File.createTempFile("thumb", ".png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        long withFile = entry(channel, "A", "", "2020-01-02", "http://127.0.0.1/a.png", png.getPath());
        long noFile = entry(channel, "B", "", "2020-01-01", "http://127.0.0.1/b.png", null);
        // Without a _data file, the provider cannot open the entry as a stream and throws
        // FileNotFoundException.
        try {
            cr.openInputStream(ContentUris.withAppendedId(EntriesContract.ENTRIES_URI, noFile));
            fail();
        } catch (FileNotFoundException expected) {
        }
        // Runs async tasks at once on the calling thread, so thumbnails are loaded by the time the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListView listView = new ListView(app);
        RssEntryCursorAdapter adapter = new RssEntryCursorAdapter(app, list(channel), listView, R.layout.rss_entry_row, (byte) 0);
        ImageView a = (ImageView) adapter.getView(0, null, listView).findViewById(R.id.thumbnail);
        ImageView b = (ImageView) adapter.getView(1, null, listView).findViewById(R.id.thumbnail);
        shadowOf(Looper.getMainLooper()).idle();
        // A is row 0 as the newer entry. Its width of 3 comes from the 3 by 2 image file, while B
        // shows the 32-pixel-wide default resource.
        assertEquals(3, a.getDrawable().getIntrinsicWidth());
        assertEquals(32, b.getDrawable().getIntrinsicWidth());
        assertEquals(R.drawable.rss_feed_default, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    /**
     * Writes 201 entries with raw SQL, bypassing the provider and with no files, each one second
     * apart. Entry i gets minute i / 60 and second i % 60, so e101 is 00:01:41 and e200 is
     * 00:03:20.
     */
    @Test
    public void helperTrimsBigChannelsToNewest100EvenWithoutFiles() {
        SQLiteDatabase db = new RssFeedDatabaseHelper(app).getWritableDatabase();
        for (int i = 0; i < 201; i++) {
            db.execSQL("INSERT INTO rssfeed_entry (channel_id, title, pubdate) VALUES (?, ?, ?)",
                    new Object[] {channel, "e" + i, String.format("2020-01-01T00:%02d:%02dZ", i / 60, i % 60)});
        }
        // The trim is expected to have happened after a new helper is constructed, before the
        // query below runs.
        new RssFeedDatabaseHelper(app);
        Cursor c = list(channel);
        assertEquals(100, c.getCount());
        c.moveToLast();
        // The newest 100 are e101 to e200, so the last row in newest-first order is e101.
        assertEquals("e101", c.getString(c.getColumnIndex("title")));
    }

    /**
     * Every supported form must land on the same instant; forms the parser cannot read, or with
     * trailing text, give null.
     */
    @Test
    public void parsesFeedDates() {
        long t = 1583229600000L; // 2020-03-03 10:00 UTC
        assertEquals(t, DateParser.parse("Tue, 03 Mar 2020 10:00:00 GMT").getTime());
        // 12:00 at +0200 is 10:00 UTC.
        assertEquals(t, DateParser.parse("3 Mar 2020 12:00 +0200").getTime());
        assertEquals(t, DateParser.parse("2020-03-03T10:00:00Z").getTime());
        // The .005 fraction adds 5 ms.
        assertEquals(t + 5, DateParser.parse("2020-03-03T12:00:00.005+02:00").getTime());
        // A bare date is midnight UTC, which is 36000000 ms, ten hours, before 10:00.
        assertEquals(t - 36000000L, DateParser.parse("2020-03-03").getTime());
        assertEquals(1577836800000L, DateParser.parse("2020").getTime());
        assertNull(DateParser.parse("03/03/2020"));
        assertNull(DateParser.parse("2020-03-03 and more"));
    }

    /**
     * The pager shows every entry of the channel. Page fragments are found by the android:switcher
     * tag form that FragmentPagerAdapter uses, which ends in the item id, here the entry's row id.
     */
    @Test
    public void pagerShowsEntriesAndRoutesLinks() {
        entry(channel, "First", "", "2020-01-01", null, null);
        long second = entry(channel, "Second", "", "2020-01-02", null, null);
        Intent intent = new Intent(app, RSSClassicContentActivity.class)
                .putExtra(RSSClassicContentActivity.EXTRA_CHANNEL_ID, channel)
                .putExtra(RSSClassicContentActivity.EXTRA_POSITION, 0);
        RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.rss_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The second page exists even though position 0 is shown, because ViewPager also creates
        // the page next to the current one.
        RSSContentFragment page = (RSSContentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.rss_pager + ":" + second);
        WebView web = (WebView) page.getView().findViewById(R.id.rss_content_webview);
        ShadowWebView shadow = shadowOf(web);
        // The body is loaded as data with the entry's link as its base URL, so relative links in
        // it resolve against the article.
        assertEquals("http://127.0.0.1/Second", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<p>Body of Second</p>"));

        shadow.getWebViewClient().onPageStarted(web, "http://127.0.0.1/Second", null);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rss_content_progress).getVisibility());
        assertTrue(page.loading);
        // tel: links are intercepted and start a dial intent instead of loading.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // Without a hit test result, as for a redirect, the URL is loaded in the same web view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/redirect");
        assertEquals("http://127.0.0.1/redirect", shadow.getLastLoadedUrl());
        WebView.HitTestResult hit = new WebView.HitTestResult();
        // An anchor hit marks the load as a tapped link, which opens in another activity with the
        // URL as its data.
        hit.setType(WebView.HitTestResult.SRC_ANCHOR_TYPE);
        shadow.setHitTestResult(hit);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/link");
        assertEquals(Uri.parse("http://127.0.0.1/link"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
