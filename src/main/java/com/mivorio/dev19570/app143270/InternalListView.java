/*
 * A ListView owned by a PullToRefreshListView. Calls to setEmptyView are forwarded to that owner,
 * setEmptyViewCompat reaches the real ListView implementation, and getContextMenuInfo is exposed
 * publicly.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InternalListView extends ListView implements EmptyViewTarget {
    final PullToRefreshListView pullToRefresh;

    public InternalListView(PullToRefreshListView pullToRefresh, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pullToRefresh = pullToRefresh;
    }

    @Override
    public final void setEmptyViewCompat(View emptyView) {
        super.setEmptyView(emptyView);
    }

    /**
     * Widens the protected View method to public access without changing what it returns.
     */
    @Override
    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    @Override
    public final void setEmptyView(View emptyView) {
        pullToRefresh.setEmptyView(emptyView);
    }
}
