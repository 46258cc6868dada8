/*
 * Wraps the platform ScaleGestureDetector as a GestureHandler: touch events and the in-progress
 * state are forwarded to it, and it reports each scale step through a ScaleGestureListener that
 * calls this handler's listener.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleGestureHandler
        extends GestureHandler {
    private ScaleGestureDetector detector;

    public ScaleGestureHandler(Context context) {
        this.detector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
    }

    @Override
    public final boolean isInProgress() {
        return this.detector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }
}
