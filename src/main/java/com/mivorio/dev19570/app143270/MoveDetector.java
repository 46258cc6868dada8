/*
 * Holds the measurements a two-finger gesture handler reads for each move. update compares the
 * current two-pointer event with lastEvent, which the caller must have set; reset recycles
 * lastEvent and clears the progress flags. The listener receives this detector and reads the
 * spans, focus, pressures and timeDelta from it. The fields are package-visible, and the gesture
 * handler sets them and decides the order of calls.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Two-finger scale state for MoveGestureHandler (a backport of the platform's ScaleGestureDetector):
 * the focus point, the finger spans of lastEvent and the current event, and their pressures.
 */
final class MoveDetector {
	final Context context;
	final OnMoveListener listener;
	boolean inProgress;
	/** The gesture started with a finger near a screen edge; tracking waits. */
	boolean startDeferred;
	MotionEvent lastEvent;
	float focusX, focusY;
	/** Pressure sums of the current event and of lastEvent. */
	float currentPressure, previousPressure;
	float edgeSlop, maxX, maxY;
	/** Time between lastEvent and the current event. */
	long timeDelta;
	/** Scale factor (current span / previous span); -1 until computed after each update. */
	float ratio = -1;
	private float currentSpan, previousSpan;

	MoveDetector(Context context, OnMoveListener listener) {
		this.context = context;
		this.listener = listener;
		// Edge slop is read from ViewConfiguration for this context, already scaled to the
		// display.
		edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	/** Takes the focus, spans and pressures of event, compared with lastEvent. */
	void update(MotionEvent event) {
		// lastEvent must be non-null, and both events must carry at least two pointers, or the
		// getX(1) and getY(1) calls fail.
		MotionEvent prev = lastEvent;
		focusX = (event.getX(0) + event.getX(1)) * 0.5f;
		focusY = (event.getY(0) + event.getY(1)) * 0.5f;
		// The span is the distance between pointers 0 and 1. For example, fingers at (0,0) and
		// (30,40) give a span of 50 and a focus of (15,20).
		currentSpan = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
		previousSpan = (float) Math.hypot(prev.getX(1) - prev.getX(0), prev.getY(1) - prev.getY(0));
		currentPressure = event.getPressure(0) + event.getPressure(1);
		previousPressure = prev.getPressure(0) + prev.getPressure(1);
		// Measured in milliseconds, from the two events' event times.
		timeDelta = event.getEventTime() - prev.getEventTime();
		// ratio is reset so that a scale factor computed for the previous event is not reused.
		ratio = -1;
	}

	void reset() {
		if (lastEvent != null) {
			// Recycling returns the event to the MotionEvent pool. The field is then nulled so the
			// event is not read again.
			lastEvent.recycle();
			lastEvent = null;
		}
		startDeferred = false;
		inProgress = false;
	}

	/** The current span between the two fingers. */
	float getCurrentSpan() {
		return currentSpan;
	}

	/** The span between the two fingers in lastEvent. */
	float getPreviousSpan() {
		return previousSpan;
	}

	/** Raw screen X of pointer 1. */
	static float getRawX1(MotionEvent event) {
		// getRawX minus getX is pointer 0's offset from local to screen coordinates, which is
		// added to pointer 1's local X. For example, raw 100, local 40 and pointer 1 at 70 give
		// 130.
		return event.getX(1) + event.getRawX() - event.getX();
	}

	/** Raw screen Y of pointer 1. */
	static float getRawY1(MotionEvent event) {
		return event.getY(1) + event.getRawY() - event.getY();
	}
}
