/*
 * Exposes an album set whose only entry is the creation album at /gallery/album/creation. reload()
 * starts an AlbumsLoader on the application's thread pool when the ChangeNotifier is dirty or the
 * sync state has changed. The loader resolves the album through the DataManager and returns it in
 * a list. onFutureDone stores that list in mLoadBuffer and posts a content-change notification to
 * the main thread. The next reload() swaps the buffer into mAlbums, reloads each album, bumps the
 * data version and drops null or unnamed albums, with the load fields and mAlbums guarded by this
 * object's monitor.
 */
package com.android.gallery3d.data.discover;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

public class DiscoverCreationSet extends MediaSet
        implements FutureListener<ArrayList<MediaSet>> {

    /**
     * URIs watched by mNotifier, whose dirty state reload() checks before starting a load.
     */
    private static final Uri[] WATCH_URIS = new Uri[] {
        GalleryMedia.URI,
        ConstantUtils.RELOAD_DISCOVER_LOCATION
    };
    private GalleryApp mApplication;
    private DataManager mManager;
    private boolean mIsLoading;
    private Future<ArrayList<MediaSet>> mLoadTask;
    /**
     * Bound to the main looper, so content-change notifications from the worker callback run on
     * the main thread.
     */
    private final Handler mHandler;

    private final ChangeNotifier mNotifier;
    // the loaded albums
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>(10);
    // the loaded albums, if reload complete, copy to mAlbums
    private ArrayList<MediaSet> mLoadBuffer;

    public DiscoverCreationSet(Path path, GalleryApp app) {
        super(path, nextVersionNumber());

        if (app != null) {
            mManager = app.getDataManager();
        }
        mApplication = app;
        mHandler = new Handler(Looper.getMainLooper());
        mNotifier = new ChangeNotifier(this, WATCH_URIS, app);
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // Out-of-range indexes give an empty Optional instead of throwing.
        if (index < 0 || index >= mAlbums.size()) {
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
        if (mAlbums != null && mAlbums.size() > 0) {
            return mAlbums.size();
        }
        return 0;
    }

    @Override
    public long reload() {
        // Checked before taking the lock; a true result forces a new load even when the notifier
        // is clean.
        boolean isChange = isDataSyncStateChanged();

        synchronized (this) {
            if (mNotifier.isDirty() || isChange) {
                // onFutureDone ignores any future other than mLoadTask, so a superseded task's
                // result is discarded even if it finishes.
                if (mLoadTask != null) mLoadTask.cancel();
                mIsLoading = true;
                TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + mPath);
                mLoadTask = mApplication.getThreadPool()
                                    .submit(new AlbumsLoader(), this);
            }
            // A finished load is published only here, on the reload() after onFutureDone, so new
            // albums become visible one reload later.
            if (mLoadBuffer != null) {
                mAlbums = mLoadBuffer;
                mLoadBuffer = null;
                int size = mAlbums.size();
                for (int i = 0; i < size; i++) {
                    // Each swapped-in album is reloaded while the lock is held, before the version
                    // changes.
                    mAlbums.get(i).reload();
                }
                // A new version number lets callers that compare versions see that the contents
                // changed.
                mDataVersion = nextVersionNumber();

                // Null entries and albums with a null or empty name are removed; iterator.remove
                // avoids a ConcurrentModificationException.
                Iterator<MediaSet> iterator = mAlbums.iterator();
                while(iterator.hasNext()) {
                    MediaSet mediaSet = iterator.next();
                    if (mediaSet != null) {
                        String name = mediaSet.getName();
                        if (name == null || name.isEmpty()) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        // Unchanged when no buffer was swapped in.
        return mDataVersion;
    }

    @Override
    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        // Null or stale futures are ignored, so an older load cannot overwrite a newer one.
        if (future == null || mLoadTask != future) return;
        mLoadBuffer = future.get();
        mIsLoading = false;
        // An empty list replaces null, so the next reload still swaps and clears the old albums.
        if (mLoadBuffer == null) {
            GalleryLog.printDfxLog("DiscoverCreationSet mLoadBuffer is NULL for DFX");
            mLoadBuffer = new ArrayList<MediaSet>();
        }
        // The notification runs on the main thread; the buffered list only becomes visible through
        // the next reload().
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyContentChanged();
            }
        });
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.discover_title_mycreation);
    }

    private class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {
        @Override
        public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
            TraceControllerUtils.beginSection("DiscoverCreation reloadAlbum");
            ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
            // Only this one path is resolved, so the result holds at most one album.
            Path discoverCreationPath = Path.fromString("/gallery/album/creation");
            // An empty Optional leaves the list empty.
            MediaSet album = mManager.getMediaSet(discoverCreationPath).orElse(null);
            if (album != null) {
                albums.add(album);
            }
            TraceControllerUtils.endSection();
            return albums;
        }

        @Override
        public String workContent() {
            return "reload DiscoverCreation album set";
        }
    }
}
