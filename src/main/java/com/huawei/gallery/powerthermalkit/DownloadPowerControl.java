/*
 * Singleton control for cloud downloads. endOperation refuses to end while getRunAndWaitCount
 * reports any downloads, and exec ends the operation once the kit reports battery below 20.
 * getRunAndWaitCount also clears mIsNeedCache when fewer than 20 downloads remain. After that, the
 * inherited checkIfNeedPowerUsing stops throttling and calls endOperation on every check, which
 * succeeds only when the count reaches zero.
 */
package com.huawei.gallery.powerthermalkit;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.util.logutils.MyPrinter;

public class DownloadPowerControl extends AbstractControl {
    private static final int DOWNLOAD_LIMIT = 20;
    private static final int INTERVAL_COUNT = 10;
    private static final int INIT_COUNT = 0;
    private static final String TAG = "DownloadPowerControl";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag(TAG));
    private static final DownloadPowerControl OUR_INSTANCE = new DownloadPowerControl();

    /**
     * Last logged download count; used only to limit logging.
     */
    private int mCacheCount = 0;

    private DownloadPowerControl() {
    }

    public static DownloadPowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public void beginOperation() {
        // Resets per-operation state so a new download batch starts with throttled checks and a
        // fresh count baseline.
        mCacheCount = INIT_COUNT;
        mIsNeedCache = true;
        super.beginOperation();
    }

    @Override
    public boolean isDoing() {
        return mIsOperation;
    }

    @Override
    public void exec(int leval) {
        if (leval < 20) {
            LOG.i("battery lower.");
            endOperation();
        }
    }

    @Override
    public void endOperation() {
        // Querying the count has side effects: it updates mCacheCount and may clear mIsNeedCache.
        if (getRunAndWaitCount() > 0) {
            return;

        }
        super.endOperation();
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public int getOperationType() {
        return 3;
    }

    private int getRunAndWaitCount() {
        int count = DownLoadContext.getInstance().getDownloadFileCount(
                3,
                CloudMediaDownloadHelp.getFileStatusParamType(2, 3, 1));
        // Logs on the first query or when the count grew by more than 10; with a cached 30, a
        // count of 45 is logged and cached, but 38 is not.
        if ((mCacheCount == INIT_COUNT || (count - mCacheCount > INTERVAL_COUNT))) {
            LOG.i("getRunAndWaitCount=" + count);
            mCacheCount = count;
        }

        // Any count below 20, including 0, turns throttling off for the rest of this operation.
        if (count < DOWNLOAD_LIMIT) {
            LOG.i("achieve limit count=" + count);
            mIsNeedCache = false;
        }
        return count;
    }
}
