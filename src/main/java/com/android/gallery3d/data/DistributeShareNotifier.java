/*
 * Turns data-change callbacks from the distributed data SDK into content-changed notifications for
 * one MediaSet, filtered by a change-type bitmask. The set is held weakly, and notifications go
 * through an Interval built with a 300 ms setting. A dirty flag links the two sides: onDataChanged
 * raises it and isDirty consumes it.
 */
package com.android.gallery3d.data;

import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.OnDataChangedListener;
import com.huawei.gallery.distributeshare.utils.Interval;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

class DistributeShareNotifier implements OnDataChangedListener {
    private static final int NOTIFY_INTERVAL = 300;

    private WeakReference<MediaSet> mMediaSet;
    /**
     * Starts true, so the first isDirty call reports a change.
     */
    private AtomicBoolean mContentDirty = new AtomicBoolean(true);
    private Interval mIntervalNotifier;

    private int mType;

    DistributeShareNotifier(MediaSet listener, int type) {
        mMediaSet = new WeakReference<>(listener);
        mType = type;
        mIntervalNotifier = new Interval(() -> {
            MediaSet mediaSet = mMediaSet.get();
            if (mediaSet != null) {
                mediaSet.notifyContentChanged();
            }
        }, NOTIFY_INTERVAL);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener(this);
    }

    public boolean isDirty() {
        // Reports a raised flag once and resets it; for example, two calls after one change return
        // true and then false.
        return mContentDirty.compareAndSet(true, false);
    }

    @Override
    public void onDataChanged(int changeType, String sourceFilePath, String destFilePath) {
        if ((changeType & mType) == 0) {
            return;
        }
        // Only the false-to-true transition schedules a notification, so further changes before
        // the next isDirty call add none.
        if (mContentDirty.compareAndSet(false, true)) {
            mIntervalNotifier.execute();
        }
    }

    void release() {
        MediaSet mediaSet = mMediaSet.get();
        if (mediaSet != null) {
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().removeListener(this);
        }
    }
}
