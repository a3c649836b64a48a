package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches content URIs for a media set. When one of them changes, the notifier becomes dirty and
 * tells the set's content listeners; the set asks isDirty() on its next reload to know whether it
 * must query again. A new notifier starts dirty, so the first reload always loads.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    public ChangeNotifier(MediaSet set, Uri[] uris, GalleryApp application) {
        mMediaSet = set;
        for (Uri uri : uris) {
            application.getDataManager().registerChangeNotifier(uri, this);
        }
    }

    /**
     * Returns whether a change came since the last call, and clears the flag.
     */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    /**
     * Marks the set changed as if a watched URI had changed.
     */
    public void fakeChange() {
        onChange(false);
    }

    public void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
