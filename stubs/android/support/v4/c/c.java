// Stand-in for support-v4's LruCache under its ProGuard name (android.support.v4.c.c), as BitmapLruCache uses it.
package android.support.v4.c;

import android.support.v4.util.LruCache;

public class c {
    private final LruCache<Object, Object> cache;

    public c(int maxSize) {
        cache = new LruCache<Object, Object>(maxSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return b(value);
            }
        };
    }

    public final Object a(Object key) {
        return cache.get(key);
    }

    public final Object a(Object key, Object value) {
        return cache.put(key, value);
    }

    protected int b(Object value) {
        return 1;
    }
}
