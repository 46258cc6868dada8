/*
 * Base for touch gesture detectors; subclasses consume events, report progress and notify
 * listener.
 */
package com.mivorio.dev19570.app143270;

import android.view.MotionEvent;

public abstract class GestureHandler {
    GestureListener listener;

    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent me);
}
