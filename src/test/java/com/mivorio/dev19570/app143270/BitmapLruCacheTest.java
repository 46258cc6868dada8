/*
 * Checks the shared BitmapLruCache: a stored bitmap is returned as the same object for its URL, an
 * unknown URL gives null, and a 2048×10 bitmap comes back resized.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {
    @Test
    public void putBitmapsAreGotBackByUrlAndOversizedOnesScaledDown() {
        BitmapLruCache cache = BitmapLruCache.getInstance();
        Bitmap small = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        cache.putBitmap("http://127.0.0.1/small.png", small);
        assertSame(small, cache.getBitmap("http://127.0.0.1/small.png"));
        assertNull(cache.getBitmap("http://127.0.0.1/other.png"));

        // The oversized bitmap is resized to exactly 1024 by 1024 rather than scaled by aspect
        // ratio, which would have given 1024 by 5.
        cache.putBitmap("http://127.0.0.1/wide.png", Bitmap.createBitmap(2048, 10, Bitmap.Config.ARGB_8888));
        Bitmap wide = cache.getBitmap("http://127.0.0.1/wide.png");
        assertEquals(1024, wide.getWidth());
        assertEquals(1024, wide.getHeight());
    }
}
