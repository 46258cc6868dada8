package com.mivorio.dev19570.app143270;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Object to hold the text views of a list item.
 */
public final class EntryViewHolder {
    
    /**
     * The entry title view
     */
    TextView titleView = null;
    
    /**
     * The entry description view
     */
    TextView descriptionView = null;
    
    /**
     * The publish date view
     */
    TextView dateView = null;
    
    /**
     * The thumbnails view
     */
    ImageView thumbView = null;
    
    /**
     * The entry id value
     */
    int entryId = 0;

    /**
     * Protected in a final class, so only code in this package can create holders. The fields are
     * filled in newView.
     */
    protected EntryViewHolder() {}
}
