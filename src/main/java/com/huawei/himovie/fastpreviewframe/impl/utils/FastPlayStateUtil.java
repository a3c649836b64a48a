/*
 * Keeps one process-wide key-frame flag in a single eagerly built instance. Reads and writes are
 * synchronized on that instance, so callers on different threads see a consistent value.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

public final class FastPlayStateUtil {
    private static final String TAG = "<PREVIEW>FastPlayStateUtil";

    private boolean isKeyFrame = false;

    private FastPlayStateUtil() {
    }

    private static final FastPlayStateUtil INSTANCE = new FastPlayStateUtil();

    /**
     * 获取当前是否是关键帧
     *
     * @return boolean
     */
    public synchronized boolean isKeyFrame() {
        return isKeyFrame;
    }

    /**
     * 设置当前的关键帧标识
     *
     * @param isKeyFrame 是否关键帧
     * @param reason 说明
     */
    public synchronized void setKeyFrame(boolean isKeyFrame, String reason) {
        // Only a real change is logged and stored, so repeated calls with the same value write no
        // log line. The reason string is used only in that log.
        if (isKeyFrame != this.isKeyFrame) {
            LoggerEx.i(TAG, "setKeyFrame isKeyFrame=" + isKeyFrame + ",reason=" + reason);
            this.isKeyFrame = isKeyFrame;
        }
    }

    public static FastPlayStateUtil getInstance() {
        return INSTANCE;
    }
}
