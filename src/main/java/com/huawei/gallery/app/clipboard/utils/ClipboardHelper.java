/*
 * Singleton that copies gallery media to the system clipboard as content URIs, downloading
 * undownloaded cloud items first and ending with a result toast. tryToDownAndCopy is the entry
 * point: it checks support and the count limit, then on its own worker thread initData sorts the
 * paths into valid, too-big and undownloaded lists. start either copies at once or runs a download
 * task whose callback copies the resulting URIs. A finished copy, and the failures checked along
 * the way, end in postFinishToMainHandler, which snapshots and resets the working lists and
 * messages ClipboardMainHandler. copyFinished then shows the toast on the main thread. Support is
 * decided once, lazily, from a system property and from whether the distributed pasteboard package
 * is installed.
 */
package com.huawei.gallery.app.clipboard.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.PhotoShareImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.app.clipboard.view.ClipboardView;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.photoshare.download.DownloadAndScannerTask;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ClipboardHelper {

    /**
     * Largest selection that is copied. A larger count skips all work and is passed straight to
     * the toast.
     */
    public static final int MAX_COPY_SIZE = 500;

    /**
     * The only code ClipboardMainHandler acts on; arg1 holds the count reported to the toast.
     */
    static final int MSG_COPY_FINISH = 1;

    /**
     * Keys that ClipboardPresenter.doAction looks for in ActionManager.Params; the path list wins
     * if both are present.
     */
    public static final String KEY_PATH_LIST = "key-path-list";

    public static final String KEY_SELECTION_MANAGER = "key-selection-manager";

    private static final String TAG = LogTags.getClipboardTag("ClipboardHelper");

    private static final String DISTRIBUTE_CLIPBOARD_PACKAGE_NAME =
            "com.huawei.distributedpasteboard";

    // 3GB
    public static final long MAX_ITEM_FILE_SIZE = 3000000000L;

    /**
     * Set only by initClipboard, and set even when the check fails, so the check runs once per
     * process. sIsSupportClipboard means nothing until this is true.
     */
    private static boolean sIsInitClipboard = false;

    private static boolean sIsSupportClipboard = false;

    /**
     * The worker thread where path resolution, downloads start-up and copying run. mMainHandler
     * delivers the finish on the UI thread.
     */
    private HandlerThread mHandlerThread;

    private Handler mSubHandler;

    private Handler mMainHandler;

    /**
     * Items to copy for the current request. initData replaces the list, and
     * postFinishToMainHandler sets it to null.
     */
    private List<MediaItem> mAllValidItems;

    /**
     * Created lazily by addDeduplication; null or empty means start copies without downloading.
     */
    private List<MediaItem> mUndownloadItemList;

    private List<MediaItem> mBigItemList = new ArrayList<>(10);

    /**
     * Snapshots written on the worker by postFinishToMainHandler and read on the main thread by
     * copyFinished, hence volatile.
     */
    private volatile List<MediaItem> mFinishBigItems;

    private volatile List<MediaItem> mFinishValidItems;

    private volatile List<MediaItem> mFinishUndownloadItems;

    private static ClipboardHelper sClipboardHelper;

    /**
     * Maps every valid item to its downloaded URI, or else to its content URI. Error code -1 posts
     * a finish with count 0, code 0 copies the URIs, and any other code does nothing.
     */
    private DownloadAndScannerTask.DownloadAndScannerCallback mCallback =
            (downloadedFileMap, errorCode) -> {
                ArrayList<Uri> uriList = handleDownloadedVideoEditPath(mAllValidItems,
                        downloadedFileMap);
                if (errorCode == -1) {
                    postFinishToMainHandler(0);
                } else if (errorCode == 0) {
                    copyToClipboard(uriList);
                } else {
                    GalleryLog.doNothing();
                }
            };

    private ClipboardHelper() {
        // The worker thread is started here, so the singleton owns it for its whole life.
        initHandlerAndThread();
    }

    /**
     * Synchronized so concurrent first calls still create only one instance and one worker thread.
     */
    public static synchronized ClipboardHelper getInstance() {
        if (sClipboardHelper == null) {
            sClipboardHelper = new ClipboardHelper();
        }
        return sClipboardHelper;
    }

    public static synchronized void initClipboard() {
        if (sIsInitClipboard) {
            return;
        }
        TraceControllerUtils.beginSection("ClipboardHelper.initClipboard");
        GalleryLog.debug(TAG, "initClipboard");
        if (SystemPropertiesManager.getInstance().isSupportCopyToClipboard()) {
            long versionCode = GalleryUtils.getPackageVersionCode(GalleryUtils.getContext(),
                    DISTRIBUTE_CLIPBOARD_PACKAGE_NAME);
            // A positive version code means the pasteboard package was found; anything else leaves
            // support off.
            if (versionCode > 0) {
                sIsSupportClipboard = true;
            } else {
                GalleryLog.debug(TAG,
                        "get distribute clipboard package name failed. version = " + versionCode);
            }
        } else {
            GalleryLog.debug(TAG, "is unSupport clipboard");
        }
        sIsInitClipboard = true;
        TraceControllerUtils.endSection();
    }

    public static boolean isSupportClipboard() {
        if (!sIsInitClipboard) {
            GalleryLog.debug(TAG, "isSupportClipboard : has not init clipboard.");
            initClipboard();
        }
        return sIsSupportClipboard;
    }

    public void tryToDownAndCopy(Activity activity, final List<Path> selectedItems,
            final int selectSize) {
        // Reported before any check, so rejected requests are counted too.
        ReportToBigDataUtils.report(970);
        // Only a GalleryContext can be used, because initData needs its DataManager.
        if (!(activity instanceof GalleryContext) || selectedItems == null) {
            GalleryLog.debug(TAG, "activity = " + activity + ", selectedItems = " + selectedItems);
            return;
        }
        if (!isSupportClipboard()) {
            return;
        }
        // Posting through the worker queues the finish after any earlier request on the same
        // thread. For example, 501 selected items give a toast for 501 and nothing copied.
        if (selectSize > MAX_COPY_SIZE) {
            mSubHandler.post(() -> postFinishToMainHandler(selectSize));
            return;
        }

        mSubHandler.post(() -> {
            if (activity == null) {
                GalleryLog.debug(TAG, "mSubHandler : activity is null");
                return;
            }
            // initData must run before start, because start reads the lists that initData fills.
            initData((GalleryContext) activity, selectedItems);
            this.start(activity);
        });
    }

    /**
     * Synchronized with initData and copyToClipboard, so the lists are not swapped while being
     * filled. The copies keep the toast's data separate from the working lists, and the reset lets
     * the next request start empty. arg1 is the over-limit count, the number of URIs copied, or 0
     * on failure.
     */
    private synchronized void postFinishToMainHandler(int selectSize) {
        mFinishBigItems = new ArrayList<>(mBigItemList);
        mFinishValidItems = mAllValidItems == null ? null : new ArrayList<>(mAllValidItems);
        mFinishUndownloadItems = mUndownloadItemList == null ? null
                : new ArrayList<>(mUndownloadItemList);
        mBigItemList = new ArrayList<>(10);
        mAllValidItems = null;
        mUndownloadItemList = null;
        Message msg = Message.obtain();
        msg.what = MSG_COPY_FINISH;
        msg.arg1 = selectSize;
        mMainHandler.removeMessages(MSG_COPY_FINISH);
        mMainHandler.sendMessage(msg);
    }

    /**
     * Any earlier thread is quit safely, letting its queued work finish, before a new thread
     * replaces it. The main handler is rebuilt so it refers to this instance.
     */
    private void initHandlerAndThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandlerThread = new HandlerThread("ClipboardHelper");
        mHandlerThread.start();
        mSubHandler = new Handler(mHandlerThread.getLooper());
        mMainHandler = new ClipboardMainHandler(this, Looper.getMainLooper());
    }

    /**
     * Downloading goes through handleDownloadList, whose callback later calls copyToClipboard with
     * the downloaded URIs.
     */
    private void start(Activity activity) {
        // if item is cloud media, need download first.
        // otherwise, add them in clipboard for copy.
        if (ListUtil.isEmpty(mUndownloadItemList)) {
            copyToClipboard(changeMediaListToUriList(mAllValidItems));
        } else {
            GalleryLog.debug(TAG, "undownloadItemList size " + mUndownloadItemList.size());
            handleDownloadList(activity);
        }
    }

    /**
     * An empty or all-null input posts a zero finish and returns false. The first non-null URI
     * creates the ClipData through the content resolver, so its MIME type can be looked up, and
     * later URIs are added as extra items.
     */
    private synchronized boolean copyToClipboard(List<Uri> arrayList) {
        if (ListUtil.isEmpty(arrayList)) {
            GalleryLog.debug(TAG, "copy : arrayList = " + arrayList);
            postFinishToMainHandler(0);
            return false;
        }
        ClipData clipData = null;
        GalleryLog.debug(TAG, "new clipData and add item");
        TraceControllerUtils.beginSection("newClipData");
        for (Uri uri : arrayList) {
            if (uri == null) {
                GalleryLog.debug(TAG, "uri is null");
                continue;
            }
            GalleryLog.debug(TAG,
                    "copyToClipboard : uri = " + LogUtils.garbleFilePath(uri.toString()));
            if (clipData == null) {
                clipData = ClipData.newUri(GalleryUtils.getContext().getContentResolver(),
                        ClipDescription.MIMETYPE_TEXT_URILIST, uri);
                continue;
            }
            clipData.addItem(new ClipData.Item(uri));
        }
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "add item end");
        if (clipData == null) {
            GalleryLog.debug(TAG, "clipData is null");
            postFinishToMainHandler(0);
            return false;
        }
        Object service = GalleryUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(service instanceof ClipboardManager)) {
            GalleryLog.debug(TAG, "instanceof ClipboardManager failed. object = " + service);
            postFinishToMainHandler(0);
            return false;
        }
        ((ClipboardManager) service).setPrimaryClip(clipData);
        // The count reported is the size of the list passed in.
        postFinishToMainHandler(arrayList.size());
        return true;
    }

    /**
     * Items without a content URI are skipped, so the result can be shorter than the input. Null
     * or empty input gives an empty list.
     */
    private List<Uri> changeMediaListToUriList(List<MediaItem> mediaItemList) {
        if (ListUtil.isEmpty(mediaItemList)) {
            GalleryLog.debug(TAG, "mediaItemList = " + mediaItemList);
            return new ArrayList<>(0);
        }
        List<Uri> uriList = new ArrayList<>(mediaItemList.size());
        TraceControllerUtils.beginSection("getContentUri");
        for (MediaItem mediaItem : mediaItemList) {
            if (mediaItem == null) {
                GalleryLog.debug(TAG, "changeMediaListToUriList : mediaItem is null");
                continue;
            }
            Uri uri = mediaItem.getContentUri().orElse(null);
            if (uri != null) {
                uriList.add(uri);
            } else {
                GalleryLog.debug(TAG, "changeMediaListToUriList : uri is null");
            }
        }
        TraceControllerUtils.endSection();
        return uriList;
    }

    /**
     * Paths that do not resolve to a MediaItem are dropped. Items over MAX_ITEM_FILE_SIZE go only
     * to mBigItemList and are not copied. mAllValidItems is replaced on each call, but the big and
     * undownloaded lists grow until a finish is posted, which snapshots and resets them.
     */
    private synchronized void initData(GalleryContext galleryContext, List<Path> pathList) {
        DataManager dataManager = galleryContext.getDataManager();
        mAllValidItems = new ArrayList<>(pathList.size());
        for (int i = 0, size = pathList.size(); i < size; i++) {
            Path path = pathList.get(i);
            // Paths that do not resolve, or that resolve to something other than a MediaItem, are
            // skipped.
            MediaObject mediaObject = dataManager.getMediaObject(path).orElse(null);
            if (!(mediaObject instanceof MediaItem)) {
                GalleryLog.warning(TAG, "mediaObject is not instanceof MediaItem");
                continue;
            }
            MediaItem mediaItem = (MediaItem) mediaObject;
            // Too-big items are neither copied nor considered for download.
            if (isMediaSizeTooBig(mediaItem)) {
                mBigItemList.add(mediaItem);
            } else {
                mAllValidItems.add(mediaItem);
                if (isUnDownloadItem(mediaItem)) {
                    addDeduplication(mediaItem);
                }
            }
        }
    }

    private boolean isUnDownloadItem(MediaItem item) {
        if (item instanceof GalleryImage) {
            // Local image and video types count as undownloaded below thumb type 3, and share
            // types count above 1. Any other item type is treated as already present.
            return item.getThumbType() < 3;
        } else if (item instanceof GalleryVideo) {
            return item.getThumbType() < 3;
        } else if (item instanceof PhotoShareImage) {
            return item.getThumbType() > 1;
        } else if (item instanceof PhotoShareVideo) {
            return item.getThumbType() > 1;
        } else {
            GalleryLog.debug(TAG, "isUnDownloadItem : item = " + item);
            return false;
        }
    }

    // return true, when MediaItem size is bigger than MAX_ITEM_FILE_SIZE
    private boolean isMediaSizeTooBig(MediaItem mediaItem) {
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "isMediaSizeTooBig : item is null");
            return false;
        }
        long size = mediaItem.getSize();
        // A size of 0 falls back to the file info. For example, getSize 0 with file info
        // 3,500,000,000 bytes is too big. With no file info the size stays 0, which is never too
        // big.
        if (size == 0) {
            FileData fileData = mediaItem.getFileInfo();
            if (fileData != null) {
                size = fileData.getSize();
            }
        }
        return size > MAX_ITEM_FILE_SIZE;
    }

    private void addDeduplication(MediaItem item) {
        if (mUndownloadItemList == null) {
            mUndownloadItemList = new ArrayList<>(10);
        }
        // Uses equals, so an item selected twice, or again before a finish resets the list, is
        // downloaded only once.
        if (mUndownloadItemList.contains(item)) {
            return;
        }
        mUndownloadItemList.add(item);
    }

    /**
     * Only the undownloaded items are handed to the task. mCallback receives a map from file path
     * to downloaded URI.
     */
    private void handleDownloadList(Activity activity) {
        DownloadAndScannerTask task = new DownloadAndScannerTask(activity, mUndownloadItemList,
                new ThirdPartyShareMediaDownloadHelper(activity, 0, 3),
                mCallback);
        task.start();
    }

    /**
     * Walks the valid items in order, not only the downloaded ones. An empty list or empty map
     * returns an empty list, which makes copyToClipboard post a zero finish.
     */
    private ArrayList<Uri> handleDownloadedVideoEditPath(List<MediaItem> mediaItemList,
            ConcurrentHashMap<String, Uri> downloadedFileMap) {
        if (ListUtil.isEmpty(mediaItemList) || downloadedFileMap == null
                || downloadedFileMap.isEmpty()) {
            GalleryLog.debug(TAG, "mediaItemList = " + mediaItemList + ", downloadedFileMap = "
                    + downloadedFileMap);
            return new ArrayList<>(0);
        }
        ArrayList<Uri> arrayList = new ArrayList<>(mediaItemList.size());
        GalleryLog.debug(TAG, "downloadedFileMap size " + downloadedFileMap.size());
        for (int i = 0, size = mediaItemList.size(); i < size; i++) {
            MediaItem item = mediaItemList.get(i);
            if (item == null) {
                continue;
            }
            String cacheFilePath = item instanceof RemoteMedia ?
                    ((RemoteMedia) item).getOriginFilePath() : item.getFilePath();
            // replace duplicate file separator
            String replacedCacheFilePath = cacheFilePath.replaceAll("/+", "/");
            // Map keys are matched after repeated slashes are collapsed, e.g.
            // "/sdcard//DCIM/a.jpg" becomes "/sdcard/DCIM/a.jpg". An item that is neither found
            // here nor has a content URI is left out.
            if (downloadedFileMap.containsKey(replacedCacheFilePath)) {
                arrayList.add(downloadedFileMap.get(replacedCacheFilePath));
            } else {
                item.getContentUri().ifPresent(uri -> arrayList.add(uri));
            }
        }
        return arrayList;
    }

    /**
     * Runs on the main thread. The toast reads snapshots of all three lists taken when the finish
     * was posted, so they are cleared only after it is shown.
     */
    final void copyFinished(int selectSize) {
        // Each field is read once into a local, so a later finish replacing the snapshots cannot
        // mix lists within this call.
        List<MediaItem> bigItemList = mFinishBigItems;
        List<MediaItem> allValidItems = mFinishValidItems;
        List<MediaItem> undownloadItemList = mFinishUndownloadItems;
        ClipboardView.showToast(selectSize, bigItemList, allValidItems, undownloadItemList);
        // Only the snapshots are cleared; the working lists were already reset. The valid and
        // undownloaded snapshots may be null.
        if (bigItemList != null) {
            bigItemList.clear();
        }
        if (allValidItems != null) {
            allValidItems.clear();
        }
        if (undownloadItemList != null) {
            undownloadItemList.clear();
        }
    }
}
