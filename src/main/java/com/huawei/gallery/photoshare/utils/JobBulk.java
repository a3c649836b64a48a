package com.huawei.gallery.photoshare.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the pictures that the views show for items whose file is not on the phone: the small
 * thumbnails (a bulk of TYPE_THUMB) or the big LCD images (a bulk of TYPE_LCD). Adapters hand it
 * the items they are about to show; it picks those whose picture is missing and asks the cloud
 * album service, the home storage device or the distributed device for them in one request each.
 * The work runs on one background thread shared by all bulks, and a request made with the
 * cancel flag drops the requests of the same bulk that have not run yet, so that only the range
 * the user now looks at is fetched. A picture asked for is not asked for again within a minute.
 */
public class JobBulk {
    public static final int TYPE_THUMB = 1;
    public static final int TYPE_LCD = 2;

    private static final String TAG = "JobBulk";

    /**
     * The picture kinds of the cloud, the home storage device and the distributed devices: 1 the
     * LCD image, 2 the thumbnail.
     */
    private static final int DOWNLOAD_TYPE_LCD = 1;
    private static final int DOWNLOAD_TYPE_THUMB = 2;
    private static final int DOWNLOAD_PRIORITY = 2;
    private static final int CANCEL_PRE_JOB = 1;
    private static final int DATA_SOURCE_DISTRIBUTED = 1;
    private static final long REQUEST_INTERVAL_MS = 60 * 1000L;
    private static final int MAX_RECENT_REQUESTS = 1000;

    private static HandlerThread sJobThread;
    private static Handler sJobHandler;

    private final int mType;

    /**
     * Key of each picture asked for lately and the time it was asked for, oldest first.
     */
    private final Map<String, Long> mRecentRequests = new LinkedHashMap<>();

    JobBulk(int type) {
        mType = type == TYPE_LCD ? TYPE_LCD : TYPE_THUMB;
    }

    /**
     * Fetches the missing pictures of items of the gallery, keeping earlier requests.
     */
    public void reloadImageJob(List<MediaItem> items) {
        reloadImageItemJob(items, new JobParameter(0));
    }

    public void reloadImageItemJob(List<MediaItem> items, JobParameter parameter) {
        if (items == null || items.isEmpty() || parameter == null) {
            return;
        }
        final List<MediaItem> copy = new ArrayList<>(items);
        post(parameter, () -> {
            if (parameter.mDataSourceType == DATA_SOURCE_DISTRIBUTED) {
                requestDistributed(getPaths(copy));
            } else {
                requestItems(copy);
            }
        });
    }

    /**
     * The time line's entry point; its items follow the same rules as reloadImageItemJob.
     */
    public void reloadTimeBucketImageItemJob(List<MediaItem> items, JobParameter parameter) {
        reloadImageItemJob(items, parameter);
    }

    /**
     * Like reloadImageItemJob, for items named by their paths. Paths whose object is not a media
     * item are left out.
     */
    public void reloadImagePathJob(List<Path> paths, JobParameter parameter) {
        if (paths == null || paths.isEmpty() || parameter == null) {
            return;
        }
        final List<Path> copy = new ArrayList<>(paths);
        post(parameter, () -> {
            if (parameter.mDataSourceType == DATA_SOURCE_DISTRIBUTED) {
                requestDistributed(copy);
                return;
            }
            List<MediaItem> items = new ArrayList<>(copy.size());
            for (Path path : copy) {
                MediaObject object = path == null ? null : path.getObject();
                if (object instanceof MediaItem) {
                    items.add((MediaItem) object);
                }
            }
            requestItems(items);
        });
    }

    private void post(JobParameter parameter, Runnable job) {
        Handler handler = getJobHandler();
        if (parameter.mCancelPreJob == CANCEL_PRE_JOB) {
            handler.removeCallbacksAndMessages(this);
        }
        handler.postAtTime(job, this, SystemClock.uptimeMillis());
    }

    private static synchronized Handler getJobHandler() {
        if (sJobHandler == null) {
            sJobThread = new HandlerThread("photoshare-job-bulk");
            sJobThread.start();
            sJobHandler = new Handler(sJobThread.getLooper());
        }
        return sJobHandler;
    }

    private int getDownloadType() {
        return mType == TYPE_LCD ? DOWNLOAD_TYPE_LCD : DOWNLOAD_TYPE_THUMB;
    }

