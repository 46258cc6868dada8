/*
 * MANUAL is the only mode; PlaylistSerializer writes it by name().
 */
package com.mivorio.dev19570.app143270;

/** How a playlist is filled: MANUAL playlists list fixed tracks. */
public enum PlaylistMode {
    MANUAL
}
