/*
 * onMove always returns false, whatever the detector reports.
 */
package com.mivorio.dev19570.app143270;

/** OnMoveListener that takes no move. */
class SimpleMoveListener implements OnMoveListener {
	public SimpleMoveListener() {
	}

	@Override
	public boolean onMove(MoveDetector detector) {
		return false;
	}
}
