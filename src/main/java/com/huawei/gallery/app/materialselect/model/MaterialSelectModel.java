/*
 * Turns a confirmed material selection into opening an editor. Items that are not yet local are
 * downloaded first. A no-op job is then submitted through the activity's one-job limiter, and its
 * completion callback opens the material editor for one item or the video editor for several. A
 * failed download shows a toast instead, and each new completion cancels the previous job.
 */
package com.huawei.gallery.app.materialselect.model;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.materialselect.MaterialSelectActivity;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MaterialSelectModel extends BaseSelectModel {
    private static final String TAG = LogTags.getSelectTag("MaterialSelectModel");
    private MaterialSelectModelListener mMaterialSelectModelListener;

    public interface MaterialSelectModelListener {
        void startMaterialEditActivity(Future<?> future);

        void startVideoEditActivity(Future<?> future);
    }

    public MaterialSelectModel(AbstractGalleryActivity activity, MaterialSelectActivity listener) {
        super(activity, listener);
        this.mMaterialSelectModelListener = listener;
    }

    @Override
    public void dataProcess(List<Path> selectedItems) {
        if (ListUtil.isEmpty(selectedItems)) {
            GalleryLog.debug(TAG, "dataProcess : selectedItems = " + selectedItems);
        } else if (this.mActivity == null) {
            GalleryLog.debug(TAG, "dataProcess : mActivity is null");
        } else {
            // A single selected item opens the material editor, several open the video editor
            boolean isImage = selectedItems.size() == 1;
            // An empty list is handed to SelectUtils with the chosen paths and then passed to the
            // download manager. If it stays empty, the manager calls back at once without error.
            List<MediaItem> undownloadItemList = new ArrayList<>(10);
            SelectUtils.getMediaItemAndUndownloadList(this.mActivity, selectedItems, undownloadItemList);
            // Only the callback's error flag is used, together with isImage, which is fixed before
            // the download starts.
            this.mSelectDownloadManager.startDownload(undownloadItemList,
                    (downloadItemList, downPathList, hasError) -> onDownloadFinished(isImage, hasError));
        }
    }

    private void onDownloadFinished(boolean isImage, boolean isErrorDownloadFinish) {
        if (isErrorDownloadFinish) {
            ContextedUtils.showToastQuickly(this.mActivity, R.string.photoshare_download_fail_tips, 0);
            return;
        }
        // Cancelling the earlier job makes its completion callback, if it runs, see a cancelled
        // future and return. As a result, only the latest download opens an editor.
        if (this.mBaseSelectModelTask != null) {
            this.mBaseSelectModelTask.cancel();
        }
        if (this.mBaseSelectModelListener != null) {
            this.mBaseSelectModelListener.postToShowWaitingView();
        }
        // The job itself does nothing. It is submitted only so that the editor opens from its
        // completion callback, which passes the future on to the listener.
        this.mBaseSelectModelTask = this.mActivity.getOneJobLimiter().submit(new BaseJob<Optional<Void>>() {
            @Override
            public Optional<Void> run(ThreadPool.JobContext jobContext) {
                return Optional.empty();
            }

            @Override
            public String workContent() {
                return "downloadFinish";
            }
        }, future -> {
            // A null or cancelled future means this run was superseded or stopped, so no editor
            // opens.
            if (future == null || future.isCancelled()) {
                GalleryLog.debug(TAG, "onDownloadFinished : future = " + future);
                return;
            }
            MaterialSelectModelListener listener = this.mMaterialSelectModelListener;
            if (listener == null) {
                GalleryLog.debug(TAG, "mMaterialSelectModelListener is null");
                return;
            }
            if (isImage) {
                listener.startMaterialEditActivity(future);
            } else {
                listener.startVideoEditActivity(future);
            }
        });
    }
}
