/*
 * Singleton operation for uploading shared media. Its running state is the inherited mIsOperation
 * flag, and it reports APPLY_FOR_UPLOAD_SHARE_MEDIA as its type.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ShareUploadPowerControl extends AbstractControl {
    private static final String TAG = "ShareUploadPowerControl";

    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getPowerKitTag(ShareUploadPowerControl.class.getSimpleName()));

    private static final ShareUploadPowerControl OUR_INSTANCE = new ShareUploadPowerControl();

    private ShareUploadPowerControl() {

    }

    public static ShareUploadPowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

    /**
     * Empty, so battery level never stops or pauses share uploads, unlike UploadPowerControl.exec.
     */
    @Override
    public void exec(int level) {
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public int getOperationType() {
        return PowerControl.APPLY_FOR_UPLOAD_SHARE_MEDIA;
    }
}
