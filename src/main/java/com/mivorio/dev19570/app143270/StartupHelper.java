/*
 * Start-up hook for activities; init has an empty body, so calling it has no effect.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;

final class StartupHelper {
    /**
     * Called once from each screen's onCreate. The app has no start-up work of its own.
     */
    static void init(Activity activity) {
    }
}
