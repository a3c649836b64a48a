/*
 * Keeps a list of child media sets that a subclass builds on a thread-pool job, and swaps that
 * list in on a later reload. The reload method submits an AlbumsLoader when the ChangeNotifier
 * reports dirty or the caller forces it, cancelling any earlier task. The job calls
 * reloadMediaSet, and onFutureDone parks the result in mLoadBuffer and posts notifyContentChanged
 * to the main looper. The next reload then moves the buffer into mAlbums, reloads each child and
 * takes a new data version. The public accessors and onFutureDone are synchronized on the
 * instance, so they share mAlbums, mLoadBuffer and mIsLoading under one lock.
 */
package com.android.gallery3d.data;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;

import java.util.ArrayList;

public abstract class DiscoverLocalClassifySetBase extends MediaSet implements FutureListener<ArrayList<MediaSet>> {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalClassifySetBase");

    protected boolean mIsLoading;
    protected Future<ArrayList<MediaSet>> mLoadTask;
    /**
     * Holds a finished load result until reload publishes it; null means no result is pending.
     */
    protected ArrayList<MediaSet> mLoadBuffer;
    /**
     * The list the accessors read; reload replaces it as a whole object rather than editing it in
     * place.
     */
    protected ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>(10);
    protected final ChangeNotifier mNotifier;
    protected final Handler mHandler;
    protected GalleryApp mApplication;
    protected DataManager mManager;

    public DiscoverLocalClassifySetBase(Path path, GalleryApp application, Uri[] uris) {
        super(path, MediaObject.nextVersionNumber());
        if (application != null) {
            mManager = application.getDataManager();
        }
        mApplication = application;
        mHandler = new Handler(Looper.getMainLooper());
        mNotifier = new ChangeNotifier(this, uris, application);
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        // An index past the end returns null with a warning instead of throwing, e.g. index 2 when
        // two albums are loaded.
        if (index >= mAlbums.size()) {
            GalleryLog.w(TAG, "mAlbums size is " + String.valueOf(mAlbums.size()) + "index is " + String.valueOf(index));
            return null;
        }
        return mAlbums.get(index);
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

    @Override
    public synchronized long reload() {
        reload(false, "DiscoverLocalClassifySetBase");
        return mDataVersion;
    }

    protected void reload(boolean isSwitchOpen, String tag) {
        if (mNotifier.isDirty() || isSwitchOpen) {
            // Once mLoadTask points at the new task, the cancelled task's result fails the
            // identity check in onFutureDone and is dropped.
            if (mLoadTask != null) {
                mLoadTask.cancel();
            }
            mIsLoading = true;
            TraceControllerUtils.printDebugInfo(tag + " submit AlbumsLoader " + mPath);
            mLoadTask = mApplication.getThreadPool().submit(new AlbumsLoader(), this);
        }

        // A result becomes visible only on the first reload after onFutureDone has run, not when
        // the job finishes.
        if (mLoadBuffer != null) {
            mAlbums = mLoadBuffer;
            mLoadBuffer = null;
            int n = mAlbums.size();
            for (int i = 0; i < n; ++i) {
                mAlbums.get(i).reload();
            }
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        // Ignores futures that are no longer the current task, such as superseded or cancelled
        // loads.
        if (future == null || mLoadTask != future) {
            return;
        }
        mLoadBuffer = future.get();
        mIsLoading = false;
        // A null result becomes an empty list, so the next reload still swaps it in and clears the
        // albums.
        if (mLoadBuffer == null) {
            mLoadBuffer = new ArrayList<MediaSet>(10);
        }
        mHandler.post(() -> notifyContentChanged());
    }

    protected class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {
        @Override
        public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
            return reloadMediaSet();
        }

        @Override
        public String workContent() {
            return "reload location cluster album set";
        }
    }

    /**
     * Runs on a thread-pool worker and must return the complete list of child sets to publish.
     */
    public abstract ArrayList<MediaSet> reloadMediaSet();
}
