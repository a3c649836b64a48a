/*
 * The page reads the restore status from the FullCloneRestoreManager singleton when it is set up,
 * so the status must be set before each activity is built. tearDown puts the status back to 0, so
 * later tests start with no restore running.
 */
package com.huawei.gallery.fullclone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The restore page shows the progress while the cloned gallery is being restored, and closes when
 * no restore runs.
 */
@RunWith(RobolectricTestRunner.class)
public class FullCloneRestorePageTest {
    @After
    public void tearDown() {
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
    }

    @Test
    public void showsTheProgressWhileRestoringAndClosesOtherwise() {
        // Status 2 is the value treated here as a running restore.
        FullCloneRestoreManager.getInstance().setRestoreStatus(2);
        FullCloneRestorePage restoring = Robolectric.buildActivity(FullCloneRestorePage.class).setup().get();
        assertFalse(restoring.isFinishing());
        assertEquals(View.VISIBLE, restoring.findViewById(R.id.full_clone_restoring).getVisibility());

        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
        // With status 0, the page finishes itself during setup, before the test looks at it.
        assertTrue(Robolectric.buildActivity(FullCloneRestorePage.class).setup().get().isFinishing());
    }
}
