/*
 * Checks RectEvaluator with one worked frame: at fraction 0.5 every edge lies halfway, so left 0
 * to 100 gives 50, top 0 to 200 gives 100, right 100 to 300 gives 200 and bottom 100 to 400 gives
 * 250.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The photo grows from its thumbnail along rects between the two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyAnimatorTest {
    @Test
    public void theRectMovesEdgeByEdge() {
        Rect middle = new RectEvaluator().evaluate(0.5f, new Rect(0, 0, 100, 100), new Rect(100, 200, 300, 400));
        assertEquals(new Rect(50, 100, 200, 250), middle);
    }
}
