package com.huawei.android.hicloud.album.sdk.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.task.KeepLockTask;
import com.huawei.android.hicloud.album.sdk.task.KeepLockTaskV2;
import com.huawei.android.hicloud.album.sdk.util.CloudAlbumSdkSPreferences;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.sdk.vo.SyncPrecondition;
import com.huawei.android.hicloud.album.service.vo.AidlVersion;
import com.huawei.android.hicloud.album.service.vo.AlbumUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileUploadProgress;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.SimplifyInfo;
import com.huawei.android.hicloud.album.service.vo.Stat;
import com.huawei.android.hicloud.album.service.vo.UserSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 同步通用图库逻辑
 */
public class GeneralAlbumSyncLogic {
    /**
     * 统计命令, 同步信息查询
     */
    public static final String STAT_CMD_SYNCSTATE = "syncstate";

    /**
     * 统计命令, 停止同步
     */
    public static final String STAT_CMD_STOPSYNC = "stopsync";
    private static final String TAG = "GeneralAlbumSyncLogic";
    private Context mContext;

    private HandlerThread mHandlerThread = null;

    private Handler mHandler = null;

    private CloudAlbumServiceProtocol mProtocol;

    private ICloudAlbumSdkCallback mCloudAlbumCallback;

    private CloudAlbumVersion mLocalVersion;

    /**
     * Set by checkSyncCondition at each start. Incoming messages are acted on only when their
     * sessionId string equals it, and restore sets it to null so replies arriving after a session
     * ended are dropped.
     */
    private String mSessionId;

    /**
     * Token from the 9003 lock reply; every upload call and both keep-lock task kinds receive it,
     * and restore clears it.
     */
    private String mLockToken = null;

    private CloudAlbumVersion mCloudVersion;

    private UserSpace mUserSpace = null;

    /**
     * Holds the batch of copied files between the user-space query and the 9087 reply that uploads
     * it, since the reply itself carries only the space figures.
     */
    private List<FileData> mWaitCopyFileList = null;

    private SyncPrecondition mSyncPrecondition;

    /**
     * Once set by 9091 or 9079, the handler stops routing session messages until the next start
     * message clears it; restore does not touch it.
     */
    private boolean isSyncTaskCanceled;

    private boolean isSyncTaskRunning;

    /**
     * True from the 9003 lock reply until releaseLock. startUpload reads it to decide between
     * asking for the lock and uploading at once, and compareVersion and updateGeneralAlbum read it
     * to keep the force and short-sync download branches out of the locked pass.
     */
    private boolean isCloudLocked;

    /**
     * Offset of the next full-sync page of normal files. It advances by 100 only after the service
     * accepts a page request, so the requests go 0, then 100, then 200.
     */
    private int allNormalFileOffset = 0;

    /**
     * Same as the normal offset but for the recycle pass; both are reset to 0 when a full sync
     * starts from scratch and restored from the precondition when resuming.
     */
    private int allRecycleFileOffset = 0;

    private Timer mKeepLockTimer;

    private KeepLockTaskV2 mKeepLockTaskV2;

    /**
     * Set when a change sync resumes from a saved normal cursor, so that the recycle pass then
     * resumes from the saved recycle cursor instead of starting with a null cursor.
     */
    private boolean isNeedReloadChange;

    private int mSyncType;

    private boolean isForceSync;

    /**
     * Marks the pass after upload. Once set, the next version comparison or finished download ends
     * the session instead of starting another upload, and late 9034 messages are ignored.
     */
    private boolean isUploadSyncComplete;

    /**
     * Batch sizes for the local album and file getters during upload. They are replaced by
     * albumLimit and fileLimit from each lock reply, defaulting to 10 and 50 when absent.
     */
    private int albumLimit = 10;

    private int fileLimit = 50;

    private Stat stat = new Stat();

    /**
     * Queue of album ids still to be sent for simplify-list queries. Batches of up to 50 are read
     * from the front, and a batch is removed only after its last cursor page is done.
     */
    private ArrayList<String> mCloudAlbumIdList = new ArrayList<>();

    // 一次请求返回nextCursor前的数据
    private ArrayList<SimplifyInfo> currentNeedDownList = new ArrayList<>();

    // 分批请求滤重列表时使用的cursor
    private String currentSimplifyCursor;

    /**
     * Album ids of the current simplify batch as echoed by the 9088 reply. They are reused for the
     * next cursor page and removed from the queue when paging for the batch ends.
     */
    private ArrayList<String> currentAlbumIds;

    /**
     * Set only when syncAlbum runs. If a session ends on an equal version or with nothing to
     * upload while it is false, the code is 162, which the service receives as is and the callback
     * receives as 0.
     */
    private boolean syncValid = false;

    public GeneralAlbumSyncLogic(Context context, CloudAlbumServiceProtocol protocol,
        ICloudAlbumSdkCallback cloudAlbumCallback) {
        mContext = context;
        mProtocol = protocol;
        mCloudAlbumCallback = cloudAlbumCallback;
    }

    /**
     * Creates the worker thread and handler on the first call only. It must run before startSync,
     * startSyncWithPowerControl or endSync, which read mHandler directly. After stopThread a later
     * call starts a fresh thread.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("SyncGeneral");
            mHandlerThread.start();
            mHandler = new SyncHandler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Head of the session message chain. Codes not handled here go to
     * dealDownloadSyncAlbumMessage, which passes its unknown codes to the file download step, then
     * keep-lock, upload albums, upload state, copy files and finally upload files.
     */
    private void dealSyncGeneralMessage(int what, Bundle data) {
        int errorCode;
        // Read for every message but used only by the detailed-info branch, which forwards it to
        // the callback.
        HttpResult result = data.getParcelable("HttpResult");
        switch (what) {
            case 9019:
                dealRequestMessage(data.getInt("cmd"), data);
                break;
            case 9009:
                // Status 2 lets the session continue with the version query; any other status
                // reports false to the callback and ends the session with 155.
                if (data.getInt("Status") == 2) {
                    mCloudAlbumCallback.onFileTransferStatusUpdate(true);
                    getCloudVersion();
                } else {
                    mCloudAlbumCallback.onFileTransferStatusUpdate(false);
                    syncComplete(155);
                }
                break;
            case 9109:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getFileTransferStatus fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            default:
                dealDownloadSyncAlbumMessage(what, data, result);
                break;
        }
    }

    // 下载同步通用图库版本、图集和滤重列表dealMessage
    private void dealDownloadSyncAlbumMessage(int what, Bundle data, HttpResult result) {
        int errorCode;
        switch (what) {
            case 9001:
                LogUtil.d(TAG, "get version success");
                compareVersion(data.getParcelable("CloudAlbumVersion"));
                break;
            case 9011:
                updateGeneralAlbum(data.getParcelableArrayList("AlbumInfoList"));
                break;
            case 9088:
                // The cursor must be stored before caching the list, because syncNextSimplifyInfo
                // reads currentSimplifyCursor to choose between the next page and the next album
                // batch.
                currentSimplifyCursor = data.getString("Cursor");
                boolean isRecycleAlbum = data.getBoolean("IsRecycleAlbum");
                ArrayList<SimplifyInfo> simplifyInfoList = data.getParcelableArrayList("SimplifyInfoList");
                currentAlbumIds = data.getStringArrayList("AlbumIds");
                cacheSimplifyInfoList(simplifyInfoList, isRecycleAlbum);
                break;
            case 9111:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getGeneralAlbumList fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            case 9188:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getSimplifyList fail, errorCode: " + errorCode);
                // A 404 on the simplify list falls back to plain metadata sync. In a forced sync
                // there is no fallback, so any failure ends the session.
                if (errorCode == 404 && !isForceSync) {
                    syncNormalFileDirectly();
                } else {
                    syncComplete(errorCode);
                }
                break;
            case 9101:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getAlbumVersion fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            default:
                dealDownloadSyncFileMessage(what, data, result);
                break;
        }
    }

