/*
 * Fetches thumbnails of remote devices' shared photos in the background through three entry
 * points, each submitting a low-frequency job: album covers for every connected device, the first
 * screen of every album on one device, and the first five screens of one album. Static flags,
 * guarded by two locks for the collections, let each request run once until a reset clears them.
 * Each job reads items through DistributedDataBatchQueryHelper windows, which it releases in
 * finally. It skips items whose thumbnail key PhotoKitHelper already holds and passes the rest to
 * DistributedDataSdkHelper.pullFiles in batches at low priority.
 */
package com.huawei.gallery.distributeshare;

import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.distributed.data.client.DistributedDataProxy;
import com.huawei.distributed.data.client.PhotoKitHelper;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.devicealbum.DeviceAlbumDataAdapter;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DistributedThumbAutoDownloadUtils {
    private static final MyPrinter LOG = new MyPrinter(LogTags
            .getDistributeSharedTag("Data_ThumbDownload"));
    /**
     * Multiplier applied to the active window slide size in the five-screen job.
     */
    private static final int DOWNLOAD_SCREEN_NUM = 5;
    private static final Object DOWNLOAD_FIRST_SCREEN_LOCK = new Object();
    private static final Object DOWNLOAD_FIRST_FIVE_SCREEN_LOCK = new Object();
    /**
     * Set once a cover job is submitted, and cleared only by the reset methods.
     */
    private static boolean sIsAlbumCoverDownloaded = false;
    /**
     * Device ids whose first-screen job has been submitted; read and written only under
     * DOWNLOAD_FIRST_SCREEN_LOCK.
     */
    private static Set<String> sFirstScreenDownloadedSet = new HashSet<>(0);
    /**
     * Maps a device id to the last relativeBucketId whose five-screen job was submitted. Only one
     * album per device is remembered, so switching to another album and back downloads again.
     */
    private static Map<String, String> sFirstFiveScreenDownloadedMap = new HashMap<>(0);

    private DistributedThumbAutoDownloadUtils() {
        // do nothing
    }

    /**
     * Clears all three flags, so every download kind runs again on its next request.
     */
    public static void resetThumbAutoDownloadFlag() {
        // reset album cover downloaded
        sIsAlbumCoverDownloaded = false;
        synchronized (DOWNLOAD_FIRST_SCREEN_LOCK) {
            sFirstScreenDownloadedSet.clear();
        }
        synchronized (DOWNLOAD_FIRST_FIVE_SCREEN_LOCK) {
            sFirstFiveScreenDownloadedMap.clear();
        }
    }

    /**
     * Clears only this device's entries. The album-cover flag spans all devices and stays set.
     */
    public static void resetThumbAutoDownloadFlag(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        synchronized (DOWNLOAD_FIRST_SCREEN_LOCK) {
            sFirstScreenDownloadedSet.remove(deviceId);
        }
        synchronized (DOWNLOAD_FIRST_FIVE_SCREEN_LOCK) {
            sFirstFiveScreenDownloadedMap.remove(deviceId);
        }
    }

    public static void resetAlbumCoverDownloaded() {
        sIsAlbumCoverDownloaded = false;
    }

    /**
     * The flag is set only after submission, so a call with a null app leaves it false and a later
     * call can still submit.
     */
    public static void downloadAllDeviceAlbumCover(final GalleryApp galleryApp) {
        if (sIsAlbumCoverDownloaded) {
            return;
        }
        if (galleryApp == null) {
            return;
        }
        galleryApp.getThreadPool().submitLowFrequencyJob(
                new DownloadAllAlbumCoverThumbJob());
        sIsAlbumCoverDownloaded = true;
    }

    /**
     * The device id is recorded before the null check on galleryApp, so a call with a null app
     * still blocks later calls for that device until a reset.
     */
    public static void downloadAllAlbumFirstScreenThumb(final GalleryApp galleryApp,
            String deviceId) {
        synchronized (DOWNLOAD_FIRST_SCREEN_LOCK) {
            if (sFirstScreenDownloadedSet.contains(deviceId)) {
                return;
            }
            sFirstScreenDownloadedSet.add(deviceId);
        }
        if (galleryApp == null) {
            return;
        }
        galleryApp.getThreadPool().submitLowFrequencyJob(
                new DownloadFirstScreenThumbJob(deviceId));
    }

    /**
     * A repeat call for the same device and album returns early. A different album replaces the
     * stored one and submits a new job.
     */
    public static void downloadAllAlbumFirstFiveScreenThumb(final GalleryApp galleryApp,
            String deviceId, String relativeBucketId) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(relativeBucketId)) {
            LOG.e("empty id! deviceId: " + deviceId + "; relativeBucketId: "
                    + relativeBucketId);
            return;
        }
        synchronized (DOWNLOAD_FIRST_FIVE_SCREEN_LOCK) {
            if (sFirstFiveScreenDownloadedMap.containsKey(deviceId)) {
                String tempAlbumId = sFirstFiveScreenDownloadedMap.get(deviceId);
                if (!TextUtils.isEmpty(tempAlbumId)
                        && tempAlbumId.equals(relativeBucketId)) {
                    return;
                }
            }
            sFirstFiveScreenDownloadedMap.put(deviceId, relativeBucketId);
        }
        if (galleryApp == null) {
            return;
        }
        galleryApp.getThreadPool().submitLowFrequencyJob(
                new DownloadFiveScreenThumbJob(deviceId,
                        relativeBucketId));
    }

    /**
     * Takes the first item of each album as its cover and skips covers whose thumbnail already
     * exists. downloadCount counts albums, not items. For example, with 450 albums a pull happens
     * after albums 200, 400 and 450.
     */
    private static void downloadAllAlbumCover(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        PhotoKitHelper photoKitHelper = new PhotoKitHelper(
                GalleryUtils.getContext());
        List<SharedData> allAlbumResult = getAllAlbumList(deviceId);

        List<SharedData> downloadArray = new ArrayList<>(0);
        LOG.i("download " + allAlbumResult.size() + " album cover");

        int downloadCount = 0;
        int totalCount = 0;
        for (SharedData data : allAlbumResult) {
            downloadCount++;
            totalCount++;
            List<SharedData> coverData = queryCoverShareData(deviceId,
                    data.getAsString("relativeBucketId"));
            for (SharedData shareData : coverData) {
                shareData.put("device_id", deviceId);
                if (isThumbExists(photoKitHelper, shareData, 1)) {
                    continue;
                }
                downloadArray.add(shareData);
            }
            // pull in batches of at most 200 albums, and once more after the last album
            if (totalCount >= allAlbumResult.size()
                    || downloadCount >= 200) {
                downloadCount = 0;
                // Files are pulled for the local device id with type 1, the same type used by the
                // existence check.
                DistributedDataSdkHelper.getsInstance().pullFiles(
                        DistributedDeviceFactory.getInstance().getLocalDeviceId(),
                        1, downloadArray,
                        DistributedDataProxy.TransPriority.LOW);
                downloadArray.clear();
            }
        }
    }

    /**
     * Returns at most the first item of the album's media window, or an empty list when the window
     * cannot be created.
     */
    private static List<SharedData> queryCoverShareData(String deviceId,
            String relativeBucketId) {
        List<SharedData> result = new ArrayList<>(0);
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initMediaWindow(
                    deviceId, relativeBucketId);
            if (sharedDataWindow != null) {
                result = sharedDataWindow.querySharedData(0, 1);
            } else {
                LOG.i("fail to create file window " + deviceId + " : " + relativeBucketId);
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        return result;
    }

    /**
     * Reads up to downloadCount items from the album window, capped by the window's own count, in
     * pages of 50. For example, a realCount of 120 reads (0,50), (50,50) and (100,20).
     */
    private static void downloadPartThumb(String deviceId, String relativeBucketId,
            int downloadCount) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(relativeBucketId)) {
            return;
        }
        List<SharedData> temp = new ArrayList<>(0);
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initMediaWindow(
                    deviceId, relativeBucketId);
            if (sharedDataWindow != null) {
                int tempCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(
                        sharedDataWindow);
                int realCount = downloadCount > tempCount ? tempCount
                        : downloadCount;
                for (int i = 0; i < (realCount); i += 50) {
                    temp.addAll(sharedDataWindow.querySharedData(i,
                            MathUtils.min(realCount - i, 50)));
                }
                LOG.i("downloadPartThumb album " + relativeBucketId
                        + ", count: " + realCount);
            } else {
                LOG.i("fail to create file window " + deviceId + " : " + relativeBucketId);
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        // The list is reversed before download, so the last queried item is handled first.
        Collections.reverse(temp);

        PhotoKitHelper photoKitHelper = new PhotoKitHelper(GalleryUtils.getContext());
        List<SharedData> downloadArray = new ArrayList<>(0);

        int eachDownloadCount = 0;
        int totalCount = 0;
        for (SharedData data : temp) {
            eachDownloadCount++;
            totalCount++;

            data.put("device_id", deviceId);
            if (!isThumbExists(photoKitHelper, data, 1)) {
                downloadArray.add(data);
            }
            // A pull happens after every 36 items and after the last one, so 120 items pull after
            // 36, 72, 108 and 120. Items already cached are not sent but still count toward the
            // 36.
            if ((eachDownloadCount >= 36)
                    || (totalCount >= temp.size())) {
                LOG.i("downloadPartThumb size:" + downloadArray.size());
                eachDownloadCount = 0;
                DistributedDataSdkHelper.getsInstance().pullFiles(
                        DistributedDeviceFactory.getInstance().getLocalDeviceId(),
                        1, downloadArray,
                        DistributedDataProxy.TransPriority.LOW);
                downloadArray.clear();
            }
        }
    }

    /**
     * Pages through the album window 200 entries at a time until its reported count is reached.
     * The window is released in finally even if a query throws.
     */
    private static List<SharedData> getAllAlbumList(String deviceId) {
        List<SharedData> albumList = new ArrayList<>(0);
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initAlbumWindow(
                    deviceId);
            int count = DistributedDataBatchQueryHelper.getInstance().getDataCount(
                    sharedDataWindow);
            for (int i = 0; i < count; i += 200) {
                List<SharedData> tempResult = sharedDataWindow.querySharedData(
                        i, 200);
                albumList.addAll(tempResult);
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        return albumList;
    }

    /**
     * type is passed to PhotoKitHelper.generateKey; every caller in this class passes 1.
     */
    private static boolean isThumbExists(PhotoKitHelper photoKitHelper, SharedData shareData,
            int type) {
        String key = PhotoKitHelper.generateKey(shareData, type);
        boolean isExist = photoKitHelper.hasKey(key);
        return isExist;
    }

    /**
     * For each album of a remote device, downloads as many thumbnails as one active window slide
     * holds. The home device is skipped.
     */
    private static class DownloadFirstScreenThumbJob extends
            BaseJob<Optional<Void>> {
        String mDeviceId;

        DownloadFirstScreenThumbJob(String deviceId) {
            mDeviceId = deviceId;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            if (jobContext == null) {
                return Optional.empty();
            }
            long startTime = System.currentTimeMillis();
            if (DistributedDeviceFactory.getInstance().isHomeDevice(mDeviceId)) {
                return Optional.empty();
            }
            List<SharedData> albumList = getAllAlbumList(mDeviceId);
            LOG.i("downloadAllAlbumFirstScreenThumb " + albumList.size());
            for (SharedData data : albumList) {
                String relativeBucketId = data.getAsString("relativeBucketId");
                downloadPartThumb(mDeviceId, relativeBucketId,
                        DeviceAlbumDataAdapter.getActiveWindowSlide());
            }
            long cost = System.currentTimeMillis() - startTime;
            LOG.i("downloadAllAlbumFirstScreenThumb cost:" + cost);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "download first screen thumb";
        }
    }

    /**
     * Downloads DOWNLOAD_SCREEN_NUM times the active window slide for one album. For example, a
     * slide of 40 requests 200 items, then capped by the album's size.
     */
    private static class DownloadFiveScreenThumbJob extends
            BaseJob<Optional<Void>> {
        String mDeviceId;
        String mRelativeBucketId;

        DownloadFiveScreenThumbJob(String deviceId, String relativeBucketId) {
            mDeviceId = deviceId;
            mRelativeBucketId = relativeBucketId;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            if (jobContext == null) {
                return Optional.empty();
            }
            if (DistributedDeviceFactory.getInstance().isHomeDevice(mDeviceId)) {
                return Optional.empty();
            }
            long startTime = System.currentTimeMillis();
            LOG.i("downloadAllAlbumFirstFiveScreenThumb " + mRelativeBucketId);
            downloadPartThumb(
                    mDeviceId,
                    mRelativeBucketId,
                    DeviceAlbumDataAdapter.getActiveWindowSlide()
                            * DOWNLOAD_SCREEN_NUM);
            long cost = System.currentTimeMillis() - startTime;
            LOG.i("downloadAllAlbumFirstFiveScreenThumb cost:" + cost);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "download first five screen thumb";
        }
    }

    /**
     * Reads the connected device list when it runs. A device that connects later is covered only
     * after the flag is reset and a new job is submitted.
     */
    private static class DownloadAllAlbumCoverThumbJob extends
            BaseJob<Optional<Void>> {
        DownloadAllAlbumCoverThumbJob() {
            // do nothing
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            if (jobContext == null) {
                return Optional.empty();
            }
            long startTime = System.currentTimeMillis();
            List<String> deviceList = DistributedDataSyncHelper
                    .getConnectedDeviceIdList();
            for (String deviceId : deviceList) {
                LOG.i("downloadAllAlbumCover " + deviceId);
                downloadAllAlbumCover(deviceId);
            }
            long cost = System.currentTimeMillis() - startTime;
            LOG.i("downloadAllDeviceAlbumCover cost:" + cost);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "download all album cover thumb";
        }
    }
}
