package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.photos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pickers: another app's GET_CONTENT reaches the gallery's picker, and the video editor's
 * picker opens on all photos with its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    private Fragment content(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void anotherAppsGetContentOpensThePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo info = mApplication.getPackageManager().resolveActivity(intent, 0);
        assertEquals(com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity.class.getName(),
                info.activityInfo.name);

        intent.setClassName(mApplication, info.activityInfo.name);
        FragmentActivity picker = Robolectric.buildActivity(
                com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity.class, intent).setup().get();
        Fragment grid = content(picker);
        assertTrue(String.valueOf(grid), grid instanceof SlotAlbumHost);
        assertTrue(grid.getArguments().getBoolean("get-content"));
    }

    @Test
    public void theVideoEditorsPickerOpensOnAllPhotos() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryUtils.startSelectSlotAlbumActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectSlotAlbumActivity.class.getName(),
                mApplication.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        SelectSlotAlbumActivity picker = Robolectric.buildActivity(SelectSlotAlbumActivity.class, intent)
                .setup().get();
        Fragment grid = content(picker);
        assertTrue(String.valueOf(grid), grid instanceof SelectSlotAlbumHost);
        assertEquals("/gallery/album/virtual/common/*/0", grid.getArguments().getString("media-path"));
        assertTrue(grid.getArguments().getBoolean("return-uris-for-videoedit"));
        assertEquals(picker.getString(R.string.fraction, 0, 50),
                ((TextView) picker.findViewById(R.id.rank_select_number_text)).getText().toString());
    }
}
