/*
 * Forwards each scale step of the platform detector to the owning handler's GestureListener with
 * its scale factor and focus point, and returns the listener's answer to the detector;
 * handler.listener must be set beforehand.
 */
package com.mivorio.dev19570.app143270;

import android.view.ScaleGestureDetector;

final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ScaleGestureHandler handler;

    ScaleGestureListener(ScaleGestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return handler.listener.onGesture(
                scaleGestureDetector.getScaleFactor(),
                scaleGestureDetector.getFocusX(),
                scaleGestureDetector.getFocusY()
        );
    }
}
