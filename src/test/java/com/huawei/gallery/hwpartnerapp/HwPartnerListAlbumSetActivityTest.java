package com.huawei.gallery.hwpartnerapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The partner apps' albums screen lists them in its fragment, under its own title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HwPartnerListAlbumSetActivityTest {
    @Test
    public void showsThePartnerAlbums() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        HwPartnerListAlbumSetActivity activity =
                Robolectric.buildActivity(HwPartnerListAlbumSetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(list), list instanceof HwPartnerListAlbumSetFragment);
        // The screen builds its bar as it shows: the partner apps' title with a back action.
        assertTrue(activity.getGalleryActionBar().getCurrentMode() instanceof StandardTitleActionMode);
    }
}
