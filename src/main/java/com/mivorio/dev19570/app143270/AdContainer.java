/*
 * Slide-out direction handed to a banner when it is shown.
 */
package com.mivorio.dev19570.app143270;

/**
 * How an added banner leaves: DOWN slides a bottom banner down out, UP slides a top banner up out,
 * NONE keeps it.
 */
public enum AdContainer {
    NONE, UP, DOWN
}
