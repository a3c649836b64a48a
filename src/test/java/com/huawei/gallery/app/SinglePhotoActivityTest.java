package com.huawei.gallery.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The viewer of one item closes when it is handed no item it can read.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoActivityTest {
    @Test
    public void withoutAnItemItCloses() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(application, SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
