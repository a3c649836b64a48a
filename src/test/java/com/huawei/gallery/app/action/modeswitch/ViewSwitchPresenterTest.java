/*
 * Builds a ViewSwitchPresenter for a virtual album in the timeline mode and runs its action with
 * sorting off and a listener that collects each mode it is given. The test then reads the mode
 * back from the view-mode preferences, keyed by the album's path string. It also checks that the
 * listener received exactly that one mode.
 */
package com.huawei.gallery.app.action.modeswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.action.modeswitch.presenter.ViewSwitchPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Switching an album to its timeline remembers the mode for the album and tells the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSwitchPresenterTest {
    @Test
    public void theTimelineModeIsRememberedAndShown() {
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = "/gallery/album/virtual/common/*/0";
        // The data manager resolves the path string to a MediaSet; if it finds none, album is null
        // and the later album.getPath() call throws.
        MediaSet album = ((GalleryApp) application).getDataManager().getMediaSet(path).orElse(null);
        ActionManager manager = new ActionManager();
        ViewSwitchPresenter presenter = new ViewSwitchPresenter((GalleryApp) application, manager, activity,
                ViewModeConstants.TIME_LINE_MODE, album);
        List<Integer> shown = new ArrayList<>();

        // The params set is-support-sort to false and put the listener under
        // view-mode-switch-listener; shown::add is cast so the method reference takes the
        // ViewModeSwitchListener type. doAction must return true.
        assertTrue(presenter.doAction(manager.params().with("is-support-sort", false)
                .with("view-mode-switch-listener", (com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener) shown::add)));
        // getInt returns the default 0 when nothing is stored under the album's path, so equality
        // shows that the presenter wrote the timeline mode.
        assertEquals(ViewModeConstants.TIME_LINE_MODE, SharePreferenceUtils.getInt(activity,
                ViewModeConstants.VIEW_MODE_PRE_FILE_NAME, album.getPath().toString(), 0));
        assertEquals("[" + ViewModeConstants.TIME_LINE_MODE + "]", shown.toString());
    }
}
