/*
 * Turns lists of HdcFileData into download requests for the HdcSdkProxy singleton, and handles a
 * few related HDC tasks. For the download methods, each file is wrapped in a GalleryDownloadMedia
 * record, and the records are inserted into the download table through CloudMediaDownloadUtils.
 * The same files then go to the SDK along with a DownloadOption. Large sets are inserted in pages
 * of 100 before one origin download run is started. The class also cancels downloads, fetches and
 * stores the device id once, forwards sync begin and end to FirstHdcSyncPowerControl, and builds
 * local original paths for files placed on internal storage.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.dft.hdc.HdcDftUtil;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkUtils;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.FirstHdcSyncPowerControl;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.nemo.sdk.vo.DownloadOption;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HdcSdkProxyHelper {
    /**
     * The same value 1 is used as the force flag on table records and as the second DownloadOption
     * argument in most of the SDK calls below.
     */
    private static final int FORCE_DOWNLOAD = 1;

    public static final String SELECTION_SHARE = "hash =? and shareid =? ";
    public static final String HOME_STORAGE_JUMP_TAG_MAIN = "0x01";
    public static final String HOME_STORAGE_JUMP_TAG_BACKUP = "0x02";
    public static final String HOME_STORAGE_JUMP_TAG_CLEAR = "0x03";
    public static final String HOME_STORAGE_JUMP_TAG_MY = "0x04";
    public static final String HOME_STORAGE_JUMP_TAG_CLOUD_PHOTOS = "0x05";

    private static final String TAG = LogTags.getHdcTag("HdcSdkProxyHelper");

    /**
     * Returns 1 for a null list and leaves the table untouched. Otherwise each record gets
     * data_source 1, a force flag of 1 or 0, and its priority field set from type. The rows are
     * inserted before the SDK call, so they already exist when the download starts. The return
     * value is the SDK's error code.
     */
    public static int downloadOriginalFiles(List<HdcFileData> fileList, int priority, int type,
            boolean isForce, boolean isAutoRetry) {
        if (fileList == null) {
            GalleryLog.error(TAG, "in HDC downloadOriginalFiles : file is null");
            return 1;
        }
        List<GalleryDownloadMedia> downloads = new ArrayList<>(fileList.size());
        for (HdcFileData fileData : fileList) {
            GalleryDownloadMedia galleryDownloadMedia = new GalleryDownloadMedia(fileData);
            updateDownloadType(galleryDownloadMedia);
            galleryDownloadMedia.setForceDownload(isForce ? FORCE_DOWNLOAD : 0);
            galleryDownloadMedia.setPriority(type);
            downloads.add(galleryDownloadMedia);
        }
        // The insert result is not checked, so the SDK download is requested even if this insert
        // fails.
        CloudMediaDownloadUtils.insertDownloadFiles(downloads, type, isForce, true);
        DownloadOption downloadOption = new DownloadOption(priority, FORCE_DOWNLOAD, isForce, isAutoRetry);
        return HdcSdkProxy.getInstance().downloadFiles(fileList, downloadOption);
    }

    /**
     * Writes data_source = 1 into the record's own values and applies them back through update.
     */
    private static void updateDownloadType(GalleryDownloadMedia media) {
        ContentValues values = media.getValues();
        values.put("data_source", 1);
        media.update(values);
    }

    /**
     * Skips the download table entirely and reports success only when the SDK returns 0.
     */
    public static boolean downloadFiles(List<HdcFileData> fileDatas, int priority, boolean isForce,
            boolean isDirect) {
        DownloadOption downloadOption = new DownloadOption(priority, FORCE_DOWNLOAD, isForce, isDirect);
        return HdcSdkProxy.getInstance().downloadFiles(fileDatas, downloadOption) == 0;
    }

    /**
     * Inserts the files into the download table page by page and starts downloading the originals.
     * @param allHdcFiles
     * @param forceDownload
     * @param priority
     * @return int errorCode
     */
    public static int startHdcBatchDownload(List<HdcFileData> allHdcFiles,
                boolean forceDownload, int priority) {
        // A null list returns 1 before anything is inserted or started.
        if (allHdcFiles == null) {
            return 1;
        }
        int allCount = allHdcFiles.size();
        int pageSize = 100;
        // Example: 250 files give page = 2, so subLists [0,100) and [100,200) are inserted, then
        // left = 50 covers [200,250). An empty list inserts nothing but still starts the download
        // run.
        int page = allCount / pageSize;
        // Computed once before any page is inserted, so every page receives the same value as its
        // priority argument.
        boolean hasSyncItems = GalleryDownloadMedia.getMediaCount(PhotoShareUtils.SYNCED_ITEM_CLAUSE) > 0;
        for (int i = 0; i < page; i++) {
            insertDownloadFiles(allHdcFiles.subList(i * pageSize, (i + 1) * pageSize),forceDownload,
                    2, hasSyncItems);
        }
        int left = allCount % pageSize;
        if (left != 0) {
            insertDownloadFiles(allHdcFiles.subList(allCount - left, allCount),forceDownload,
                    2, hasSyncItems);
        }
        // The download run starts only after all pages are in the table. When the policy says
        // downloads are controlled, the cloud state change is applied afterwards.
        DownloadProgress.getInstance().setIsPhotoPage(false);
        int errorCode = CloudMediaDownloadHelp.getInstance().startDownloadOriginMedia(false);
        if (HdcSyncControlPolicy.getInstance().shouldControlDownload()) {
            DownLoadContext.getInstance().dealCloudStateChange(1, 1, false);
        }
        return errorCode;
    }

    /**
     * Returns -1 for a null list. Unlike downloadOriginalFiles, it neither sets data_source nor a
     * priority on the records. The force flag is written only when isForce is true, so otherwise
     * the record keeps its default.
     */
    public static int insertDownloadFiles(List<HdcFileData> fileInfoArrayList,
            boolean isForce, int dataSourceType,
            boolean priority) {
        if (null == fileInfoArrayList) {
            GalleryLog.error(TAG,
                    "in insertDownloadFiles(List<FileData>, boolean, int, int, boolean) : fileInfoArrayList is null");
            return -1;
        }

        List<GalleryDownloadMedia> downloadList = new ArrayList<>(
                fileInfoArrayList.size());
        int listSize = fileInfoArrayList.size();
        for (int i = 0; i < listSize; i++) {
            GalleryDownloadMedia galleryDownloadMedia = new GalleryDownloadMedia(
                    fileInfoArrayList.get(i));
            if (isForce) {
                galleryDownloadMedia.setForceDownload(FORCE_DOWNLOAD);
            }
            downloadList.add(galleryDownloadMedia);
        }
        return CloudMediaDownloadUtils.insertDownloadFiles(downloadList, dataSourceType, isForce, priority);
    }

    /**
     * 启动下载
     * @param fileDatas
     * @param isForce
     * @return int errorCode
     */
    public static int startDownload(List<HdcFileData> fileDatas, boolean isForce) {
        // Differs from startHdcDownload only in its second DownloadOption argument, which is 0
        // here instead of FORCE_DOWNLOAD.
        DownloadOption downloadOption = new DownloadOption(0, 0, isForce, true);
        return HdcSdkProxy.getInstance().downloadFiles(fileDatas, downloadOption);
    }

    /**
     * Cancels the running or waiting download tasks of the given media.
     * @param fileMedias
     * @return int errorCode
     */
    public static int cancelDownload(List<GalleryDownloadMedia> fileMedias) {
        // fileMedias must not be null. Its HdcFileData entries are collected in the same order
        // before being passed to the SDK.
        List<HdcFileData> fileInfos = new ArrayList<>(fileMedias.size());
        for (int i = 0; i < fileMedias.size(); i++) {
            fileInfos.add(fileMedias.get(i).getHdcFileData());
        }
        return HdcSdkProxy.getInstance().cancelDownload(fileInfos, 0);
    }

    /**
     * startHdcDownload : starts downloading the given files through the HDC SDK
     * @param fileDatas
     * @param isForce
     * @return int errorCode
     */
    public static int startHdcDownload(List<HdcFileData> fileDatas, boolean isForce) {
        DownloadOption downloadOption = new DownloadOption(0, FORCE_DOWNLOAD, isForce, true);
        return HdcSdkProxy.getInstance().downloadFiles(fileDatas, downloadOption);
    }

    public static int cancelHdcDownload(List<HdcFileData> fileDatas) {
        return HdcSdkProxy.getInstance().cancelDownload(fileDatas, 0);
    }

    /**
     * Fetches the id remotely only when a context exists and no id is stored yet. An empty result
     * is logged and reported, and nothing is stored, so the next call tries again.
     */
    public static void initHdcDeviceId() {
        if (GalleryUtils.getContext() == null) {
            return;
        }
        String deviceId = HdcSyncStateUtils.getHdcDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return;
        }
        GalleryLog.info(TAG, "initHdcDeviceId start");
        Optional<String> hdcDeviceId = HdcSdkProxy.getInstance().getHdcDeviceIdFromRemote();
        if (!hdcDeviceId.isPresent()) {
            GalleryLog.error(TAG, "initHdcDeviceId with empty");
            HdcDftUtil.getInstance().reportHdcDft(907015715, "initHdcDeviceId with empty");
            return;
        }
        HdcSyncStateUtils.setHdcDeviceId(hdcDeviceId.get());
    }

    /**
     * 告知定制框架，正在同步数据
     */
    public static void tellPowerGenieStartSync() {
        FirstHdcSyncPowerControl.getInstance().beginOperation();
    }

    /**
     * 告知定制框架，同步数据结束
     */
    public static void tellPowerGenieStopSync() {
        FirstHdcSyncPowerControl.getInstance().endOperation();
    }

    /**
     * 检测定制框架，是否允许HDC 下载
     */
    public static boolean isPowerGenieDoing() {
        return FirstHdcSyncPowerControl.getInstance().isDoing();
    }

    /**
     * A null or empty list does nothing. Each file is otherwise resolved on its own.
     */
    public static void updateDownloadPath(List<HdcFileData> fileData, int storagePos) {
        if (fileData != null && fileData.size() > 0) {
            for (HdcFileData data : fileData) {
                updateDownloadPath(data, storagePos);
            }
        }
    }

    private static void updateDownloadPath(HdcFileData data, int storagePos) {
        // Only storagePos 0 sets a path. Any other value leaves the data unchanged.
        switch(storagePos) {
            case 0:
                updateDownloadPathForInternal(data);
                break;
            default:
                break;
        }
    }

    /**
     * Returns early, with the local path unset, when either the data or the internal storage is
     * missing. The root folder is chosen from the file size, the internal path and the outer
     * storages mounted for the current user.
     */
    private static void updateDownloadPathForInternal(HdcFileData data) {
        GalleryStorage internalStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (data == null || internalStorage == null) {
            GalleryLog.error(TAG, "updateDownloadPath with empty data");
            return;
        }
        String innerStoragePath = internalStorage.getPath();
        ArrayList<GalleryStorage> sdStorageList = GalleryStorageManager.getInstance()
                .getOuterGalleryStorageListMountedOnCurrentUser();
        long localSize = data.getSize();
        String basePath = CloudAlbumSdkUtils.getDownloadRootPath(localSize, innerStoragePath, sdStorageList);
        handleOrigin(data, basePath);
    }

    /**
     * Leaves the local path unset when the relative path or display name is empty, or when either
     * one contains a ".." segment.
     */
    private static void handleOrigin(HdcFileData data, String basePath) {
        String relativePath = data.getRelativePath();
        String displayName = data.getDisplayName();
        if (checkEmpty(relativePath, data)) {
            return;
        }
        if (checkEmpty(displayName, data)) {
            return;
        }
        if (hasParentSegment(relativePath) || hasParentSegment(displayName)) {
            GalleryLog.error(TAG, "error fileData path " + PrintInfoUtils.getPrintInfo(data));
            return;
        }
        // No separator is added between basePath and relativePath. Example: basePath "/root/",
        // relative "DCIM/Camera" and name "a.jpg" give "/root/DCIM/Camera/a.jpg".
        String path = basePath.concat(relativePath).concat("/").concat(displayName);
        File file = new File(path);
        // The folder is created before the absolute path is recorded on the data.
        CloudAlbumSdkUtils.mkFolder(file);
        data.setLocalOriginalPath(file.getAbsolutePath());
    }

    /**
     * Checks whole segments only. For example, "a/../b" returns true, while "a..b" returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the file's print info and returns true for a null or empty value.
     */
    private static boolean checkEmpty(String value, HdcFileData data) {
        if (TextUtils.isEmpty(value)) {
            GalleryLog.error(TAG, "error fileData " + PrintInfoUtils.getPrintInfo(data));
            return true;
        }
        return false;
    }
}
