/*
 * Specializes TimeBucketFragment by swapping in a RemotePhotoBrowser and a
 * DistributeMenuDecorator. It caps shares at 400 items with a distribute-share marker and turns
 * off voice share and item drag-and-drop. SAVE_TO_LOCAL is handled here by a
 * DistributeShareDownloader whose DefaultDownloadView follows the fragment's resume and pause.
 * Action clicks go to a working photo browser first, then to this class, then to the parent
 * fragment.
 */
package com.huawei.gallery.app.timebucket;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.menu.MenuDecorator;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timeline.menu.DistributeMenuDecorator;
import com.huawei.gallery.feature.distributeshare.download.DefaultDownloadView;
import com.huawei.gallery.feature.distributeshare.download.DistributeShareDownloader;
import com.huawei.gallery.presenter.RemotePhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;

public class DistributeTimeBucketFragment extends TimeBucketFragment {
    private static final String TAG = LogTags.getSearchTag("DistributeTimeBucketFragment");
    private DefaultDownloadView mDefaultDownloadView;
    private DistributeShareDownloader mDistributeShareDownloader;

    /**
     * The downloader and its view are built only when the application is a GalleryApp, because the
     * downloader takes that app's thread pool and data manager.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = this.mActivity.getApplication();
        if (application instanceof GalleryApp) {
            GalleryApp galleryApp = (GalleryApp) application;
            this.mDefaultDownloadView = new DefaultDownloadView(this.mActivity, this.mHandler);
            this.mDistributeShareDownloader = new DistributeShareDownloader(galleryApp.getThreadPool(),
                    galleryApp.getDataManager(), this.mDefaultDownloadView);
        }
    }

    void initAdapter() {
        super.initAdapter();
        this.mAdapter.setDataSource(true);
    }

    /**
     * Keeps the download view resumed and paused in step with the fragment.
     */
    public void onResume() {
        super.onResume();
        this.mDefaultDownloadView.resume();
    }

    public void onPause() {
        super.onPause();
        this.mDefaultDownloadView.pause();
    }

    /**
     * Builds the distribute menu decorator on first use. The method is synchronized so that
     * concurrent callers get the same instance.
     */
    synchronized MenuDecorator getMenuDecorator() {
        if (this.mMenuDecorator == null) {
            this.mMenuDecorator = new DistributeMenuDecorator(getActivity());
        }
        return this.mMenuDecorator;
    }

    /**
     * While a photo browser is open and working, it takes every action. Otherwise onItemSelected
     * handles what it knows, and a false result passes the action to the parent.
     */
    public void onActionItemClicked(Action action) {
        if (this.mCurrentPhotoBrowser == null || !this.mCurrentPhotoBrowser.isWorking()) {
            if (!onItemSelected(action)) {
                super.onActionItemClicked(action);
            }
        } else {
            this.mCurrentPhotoBrowser.onActionItemClicked(action);
        }
    }

    protected ActionManager.Params generateShareParams() {
        return super.generateShareParams().with("KEY_MAX_SHARE_COUNT", 400)
                .with("KEY_IS_DISTRIBUTE_SHARE", true);
    }

    /**
     * Builds the browser over the fragment's own mDataLoader; the context and items arguments are
     * not used.
     */
    public PhotoBrowser createPhotoBrowser(Context context, TimeBucketItemsDataLoader items, ViewGroup viewGroup) {
        return new RemotePhotoBrowser((AbstractGalleryActivity) this.mActivity, this.mDataLoader, viewGroup);
    }

    /**
     * Every action is reported to big-data stats first. Only SAVE_TO_LOCAL is handled, by
     * downloading the current selection; returning false sends other actions back to the caller.
     */
    private boolean onItemSelected(Action action) {
        ReportToBigDataUtils.reportActionForFragment("FromNormalSlotView", action, this.mSelectionManager);
        switch (action) {
            case SAVE_TO_LOCAL:
                this.mDistributeShareDownloader.downloadMedia(this.mSelectionManager.getSelected(true));
                return true;
            default:
                return false;
        }
    }

    protected boolean isSupportVoiceShare() {
        return false;
    }

    /**
     * Empty override, so dropping a dragged item does nothing in this fragment.
     */
    public void onItemDragDrop(RecyclerView recyclerView, MotionEvent motionEvent, MediaItem mediaItem, int fromPos,
            int toPos) {
    }
}
