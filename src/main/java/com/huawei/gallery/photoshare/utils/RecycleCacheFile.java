/*
 * Removes a fixed set of cache files on a background thread. The files are a photoshare thumbnail
 * database and the image cache files under the app's external data cache directory.
 * deleteCacheFile builds their paths, keeps only the ones that exist as regular files, and submits
 * a FileClean job for them. The job deletes each file in turn.
 */
package com.huawei.gallery.photoshare.utils;

import android.os.Environment;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RecycleCacheFile {

    private static final String TAG = LogTags.getRecycle("RecycleCacheFileUtils");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    private static final int DEFAULT_LIST_SIZE = 4;

    private GalleryApp mApplication;

    public RecycleCacheFile(GalleryApp application) {
        mApplication = application;
    }

    /**
     * Thread-pool job that deletes every path in its list and yields an empty Optional.
     */
    private static class FileClean extends BaseJob<Optional<Void>> {
        private List<String> mFilePath = new ArrayList<String>(DEFAULT_LIST_SIZE);

        /**
         * Keeps the caller's list itself, so the list must not change after submission.
         */
        FileClean(List<String> filePath) {
            mFilePath = filePath;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            // Without a job context nothing is deleted.
            if (jc == null) {
                return Optional.empty();
            }
            for (int i = 0; i < mFilePath.size(); i++) {
                File file = new File(mFilePath.get(i));
                // A failed delete is logged by file name only, and the loop carries on with the
                // remaining paths.
                if (!file.delete()) {
                    LOG.w("delete file fail " + file.getName());
                }
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "delete file";
        }
    }

    public void deleteCacheFile() {
        // The cache directory path is built by string concatenation: the external storage root, a
        // system-dependent segment, then data/<package name>/cache.
        String galleryPath = Environment.getExternalStorageDirectory() + GalleryUtils.getPathBaseOnSys()
                + "data/" + GalleryUtils.getAppPackageName() + "/cache";

        String[] cacheFile = new String[] {
            PhotoShareUtils.getPhotoShareThumbPath() + File.separator + "photoshare_thumbnail.db",
            galleryPath + "/imgcache.0",
            galleryPath + "/imgcache.1",
            galleryPath + "/imgcache.idx",
        };

        List<String> filePath = new ArrayList<String>(DEFAULT_LIST_SIZE);
        for (String file : cacheFile) {
            File file1 = new File(file);
            // Only existing regular files are queued, so missing entries or directories never
            // reach the job.
            if (file1.isFile() && file1.exists()) {
                filePath.add(file);
            }
        }
        // When none of the files exist, no job is submitted.
        if (filePath.size() == 0) {
            return;
        }

        // Returns at once; the deletion runs later on the application's thread pool as a
        // low-frequency job.
        mApplication.getThreadPool().submitLowFrequencyJob(new FileClean(filePath));
    }
}
