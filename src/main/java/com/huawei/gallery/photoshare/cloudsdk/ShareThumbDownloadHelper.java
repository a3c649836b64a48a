/*
 * Drives downloads of missing thumbnails and receiver avatars for shared albums. getsInstance
 * lazily builds one instance, the TV subclass on home-vision devices. Each round checks the sync
 * limits, sleeps for high temperature, and queries up to 200 share rows that have no thumb path
 * and are not in the failure list. It converts them to FileData through an overridable hook, keeps
 * those that need downloading, and hands the batch to CloudAlbumSdkHelper.downloadShareFiles.
 * Small thumbs (type 2) are tried before lcd (type 1), and sync flag 16 stays set only when a
 * round actually starts.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.os.Handler;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;

public class ShareThumbDownloadHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("ShareThumbDownloadHelper"));
    /**
     * Created lazily in the synchronized getsInstance, so at most one instance is built.
     */
    private static ShareThumbDownloadHelper sInstance = null;

    public static synchronized ShareThumbDownloadHelper getsInstance() {
        if (sInstance == null) {
            if (ProductShape.isHomeVision()) {
                // tv
                sInstance = new ShareTvThumbDownloadHelper();
            } else {
                // phone or pad
                sInstance = new ShareThumbDownloadHelper();
            }
        }
        return sInstance;
    }

    /**
     * Bit 0x100 of the sync strategy state blocks lcd downloads entirely, and only in that state
     * is the thumb count limit applied. Example: bit set, 500 stored thumbs and a limit of 500
     * gives false for type 2. Any type other than 1 or 2 gives false.
     */
    private boolean checkDownloadLimit(int type) {
        //sync strategy may change
        if (type == 1) {
            if ((CloudSyncState.getSyncStrategyState() & 0x100) != 0) {
                return false;
            }
            int downloadShareLcdCount = GalleryShareFileInfo.queryThumbCount("localBigThumbPath");
            if (downloadShareLcdCount >= CloudSyncPowerSavingUtils.getLimitAllowSyncLcdCount()) {
                LOG.i("share lcd download over limit, stop download");
                return false;
            }
        } else if (type == 2) {
            if ((CloudSyncState.getSyncStrategyState() & 0x100) != 0) {
                int downloadShareThumbCount = GalleryShareFileInfo.queryThumbCount("localThumbPath");
                if (downloadShareThumbCount >= CloudSyncPowerSavingUtils.getLimitAllowSyncThumbCount()) {
                    LOG.i("share thumb download over limit, stop download");
                    return false;
                }
            }
        } else {
            LOG.e("wrong thumb type in download share album thumb");
            return false;
        }
        return true;
    }

    /**
     * lcd is tried only when the thumb attempt returns false. An empty thumb list after filtering
     * returns true, so lcd is not tried in that call.
     */
    protected boolean startDownloadShareAlbumThumb(Handler handler) {
        if (startDownloadShareAlbumThumb(handler, 2) ||
                startDownloadShareAlbumThumb(handler, 1)) {
            return true;
        }
        return false;
    }

    protected boolean startDownloadShareAlbumThumb(Handler handler, int thumbType) {
        if (handler == null || !checkDownloadLimit(thumbType)) {
            return false;
        }

        ThumbDownloadHelper.sleepForHighTemperature("share", thumbType);
        List<FileData> list = new ArrayList<FileData>();
        // False only when the query found no rows. Rows that all drop out in filtering give an
        // empty list instead.
        if (!getDownloadShareAlbumThumbFiles(list, thumbType)) {
            return false;
        }
        LOG.i("download share thumb size=" + list.size() + ", thumbType=" + thumbType);
        // Rows existed but none needed downloading, so message 1001 is sent and the round counts
        // as handled.
        if (list.size() <= 0) {
            handler.sendEmptyMessage(1001);
            return true;
        }

        boolean isSupportMobileDataSync = false;
        // Mobile-data sync is only consulted for small thumbs. lcd downloads always pass false.
        if (thumbType == 2) {
            isSupportMobileDataSync = CloudStateUtils.isSupportMobileDataSync();
        }
        CloudAlbumSdkHelper.DownloadFileExpandInfo expandInfo = new CloudAlbumSdkHelper.DownloadFileExpandInfo(
                thumbType,
                2,
                isSupportMobileDataSync,
                false,
                CloudAlbumSdkCallbackUtils.getShareSession());

        CloudAlbumSdkHelper.downloadShareFiles(list, expandInfo);
        return true;
    }

    // thumb download here
    protected void startDownloadShareThumb(Handler handler) {
        // Flag 16 is set before trying and cleared only when nothing was started, so a started
        // download leaves it set.
        CloudSyncState.setCloudSyncFlag(16);
        if (!startDownloadShareAlbumThumb(handler)) {
            CloudSyncState.clearCloudSyncFlag(16);
        }
    }

    /**
     * Builds " AND fileId NOT IN (...)" from CloudSyncErrorManager's thumb failure string for type
     * 2 and from its lcd failure string for any other type.
     */
    private String getDownloadShareAlbumThumbFailedFileId(int thumbType) {
        return thumbType == 2 ?
                (" AND " + "fileId" +
                        " NOT IN (" + CloudSyncErrorManager.getInstance().getShareThumbFailString() + ")") :
                (" AND " + "fileId" +
                        " NOT IN (" + CloudSyncErrorManager.getInstance().getShareLCDFailString() + ")");
    }

    /**
     * Conversion hook. The TV subclass overrides it to adjust the lcd file id.
     */
    protected FileData getFileDataFromFileInfo(GalleryShareFileInfo fileInfo) {
        return CloudDataConverter.getFileInfo(fileInfo);
    }

    /**
     * Example for type 1: "(localBigThumbPath is NULL OR localBigThumbPath = '') AND fileId IS NOT
     * NULL " followed by errorSelection. Any other type checks localThumbPath instead.
     */
    protected String getSelectionClause(String errorSelection, int thumbType) {
        String selection = "(";
        String thumbPath = thumbType == 1
                ? "localBigThumbPath"
                : "localThumbPath";
        selection += thumbPath + " is NULL OR " + thumbPath + " = '')";
        selection += " AND " + "fileId" + " IS NOT NULL ";
        selection += errorSelection;
        return selection;
    }

    private boolean getDownloadShareAlbumThumbFiles(List<FileData> list, int thumbType) {
        String selection = getSelectionClause(getDownloadShareAlbumThumbFailedFileId(thumbType), thumbType);
        // Ordered by batchId ascending and then createTime descending, with at most 200 rows per
        // round.
        List<GalleryShareFileInfo> queryList = GalleryShareFileInfo.query(selection, null,
                "batchId" + " ASC, " + "createTime" + " DESC",
                200L);
        if (queryList == null || queryList.size() == 0) {
            LOG.e("empty shareFileInfo with null thumb path");
            return false;
        }

        for (int i = 0, n = queryList.size(); i < n; i++) {
            FileData file = getFileDataFromFileInfo(queryList.get(i));
            // Only files for which updateDownloadPath returns false are queued for download.
            if (!CloudAlbumSdkUtils.updateDownloadPath(file, thumbType, -1)) {
                list.add(file);
            }
        }
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileData file : list) {
                LOG.i(" download share thumb fileInfo: " + PrintInfoUtils.getPrintInfo(file));
            }
        }
        return true;
    }

    /**
     * Downloads head pictures for receivers that have a URL but no local picture, newest
     * lastUpdatePicTime first, in one batch after logging each one.
     */
    protected void startDownloadReceiverAvatar() {
        String selection = "(" + "headPictureLocalPath" + " IS NULL" +
                " OR " + "headPictureLocalPath" + "=''" +
                ") AND " + "headPictureUrl" + " IS NOT NULL";
        List<GalleryShareReceiver> receivers = GalleryShareReceiver.query(selection, null,
                "lastUpdatePicTime" + " DESC");
        if (receivers == null || receivers.size() == 0) {
            LOG.i("empty shareReceiver with null head picture local path");
            return;
        }

        List<ShareReceiverData> list = new ArrayList<ShareReceiverData>(receivers.size());
        for (GalleryShareReceiver receiver : receivers) {
            list.add(CloudDataConverter.getShareReceiver(receiver));
        }
        LOG.i("download share receiver avatar size = " + list.size());
        for (int i = 0, n = list.size(); i < n; i++) {
            LOG.i("download share receiver avatar:" + PrintInfoUtils.getPrintInfo(list.get(i)));
        }
        CloudAlbumSdkHelper.downloadAvatar(list);
    }
}
