/*
 * Tests for the Facebook14050 web screen and the PhotoWallpaperReceiver flow that its downloads
 * start. ShadowWebView records the loaded URLs and the back and reload calls, and it exposes the
 * download listener the activity registered. The download tests feed a download to that listener
 * and read the enqueue id the activity stored in shared preferences. They then mark the shadow
 * request successful and call the receiver directly with completion intents. The receiver compares
 * the broadcast id with the stored one, then either offers a set-as chooser for an image or shows
 * a toast.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Returns the shadow of the screen's web view, looked up by id on each call.
     */
    private static ShadowWebView web(Facebook14050 fb) {
        return shadowOf((WebView) fb.findViewById(R.id.webView1));
    }

    @Test
    public void showsThePageWalksBackAndReloadsWithSpinner() {
        Facebook14050 fb = Robolectric.buildActivity(Facebook14050.class).setup().get();
        ShadowWebView web = web(fb);
        assertEquals("https://m.facebook.com/", web.getLastLoadedUrl());

        // With canGoBack true, the back key must walk the web history instead of leaving the
        // screen.
        web.setCanGoBack(true);
        fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        // Reuses the shared menu check from MapTest; the URL is only passed through to the page
        // callbacks.
        MapTest.refreshReloadsWithSpinner(fb, (WebView) fb.findViewById(R.id.webView1), "file:///x");
    }

    @Test
    public void navigationExtraWinsOverSavedState() {
        // The extra is a path under the screen's asset folder, so "/news.html" resolves to the
        // Facebook14050 asset folder plus news.html, with no doubled slash.
        Intent intent = new Intent().putExtra("com.mivorio.dev19570.app143270.NAVIGATION_PAGE", "/news.html");
        // setup(new Bundle()) hands create a non-null saved state, yet the navigation extra still
        // decides which page loads.
        ActivityController<Facebook14050> controller = Robolectric.buildActivity(Facebook14050.class, intent).setup(new Bundle());
        assertEquals("file:///android_asset/Facebook14050/news.html", web(controller.get()).getLastLoadedUrl());
        // The window's own state is saved beside the page history.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    /** The device's MediaStore, which already knows the downloaded image. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            c.addRow(new Object[] {5});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pageDownloadIsQueuedAndItsCompletionOffersSetAs() {
        Facebook14050 fb = Robolectric.buildActivity(Facebook14050.class).setup().get();
        // An image/png download with a content length of 10 and no content disposition, which the
        // activity should treat as an image.
        web(fb).getDownloadListener().onDownloadStart("http://127.0.0.1/p/cat.png", "UA", null, "image/png", 10);
        DownloadManager dm = (DownloadManager) fb.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        SharedPreferences prefs = fb.getSharedPreferences("PhotoWallpaperReceiver.prefs", 0);
        // The activity keeps the enqueue id under this key; 0 is read back if nothing was stored.
        long id = prefs.getLong("PhotoWallpaperReceiver.Enqueue.ID", 0);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://127.0.0.1/p/cat.png", shadowOf(request).getUri().toString());
        // For an image download the activity also stores the set-as flag as true.
        assertTrue(prefs.getBoolean("PhotoWallpaperReceiver.enable.set.as", false));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        Robolectric.setupContentProvider(Media.class, "media");
        Context app = RuntimeEnvironment.getApplication();
        PhotoWallpaperReceiver receiver = new PhotoWallpaperReceiver();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // id + 7 cannot match the stored id, so the receiver must ignore this broadcast and start
        // nothing.
        receiver.onReceive(app, done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 7));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // putExtra overwrites the extra on the same intent object, so done now carries the real
        // id.
        receiver.onReceive(app, done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The data URI is the external images base with the _id 5 that Media returned.
        assertEquals(Uri.parse("content://media/external/images/media/5"), setAs.getData());
        // Handled once: the id is cleared.
        assertEquals(0, prefs.getLong("PhotoWallpaperReceiver.Enqueue.ID", -1));
        // done still carries the old id, which no longer matches the cleared preference, so a
        // repeated broadcast starts nothing.
        receiver.onReceive(app, done);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherDownloadShowsToast() {
        Facebook14050 fb = Robolectric.buildActivity(Facebook14050.class).setup().get();
        // The mime type is not an image, so completion should end in a toast rather than a set-as
        // chooser.
        web(fb).getDownloadListener().onDownloadStart("http://127.0.0.1/doc.pdf", "UA", null, "application/pdf", 10);
        DownloadManager dm = (DownloadManager) fb.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = fb.getSharedPreferences("PhotoWallpaperReceiver.prefs", 0).getLong("PhotoWallpaperReceiver.Enqueue.ID", 0);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new PhotoWallpaperReceiver().onReceive(fb, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }
}
