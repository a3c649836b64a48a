/*
 * Runs one video analysis at a time in the vision service and keeps the file path, hash and
 * duration in the video-analyze-pref preferences, so finishPreAnalyze can resume an interrupted
 * task. analyzeVideo and stopAnalyze send start or stop commands through startForegroundTask, each
 * with a binder listener. AnalyzeListenerWrapper receives the service's callbacks, forwards them
 * to a weakly held UI listener and tracks power use; on any ending callback it posts mTaskCleaner
 * to the main thread to erase the saved task. saveTask removes queued cleaners so a new task's
 * record survives, and the synchronized methods and the cleaner share the manager's lock.
 */
package com.huawei.gallery.photomore.video.analyze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.basemodel.IProcessListenerParcel;
import com.huawei.gallery.powerthermalkit.VideoAnalyzePowerControl;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.vision.server.IProcessListener;

import java.lang.ref.WeakReference;

public final class AnalyzeTaskManager {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("AnalyzeTaskManager"));
    private static final AnalyzeTaskManager INSTANCE = new AnalyzeTaskManager();

    /**
     * Held weakly so the singleton does not keep the listener alive; it is told only about
     * finished analyses.
     */
    private WeakReference<OnAnalyzeChangedListener> mChangeListener;
    /**
     * One wrapper is shared by every analyzeVideo call, and each call replaces its UI listener, so
     * only the latest listener gets callbacks.
     */
    private AnalyzeListenerWrapper mAnalyzeListener = new AnalyzeListenerWrapper();
    private Runnable mTaskCleaner = new Runnable() {
        @Override
        public void run() {
            // Takes the manager's lock, the same one the synchronized methods use, so cleaning
            // cannot interleave with saving a task.
            synchronized (AnalyzeTaskManager.this) {
                // Runs later on the main thread with no Context of its own; if none can be
                // fetched, the saved record stays.
                Context context = GalleryUtils.getContext();
                if (context == null) {
                    LOG.d("can't do clean for lack of context");
                } else {
                    cleanTask(context);
                }
            }
        }
    };
    /**
     * Main-looper handler, so cleanup posted from the binder callbacks runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnAnalyzeChangedListener {
        void onAnalyzeChanged(String file);
    }

    /**
     * Binder callback that the vision service calls; its path and progress mirror the running task
     * so a listener attached mid-task can catch up.
     */
    private class AnalyzeListenerWrapper extends IProcessListener.Stub {
        private WeakReference<AnalyzeListener> mListener;
        private String mFilePath;
        private int mCurrentProgress = 0;

        /**
         * Replaces the listener and immediately reports the stored file and progress to it; before
         * any onStart the path is null and the progress is 0.
         */
        AnalyzeListenerWrapper updateListener(AnalyzeListener l) {
            mListener = new WeakReference<AnalyzeListener>(l);
            if (l != null) {
                l.onProgress(mFilePath, mCurrentProgress);
            }

            return this;
        }

        private AnalyzeListener getListener() {
            if (mListener != null) {
                return mListener.get();
            }
            return null;
        }

        @Override
        public void onStart(String input) throws RemoteException {
            LOG.d("start analyze " + input);
            // Records the new file with progress 0 before notifying, so updateListener reports
            // this file from now on.
            saveInfo(input, 0);
            AnalyzeListener l = getListener();
            if (l != null) {
                l.onStart(input);
            }
            // Paired with endOperation in each ending callback below.
            VideoAnalyzePowerControl.getInstance().beginOperation();
        }

        @Override
        public void onProgress(String input, int progress)
                throws RemoteException {
            AnalyzeListener l = getListener();
            if (l != null) {
                l.onProgress(input, progress);
            }
            mCurrentProgress = progress;
            // Fires every tenth step, e.g. at progress 1, 11 and 21 but not at 10 or 20, to log
            // and let power control check usage.
            if (progress % 10 == 1) {
                LOG.d("analyze progress " + input);
                VideoAnalyzePowerControl.getInstance().checkIfNeedPowerUsing();
            }
        }

        @Override
        public void onCancled(String filePath) throws RemoteException {
            AnalyzeListener l = getListener();
            LOG.d("analyze canceled " + filePath);
            // The saved task is erased later on the main thread, after the listener has been told.
            mHandler.post(mTaskCleaner);
            if (l != null) {
                l.onCanceled(filePath);
            }
            VideoAnalyzePowerControl.getInstance().endOperation();
            saveInfo(null, 0);
        }

        @Override
        public void onError(String filePath) throws RemoteException {
            AnalyzeListener l = getListener();
            LOG.d("analyze Error " + filePath);
            mHandler.post(mTaskCleaner);
            if (l != null) {
                l.onError(filePath);
            }
            VideoAnalyzePowerControl.getInstance().endOperation();
            saveInfo(null, 0);
        }

        @Override
        public void onFinish(String filePath, int progress)
                throws RemoteException {
            AnalyzeListener l = getListener();
            if (l != null) {
                l.onFinish(filePath, progress);
            }
            LOG.d("analyze finished " + filePath);
            mHandler.post(mTaskCleaner);
            // Only a finished analysis reaches the change listener; cancel, error and timeout do
            // not.
            if (mChangeListener != null) {
                OnAnalyzeChangedListener r = mChangeListener.get();
                if (r != null) {
                    r.onAnalyzeChanged(filePath);
                }
            }
            VideoAnalyzePowerControl.getInstance().endOperation();
            // Resetting path and progress means a listener attached afterwards sees no running
            // task.
            saveInfo(null, 0);
        }

        @Override
        public void onTimeOut() throws RemoteException {
            LOG.d("analyze timeout");
            AnalyzeListener l = getListener();
            mHandler.post(mTaskCleaner);
            if (l != null) {
                l.onTimeOut();
            }
            VideoAnalyzePowerControl.getInstance().endOperation();
            saveInfo(null, 0);
        }

        private void saveInfo(String filePath, int progress) {
            mFilePath = filePath;
            mCurrentProgress = progress;
        }
    }

    /**
     * UI-side callbacks invoked from the binder callbacks above and, for onProgress, also from
     * updateListener.
     */
    interface AnalyzeListener {
        void onStart(String input);
        void onProgress(String input, int progress);
        void onCanceled(String filePath);
        void onError(String filePath);
        void onFinish(String filePath, int progress);
        void onTimeOut();
    }

    private AnalyzeTaskManager() {
    }

    public static AnalyzeTaskManager getInstance() {
        return INSTANCE;
    }

    public void setAnalyzeChangeListener(OnAnalyzeChangedListener l) {
        mChangeListener = new WeakReference<OnAnalyzeChangedListener>(l);
    }

    /**
     * Resumes the task saved before the process ended, with no UI listener; an incomplete record
     * is erased instead.
     */
    public synchronized void finishPreAnalyze(Context context) {
        if (context == null) {
            LOG.e("in finishPreAnalyze : context is null.");
            return;
        }
        // getSharedPreferences throws IllegalStateException while credential-protected storage is
        // still locked, and the resume is skipped in that case.
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "video-analyze-pref", Context.MODE_PRIVATE);
            String filePath = pref.getString("video-analyze-file-path", null);
            String preHash = pref.getString("video-analyze-video-hash", null);
            long preDuration = pref.getLong("video-analyze-video-duration", 0);
            LOG.d("pre task info, file: " + filePath + ", hash: " + preHash);
            if (filePath == null || preHash == null) {
                cleanTask(context);
            } else {
                analyzeVideo(context, filePath, preHash, preDuration, null);
            }
        } catch (IllegalStateException e) {
            LOG.w("can't finishPreAnalyze when user locked the phone.");
        }
    }

    /**
     * Returns the saved file path: an empty string when context is null, and null when no task is
     * saved.
     */
    public synchronized String queryFilePath(Context context) {
        String filePath = "";
        if (context == null) {
            LOG.e("in queryFilePath : context is null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("video-analyze-pref",
                    Context.MODE_PRIVATE);
            filePath = pref.getString("video-analyze-file-path", null);
        }
        return filePath;
    }

    /**
     * context must be non-null, because it is used without a check. The command is sent before the
     * record is saved, and saveTask also cancels any cleaner still queued from the previous task.
     */
    public synchronized void analyzeVideo(Context context, String file,
            String videoHash, long duration, AnalyzeListener listener) {
        startForegroundTask(context, "foregroundVideoDetectStart", file,
                videoHash, duration, mAnalyzeListener.updateListener(listener));
        saveTask(context, file, videoHash, duration);
    }

    public synchronized void stopAnalyze(Context context, String file,
            AnalyzeListener listener) {
        if (context == null || file == null) {
            LOG.e("in stopAnalyze : context is null or filePath is null.");
        } else {
            SharedPreferences pref = context.getSharedPreferences(
                    "video-analyze-pref", Context.MODE_PRIVATE);
            String tempFile = queryFilePath(context);
            // Only the file recorded as running can be stopped; any other path is logged and
            // ignored.
            if (tempFile != null && tempFile.equals(file)) {
                String videoHash = pref.getString("video-analyze-video-hash", null);
                long duration = pref.getLong("video-analyze-video-duration", 0);
                // A fresh wrapper carries the stop callbacks to this listener without replacing
                // the shared wrapper's listener or its saved progress.
                startForegroundTask(context, "foregroundVideoDetectStop", file, videoHash,
                        duration, new AnalyzeListenerWrapper().updateListener(listener));
                // The record is erased right away instead of waiting for a callback.
                cleanTask(context);
            } else {
                LOG.w("stop a invalid task for " + file);
            }
        }
    }

    private void saveTask(Context context, String file, String videoHash, long dur) {
        // Drops queued cleaner posts so a stale one cannot clear the task saved here.
        mHandler.removeCallbacks(mTaskCleaner);
        LOG.d("save task " + file);
        SharedPreferences pref = context.getSharedPreferences(
                "video-analyze-pref", Context.MODE_PRIVATE);
        pref.edit().putString("video-analyze-file-path", file)
                .putString("video-analyze-video-hash", videoHash)
                .putLong("video-analyze-video-duration", dur).apply();
    }

    private void cleanTask(Context context) {
        // Any queued cleaner is dropped because the record is erased now; apply writes
        // asynchronously.
        mHandler.removeCallbacks(mTaskCleaner);
        LOG.d("clean task");
        SharedPreferences pref = context.getSharedPreferences(
                "video-analyze-pref", Context.MODE_PRIVATE);
        pref.edit().remove("video-analyze-file-path")
                .remove("video-analyze-video-hash")
                .remove("video-analyze-video-duration").apply();
    }

    private void startForegroundTask(Context context, String cmd, String input,
            String hash, long duration, IProcessListener listener) {
        Intent intent = new Intent();
        LOG.d("cmd:" + cmd + " file:" + input + " hash:" + hash + " duration:" + duration);
        intent.putExtra("task", cmd);
        intent.putExtra("detect_file_path", input);
        intent.putExtra("detect_file_hash", hash);
        intent.putExtra("detect_file_duration", duration);
        // The binder listener is wrapped in IProcessListenerParcel so it can travel inside the
        // Intent to the service.
        intent.putExtra("detect_file_listener", new IProcessListenerParcel(listener));
        GalleryVisionPolicy.startVisionServiceCallProcess(context, intent);
    }
}
