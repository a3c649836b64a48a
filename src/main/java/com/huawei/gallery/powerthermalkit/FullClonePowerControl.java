/*
 * Singleton control for a full clone operation, with operation type 7. It overrides beginOperation
 * so that power is requested whenever battery is at 20 or more, without the screen-off condition
 * the base class adds. Its exec only logs the level, so low battery never ends the operation
 * through the kit's callback. It logs through GalleryLog rather than MyPrinter.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.phonestatus.PhoneState;

public class FullClonePowerControl extends AbstractControl {
    private static final String TAG = "FullClonePowerControl";

    private static final FullClonePowerControl OUR_INSTANCE = new FullClonePowerControl();

    private FullClonePowerControl() {
    }

    public static FullClonePowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public void exec(int leval) {
        GalleryLog.error(TAG, "battery lower:" + leval);
    }

    /**
     * Mirrors the base method, including listener registration before the apply attempt, because
     * tryApplyPowerUsing only looks at registered listeners.
     */
    @Override
    public void beginOperation() {
        if (mIsOperation) {
            return;
        }
        GalleryLog.warning(TAG, "beginOperation:" + getOperationName());
        mIsOperation = true;
        PowerAndThermalKit.getInstance().addListener(this);
        if (PhoneState.getBatteryLevelByService(GalleryUtils.getContext())
                >= 20) {
            PowerAndThermalKit.getInstance().tryApplyPowerUsing();
        }
    }

    @Override
    public int getOperationType() {
        return 7;
    }
}
