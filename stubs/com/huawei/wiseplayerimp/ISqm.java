/*
 * Stand-in for the video SDK's quality-statistics callback (com.huawei.wiseplayerimp.ISqm).
 */

package com.huawei.wiseplayerimp;

/**
 * Receives playback statistics events (prepare time, buffering, completion, errors...) by type.
 */
public interface ISqm {
    void sqmCountCallback(int type, Object object);
}
