/*
 * Builds a RecordingActivity and takes its GalleryActionBar, then enters and shows a selection
 * mode or an action mode. It checks the selection count title, and that a click on the right item
 * reaches onActionItemClicked. It also checks that the head bar's visibility and its top and
 * bottom are published to SystemUiViewModel. The main looper is idled before each read of the view
 * model, so that posted work has run.
 */
package com.huawei.gallery.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.huawei.gallery.actionbar.controller.ActionBarCommonContainerManager;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.viewmodel.SystemUiViewModel;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar as a gallery screen uses it: a selection shows its count and its buttons reach
 * the screen; where the head bar stands reaches the screens through their view model.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActionBarTest {
    /**
     * A gallery screen that records the actions its bar passes on.
     */
    public static class RecordingActivity extends AbstractGalleryActivity {
        /**
         * Public so the tests can read it directly, and filled in click order.
         */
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
        // The right item is the one clicked below, so ALL is the action the test expects to
        // receive.
        mode.setBothAction(Action.NO, Action.ALL);
        mode.setCount(3);
        mode.show();

        TextView title = mode.getMainView().findViewById(R.id.head_actionmode_title);
        // The expected text comes from the same plurals resource with quantity and argument 3, so
        // the check holds in any locale the resources cover.
        assertEquals(activity.getResources().getQuantityString(R.plurals.selection_mode_count, 3, 3),
                title.getText().toString());
        ((View) mode.getRightActionItem()).performClick();
        assertEquals(Action.ALL, activity.clicked.get(0));
    }

    @Test
    public void theHeadBarsPlaceReachesTheScreensViewModel() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        ActionMode mode = bar.enterActionMode(false).get();
        mode.setTitle("album");
        mode.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewModelProvider scoped to the activity returns the same SystemUiViewModel instance
        // the screen itself uses.
        SystemUiViewModel systemUi = new ViewModelProvider(activity).get(SystemUiViewModel.class);
        assertEquals(View.VISIBLE, systemUi.getActionBar().visibility);
        // A shown bar has a positive height, so its bottom lies below its top in the values the
        // view model holds.
        assertTrue(systemUi.getActionBar().bottom > systemUi.getActionBar().top);

        bar.setHeadBarVisible(false);
        // Idled again so the hidden state reaches the view model before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, systemUi.getActionBar().visibility);
    }
}
