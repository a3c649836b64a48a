/*
 * Holds the state of the timeline's sync status message and exposes whether it is shown through
 * LiveData. Each upload status callback copies the message, summary, link text and sync and
 * stopped states from the status manager. It then forces the message visible when the cloud state
 * is 905. Otherwise it re-posts visibility only when the message is already shown and the data
 * loader is not frozen. Layout recycling hides the message when a positive height is recycled. All
 * visibility changes use postValue, so observers receive them later on the main thread, and
 * isShown can still return the old value right after a post.
 */
package com.huawei.gallery.app.timeline.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.servicemanager.ISyncStatusInfoManager;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;

import java.util.Arrays;
import java.util.List;

public class SyncMsgViewModel extends ViewModel
        implements ISyncStatusInfoManager.UploadListener, IrregularLayoutManager.LayoutRecycledListener {
    private static final String TAG = LogTags.getAppTag(SyncMsgViewModel.class.getSimpleName());
    private static final String EMPTY_STRING = "";

    private AlbumDataLoader mDataLoader;

    /**
     * Stays at MAX_VALUE until setMsgHeight stores a height.
     */
    private int mMsgHeight = Integer.MAX_VALUE;

    private String mMessage;
    private int mCloudSyncState = 910;
    private int mHdcSyncState = 100;
    private int mCloudStoppedState;
    private int mHdcStoppedState;
    /**
     * Two empty entries let callers read two elements before the first status update; each update
     * replaces the list with the manager's own list.
     */
    private List<String> mSummary = Arrays.asList(EMPTY_STRING, EMPTY_STRING);
    private List<String> mLinkText = Arrays.asList(EMPTY_STRING, EMPTY_STRING);
    private MutableLiveData<Boolean> mIsShown = new MutableLiveData<>();

    public String getMessage() {
        return mMessage;
    }

    public List<String> getSummary() {
        return mSummary;
    }

    public List<String> getLinkText() {
        return mLinkText;
    }

    public int getCloudSyncState() {
        return mCloudSyncState;
    }

    public int getHdcSyncState() {
        return mHdcSyncState;
    }

    public int getCloudStoppedState() {
        return mCloudStoppedState;
    }

    public int getHdcStoppedState() {
        return mHdcStoppedState;
    }

    public void setDataLoader(AlbumDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    public LiveData<Boolean> getIsShownLive() {
        return mIsShown;
    }

    public boolean isShown() {
        // Before the first post the value is null, which counts as not shown.
        return mIsShown.getValue() == null ? false : mIsShown.getValue();
    }

    public int getMsgHeight() {
        return mMsgHeight;
    }

    public void setMsgHeight(int height) {
        mMsgHeight = height;
    }

    public void show() {
        mIsShown.postValue(true);
    }

    /**
     * The message is logged only when a hide actually happens; calling this while hidden does
     * nothing.
     */
    public void hide(String message) {
        if (isShown()) {
            mIsShown.postValue(false);
            GalleryLog.debug(TAG, message);
        }
    }

    @Override
    public void onStatusChanged(ISyncStatusInfoManager manager, int receivedState) {
        if (manager == null) {
            return;
        }
        TraceControllerUtils.beginSection("SyncMsgViewModel.onStatusChanged");
        mMessage = manager.getMessage();
        mSummary = manager.getSummary();
        mLinkText = manager.getLinkText();
        mCloudSyncState = manager.getCloudSyncPromptState();
        mHdcSyncState = manager.getHdcSyncPromptState();
        mCloudStoppedState = manager.getCloudStoppedState();
        mHdcStoppedState = manager.getHdcStoppedState();
        // 905: sync paused because storage space is too low
        if (mCloudSyncState == 905) {
            mIsShown.postValue(true);
            GalleryLog.debug(TAG, "onStatusChanged: SYNC_STATE_PAUSE_FOR_SPACE_TOO_LOW");
            TraceControllerUtils.endSection();
            return;
        }
        boolean isFreezed = mDataLoader != null && mDataLoader.isFreezed();
        // Posting true again while already shown notifies observers, so they can redraw with the
        // newly copied text and states.
        if (isShown() && !isFreezed) {
            mIsShown.postValue(true);
            GalleryLog.debug(TAG, "onStatusChanged");
        } else {
            // The state fields have still been updated, so a later show uses the latest text.
            GalleryLog.debug(TAG, "do not need to show msg: " + isShown() + ", isFrozen: " + isFreezed);
        }
        TraceControllerUtils.endSection();
    }

    @Override
    public void onRecycled(int recycledHeight, int populatedHeight) {
        // A recycled height of zero or less leaves visibility unchanged.
        if (recycledHeight > 0) {
            hide("onRecycled");
        }
    }
}
