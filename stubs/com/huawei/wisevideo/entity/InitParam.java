/*
 * Stand-in for the video SDK's init parameters (com.huawei.wisevideo.entity.InitParam).
 */

package com.huawei.wisevideo.entity;

/**
 * Log level and whether the engine libraries are loaded dynamically.
 */
public class InitParam {
    private final int logLevel;

    private final boolean dynamicLoad;

    public InitParam(int logLevel, boolean dynamicLoad) {
        this.logLevel = logLevel;
        this.dynamicLoad = dynamicLoad;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isDynamicLoad() {
        return dynamicLoad;
    }
}
