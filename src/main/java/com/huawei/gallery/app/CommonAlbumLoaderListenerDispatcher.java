/*
 * Fans out each loader callback to every registered listener in registration order. The list is
 * guarded by its own monitor, so adding, removing and dispatching from different threads do not
 * interleave. Callbacks run while that lock is held, so a listener must not add or remove
 * listeners from inside a callback, or the ArrayList iterator throws
 * ConcurrentModificationException.
 */
package com.huawei.gallery.app;

import java.util.ArrayList;
import java.util.List;

final class CommonAlbumLoaderListenerDispatcher implements CommonAlbumDataLoader.DataListener {
    private final List<CommonAlbumDataLoader.DataListener> mListeners
            = new ArrayList<CommonAlbumDataLoader.DataListener>();

    /**
     * Null is ignored; duplicates are kept and are then called once per registration.
     */
    void addListener(CommonAlbumDataLoader.DataListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes only the first matching registration, so a listener added twice stays registered
     * once.
     */
    void removeListener(CommonAlbumDataLoader.DataListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onContentChanged(int index) {
        synchronized (mListeners) {
            for (CommonAlbumDataLoader.DataListener listener : mListeners) {
                listener.onContentChanged(index);
            }
        }
    }

    @Override
    public void onSizeChanged(int size) {
        synchronized (mListeners) {
            for (CommonAlbumDataLoader.DataListener listener : mListeners) {
                listener.onSizeChanged(size);
            }
        }
    }

    @Override
    public void onVisibleRangeLoadFinished() {
        synchronized (mListeners) {
            for (CommonAlbumDataLoader.DataListener listener : mListeners) {
                listener.onVisibleRangeLoadFinished();
            }
        }
    }
}
