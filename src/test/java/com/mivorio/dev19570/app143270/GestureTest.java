/*
 * Tests the two-finger gesture handlers by feeding them synthetic MotionEvents and recording every
 * listener callback. ev builds each event with consecutive pointer ids and a clock that advances
 * 20 ms per event. handler installs a listener that logs (scale, x, y) and returns the accept
 * field, which lets a test refuse an update. ScaleGestureHandler is checked for pinch scale and
 * focus. MoveGestureHandler is checked for the ratio against the last accepted span, for pressure
 * filtering and for the screen-edge start rule.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;

import android.view.InputDevice;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * Event time in ms. It grows by 20 with every event, so the handlers always see increasing
     * timestamps.
     */
    private long time;
    /**
     * One {scale, focusX, focusY} entry per listener call, in call order.
     */
    private final List<float[]> calls = new ArrayList<>();
    /**
     * The value the listener returns; setting it to false refuses the update.
     */
    private boolean accept = true;

    /**
     * xy holds one x,y pair per pointer, and pointer i gets id i and the shared pressure. For
     * example, ev(MOVE, 1, 0, 200, 300, 200) makes two pointers at (0,200) and (300,200).
     */
    private MotionEvent ev(int action, float pressure, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
        }
        time += 20;
        // Down time is 0 and precision is 1 on both axes; the source is set to touchscreen so the
        // handlers accept the events as touch input.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private GestureHandler handler(GestureHandler h) {
        h.listener = (scale, x, y) -> {
            calls.add(new float[] {scale, x, y});
            return accept;
        };
        return h;
    }

    /**
     * Puts pointer index 1 into the action's index bits (shift 8), so the event means that the
     * second finger went down.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << 8);

    @Test
    public void pinchReportsScaleAndFocus() {
        GestureHandler h = handler(new ScaleGestureHandler(RuntimeEnvironment.getApplication()));
        h.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 150, 200));
        h.onTouchEvent(ev(POINTER_DOWN, 1, 50, 200, 250, 200));
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 0, 200, 300, 200));
        // The span goes from 200 at pointer down to 300 and then to 450. The last factor is
        // 450/300 = 1.5, and the focus is (-75+375)/2 = 150 at y 200.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, -75, 200, 375, 200));
        assertTrue(h.isInProgress());
        float[] last = calls.get(calls.size() - 1);
        assertEquals(1.5f, last[0], 0.01f);
        assertEquals(150f, last[1], 0.01f);
        assertEquals(200f, last[2], 0.01f);
    }

    @Test
    public void twoFingerMoveReportsRatioToTheAcceptedBaseline() {
        GestureHandler h = handler(new MoveGestureHandler(RuntimeEnvironment.getApplication()));
        h.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 100, 100));
        // Two fingers 100 px apart give a baseline span of 100.
        h.onTouchEvent(ev(POINTER_DOWN, 1, 100, 100, 200, 100));
        assertTrue(h.isInProgress());
        // A span of 200 against the baseline of 100 gives ratio 2, with the focus at (50+250)/2 =
        // 150. Because accept is true, 200 becomes the new baseline.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 50, 100, 250, 100));
        assertArrayEquals(new float[] {2f, 150f, 100f}, calls.get(0), 0.01f);
        accept = false;
        // A span of 300 against the baseline of 200 gives 1.5, which the listener refuses.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 0, 100, 300, 100));
        assertEquals(1.5f, calls.get(1)[0], 0.01f);
        // The refused move did not become the baseline.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 25, 100, 275, 100));
        assertEquals(1.25f, calls.get(2)[0], 0.01f);
        // A light touch (pressure ratio <= 0.67) is ignored.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 0.3f, 0, 100, 300, 100));
        assertEquals(3, calls.size());
        // Lifting the second finger ends the gesture.
        h.onTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << 8), 1, 0, 100, 300, 100));
        assertFalse(h.isInProgress());
    }

    @Test
    public void moveStartingAtTheScreenEdgeWaitsUntilBothFingersAreClear() {
        GestureHandler h = handler(new MoveGestureHandler(RuntimeEnvironment.getApplication()));
        // Puts the second finger 2 px inside the right edge of the display.
        float edge = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels - 2;
        h.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 100, 100));
        h.onTouchEvent(ev(POINTER_DOWN, 1, 100, 100, edge, 100));
        assertFalse(h.isInProgress());
        // Both fingers are now clear of the edge, so the gesture starts, but this first move
        // reports no scale.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 100, 100, 200, 100));
        assertTrue(h.isInProgress());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aFingerLiftingBeforeAnEdgeStartEndsTheWait() {
        GestureHandler h = handler(new MoveGestureHandler(RuntimeEnvironment.getApplication()));
        float edge = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels - 2;
        h.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 100, 100));
        h.onTouchEvent(ev(POINTER_DOWN, 1, 100, 100, edge, 100));
        // The edge finger lifts before the gesture ever started.
        h.onTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << 8), 1, 100, 100, edge, 100));
        // A later one-finger move must not start the gesture.
        h.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1, 150, 100));
        assertFalse(h.isInProgress());
    }
}
