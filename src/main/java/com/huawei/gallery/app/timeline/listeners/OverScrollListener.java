/*
 * Starts a data sync once per over-scroll gesture and shows the sync message through a view model
 * scoped to the activity. The start and end callbacks clear mHasTriggered so that each new gesture
 * can fire again, and later onOverScrolled calls within the same gesture are ignored after the
 * first.
 */
package com.huawei.gallery.app.timeline.listeners;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timeline.viewmodel.SyncMsgViewModel;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener;

import java.util.Objects;

public class OverScrollListener implements HwOnOverScrollListener {
    private static final String TAG = LogTags.getAppTag(OverScrollListener.class.getSimpleName());
    /**
     * Set by the first qualifying onOverScrolled of a gesture and cleared when a gesture starts or
     * ends.
     */
    private boolean mHasTriggered;
    private SyncMsgViewModel mSyncMsgViewModel;

    public OverScrollListener(FragmentActivity activity) {
        // The view model comes from the activity's store, so other components of the same activity
        // share this instance; a null activity makes requireNonNull throw here.
        this.mSyncMsgViewModel = ViewModelProviders.of(Objects.requireNonNull(activity)).get(SyncMsgViewModel.class);
    }

    @Override // com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener
    public void onOverScrollStart() {
        this.mHasTriggered = false;
    }

    @Override // com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener
    public void onOverScrollEnd() {
        this.mHasTriggered = false;
    }

    @Override // com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener
    public void onOverScrolled(float velocityY) {
        // Negative velocities are ignored, while zero and positive velocities can trigger the
        // sync.
        if (velocityY < 0.0f || this.mHasTriggered) {
            return;
        }
        GalleryLog.debug(TAG, "OverScroll triggered");
        DataSyncPowerManager.getInstance().startDataSync(6);
        SyncMsgViewModel syncMsgViewModel = this.mSyncMsgViewModel;
        if (syncMsgViewModel != null) {
            syncMsgViewModel.show();
        }
        // Set only after the sync request and the message, so every later call in the same gesture
        // returns early.
        this.mHasTriggered = true;
    }
}
