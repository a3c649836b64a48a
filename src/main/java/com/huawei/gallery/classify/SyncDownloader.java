/*
 * Downloads one batch of cloud and home-storage files while blocking the caller until every
 * distinct file has reported back through the DownloadUtils listener callbacks, or until cancel
 * runs. mStartLock guards mIsStarted and mIsCancelled, which lets only one batch run at a time per
 * instance. mEndLock guards mIsDone, which finish sets once the pending map is empty. A timeout on
 * the main looper, 60 seconds per file, calls cancel, so download must not be called on the main
 * thread or the timeout can never run. Each finished cloud file has its local paths copied onto
 * the caller's entry, is passed to onItemDownloaded, and is labeled.
 */
package com.huawei.gallery.classify;

import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.gallery.data.ClassifyFileDataAdapter;
import com.huawei.gallery.data.FileDataAdapter;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncDownloader implements DownloadUtils.DownLoadProgressListener {
    static final String TAG = LogTags.getMergeTag("SyncDownloader");
    /**
     * Timeout per file in milliseconds, scaled by batch size. For example, 5 files give 300000 ms.
     */
    private static final long TIME_OUT_DOWNLOAD_ONE = 60000;

    /**
     * Pending files keyed by unique id. finish removes entries as they arrive, and an empty map
     * means the batch is complete.
     */
    private Map<String, ClassifyFileDataAdapter> mData;
    private int mPhotoType;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mCanceller = new Runnable() {
        @Override
        public void run() {
            GalleryLog.warning(TAG, "timeout, cancel this job.");
            cancel();
        }
    };

    private volatile boolean mIsStarted = false;
    private volatile boolean mIsDone = false;
    private volatile boolean mIsCancelled = false;
    private final Object mStartLock = new Object ();
    private final Object mEndLock = new Object ();

    public SyncDownloader(int type) {
        mPhotoType = type;
    }

    /**
     * Sets the cancel flag only if a batch is running. It clears mIsStarted and wakes threads
     * waiting to start, then sets mIsDone to release the thread blocked in startDownload. A
     * download still waiting to start at that moment wakes, sees the flag and returns false.
     */
    public void cancel() {
        synchronized (mStartLock) {
            if (mIsStarted) {
                mIsCancelled = true;
            }
            mIsStarted = false;
            mStartLock.notifyAll();
        }

        synchronized (mEndLock) {
            mIsDone = true;
            mEndLock.notifyAll();
        }
    }


    /**
     * Returns false for a null or empty list, or when the batch was cancelled, and true otherwise.
     * If no entry has a non-empty unique id, the map is empty, startDownload returns at once, and
     * the result is true.
     */
    public boolean download(List<ClassifyFileDataAdapter> listFileData) {
        if (listFileData == null || listFileData.isEmpty()) {
            return false;
        }

        synchronized (mStartLock) {
            GalleryLog.debug(TAG, "wait to started ...");
            // Waits while another batch on this instance runs. Interrupts are only logged, so the
            // wait continues.
            while(mIsStarted) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException e) {
                    GalleryLog.warning(TAG, "wait to start InterruptedException."
                            + e.getMessage());
                } catch (Exception e) {
                    GalleryLog.warning(TAG, "wait to start exception.");
                }
            }

            // mIsCancelled is true here only if cancel ran while another batch was running.
            if (mIsCancelled) {
                return false;
            }

            mIsStarted = true;
            mIsCancelled = false;
            mIsDone = false;
        }

        int plus = listFileData.size();
        // A repeated unique id replaces the earlier entry, so the batch waits for one callback per
        // distinct id.
        mData = new HashMap<String, ClassifyFileDataAdapter>(plus);
        for (ClassifyFileDataAdapter one : listFileData) {
            if (one == null) {
                continue;
            }
            String uniqueId = one.getUniqueId();
            if (TextUtils.isEmpty(uniqueId)) {
                continue;
            }
            mData.put(uniqueId, one);
        }

        GalleryLog.debug(TAG, "download a batch started.");
        startDownload();
        // Releases the next waiting batch, then reads and clears the cancel flag so a later batch
        // does not inherit it.
        synchronized (mStartLock) {
            mIsStarted = false;
            mStartLock.notifyAll();

            boolean isCancelled = mIsCancelled;
            mIsCancelled = false;
            if (isCancelled) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void startDownload() {
        if (mData.isEmpty()) {
            return;
        }

        // cloud sync flag for the turing download
        CloudSyncState.setCloudSyncFlag(128);
        // The timeout is posted before any download starts and removed once the wait ends.
        mHandler.postDelayed(mCanceller, mData.size() * TIME_OUT_DOWNLOAD_ONE);
        // The listener is registered before the downloads are issued, so no finish callback
        // arrives before this instance can receive it.
        DownloadUtils.addListener(this);
        ArrayList<FileData> cloudFileList = new ArrayList<FileData>();
        ArrayList<HdcFileData> hdcFileList = new ArrayList<HdcFileData>();
        List<FileDataAdapter> listFileData = new ArrayList(mData.values());
        // packet receives both empty lists, which are then used as the cloud and home-storage
        // sets.
        FileDataAdapter.packet(listFileData, cloudFileList, hdcFileList, false);
        GalleryLog.info(TAG, "cloudFileList size " + ListUtil.size(cloudFileList)
                + ", hdcFileList size " + ListUtil.size(hdcFileList));
        // Photo type 1 sends both the cloud and the home-storage list. Other types send only the
        // cloud list, and through a different SDK call.
        if (mPhotoType == 1) {
            if (ListUtil.size(cloudFileList) > 0) {
                CloudAlbumSdkHelper.downloadFiles(
                        cloudFileList, mPhotoType,
                        2, false, false);
            }
            if (ListUtil.size(hdcFileList) > 0) {
                HdcSdkProxyHelper.downloadFiles(hdcFileList, mPhotoType, false, false);
            }
        } else {
            if (ListUtil.size(cloudFileList) > 0) {
                CloudAlbumSdkHelper.onlyDownloadFilesWithoutFreshDataBase(
                        cloudFileList, mPhotoType, 0, false, false);
            } else {
                GalleryLog.doNothing();
            }
        }

        // Blocks until finish drains the map or cancel runs. mIsDone is reset afterward so the
        // next batch waits again.
        synchronized (mEndLock) {
            GalleryLog.debug(TAG, "wait done ...");
            while (!mIsDone) {
                try {
                    mEndLock.wait();
                } catch (InterruptedException e) {
                    GalleryLog.warning(TAG, "wait to end InterruptedException."
                            + e.getMessage());
                } catch (Exception e) {
                    GalleryLog.warning(TAG, "wait to end exception.");
                }
            }
            mIsDone = false;
        }
        // Cleanup runs only after the wait ends: the listener is removed, the timeout is cancelled
        // and the sync flag is cleared.
        DownloadUtils.removeListener(this);
        mHandler.removeCallbacks(mCanceller);
        CloudSyncState.clearCloudSyncFlag(128);
    }

    @Override
    public void downloadFinish(FileData fileData, int photoType, int downloadType) {
        FileDataAdapter fileInfo = new FileDataAdapter(fileData, null);
        finish(fileInfo, photoType, downloadType);
    }

    @Override
    public void downloadProgress(FileDownloadProgress progress, boolean isFileDeleted) {
    }

    /**
     * Hook for subclasses, empty here. It runs inside finish while the SyncDownloader.class lock
     * is held.
     */
    protected void onItemDownloaded(FileData fileInfo, int downloadType) {
    }

    @Override
    public void downloadFinish(HdcFileData hdcFileData, int photoType, int downloadType) {
        FileDataAdapter fileInfo = new FileDataAdapter(null, hdcFileData);
        finish(fileInfo, photoType, downloadType);
    }

    /**
     * Locks on the class, so callbacks for all instances are serialized. Every instance is
     * registered as a listener, so a callback for another instance's file fails the remove below
     * and is only logged.
     */
    private void finish(FileDataAdapter fileInfo, int photoType, int downloadType) {
        if (fileInfo == null) {
            GalleryLog.error(TAG, "fileInfo is null");
            return;
        }

        synchronized (SyncDownloader.class) {
            FileData fileData = fileInfo.getCloudFileData();
            HdcFileData hcdFileData = fileInfo.getHdcFileData();
            String uniqueId = null;
            if (fileData != null) {
                uniqueId = fileData.getUniqueId();
            } else if (hcdFileData != null){
                long nId = hcdFileData.getUniqueId();
                // A positive id becomes its decimal text, for example 42 becomes "42". An id of 0
                // or less becomes "", which the check below rejects.
                uniqueId = String.valueOf(nId >0 ? nId : "");
            } else {
                GalleryLog.doNothing();
            }
            GalleryLog.info(TAG, "is cloud : " + fileInfo.useCloud() + ", uniqueId : " + uniqueId);
            if (mData == null || TextUtils.isEmpty(uniqueId) || mPhotoType != photoType) {
                GalleryLog.error(TAG, "download error");
                return;
            }
            // Removing by id counts each file once, and a repeated callback for the same id finds
            // nothing.
            FileDataAdapter oldFileInfo = mData.remove(uniqueId);
            if (oldFileInfo == null) {
                GalleryLog.error(TAG, "mData remove failed.");
                return;
            }

            FileData oldFileData = oldFileInfo.getCloudFileData();
            // Only cloud entries get paths copied and labels set. Home-storage entries are just
            // removed from the map.
            if (oldFileData != null && fileData != null) {
                oldFileData.setFileType(photoType);
                oldFileData.setLocalThumbPath(fileData.getLocalThumbPath());
                oldFileData.setLocalBigThumbPath(fileData.getLocalBigThumbPath());
                oldFileData.setLocalRealPath(fileData.getLocalRealPath());
                onItemDownloaded(oldFileData, downloadType);
                setLabel(oldFileData);
            }

            GalleryLog.info(TAG, "mData size: " + mData.size());
            if (!mData.isEmpty()) {
                return;
            }

            GalleryLog.debug(TAG, "download CloudFileData batch finished.");
            // The last file removed sets mIsDone and wakes startDownload.
            synchronized (mEndLock) {
                mIsDone = true;
                mEndLock.notifyAll();
            }
        }
    }

    /**
     * Applies the high-level label to the thumbnail, big thumbnail and real paths in turn.
     */
    private void setLabel(FileData fileData) {
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), fileData.getLocalThumbPath());
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(),
                fileData.getLocalBigThumbPath());
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), fileData.getLocalRealPath());
    }
}
