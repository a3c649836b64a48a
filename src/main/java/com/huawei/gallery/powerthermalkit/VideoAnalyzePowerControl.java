package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

/**
 * Singleton that keeps power applied while a video is being analyzed. Low battery ends the
 * analysis operation, as it is background work the user did not ask for.
 */
public class VideoAnalyzePowerControl extends AbstractControl {
    private static final String TAG = "VideoAnalyzePowerControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    private static final VideoAnalyzePowerControl OUR_INSTANCE = new VideoAnalyzePowerControl();

    private VideoAnalyzePowerControl() {
    }

    public static VideoAnalyzePowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

    @Override
    public void exec(int leval) {
        if (leval < PowerControl.PAUSE_CAPACITY_LIMIT) {
            LOG.i("battery lower:" + leval);
            endOperation();
        }
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public int getOperationType() {
        return PowerControl.APPLY_FOR_VIDEO_ANALYZE;
    }
}
