package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * An image getter that returns a blank drawable for every image
 */
final class BlankImageGetter implements Html.ImageGetter {
    @Override
    public final Drawable getDrawable(String url) {
        // Returns the shared transparent drawable. Its bounds are never set, so inline images take
        // no space.
        return RssEntryCursorAdapter.blankDrawable;
    }
}
