package com.huawei.gallery.app.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.SinglePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The viewer's plug-ins: loaded for the device, they leave a plain photo without an extra button
 * and let its back press and actions through.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentPluginManagerTest {
    @Test
    public void aPlainPhotoIsLeftToTheViewer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        File photo = new File(application.getCacheDir(), "plain.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg")
                .setClass(application, SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(
                activity.getDataManager().findPathByUri(Uri.fromFile(photo), "image/jpeg")).orElse(null);

        PhotoFragmentPluginManager.PluginHost host = new PhotoFragmentPluginManager.PluginHost() {
            @Override
            public GalleryActionBar getGalleryActionBar() {
                return activity.getGalleryActionBar();
            }

            @Override
            public void onLeavePluginMode(int requestCode, Intent data) {
            }
        };
        PhotoFragmentPluginManager manager = new PhotoFragmentPluginManager();
        manager.init((ViewGroup) activity.findViewById(android.R.id.content), activity, host, null);
        assertSame(host, manager.getHost());
        assertFalse(manager.updatePhotoExtraButton(new PhotoExtraButton(activity), item));
        assertFalse(manager.onBackPressed());
        assertFalse(manager.onInterceptActionItemClick(Action.SHARE));
    }
}
