// Stand-in for Volley's ImageLoader.ImageCache under its ProGuard name (com.android.volley.toolbox.r).
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public interface r {
    Bitmap a(String url);

    void a(String url, Bitmap bitmap);
}
