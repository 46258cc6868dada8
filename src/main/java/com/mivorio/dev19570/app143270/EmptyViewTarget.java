/*
 * Lets code set the empty view either on the list itself or through the wrapper's setEmptyView.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

/** A list inside a pull-to-refresh wrapper: its own setEmptyView goes to the wrapper. */
interface EmptyViewTarget {
	/** Sets the empty view on the list itself (AdapterView.setEmptyView). */
	void setEmptyViewCompat(View emptyView);

	void setEmptyView(View emptyView);
}
