/*
 * Ties one long-running operation to the shared PowerAndThermalKit through the flag mIsOperation.
 * beginOperation registers the control as a kit listener and, with the screen off and battery at
 * 20 or more, asks the kit to apply extra power. endOperation unregisters it and asks the kit to
 * release. checkIfNeedPowerUsing is the periodic hook: with mIsNeedCache set, it forwards to the
 * kit at most once per 20 seconds; otherwise it ends the operation first and then forwards.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.util.logutils.MyPrinter;

public abstract class AbstractControl implements UserOperation {
    private static final String TAG = "AbstractControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    private static final long TIME_INTEVAL = 20000;
    /**
     * Set only between beginOperation and endOperation; repeated calls to either method are
     * no-ops.
     */
    protected boolean mIsOperation = false;
    protected boolean mIsNeedCache = true;
    /**
     * Time of the last forwarded check; -1 lets the first check pass.
     */
    private long mCurTime = -1L;

    public void beginOperation() {
        if (mIsOperation) {
            return;
        }
        LOG.w("beginOperation:" + getOperationName());
        mIsOperation = true;
        PowerAndThermalKit.getInstance().addListener(this);
        if (PhoneState.isScreenOff(GalleryUtils.getContext())
                && (PhoneState.getBatteryLevelByService(GalleryUtils.getContext())
                       >= 20)) {
            PowerAndThermalKit.getInstance().tryApplyPowerUsing();
        }
    }

    public void endOperation() {
        LOG.d("AbstractControl#endOperation start.");
        if (!mIsOperation) {
            return;
        }
        LOG.w("endOperation:" + getOperationName());
        mIsOperation = false;
        PowerAndThermalKit.getInstance().removeListener(this);
        PowerAndThermalKit.getInstance().tryReleasePowerUsing();
    }

    public boolean checkIfNeedPowerUsing() {
        if (!PowerAndThermalKit.getInstance().isPowerOverUsing() || !mIsOperation) {
            return false;
        }
        if (mIsNeedCache) {
            long now = System.currentTimeMillis();
            // With a check forwarded at t=100000 ms, a call at t=115000 returns false and one at
            // t=120000 is forwarded.
            if (now - mCurTime < TIME_INTEVAL) {
                return false;
            }
            mCurTime = now;
        } else {
            // Goes through any subclass override, which may refuse to end; the kit is told to
            // recheck either way.
            endOperation();
        }
        PowerAndThermalKit.getInstance().checkIfNeedPowerUsing();
        return true;
    }
}
