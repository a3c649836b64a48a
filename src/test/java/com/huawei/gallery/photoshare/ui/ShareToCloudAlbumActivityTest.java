package com.huawei.gallery.photoshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo shared to the cloud albums while the user is not signed in to the cloud (the sign-in
 * service is not on this machine) is refused with the reason, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToCloudAlbumActivityTest {
    @Test
    public void withoutTheCloudSignInSharingIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_SEND).setClass(app, ShareToCloudAlbumActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DCIM/Camera/IMG_1.jpg"));
        ShareToCloudAlbumActivity page = Robolectric.buildActivity(ShareToCloudAlbumActivity.class, intent)
                .setup().get();
        assertEquals(app.getString(R.string.photoshare_share_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
