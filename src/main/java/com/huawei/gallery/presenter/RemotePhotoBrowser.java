/*
 * Extends the photo browser for media from remote devices: it prefixes location and capture
 * address with the device name, builds a remote-only menu, downloads the original file with
 * progress shown through the remote view, and resolves a content URI on the thread pool before
 * sharing or playing. Sharing and playing use one pending URI job, and each new request cancels
 * the previous one, so only the latest request reaches the base class.
 */
package com.huawei.gallery.presenter;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.contracts.RemoteBrowserContract;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.multiscreen.MultiScreenUtils;
import com.huawei.gallery.util.FileHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.RemoteMediaView;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RemotePhotoBrowser extends PhotoBrowser implements RemoteBrowserContract.Presenter {
    private static final String TAG = LogTags.getAppTag(RemotePhotoBrowser.class.getSimpleName());
    private static final int JOB_LIMIT = 1;
    private RemoteBrowserContract.View mView;
    /**
     * Latest download started by downloadOrigin; pause, resume and cancel act on it and do nothing
     * before any download.
     */
    private FileHelper.FileDownloadTask mFileDownloadTask;

    /**
     * Pending content URI job for sharing or playback; the old one is cancelled and replaced on
     * each new request.
     */
    private Future<Optional<MediaItem>> mGetContentUriJob;
    private ThreadPool mThreadPool;

    public RemotePhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model,
            ViewGroup root) {
        super(activity, model, root);
        // Without an activity the view and thread pool stay null, so downloadOrigin,
        // handleShareUri and onPlayVideo return without acting.
        if (mActivity != null) {
            mView = new RemoteMediaView(mActivity, this);
            mThreadPool = mActivity.getThreadPool();
        }
    }

    @Override
    protected void updateLocation(MediaItem item, String string) {
        // For remote items the device name and a slash go in front, so device "Tablet" and
        // location "Paris" show as "Tablet/Paris"; other items keep the text unchanged.
        String dev = (mCurrentPhoto instanceof RemoteMedia
                ? ((RemoteMedia) mCurrentPhoto).getDeviceName() + "/"
                : "");
        super.updateLocation(item, dev + string);
    }

    @Override
    protected void onInflateMenu(ActionBarStateBase phase) {
        super.onInflateMenu(phase);
        // The extra menu is built only for remote items and only when ProductShape.isHomeVision is
        // false; otherwise the base menu stands.
        if (ProductShape.isHomeVision()) {
            return;
        } else if (!(mCurrentPhoto instanceof RemoteMedia)) {
            return;
        }
        // Share and save are always listed, multi-screen and clipboard copy only when supported,
        // so the list holds two to four entries.
        List<Action> actions = new ArrayList<Action>();
        actions.add(Action.SHARE);
        if (MultiScreenUtils.isMenuVisible(mActivity)) {
            actions.add(Action.MULTI_SCREEN);
        }
        actions.add(Action.SAVE_TO_LOCAL);
        if (ClipboardHelper.isSupportClipboard()) {
            actions.add(Action.COPY_TO_CLIPBOARD);
        }
        mView.updateMenu(Math.min(actions.size(), 5), actions);
    }

    @Override
    protected void updateExtraButton() {
        super.updateExtraButton();
        // Lets the remote view refresh its action bar for the photo now shown, after the base
        // buttons are set.
        mView.updateActionBar(mCurrentPhoto);
    }


    @Override
    public void downloadOrigin(Downloadable file) {
        // Returns with only a debug log when the pool, file or view is missing; a full disk shows
        // a toast instead.
        if (mThreadPool == null || file == null
                || mView == null) {
            GalleryLog.debug(TAG, "invalid mThreadPool or file");
            return;
        }

        // Space is checked against the whole file size under the download path before any progress
        // is shown.
        if (!FileHelper.hasSpaceForSize(file.getSize(), FileHelper.DOWNLOAD_PATH)) {
            GalleryLog.debug(TAG, "Not enough space, required: " + file.getSize());
            mView.showInsufficientStorageToast();
            return;
        }

        mView.showProgress();
        GalleryLog.debug(TAG, "start to download " + LogUtils.garbleFileName(file.getFileName()));
        List<Downloadable> files = new ArrayList<>(10);
        files.add(file);
        // Downloads a one-item list; ProgressListener reports progress and the outcome back into
        // mView.
        mFileDownloadTask = FileHelper.getInstance().downloadFiles(files, new ProgressListener());
    }


    @Override
    public void pauseDownloadTask() {
        if (mFileDownloadTask != null) {
            mFileDownloadTask.pause();
        }
    }

    @Override
    public void cancelDownloadTask() {
        if (mFileDownloadTask != null) {
            mFileDownloadTask.cancel();
        }
    }

    @Override
    public void resumeDownloadTask() {
        if (mFileDownloadTask != null) {
            mFileDownloadTask.resume();
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        super.onActionItemClicked(action);
        switch (action) {
            case SAVE_TO_LOCAL:
                GalleryLog.debug(TAG, "SAVE_TO_LOCAL clicked");
                // Only Downloadable items can be saved; the base class has already handled the
                // click above.
                if (mCurrentPhoto instanceof Downloadable) {
                    downloadOrigin((Downloadable)mCurrentPhoto);
                } else {
                    GalleryLog.debug(TAG, "not downloadable, do nothing");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isSupportedVideo(MediaItem item) {
        if (item == null) {
            return false;
        }
        // Accepts anything the base class supports, plus items whose media type is 4.
        return super.isSupportedVideo(item)
                || item.getMediaType() == 4;
    }

    @Override
    protected void handleShareUri(Message message) {
        if (mThreadPool != null && message != null) {
            // Cancels any earlier URI job so a slow result for a previous photo cannot share after
            // a newer request.
            if (mGetContentUriJob != null) {
                mGetContentUriJob.cancel();
            }
            mGetContentUriJob = mThreadPool.submit(new RemoteMedia.GetContentUriJob(
                    mCurrentPhoto), future -> {
                if (future == null || future.get() == null) {
                    return;
                }
                future.get().ifPresent(item -> {
                    // The photo may have changed while the URI was resolved; sharing goes ahead
                    // only if the resolved item is still the current one.
                    if (item != mCurrentPhoto) {
                        GalleryLog.debug(TAG, "Photo changed");
                        return;
                    }
                    super.handleShareUri(message);
                });
            });
        }
    }

    @Override
    public void onPlayVideo(MediaItem item) {
        if (mThreadPool != null && item != null) {
            if (mGetContentUriJob != null) {
                mGetContentUriJob.cancel();
            }
            mGetContentUriJob = mThreadPool.submit(new RemoteMedia.GetContentUriJob(
                    item), future -> {
                // Nothing plays when the job yields no result or an empty Optional.
                if (future == null || future.get() == null) {
                    GalleryLog.error(TAG, "invalid future");
                    return;
                }
                future.get().ifPresent(photoItem -> {
                    // Playback continues only if the job returned the same item instance that was
                    // asked for.
                    if (photoItem != item) {
                        GalleryLog.debug(TAG, "Photo changed");
                        return;
                    }
                    // Posted to mHandler so the base playback runs on that handler's thread rather
                    // than in the job callback.
                    mHandler.post(() -> {
                        super.onPlayVideo(item);
                    });
                });
            });
        }
    }

    @Override
    public void onDestroy() {
        if (mGetContentUriJob != null) {
            mGetContentUriJob.cancel();
        }
        if (mFileDownloadTask != null) {
            mFileDownloadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean isSupportPhotoMore() {
        // Remote items never offer the photo-more option; other items defer to the base class.
        if (mCurrentPhoto instanceof RemoteMedia) {
            return false;
        }
        return super.isSupportPhotoMore();
    }

    @Override
    public VideoPlayParam getVideoParam() {
        VideoPlayParam param = super.getVideoParam();
        // The device prefix is added only when immersive play status is supported, e.g. "Tablet/"
        // before the take address.
        if (param.isSupportImmersivePlayStatus()) {
            String dev = (mCurrentPhoto instanceof RemoteMedia
                    ? ((RemoteMedia)mCurrentPhoto).getDeviceName() + "/"
                    : "");
            return param.setTakeAddress(dev + param.getTakeAddress());
        }
        return param;
    }

    @Override
    protected boolean isNeedDelay() {
        return false;
    }

    @Override
    public void startDragBigImage(PhotoBrowseView view, Bitmap bitmap) {
    }

    /**
     * Bridges FileHelper download callbacks to the remote view's progress bar and toasts.
     */
    private class ProgressListener implements Downloadable.DownloadProgressListener {
        @Override
        public void onProgress(Downloadable.Progress progress) {
            if (progress == null || mView == null) {
                return;
            }
            // The fraction is scaled by 100 and truncated, so 0.456 shows as 45.
            mView.updateProgress((int)(progress.getPercentage() * 100));
        }

        @Override
        public void onItemDownloadFail(Downloadable file) {
            if (file == null || mView == null) {
                return;
            }
            GalleryLog.debug(TAG, "download failed: " + LogUtils.garbleFileName(file.getFileName()));
            // Hides progress before the failure toast so the bar does not stay on screen.
            mView.hideProgress();
            mView.showDownloadFailedToast();
        }

        @Override
        public void onItemDownloadSuccess(Downloadable file) {
            if (file == null) {
                return;
            }
            GalleryLog.debug(TAG, "download success: " + LogUtils.garbleFileName(file.getFileName()));
            mView.hideProgress();
            mView.showDownloadSuccessToast();
        }

        @Override
        public void onFinish(Downloadable.Progress progress) {
        }
    }
}
