/*
 * A vertical LinearLayout that stacks the header above a view made by the subclass. For each
 * gesture, onInterceptTouchEvent decides whether to take the moves from that child, and
 * onTouchEvent then scrolls the whole layout to a negative y to bring the header in. A drag moves
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH. A release or setRefreshing moves it to a
 * refreshing state, and only onRefreshComplete returns it to idle; while refreshing, every touch
 * is swallowed. createRefreshableView runs inside this constructor, before the subclass's own
 * fields are initialised.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-down-to-refresh wrapper: a PullToRefreshHeader above the refreshable view, hidden by a
 * negative top padding. Pulling (when the view is at its top) scrolls the header in, showing the
 * pull label, then the release label once the header is fully visible. Releasing there calls the
 * OnRefreshListener and shows the refreshing state until onRefreshComplete scrolls back.
 */
public abstract class PullToRefreshBase extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int MODE_PULL_DOWN = 1;
	/**
	 * REFRESHING and MANUAL_REFRESHING differ only in how they began; isRefreshing treats both
	 * alike.
	 */
	static final int PULL_TO_REFRESH = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, MANUAL_REFRESHING = 3;
	/**
	 * Divides finger travel: a 200 px drag scrolls the header in by 100 px.
	 */
	private static final float FRICTION = 2.0f;

	private final View refreshableView;
	private final PullToRefreshHeader header;
	/**
	 * Measured once in the constructor with unspecified specs; later size changes of the header
	 * are not picked up.
	 */
	private final int headerHeight;
	private final int touchSlop;
	/**
	 * Tied to the constructing thread's looper; it runs SmoothScrollRunnable step by step.
	 */
	private final Handler handler = new Handler();
	/**
	 * initialY is where the gesture went down and sets the header offset; lastX and lastY are the
	 * reference for the slop test.
	 */
	private float initialY, lastX, lastY;
	private boolean dragging;
	private int state = PULL_TO_REFRESH;
	private OnRefreshListener onRefreshListener;
	private SmoothScrollRunnable scroller;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new PullToRefreshHeader(context, MODE_PULL_DOWN, context.getString(R.string.pull_to_refresh_release_label),
				context.getString(R.string.pull_to_refresh_pull_label), context.getString(R.string.pull_to_refresh_refreshing_label));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		headerHeight = header.getMeasuredHeight();
		// A negative top padding equal to the header height hides it; scrollY 0 means hidden and
		// -headerHeight means fully shown.
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPull();

	public View getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	/** Shows the refreshing header, as if the user had pulled (no listener call). */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			showRefreshing();
			// showRefreshing sets REFRESHING, which is then overwritten here.
			state = MANUAL_REFRESHING;
		}
	}

	public final void onRefreshComplete() {
		// Also completes from RELEASE_TO_REFRESH in the middle of a drag, and ends that drag.
		if (state != PULL_TO_REFRESH) {
			state = PULL_TO_REFRESH;
			dragging = false;
			header.showPulling();
			smoothScrollTo(0);
		}
	}

	final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	private void showRefreshing() {
		state = REFRESHING;
		header.showRefreshing();
		// Scrolls just far enough to show the whole header.
		smoothScrollTo(-headerHeight);
	}

	private void smoothScrollTo(int y) {
		// Stops any running animation so two runnables never drive the scroll at once; no new one
		// starts when the view is already at the target.
		if (scroller != null) {
			scroller.stop();
		}
		if (getScrollY() != y) {
			scroller = new SmoothScrollRunnable(this, handler, getScrollY(), y);
			handler.post(scroller);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// While refreshing, or at the end of a gesture, the child keeps every touch.
		if (isRefreshing() || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			dragging = false;
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			if (isReadyForPull()) {
				initialY = lastY = event.getY();
				lastX = event.getX();
				dragging = false;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			startDragIfPulled(event);
		}
		// Once dragging is true, the rest of the gesture goes to onTouchEvent instead of the
		// child.
		return dragging;
	}

	/** A move down past the touch slop, more down than sideways, starts the pull when ready. */
	private void startDragIfPulled(MotionEvent event) {
		float dy = event.getY() - lastY;
		// Example with touchSlop 8: moving dy 12 and dx 5 starts a drag, but dy 12 and dx 15 does
		// not. dy is measured from the down position until the drag starts.
		if (!dragging && isReadyForPull() && dy > touchSlop && dy > Math.abs(event.getX() - lastX)) {
			lastY = event.getY();
			dragging = true;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While refreshing, all touches are consumed, so the child cannot be scrolled until
		// onRefreshComplete.
		if (isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					initialY = lastY = event.getY();
					lastX = event.getX();
					// Returning true on down keeps the rest of this gesture coming here.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// With no child taking the touch (an empty list behind its empty view), the drag starts here.
				startDragIfPulled(event);
				if (dragging) {
					lastY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					// A release short of the threshold, or with no listener set, scrolls the
					// header back out.
					if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
						showRefreshing();
						onRefreshListener.onRefresh();
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** Scrolls the header in by half the pull distance and switches pull/release labels. */
	private void pullEvent() {
		// Example: initialY 100 and lastY 300 give scroll -100; with headerHeight 80 that passes
		// the threshold. Moving above the start point clamps to 0.
		int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
		setHeaderScroll(scroll);
		if (state == PULL_TO_REFRESH && -scroll > headerHeight) {
			state = RELEASE_TO_REFRESH;
			header.showReleasing();
		} else if (state == RELEASE_TO_REFRESH && -scroll <= headerHeight) {
			state = PULL_TO_REFRESH;
			// Dropping back under the threshold during the same drag restores the pull label.
			header.showResetting();
		}
	}
}
