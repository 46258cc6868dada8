/*
 * Adds no behaviour to RefreshRunnable; it only passes the activity to its constructor.
 */
package com.mivorio.dev19570.app143270;

/** The rows refresh run by Podcast2151's RepeatingTask while downloads progress. */
final class CacheRefreshCallback extends RefreshRunnable {
    CacheRefreshCallback(Podcast2151 activity) {
        super(activity);
    }
}
