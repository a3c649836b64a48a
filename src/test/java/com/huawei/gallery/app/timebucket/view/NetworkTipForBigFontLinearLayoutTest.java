/*
 * Inflates the big-font tips layout in a portrait activity with the font scale doubled, measures
 * it against a much taller exact height, and expects its height to be capped at half the screen's
 * long side.
 */
package com.huawei.gallery.app.timebucket.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The photos tab's tips bar in its big-font form takes at most half the screen in portrait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class NetworkTipForBigFontLinearLayoutTest {
    @Test
    public void theBigFontTipsBarTakesAtMostHalfTheScreen() {
        // Set before the activity is built so its resources pick up the doubled scale.
        RuntimeEnvironment.setFontScale(2f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View tips = LayoutInflater.from(activity).inflate(R.layout.time_bucket_network_bigfont, null);
        // The 4000 px exact height is far above half the screen, so the measured height shows the
        // cap and not the given height.
        tips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        assertEquals(LayoutHelper.getScreenLongSide() / 2, tips.getMeasuredHeight());
    }
}
