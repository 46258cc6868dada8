package com.mivorio.dev19570.app143270;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * An AsyncTask to load and set a thumbnail bitmap to an ImageView
 */
final class ThumbnailLoadTask extends AsyncTask {
    final RssEntryCursorAdapter adapter;
    /**
     * Weak, so a pending load does not keep a detached view alive.
     */
    private final WeakReference imageViewRef;
    private Uri uri;
    
    public ThumbnailLoadTask(RssEntryCursorAdapter adapter, ImageView imageView) {
        super();
        this.adapter = adapter;
        imageViewRef = new WeakReference(imageView);
    }

    private Bitmap loadBitmap(Uri... params) {
        Bitmap bm = null;
        // Only the first URI is loaded. It is stored so onPostExecute can use it as the cache key.
        uri = params[0];
        // The stream is closed on every path, also when decoding throws.
        try (InputStream is = adapter.context.getContentResolver().openInputStream(uri)) {
            BufferedInputStream bis = new BufferedInputStream(is, 4096);
            // Any decode failure or exception leaves bm null, which shows the default icon.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
        }
        return bm;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBitmap((Uri[]) params);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bm = (Bitmap) result;
        if (bm != null) {
            // The bitmap is cached even if the view was reused, so a later bind can still find it.
            adapter.putThumbnail(uri.toString(), bm);
        }
        if (imageViewRef != null) {
            ImageView imageView = imageViewRef != null ? (ImageView) imageViewRef.get() : null;
            // Updates the view only if it still belongs to this task. Otherwise a recycled row
            // would show another entry's thumbnail.
            if (imageView != null && this == imageView.getTag()) {
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                } else {
                    // set default icon
                    imageView.setImageResource(R.drawable.rss_feed_default); 
                }
                // Clear the tag so a new tasks can be applied to this image view
                imageView.setTag(null);
            }
        }
    }
}
