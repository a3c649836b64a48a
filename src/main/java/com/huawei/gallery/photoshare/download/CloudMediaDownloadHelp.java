/*
 * Drives batch downloads of original media for two groups: normal items matching
 * PhotoShareUtils.SYNCED_ITEM_CLAUSE, and share items with no uniqueId. Their state lives in one
 * shared instance as boolean flags. startDownloadAllMedia counts each group's running rows (status
 * 1 or 2) and waiting rows (status 3). While rows remain, it calls the matching start method,
 * which fetches the next batch, may fall back once to failed files, and hands the batch to the SDK
 * or the HDC proxy. A batch of exactly 100 that is accepted marks its group as in flight, so later
 * unforced starts return early. isSupportDownloadFileInfoVersion also chooses the strategy that
 * DownLoadContext uses.
 */
package com.huawei.gallery.photoshare.download;

import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.ArrayList;
import java.util.List;

public class CloudMediaDownloadHelp {
    private static final int CLOUD_ALBUM_CALLBACK_NUM = 10;
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudDownloadListTag("CloudMediaDownloadHelp"));
    /**
     * Set after a batch of exactly 100 normal items is accepted; while it is true, unforced normal
     * starts return 0 at once.
     */
    private boolean mIsAlreadyDownload = false;
    /**
     * Share-media counterpart of the in-flight flag, set and read only by the share start method.
     */
    private boolean mIsAlreadyShareDownload = false;
    /**
     * Armed by each unforced start, so that one empty fetch can fall back to the failed files
     * before the flag is cleared.
     */
    private boolean mIsRetryDownload = false;
    private boolean mIsShareRetryDownload = false;
    /**
     * Shared by both groups. Forced starts stop while it is set, and any unforced start clears it.
     */
    private boolean mIsCancelDownLoad = false;
    /**
     * Passed to the batch query and to the download calls; it is cleared when a fetch for its
     * group finds nothing.
     */
    private boolean mIsForceDownLoad = false;
    private boolean mIsShareForceDownLoad = false;

    private CloudMediaDownloadHelp() {
    }

    /**
     * The holder class creates the single instance the first time getInstance is called.
     */
    private static class Holder {
        private static final CloudMediaDownloadHelp INSTANCE = new CloudMediaDownloadHelp();
    }

    public static CloudMediaDownloadHelp getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Cancelling also clears both in-flight flags, so the next unforced start runs instead of
     * returning early.
     */
    public void setCancelDownLoad(boolean isCancel) {
        LOG.i("setCancelDownLoad:" + isCancel);
        mIsCancelDownLoad = isCancel;
        if (isCancel) {
            mIsAlreadyDownload = false;
            mIsAlreadyShareDownload = false;
        }
    }

    /**
     * true selects the normal-media flag, false the share-media flag.
     */
    public void setForceDownLoad(boolean mediaType, boolean forceDownload) {
        LOG.i("setForceDownLoad mediaType:" + mediaType + " forceDownload:" + forceDownload);
        if (mediaType) {
            mIsForceDownLoad = forceDownload;
        } else {
            mIsShareForceDownLoad = forceDownload;
        }
    }

    /**
     * Runs the normal group first, then the share group. If either returns 114 or 110, the
     * download status is marked invalid and 114 is returned. Otherwise the result is 1000,
     * whatever the individual results were.
     */
    public int startDownloadAllMedia() {
        int ret = isForceDownloadMedia(true);
        int res = isForceDownloadMedia(false);
        if (ret == 114 || ret == 110 || res == 114 || res == 110) {
            CloudMediaDownloadUtils.updateDownloadStatusInvalidSt();
            return 114;
        }
        return 1000;
    }

    /**
     * True when any normal row or share row has status 1 or 2. The share query runs only when the
     * normal count is zero.
     */
    public boolean getDownloadingStatus() {
        String failedSelection = "filestatus in (2,1) and (" + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ")";
        String waitingSelection = "filestatus in (2,1) and ((uniqueId IS NULL OR uniqueId = ''))";
        if (GalleryDownloadMedia.getMediaCount(failedSelection) > 0) {
            return true;
        }
        return GalleryDownloadMedia.getMediaCount(waitingSelection) > 0;
    }

    /**
     * Ends the power operation and clears sync flag 32 only when the caller's sample showed that
     * nothing was downloading.
     */
    private void clearDownloadResource(boolean isDownloading) {
        if (isDownloading) {
            return;
        }
        CloudSyncState.clearCloudSyncFlag(32);
        DownloadPowerControl.getInstance().endOperation();
    }

    /**
     * Returns 1000 without starting anything when the group has neither running nor waiting rows.
     * Otherwise the start is forced only if the group is in flight, at most 10 rows are running
     * and at least one row waits. For example, 5 running and 20 waiting with the flag set gives a
     * forced start. 12 running with the flag set gives an unforced start, which returns 0 at once.
     * With the flag clear, the start is unforced and runs normally.
     */
    private int isForceDownloadMedia(boolean mediaType) {
        String waitingSelection;
        String runningSelection;
        if (mediaType) {
            waitingSelection = "filestatus in (3) and (" + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ")";
            runningSelection = "filestatus in (2,1) and (" + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ")";
        } else {
            waitingSelection = "filestatus in (3) and ((uniqueId IS NULL OR uniqueId = ''))";
            runningSelection = "filestatus in (2,1) and ((uniqueId IS NULL OR uniqueId = ''))";
        }
        int runningCount = GalleryDownloadMedia.getMediaCount(runningSelection);
        int waitCount = GalleryDownloadMedia.getMediaCount(waitingSelection);
        LOG.i("isForceDownloadMedia isNormalMedia=" + mediaType + " runningCount=" + runningCount
                + " waitingCount=" + waitCount);
        if (runningCount == 0 && waitCount == 0) {
            return 1000;
        }

        boolean retryHandle = false;
        if (runningCount <= CLOUD_ALBUM_CALLBACK_NUM && waitCount > 0) {
            retryHandle = true;
        }
        if (mediaType) {
            return startDownloadOriginMedia(mIsAlreadyDownload ? retryHandle : false);
        } else {
            return startDownloadShareOriginMedia(mIsAlreadyShareDownload ? retryHandle : false);
        }
    }

    /**
     * Starts downloading the pending original media.
     * @param force
     *            true to go on even while a batch is already being downloaded
     */
    public int startDownloadOriginMedia(boolean force) {
        LOG.i("startDownloadOriginMedia begin,mAlreadyDownload=" + mIsAlreadyDownload + " force=" + force);
        // An unforced call does nothing while a full batch is still in flight.
        if (mIsAlreadyDownload && !force) {
            LOG.i("startDownloadOriginMedia doing.");
            return 0;
        }

        // An unforced call lifts any cancel and arms one retry of failed files.
        if (!force) {
            mIsCancelDownLoad = false;
            mIsRetryDownload = true;
        }

        // A forced call after a cancel drops the in-flight mark and starts nothing.
        if (force && mIsCancelDownLoad) {
            LOG.i("startDownloadOriginMedia Cancel DownLoad.");
            mIsAlreadyDownload = false;
            return 0;
        }

        // Sampled before the new batch starts, so clearDownloadResource below only releases
        // resources if nothing was running already.
        boolean isDownloading = getDownloadingStatus();
        List<GalleryDownloadMedia> files = CloudMediaDownloadUtils.needDownloadMedias(true, mIsForceDownLoad);
        // When nothing new is fetched, the group flags are reset. If a retry is armed, it is used
        // up and the failed files are tried once. With no files either way, resources are released
        // and 0 is returned.
        if (files.size() == 0) {
            mIsAlreadyDownload = false;
            mIsForceDownLoad = false;
            if (!mIsRetryDownload) {
                LOG.i("count = 0 ,return.");
                clearDownloadResource(isDownloading);
                return 0;
            }
            mIsRetryDownload = false;
            files = CloudMediaDownloadUtils.retryErrorDownloadFiles(true);
            if (files.size() == 0) {
                LOG.i("retry count = 0 ,return.");
                clearDownloadResource(isDownloading);
                return 0;
            }
        } else if (files.size() < 100) {
            mIsAlreadyDownload = false;
        } else {
            GalleryLog.doNothing();
        }

        // Power control and sync flag 32 are taken before the downloads and are released later
        // through clearDownloadResource.
        DownloadPowerControl.getInstance().beginOperation();
        CloudSyncState.setCloudSyncFlag(32);
        int ret = downloadSeparately(files);
        // Only an accepted batch of exactly 100 marks the group as in flight.
        if (ret == 0 && files.size() == 100) {
            mIsAlreadyDownload = true;
        }
        return ret;
    }

    /**
     * Splits the batch by source, and an item that is both from the cloud and from HDC goes into
     * both lists. An empty list counts as result 0 without any call. The method returns 0 when
     * either result is 0, and 1 otherwise, so a batch of only cloud items gives 0 whatever the
     * cloud call returns.
     */
    private int downloadSeparately(List<GalleryDownloadMedia> files) {
        List<FileData> cloudMedias = new ArrayList<FileData>();
        List<HdcFileData> nearMedias = new ArrayList<HdcFileData>();
        for (GalleryDownloadMedia data : files) {
            if (data.isFromCloud()) {
                cloudMedias.add(data.getFileData());
            }
            if (data.isFromHdc()) {
                nearMedias.add(data.getHdcFileData());
            }
        }

        int nearSuccess = (nearMedias.size() > 0) ? HdcSdkProxyHelper.startDownload(nearMedias, mIsForceDownLoad)
                : 0;
        int cloudSuccess = (cloudMedias.size() > 0)
                ? CloudAlbumSdkHelper.downloadFiles(cloudMedias, 0, 2, mIsForceDownLoad, true)
                : 0;

        if (nearSuccess == 0 || cloudSuccess == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Share-media counterpart of startDownloadOriginMedia. It uses the share flags plus the shared
     * cancel flag, and exception plays the role of force. It returns the result of the share
     * download call rather than a 0 or 1.
     */
    public int startDownloadShareOriginMedia(boolean exception) {
        LOG.i("startDownloadShareOriginMedia begin,mAlreadyShareDownload=" + mIsAlreadyShareDownload + " force="
                + exception);
        if (mIsAlreadyShareDownload && !exception) {
            LOG.i("startDownloadShareOriginMedia doing.");
            return 0;
        }
        if (!exception) {
            mIsCancelDownLoad = false;
            mIsShareRetryDownload = true;
        }

        if (exception && mIsCancelDownLoad) {
            LOG.i("Cancel DownLoad.");
            mIsAlreadyShareDownload = false;
            return 0;
        }
        boolean isDownloading = getDownloadingStatus();
        List<GalleryDownloadMedia> files = CloudMediaDownloadUtils.needDownloadMedias(false, mIsShareForceDownLoad);
        if (files.size() == 0) {
            mIsAlreadyShareDownload = false;
            mIsShareForceDownLoad = false;
            if (!mIsShareRetryDownload) {
                LOG.i("startDownloadShareOriginMedia count = 0 ,return.");
                clearDownloadResource(isDownloading);
                return 0;
            }
            mIsShareRetryDownload = false;
            files = CloudMediaDownloadUtils.retryErrorDownloadFiles(false);
            if (files.size() == 0) {
                LOG.i("startDownloadShareOriginMedia retry count = 0 ,return.");
                clearDownloadResource(isDownloading);
                return 0;
            }
        } else if (files.size() < 100) {
            mIsAlreadyShareDownload = false;
        } else {
            GalleryLog.doNothing();
        }

        int count = startDownloadShareFiles(files);
        if (count == 0 && files.size() == 100) {
            mIsAlreadyShareDownload = true;
        }
        return count;
    }

    /**
     * Takes power control and sync flag 32 before handing the batch to the SDK. Each item is
     * passed as the FileData it already is, not through getFileData.
     */
    private int startDownloadShareFiles(List<GalleryDownloadMedia> files) {
        DownloadPowerControl.getInstance().beginOperation();
        CloudSyncState.setCloudSyncFlag(32);
        List<FileData> _shareMedias = new ArrayList<FileData>();
        for (GalleryDownloadMedia data : files) {
            _shareMedias.add(data);
        }
        return CloudAlbumSdkHelper.downloadShareFiles(_shareMedias, 0, 2, mIsShareForceDownLoad, true);
    }

    /**
     * Defaults to true. A bound SDK answers directly. With no SDK, the answer is false only when
     * the smart-store sync switch is open. A RemoteException from the SDK leaves the result true.
     * The result then resets the DownLoadContext strategy, creating a new strategy object on each
     * call.
     */
    public boolean isSupportDownloadFileInfoVersion() {
        boolean ret = true;
        try {
            ICloudAlbumSdk cloudAlbumSdk = CloudAlbumSdkHelper.getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                ret = cloudAlbumSdk.isSupportDownloadFileInfoVersion();
            } else if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                LOG.i("cloud album service not bind and hdc sync is open.");
                ret = false;
            } else {
                LOG.i("cloud album service not bind and hdc sync not bound or closed.");
            }
        } catch (RemoteException e) {
            LOG.e("isSupportDownloadFileInfoVersion error: " + e.getMessage());
        }
        LOG.i("isSupportDownloadFileInfoVersion:" + ret);
        // not supported: handle downloads with the local strategy
        DownLoadContext.getInstance().setDownloadStrategy(!ret);
        return ret;
    }

    /**
     * Builds an IN clause of quoted values by dropping the last comma; for example, 1 and 2 give
     * filestatus in ('1','2'). At least one status is required: with none there is no comma,
     * lastIndexOf returns -1 and deleteCharAt throws.
     */
    public static String getFileStatusParamType(int... downloadStatus) {
        StringBuilder fileStatusType = new StringBuilder("filestatus").append(" in (");
        for (int status : downloadStatus) {
            fileStatusType.append("'").append(status).append("',");
        }
        fileStatusType.deleteCharAt(fileStatusType.lastIndexOf(",")).append(")");
        return fileStatusType.toString();
    }
}
