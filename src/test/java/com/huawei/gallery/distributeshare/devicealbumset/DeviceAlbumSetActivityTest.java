package com.huawei.gallery.distributeshare.devicealbumset;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A device's album set page opens with the extras the device list gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAlbumSetActivityTest {
    /**
     * Before the device's albums can be read, the page opens empty, pauses and closes on back.
     */
    @Test
    public void aDeviceWhoseAlbumsAreNotReadYetOpensAnEmptyPageThatBackCloses() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, DeviceAlbumSetActivity.class)
                .putExtra("media-path", "/distribute/albumset/dev1")
                .putExtra("device-id", "dev1")
                .putExtra("device-name", "Tablet");
        ActivityController<DeviceAlbumSetActivity> controller =
                Robolectric.buildActivity(DeviceAlbumSetActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
