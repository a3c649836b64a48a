/*
 * Static helpers for photo-share downloads. The network checks return codes (1000 to proceed, 1001
 * no network, 1002 mobile-data prompt shown, 1003 nothing to download, -1 for invalid input), and
 * processDownloadResult reports task results. Download tasks are queued in batches of 100, either
 * straight to the cloud SDK or into the local download table. The class also keeps weakly held
 * progress listeners and one shared status bar, whose download and upload refreshes are gated by
 * two flags. When the class loads, it reads total storage once to size its two LCD count limits.
 */
package com.huawei.gallery.photoshare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.ui.CreateDownloadDialog;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class DownloadUtils {

    /**
     * Set in the static block from total storage: 4000 below 30 GB, 10000 from 30 to 63 GB, and
     * 20000 at 64 GB or more.
     */
    public static final int MAX_LCD_LOAD_COUNT;
    /**
     * Set in the static block from total storage: 1000 below 30 GB, 2000 from 30 to 63 GB, and
     * 4000 at 64 GB or more.
     */
    public static final int TRIM_LCD_COUNT;
    private static final int INITIAL_CAPACITY = 16;
    /**
     * Keys are held weakly, so a listener that is never removed can still be garbage-collected.
     * The values are unused, and every access locks on this map.
     */
    private static final WeakHashMap<DownLoadProgressListener, Object> LISTENERS = new WeakHashMap(0);
    private static final String TAG = LogTags.getCloudTag("DownloadUtils");
    private static boolean isCanUpdateDownloadStatusBarState = false;
    private static boolean isCanUpdateUploadStatusBarState = false;
    /**
     * The shared notification target, set only through setsStatusBar. Each method that uses it
     * does nothing while it is null.
     */
    private static PhotoShareStatusBar sStatusBar;
    /**
     * Caches the storage size in GB so that the two limit getters read storage once. This field is
     * declared above the static block, so its zero initializer runs first.
     */
    private static int sStorageSize = 0;

    static {
        // Runs before TRIM_LCD_COUNT is set, so this call fills sStorageSize and the next getter
        // reuses it. If the storage read returned 0, the second getter queries storage again.
        MAX_LCD_LOAD_COUNT = getMaxLcdLoadCount();
        TRIM_LCD_COUNT = getTrimLcdCount();
    }

    private DownloadUtils() {
    }

    /**
     * Returns 1000 when a non-mobile connection is up and the caller may start at once. When it
     * returns 1002, the choice arrives later through the listener, which is attached to both the
     * download and the cancel buttons. A null argument returns -1.
     */
    public static int checkDownloadNetWork(final Context context, final DialogInterface.OnClickListener listener, final long size) {
        int result = -1;
        if (!(context == null || listener == null)) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, 0);
                return 1001;
            } else if (size == 0) {
                ContextedUtils.showToastQuickly(context, R.string.file_no_need_download_dialog, 0);
                return 1003;
            } else if (NetworkUtils.isMobileNetConnected(context)) {
                // A dialog needs an Activity, so any other context on mobile data gets -1 with no
                // prompt.
                if (!(context instanceof Activity)) {
                    return -1;
                }
                final Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Posting to the UI thread lets callers run this check from a worker thread.
                    // The dialog shows after this method has returned.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The message includes the download size formatted for display, for
                            // example 1048576 bytes shown as about 1 MB.
                            new AlertDialog.Builder(context).setTitle(R.string.mobile_data_download_title).setMessage(context.getString(R.string.mobile_data_download_content, new Object[]{Formatter.formatFileSize(context, size)})).setPositiveButton(R.string.photoshare_download_short, listener).setNegativeButton(R.string.cancel, listener).show();
                        }
                    });
                    return 1002;
                } else {
                    GalleryLog.info(TAG, "activity is not running, cancel show dialog.");
                    return -1;
                }
            } else {
                result = 1000;
            }
        }
        return result;
    }

    /**
     * Unlike the other overload, a size of 0 is not rejected here. The return codes are the same:
     * 1000, 1001, 1002, or -1 for null arguments or a non-Activity context.
     */
    public static int checkDownloadNetWork(final Context context, final CreateDownloadDialog.CallBackListner listner, final long size) {
        int result = -1;
        if (!(context == null || listner == null)) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, 0);
                return 1001;
            } else if (NetworkUtils.isMobileNetConnected(context)) {
                if (!(context instanceof Activity)) {
                    return -1;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (!(context instanceof Activity)) {
                            return;
                        }
                        CreateDownloadDialog mCreateDownloadDialog = new CreateDownloadDialog((Activity) context);
                        mCreateDownloadDialog.setListner(listner);
                        mCreateDownloadDialog.show(size);
                    }
                });
                return 1002;
            } else {
                result = 1000;
            }
        }
        return result;
    }

    /**
     * Turns a download-start result into user feedback. Codes 1001, 1002 and 1003 already gave
     * feedback during the network check, so they are ignored here. A result of 0 enables download
     * notifications and refreshes the status bar.
     */
    public static void processDownloadResult(Context context, int result) {
        if (context != null) {
            boolean userAbort = true;
            if (result == 1001 || result == 1002 || result == 1003) {
                return;
            }
            if (result == 0) {
                enableDownloadStatusBarNotification(true);
                refreshStatusBar(true);
                return;
            }
            // Only results 114 and 110 keep the flag set. When token-invalid support is on, these
            // two codes show the login dialog, and every other code shows the failure toast.
            if (!(result == 114 || result == 110)) {
                userAbort = false;
            }
            if (PhotoShareUtils.isServiceTokenInvalidSupport()) {
                if (userAbort) {
                    PhotoShareUtils.showLoginInvalidDialog(context, R.string.photoshare_download_fail_tips, BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
                    return;
                }
            }
            ContextedUtils.showToastQuickly(context, R.string.photoshare_add_download_task_failed, 1);
        }
    }

    // Submits the files in batches of 100 and returns the first non-zero result.
    public static int addDownLoadTask(List<FileData> fileList, int operation, boolean isOrigin) {
        // Keeps the first non-zero SDK return, so a later success cannot hide an earlier failure.
        int downTaskCount = 0;
        if (fileList == null || fileList.size() == 0) {
            return 0;
        }
        int size = fileList.size();
        // For example, 250 files give count = 2: full batches [0,100) and [100,200), then the
        // remainder [200,250) below.
        int count = size / 100;
        for (int i = 0; i < count; i++) {
            int ret;
            // Operations 1 and 10 go through downloadFiles; every other operation goes through
            // downloadShareFiles. This is the same split as isDownloadNormalFile.
            if (operation == 1 || operation == 10) {
                ret = CloudAlbumSdkHelper.downloadFiles(fileList.subList(i * 100, (i + 1) * 100), 0, 2, isOrigin, true);
            } else {
                ret = CloudAlbumSdkHelper.downloadShareFiles(fileList.subList(i * 100, (i + 1) * 100), 0, 2, isOrigin, true);
            }
            if (downTaskCount == 0) {
                downTaskCount = ret;
            }
        }
        if (size % 100 != 0) {
            int ret;
            if (operation == 1 || operation == 10) {
                ret = CloudAlbumSdkHelper.downloadFiles(fileList.subList(size - (size % 100), size), 0, 2, isOrigin, true);
            } else {
                ret = CloudAlbumSdkHelper.downloadShareFiles(fileList.subList(size - (size % 100), size), 0, 2, isOrigin, true);
            }
            if (downTaskCount == 0) {
                downTaskCount = ret;
            }
        }
        return downTaskCount;
    }

    /**
     * Writes the files into the local download table in batches of 100, then starts the download
     * helper. The return value is the result of that start call.
     */
    public static int addDownLoadTaskNew(List<FileData> fileList, int operation, boolean isOrigin) {
        int result = 0;
        if (fileList == null || fileList.size() == 0) {
            return 0;
        }
        int size = fileList.size();
        int count = size / 100;
        // The flag passed with every batch is true when the download table already has rows
        // matching the operation's clause, counted once before any inserts.
        boolean isAlbumOrPerson = (isDownloadNormalFile(operation)
                ? GalleryDownloadMedia.getMediaCount(PhotoShareUtils.SYNCED_ITEM_CLAUSE)
                : GalleryDownloadMedia.getMediaCount("(uniqueId IS NULL OR uniqueId = '')")) > 0;
        for (int i = 0; i < count; i++) {
            int ret = CloudMediaDownloadUtils.insertDownloadFiles(fileList.subList(i * 100, (i + 1) * 100), isOrigin, 2, operation, isAlbumOrPerson);
            if (result == 0) {
                result = ret;
            }
            GalleryLog.info(TAG, "ret = " + ret);
        }
        if (size % 100 != 0) {
            int ret2 = CloudMediaDownloadUtils.insertDownloadFiles(fileList.subList(size - (size % 100), size), isOrigin, 2, operation, isAlbumOrPerson);
            GalleryLog.info(TAG, "ret = " + ret2);
        }
        // Must run after all batches are inserted, so that the helper sees every queued row when
        // it starts.
        DownloadProgress.getInstance().setIsPhotoPage(false);
        if (isDownloadNormalFile(operation)) {
            CloudMediaDownloadHelp.getInstance().setForceDownLoad(true, isOrigin);
            return CloudMediaDownloadHelp.getInstance().startDownloadOriginMedia(false);
        }
        CloudMediaDownloadHelp.getInstance().setForceDownLoad(false, isOrigin);
        return CloudMediaDownloadHelp.getInstance().startDownloadShareOriginMedia(false);
    }

    public static void addListener(DownLoadProgressListener listener) {
        synchronized (LISTENERS) {
            if (LISTENERS.containsKey(listener)) {
                GalleryLog.info(TAG, "add listener failed,listener added already :" + listener);
            } else {
                LISTENERS.put(listener, null);
            }
        }
    }

    public static boolean hasListener(DownLoadProgressListener listener) {
        boolean containsKey;
        synchronized (LISTENERS) {
            containsKey = LISTENERS.containsKey(listener);
        }
        return containsKey;
    }

    public static void removeListener(DownLoadProgressListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.containsKey(listener)) {
                GalleryLog.info(TAG, "remove listener failed,listener removed already :" + listener);
            } else {
                LISTENERS.remove(listener);
            }
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate and call listeners without holding the lock
     * or racing with add and remove.
     */
    public static HashSet<DownLoadProgressListener> getDownloadListener() {
        HashSet<DownLoadProgressListener> listeners = new HashSet(INITIAL_CAPACITY);
        synchronized (LISTENERS) {
            Set<DownLoadProgressListener> weaks = LISTENERS.keySet();
            listeners.addAll(weaks);
        }
        return listeners;
    }

    public static void setDownloadProgressListner(PhotoShareStatusBar.DownLoadingProgressListener listener) {
        if (sStatusBar != null) {
            sStatusBar.setListener(listener);
        }
    }

    public static void cancelDownloadProgressListner() {
        if (sStatusBar != null) {
            sStatusBar.cancleListener();
        }
    }

    public static void enableDownloadStatusBarNotification(boolean isCanUpdate) {
        isCanUpdateDownloadStatusBarState = isCanUpdate;
    }

    public static void enableUploadStatusBarNotification(boolean isCanUpdate) {
        isCanUpdateUploadStatusBarState = isCanUpdate;
    }

    /**
     * Updates the notification only for download progress while downloads are enabled, or for
     * upload progress while uploads are enabled.
     */
    public static void refreshStatusBar(boolean isDownloadProgress) {
        if (sStatusBar == null) {
            return;
        }
        boolean isDownloadValid;
        boolean isUploadValid;
        if (!isDownloadProgress || !isCanUpdateDownloadStatusBarState) {
            isDownloadValid = false;
        } else {
            isDownloadValid = true;
        }
        if (!isDownloadProgress && isCanUpdateUploadStatusBarState) {
            isUploadValid = true;
        } else {
            isUploadValid = false;
        }
        if (isDownloadValid || isUploadValid) {
            sStatusBar.updateNotification(isDownloadProgress);
        }
    }

    /**
     * Null is ignored, so once a status bar is set it stays in place for later calls.
     */
    public static void setsStatusBar(PhotoShareStatusBar statusBar) {
        if (statusBar != null) {
            sStatusBar = statusBar;
        }
    }

    public static void cancelStatusBar(boolean isDownload) {
        if (sStatusBar != null) {
            sStatusBar.cancelNotification(isDownload);
        }
    }

    /**
     * Shifting right by 30 turns bytes into whole GB, rounded down; for example, 64 × 2^30 bytes
     * gives 64. If storage cannot be read, it logs and returns 0.
     */
    public static int getStorageSizeG() {
        int store = 0;
        try {
            store = (int) (new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getTotalBytes() >> 30);
        } catch (Exception e) {
            GalleryLog.info(TAG, "Fail to access external storage.");
        }
        GalleryLog.info(TAG, "storage size: " + store + "G");
        return store;
    }

    private static int getTrimLcdCount() {
        int storageSize = sStorageSize == 0 ? getStorageSizeG() : sStorageSize;
        sStorageSize = storageSize;
        if (storageSize < 30) {
            return 1000;
        }
        if (storageSize >= 64) {
            return 4000;
        }
        return 2000;
    }

    private static int getMaxLcdLoadCount() {
        int storageSize = sStorageSize == 0 ? getStorageSizeG() : sStorageSize;
        sStorageSize = storageSize;
        if (storageSize < 30) {
            return 4000;
        }
        if (storageSize >= 64) {
            return 20000;
        }
        return 10000;
    }

    /**
     * Acts only on a GalleryMediaItem whose dirty value is 2. With recycle flag -3 it sets the
     * album to default-album-3. With flag -1, and only for non-origin downloads, it sets the
     * item's source album id. Every other case leaves fileData unchanged.
     */
    public static void changeDownloadAlbumId(MediaItem download, FileData fileData, boolean isOrigin) {
        if (download != null && fileData != null) {
            if (download instanceof GalleryMediaItem) {
                GalleryMediaItem item = (GalleryMediaItem) download;
                if (item.getDirty() != 2) {
                    return;
                }
                int recycleFlag = item.getRecycleFlag();
                if (recycleFlag == -3) {
                    fileData.setAlbumId("default-album-3");
                    // For origin downloads, the local path is filled from the source path only
                    // when it is empty or just "/", so an existing path is kept.
                    if (isOrigin && (TextUtils.isEmpty(fileData.getLpath()) || TextUtils.equals("/", fileData.getLpath()))) {
                        fileData.setLpath(PhotoShareDataUtils.getRelativePath(item.getSourcePath()));
                    }
                    GalleryLog.debug(TAG, "changeDownloadAlbumId : " + item.getUniqueId() + ", isOrigin : " + isOrigin);
                    return;
                } else if (isOrigin || recycleFlag != -1) {
                    GalleryLog.doNothing();
                    return;
                } else {
                    String srcAlbumId = item.getSourceAlbumId();
                    if (TextUtils.isEmpty(srcAlbumId)) {
                        GalleryLog.debug(TAG, "change AlbumId To SrcAlbumId fail : empty srcAlbumId");
                    } else {
                        GalleryLog.debug(TAG, "change download item uniqueId : " + item.getUniqueId() + " to src album id : " + srcAlbumId);
                        fileData.setAlbumId(srcAlbumId);
                    }
                }
            }
        }
    }

    /**
     * Reads the fields from the item's ContentValues. When dirty is present and is neither 0 nor
     * 8, and the recycle flag is -3, it sets the album to default-album-3. The local path is
     * filled from sourcePath only when the path is empty or "/" and sourcePath is not empty.
     */
    public static void changeAlbumIdToRecycleAlbum(GalleryMedia item, FileData fileData) {
        if (item != null && fileData != null) {
            ContentValues contentValues = item.getValues();
            if (!contentValues.containsKey("dirty")) {
                return;
            }
            int dirty = contentValues.getAsInteger("dirty").intValue();
            if (contentValues.containsKey("recycleFlag") && dirty != 0 && dirty != 8 && contentValues.getAsInteger("recycleFlag").intValue() == -3) {
                fileData.setAlbumId("default-album-3");
                String srcPath = contentValues.getAsString("sourcePath");
                if (!TextUtils.isEmpty(srcPath) && (TextUtils.isEmpty(fileData.getLpath()) || TextUtils.equals("/", fileData.getLpath()))) {
                    fileData.setLpath(PhotoShareDataUtils.getRelativePath(srcPath));
                }
            }
        }
    }

    public static boolean isDownloadNormalFile(int operation) {
        return operation == 1 || operation == 10;
    }

    /**
     * Registered through addListener and read back through getDownloadListener. It has separate
     * finish callbacks for FileData and HdcFileData, plus a progress callback.
     */
    public interface DownLoadProgressListener {
        void downloadFinish(FileData fileData, int result, int type);

        void downloadFinish(HdcFileData fileData, int result, int type);

        void downloadProgress(FileDownloadProgress progress, boolean isFinished);
    }
}