    private static List<Path> getPaths(List<MediaItem> items) {
        List<Path> paths = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            if (item != null && item.getPath() != null) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    private void requestDistributed(List<Path> paths) {
        List<Path> wanted = new ArrayList<>(paths.size());
        for (Path path : paths) {
            if (path != null && isNotAskedLately("distributed:" + path)) {
                wanted.add(path);
            }
        }
        if (!wanted.isEmpty()) {
            GalleryLog.info(TAG, "distributed " + mType + " request size: " + wanted.size());
            DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .checkAndDownloadDistributedThumb(wanted, getDownloadType());
        }
    }

    /**
     * Sorts the items whose picture is missing by where the picture comes from, then asks each
     * source once. Files of a shared album carry no unique id.
     */
    private void requestItems(List<MediaItem> items) {
        List<FileData> generalFiles = new ArrayList<>();
        List<FileData> shareFiles = new ArrayList<>();
        List<HdcFileData> hdcFiles = new ArrayList<>();
        for (MediaItem item : items) {
            if (item == null || hasLocalFile(item)) {
                continue;
            }
            if (item.isContainHdc() && !item.isContainCloud()) {
                HdcFileData hdcFileData = item.getHdcFileInfo();
                if (hdcFileData != null
                        && needsDownload(hdcFileData.getLocalThumbPath(), hdcFileData.getLocalBigThumbPath())
                        && isNotAskedLately("hdc:" + hdcFileData.getUniqueId())) {
                    hdcFiles.add(hdcFileData);
                }
                continue;
            }
            // A file of a general cloud album has a unique id; one of a shared album only its file
            // id. A local item has neither.
            FileData fileData = item.getFileInfo();
            if (fileData == null
                    || (TextUtils.isEmpty(fileData.getUniqueId()) && TextUtils.isEmpty(fileData.getFileId()))) {
                continue;
            }
            if (needsDownload(fileData.getLocalThumbPath(), fileData.getLocalBigThumbPath())
                    && isNotAskedLately(fileData.getAlbumId() + ":" + fileData.getUniqueId() + ":"
                    + fileData.getFileId())) {
                (TextUtils.isEmpty(fileData.getUniqueId()) ? shareFiles : generalFiles).add(fileData);
            }
        }
        int downloadType = getDownloadType();
        if (!generalFiles.isEmpty() && PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            GalleryLog.info(TAG, "cloud " + mType + " request size: " + generalFiles.size());
            CloudAlbumSdkHelper.downloadFiles(generalFiles, downloadType, DOWNLOAD_PRIORITY, false, false);
        }
        if (!shareFiles.isEmpty()) {
            GalleryLog.info(TAG, "share " + mType + " request size: " + shareFiles.size());
            CloudAlbumSdkHelper.downloadShareFiles(shareFiles, downloadType, DOWNLOAD_PRIORITY, false, false);
        }
        if (!hdcFiles.isEmpty() && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.info(TAG, "hdc " + mType + " request size: " + hdcFiles.size());
            HdcSdkProxyHelper.downloadFiles(hdcFiles, downloadType, false, false);
        }
    }

    /**
     * An item whose shown file exists and is not one of the cloud pictures has its original on
     * the phone, which serves every size.
     */
    private static boolean hasLocalFile(MediaItem item) {
        String filePath = item.getFilePath();
        return !TextUtils.isEmpty(filePath) && !PhotoShareUtils.isThumbOrLcdFilePath(filePath)
                && new File(filePath).exists();
    }

    private boolean needsDownload(String thumbPath, String lcdPath) {
        return !isExistingFile(mType == TYPE_LCD ? lcdPath : thumbPath);
    }

    private static boolean isExistingFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private boolean isNotAskedLately(String key) {
        long now = SystemClock.elapsedRealtime();
        synchronized (mRecentRequests) {
            Iterator<Map.Entry<String, Long>> iterator = mRecentRequests.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                if (now - entry.getValue() < REQUEST_INTERVAL_MS
                        && mRecentRequests.size() <= MAX_RECENT_REQUESTS) {
                    break;
                }
                iterator.remove();
            }
            if (mRecentRequests.containsKey(key)) {
                return false;
            }
            mRecentRequests.put(key, now);
            return true;
        }
    }

    /**
     * How a request runs: where its items come from (0 the gallery, 1 a distributed device) and
     * whether it drops the requests of the bulk that have not run yet (cancel flag 1).
     */
    public static class JobParameter {
        final int mDataSourceType;
        final int mCancelPreJob;

        public JobParameter(int cancelPreJob) {
            this(0, cancelPreJob);
        }

        public JobParameter(int dataSourceType, int cancelPreJob) {
            mDataSourceType = dataSourceType;
            mCancelPreJob = cancelPreJob;
        }
    }
}
