/*
 * Fixed switch that reports analytics as turned off.
 */
package com.mivorio.dev19570.app143270;

final class AnalyticsSettings {
    /**
     * The app has no analytics.
     */
    static boolean isEnabled() {
        return false;
    }
}
