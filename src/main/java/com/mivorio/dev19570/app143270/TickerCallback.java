/*
 * The label view is looked up on the first run and cached in the activity's currentTimeText, so
 * later runs skip findViewById. If the layout has no such view, every run does nothing.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;
import android.widget.TextView;

/** Blinks the current time while paused: each tick toggles it between visible and invisible. */
final class TickerCallback implements Runnable {
	private final Podcast2151_Episode activity;

	TickerCallback(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.currentTimeText == null) {
			activity.currentTimeText = (TextView) activity.findViewById(R.id.time_current);
		}
		if (activity.currentTimeText != null) {
			activity.currentTimeText.setVisibility(activity.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
