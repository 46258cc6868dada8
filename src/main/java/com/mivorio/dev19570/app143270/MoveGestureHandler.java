package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Detects a two-finger move. Tracking starts only once both check points are at least edgeSlop
 * away from the screen edges. Until then the focus is parked and startDeferred marks the start as
 * deferred.
 */
final class MoveGestureHandler extends GestureHandler {
    private MoveDetector detector;

    public MoveGestureHandler(Context context) {
        detector = new MoveDetector(context, new MoveGestureListener(this));
    }

    @Override
    public final boolean isInProgress() {
        return detector.inProgress;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        MoveDetector detector = this.detector;
        int action = event.getAction();

        int index = 1;

        if (detector.inProgress) {
            switch (action) {
                // The listener is called only when currentPressure exceeds 0.67 of
                // previousPressure, and lastEvent is replaced only when the listener returns true.
                case MotionEvent.ACTION_MOVE:
                    detector.update(event);
                    if (detector.currentPressure / detector.previousPressure > 0.67f &&
                            detector.listener.onMove(detector)) {
                        // The old copy is recycled before a new one is obtained, so pooled events
                        // are returned.
                        detector.lastEvent.recycle();
                        detector.lastEvent = MotionEvent.obtain(event);
                    }
                    break;
                // These cases cover pointer index 0 or 1 lifting; the index is held in bits 8–15.
                // For example, action 262 gives index 1, so the focus moves to pointer 0.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_UP | 1 << 8:
                    detector.update(event);
                    index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    detector.focusX = event.getX(index == 0 ? 1 : 0);
                    detector.focusY = event.getY(index == 0 ? 1 : 0);
                    detector.reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    detector.reset();
                    break;
            }
        } else {
            // Only a pointer going down at index 0 or 1 can start tracking. A third finger's
            // action encodes index 2 and does not match.
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == (MotionEvent.ACTION_POINTER_DOWN | 1 << 8))
                    && event.getPointerCount() >= 2) {
                // Start tracking the second pointer
                DisplayMetrics metrics = detector.context.getResources().getDisplayMetrics();

                // The edge bounds come from the display size, e.g. a width of 1080 with edgeSlop
                // 20 gives maxX 1060.
                detector.maxX = metrics.widthPixels - detector.edgeSlop;
                detector.maxY = metrics.heightPixels - detector.edgeSlop;
                // reset runs first, so the new baseline is then taken from this event.
                detector.reset();
                detector.lastEvent = MotionEvent.obtain(event);
                detector.timeDelta = 0;
                detector.update(event);

                float edgeSlop = detector.edgeSlop;
                float maxX = detector.maxX;
                float maxY = detector.maxY;
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                float fpX = MoveDetector.getRawX1(event);
                float fpY = MoveDetector.getRawY1(event);

                // section tests the first pointer's raw screen position against the edges. group
                // tests the point returned by getRawX1 and getRawY1.
                boolean section = rawX < edgeSlop || rawY < edgeSlop || rawX > maxX || rawY > maxY;
                boolean group = fpX < edgeSlop || fpY < edgeSlop || fpX > maxX || fpY > maxY;

                // Any edge hit defers the start until a later ACTION_MOVE finds both points clear.
                if (section && group) {
                    // Shift focus point to infinity
                    detector.focusX = -1.0f;
                    detector.focusY = -1.0f;

                    detector.startDeferred = true;
                } else if (section) {
                    // Shift focus point to the (known) coordinates of the
                    // second finger
                    detector.focusX = event.getX(1);
                    detector.focusY = event.getY(1);

                    detector.startDeferred = true;
                } else if (group) {
                    // Shift focus point to the (known) coordinates of the first
                    // finger
                    detector.focusX = event.getX(0);
                    detector.focusY = event.getY(0);

                    detector.startDeferred = true;
                } else {
                    detector.inProgress = true;
                }
            } else if (action == MotionEvent.ACTION_MOVE && detector.startDeferred) {
                // Re-check whether the pointers have left the screen edges
                float edgeSlop = detector.edgeSlop;
                float maxX = detector.maxX;
                float maxY = detector.maxY;
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                float fpX = MoveDetector.getRawX1(event);
                float fpY = MoveDetector.getRawY1(event);

                boolean section = rawX < edgeSlop || rawY < edgeSlop || rawX > maxX || rawY > maxY;
                boolean group = fpX < edgeSlop || fpY < edgeSlop || fpX > maxX || fpY > maxY;

                if (section && group) {
                    detector.focusX = -1.0f;
                    detector.focusY = -1.0f;
                } else if (section) {
                    detector.focusX = event.getX(1);
                    detector.focusY = event.getY(1);
                } else if (group) {
                    detector.focusX = event.getX(0);
                    detector.focusY = event.getY(0);
                } else {
                    // Both points are now clear, so the deferred state ends and tracking begins.
                    detector.startDeferred = false;
                    detector.inProgress = true;
                }
            } else {
                // A finger lifting during the deferred state moves the focus to the remaining
                // finger and ends the deferred state; tracking is not started.
                if ((action == MotionEvent.ACTION_POINTER_UP || action == (MotionEvent.ACTION_POINTER_UP | 1 << 8)) &&
                        detector.startDeferred) {
                    // Shift focus point to (known) position of the second
                    // finger
                    index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    detector.focusX = event.getX(index == 0 ? 1 : 0);
                    detector.focusY = event.getY(index == 0 ? 1 : 0);
                    detector.reset();
                }
            }
        }
        // Every event is reported as handled, whatever state it leaves behind.
        return true;
    }
}
