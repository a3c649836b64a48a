/*
 * Sends a chosen media item to an external set-wallpaper screen, downloading it first when needed.
 * doOperation asks isUnDownloadItem: on true, the item's content URI goes straight to
 * startActivity; otherwise a confirmation dialog shows the file size, and its positive button
 * hands the item to the select model of ThirdSelectSlotAlbumActivity for download. The download
 * callback turns the downloaded file path into a FileProvider URI, grants read access and makes
 * the same startActivity call. mActivity is the only shared state.
 */
package com.huawei.gallery.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.app.materialselect.model.BaseSelectModel;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wallpaper from local or third.
 */
public class WallpaperCustomProcess {
    private static final String TAG = LogTags.getAppTag("WallpaperCustomProcess");

    /**
     * Serves as context, as the activity that launches the wallpaper screen and gets its result,
     * and, when it is a ThirdSelectSlotAlbumActivity, as the source of the select model for
     * downloads.
     */
    private final Activity mActivity;

    public WallpaperCustomProcess(Activity activity) {
        mActivity = activity;
    }

    /**
     * deal with the set wallpaper operation .
     *
     * @param mediaItem the MediaItem of wallpaper.
     */
    public void doOperation(MediaItem mediaItem) {
        // A true result means no download step is taken; an empty content URI becomes null data on
        // the intent.
        if (isUnDownloadItem(mediaItem)) {
            startActivity(mediaItem.getContentUri().orElse(null), mediaItem instanceof GalleryVideo);
        } else {
            showDownLoadDialog(mediaItem);
        }
    }

    /**
     * Returns true when the item needs no download, when the activity is not a
     * ThirdSelectSlotAlbumActivity, or when its select model is null; only when all three checks
     * pass does it return false and send the item down the download path.
     */
    private boolean isUnDownloadItem(MediaItem mediaItem) {
        if (!SelectUtils.isUndownloadItemForThird(mediaItem)) {
            GalleryLog.debug(TAG, "don't need download files");
            return true;
        }
        if (!(mActivity instanceof ThirdSelectSlotAlbumActivity)) {
            GalleryLog.debug(TAG, "not from third party, need't download. mActivity: " + mActivity);
            return true;
        }
        BaseSelectModel selectModel = ((ThirdSelectSlotAlbumActivity) mActivity).getSelectModel();
        if (selectModel == null) {
            GalleryLog.error(TAG, "isSkipOperationOrDoDownLoad: BaseSelectModel is null");
            return true;
        }
        return false;
    }

    private void startActivity(Uri uri, boolean isVideo) {
        boolean isWallpaperShowVideo = WallpaperUtils.isWallpaperShowVideo(mActivity);
        String className;
        // The video edit screen is chosen only when the item is a video and video wallpaper
        // display is enabled; otherwise a video goes to the main wallpaper screen like an image.
        if (isVideo && isWallpaperShowVideo) {
            className = "com.huawei.android.thememanager.wallpaper.WallpaperVideoEditActivity";
        } else {
            className = "com.huawei.android.thememanager.wallpaper.WallpaperMainActivity";
        }
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(new ComponentName("com.huawei.android.thememanager", className));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentExEx.addHwFlags(intent, 16);
        // Started for a result, so the hosting activity receives the outcome with this request
        // code.
        mActivity.startActivityForResult(intent, 108);
    }

    private void showDownLoadDialog(MediaItem mediaItem) {
        int id;
        if (mediaItem instanceof GalleryVideo) {
            id = R.string.download_video_when_pick_wallpaper;
        } else {
            id = R.string.download_image_when_pick_wallpaper;
        }
        // The same formatted size appears in both title and message.
        String title = mActivity.getString(R.string.download_title,
                Formatter.formatFileSize(mActivity, mediaItem.getFileInfo().getSize()));
        String message = mActivity.getString(id, Formatter.formatFileSize(mActivity, mediaItem.getFileInfo().getSize()));
        // If no dialog is returned, nothing is shown; only the positive button starts the
        // download, and any other button just closes it.
        PhotoShareUtils.getPhotoShareDialog(mActivity, title, message, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doDownloadTask(mediaItem);
            }
        }).ifPresent(AlertDialog::show);
    }

    private void doDownloadTask(MediaItem mediaItem) {
        // Checked again because this runs later, from the dialog's button callback.
        if (!(mActivity instanceof ThirdSelectSlotAlbumActivity)) {
            GalleryLog.error(TAG, "wrong activity type in doDownloadTask");
            return;
        }
        BaseSelectModel selectModel = ((ThirdSelectSlotAlbumActivity) mActivity).getSelectModel();
        List<MediaItem> items = new ArrayList<>(10);
        items.add(mediaItem);
        // The single item is wrapped in a list because startDownload takes a list; the lambda
        // forwards all three results to downloadFinishCallback.
        selectModel.startDownload(items, (downloadedItemLists, downloadedFileMap, downloadResult) ->
                downloadFinishCallback(downloadedItemLists, downloadedFileMap, downloadResult));
    }

    private void downloadFinishCallback(List<MediaItem> mediaItems, Map<String, String> downloadedFileMap,
            boolean downloadResult) {
        // An empty item list, a null file map or no activity ends the callback with only a log
        // line.
        if (mediaItems.isEmpty() || downloadedFileMap == null || mActivity == null) {
            GalleryLog.error(TAG, "downloadedFileMap = " + downloadedFileMap);
            return;
        }
        // The flag is true when the download failed: nothing is opened then.
        if (downloadResult) {
            ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_download_fail_tips,
                    Toast.LENGTH_SHORT);
            return;
        }
        // Only the first item is used, matching the single item sent by doDownloadTask.
        MediaItem mediaItem = mediaItems.get(0);
        if (mediaItem == null) {
            return;
        }
        String filePath = mediaItem.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The downloaded file's path becomes a FileProvider URI under this authority, so the
        // receiver reads it through the provider.
        Uri uri = FileProvider.getUriForFile(mActivity, "com.android.gallery3d.provider", new File(filePath));
        // Read access is granted to the named package explicitly, in addition to the intent flag,
        // before the same launch used for items that need no download.
        mActivity.grantUriPermission("com.huawei.android.internal.app", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(uri, mediaItem instanceof GalleryVideo);
    }
}
