/*
 * Handles two setup messages on the looper it is given and hands results back to the fragment's
 * other handlers. Message 1 decides whether the cloud sync, network and GPS tips should show,
 * stores the three flags on the fragment, then signals mMainHandler. Message 2 inflates the search
 * view layout here and posts to mHandler the steps that add it to mSearchView and set its text.
 * Any other message code is ignored.
 */
package com.huawei.gallery.app.timebucket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.timebucket.utils.NetworkDialogTipsUtil;
import com.huawei.gallery.app.timebucket.utils.TimeBucketLayoutHelper;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;

class TimeBucketFragmentTipsInitHandler extends Handler {
    final TimeBucketFragment timeBucketFragment;

    TimeBucketFragmentTipsInitHandler(TimeBucketFragment fragment, Looper looper) {
        super(looper);
        timeBucketFragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.timeBucketFragment.mIsShowCloudSyncTips = NetworkDialogTipsUtil.isShouldShowCloudSyncTips(
                        (AbstractGalleryActivity) this.timeBucketFragment.mActivity);
                this.timeBucketFragment.mIsShowNetworkTips = NetworkDialogTipsUtil.isShouldShowNetworkTips(
                        this.timeBucketFragment.mActivity, this.timeBucketFragment.mMediaSet);
                this.timeBucketFragment.mIsShowGpsTips = NetworkDialogTipsUtil.isShouldShowGpsTips(
                        this.timeBucketFragment.mActivity, this.timeBucketFragment.mMediaSet);
                GalleryLog.debug(TimeBucketFragment.TAG, "showNetwork:" + this.timeBucketFragment.mIsShowNetworkTips
                        + " showGps:" + this.timeBucketFragment.mIsShowGpsTips);
                // Sent only after all three flags are written, so the receiver of message 1 reads
                // the new values.
                this.timeBucketFragment.mMainHandler.sendEmptyMessage(1);
                return;
            case 2:
                TraceControllerUtils.beginSection("INIT_SEARCH_VIEW");
                // With attachToRoot false, mSearchView only supplies layout parameters; the posted
                // runnable adds the view later.
                final View searchView = LayoutInflater.from(this.timeBucketFragment.getContext()).inflate(R.layout.search_view_layout, this.timeBucketFragment.mSearchView, false);
                FontScaleUtils.setSearchViewTextSize(this.timeBucketFragment.getContext(), searchView);
                TraceControllerUtils.endSection();
                this.timeBucketFragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TraceControllerUtils.beginSection("ADD_SEARCH_VIEW");
                        // Index 0 places the search view before any existing children of
                        // mSearchView.
                        TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.mSearchView.addView(searchView, 0);
                        // The lookup must follow addView, because findViewById searches only views
                        // already in mSearchView's tree, and updateSearchViewText below needs this
                        // reference.
                        TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.mInnerSearchView =
                                (HwSearchView) TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.mSearchView
                                        .findViewById(R.id.inner_search_view);
                        TimeBucketLayoutHelper.updateSearchViewText(TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.mHandler,
                                TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.getActivity(), TimeBucketFragmentTipsInitHandler.this.timeBucketFragment.mInnerSearchView);
                        TraceControllerUtils.endSection();
                    }
                });
                return;
            default:
                return;
        }
    }
}
