/*
 * Runs the per-type classify sync steps as a chain of listeners. startSync(1) clears the static
 * type and result lists that every listener shares, and subclasses call setProp to record their
 * type and ask CloudSDKHelper to sync it. When a step finishes, handelNextListener records its
 * code and either starts the next listener with the order increased by one, or reports both lists
 * and updates the retry state.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implement listener for cloud sdk sync data each type.
 */
public abstract class CloudSDKCallbackListener implements ISyncOperation {
    private CloudSDKCallbackListener mNextListener = null;
    /**
     * These lists are static, so every listener in a chain appends to the same lists. They are
     * cleared only when a chain starts at order 1.
     */
    private static List<String> sResultList = new ArrayList<String>(2);
    private static List<String> sDataTypeList = new ArrayList<String>(2);
    protected int mCurrentOrder;

    /**
     * Set Next Listener.
     */
    public void setNextListener(CloudSDKCallbackListener listener) {
        mNextListener = listener;
    }

    protected void handelNextListener(int errorCode) {
        sResultList.add(String.valueOf(errorCode));
        // A nonzero code ends the chain here even if a next listener is set. The lists collected
        // so far are still reported.
        if (mNextListener != null && errorCode == 0) {
            mNextListener.startSync(mCurrentOrder + 1);
        } else {
            CloudSDKSyncHelper.onClassifySyncStop(sDataTypeList, sResultList);
            if (errorCode == 0) {
                CloudClassifySyncRetryHelper.getInstance().clearClassifySyncRetryCount();
            } else {
                CloudClassifySyncRetryHelper.getInstance().handleClassifySyncError(errorCode);
            }
        }
    }

    protected void startSync(int order) {
        // Order 1 begins a new chain, which also makes CloudSDKHelper drop its cached cloud client
        // and callback.
        if (order == 1) {
            sResultList.clear();
            sDataTypeList.clear();
            CloudSDKHelper.reset();
        }

        mCurrentOrder = order;
        startCloudSync(order);
    }

    protected abstract void startCloudSync(int order);

    protected void setProp(String key) {
        sDataTypeList.add(key);
        CloudSDKHelper.startClassifySync(key, mCurrentOrder);
    }

    protected <T> boolean isNotValidList(List<T> list) {
        return list == null || list.size() == 0;
    }
}
