/*
 * Singleton control whose busy state is the inherited operation flag and whose operation type is
 * 0.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class FirstSyncPowerControl extends AbstractControl {
    private static final String TAG = "FirstSyncPowerControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    private static final FirstSyncPowerControl OUR_INSTANCE = new FirstSyncPowerControl();

    private FirstSyncPowerControl() {
    }

    public static FirstSyncPowerControl getInstance() {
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
        return 0;
    }
}
