package com.mivorio.dev19570.app143270;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * LruCache implementation to use for storing bitmap data.
 *
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
  private static volatile BitmapLruCache instance = null;

  /**
   * Budget is in KiB, the same unit sizeOf() returns. A 64 MiB heap gives 65536 / 4 = 16384 KiB.
   */
  private BitmapLruCache() {
    // We use 1/4th of the available memory for this memory cache.
    this((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);
  }

  private BitmapLruCache(int cacheSize) {
    super(cacheSize);
  }

  public static Bitmap scaleIfNecessary(Bitmap b) {
    Bitmap scaledBitmap = b;

    // Either side at 2048 or more triggers scaling to a fixed 1024x1024, which does not keep the
    // aspect ratio.
    if (scaledBitmap != null &&
        (scaledBitmap.getHeight() >= 2048 || scaledBitmap.getWidth() >= 2048)) {
      scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 1024, 1024, true);

      if (scaledBitmap == null) {
        // Just continue using our unscaled bitmap.
        scaledBitmap = b;
      }
    }

    return scaledBitmap;
  }

  /**
   * Created lazily on the first call.
   */
  public static BitmapLruCache getInstance() {
    if (instance == null) {
      synchronized (BitmapLruCache.class) {
        if (instance == null) {
          instance = new BitmapLruCache();
        }
      }
    }

    return instance;
  }

  @Override
  public final Bitmap getBitmap(String url) {
    return get(url);
  }

  @Override
  public final void putBitmap(String url, Bitmap bitmap) {
    bitmap = scaleIfNecessary(bitmap);

    if (bitmap != null) {
      put(url, bitmap);
    }
  }

  @Override
  protected final int sizeOf(String url, Bitmap bitmap) {
    // Size in KiB. For example, 1024x1024 ARGB_8888 has 4096 row bytes, so 4096 * 1024 / 1024 =
    // 4096.
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  }
}
