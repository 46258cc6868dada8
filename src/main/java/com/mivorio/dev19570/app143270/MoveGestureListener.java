/*
 * Adapts a MoveDetector callback to the owning handler's GestureListener by passing it the span
 * ratio and the focus point.
 */
package com.mivorio.dev19570.app143270;

final class MoveGestureListener extends SimpleMoveListener {
    final MoveGestureHandler handler;

    MoveGestureListener(MoveGestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onMove(MoveDetector detector) {
        GestureListener gestureListener = handler.listener;

        // A ratio of -1 marks it as unset, so it is computed as current span over previous span
        // only in that case.
        if (detector.ratio == -1.0f) {
            detector.ratio = detector.getCurrentSpan() / detector.getPreviousSpan();
        }

        return gestureListener.onGesture(detector.ratio, detector.focusX, detector.focusY);
    }
}
