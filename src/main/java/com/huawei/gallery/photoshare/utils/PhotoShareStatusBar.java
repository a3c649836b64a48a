package com.huawei.gallery.photoshare.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.photos.R;

/**
 * The status bar notifications of the cloud transfers that the user started: one tells how many
 * downloads of cloud files are still running or waiting, the other how many files wait to be
 * uploaded into shared albums. Each is posted while its count is above 0 and removed when it
 * reaches 0. A listener (the drag download dialog) hears of every download update.
 */
public class PhotoShareStatusBar {
    private static final String TAG = LogTags.getCloudTag("PhotoShareStatusBar");
    private static final String CHANNEL_ID = "photoshare-transfer-notification-channel";
    private static final String NOTIFICATION_TAG = "photoshare-transfer";
    private static final int DOWNLOAD_NOTIFICATION_ID = 1;
    private static final int UPLOAD_NOTIFICATION_ID = 2;

    /**
     * The downloads left are counted as the drag download dialog counts them: type 1 in state 1,
     * type 2 in states 2 and 3.
     */
    private static final int DOWNLOAD_TYPE_RUNNING = 1;
    private static final int DOWNLOAD_TYPE_WAITING = 2;

    /**
     * share_file_info rows with dirty 1 are created locally and not uploaded yet.
     */
    private static final String UPLOAD_WAITING_SELECTION = "dirty = ?";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile DownLoadingProgressListener mListener;

    public PhotoShareStatusBar(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Hears of each refresh of the download notification.
     */
    public interface DownLoadingProgressListener {
        void downloadUpdate();
    }

    public void setListener(DownLoadingProgressListener listener) {
        mListener = listener;
    }

    public void cancleListener() {
        mListener = null;
    }

    /**
     * Counts the running and waiting transfers of a kind and shows, updates or removes its
     * notification; a download refresh is also passed to the listener.
     */
    public void updateNotification(boolean isDownload) {
        int count = isDownload ? getDownloadCount() : getUploadCount();
        GalleryLog.debug(TAG, "updateNotification download " + isDownload + " count " + count);
        if (count <= 0) {
            cancelNotification(isDownload);
        } else {
            postNotification(isDownload, count);
        }
        DownLoadingProgressListener listener = mListener;
        if (isDownload && listener != null) {
            listener.downloadUpdate();
        }
    }

    /**
     * Removes the notification of a kind; like a post, on the main thread, so that the two keep
     * their order.
     */
    public void cancelNotification(boolean isDownload) {
        NotificationManager manager = getNotificationManager();
        if (manager != null) {
            int id = isDownload ? DOWNLOAD_NOTIFICATION_ID : UPLOAD_NOTIFICATION_ID;
            mMainHandler.post(() -> manager.cancel(NOTIFICATION_TAG, id));
        }
    }

    private static int getDownloadCount() {
        DownLoadContext downLoadContext = DownLoadContext.getInstance();
        return downLoadContext.getDownloadFileCount(DOWNLOAD_TYPE_RUNNING,
                CloudMediaDownloadHelp.getFileStatusParamType(DOWNLOAD_TYPE_RUNNING))
                + downLoadContext.getDownloadFileCount(DOWNLOAD_TYPE_WAITING,
                CloudMediaDownloadHelp.getFileStatusParamType(DOWNLOAD_TYPE_WAITING, 3));
    }

    private static int getUploadCount() {
        return GalleryShareFileInfo.queryCount(UPLOAD_WAITING_SELECTION, new String[] {String.valueOf(1)});
    }

    private void postNotification(boolean isDownload, int count) {
        NotificationManager manager = getNotificationManager();
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        String text = mContext.getResources().getQuantityString(
                isDownload ? R.plurals.photoshare_status_downloading : R.plurals.photoshare_status_uploading,
                count, count);
        Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_gallery)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        int id = isDownload ? DOWNLOAD_NOTIFICATION_ID : UPLOAD_NOTIFICATION_ID;
        mMainHandler.post(() -> manager.notify(NOTIFICATION_TAG, id, notification));
    }

    private NotificationManager getNotificationManager() {
        return mContext == null ? null : mContext.getSystemService(NotificationManager.class);
    }
}
