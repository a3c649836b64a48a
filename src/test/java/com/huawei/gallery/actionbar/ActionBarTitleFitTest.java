/*
 * Opens an action mode on the recording screen from GalleryActionBarTest and notes the title's
 * initial text size. It then sets a short title and a very long one, measuring, laying out and
 * drawing the title at 200 pixels wide each time, and reads the size afterwards.
 */
package com.huawei.gallery.actionbar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The head bar's title keeps its size while it fits and drops to the smaller title size when it
 * does not.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTitleFitTest {
    /**
     * The size is read only after measure, layout and draw have all run, so the check holds
     * whichever of them shrinks the text.
     */
    private static float drawnTextSize(TextView title, String text) {
        title.setText(text);
        title.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        title.layout(0, 0, 200, title.getMeasuredHeight());
        title.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        return title.getTextSize();
    }

    @Test
    public void aLongTitleShrinksToFitTheHeadBar() {
        GalleryActionBarTest.RecordingActivity activity =
                Robolectric.buildActivity(GalleryActionBarTest.RecordingActivity.class).setup().get();
        ActionMode mode = activity.getGalleryActionBar().enterActionMode(false).get();
        mode.show();
        TextView title = mode.getMainView().findViewById(R.id.head_actionmode_title);
        float fullSize = title.getTextSize();

        assertEquals(fullSize, drawnTextSize(title, "album"), 0.01f);
        assertEquals(activity.getResources().getDimension(R.dimen.action_bar_title_textsize_medium),
                drawnTextSize(title, "album ".repeat(100)), 0.01f);
    }
}
