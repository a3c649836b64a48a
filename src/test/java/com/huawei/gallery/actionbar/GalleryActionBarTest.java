package com.huawei.gallery.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.gallery.actionbar.controller.ActionBarCommonContainerManager;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar as a gallery screen uses it: a selection shows its count and its buttons reach
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActionBarTest {
    /**
     * A gallery screen that records the actions its bar passes on.
     */
    public static class RecordingActivity extends AbstractGalleryActivity {
        public final List<Action> clicked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_gallery_activity);
        }

        @Override
        public void onActionItemClicked(Action action) {
            clicked.add(action);
        }
    }

    @Test
    public void theSelectionShowsItsCountAndSelectAllReachesTheScreen() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        assertTrue(bar.getActionBarBaseContainerManager() instanceof ActionBarCommonContainerManager);

        SelectionMode mode = bar.enterSelectionMode(false).get();
        mode.setBothAction(Action.NO, Action.ALL);
        mode.setCount(3);
        mode.show();

        TextView title = mode.getMainView().findViewById(R.id.head_actionmode_title);
        assertEquals(activity.getResources().getQuantityString(R.plurals.selection_mode_count, 3, 3),
                title.getText().toString());
        ((View) mode.getRightActionItem()).performClick();
        assertEquals(Action.ALL, activity.clicked.get(0));
    }
}
