/*
 * Decides how the single-photo browser plays a video item: items with a local copy go to the base
 * controller, while cloud-only items play from a matching local file, stream through a URL
 * requested from the shared PlayCloudVideo singleton, or download after the user confirms a
 * dialog. Streaming is asynchronous: onPlayVideo registers this controller as listener, and on
 * success marks the singleton valid. playCloudVideo later checks that the answer still matches the
 * current photo before playing. A flag set by a confirmed download lets playVideoAfterDownload
 * resume playback, and a photo change clears it.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PlayCloudVideo;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.OnDownloadOriginListener;
import com.huawei.photos.R;

import java.util.Optional;

public class VideoController extends BasicVideoController implements PlayCloudVideo.PlayVideoListener {
    private static final String TAG = LogTags.getAppTag("VideoController");
    /**
     * Set only when a confirmed download succeeds, consumed once by playVideoAfterDownload, and
     * reset by notifyPhotoChange so a later completion does not start playback.
     */
    private boolean mIsNeedToPlayAfterDownLoad;
    private PhotoBrowser mPhotoBrowser;

    public VideoController(Activity activity, PhotoBrowser photoBrowser) {
        super(activity, photoBrowser);
        this.mPhotoBrowser = photoBrowser;
    }

    @Override
    public void onPlayVideo(MediaItem item) {
        // Branch order matters: cloud-only recycled items are refused first, so the next test
        // sends every item that is not cloud-only to the base player.
        if (item.isOnlyCloudItem() && item.isRecycleItem()) {
            ContextedUtils.showToastQuickly(this.mActivity, R.string.toast_playvideoinrecentlydeletedalbum, 0);
        } else if (!item.isOnlyCloudItem() || item.isRecycleItem()) {
            super.onPlayVideo(item);
        } else if (item.isContainHdc()) {
            super.onPlayVideo(item);
        } else {
            String filePath = item.getFilePath();
            // A real path outside the photo-share directory counts as a full local copy only if
            // the file size equals the item size. A 10 MB item with a 10 MB file plays locally,
            // while a partial file falls through to streaming or download.
            if (!TextUtils.isEmpty(filePath) && !filePath.startsWith(PhotoShareUtils.getPhotoSharePath())) {
                File file = new File(filePath);
                if (file.exists() && file.length() == item.getSize()) {
                    super.onPlayVideo(item);
                    GalleryLog.warning(TAG, "cloud only item " + item.getId() + " with exist real filePath: " + LogUtils.garbleFilePath(filePath));
                    return;
                }
            }
            if (PhotoShareUtils.isSupportCloudVideoPlay(item)) {
                // The result is checked on the main thread. Only a 0 result with a current facade
                // shows the loading state and sets the valid flag that playCloudVideo requires.
                int playVideoWithUrl = PlayCloudVideo.getInstance().playVideoWithUrl(this.mActivity, item, this);
                this.mMainHandler.post(() -> {
                    SinglePhotoBrowseFacade currentFacade = this.mPhotoBrowser.getCurrentFacade();
                    if (playVideoWithUrl == 0 && currentFacade != null) {
                        currentFacade.updatePlayVideoLoad();
                        PlayCloudVideo.getInstance().setIsValid(true);
                    }
                });
                return;
            }
            // Fallback when streaming is unsupported: ask to download, with play-after-download
            // requested.
            downloadVideoWhenAction(item, R.string.download_video_when_play, true);
            ReportToBigDataUtils.report(1021);
        }
    }

    @Override
    public void playCloudVideo(boolean isPlayable, FileData fileData, String playUrl) {
        MediaItem mediaItem = this.mPhotoBrowser.getCurrentPhoto();
        // The valid flag is cleared below once a matching answer arrives, so each request is acted
        // on at most once.
        if (mediaItem != null && fileData != null && PlayCloudVideo.getInstance().isValid()) {
            String uniqueId = mediaItem.getFileInfo().getUniqueId();
            // Rejects answers for another file: the unique IDs must be equal, or both empty.
            if ((!TextUtils.isEmpty(uniqueId) && !uniqueId.equals(fileData.getUniqueId())) || (TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(fileData.getUniqueId()))) {
                GalleryLog.error(TAG, "current uniqueId = " + uniqueId + "; fileData uniqueId = " + fileData.getUniqueId());
                return;
            }
            // Without unique IDs, only a PhotoShareVideo whose hash, user ID and size all match
            // the answer is accepted.
            if (TextUtils.isEmpty(uniqueId) && TextUtils.isEmpty(fileData.getUniqueId())) {
                FileData fileInfo = mediaItem.getFileInfo();
                if (!(mediaItem instanceof PhotoShareVideo) || !fileInfo.getHash().equals(fileData.getHash()) || !fileInfo.getUserId().equals(fileData.getUserId()) || fileInfo.getSize() != fileData.getSize()) {
                    return;
                }
            }
            PlayCloudVideo.getInstance().setIsValid(false);
            // On failure the loading state is reverted on the main thread, an error toast is shown
            // and this listener is unregistered.
            if (!isPlayable || TextUtils.isEmpty(playUrl)) {
                this.mMainHandler.post(() -> {
                    SinglePhotoBrowseFacade currentFacade = this.mPhotoBrowser.getCurrentFacade();
                    if (currentFacade != null) {
                        currentFacade.revertPlayVideoLoad();
                    }
                });
                ContextedUtils.showToastQuickly(this.mActivity, R.string.wrong_cloud_video_playurl, 0);
                PlayCloudVideo.getInstance().clearListener(this);
                return;
            }
            Uri playUri = Uri.parse(playUrl);
            GalleryLog.info(TAG, "start play cloudVideo");
            playVideo(playUri, fileData.getFileName(), -1L);
        }
    }

    @Override
    public void downloadVideoWhenAction(MediaItem item, int msgResId, boolean isNeedToPlayAfterDownLoad) {
        // Runs after the dialog choice. Removing pending 204 messages before sending one keeps at
        // most one queued.
        OnDownloadOriginListener listener = isSuccess -> {
            if (isSuccess && this.mMainHandler != null) {
                this.mIsNeedToPlayAfterDownLoad = isNeedToPlayAfterDownLoad;
                this.mMainHandler.removeMessages(204);
                this.mMainHandler.sendEmptyMessage(204);
            }
        };
        PhotoShareUtils.getPhotoShareDialog(this.mActivity, this.mActivity.getString(R.string.download_title, new Object[]{Formatter.formatFileSize(this.mActivity, item.getFileInfo().getSize())}), this.mActivity.getString(msgResId, new Object[]{Formatter.formatFileSize(this.mActivity, item.getFileInfo().getSize())}), this.mPhotoBrowser.getDialogButtonListener(listener)).ifPresent(dialog -> dialog.show());
    }

    @Override
    public void playVideoAfterDownload(MediaItem item) {
        if (this.mIsNeedToPlayAfterDownLoad) {
            this.mIsNeedToPlayAfterDownLoad = false;
            boolean isExist = false;
            if (item instanceof GalleryMediaItem) {
                // For gallery items, only thumb type 3 counts as the file being present; other
                // items check their local real path.
                if (item.getThumbType() == 3) {
                    isExist = true;
                }
            } else {
                isExist = PhotoShareDataUtils.isFileExists(item.getFileInfo().getLocalRealPath());
            }
            if (isExist) {
                // Re-enters onPlayVideo, which can now find the local copy. The flag was already
                // cleared, so this cannot repeat.
                onPlayVideo(item);
            }
        }
    }

    @Override
    public void notifyPhotoChange() {
        this.mIsNeedToPlayAfterDownLoad = false;
    }

    @Override
    public void clearListener() {
        PlayCloudVideo.getInstance().clearListener(this);
    }

    @Override
    protected Optional<Uri> uriWrapper(Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }
        Uri.Builder builder = uri.buildUpon();
        // Passes the view pager background color to the player as a query parameter.
        builder.appendQueryParameter("bgcolor", String.valueOf(this.mPhotoBrowser.getViewPagerBackgroundColor()));
        return Optional.of(builder.build());
    }

    @Override
    protected boolean isBackWithoutAnimation(SafeIntent intent) {
        // Coming from the single-photo activity always skips the back animation.
        return this.mPhotoBrowser.isFromSinglePhotoActivity() || super.isBackWithoutAnimation(intent);
    }

    @Override
    protected JsonObject getBigDataJsonMsg(JsonObject jsonMessage) {
        // Reports 2 when the current photo is RemoteMedia and 1 otherwise.
        jsonMessage.addProperty("From", Integer.valueOf(this.mPhotoBrowser.getCurrentPhoto() instanceof RemoteMedia ? 2 : 1));
        return jsonMessage;
    }
}
