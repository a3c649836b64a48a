/*
 * Singleton control whose busy state is the inherited operation flag and whose operation type is
 * 8.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class FirstHdcSyncPowerControl extends AbstractControl {
    private static final String TAG = "FirstHdcSyncPowerControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    private static final FirstHdcSyncPowerControl OUR_INSTANCE = new FirstHdcSyncPowerControl();

    private FirstHdcSyncPowerControl() {
    }

    public static FirstHdcSyncPowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

    /**
     * Only logs the level, so low battery never ends this operation through the kit's listener
     * callback.
     */
    @Override
    public void exec(int leval) {
        LOG.e("battery lower:" + leval);
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public int getOperationType() {
        return 8;
    }
}
