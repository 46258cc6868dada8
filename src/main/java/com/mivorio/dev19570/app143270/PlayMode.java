/*
 * Renaming a constant would stop stored preference values from matching it.
 */
package com.mivorio.dev19570.app143270;

/** Default play mode of a remote episode; the names are the values of xml/podcast_prefs. */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
