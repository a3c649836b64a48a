package com.huawei.eai.vision.common;

import android.content.Context;

import com.huawei.eai.vision.internal.VisionManager;

/**
 * This is the parent class of all recognizers.
 */
public class VisionBase {
    /** Manager of binder framework */
    protected VisionManager mVisionManager;

    /** Flag of resource prepared state. True means resource is prepared */
    protected boolean mPrepared;

    /**
     * Constructor.
     *
     * @param context APP context
     */
    public VisionBase(Context context) {
        // All recognizers share one process-wide manager; getting it may block the caller for
        // about a second while the service binder is looked up.
        mVisionManager = VisionManager.getInstance(context);
        mPrepared = false;
    }

    /**
     * Release local resource.
     *
     * @return Release status
     */
    public VisionStatus release() {
        mPrepared = false;
        return VisionStatus.STATUS_OK;
    }

    @Override
    protected void finalize() {
        // Releases on garbage collection only if the caller never called release(), which clears
        // the flag.
        if (mPrepared) {
            release();
        }
    }
}
