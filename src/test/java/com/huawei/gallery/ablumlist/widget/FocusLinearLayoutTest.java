/*
 * Makes the device report itself as a TV through an overridden system property. It then lays out a
 * FocusLinearLayout in a parent, turns its focus animation on, and draws the parent onto a canvas
 * that flags any drawPath call. The set up and the tear down both clear the cached
 * SystemPropertiesManager instance, so the override is read fresh and does not leak into later
 * tests.
 */
package com.huawei.gallery.ablumlist.widget;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.util.SystemPropertiesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a TV a focused item of the lists draws its focus highlight.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusLinearLayoutTest {
    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.build.characteristics", "tv");
        // Clearing the static instance makes the next lookup build a new one that reads the
        // overridden characteristic.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
    }

    @After
    public void tearDown() {
        // Cleared again so that a later test does not reuse an instance built while the property
        // said tv.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
    }

    @Test
    public void aFocusedItemWithoutABackgroundDrawsItsHighlight() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        FocusLinearLayout item = new FocusLinearLayout(RuntimeEnvironment.getApplication());
        // A 100 by 40 size gives the item a non-empty area inside the 200 by 200 parent.
        parent.addView(item, new FrameLayout.LayoutParams(100, 40));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 200);
        item.focusAnimation(true);

        boolean[] highlighted = {false};
        // Any path drawn counts as the highlight, since the canvas checks only that drawPath ran,
        // not the path's shape or paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                highlighted[0] = true;
            }
        };
        parent.draw(canvas);
        assertTrue(highlighted[0]);
    }
}
