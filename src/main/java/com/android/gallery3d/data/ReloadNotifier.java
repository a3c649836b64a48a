package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

/**
 * Receives reload requests that the DataManager sends for a reload URI with a reload type (for
 * example 6 for a full load), marks the media set dirty and tells its listeners. Unlike a
 * ChangeNotifier, a new ReloadNotifier starts clean.
 */
public class ReloadNotifier {
    private final MediaSet mMediaSet;
    private boolean mIsDirty = false;
    private int mReloadType = 6;

    public ReloadNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        application.getDataManager().registerReloadNotifier(uri, this);
    }

    /**
     * Returns whether a reload was requested since the last call, and clears the flag.
     */
    public synchronized boolean isDirty() {
        boolean dirty = mIsDirty;
        mIsDirty = false;
        return dirty;
    }

    /**
     * The type given with the last reload request.
     */
    public synchronized int getReloadType() {
        return mReloadType;
    }

    public void onReload(int reloadType) {
        synchronized (this) {
            mReloadType = reloadType;
            mIsDirty = true;
        }
        mMediaSet.notifyContentChanged();
    }
}
