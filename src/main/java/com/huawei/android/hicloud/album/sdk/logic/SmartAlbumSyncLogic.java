/*
 * Drives a smart-album download sync as a chain of asynchronous steps on one background handler
 * thread. Public calls post start and end messages. Most steps ask the remote service for data by
 * session id, and the service's reply comes back as a message whose id selects the next step. A
 * run compares the cloud tag version with the local one, fetches categories, pages through each
 * category's tags, then pages through each tag's files, handing results to the SDK callback.
 * Progress lives in the queue and current-item fields, which restore clears whenever a run ends
 * through syncComplete.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.hicloud.album.sdk.logic.CloudAlbumSdk;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;

import java.util.ArrayList;

/**
 * Smart同步功能类
 */
public class SmartAlbumSyncLogic {
    private static final String TAG = "SmartAlbumSyncLogic";

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * True from startSync until syncComplete; while it is false the handler drops every service
     * reply.
     */
    private boolean isSyncTaskRunning;
    /**
     * Set by an end message and cleared only by a start; while set, the handler ignores every
     * message once control handling is done.
     */
    private boolean isSyncTaskCanceled;
    private int mSyncType;
    /**
     * Obtained at the start of each run; replies whose sessionId differs are dropped, and restore
     * does not clear it.
     */
    private String mSessionId;
    private String mLocalVersion;
    private String mCloudVersion;
    /**
     * Categories still waiting for their tags, consumed from the head; null outside a run.
     */
    private ArrayList<SmartAlbumData> mWaitSyncCategoryList;
    /**
     * Tags collected across all categories, later consumed from the head by getSyncTagInfo.
     */
    private ArrayList<SmartTagData> mWaitSyncSmartTagDataList;
    private SmartAlbumData mCurrentSyncSmartAlbumData;
    /**
     * The cloud copy of the tag being synced supplies the ids and target version for callbacks,
     * while the local copy below is what file requests are sent with.
     */
    private SmartTagData mCurrentSyncCloudSmartTagData;
    private SmartTagData mCurrentSyncLocalSmartTagData;

    private CloudAlbumServiceProtocol mProtocol;
    private ICloudAlbumSdkCallback mCloudAlbumCallback;

    /**
     * 构造方法
     *
     * @param protocol protocol
     * @param cloudAlbumCallback cloudAlbumCallback
     */
    public SmartAlbumSyncLogic(CloudAlbumServiceProtocol protocol, ICloudAlbumSdkCallback cloudAlbumCallback) {
        mProtocol = protocol;
        mCloudAlbumCallback = cloudAlbumCallback;
    }

    /**
     * 获得处理同步消息Handler
     *
     * @return Handler
     */
    public Handler getHandler() {
        // Lazily creates the thread; startSync and endSync use mHandler directly, so this must be
        // called first, and again after stopThread.
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("SyncSmart");
            mHandlerThread.start();
            mHandler = new SyncHandler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Runs every control message and service reply on the SyncSmart thread, so the step methods
     * run one at a time.
     */
    private class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.what;

            // Every message must carry a Bundle, even control messages, which is why startSync and
            // endSync attach an empty one.
            Bundle bundle = (Bundle) msg.obj;
            if (bundle == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + messageId);
                return;
            }
            // The class loader is set so parcelable lists of the album value types can be
            // unparcelled from the bundle.
            bundle.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            // Control messages are handled before the filters below, so start and end work without
            // a session id.
            dealSyncControlMessage(messageId, bundle);
            if (isSyncTaskCanceled) {
                LogUtil.w(TAG, "Smart Task Canceled");
                return;
            }
            // Drops replies from a finished run or an older session; a start message also stops
            // here, because its bundle has no sessionId.
            if (!isSyncTaskRunning || TextUtils.isEmpty(mSessionId) ||
                !mSessionId.equals(bundle.getString("sessionId"))) {
                return;
            }

