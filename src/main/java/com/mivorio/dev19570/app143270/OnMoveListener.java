/*
 * The single callback through which the gesture handler reports each move, along with the
 * detector's current measurements.
 */
package com.mivorio.dev19570.app143270;

/** Told about each accepted two-finger move; true takes the event as the new baseline. */
interface OnMoveListener {
	boolean onMove(MoveDetector detector);
}