    // 下载同步通用图库文件dealMessage
    private void dealDownloadSyncFileMessage(int what, Bundle data, HttpResult result) {
        int errorCode;
        switch (what) {
            case 9012:
            case 9013:
                ArrayList<FileData> fileInfoList = data.getParcelableArrayList("FileInfoList");
                // 9012 answers a full-sync page and carries HasMore; 9013 answers a change page
                // and carries a Cursor. LatestVersion defaults to -1 when absent, and the recycle
                // handlers treat -1 as "no version check".
                long total = (long) data.getInt("Total");
                boolean isRecycleAlbum = data.getBoolean("IsRecycleAlbum");
                long latestVersion = data.getLong("LatestVersion", -1);
                if (9012 == what) {
                    boolean hasMore = data.getBoolean("HasMore");
                    if (isRecycleAlbum) {
                        // currentOffset is always passed as 0; the running position lives in
                        // allNormalFileOffset and allRecycleFileOffset instead.
                        updateAllRecycleFiles(fileInfoList, 0, total, hasMore, latestVersion);
                    } else {
                        updateAllNormalFiles(fileInfoList, 0, total, hasMore);
                    }
                } else {
                    String cursor = data.getString("Cursor");
                    if (isRecycleAlbum) {
                        updateChangedRecycleFiles(fileInfoList, 0, total, cursor, latestVersion);
                    } else {
                        updateChangedNormalFiles(fileInfoList, 0, total, cursor);
                    }
                }
                break;
            case 9089:
            case 9189:
                LogUtil.i(TAG, "onDetailedInfoResult Code: " + CommonUtil.getErrorCode(data));
                ArrayList<FileData> detailedFileInfoList = data.getParcelableArrayList("FileInfoList");
                ArrayList failRetList = data.getParcelableArrayList("FailRetList");
                boolean isRecycleDetailedInfo = data.getBoolean("IsRecycleAlbum");
                // Forwards the batch result to the callback, then requests the next batch of at
                // most 100 from currentNeedDownList. The same path runs for the success and
                // failure codes, so one failed batch does not stop the others.
                mCloudAlbumCallback.onDetailedInfoResult(result, detailedFileInfoList, failRetList);
                syncCurrentDetailedInfo(isRecycleDetailedInfo);
                break;
            case 9112:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getAllFile fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            case 9113:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getChangedFile fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            default:
                dealKeepLockSyncMessage(what, data);
                break;
        }
    }

