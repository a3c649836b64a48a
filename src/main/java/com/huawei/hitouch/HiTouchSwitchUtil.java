/*
 * Decides whether photo detection may run. The package named by HITOUCH_PACKAGE_NAME must be
 * installed and must expose exactly one service for the detect action, and the gallery must not be
 * in multi-window mode.
 */
package com.huawei.hitouch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

import java.util.List;

public class HiTouchSwitchUtil {
    private static final String HITOUCH_PACKAGE_NAME = "com.huawei.hitouch";
    private static final String HITOUCH_DETECT_ACTION = "com.huawei.hitouch.BIND_LITEDETECTION";
    private static final String TAG = LogTags.getHiTouchTag(HiTouchSwitchUtil.class.getSimpleName());

    private HiTouchSwitchUtil() {
    }

    public static boolean isAllowPhotoDetect() {
        boolean isHiTouchInstalled = PhotoActionUtils.checkPackage(GalleryUtils.getContext(), HITOUCH_PACKAGE_NAME);
        boolean isMultiWindow = MultiWindowStatusHolder.isInMultiWindowMode();
        // The service query runs only when the package is installed, because && short-circuits;
        // the multi-window state is read either way.
        return isHiTouchInstalled && isHiTouchDetectServiceExist() && !isMultiWindow;
    }

    private static boolean isHiTouchDetectServiceExist() {
        PackageManager packageManager = GalleryUtils.getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setAction(HITOUCH_DETECT_ACTION);
        intent.setPackage(HITOUCH_PACKAGE_NAME);
        List<ResolveInfo> resolveList = packageManager.queryIntentServices(intent, 0);
        // Zero matches and more than one match both count as absent; setPackage limits the query
        // to that one package.
        if (resolveList.size() != 1) {
            GalleryLog.error(TAG, "hitouch detect service not exist");
            return false;
        }
        return true;
    }
}
