/*
 * Supplies the base pull-to-refresh view with a ListView child and tells it when a pull may begin.
 * getRefreshableView casts the base's child back to ListView for the other methods.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/** Pull-to-refresh ListView; the list is an InternalListView with id android.R.id.list. */
public class PullToRefreshListView extends PullToRefreshBase {
	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final View createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new InternalListView(this, context, attrs);
		// Giving the list the standard android.R.id.list id lets lookups by that id find it.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public final ListView getRefreshableView() {
		return (ListView) super.getRefreshableView();
	}

	public void setEmptyView(View emptyView) {
		((EmptyViewTarget) getRefreshableView()).setEmptyViewCompat(emptyView);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected final boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// An empty list has nothing to scroll, so a pull is always allowed.
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// A pull starts only at the very top: the first row must be position 0 and its top edge
		// must not be above the list. For example, a top of -12 after a partial scroll refuses the
		// pull.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}
}
