/*
 * Sets the dashboard grid to three columns once its laid-out width exceeds 1000 pixels, and
 * otherwise to two.
 */
package com.mivorio.dev19570.app143270;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class ColumnCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final MivorioDashboardActivity activity;
	
	ColumnCountListener(MivorioDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onGlobalLayout() {
		GridView view = (GridView)activity.findViewById(R.id.gridview);
		// If the grid is not found yet, the listener stays registered and tries again on the next
		// layout pass.
		if (view != null) {
			// Removed before the column count is set, so later layouts, including any that the
			// change triggers, do not run it again.
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			
			if (view.getWidth() > 1000) {
				view.setNumColumns(3);
			} else {
				view.setNumColumns(2);
			}
		}
	}
}
