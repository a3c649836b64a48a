/*
 * Transcodes media items through the SDK wrapper on a single background HandlerThread, either one
 * item from a media set or every eligible item in a selection. Each doTrans call clears pending
 * messages, cancels this controller's previous Job and posts a new one, which the handler thread
 * then runs to completion. For each file, a Job deletes the temporary output path saved by the
 * previous run, derives a new "_SDR" temporary path, saves it to shared preferences and hands
 * everything to doTranscode with a callback that carries the updaters, file counts and cancel
 * flag. Cancellation is a volatile flag checked between steps, and stop also stops the SDK.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class CuvaHdrTransController {
    /**
     * max process value.
     */
    public static final int MAX_PROCESS_VALUE = 100;
    static final String TAG = LogTags.getAppTag(CuvaHdrTransController.class.getSimpleName());
    /**
     * cuva trans temporary mp4 file path.
     */
    private static final String SHAREPREFERENCE_CUVATRANS_TEMPORARY_FILE_PATH = "cuva_trans_temporary_filepath";
    /**
     * A single-item Job reports progress against a total of one file.
     */
    private static final int SINGLE_FILE_PROCESS_SIZES = 1;

    /**
     * These are static, so every controller instance shares one thread, and jobs from all
     * instances run one after another.
     */
    private static Handler sThreadHandler = null;
    private static HandlerThread sHandlerThread = null;

    private final Context mContext;
    private final CuvaHdrTransSdkWapper mCuvaHdrSdk;
    /**
     * This is the latest Job posted by this controller, and the only one that cancel and stop act
     * on.
     */
    private Job mJob;

    public CuvaHdrTransController(Context context) {
        mContext = context;
        mCuvaHdrSdk = new CuvaHdrTransSdkWapper(mContext);
        initController();
    }

    /**
     * It is synchronized so that constructors racing on different threads create the thread and
     * handler only once.
     */
    private static synchronized void initController() {
        if (sThreadHandler == null) {
            initHandleThread();
        }
    }

    private static void initHandleThread() {
        sHandlerThread = new HandlerThread("CuvaHdrTransThread");
        sHandlerThread.start();
        // Messages without a Job are ignored. Job.run executes inline on the looper, so a queued
        // job starts only after the current run returns.
        sThreadHandler = new Handler(sHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!(msg.obj instanceof Job)) {
                    return;
                }
                ((Job) msg.obj).run();
                GalleryLog.debug(TAG, "message return.");
            }
        };
    }

    /**
     * do cuva trans from photo browser scene, single file.
     *
     * @param item source file item.
     * @param set media set of the source item.
     * @param updater callback for CuvaHdrProcessUpdater.
     */
    public void doTrans(MediaItem item, MediaSet set, CuvaHdrProcessUpdater updater) {
        // This drops queued, not-yet-started messages on the shared handler, then flags the
        // running Job. An in-progress doTranscode is not interrupted by the flag.
        sThreadHandler.removeCallbacksAndMessages(null);
        if (mJob != null) {
            mJob.cancel();
        }
        mJob = new Job(item, set, updater);
        Message msg = sThreadHandler.obtainMessage(0, mJob);
        sThreadHandler.sendMessage(msg);
    }

    /**
     * do cuva trans from grid scene, multiple file.
     *
     * @param manager selection manager.
     * @param dataManager DataManager
     * @param updater callback for CuvaHdrProcessMutiUpdater.
     */
    public void doTrans(SelectionManager manager, DataManager dataManager,
                        CuvaHdrProcessMutiUpdater updater) {
        sThreadHandler.removeCallbacksAndMessages(null);
        if (mJob != null) {
            mJob.cancel();
        }
        mJob = new Job(manager, dataManager, updater);
        Message msg = sThreadHandler.obtainMessage(0, mJob);
        sThreadHandler.sendMessage(msg);
    }

    /**
     * stop cuva trans thread.
     */
    public void stop() {
        sThreadHandler.removeCallbacksAndMessages(null);
        // The SDK is stopped as well, because the cancel flag alone cannot end a transcode that
        // has already started.
        mCuvaHdrSdk.stop();
        if (mJob != null) {
            mJob.cancel();
        }
    }

    /**
     * cancel Job.
     */
    public static class JobCancel {
        /**
         * It is volatile because cancel is called from the caller's thread while the handler
         * thread reads the flag.
         */
        private volatile boolean mIsCancelled = false;

        /**
         * get mIsCancelled.
         *
         * @return true or false.
         */
        public boolean isCancelled() {
            return mIsCancelled;
        }

        /**
         * set mIsCancelled to be true.
         */
        public void cancel() {
            mIsCancelled = true;
        }
    }

    /**
     * cuva trans job, run on the trans thread.
     */
    class Job {
        /**
         * The constructor used decides the mode: a null mSelectionManager means single-item mode,
         * using mItem, mMediaSet and mSingleUpdater.
         */
        private MediaItem mItem;
        private MediaSet mMediaSet;
        private DataManager mDataManager;
        private SelectionManager mSelectionManager = null;
        private CuvaHdrProcessMutiUpdater mMultiUpdater = null;
        private CuvaHdrProcessUpdater mSingleUpdater = null;
        /**
         * Both counters are copied into each file's callback for progress. mCompleteFiles counts
         * every file attempted, including skipped ones.
         */
        private int mTotalFiles;
        private int mCompleteFiles;
        private final JobCancel mJobCancel = new JobCancel();

        public Job(SelectionManager manager, DataManager dataManager, CuvaHdrProcessMutiUpdater updater) {
            mSelectionManager = manager;
            mDataManager = dataManager;
            mMultiUpdater = updater;
        }

        public Job(MediaItem item, MediaSet set, CuvaHdrProcessUpdater updater) {
            mItem = item;
            mSingleUpdater = updater;
            mMediaSet = set;
        }

        /**
         * do or cancel job.
         */
        public void run() {
            if (mSelectionManager == null) {
                mTotalFiles = SINGLE_FILE_PROCESS_SIZES;
                // A skipped file gets no callback; the job reports its failure as the callback would.
                if (!transFile(mItem) && !mJobCancel.isCancelled()) {
                    // The cast picks the Path overload of onFinish, so the presenter gets a null
                    // path.
                    mSingleUpdater.onFinish((Path) null);
                }
            } else {
                transFiles();
            }
        }

        /**
         * do cancel.
         */
        public void cancel() {
            // This writes the shared JobCancel flag directly, which has the same effect as
            // mJobCancel.cancel().
            mJobCancel.mIsCancelled = true;
        }

        /**
         * Cancellation is checked before each costly step. Once doTranscode has started, only
         * mCuvaHdrSdk.stop() can end it. Returns false when the file is skipped before the
         * transcode, so that no callback reports its end.
         */
        private boolean transFile(MediaItem item) {
            if (mJobCancel.isCancelled()) {
                GalleryLog.debug(TAG, "job is cancelled: " + this);
                return false;
            }
            // pre file works.
            Optional<String> optionalPath = preFileWorks(item);
            if (!optionalPath.isPresent()) {
                return false;
            }
            if (mJobCancel.isCancelled()) {
                GalleryLog.debug(TAG, "job is cancelled: " + this);
                return false;
            }
            String path = optionalPath.get();
            // The content URI goes to both the callback and doTranscode. Without it the file is
            // skipped.
            Optional<Uri> optionalUri = item.getContentUri();
            if (!optionalUri.isPresent()) {
                GalleryLog.error(TAG, "uri is error.");
                return false;
            }
            CuvaHdrTransSdkCallback callback = new CuvaHdrTransSdkCallback.Builder(mContext)
                .setContentUri(optionalUri.get())
                .setMediaItem(item)
                .setMediaSet(mMediaSet)
                .setOutputPath(path)
                .setMultiUpdater(mMultiUpdater)
                .setSingleUpdater(mSingleUpdater)
                .setJobCancel(mJobCancel)
                .setTotalFiles(mTotalFiles)
                .setCompleteFiles(mCompleteFiles)
                .build();
            long transTime = System.currentTimeMillis();
            if (mJobCancel.isCancelled()) {
                GalleryLog.debug(TAG, "job is cancelled: " + this);
                return false;
            }
            GalleryLog.debug(TAG, "doTranscode start, uri:" + optionalUri);
            mCuvaHdrSdk.doTranscode(optionalUri.get(), path, callback);
            GalleryLog.debug(TAG,
                "doTranscode end, costTime: " + (System.currentTimeMillis() - transTime));
            return true;
        }

        /**
         * Example: a source of ".../clip.mp4" yields ".../clip_SDR.mp4" passed through
         * toTemporaryFilePath. If that non-temporary "_SDR" file already exists, a suffix in the
         * pattern "_yyyyMMdd_HHmmss" is inserted before the extension. A path whose last dot is at
         * index 0, or that has no dot, yields an empty result.
         */
        private Optional<String> preFileWorks(MediaItem item) {
            // delete old file in sharepreference.
            String oldPath = SharePreferenceUtils.getString(mContext,
                SHAREPREFERENCE_CUVATRANS_TEMPORARY_FILE_PATH, "");
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                if (oldFile.delete()) {
                    GalleryLog.debug(TAG, "delete cuva trans temporary file.");
                } else {
                    GalleryLog.debug(TAG, "cuva hdr trans temporary File delete error.");
                }
            }
            // make new tempory file path for mp4 to sdr video.
            String oldVideoPath = item.getFilePath();
            int index = oldVideoPath.lastIndexOf('.');
            if (index > 0) {
                String newPath = oldVideoPath.substring(0, index)
                    + "_SDR"
                    + oldVideoPath.substring(index);
                String newTemporaryFile = CuvaHdrTransUtils.toTemporaryFilePath(newPath);

                File file = new File(newPath);
                // The collision check looks at the plain "_SDR" path, not at the temporary path
                // derived from it.
                if (file.exists()) {
                    DateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault());
                    String date = dateFormat.format(new Date(System.currentTimeMillis()));
                    newTemporaryFile = CuvaHdrTransUtils.toTemporaryFilePath(oldVideoPath.substring(0, index)
                        + "_SDR" + date + oldVideoPath.substring(index));
                }
                // The path is recorded before the transcode starts, so the next call can delete it
                // even if this run never completes.
                SharePreferenceUtils.putString(mContext,
                    SHAREPREFERENCE_CUVATRANS_TEMPORARY_FILE_PATH, newTemporaryFile);
                return Optional.of(newTemporaryFile);
            } else {
                GalleryLog.error(TAG, "filePath trans error. file: "
                    + LogUtils.garbleFilePath(oldVideoPath));
                return Optional.empty();
            }
        }

        /**
         * Eligible items are collected first so mTotalFiles is known before the first file reports
         * progress. Objects that are not MediaItems, and items failing isCuvaTransMenuDisplay, are
         * skipped without notice. When no file is left to transcode, or the last one is skipped, no
         * callback ends the job, so the job ends it itself.
         */
        private void transFiles() {
            // selection manager empty.
            ArrayList selected = mSelectionManager.getSelected(true);
            // An empty selection, or a job cancelled at this point, returns without calling
            // onFinish.
            if (selected.isEmpty() || mJobCancel.isCancelled()) {
                GalleryLog.debug(TAG, "convertHdrVideo select none: " + mJobCancel.isCancelled());
                return;
            }
            List<MediaItem> multiCuvaItem = new ArrayList<>(selected.size());
            for (int index = 0, size = selected.size(); index < size; ++index) {
                // A missing object becomes null, fails the instanceof check below and is skipped.
                MediaObject object = mDataManager.getMediaObject((Path) selected.get(index)).orElse(null);
                if (mJobCancel.isCancelled()) {
                    GalleryLog.debug(TAG, "job is cancelled: " + this);
                    return;
                }
                if (object instanceof MediaItem) {
                    MediaItem item = (MediaItem) object;
                    if (CuvaHdrTransUtils.isCuvaTransMenuDisplay(item)) {
                        multiCuvaItem.add(item);
                    }
                }
            }
            // Example: 5 selected with 3 eligible gives mTotalFiles 3, and the callbacks see 0, 1
            // and 2 completed files in turn.
            mTotalFiles = multiCuvaItem.size();
            boolean isLastFileTranscoded = false;
            for (MediaItem item: multiCuvaItem) {
                if (mJobCancel.isCancelled()) {
                    GalleryLog.debug(TAG, "job is cancelled: " + this);
                    return;
                }
                isLastFileTranscoded = transFile(item);
                // The counter is incremented even for skipped files, so each callback's count
                // matches the item's position in multiCuvaItem.
                mCompleteFiles += 1;
            }
            // Only the last file's result is checked. When the last file was transcoded, its SDK
            // callback is left to end the job.
            if (!isLastFileTranscoded && !mJobCancel.isCancelled()) {
                mMultiUpdater.onFinish();
            }
        }
    }
}
