/*
 * Stand-in for the device's awareness service client (com.huawei.hiai.awareness.service), which
 * reports context events such as the direction of the user's face. The device service is not
 * rebuilt: the platform has none, so no connection is ever made and no event arrives.
 */

package com.huawei.hiai.awareness.service;

/**
 * A fence: the kind of event to report (type, status, action) and its extra argument.
 */
public class ExtendAwarenessFence {
    private final int mType;
    private final int mStatus;
    private final int mAction;
    private final String mSecondAction;

    public ExtendAwarenessFence(int type, int status, int action, String secondAction) {
        mType = type;
        mStatus = status;
        mAction = action;
        mSecondAction = secondAction;
    }
}
