/*
 * Fans each loader data callback out to every registered listener in the order they were added.
 * One lock on the listener list guards adds, removes and each dispatch. Callbacks run while that
 * lock is held, so another thread that adds or removes a listener waits until the current dispatch
 * ends.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.huawei.gallery.app.MediaItemsDataLoader.DataListener;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.List;

final class MediaItemsDataLoaderListenerDispatcher implements MediaItemsDataLoader.DataListener {

    private final List<DataListener> mListeners = new ArrayList<>();

    /**
     * Null is ignored; the same listener added twice is stored twice and receives each event
     * twice.
     */
    void addListener(DataListener dl) {
        if (dl == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.add(dl);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    void removeListener(DataListener dl) {
        if (dl == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(dl);
        }
    }

    @Override
    public void onContentChanged(int index) {
        synchronized (mListeners) {
            for (DataListener dl : mListeners) {
                dl.onContentChanged(index);
            }
        }
    }

    @Override
    public void onSizeChanged(int totalCount, ArrayList<AbsGroupData> groupInfoList, TimeBucketPageViewMode mode) {
        synchronized (mListeners) {
            for (DataListener dl : mListeners) {
                dl.onSizeChanged(totalCount, groupInfoList, mode);
            }
        }
    }

    @Override
    public void onVisibleRangeLoadFinished() {
        synchronized (mListeners) {
            for (DataListener dl : mListeners) {
                dl.onVisibleRangeLoadFinished();
            }
        }
    }

    @Override
    public void onDataContentRangeChanged(int stIndex, int edIndex) {
        synchronized (mListeners) {
            for (DataListener dl : mListeners) {
                dl.onDataContentRangeChanged(stIndex, edIndex);
            }
        }
    }

    @Override
    public boolean isSupportIrregularMode() {
        // Returns true at the first listener that supports irregular mode, and false when there
        // are no listeners.
        synchronized (mListeners) {
            for (DataListener dl : mListeners) {
                if (dl.isSupportIrregularMode()) {
                    return true;
                }
            }
        }
        return false;
    }
}
