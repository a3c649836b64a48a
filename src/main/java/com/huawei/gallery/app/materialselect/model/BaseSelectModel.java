/*
 * Base view model for selection screens. It holds the activity, a waiting-view listener, a
 * download manager built from that activity, and the future of the current background job.
 * Subclasses override dataProcess and store their job in mBaseSelectModelTask so that
 * cancelSetResult can cancel it.
 */
package com.huawei.gallery.app.materialselect.model;

import androidx.lifecycle.ViewModel;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.materialselect.downloadmodel.DownloadListener;
import com.huawei.gallery.app.materialselect.downloadmodel.SelectDownloadManager;

import java.util.List;

public class BaseSelectModel extends ViewModel implements ISelectModel {
    private static final String TAG = LogTags.getSelectTag("BaseSelectModel");
    protected AbstractGalleryActivity mActivity;
    protected BaseSelectModelListener mBaseSelectModelListener;
    /**
     * Package-visible so that subclasses in this package can store their submitted job here.
     */
    Future<?> mBaseSelectModelTask;
    SelectDownloadManager mSelectDownloadManager;

    public interface BaseSelectModelListener {
        void postToShowWaitingView();
    }

    public BaseSelectModel(AbstractGalleryActivity activity, BaseSelectModelListener listener) {
        this.mActivity = activity;
        this.mBaseSelectModelListener = listener;
        this.mSelectDownloadManager = new SelectDownloadManager(this.mActivity);
    }

    @Override
    public boolean startDownload(List<MediaItem> undownloadItemList, DownloadListener downloadListener) {
        return this.mSelectDownloadManager.startDownload(undownloadItemList, downloadListener);
    }

    /**
     * Does nothing here; subclasses supply the processing.
     */
    public void dataProcess(List<Path> list) {
    }

    public void cancelSetResult() {
        // Null until a subclass submits a job, and in that case there is nothing to cancel.
        if (this.mBaseSelectModelTask != null) {
            this.mBaseSelectModelTask.cancel();
        }
    }
}
