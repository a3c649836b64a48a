package com.huawei.gallery.photoshare.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.service.AsyncService;

/**
 * Keeps the cloud album in step with the cloud drive app, whose service holds it: when that app is
 * installed the cloud album SDK binds to it again (while signed in with the cloud album on), and
 * when it is removed the binding to its service is dropped. Other packages are ignored.
 */
public class PhotoShareDealPackageChangedService extends AsyncService {
    private static final String TAG = LogTags.getAppTag("PhotoShareDealPackageChangedService");
    private static PhotoShareDealPackageChangedService sInstance;

    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoShareDealPackageChangedService();
        }
        return sInstance;
    }

    @Override
    protected String getServiceTag() {
        return "PhotoShareDealPackageChangedService Thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.what = startId;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!(msg.obj instanceof Intent)) {
            return true;
        }
        Intent intent = (Intent) msg.obj;
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        // The drive's package is looked up again: the one in use may be going, another coming.
        String driveInUse = PhotoShareUtils.getHiDiskPackageName();
        CommonUtil.clearHidiskCachePackageName();
        if (packageName == null || !(packageName.equals(driveInUse)
                || packageName.equals(PhotoShareUtils.getHiDiskPackageName()))) {
            return true;
        }
        String action = intent.getAction();
        GalleryLog.info(TAG, "cloud drive package changed: " + action);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            CloudAlbumSdkHelper.resetCloudBindService();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
        }
        return true;
    }
}