    // keeplock和取锁dealMessage
    private void dealKeepLockSyncMessage(int what, Bundle data) {
        int errorCode;
        switch (what) {
            case 9004:
                LogUtil.d(TAG, "keep lock");
                int interval = data.getInt("Interval", -1);
                LogUtil.i(TAG, "keep interval: " + interval);
                // A keep-lock reply without Interval leaves the current schedule as it is.
                if (interval != -1) {
                    scheduleKeepLockTask(interval);
                }
                break;
            case 9104:
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "keep lock fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            case 9003:
                // isCloudLocked is set before compareVersion below. That comparison therefore
                // skips the force and short-sync branches, and on equal versions startUpload goes
                // straight to uploading created albums.
                isCloudLocked = true;
                mCloudAlbumCallback.onLockResult(0);
                mLockToken = data.getString("LockToken");
                interval = data.getInt("Interval", -1);
                if (interval != -1) {
                    scheduleKeepLockTask(interval);
                } else {
                    // With no Interval, the period is a quarter of Expire seconds rounded up to
                    // whole minutes, in milliseconds. Expire 600 gives ceil(600/60/4)=ceil(2.5)=3,
                    // so 180000 ms; Expire 100 gives ceil(0.42)=1, so 60000 ms.
                    int keepStrategy = data.getInt("keeplockStrategy", 0);
                    long time = (long) (Math.ceil(((data.getInt("Expire") / 60.0) / 4)) * 60 * 1000);
                    startKeepLockTask(time, keepStrategy);
                }
                CloudAlbumVersion cloudVersion = data.getParcelable("CloudAlbumVersion");
                // The batch limits for the upload phase come from the lock reply and stay until
                // another lock reply replaces them.
                albumLimit = data.getInt("albumLimit", 10);
                fileLimit = data.getInt("fileLimit", 50);
                compareVersion(cloudVersion);
                break;
            case 9103:
                // A refused lock is reported to onLockResult as 151, while the session ends with
                // the service's own error code.
                mCloudAlbumCallback.onLockResult(151);
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "getLock fail, errorCode: " + errorCode);
                syncComplete(errorCode);
                break;
            default:
                dealUploadSyncAlbumMessage(what, data);
                break;
        }
    }

    // 加锁后上传图集dealMessage
    private void dealUploadSyncAlbumMessage(int what, Bundle data) {
        switch (what) {
            case 9021:
            case 9121:
                ArrayList<AlbumUpdatedResult> createAlbumResult
                    = data.getParcelableArrayList("AlbumUpdatedResultList");
                // True means another batch of created albums was sent and this reply is done;
                // otherwise the stage is over and modified albums start.
                if (checkHasNewAlbum(data, createAlbumResult)) {
                    return;
                }
                mCloudAlbumCallback.onStatLocal(stat);
                List<GeneralAlbumData> generalAlbumDataList = mCloudAlbumCallback.getModifiedGeneralAlbums(albumLimit);
                uploadModifiedAlbums(generalAlbumDataList);
                break;
            case 9022:
            case 9122:
                ArrayList<AlbumUpdatedResult> updateAlbumResult
                    = data.getParcelableArrayList("AlbumUpdatedResultList");
                if (checkHasNeedModifyAlbum(data, updateAlbumResult)) {
                    return;
                }
                // When the service supports copy, copied files go before modified files. With
                // disable-resume support, the disable state is checked first as query type 3,
                // whose reply either skips copying or queries user space.
                if (AidlVersion.isSupportCopy()) {
                    List<FileData> copiedGeneralFileList = mCloudAlbumCallback.getCopiedGeneralFiles(fileLimit);
                    mWaitCopyFileList = copiedGeneralFileList;
                    if (mWaitCopyFileList != null && !mWaitCopyFileList.isEmpty()) {
                        if (AidlVersion.isSupportDisableResume()) {
                            queryDisableState(3);
                        } else {
                            queryUserSpace();
                        }
                        break;
                    }
                }
                // Reached when copy is unsupported or no copied files are pending.
                List<FileData> modifiedGeneralFileList = mCloudAlbumCallback.getModifiedGeneralFiles(fileLimit);
                uploadModifiedFiles(modifiedGeneralFileList);
                break;
            case 9023:
            case 9123:
                ArrayList<AlbumUpdatedResult> deleteAlbumResult
                    = data.getParcelableArrayList("AlbumUpdatedResultList");
                if (checkHasNeedDeleteAlbum(data, deleteAlbumResult)) {
                    return;
                }
                // 接口调用成功表示当前还没同步完成
                mCloudAlbumCallback.onUploadSyncGeneralSuccess();
                // With disable-resume support, created files wait for a type 0 disable-state
                // query; without it, the first batch of 10 is sent at once.
                if (AidlVersion.isSupportDisableResume()) {
                    checkDisableState();
                } else {
                    List<FileData> fileDataList
                        = mCloudAlbumCallback.getCreatedGeneralFiles(10);
                    uploadCreatedFiles(fileDataList);
                }
                break;
            default:
                dealUploadSyncStateMessage(what, data, true);
                break;
        }
    }

    // 上传图集后,检查已删除的通用图集
    private boolean checkHasNeedDeleteAlbum(Bundle data, ArrayList<AlbumUpdatedResult> resultList) {
        if (resultList != null) {
            LogUtil.d(TAG, "getDeletedGeneralAlbums albumDeleteResult: " + resultList.toString());
            mCloudAlbumCallback.onGeneralAlbumUpdateResult(resultList, 2);
            boolean hasLocalData = data.getBoolean("hasLocalData", true);
            if (hasLocalData) {
                List<String> albums = mCloudAlbumCallback.getDeletedGeneralAlbums(albumLimit);
                if (albums != null && !albums.isEmpty()) {
                    uploadDeletedAlbums(albums);
                    return true;
                }
            }
        } else {
            LogUtil.d(TAG, "getDeletedGeneralAlbums no albumDeleteResult");
        }
        return false;
    }

    // 上传图集后,检查已修改的通用图集
    private boolean checkHasNeedModifyAlbum(Bundle data, ArrayList<AlbumUpdatedResult> resultList) {
        if (resultList != null) {
            mCloudAlbumCallback.onGeneralAlbumUpdateResult(resultList, 1);
            boolean hasLocalData = data.getBoolean("hasLocalData", true);
            if (hasLocalData) {
                List<GeneralAlbumData> generalAlbumDataList = mCloudAlbumCallback.getModifiedGeneralAlbums(albumLimit);
                if (generalAlbumDataList != null && !generalAlbumDataList.isEmpty()) {
                    uploadModifiedAlbums(generalAlbumDataList);
                    return true;
                }
            }
        }
        return false;
    }

    // 上传图集后,检查是否有新建图集需求
    private boolean checkHasNewAlbum(Bundle data, ArrayList<AlbumUpdatedResult> resultList) {
        if (resultList != null) {
            mCloudAlbumCallback.onGeneralAlbumUpdateResult(resultList, 0);
            // 如果有后续上传数据,继续上传图集
            boolean hasLocalData = data.getBoolean("hasLocalData", true);
            if (hasLocalData) {
                List<GeneralAlbumData> generalAlbumDataList = mCloudAlbumCallback.getCreatedGeneralAlbums(albumLimit);
                if (generalAlbumDataList != null && !generalAlbumDataList.isEmpty()) {
                    uploadCreatedAlbums(generalAlbumDataList);
                    return true;
                }
            }
        }
        return false;
    }

    // 上传同步查询状态dealMessage
    private void dealUploadSyncStateMessage(int what, Bundle data, boolean hasLocalData) {
        int queryType;
        int errorCode;
        switch (what) {
            case 9060:
                updateDisableState(data.getInt("DisableQueryType"), data.getInt("disableStatus"),
                    data.getLong("DisableTime"), data.getInt("Remain"));
                break;
            case 9160:
                queryType = data.getInt("DisableQueryType");
                errorCode = CommonUtil.getErrorCode(data);
                LogUtil.e(TAG, "queryDisableState fail, errorCode: " + errorCode);
                // Only query type 1 gets a dedicated failure callback, but every query type ends
                // the session.
                if (queryType == 1) {
                    mCloudAlbumCallback.onQueryDisableStateFailed(errorCode);
                }
                syncComplete(errorCode);
                break;
            case 9034:
                // After onUploadComplete has released the lock, a late 9034 must not start another
                // created-file upload.
                if (isUploadSyncComplete) {
                    LogUtil.d(TAG, "uploadSyncComplete ignore msg");
                    break;
                }
                // Each 9034 pulls the next batch of at most 10 created files. An empty batch makes
                // uploadCreatedFiles finish the upload phase.
                List<FileData> fileDataList = mCloudAlbumCallback
                    .getCreatedGeneralFiles(10);
                uploadCreatedFiles(fileDataList);
                break;
            default:
                dealUploadSyncCopyFileMessage(what, data);
                break;
        }
    }

    // 有待上传的新建文件时查询文件额度状态
    private void checkDisableState() {
        List<FileData> createdGeneralFiles = mCloudAlbumCallback.getCreatedGeneralFiles(10);
        if (createdGeneralFiles != null && !createdGeneralFiles.isEmpty()) {
            queryDisableState(0);
        } else {
            LogUtil.i(TAG, "no upload file");
            onUploadComplete();
        }
    }

    // 加锁后复制通用文件dealMessage
    private void dealUploadSyncCopyFileMessage(int what, Bundle data) {
        boolean hasLocalData = data.getBoolean("hasLocalData", true);
        switch (what) {
            case 9035:
            case 9135:
                LogUtil.d(TAG, "copy general file code: " + CommonUtil.getErrorCode(data));
                ArrayList copyGeneralFileResult
                    = data.getParcelableArrayList("FileUpdatedResultList");
                if (copyGeneralFileResult != null) {
                    mCloudAlbumCallback.onGeneralFileCopyResult(copyGeneralFileResult, 3);
                    if (hasLocalData) {
                        List<FileData> copiedGeneralFileList
                            = mCloudAlbumCallback.getCopiedGeneralFiles(fileLimit);
                        mWaitCopyFileList = copiedGeneralFileList;
                        // Later copy batches query user space again directly, without the
                        // disable-state check made before the first batch.
                        if (mWaitCopyFileList != null && !mWaitCopyFileList.isEmpty()) {
                            queryUserSpace();
                            break;
                        }
                    }
                }
                List<FileData> modifiedGeneralFileList = mCloudAlbumCallback.getModifiedGeneralFiles(fileLimit);
                uploadModifiedFiles(modifiedGeneralFileList);
                break;
            case 9087:
                // A reply without UserSpace ends the session with 157. A present one is stored and
                // the pending copy batch is uploaded with it.
                UserSpace userSpace = data.getParcelable("UserSpace");
                if (userSpace != null) {
                    mUserSpace = userSpace;
                    uploadCopiedFiles(mWaitCopyFileList);
                } else {
                    syncComplete(157);
                }
                break;
            case 9187:
                // A failed user-space query skips copying and continues with modified files.
                List<FileData> modifiedFileDataList = mCloudAlbumCallback.getModifiedGeneralFiles(fileLimit);
                uploadModifiedFiles(modifiedFileDataList);
                break;
            default:
                dealUploadSyncFileMessage(what, data);
                break;
        }
    }

    // 加锁后上传通用文件dealMessage
    private void dealUploadSyncFileMessage(int what, Bundle data) {
        boolean hasLocalData = data.getBoolean("hasLocalData", true);
        switch (what) {
            case 9032:
            case 9132:
                ArrayList modifyResultList
                    = data.getParcelableArrayList("FileUpdatedResultList");
                if (modifyResultList != null) {
                    mCloudAlbumCallback.onGeneralFileUpdateResult(modifyResultList, 1);
                    if (hasLocalData) {
                        List<FileData> modifiedGeneralFileList
                                = mCloudAlbumCallback.getModifiedGeneralFiles(fileLimit);
                        if (modifiedGeneralFileList != null && !modifiedGeneralFileList.isEmpty()) {
                            uploadModifiedFiles(modifiedGeneralFileList);
                            break;
                        }
                    }
                }
                List<FileData> deletedGeneralFileList = mCloudAlbumCallback.getDeletedGeneralFiles(fileLimit);
                uploadDeletedFiles(deletedGeneralFileList);
                break;
            case 9033:
            case 9133:
                ArrayList deleteResultList
                    = data.getParcelableArrayList("FileUpdatedResultList");
                if (deleteResultList != null) {
                    mCloudAlbumCallback.onGeneralFileUpdateResult(deleteResultList, 2);
                    hasLocalData = data.getBoolean("hasLocalData", true);
                    if (hasLocalData) {
                        List<FileData> nextDeletedFileList = mCloudAlbumCallback.getDeletedGeneralFiles(fileLimit);
                        if (nextDeletedFileList != null && !nextDeletedFileList.isEmpty()) {
                            uploadDeletedFiles(nextDeletedFileList);
                            break;
                        }
                    }
                }
                List<String> deletedGeneralAlbumList = mCloudAlbumCallback.getDeletedGeneralAlbums(
                    albumLimit);
                uploadDeletedAlbums(deletedGeneralAlbumList);
                break;
            default:
                break;
        }
    }

    // 缓存下载回来的总简略信息
    private void cacheSimplifyInfoList(ArrayList<SimplifyInfo> simplifyInfoList, boolean isRecycleSimplifyInfo) {
        if (simplifyInfoList != null) {
            LogUtil.i(TAG, "cacheSimplifyInfoList size: " + simplifyInfoList.size() + ", isRecycleSimplifyInfo: "
                + isRecycleSimplifyInfo);
        }
        // 获取到simplifyInfoList表示当次全量或增量信息下载成功,但是否结束还需要判断cursor
        compareToLocalSimplifyList(simplifyInfoList, isRecycleSimplifyInfo);
    }

    // 对比当前下载的滤重列表与本地滤重列表,需要请求详细信息
    private void compareToLocalSimplifyList(ArrayList<SimplifyInfo> simplifyInfoList, boolean isRecycleSimplifyInfo) {
        if (simplifyInfoList != null && !simplifyInfoList.isEmpty()) {
            LogUtil.i(TAG, "cloudSimplifyList size: " + simplifyInfoList.size());
            ArrayList<SimplifyInfo> needDownList = mCloudAlbumCallback.onSimplifyInfoResult(simplifyInfoList);
            if (needDownList != null) {
                LogUtil.i(TAG, "needDownList size: " + needDownList.size());
                currentNeedDownList.addAll(needDownList);
            }
            syncCurrentDetailedInfo(isRecycleSimplifyInfo);
        } else {
            LogUtil.e(TAG, "compareToLocalSimplifyList cloudSimplifyList is null or empty");
            syncNextSimplifyInfo(isRecycleSimplifyInfo);
        }
    }

    // 分批请求待下载文件的详细信息,全部请求完后获取下一批滤重列表
    private void syncCurrentDetailedInfo(boolean isRecycleSimplifyInfo) {
        LogUtil.d(TAG, "syncCurrentDetailedInfo isRecycleSimplifyInfo: " + isRecycleSimplifyInfo);
        ArrayList<SimplifyInfo> detailedInfoNeedDownList = new ArrayList<>();
        for (SimplifyInfo temp : currentNeedDownList) {
            detailedInfoNeedDownList.add(temp);
            if (100 == detailedInfoNeedDownList.size()) {
                break;
            }
        }
        if (detailedInfoNeedDownList.isEmpty()) {
            syncNextSimplifyInfo(isRecycleSimplifyInfo);
        } else {
            try {
                int errorCode = mProtocol.getDetailedInfo(mSessionId, detailedInfoNeedDownList, isRecycleSimplifyInfo);
                if (errorCode == 0) {
                    currentNeedDownList.removeAll(detailedInfoNeedDownList);
                    LogUtil.d(TAG, "syncDetailedInfo remove: " + detailedInfoNeedDownList.size()
                        + ", currentNeedDownList size: " + currentNeedDownList.size());
                } else {
                    LogUtil.e(TAG, "getDetailedInfo fail: " + errorCode);
                    syncComplete(errorCode);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "getDetailedInfo error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    // 一批滤重列表已接收完成,判断是否继续获取滤重列表
    private void syncNextSimplifyInfo(boolean isRecycleSimplifyInfo) {
        LogUtil.i(TAG, "syncNextSimplifyInfo isRecycleSimplifyInfo: " + isRecycleSimplifyInfo
            + ", currentSimplifyCursor: " + currentSimplifyCursor);
        if (TextUtils.isEmpty(currentSimplifyCursor)) {
            if (isRecycleSimplifyInfo) {
                boolean isDownloadSuccess = mCloudAlbumCallback.isDetailedInfoSuccess(mSessionId);
                syncFileComplete(isDownloadSuccess);
            } else {
                // Without the echoed album ids the finished batch cannot be removed, so the
                // session ends with 151 instead of looping over the same albums.
                if (currentAlbumIds == null) {
                    LogUtil.e(TAG, "syncNextSimplifyInfo currentAlbumIds is null");
                    syncComplete(151);
                    return;
                }
                for (String temp : currentAlbumIds) {
                    mCloudAlbumIdList.remove(temp);
                }
                batchQueryGeneralSimplifyInfo();
            }
        } else {
            syncSimplifyInfo(currentAlbumIds, currentSimplifyCursor);
        }
    }

    // 处理服务端发起的请求消息
    private void dealRequestMessage(int cmd, Bundle data) {
        LogUtil.i(TAG, "dealRequestMessage: " + cmd);
        try {
            switch (cmd) {
                case 2:
                    Bundle bundle = new Bundle();
                    long currentTimeMillis = System.currentTimeMillis();
                    LogUtil.i(TAG, "dealRequestMessage currentTimeMillis: " + currentTimeMillis);
                    bundle.putLong("detectReceiveTime", currentTimeMillis);
                    mProtocol.request(2, bundle);
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "dealRequestMessage: " + e.toString());
        }
    }

    // 加锁后上传通用图库文件dealMessage
    private void dealUploadGeneralFileMessage(int what, Bundle data) {
        switch (what) {
            case 9047:
                FileUploadProgress fileUploadProgress = data.getParcelable("FileLoadProgress");
                mCloudAlbumCallback.onUploadGeneralFileProgress(fileUploadProgress);
                break;
            case 9048:
                FileData fileData = data.getParcelable("FileInfo");
                mCloudAlbumCallback.onUploadGeneralFileSuccess(fileData);
                break;
            case 9148:
                FileData failedData = data.getParcelable("FileInfo");
                int errorCode = CommonUtil.getErrorCode(data);
                mCloudAlbumCallback.onUploadGeneralFileFail(failedData, errorCode);
                LogUtil.e(TAG, "upload err: " + errorCode);
                break;
            default:
                break;
        }
    }

    // 同步控制dealMessage
    private void dealSyncControlMessage(int what, Bundle data) {
        switch (what) {
            case 9090:
            case 9208:
                checkSyncCondition(what, data);
                break;
            case 9091:
                isSyncTaskCanceled = true;
                // endSync posts no Code, so getInt returns 0 and the service is told reason 7;
                // only code 142 maps to reason 6.
                notifyServiceEndSync(data.getInt("Code"));
                syncComplete(152);
                break;
            case 9079:
                isSyncTaskCanceled = true;
                // The limiting data is stored before syncComplete, whose restore does not touch
                // preferences.
                setCurrentLimitingData(data);
                syncComplete(165);
                break;
            default:
                break;
        }
    }

    /**
     * retryAfterTime arrives in seconds and is stored in milliseconds, so 30 becomes 30000,
     * together with the time of recording.
     */
    private void setCurrentLimitingData(Bundle data) {
        CloudAlbumSdkSPreferences preferences = new CloudAlbumSdkSPreferences(mContext);
        long retryAfterTime = data.getLong("retryAfterTime");
        preferences.setRetryAfterTime(retryAfterTime * 1000L);
        preferences.setRecordTime();
    }

    // 启动keeplock任务
    private void scheduleKeepLockTask(int interval) {
        if (mKeepLockTaskV2 == null) {
            mKeepLockTaskV2 = new KeepLockTaskV2(mProtocol, mLockToken, mSessionId);
        }
        long time = interval * 1000L;
        mKeepLockTaskV2.scheduleKeepLock(time);
    }

    /**
     * Strategy 1 uses the handler-based task, while 0 and any unknown value use a Timer.
     */
    private void startKeepLockTask(long time, int keepStrategy) {
        LogUtil.i(TAG, "startKeepLockTask: " + keepStrategy);
        switch (keepStrategy) {
            case 1:
                startHandlerDelayTask(time);
                break;
            case 0:
                startTimerTask(time);
                break;
            default:
                LogUtil.e(TAG, "startKeepLockTask unknown keepStrategy");
                startTimerTask(time);
                break;
        }
    }

    /**
     * Cancels any previous timer first, so only one keep-lock timer runs. Both the first delay and
     * the repeat period equal time.
     */
    private void startTimerTask(long time) {
        if (mKeepLockTimer != null) {
            mKeepLockTimer.cancel();
        }
        mKeepLockTimer = new Timer("keepLock");
        KeepLockTask keepLockTask = new KeepLockTask(mProtocol, mLockToken, mSessionId);
        mKeepLockTimer.scheduleAtFixedRate(keepLockTask, time, time);
    }

    private void startHandlerDelayTask(long time) {
        if (mKeepLockTaskV2 == null) {
            mKeepLockTaskV2 = new KeepLockTaskV2(mProtocol, mLockToken, mSessionId);
        }
        mKeepLockTaskV2.scheduleKeepLock(time, time);
    }

    // 同步开始
    public void startSync(int type, boolean isForce) {
        LogUtil.i(TAG, "startSync: " + type + ", isForce: " + isForce);
        mSyncType = type;
        isForceSync = isForce;
        isSyncTaskRunning = true;
        isSyncTaskCanceled = false;
        Message message = mHandler.obtainMessage();
        message.what = 9090;
        message.arg1 = type;
        message.arg2 = isForce ? 1 : 0;
        Bundle bundle = new Bundle();
        message.obj = bundle;
        mHandler.sendMessage(message);
    }

    /**
     * 功耗提升开始同步
     */
    public void startSyncWithPowerControl(int type, Bundle bundle) {
        LogUtil.i(TAG, "startSyncWithPowerControl: " + type + "control: " + CommonUtil.getBundleDetail(bundle));
        mSyncType = type;
        isSyncTaskRunning = true;
        isSyncTaskCanceled = false;
        Message message = mHandler.obtainMessage();
        message.what = 9208;
        message.arg1 = type;
        message.obj = bundle;
        mHandler.sendMessage(message);
    }

    // 同步结束
    public void endSync() {
        LogUtil.d(TAG, "endSync");
        Message message = mHandler.obtainMessage();
        message.what = 9091;
        Bundle bundle = new Bundle();
        message.obj = bundle;
        mHandler.sendMessage(message);
    }

    /**
     * The precondition is refreshed at each start and read later by updateGeneralAlbum and
     * startSyncMetaData. An empty session id ends the session with 101 before any other step. A
     * fresh Stat replaces the one that restore cleared.
     */
    private void checkSyncCondition(int what, Bundle bundle) {
        // 拿到最新的同步前置条件
        mSyncPrecondition = mCloudAlbumCallback.getSyncPrecondition();
        try {
            if (what == 9208) {
                mProtocol.setPowerControlPolicy(bundle);
            }
            mSessionId = mProtocol.getSessionId(0, mSyncType);
            if (TextUtils.isEmpty(mSessionId)) {
                LogUtil.e(TAG, "sessionId: " + mSessionId);
                syncComplete(101);
                return;
            } else {
                stat = new Stat();
                stat.setSessionID(mSessionId);
                LogUtil.i(TAG, "sessionId: " + mSessionId);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getSessionId error: " + e.toString());
            syncComplete(154);
            return;
        }
        // If the previous file transfer is not complete, the next step waits for the 9009 or 9109
        // reply; otherwise the version query starts at once.
        if (!mSyncPrecondition.isFileTransferComplete()) {
            try {
                int errorCode = mProtocol.getFileTransferStatus(mSessionId);
                if (errorCode != 0) {
                    syncComplete(errorCode);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "getFileTransferStatus error: " + e.toString());
                syncComplete(154);
            }
        } else {
            getCloudVersion();
        }
    }

    /**
     * Failures are only logged, because syncComplete runs right after this in every case.
     */
    private void notifyServiceEndSync(int code) {
        int reason = 7;
        if (code == 142) {
            reason = 6;
        }
        try {
            mProtocol.destroyGeneralTasks(3, reason);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "service endGeneralSync error: " + e.toString());
        }
    }

    /**
     * Called at start, after the transfer check and again after upload. The reply 9001 goes to
     * compareVersion and 9101 ends the session.
     */
    private void getCloudVersion() {
        LogUtil.d(TAG, "getCloudVersion");
        try {
            int ret = mProtocol.getGeneralCloudVersion(mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getCloudVersion error: " + e.toString());
            syncComplete(154);
        }
    }

    /*
     * 对比本地与云端版本: 本地lastVersion大于云端lastVersion时标记错误码160;
     * 云端数据已清理时关闭图库开关; 其他按照正常流程走
     */
    private void compareVersion(CloudAlbumVersion cloudVersion) {
        LogUtil.d(TAG, "compareVersion");
        if (cloudVersion == null) {
            syncComplete(153);
            LogUtil.e(TAG, "version is null");
            return;
        }
        // The local version is re-read at every comparison, including the one after upload.
        mLocalVersion = mCloudAlbumCallback.getGeneralVersion();
        mCloudVersion = cloudVersion;
        LogUtil.i(TAG, mCloudVersion.toString());
        String version = mLocalVersion.getAlbumVersion();
        String clearVersion = mCloudVersion.getClearVersion();
        if (mLocalVersion.getLatestVersion() > mCloudVersion.getLatestVersion()) {
            LogUtil.e(TAG, "cloud lastVersion is smaller than local");
            syncComplete(160);
        } else {
            if (AidlVersion.isSupportDisableResume() && isClearDate(version, clearVersion)) {
                try {
                    mProtocol.closeAlbumSwitch();
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "closeAlbumSwitch err: " + e.toString());
                }
                mCloudAlbumCallback.onCloudDataCleared(clearVersion);
                LogUtil.d(TAG, "sync complete");
                syncComplete(158);
            } else if (isForceSync && !isCloudLocked && !isUploadSyncComplete) {
                getGeneralAlbum();
            } else if (version.equals(mCloudVersion.getAlbumVersion())) {
                mCloudAlbumCallback.onDownloadSyncGeneralSuccess(null);
                mCloudAlbumCallback.onStatCloud(stat);
                reportStat(STAT_CMD_SYNCSTATE, stat);
                if (isUploadSyncComplete) {
                    LogUtil.d(TAG, "sync complete");
                    syncComplete(syncValid ? 0 : 162);
                } else {
                    LogUtil.i(TAG, "Fversion equals, start upload sync");
                    startUpload();
                }
            } else {
                // Differing album versions run the full download path: album list, then file
                // metadata, then syncFileComplete.
                mCloudAlbumCallback.onDownloadGeneralAlbumInfoStart();
                syncAlbum();
            }
        }
    }

    /**
     * Compares the leading N characters of both versions, N being the digit count of the current
     * millisecond clock; for digit strings of equal length String.compareTo orders like numbers.
     * With N=13, album prefix 1234567890123 against clear prefix 1234567890124 gives a negative
     * result, so the method returns true. Equal or larger prefixes return false, and empty or
     * shorter inputs return false.
     */
    private boolean isClearDate(String version, String clearVersion) {
        boolean flag = true;
        int length = String.valueOf(System.currentTimeMillis()).length();
        if (TextUtils.isEmpty(clearVersion) || TextUtils.isEmpty(version) || version.length() < length
            || clearVersion.length() < length) {
            LogUtil.e(TAG, "isClearDate parameter error: " + version + ":" + clearVersion);
            return false;
        }
        String albumTimestamp;
        String clearTimestamp;
        try {
            albumTimestamp = subTimestamp(version);
            clearTimestamp = subTimestamp(clearVersion);
        } catch (Exception e) {
            LogUtil.e(TAG, "subTimestamp error: " + e.toString());
            return false;
        }
        int ret = albumTimestamp.compareTo(clearTimestamp);
        LogUtil.i(TAG, "albumTimestamp: " + albumTimestamp + ":clearTimestamp: " + clearTimestamp + "ret: " + ret);
        if (ret >= 0) {
            flag = false;
        }
        return flag;
    }

    /**
     * Callers have checked the length already; the caller's catch also turns any substring failure
     * into false.
     */
    private String subTimestamp(String version) throws Exception {
        int currentLength = String.valueOf(System.currentTimeMillis()).length();
        return version.substring(0, currentLength);
    }

    /**
     * Marks the session as having downloaded. When album-list versions match, the local album ids
     * fill the simplify queue, and a self-posted 9011 without AlbumInfoList replaces the
     * album-list request. A null local version or a null id list falls back to fetching the list.
     */
    private void syncAlbum() {
        LogUtil.d(TAG, "syncAlbum");
        syncValid = true;
        String localGeneralAlbumVersion = mLocalVersion.getAlbumListVersion();

        if (localGeneralAlbumVersion == null) {
            LogUtil.e(TAG, "localGeneralAlbumVersion is null");
            getGeneralAlbum();
            return;
        }

        if (!localGeneralAlbumVersion.equals(mCloudVersion.getAlbumListVersion())) {
            getGeneralAlbum();
        } else {
            List<String> localAlbumIdList = mCloudAlbumCallback.getAllGeneralAlbums();
            if (localAlbumIdList == null) {
                LogUtil.w(TAG, "syncAlbum localAlbumIdList is null");
                getGeneralAlbum();
                return;
            }
            for (String albumId : localAlbumIdList) {
                mCloudAlbumIdList.add(albumId);
            }
            LogUtil.d(TAG, "syncAlbum localAlbumIdList: " + localAlbumIdList + ", mCloudAlbumIdList: "
                + mCloudAlbumIdList);
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            sendCallBackMsg(9011, data);
        }
    }

    /**
     * The reply arrives as 9011, handled by updateGeneralAlbum, or as 9111, which ends the
     * session.
     */
    private void getGeneralAlbum() {
        LogUtil.i(TAG, "getGeneralAlbum");
        try {
            int ret = mProtocol.syncGeneralAlbum(mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncGeneralAlbum error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Cloud album ids join the simplify queue only when short sync is supported and neither the
     * lock nor the finished upload is in place. A null list, as in syncAlbum's self-posted
     * message, skips the album update.
     */
    private void updateGeneralAlbum(ArrayList<GeneralAlbumData> generalAlbumInfoList) {
        LogUtil.d(TAG, "updateGeneralAlbum");
        if (generalAlbumInfoList != null) {
            if (AidlVersion.isSupportShortSync() && !isUploadSyncComplete && !isCloudLocked) {
                for (GeneralAlbumData temp : generalAlbumInfoList) {
                    mCloudAlbumIdList.add(temp.getAlbumId());
                }
            }
            LogUtil.i(TAG, "updateGeneralAlbum mCloudAlbumIdList size: " + mCloudAlbumIdList.size());
            mCloudAlbumCallback.onGeneralAlbumListUpdated(generalAlbumInfoList);
        }
        // When a saved temp version is present, it is reported as the download target instead of
        // the cloud latest version.
        if (TextUtils.isEmpty(mSyncPrecondition.getTempVersion())) {
            mCloudAlbumCallback.onDownloadGeneralFileInfoStart(mSessionId, String.valueOf(
                mCloudVersion.getLatestVersion()));
        } else {
            mCloudAlbumCallback.onDownloadGeneralFileInfoStart(mSessionId, mSyncPrecondition.getTempVersion());
        }

        // Forced downloads before locking always use the simplify path. Otherwise, equal latest
        // versions finish the file phase without any request.
        if (isForceSync && !isUploadSyncComplete && !isCloudLocked) {
            startSyncSimplifyInfo();
        } else {
            if (mLocalVersion.getLatestVersion() == mCloudVersion.getLatestVersion()) {
                // 本地版本与云端相等
                syncFileComplete(true);
            } else {
                startSyncMetaData();
            }
        }
    }

    /**
     * A temp version equal to the cloud latest version resumes from saved state: with no saved
     * cursors it continues the full sync from the saved offsets, otherwise it continues the change
     * sync from the saved normal cursor. Any other temp version, or none, starts metadata sync
     * from its first page.
     */
    private void startSyncMetaData() {
        LogUtil.i(TAG, "startSyncMetaData");
        String tempVersion = mSyncPrecondition.getTempVersion();
        if (!TextUtils.isEmpty(tempVersion)) {
            if (tempVersion.equals(String.valueOf(mCloudVersion.getLatestVersion()))) {
                mSyncPrecondition = mCloudAlbumCallback.getSyncPrecondition();
                if (TextUtils.isEmpty(mSyncPrecondition.getCursor()) && TextUtils.isEmpty(
                    mSyncPrecondition.getRecycleCursor())) {
                    allNormalFileOffset = mSyncPrecondition.getOffset();
                    allRecycleFileOffset = mSyncPrecondition.getRecycleOffset();
                    LogUtil.d(TAG, "startSyncMetaData normalOffset: " + allNormalFileOffset
                        + " recycleOffset: " + allRecycleFileOffset);
                    syncNormalFile(null);
                } else {
                    isNeedReloadChange = true;
                    LogUtil.d(TAG, "startSyncMetaData cursor: " + mSyncPrecondition.getCursor());
                    syncNormalFile(mSyncPrecondition.getCursor());
                }
            } else {
                /* tempVersion存在且与云端版本不相等 */
                if (AidlVersion.isSupportShortSync() && !isUploadSyncComplete && !isCloudLocked
                    && mLocalVersion.getLatestVersion() == -1) {
                    startSyncSimplifyInfo();
                } else {
                    syncNormalFileDirectly();
                }
            }
        } else {
            syncNormalFileDirectly();
        }
    }

    /**
     * Unless forced, a device with 50 or fewer local files skips simplify lists: 30 files go to
     * direct metadata sync, while 51 use the simplify path.
     */
    private void startSyncSimplifyInfo() {
        int localFileDataCount = mCloudAlbumCallback.getLocalFileDataCount();
        LogUtil.i(TAG, "startSyncSimplifyInfo localShortDataCount: " + localFileDataCount);
        if (!isForceSync && localFileDataCount <= 50) {
            syncNormalFileDirectly();
        } else {
            LogUtil.i(TAG, "start syncSimplifyInfo");
            mCloudAlbumCallback.onStartSyncSimplifyInfo(isForceSync);
            batchQueryGeneralSimplifyInfo();
        }
    }

    /**
     * Takes up to 50 ids from the front of the queue without removing them. With 120 queued ids
     * the batches are 50, 50 and 20, and then an empty queue starts the recycle album query.
     */
    private void batchQueryGeneralSimplifyInfo() {
        List<String> currentGeneralAlbumIds = new ArrayList<>();
        for (String album : mCloudAlbumIdList) {
            currentGeneralAlbumIds.add(album);
            // 批量查询通用图库滤重列表
            if (50 == currentGeneralAlbumIds.size()) {
                break;
            }
        }
        LogUtil.i(TAG, "syncGeneralSimplifyInfo currentGeneralAlbumIds: " + currentGeneralAlbumIds.size()
            + ", mCloudAlbumIdList: " + mCloudAlbumIdList.size());
        if (currentGeneralAlbumIds.isEmpty()) {
            syncRecycleSimplifyInfo(null);
        } else {
            syncGeneralSimplifyInfo(currentGeneralAlbumIds, null);
        }
    }

    private void syncGeneralSimplifyInfo(List<String> currentGeneralAlbumIds, String cursor) {
        syncSimplifyInfo(currentGeneralAlbumIds, cursor);
    }

    /**
     * Uses the single album id default-album-3, the same id syncRecycleFile sends. When the cursor
     * of this pass runs out, syncNextSimplifyInfo ends the download phase.
     */
    private void syncRecycleSimplifyInfo(String cursor) {
        List<String> albumIds = new ArrayList<>();
        albumIds.add("default-album-3");
        syncSimplifyInfo(albumIds, cursor);
    }

    /**
     * Requests pages of up to 500 entries and passes the force flag as 1 or 0. The reply is 9088
     * or 9188.
     */
    private void syncSimplifyInfo(List<String> albumIds, String cursor) {
        LogUtil.d(TAG, "syncSimplifyInfo albumId: " + albumIds + ", cursor: " + cursor);
        try {
            int forceSync = isForceSync ? 1 : 0;
            int ret = mProtocol.getAllSimplifyInfo(mSessionId, albumIds, forceSync,
                500, cursor);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getAllSimplifyInfo error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * A local latest version of -1 means a full sync, so the offsets restart at 0 and the callback
     * is told a full sync is starting.
     */
    private void syncNormalFileDirectly() {
        LogUtil.d(TAG, "syncNormalFileDirectly");
        if (mLocalVersion.getLatestVersion() == -1) {
            allNormalFileOffset = 0;
            allRecycleFileOffset = 0;
            LogUtil.i(TAG, "onSyncAllFileStart");
            mCloudAlbumCallback.onSyncAllFileStart();
        }
        syncNormalFile(null);
    }

    /**
     * The offset given to the callback is already advanced past this page, for example 100 after
     * the first page of 100. Normal pages continue while HasMore is true, and then the recycle
     * pass starts at its own offset.
     */
    private void updateAllNormalFiles(ArrayList<FileData> fileInfoList, long currentOffset, long total,
        boolean hasMore) {
        LogUtil.d(TAG, "updateAllNormalFiles current: " + currentOffset + " total: " + total
            + " normalOffset: " + allNormalFileOffset);
        if (fileInfoList != null) {
            mCloudAlbumCallback.onGeneralFilesUpdated(fileInfoList, currentOffset, total, false,
                allNormalFileOffset, null);
        }
        if (hasMore) {
            syncNormalFile(null);
        } else {
            /* 普通文件同步完成后同步回收站文件 */
            syncRecycleFile(null);
        }
    }

    /**
     * Only a null cursor ends the normal change pages; the recycle pass then starts from a null
     * cursor, or from the saved recycle cursor when resuming.
     */
    private void updateChangedNormalFiles(ArrayList<FileData> fileInfoList, long currentOffset,
        long total, String cursor) {
        LogUtil.d(TAG, "updateChangedNormalFiles current: " + currentOffset + " total: " + total
            + " cursor: " + cursor);
        if (fileInfoList != null) {
            mCloudAlbumCallback.onGeneralFilesUpdated(fileInfoList, currentOffset, total, false,
                0, cursor);
        }
        if (cursor != null) {
            syncNormalFile(cursor);
        } else {
            if (isNeedReloadChange) {
                // 从保存的cursor续传时,回收站也从保存的cursor继续
                String recycleCursor = mSyncPrecondition.getRecycleCursor();
                syncRecycleFile(recycleCursor);
            } else {
                // 正常增量,需要拉取回收站的增量内容
                syncRecycleFile(null);
            }
        }
    }

    /**
     * If the last page reports a latestVersion that differs from the one compared at the start,
     * the cloud changed during the full sync. With short-sync support the new version is adopted
     * and the simplify path runs; without it the session ends with 163.
     */
    private void updateAllRecycleFiles(ArrayList<FileData> fileInfoList, long currentOffset, long total,
        boolean hasMore, long latestVersion) {
        LogUtil.d(TAG, "updateAllRecycleFiles current: " + currentOffset + " total: " + total
            + " recycleOffset: " + allRecycleFileOffset + "latestVersion: " + latestVersion);
        if (fileInfoList != null) {
            mCloudAlbumCallback.onGeneralFilesUpdated(fileInfoList, currentOffset,
                total, true, allRecycleFileOffset, null);
        }
        if (hasMore) {
            syncRecycleFile(null);
        } else {
            long cloudLatestVersion = mCloudVersion.getLatestVersion();
            if (-1 != latestVersion && latestVersion != cloudLatestVersion) {
                LogUtil.i(TAG, "syncFileComplete latestVersion change: " + latestVersion
                    + ":" + cloudLatestVersion);
                if (AidlVersion.isSupportShortSync()) {
                    mCloudVersion.setLatestVersion(latestVersion);
                    startSyncSimplifyInfo();
                } else {
                    syncComplete(163);
                }
            } else {
                syncFileComplete(true);
            }
        }
    }

    /**
     * On success, mCloudVersion is handed to the callback and stats are reported, then the session
     * either ends with 0 (the pass after upload) or starts upload. On failure it ends with 161.
     */
    private void syncFileComplete(boolean isSuccess) {
        if (isSuccess) {
            mCloudAlbumCallback.onDownloadSyncGeneralSuccess(mCloudVersion);
            mCloudAlbumCallback.onStatCloud(stat);
            reportStat(STAT_CMD_SYNCSTATE, stat);
            if (isUploadSyncComplete) {
                LogUtil.d(TAG, "sync complete");
                syncComplete(0);
            } else {
                startUpload();
            }
        } else {
            LogUtil.d(TAG, "syncFileComplete: " + isSuccess);
            syncComplete(161);
        }
    }

    /**
     * Here an empty cursor also ends paging. A changed latestVersion ends the session with 163
     * without a short-sync retry.
     */
    private void updateChangedRecycleFiles(ArrayList<FileData> fileInfoList, long currentOffset,
        long total, String cursor, long latestVersion) {
        LogUtil.d(TAG, "updateChangedRecycleFiles current: " + currentOffset + " total: " + total
            + " cursor: " + cursor + " latestVersion: " + latestVersion);
        if (fileInfoList != null) {
            mCloudAlbumCallback.onGeneralFilesUpdated(fileInfoList, currentOffset, total, true,
                0, cursor);
        }
        if (!TextUtils.isEmpty(cursor)) {
            syncRecycleFile(cursor);
        } else {
            if (latestVersion != -1 && latestVersion != mCloudVersion.getLatestVersion()) {
                LogUtil.e(TAG, "updateChangedRecycleFiles error because of cloud version changed: "
                    + latestVersion + ":" + mCloudVersion.getLatestVersion());
                syncComplete(163);
            } else {
                syncFileComplete(true);
            }
        }
    }

    /**
     * A local latest version of -1 requests full pages of 100 from allNormalFileOffset and ignores
     * the cursor. Any other value requests changes since that version, using the cursor, which is
     * null for the first page.
     */
    private void syncNormalFile(String cursor) {
        LogUtil.d(TAG, "syncNormalFile");
        long localVersion = mLocalVersion.getLatestVersion();
        if (localVersion == -1) {
            LogUtil.i(TAG, "syncAll");
            try {
                int ret = mProtocol.syncAllGeneralFile(null,
                    100, allNormalFileOffset, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                } else {
                    allNormalFileOffset += 100;
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "syncAllGeneralFile error: " + e.toString());
                syncComplete(154);
            }
        } else {
            LogUtil.i(TAG, "syncChange");
            try {
                int ret = mProtocol.syncChangedGeneralFile(null, localVersion,
                    100, cursor, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "syncChangedGeneralFile error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    /**
     * Sends the single album id default-album-3 and otherwise mirrors syncNormalFile, using the
     * recycle offset for full pages.
     */
    private void syncRecycleFile(String cursor) {
        LogUtil.d(TAG, "syncRecycleFile");
        long localVersion = mLocalVersion.getLatestVersion();
        ArrayList<String> recycleRecordAlbumIdList = new ArrayList<>();
        recycleRecordAlbumIdList.add("default-album-3");
        if (localVersion == -1) {
            LogUtil.i(TAG, "syncRecycleAll");
            try {
                int ret = mProtocol.syncAllGeneralFile(recycleRecordAlbumIdList,
                100, allRecycleFileOffset, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                } else {
                    allRecycleFileOffset += 100;
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "syncAllRecycleFile error: " + e.toString());
                syncComplete(154);
            }
        } else {
            LogUtil.i(TAG, "syncRecycleChange");
            try {
                int ret = mProtocol.syncChangedGeneralFile(recycleRecordAlbumIdList, localVersion,
                100, cursor, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "syncChangedRecycleFile error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    /**
     * With no local changes the session ends at once with 0 or 162. If not yet locked it asks for
     * the lock, whose 9003 reply compares versions again and re-enters here locked; once locked it
     * starts with created albums.
     */
    private void startUpload() {
        LogUtil.d(TAG, "startUpload");
        if (!mCloudAlbumCallback.needSyncUploadGeneral()) {
            LogUtil.e(TAG, "no need upload");
            syncComplete(syncValid ? 0 : 162);
            return;
        }
        mCloudAlbumCallback.onStatLocal(stat);
        reportStat(STAT_CMD_SYNCSTATE, stat);
        if (isCloudLocked) {
            List<GeneralAlbumData> generalAlbums = mCloudAlbumCallback.getCreatedGeneralAlbums(
                albumLimit);
            uploadCreatedAlbums(generalAlbums);
        } else {
            try {
                LogUtil.d(TAG, "getSyncLock");
                int ret = mProtocol.getSyncLock(mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "getSyncLock error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    // 上传创建的图集
    private void uploadCreatedAlbums(List<GeneralAlbumData> albumData) {
        LogUtil.d(TAG, "uploadCreatedGeneralAlbums");
        if (albumData != null && !albumData.isEmpty()) {
            try {
                int ret = mProtocol.uploadCreatedGeneralAlbums(albumData, mLockToken, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadCreatedGeneralAlbums error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9021, data);
        }
    }

    /**
     * The empty case posts 9022, which moves the upload on to copied or modified files.
     */
    private void uploadModifiedAlbums(List<GeneralAlbumData> albumData) {
        LogUtil.d(TAG, "uploadModifiedGeneralAlbums");
        if (albumData != null && !albumData.isEmpty()) {
            try {
                int ret = mProtocol.uploadModifiedGeneralAlbums(albumData, mLockToken, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadModifiedGeneralAlbums error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9022, data);
        }
    }

    /**
     * The reply arrives as 9087 with UserSpace or as 9187, which skips copying.
     */
    private void queryUserSpace() {
        LogUtil.d(TAG, "queryUserSpace");
        try {
            int ret = mProtocol.queryUserSpace(mSessionId, 0, null, null, null);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "queryUserSpace error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Passes the total and used space from the last 9087 reply. An empty batch posts 9035 without
     * results, which continues with modified files.
     */
    private void uploadCopiedFiles(List<FileData> fileData) {
        LogUtil.d(TAG, "uploadCopiedGeneralFiles");
        if (fileData != null && !fileData.isEmpty()) {
            try {
                if (mUserSpace != null) {
                    long iTotalSpaceSize = mUserSpace.getTotalSpaceSize();
                    long iUseSpaceSize = mUserSpace.getUseSpaceSize();
                    int ret = mProtocol.uploadCopiedGeneralFiles(fileData, mLockToken, mSessionId, iTotalSpaceSize,
                        iUseSpaceSize);
                    if (ret != 0) {
                        syncComplete(ret);
                    }
                } else {
                    LogUtil.e(TAG, "userSpace is null");
                    syncComplete(157);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadCopiedGeneralFiles error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9035, data);
        }
    }

    /**
     * The empty case posts 9032, which moves the upload on to deleted files.
     */
    private void uploadModifiedFiles(List<FileData> fileData) {
        LogUtil.d(TAG, "uploadModifiedGeneralFiles");
        if (fileData != null && !fileData.isEmpty()) {
            try {
                int ret = mProtocol.uploadModifiedGeneralFiles(fileData, mLockToken, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadModifiedGeneralFiles error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9032, data);
        }
    }

    /**
     * The empty case posts 9033, which moves the upload on to deleted albums.
     */
    private void uploadDeletedFiles(List<FileData> fileData) {
        LogUtil.d(TAG, "uploadDeletedGeneralFiles");
        if (fileData != null && !fileData.isEmpty()) {
            try {
                int ret = mProtocol.uploadDeletedGeneralFiles(fileData, mLockToken, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadModifiedGeneralFiles error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9033, data);
        }
    }

    /**
     * The empty case posts 9023, which reports upload progress and moves on to created files.
     */
    private void uploadDeletedAlbums(List<String> albumData) {
        LogUtil.d(TAG, "uploadDeletedGeneralAlbums");
        if (albumData != null && !albumData.isEmpty()) {
            try {
                int ret = mProtocol.uploadDeletedGeneralAlbums(albumData, mLockToken, mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadDeletedGeneralAlbums error: " + e.toString());
                syncComplete(154);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("sessionId", mSessionId);
            data.putBoolean("hasLocalData", false);
            sendCallBackMsg(9023, data);
        }
    }

    /**
     * 查询文件额度状态.
     *
     * @param queryType 查询类型
     */
    public void queryDisableState(int queryType) {
        LogUtil.i(TAG, "queryDisableState queryType: " + queryType);
        try {
            int ret = mProtocol.queryDisableState(queryType, mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "queryDisableState error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Status 1 blocks: type 0 or 2 ends the session with 159, and type 3 skips copying and uploads
     * modified files. Any other status lets type 0 upload the first 10 created files and type 3
     * query user space.
     */
    private void updateDisableState(int queryType, int newDisableStatus, long time, int remain) {
        mCloudAlbumCallback.onDisableStateChanged(newDisableStatus, time, remain);
        if (newDisableStatus == 1) {
            if (queryType == 0
                || queryType == 2) {
                syncComplete(159);
            } else if (queryType == 3) {
                List<FileData> modifiedGeneralFileList = mCloudAlbumCallback.getModifiedGeneralFiles(fileLimit);
                uploadModifiedFiles(modifiedGeneralFileList);
            }
        } else {
            if (queryType == 0) {
                List<FileData> fileDataList = mCloudAlbumCallback.getCreatedGeneralFiles(10);
                uploadCreatedFiles(fileDataList);
            } else if (queryType == 3) {
                queryUserSpace();
            }
        }
    }

    /**
     * An empty batch finishes the upload phase. Later batches are requested on each 9034 message.
     */
    private void uploadCreatedFiles(List<FileData> fileData) {
        LogUtil.d(TAG, "uploadCreatedGeneralFiles");
        if (fileData != null && !fileData.isEmpty()) {
            try {
                int ret = mProtocol.uploadCreatedGeneralFiles(fileData, mLockToken, false,
                    mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadCreatedGeneralFiles error: " + e.toString());
                syncComplete(154);
            }
        } else {
            onUploadComplete();
        }
    }

    /**
     * Releases the lock and stops both keep-lock tasks before setting isUploadSyncComplete. It
     * then queries the version once more, so the final comparison ends the session or downloads
     * cloud changes first.
     */
    private void onUploadComplete() {
        if (isCloudLocked) {
            releaseLock();
        }
        if (mKeepLockTimer != null) {
            mKeepLockTimer.cancel();
        }
        if (mKeepLockTaskV2 != null) {
            mKeepLockTaskV2.cancel();
        }
        isUploadSyncComplete = true;
        getCloudVersion();
    }

    /**
     * Catches any Exception, so isCloudLocked is cleared even when the service call fails.
     */
    private void releaseLock() {
        LogUtil.d(TAG, "releaseLock");
        try {
            mProtocol.releaseLock(mLockToken, mSessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, "releaseLock error: " + e.toString());
        }
        isCloudLocked = false;
    }

    /**
     * Reports the raw code to the service first, then clears state and notifies the callback. Code
     * 162 reaches the service as 162 but the callback as 0. Since restore nulls mSessionId, later
     * replies of this session fail the handler's session check.
     */
    private void syncComplete(int errorCode) {
        try {
            mProtocol.syncOpsReport(mSessionId, mSyncType, errorCode, null);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncOpsReport error");
        }
        restoreShortSyncStatus();
        restore();
        if (errorCode == 162) {
            mCloudAlbumCallback.onSyncGeneralCompleted(0);
        } else {
            mCloudAlbumCallback.onSyncGeneralCompleted(errorCode);
        }
    }

    private void restoreShortSyncStatus() {
        currentNeedDownList.clear();
        mCloudAlbumIdList.clear();
    }

    /**
     * Leaves mCloudVersion, mLocalVersion, the simplify cursor and batch ids, isSyncTaskCanceled
     * and the batch limits as they are.
     */
    private void restore() {
        mSyncPrecondition = null;
        mUserSpace = null;
        allNormalFileOffset = 0;
        allRecycleFileOffset = 0;
        isForceSync = false;
        if (isCloudLocked) {
            releaseLock();
        }
        if (mKeepLockTimer != null) {
            mKeepLockTimer.cancel();
        }
        if (mKeepLockTaskV2 != null) {
            mKeepLockTaskV2.cancel();
        }
        // Nulling the task makes the next session build a new one with its own token and session
        // id.
        mKeepLockTaskV2 = null;
        mKeepLockTimer = null;
        mLockToken = null;
        mSyncType = 0;
        isNeedReloadChange = false;
        isUploadSyncComplete = false;
        isSyncTaskRunning = false;
        mSessionId = null;
        stat = null;
        syncValid = false;
    }

    /**
     * Nulls the handler too, so getHandler must be called again before the next start.
     */
    public void stopThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    /**
     * Self-posted messages pass the same handler checks, so their Bundle must carry the current
     * sessionId to be acted on.
     */
    private void sendCallBackMsg(int what, Bundle data) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    public boolean isSyncTaskRunning() {
        return isSyncTaskRunning;
    }

    public String getSessionID() {
        return mSessionId;
    }

    /**
     * 上报统计信息
     */
    public Boolean reportStat(String command, Stat stat) {
        if (stat == null) {
            LogUtil.e(TAG, "reportStat invalid stat");
            return false;
        }
        try {
            mProtocol.report(command, stat);
        } catch (Exception e) {
            LogUtil.e(TAG, "reportStat error: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Runs every message on the sync thread, so the chain methods never run concurrently with each
     * other.
     */
    private class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle data = (Bundle) msg.obj;
            // Every message must carry a Bundle in obj; one without is dropped before any branch.
            if (data == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + what);
                return;
            }
            // Sets the Bundle's class loader so the SDK's Parcelable types can be read from it.
            data.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            if (what == 9090 || what == 9208) {
                // Set again here, so a cancel or reset still queued before this start cannot undo it.
                mSyncType = msg.arg1;
                isForceSync = msg.arg2 == 1;
                isSyncTaskRunning = true;
                isSyncTaskCanceled = false;
            }
            dealSyncControlMessage(what, data);

            dealUploadGeneralFileMessage(what, data);

            // After a cancel, session codes are ignored until the next start message clears the
            // flag.
            if (isSyncTaskCanceled) {
                LogUtil.w(TAG, "General Task Canceled");
                return;
            }

            // Start messages carry no sessionId and so never enter the chain. A reply is acted on
            // only while running and only for the current session.
            if (isSyncTaskRunning && !TextUtils.isEmpty(mSessionId)
                && mSessionId.equals(data.getString("sessionId"))) {
                dealSyncGeneralMessage(what, data);
            }
        }
    }
}
