/*
 * Adds the mask fragment to a started activity and checks that its view consumes a touch down and
 * reports itself clickable.
 */
package com.huawei.gallery.app.materialselect.selectfragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * While the picks are made ready, the layer over the grid takes every touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaskLayerFragmentTest {
    @Test
    public void takesEveryTouch() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MaskLayerFragment mask = new MaskLayerFragment();
        // commitNow creates the fragment's view at once; idling the main looper then runs any work
        // posted while it attached.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mask).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View view = mask.getView();
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with no meta state; dispatchTouchEvent returns true only when
        // the view or a child consumes it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(view.dispatchTouchEvent(down));
        assertTrue(view.isClickable());
    }
}
