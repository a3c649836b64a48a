/*
 * Saves shared media to local storage. downloadMedia turns Paths into Downloadable items on a
 * thread pool, then downloadItems checks free space, tells the View to start and hands the list to
 * a FileHelper download task. The task reports back through DownloadListener, which forwards
 * progress as whole percentages and, at the end, success and failure counts. pause, resume and
 * cancel act on the single current task, which the View's cancel dialog drives.
 */
package com.huawei.gallery.feature.distributeshare.download;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.util.FileHelper;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Downloader for distribute share. This class is not thread safe.
 */
public final class DistributeShareDownloader {
    public static final long PROGRESS_COMPLETE = 100L;
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareDownloader");

    private final View mView;
    private final DataManager mDataManager;
    private final ThreadPool mThreadPool;

    /**
     * Current task; null until the first downloadItems, and replaced by each later one.
     */
    private FileHelper.FileDownloadTask mFileDownloadTask;

    public DistributeShareDownloader(ThreadPool threadPool, DataManager dataManager, View view) {
        mThreadPool = threadPool;
        mDataManager = dataManager;
        mView = view;
    }

    private long calculateSize(List<Downloadable> listFiles) {
        // For example, three files of 2, 5 and 1 MB give a need of 8 MB.
        long totalSize = 0;
        for (Downloadable fp : listFiles) {
            totalSize += fp.getSize();
        }
        return totalSize;
    }

    /**
     * download media
     *
     * @param pathList pathList
     */
    public void downloadMedia(List<Path> pathList) {
        // A null pool or a null or empty list does nothing, and the View is not told.
        if (mThreadPool == null || isEmpty(pathList)) {
            GalleryLog.debug(TAG, "invalid mThreadPool or file");
            return;
        }
        // Conversion runs on the pool, and its result, even an empty one, is passed to
        // downloadItems.
        mThreadPool.submit(new Path2DownloadableJob(pathList), future -> downloadItems(future.get()));
    }

    /**
     * download items
     *
     * @param fileList fileList
     */
    public void downloadItems(List<Downloadable> fileList) {
        if (isEmpty(fileList)) {
            GalleryLog.debug(TAG, "invalid file");
            return;
        }
        long totalSize = calculateSize(fileList);
        // The whole batch is checked at once; if it does not fit, nothing downloads, a failure is
        // reported for every item and the View shows the storage message.
        if (!FileHelper.hasSpaceForSize(totalSize, FileHelper.DOWNLOAD_PATH)) {
            GalleryLog.debug(TAG, "Not enough space, required: " + totalSize);
            ReporterUtils.SaveToLocalResult.FAILED.report(0, 0, fileList.size());
            mView.showInsufficientStorage();
            return;
        }
        mView.showStartDownload(this);
        GalleryLog.debug(TAG, "start to download " + fileList.size());
        // Any earlier task is cancelled before the reference is replaced, so pause, resume and
        // cancel always reach only the newest one.
        cancel();
        mFileDownloadTask = FileHelper.getInstance().downloadFiles(fileList, new DownloadListener());
    }

    /**
     * cancel
     */
    public void cancel() {
        // Does nothing before the first download starts, and the same holds for pause and resume.
        if (mFileDownloadTask != null) {
            GalleryLog.debug(TAG, "cancel downloading job");
            mFileDownloadTask.cancel();
        }
    }

    /**
     * pause
     */
    public void pause() {
        if (mFileDownloadTask != null) {
            GalleryLog.debug(TAG, "pause downloading job");
            mFileDownloadTask.pause();
        }
    }

    /**
     * resume
     */
    public void resume() {
        if (mFileDownloadTask != null) {
            GalleryLog.debug(TAG, "resume downloading job");
            mFileDownloadTask.resume();
        }
    }

    private boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Converts the paths to the corresponding list of downloadable items
     **/
    private class Path2DownloadableJob extends BaseJob<List<Downloadable>> {
        private List<Path> mDownloadList;

        Path2DownloadableJob(List<Path> downloadList) {
            mDownloadList = downloadList;
        }

        @Override
        public List<Downloadable> run(ThreadPool.JobContext jobContext) {
            Getter getter = new Getter(mDataManager);
            List<Downloadable> fileList = new ArrayList<>(mDownloadList.size());
            for (Path path : mDownloadList) {
                // Paths that cannot be resolved, or that resolve to non-Downloadable objects, are
                // skipped. The result can therefore be shorter than the input, or empty.
                Downloadable file = getter.get(path).orElse(null);
                if (file == null) {
                    continue;
                }
                fileList.add(file);
            }
            return fileList;
        }

        @Override
        public String workContent() {
            return "Change Path to Downloadable";
        }
    }

    /**
     * Get Downloadable from Path
     **/
    private static class Getter {
        private DataManager mDataManager;

        Getter(DataManager dataManager) {
            mDataManager = dataManager;
        }

        Optional<Downloadable> get(final Path path) {
            MediaObject mediaObject;
            // Without a DataManager the Path resolves itself; otherwise the lookup goes through
            // the manager.
            if (mDataManager == null) {
                mediaObject = path.getObject();
            } else {
                mediaObject = mDataManager.getMediaObject(path).orElse(null);
            }
            if (mediaObject instanceof Downloadable) {
                return Optional.of((Downloadable)mediaObject);
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * For show download
     **/
    public interface View {
        void showStartDownload(DistributeShareDownloader need);

        void updateProgress(int progress);

        void showFinishDownload(int successCount, int failCount);

        void showSuccessItem();

        void showFailItem();

        void showInsufficientStorage();
    }

    /**
     * For record download progress
     **/
    private class DownloadListener implements Downloadable.DownloadProgressListener {
        DownloadListener() {
        }

        @Override
        public void onProgress(Downloadable.Progress progress) {
            if (progress == null) {
                return;
            }
            // The value is scaled by 100 and truncated, so 0.734 becomes 73. The View closes its
            // dialog only on exactly 100.
            mView.updateProgress((int)(progress.getPercentage() * 100));
        }

        @Override
        public void onItemDownloadFail(Downloadable downloadable) {
            // A null item is still passed on to the View, without logging.
            if (downloadable != null) {
                GalleryLog.debug(TAG, "download failed: " + LogUtils.garbleFileName(downloadable.getFileName()));
            }
            mView.showFailItem();
        }

        @Override
        public void onItemDownloadSuccess(Downloadable downloadable) {
            if (downloadable != null) {
                GalleryLog.debug(TAG, "download success: " + LogUtils.garbleFileName(downloadable.getFileName()));
            }
            mView.showSuccessItem();
        }

        @Override
        public void onFinish(Downloadable.Progress progress) {
            List<Downloadable> fileList = progress.getFiles();
            List<Long> originSizeList = progress.getFileSizes();
            List<Long> downloadedList = progress.getDownloadedSizes();
            int downloadedLen = downloadedList.size();
            int successCount = 0;
            int failCount = 0;
            // Files are matched by index to their expected and downloaded sizes. For example,
            // sizes [10, 20, 30] against downloaded [10, 15] give 1 success and 2 failures.
            for (int i = 0, len = fileList.size(); i < len; i++) {
                if (i < downloadedLen) {
                    if (originSizeList.get(i).equals(downloadedList.get(i))) {
                        ++successCount;
                        continue;
                    }
                } else {
                    // A file with no downloaded size entry is counted as a failure.
                    GalleryLog.warning(TAG, "illegal state. cant find size for "
                            + LogUtils.garbleFileName(fileList.get(i).getFileName()));
                }
                ++failCount;
            }
            mView.showFinishDownload(successCount, failCount);
        }
    }
}
