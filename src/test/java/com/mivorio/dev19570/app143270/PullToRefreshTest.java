/*
 * Exercises the pull-to-refresh list through raw touch events on a plain activity. A long pull
 * refreshes and keeps the header shown until completion, a short pull snaps back, and an empty
 * list showing its empty view still refreshes. The header sits above the top through negative top
 * padding, so its height is read as -getPaddingTop().
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    /**
     * Counts listener calls. JUnit makes a new instance for each test, so every test starts at
     * zero.
     */
    private int refreshes;

    /**
     * Sends one event at x 10 and the given y straight to the view's dispatch with down and event
     * times of 0, then recycles it.
     */
    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The 190 ms scroll runs on wall-clock time. */
    private static void settle(View v, int scrollY) throws InterruptedException {
        // Each round sleeps 5 ms of real time and advances the looper by 16 ms, for at most 200
        // rounds, and stops early once the target scroll is reached; the final assert reports a
        // scroll that never arrived.
        for (int i = 0; i < 200 && v.getScrollY() != scrollY; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(scrollY, v.getScrollY());
    }

    @Test
    public void pullReleaseRefreshesAndCompletionScrollsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        ptr.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(ptr);
        shadowOf(Looper.getMainLooper()).idle();
        ptr.setOnRefreshListener(() -> refreshes++);
        TextView label = (TextView) ptr.findViewById(R.id.pull_to_refresh_text);
        // Height of the hidden header.
        int header = -ptr.getPaddingTop();
        assertTrue(header > 0);

        touch(ptr, MotionEvent.ACTION_DOWN, 50);
        // Two moves to the same point stay below the release threshold, so the label still says
        // pull while the scroll offset has gone negative.
        touch(ptr, MotionEvent.ACTION_MOVE, 50 + header);
        touch(ptr, MotionEvent.ACTION_MOVE, 50 + header);
        assertEquals("Pull to refresh…", label.getText().toString());
        assertTrue(ptr.getScrollY() < 0);
        // With header height h, the finger is now 10 + 3h below the down point, past the
        // threshold, so the label switches to release.
        touch(ptr, MotionEvent.ACTION_MOVE, 60 + 3 * header);
        assertEquals("Release to refresh…", label.getText().toString());
        touch(ptr, MotionEvent.ACTION_UP, 60 + 3 * header);
        assertEquals(1, refreshes);
        assertTrue(ptr.isRefreshing());
        assertEquals("Loading…", label.getText().toString());
        // While refreshing, the view comes to rest at -header with the whole header in view.
        settle(ptr, -header);

        ptr.onRefreshComplete();
        assertFalse(ptr.isRefreshing());
        // Completing scrolls back to 0 and resets the label.
        settle(ptr, 0);
        assertEquals("Pull to refresh…", label.getText().toString());
    }

    @Test
    public void shortPullSnapsBackWithoutRefresh() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        activity.setContentView(ptr);
        shadowOf(Looper.getMainLooper()).idle();
        ptr.setOnRefreshListener(() -> refreshes++);
        touch(ptr, MotionEvent.ACTION_DOWN, 50);
        // A pull of 50 px in total, released below the threshold, scrolls back to 0 and never
        // calls the listener.
        touch(ptr, MotionEvent.ACTION_MOVE, 90);
        touch(ptr, MotionEvent.ACTION_MOVE, 100);
        touch(ptr, MotionEvent.ACTION_UP, 100);
        settle(ptr, 0);
        assertEquals(0, refreshes);

        View empty = new View(activity);
        ptr.getRefreshableView().setEmptyView(empty);
        // The wrapper passes setEmptyView through to the inner list, which returns the same view.
        assertSame(empty, ptr.getRefreshableView().getEmptyView());
    }

    @Test
    public void pullOnAnEmptyListShowingItsEmptyViewRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        ptr.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[0]));
        ptr.getRefreshableView().setEmptyView(new TextView(activity));
        activity.setContentView(ptr);
        shadowOf(Looper.getMainLooper()).idle();
        // With no items and an empty view set, the inner list is GONE, yet the pull gesture below
        // still reaches the refresh listener.
        assertEquals(View.GONE, ptr.getRefreshableView().getVisibility());
        ptr.setOnRefreshListener(() -> refreshes++);
        int header = -ptr.getPaddingTop();
        touch(ptr, MotionEvent.ACTION_DOWN, 50);
        touch(ptr, MotionEvent.ACTION_MOVE, 60 + 3 * header);
        touch(ptr, MotionEvent.ACTION_UP, 60 + 3 * header);
        assertEquals(1, refreshes);
    }
}
