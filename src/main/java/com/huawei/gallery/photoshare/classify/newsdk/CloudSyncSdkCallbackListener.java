/*
 * Base for a chain of classify sync steps: each listener runs its step in startCloudSync and then
 * passes its result code to handelNextListener. On success that starts the next listener with the
 * order plus one; at the chain's end or on the first failure it reports the collected data types
 * and result codes, then clears or advances the retry state. The two lists are static, so every
 * listener and run shares them, and a run must begin at order 1 to clear them and reset
 * CloudSyncSdkHelper.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.text.TextUtils;

import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classes are sequentially executed in the order to manage Classify sync flow
 * and handle callbacks after sync end
 *
 */
public abstract class CloudSyncSdkCallbackListener implements InterfaceSyncOperation {
    protected static final String LOCAL_SELECTION = "is_cloud = 1 and (dirty != 4)";
    private static final int INITIAL_CAPACITY = 2;
    /**
     * One result code string per finished step, in order.
     */
    private static List<String> sResultList = new ArrayList<>(INITIAL_CAPACITY);
    /**
     * Data types passed to setProp, in the order the steps started them.
     */
    private static List<String> sDataTypeList = new ArrayList<>(INITIAL_CAPACITY);

    protected int mCurrentOrder;

    protected boolean mIsModifiedPortraitData = false;
    protected Set<String> mModifiedGroupTags = new HashSet<>();

    protected Set<String> mModifiedTagIds = new HashSet<>();
    protected boolean mIsDebugMode = SystemPropertiesEx.getBoolean("hw_mc.photos.is_debug_portrait", false);
    private CloudSyncSdkCallbackListener mNextListener = null;

    /**
     * set next Listener
     */
    public void setNextListener(CloudSyncSdkCallbackListener listener) {
        mNextListener = listener;
    }

    protected void handelNextListener(int resultCode) {
        sResultList.add(String.valueOf(resultCode));
        // The chain goes on only on result 0; any other code stops it here.
        if (mNextListener != null && resultCode == 0) {
            mNextListener.startSync(mCurrentOrder + 1);
        } else {
            // Result 0 resets the retry counter; any other code may schedule a delayed retry of
            // the whole sync.
            CloudSyncSdkSyncHelper.onClassifySyncStop(sDataTypeList, sResultList);
            if (resultCode == 0) {
                CloudClassifySyncRetryHelper.getInstance().clearClassifySyncRetryCount();
            } else {
                CloudClassifySyncRetryHelper.getInstance().handleClassifySyncError(resultCode);
            }
        }
    }

    protected void startSync(int order) {
        // Order 1 marks a new run, so results and data types from the previous run are dropped
        // first.
        if (order == 1) {
            sResultList.clear();
            sDataTypeList.clear();
            CloudSyncSdkHelper.reset();
        }
        this.mCurrentOrder = order;
        startCloudSync(order);
    }

    protected String getSelectionInString(String idColumn, int size) {
        return GalleryFaceUtils.getSelectionInString(idColumn, size);
    }

    protected String getSelectionNotInString(String idColumn, int size) {
        return GalleryFaceUtils.getSelectionNotInString(idColumn, size);
    }

    protected UpdateResult getUpdateRequest(String id, String guid) {
        UpdateResult updateRequest = new UpdateResult();
        updateRequest.setGuid(guid);
        updateRequest.setId(id);
        return updateRequest;
    }

    /**
     * Example: ("type", 3) gives "type = 3"; a null or empty selection gives "1=1", which matches
     * every row.
     */
    protected String getValueString(String selection, int type) {
        if (TextUtils.isEmpty(selection)) {
            return "1=1";
        }
        return selection + " = " + type;
    }

    protected void setProp(String dataType, int syncType) {
        sDataTypeList.add(dataType);
        CloudSyncSdkHelper.startClassifySync(dataType, syncType);
    }

    /**
     * Empty by default; subclasses may override it.
     */
    protected void queryAndSetGroupTags() {
    }

    protected abstract void startCloudSync(int order);
}
