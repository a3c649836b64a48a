package com.huawei.gallery.photoshare.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * When the cloud drive app is removed, the cloud album drops its binding to the drive's service;
 * the removal of another app leaves it bound. Installed while the gallery runs, the drive makes
 * the cloud album available.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedOrRemovedReceiverTest {
    @After
    public void tearDown() {
        PhotoShareDealPackageChangedService.getInstance().stopAsyncService();
        CloudAlbumSdkHelper.resetCloudBindService();
    }

    private static void removePackage(Context context, String packageName) {
        changePackage(context, Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    private static void changePackage(Context context, String action, String packageName) {
        // Robolectric matches manifest receivers by action only: the broadcast goes to the receiver by name.
        context.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null))
                .setClass(context, PackageAddedOrRemovedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("PhotoShareDealPackageChangedService Thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void theCloudDriveInstalledWhileTheGalleryRunsIsTakenUp() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PhotoShareUtils.isSupportPhotoShare());

        PackageInfo drive = new PackageInfo();
        drive.packageName = "com.huawei.hidisk";
        shadowOf(context.getPackageManager()).installPackage(drive);
        changePackage(context, Intent.ACTION_PACKAGE_ADDED, drive.packageName);
        assertTrue(PhotoShareUtils.isSupportPhotoShare());
    }

    @Test
    public void removingTheCloudDriveUnbindsTheCloudAlbum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the cloud album SDK as it stands once the drive's service has answered its bind
        CloudAlbumSdkHelper.initCloudAlbumSdk().init();
        CloudAlbumSdkHelper.setBindServiceResult(true);

        removePackage(context, "com.example.other");
        assertTrue(CloudAlbumSdkHelper.isServiceBind());

        removePackage(context, PhotoShareUtils.getHiDiskPackageName());
        assertFalse(CloudAlbumSdkHelper.isServiceBind());
    }
}
