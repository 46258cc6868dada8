/*
 * An empty final class declaration with no members at all.
 */
package com.mivorio.dev19570.app143270;

public final class RSSFeedContract {
        
}
