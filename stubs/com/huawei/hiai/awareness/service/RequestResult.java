/*
 * Stand-in for the device's awareness service client (com.huawei.hiai.awareness.service), which
 * reports context events such as the direction of the user's face. The device service is not
 * rebuilt: the platform has none, so no connection is ever made and no event arrives.
 */

package com.huawei.hiai.awareness.service;

/**
 * The result of a request: the fence's type, status and action, and the trigger status that
 * tells how the request ended.
 */
public class RequestResult {
    private final int mType;
    private final int mStatus;
    private final int mAction;
    private final int mTriggerStatus;

    public RequestResult(int type, int status, int action, int triggerStatus) {
        mType = type;
        mStatus = status;
        mAction = action;
        mTriggerStatus = triggerStatus;
    }

    public int getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getAction() {
        return mAction;
    }

    public int getTriggerStatus() {
        return mTriggerStatus;
    }
}
