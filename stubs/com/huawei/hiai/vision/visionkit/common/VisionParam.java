/*
 * Stand-in for the HiAI vision kit's VisionParam (com.huawei.hiai.vision.visionkit.common, the
 * maker's SDK): how a synchronous detector call waits for the engine's answer.
 */

package com.huawei.hiai.vision.visionkit.common;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * The lock and condition a caller waits on, and how long.
 */
public class VisionParam {
    private final Lock mLock;

    private final Condition mCondition;

    private final int mTime;

    private final TimeUnit mUnit;

    public VisionParam(Lock lock, Condition condition, int time, TimeUnit unit) {
        mLock = lock;
        mCondition = condition;
        mTime = time;
        mUnit = unit;
    }

    public Lock getLock() {
        return mLock;
    }

    public Condition getCondition() {
        return mCondition;
    }

    public int getTime() {
        return mTime;
    }

    public TimeUnit getUnit() {
        return mUnit;
    }
}
