package com.mivorio.dev19570.app143270;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition for the channels table. (The definition is part of the content provider.)
 */
public final class ChannelsContract  implements BaseColumns {
    /**
     * Content URI for channel rows. The authority must match the provider's registered authority.
     */
    public static final Uri CHANNELS_URI = Uri.parse("content://com.mivorio.dev19570.app143270.provider.RSSFeed/channels"); 
}
