package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

import java.util.ArrayList;

/**
 * Loads the albums of an AlbumSet in the thread pool. A new load cancels the one still running.
 * When a load is done, its result is kept until the set takes it with getLoadedResult, and the
 * set's listeners are told so that they reload the set.
 */
class AlbumsLoader implements AlbumSet.LoaderDelegate<ArrayList<MediaSet>>,
        FutureListener<ArrayList<MediaSet>> {
    private static final String TAG = LogTags.getAppTag("AlbumsLoader");

    private final GalleryApp mApplication;
    private final AlbumSet mAlbumSet;
    private Future<ArrayList<MediaSet>> mLoadTask;
    private ArrayList<MediaSet> mLoadedResult;

    AlbumsLoader(GalleryApp application, AlbumSet albumSet) {
        mApplication = application;
        mAlbumSet = albumSet;
    }

    @Override
    public synchronized void startLoad(final int reloadType) {
        if (mLoadTask != null) {
            mLoadTask.cancel();
        }
        mLoadTask = mApplication.getThreadPool().submit(new BaseJob<ArrayList<MediaSet>>() {
            @Override
            public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
                return mAlbumSet.getSubMediaSets(null, reloadType);
            }

            @Override
            public String workContent() {
                return "load albums of " + mAlbumSet.getPath();
            }
        }, this);
    }

    @Override
    public synchronized boolean isLoading() {
        return mLoadTask != null && !mLoadTask.isDone();
    }

    /**
     * Returns the result of the last finished load once; null when there is none. The result is
     * sorted again, as the set may have sorted its old list since, and the set's filters and merge
     * read the sort data of the list it takes.
     */
    @Override
    public ArrayList<MediaSet> getLoadedResult() {
        ArrayList<MediaSet> result;
        synchronized (this) {
            result = mLoadedResult;
            mLoadedResult = null;
        }
        if (result != null) {
            mAlbumSet.sortAlbums(result);
        }
        return result;
    }

    @Override
    public void onFutureDone(Future<ArrayList<MediaSet>> future) {
        synchronized (this) {
            if (future != mLoadTask || future.isCancelled()) {
                return;
            }
            mLoadTask = null;
            mLoadedResult = future.get();
            if (mLoadedResult == null) {
                GalleryLog.warning(TAG, "loading albums failed: " + mAlbumSet.getPath());
                return;
            }
        }
        mAlbumSet.notifyContentChanged();
    }
}
