/*
 * Declares an empty final class that has no fields or methods.
 */
package com.mivorio.dev19570.app143270;

public final class PullToRefreshConstants {
        
}