            dealSyncSmartMessage(messageId, bundle);
        }
    }

    private void dealSyncControlMessage(int messageId, Bundle bundle) {
        switch (messageId) {
            case 9094:
                // Set again here, so a cancel or reset still queued before this start cannot undo it.
                isSyncTaskRunning = true;
                isSyncTaskCanceled = false;
                getSmartCloudVersion();
                break;
            case 9095:
                // Cancel marks the run, tells the service to drop its smart tasks, then reports
                // 152 through syncComplete, which also clears the progress fields.
                isSyncTaskCanceled = true;
                notifyServiceEndSync();
                syncComplete(152);
                break;
            default:
                break;
        }
    }

    private void dealSyncSmartMessage(int messageId, Bundle bundle) {
        switch (messageId) {
            // Reply ids come in pairs: 90xx carries a success payload, and the matching 91xx is
            // the failure whose error code ends the run.
            case 9082:
                LogUtil.d(TAG, "get version success");
                compareVersion(bundle.getString("tagVersion"));
                break;
            case 9182:
                int errorCodeVersion = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getTagVersion fail, errorCode: " + errorCodeVersion);
                syncComplete(errorCodeVersion);
                break;
            case 9081:
                updateCategory(bundle.getParcelableArrayList("CategoryInfoList"));
                break;
            case 9181:
                int errorCodeCategoryInfo = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getCategoryInfo fail, errorCode: " + errorCodeCategoryInfo);
                syncComplete(errorCodeCategoryInfo);
                break;
            case 9083:
                updateTagInfo(bundle.getParcelableArrayList("TagInfoList"), bundle.getString("Cursor"));
                break;
            case 9183:
                int errorCodeTagInfo = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getTagInfo fail, errorCode: " + errorCodeTagInfo);
                syncComplete(errorCodeTagInfo);
                break;
            case 9084:
                updateAllFile(bundle.getParcelableArrayList("TagFileList"), bundle.getString("Cursor"));
                break;
            case 9184:
                HttpResult httpResult = bundle.getParcelable("HttpResult");
                // A failure with HttpResult code 14 is treated as an empty last page, so the tag's
                // version is still recorded and the next tag starts.
                if (httpResult != null && httpResult.getCode() == 14) {
                    LogUtil.i(TAG, "no need to display");
                    updateAllFile(null, null);
                    break;
                }
                int errorCodeTagFile = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getAllTagFile fail, errorCode: " + errorCodeTagFile);
                syncComplete(errorCodeTagFile);
                break;
            case 9085:
                updateChangedFile(bundle.getParcelableArrayList("TagFileList"), bundle.getString("Cursor"));
                break;
            case 9185:
                int errorCodeChangeTag = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getChangeTagFile fail, errorCode: " + errorCodeChangeTag);
                syncComplete(errorCodeChangeTag);
                break;
            default:
                break;
        }
    }

    /**
     * 发起智能相簿同步任务
     *
     * @param type 同步类型
     */
    public void startSync(int type) {
        LogUtil.d(TAG, "startSync");
        // The flags are set here as well as on the handler thread, so isSyncTaskRunning reports
        // true as soon as this call returns.
        mSyncType = type;
        isSyncTaskRunning = true;
        isSyncTaskCanceled = false;
        Message msg = mHandler.obtainMessage();
        msg.what = 9094;
        msg.obj = new Bundle();
        mHandler.sendMessage(msg);
    }

    /**
     * 停止智能相簿同步任务
     */
    public void endSync() {
        LogUtil.d(TAG, "endSync");
        // Ending goes through the queue, so it is handled only after any message already posted.
        Message msg = mHandler.obtainMessage();
        msg.what = 9095;
        msg.obj = new Bundle();
        mHandler.sendMessage(msg);
    }

    private void notifyServiceEndSync() {
        try {
            mProtocol.destroySmartTasks();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "service endSmartSync error: " + e.toString());
        }
    }

    // 获取初始化同步态
    private void getSmartCloudVersion() {
        try {
            // An empty session id ends the run with 101 before anything is requested.
            mSessionId = mProtocol.getSessionId(2, mSyncType);
            if (TextUtils.isEmpty(mSessionId)) {
                LogUtil.e(TAG, "mSessionId: " + mSessionId);
                syncComplete(101);
                return;
            }
            LogUtil.i(TAG, "mSessionId: " + mSessionId);
            // A zero result means the request was accepted and the handler expects the version
            // later as message 9082; any other value ends the run with that value.
            int result = mProtocol.getSmartCloudVersion(mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getSmartCloudVersion error: " + e.toString());
            // A RemoteException in any of the request steps ends the run with 154.
            syncComplete(154);
        }
    }

    // 版本比较阶段
    private void compareVersion(String cloudVersion) {
        LogUtil.d(TAG, "compareVersion");
        // A missing or "0" cloud version ends the run as successful without calling
        // onDownloadSyncSmartSuccess.
        if (cloudVersion == null || cloudVersion.equals("0")) {
            syncComplete(0);
            LogUtil.w(TAG, "get tag version success, version is null");
            return;
        }

        mLocalVersion = mCloudAlbumCallback.getSmartVersion();
        mCloudVersion = cloudVersion;
        LogUtil.d(TAG, "localVersion:" + mLocalVersion + ", cloudVersion:" + mCloudVersion);
        // Equal versions mean nothing changed; success is reported with null rather than a version
        // string, unlike the end of a full pass.
        if (mLocalVersion.equals(mCloudVersion)) {
            // 同步完成
            mCloudAlbumCallback.onDownloadSyncSmartSuccess(null);
            LogUtil.d(TAG, "syncSmart complete");
            syncComplete(0);
            return;
        }
        // 同步分类信息
        syncCategory();
    }

    private void syncCategory() {
        LogUtil.d(TAG, "syncCategory");
        try {
            int result = mProtocol.syncCategory(mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncGroupAlbum error: " + e.toString());
            syncComplete(154);
        }
    }

    // update分类信息
    private void updateCategory(ArrayList<SmartAlbumData> syncCategoryList) {
        LogUtil.d(TAG, "updateCategory");
        // Both queues are rebuilt on every category reply. A null list leaves them empty, so the
        // pass goes straight to the file stage and ends in success.
        mWaitSyncCategoryList = new ArrayList<SmartAlbumData>();
        mWaitSyncSmartTagDataList = new ArrayList<SmartTagData>();
        if (syncCategoryList != null) {
            mWaitSyncCategoryList.addAll(syncCategoryList);
            mCloudAlbumCallback.onCategoryListUpdated(syncCategoryList);
        }
        syncNextCategoryTagInfo(null);
    }

    // 同步下一个分类的标签信息
    private void syncNextCategoryTagInfo(String cursor) {
        // An empty cursor means the current category's tag pages are done; e.g. with categories
        // [A, B], A is popped and requested, its pages follow, then B, then the file stage.
        if (TextUtils.isEmpty(cursor)) { // 无游标时取下一个分类
            if (mWaitSyncCategoryList != null && !mWaitSyncCategoryList.isEmpty()) {
                mCurrentSyncSmartAlbumData = mWaitSyncCategoryList.get(0);
                mWaitSyncCategoryList.remove(0);
            } else {
                mCurrentSyncSmartAlbumData = null;
            }
            if (mCurrentSyncSmartAlbumData == null) {
                // 同步分类信息完毕,获取tag具体文件信息
                LogUtil.i(TAG, "sync tag complete");
                syncNextTagFileInfo();
                return;
            }
            // Normalises an empty cursor to null for the first page request of the new category.
            cursor = null;
        }
        try {
            int result = mProtocol.getTagLists(mCurrentSyncSmartAlbumData, cursor, mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getTagLists error: " + e.toString());
            syncComplete(154);
        }
    }

    // update tag列表
    private void updateTagInfo(ArrayList<SmartTagData> tagList, String cursor) {
        LogUtil.d(TAG, "updateTagInfo");
        // If the tag queue is null, the page is logged and dropped, but paging still continues.
        if (tagList != null) {
            if (mWaitSyncSmartTagDataList != null) {
                mWaitSyncSmartTagDataList.addAll(tagList);
                mCloudAlbumCallback.onTagListUpdated(tagList);
            } else {
                LogUtil.e(TAG, "mWaitSyncSmartTagDataList is null");
            }
        }

        // A non-empty cursor requests the next page of the same category; otherwise the next
        // category begins.
        if (!TextUtils.isEmpty(cursor)) {
            syncMoreTagInfo(cursor);
        } else {
            syncNextCategoryTagInfo(null);
        }
    }

    /**
     * Issues the same request as syncNextCategoryTagInfo does with a cursor, for the category held
     * in mCurrentSyncSmartAlbumData.
     */
    private void syncMoreTagInfo(String cursor) {
        try {
            int result = mProtocol.getTagLists(mCurrentSyncSmartAlbumData, cursor, mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncMoreTagInfo error: " + e.toString());
            syncComplete(154);
        }
    }

    private void syncNextTagFileInfo() {
        // Each call handles one tag, recursing past tags that need no request.
        mCurrentSyncCloudSmartTagData = getSyncTagInfo();
        if (mCurrentSyncCloudSmartTagData == null) {
            LogUtil.i(TAG, "smart sync complete");
            // 同步tag对应的file数据 complete
            mCloudAlbumCallback.onDownloadSyncSmartSuccess(mCloudVersion);
            syncComplete(0);
            return;
        }

        mCurrentSyncLocalSmartTagData = mCloudAlbumCallback.getTagInfo(mCurrentSyncCloudSmartTagData.getCategoryId(),
            mCurrentSyncCloudSmartTagData.getTagId());

        // Tags the callback has no local record for are skipped.
        if (mCurrentSyncLocalSmartTagData == null) {
            LogUtil.e(TAG, "mCurrentSyncLocalShareInfo is null");
            syncNextTagFileInfo();
            return;
        }

        // A local version of -1 selects a full file sync; otherwise a differing version selects a
        // changed-file sync and an equal one skips the tag. E.g. local 3 with cloud 5 fetches
        // changes, while local 5 with cloud 5 moves on.
        if (mCurrentSyncLocalSmartTagData.getVersion() != -1L) {
            if (mCurrentSyncLocalSmartTagData.getVersion() != mCurrentSyncCloudSmartTagData.getVersion()) {
                syncChangedFile(null);
            } else {
                syncNextTagFileInfo();
            }
            return;
        }
        syncAllFile(null);
    }

    /**
     * Pops the head of the tag queue, skipping null entries and those lacking a category or tag
     * id; e.g. [null, T] returns T and empties the queue. Returns null when the queue is empty or
     * null.
     */
    private SmartTagData getSyncTagInfo() {
        SmartTagData tagData = null;
        if (mWaitSyncSmartTagDataList != null && !mWaitSyncSmartTagDataList.isEmpty()) {
            tagData = mWaitSyncSmartTagDataList.get(0);
            mWaitSyncSmartTagDataList.remove(0);
            if (tagData == null || TextUtils.isEmpty(tagData.getCategoryId()) ||
                TextUtils.isEmpty(tagData.getTagId())) {
                return getSyncTagInfo();
            }
        } else {
            LogUtil.w(TAG, "mWaitSyncSmartTagDataList is null");
        }
        return tagData;
    }

    private void syncChangedFile(String cursor) {
        LogUtil.d(TAG, "syncChangedFile, cateId:" + mCurrentSyncLocalSmartTagData.getCategoryId() + ", tagId:"
            + mCurrentSyncLocalSmartTagData.getTagId());
        try {
            // Requests are built from the local tag record, while the reply handlers use the cloud
            // record's ids and version.
            int result = mProtocol.syncChangedTagFile(mCurrentSyncLocalSmartTagData, cursor, mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncChangedTagFile error: " + e.toString());
            syncComplete(154);
        }
    }

    private void syncAllFile(String cursor) {
        LogUtil.d(TAG, "syncAllFile, cateId:" + mCurrentSyncLocalSmartTagData.getCategoryId() + ", tagId:"
            + mCurrentSyncLocalSmartTagData.getTagId());
        try {
            int result = mProtocol.syncAllTagFile(mCurrentSyncLocalSmartTagData, cursor, mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncAllTagFileRes error: " + e.toString());
            syncComplete(154);
        }
    }

    private void updateChangedFile(ArrayList<SmartFileData> fileList, String cursor) {
        LogUtil.d(TAG, "updateChangedFiles");
        if (fileList != null) {
            mCloudAlbumCallback.onTagFilesUpdatedForSyncChange(fileList, mCurrentSyncCloudSmartTagData.getCategoryId(),
                mCurrentSyncCloudSmartTagData.getTagId());
        }
        // More pages of the same tag follow the cursor; the tag's cloud version is passed to
        // onTagVersionUpdate only after the last page.
        if (!TextUtils.isEmpty(cursor)) {
            syncChangedFile(cursor);
        } else {
            mCloudAlbumCallback.onTagVersionUpdate(mCurrentSyncCloudSmartTagData.getCategoryId(),
                mCurrentSyncCloudSmartTagData.getTagId(), mCurrentSyncCloudSmartTagData.getVersion());
            syncNextTagFileInfo();
        }
    }

    private void updateAllFile(ArrayList<SmartFileData> fileList, String cursor) {
        LogUtil.d(TAG, "updateAllFile");
        if (fileList != null) {
            mCloudAlbumCallback.onTagFilesUpdatedForSyncAll(fileList, mCurrentSyncCloudSmartTagData.getCategoryId(),
                mCurrentSyncCloudSmartTagData.getTagId());
        }
        // Same paging as updateChangedFile, but the files go to the full-sync callback.
        if (!TextUtils.isEmpty(cursor)) {
            syncAllFile(cursor);
        } else {
            mCloudAlbumCallback.onTagVersionUpdate(mCurrentSyncCloudSmartTagData.getCategoryId(),
                mCurrentSyncCloudSmartTagData.getTagId(), mCurrentSyncCloudSmartTagData.getVersion());
            syncNextTagFileInfo();
        }
    }

    private void syncComplete(int errorCode) {
        // Restore runs before the callback, so the callback already sees isSyncTaskRunning false,
        // and any later reply of this session is dropped.
        restore();
        mCloudAlbumCallback.onSyncSmartCompleted(errorCode);
    }

    /**
     * 外部停止Smart同步线程
     */
    public void stopThread() {
        if (mHandlerThread != null) {
            // Quitting the looper discards queued messages. The flags keep their values, and the
            // next getHandler starts a fresh thread.
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    private void restore() {
        // Clears run progress only; mSessionId, mSyncType and the cancel flag keep their values.
        mLocalVersion = null;
        mCloudVersion = null;
        mWaitSyncCategoryList = null;
        mWaitSyncSmartTagDataList = null;
        mCurrentSyncSmartAlbumData = null;
        mCurrentSyncCloudSmartTagData = null;
        mCurrentSyncLocalSmartTagData = null;
        isSyncTaskRunning = false;
    }

    /**
     * 当前任务是否在运行中
     *
     * @return 是否在运行中
     */
    public boolean isSyncTaskRunning() {
        return isSyncTaskRunning;
    }
}
