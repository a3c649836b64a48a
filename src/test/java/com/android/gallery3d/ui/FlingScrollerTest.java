/*
 * Checks where FlingScroller ends and how long the fling lasts in three cases: a free fling, a
 * fling cut short by a bound, and a fling with no speed. Results are read right after fling,
 * without stepping any animation.
 */
package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Where a fling ends and how long it lasts.
 */
public class FlingScrollerTest {
    @Test
    public void flingSlidesOnInItsDirectionAndSlows() {
        FlingScroller scroller = new FlingScroller();
        scroller.fling(0, 0, 2000, 0, new FlingScrollerParams(-10000, 10000, -10000, 10000));
        // 2000 px/s slowing at 4000 px/s/s: 500 px in half a second.
        assertEquals(500, scroller.getFinalX());
        assertEquals(0, scroller.getFinalY());
        assertEquals(500, scroller.getDuration());
    }

    @Test
    public void boundStopsTheFlingEarlier() {
        FlingScroller scroller = new FlingScroller();
        // The fling starts at y = 100 at -2000 px/s. A free fling would travel 500 px to -400,
        // past the lower bound of -200, so it stops at -200 after 300 px and takes less than the
        // free 500 ms.
        scroller.fling(0, 100, 0, -2000, new FlingScrollerParams(0, 0, -200, 1000));
        assertEquals(-200, scroller.getFinalY());
        assertTrue(scroller.getDuration() > 0 && scroller.getDuration() < 500);
    }

    @Test
    public void noVelocityStaysPutButInsideTheBounds() {
        FlingScroller scroller = new FlingScroller();
        // With no speed, x = 50 is already inside 0..100 and stays put. y = 300 is clamped to the
        // upper bound of 200, and the fling takes no time.
        scroller.fling(50, 300, 0, 0, new FlingScrollerParams(0, 100, 0, 200));
        assertEquals(50, scroller.getFinalX());
        assertEquals(200, scroller.getFinalY());
        assertEquals(0, scroller.getDuration());
    }
}
