/*
 * Keeps a list of child media sets that a subclass builds in reloadMediaSet, loads that list on
 * the application's thread pool and swaps it in on a later reload. reload submits an AlbumsLoader
 * when the change notifier is dirty or a media scan asks for it. When the job ends, onFutureDone
 * parks the result in a buffer and posts notifyContentChanged to the main thread. The next reload
 * then moves the buffer into mAlbums, reloads each child and takes a new data version, so callers
 * see a loaded list only after a reload.
 */
package com.android.gallery3d.data.discover;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;

import java.util.ArrayList;
import java.util.Optional;

public abstract class DiscoverLocalClassifySetBase extends MediaSet implements FutureListener<ArrayList<MediaSet>> {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalClassifySetBase");

    /**
     * Background job whose run passes straight to the subclass's reloadMediaSet; its result
     * reaches onFutureDone because this set is given as the listener when the job is submitted.
     */
    protected class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {

        @Override
        public String workContent() {
            return "reload location cluster album set";
        }

        @Override
        public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
            return reloadMediaSet();
        }
    }

    private final Handler mHandler;
    private boolean mIsLoading;
    /**
     * Albums currently shown to callers; the list is replaced as a whole, not merged, when a
     * buffered load is taken in.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<>(10);
    /**
     * Result of the last finished load, written by onFutureDone and consumed, then nulled, by the
     * next reload; a non-null value means a swap is pending.
     */
    private ArrayList<MediaSet> mLoadBuffer;
    private final ChangeNotifier mNotifier;
    private Future<ArrayList<MediaSet>> mLoadTask;
    protected GalleryApp mApplication;
    protected DataManager mManager;
    /**
     * While mIsFirstTimeReload is set, the running task is not cancelled. mIsFirstTimeFutureDone
     * stays false from the first high-priority submit until a non-null first result arrives.
     */
    private boolean mIsFirstTimeReload = false;
    private boolean mIsFirstTimeFutureDone = true;

    public DiscoverLocalClassifySetBase(Path path, GalleryApp application, Uri[] watchUri) {
        super(path, nextVersionNumber());
        if (application != null) {
            mManager = application.getDataManager();
        }
        mApplication = application;
        // Handler on the main looper, so content-change notices posted from the worker thread run
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mNotifier = new ChangeNotifier(this, watchUri, application);
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // Indexes at or past the current size give an empty result with a warning instead of an
        // exception.
        if (index >= mAlbums.size()) {
            GalleryLog.warning(TAG, "mAlbums size is " + String.valueOf(mAlbums.size()) + "index is "
                    + String.valueOf(index));
            return Optional.empty();
        }
        return Optional.ofNullable(mAlbums.get(index));
    }

    @Override
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public synchronized void reset() {
        mAlbums.clear();
    }

    public synchronized void setIsFirstTimeReload(boolean isFirstTimeReload) {
        mIsFirstTimeReload = isFirstTimeReload;
    }

    @Override
    public synchronized long reload() {
        reload(false, "DiscoverLocalClassifySetBase");
        return mDataVersion;
    }

    protected void reload(boolean fromMediaScan, String tag) {
        // Nothing is submitted unless content changed or a media scan forced it, but a pending
        // buffer below is still taken in either way.
        if (mNotifier.isDirty() || fromMediaScan) {
            int priority = 1;
            // Outside first-time mode each new load cancels the one in flight, so onFutureDone
            // keeps only the latest task's result.
            if (mLoadTask != null && !mIsFirstTimeReload) {
                cancelTask(mLoadTask);
            }
            // First-time mode: with no task yet, the load goes out at priority 5 instead of 1 and
            // the first-result flag is cleared. On the next submit the mode ends, yet that call
            // still skips cancelling the first task.
            if (mIsFirstTimeReload) {
                if (mLoadTask == null) {
                    priority = 5;
                    mIsFirstTimeFutureDone = false;
                } else {
                    mIsFirstTimeReload = false;
                }
            }
            mIsLoading = true;
            TraceControllerUtils.printDebugInfo(tag + " submit AlbumsLoader " + mPath);
            submitLoadTask(fromMediaScan, priority);
        }

        // Swap in the buffered result, then reload every child so their contents are current
        // before the new version number tells callers the list changed.
        if (mLoadBuffer != null) {
            mAlbums = mLoadBuffer;
            mLoadBuffer = null;

            for (int i = 0, size = mAlbums.size(); i < size; i++) {
                mAlbums.get(i).reload();
            }
            mDataVersion = nextVersionNumber();
        }
    }

    protected void cancelTask(Future<ArrayList<MediaSet>> loadTask) {
        loadTask.cancel();
    }

    protected void submitLoadTask(boolean fromMediaScan, int priority) {
        mLoadTask = mApplication.getThreadPool().submit(new AlbumsLoader(), this, priority);
    }

    public abstract ArrayList<MediaSet> reloadMediaSet();

    protected ChangeNotifier getChangeNotifier() {
        return mNotifier;
    }

    @Override
    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        if (future == null) {
            return;
        }

        // During the first-time load, results from any task are accepted
        if (mLoadTask != future && mIsFirstTimeFutureDone) {
            return;
        }
        // Once the check passes the result is stored; a null result becomes an empty list, so the
        // next reload still swaps and empties the albums.
        mLoadBuffer = future.get();
        mIsLoading = false;
        if (mLoadBuffer == null) {
            mLoadBuffer = new ArrayList<>(10);
            // A null result during the first load leaves the first-time flag cleared and posts no
            // notice, so a later task's result is still accepted.
            if (!mIsFirstTimeFutureDone) {
                return;
            }
        }
        mIsFirstTimeFutureDone = true;
        mHandler.post(() -> notifyContentChanged());
    }
}
