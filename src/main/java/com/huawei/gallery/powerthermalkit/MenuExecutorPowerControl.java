/*
 * Holds extra power while a large menu action runs. applyPowerResource begins the operation only
 * when at least 100 items are selected and the menu id is one of the listed actions. endExecute
 * ends it for any listed action, whatever the count. exec ignores battery level, so only
 * endExecute or the inherited check path ends the operation.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;

public class MenuExecutorPowerControl extends AbstractControl {
    /**
     * Selections below this size never request power.
     */
    private static final int MIN_APPLY_SIZE = 100;

    private static final String TAG = "MenuExecutorPowerControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    /**
     * Menu ids that qualify for a power request; anything else is ignored by both
     * applyPowerResource and endExecute.
     */
    private static final int[] APPLY_OPERATION_LISTS = {R.id.action_paste, R.id.action_copy,
            R.id.action_delete, R.id.action_thorough_delete, R.id.action_recovery};
    private static final MenuExecutorPowerControl OUR_INSTANCE = new MenuExecutorPowerControl();

    private MenuExecutorPowerControl() {
    }

    public static MenuExecutorPowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public void exec(int leval) {
    }

    @Override
    public int getOperationType() {
        return 1;
    }

    /**
     * For example, deleting 150 items begins the operation, while deleting 99 items or running an
     * unlisted action with 500 items does nothing.
     */
    public void applyPowerResource(int resId, int selectCount) {
        if (selectCount < MIN_APPLY_SIZE) {
            return;
        }
        if (!applyPowerExecute(resId)) {
            return;
        }
        beginOperation();
    }

    /**
     * Safe to call without a prior begin, since endOperation returns early when no operation is
     * active.
     */
    public void endExecute(int resId) {
        if (!applyPowerExecute(resId)) {
            return;
        }
        endOperation();
    }

    /**
     * Linear search over the qualifying ids; true on the first match.
     */
    private boolean applyPowerExecute(int resId) {
        int resSize = APPLY_OPERATION_LISTS.length;
        boolean isStart = false;
        for (int i = 0; i < resSize; i++) {
            if (resId == APPLY_OPERATION_LISTS[i]) {
                LOG.i("applyPowerExecute true");
                isStart = true;
                break;
            }
        }
        return isStart;
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

}
