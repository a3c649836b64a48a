/*
 * Provides gallery media-data helpers: prebuilt MediaStore query URIs and where-clause fragments,
 * conversions between URIs, content URIs and file paths, burst-cover lookup, and collecting
 * selected items for handoff or printing. getSelectedFilePath resolves selected Paths through the
 * activity's data manager and returns their file paths sorted newest first.
 * processSelectedImageItems keeps only images and splits out items that cannot be shared by
 * content URI. Without such items it reports content URIs to the OnDataRetrievedCallback at once;
 * otherwise it starts a DownloadAndScannerTask whose DownloadCallback maps downloaded files back
 * to URIs and reports later. The query helpers open a cursor on the content resolver, log and
 * swallow provider exceptions, and close the cursor in a finally block.
 */
package com.huawei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.datainterface.IRecycle;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.utils.FilePreferenceHelper;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.data.HiLinkPrintFileInfo;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.photoshare.download.DownloadAndScannerTask;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.DocumentsUIUtil;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * Static-only holder; the private constructor blocks instantiation and all state lives in the
 * constants and the static initializer below.
 */
public class DataUtils {
    /**
     * Value sent under the hw_gallery_param query parameter by the three delete URIs further down.
     */
    public static final String EXTERNAL_FILE_DELETE_SKIP_PARENT_CHECK = "delete_skip_parent_check";
    private static final String TAG = "DataUtils";
    /**
     * Equals the length of "/hw_path", so substring(BEGIN_INDEX) in convertUriToPath drops that
     * prefix: "/hw_path/a.png" becomes "/a.png".
     */
    private static final int BEGIN_INDEX = 8;
    /**
     * Used as one branch of a regex alternation in parseMediaProviderDataPath, not as a literal
     * path.
     */
    private static final String HIDDEN_PATH = "/.hidden";
    private static final String GALLERY_FILEPROVIDER_PREFIX = "content://com.android.gallery3d.provider/root";
    private static final String GALLERY_FILEPROVIDER_PREFIX_ROOT = "/root";
    public static final String MEDIA_EXTERNAL = "external";
    public static final String PARAMETER_ONE = "1";
    public static final Uri BASE_URI = Uri.parse("content://media/hdc");
    public static final String HDC_FILE_TABLE = "files";
    /**
     * Files collection with the nonotify, includePending and includeTrashed query parameters all
     * set to "1"; most queries in this class go through it, and the variants below drop one of
     * these flags or add a media_type parameter.
     */
    public static final Uri EXTERNAL_FILE_URI = MediaStore.Files.getContentUri(MEDIA_EXTERNAL).buildUpon()
            .appendQueryParameter("nonotify", PARAMETER_ONE)
            .appendQueryParameter("includePending", PARAMETER_ONE)
            .appendQueryParameter("includeTrashed", PARAMETER_ONE).build();
    public static final Uri HDC_FILE_URI = BASE_URI.buildUpon().appendPath(HDC_FILE_TABLE).build();
    public static final String EXTERNAL_FILE_HW_GALLERY_PARAM = "hw_gallery_param";
    public static final String MEDIA_CUSTOMIZATION = "customization";
    public static final String MEDIA_CUSTOMIZATION_FILES = "files";
    public static final String MEDIA_CUSTOMIZATION_ALBUMS = "albums";

    public static final Uri MEDIA_CUSTOMIZATION_BASE_URI = Uri.parse("content://media/external/customization");
    /**
     * Same as EXTERNAL_FILE_URI but without includePending.
     */
    public static final Uri EXTERNAL_FILE_URI_WITHOUT_PENDING =
            MediaStore.Files.getContentUri(MEDIA_EXTERNAL).buildUpon().appendQueryParameter("nonotify",
                    PARAMETER_ONE).appendQueryParameter("includeTrashed", PARAMETER_ONE).build();

    /**
     * Same as EXTERNAL_FILE_URI but without includeTrashed.
     */
    public static final Uri EXTERNAL_FILE_URI_WITHOUT_TRASHED =
            MediaStore.Files.getContentUri(MEDIA_EXTERNAL).buildUpon().appendQueryParameter("nonotify",
                    PARAMETER_ONE).appendQueryParameter("includePending", PARAMETER_ONE).build();

    /**
     * The image filter is passed as a media_type query parameter on the URI, not as a selection,
     * so callers still supply their own where clause.
     */
    public static final Uri EXTERNAL_IMAGE_URI_WITHOUT_TRASHED =
            MediaStore.Files.getContentUri(MEDIA_EXTERNAL).buildUpon().appendQueryParameter("nonotify",
                    PARAMETER_ONE).appendQueryParameter("includePending", PARAMETER_ONE)
                    .appendQueryParameter(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)).build();

    public static final Uri EXTERNAL_VIDEO_URI_WITHOUT_TRASHED =
            MediaStore.Files.getContentUri(MEDIA_EXTERNAL).buildUpon().appendQueryParameter("nonotify",
                    PARAMETER_ONE).appendQueryParameter("includePending", PARAMETER_ONE)
                    .appendQueryParameter(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)).build();

    /**
     * Built on EXTERNAL_FILE_URI, so it keeps all three flags; the image and video delete URIs
     * below start from the plain collections and carry only the hw_gallery_param parameter.
     */
    public static final Uri EXTERNAL_MEDIA_FILE_DELETE_URI =
            EXTERNAL_FILE_URI.buildUpon().appendQueryParameter(EXTERNAL_FILE_HW_GALLERY_PARAM,
                    EXTERNAL_FILE_DELETE_SKIP_PARENT_CHECK).build();

    public static final Uri EXTERNAL_IMAGE_FILE_DELETE_URI =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter(EXTERNAL_FILE_HW_GALLERY_PARAM, EXTERNAL_FILE_DELETE_SKIP_PARENT_CHECK)
                    .build();

    public static final Uri EXTERNAL_VIDEO_FILE_DELETE_URI =
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter(EXTERNAL_FILE_HW_GALLERY_PARAM, EXTERNAL_FILE_DELETE_SKIP_PARENT_CHECK)
                    .build();

    public static final Uri EXTERNAL_CUSTOMIZATION_FILE_URI =
            MEDIA_CUSTOMIZATION_BASE_URI.buildUpon().appendPath(MEDIA_CUSTOMIZATION_FILES)
                    .appendQueryParameter("nonotify", PARAMETER_ONE)
                    .appendQueryParameter("includePending", PARAMETER_ONE)
                    .appendQueryParameter("includeTrashed", PARAMETER_ONE).build();

    public static final Uri EXTERNAL_CUSTOMIZATION_ALBUMS_URI =
            MEDIA_CUSTOMIZATION_BASE_URI.buildUpon().appendPath(MEDIA_CUSTOMIZATION_ALBUMS).build();

    /**
     * Cap on how many items one handoff or print request may carry; above it a limit dialog is
     * shown and nothing is processed.
     */
    private static final int PROCESS_ITEM_LIMIT = 500;
    /**
     * Status codes passed as the second argument of OnDataRetrievedCallback.dataRetrieved:
     * success, no URI produced, or over PROCESS_ITEM_LIMIT.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_EMPTY = -1;
    private static final int RESULT_TOO_MANY_ITEMS = -2;
    /**
     * Strategy value handed to ThirdPartyShareMediaDownloadHelper by handleDownloadList.
     */
    private static final int SHARE_DOWNLOAD_STRATEGY = 3;
    /**
     * Public and non-final; stays empty below Android R, so callers can append it to any selection
     * unconditionally.
     */
    public static String APPEND_WHERE_CLAUSE_FOR_MP = "";

    static {
        // From Android R on, the fragment keeps rows that are not pending, plus image rows
        // (media_type 1) owned by the named camera package even while pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            APPEND_WHERE_CLAUSE_FOR_MP = " AND ((is_pending = 0) "
                    + "OR (owner_package_name = 'com.huawei.camera' AND media_type = 1))";
        }
    }

    private DataUtils() {
    }

    /**
     * Selects burst covers through the dedicated column when ApiHelper reports it exists.
     * Otherwise it uses a LIKE on _data where each underscore matches one character, e.g.
     * "IMG_1_BURST001_COVER.JPG" matches through "BURST" + "001_" + "COVER.JPG"; SQLite LIKE
     * ignores ASCII case.
     */
    public static String getBurstQueryClause() {
        return ApiHelper.IS_HAVA_MEDIA_COLUMNS_IS_HW_BURST ? "is_hw_burst=1"
                : "_data LIKE '%BURST____COVER.JPG'";
    }

    /**
     * Get selected message and Limit the number of selected images.
     *
     * @param selectionManager MultiSelect selectionManager
     * @param activity GalleryActivity
     * @param superMediaSet the album the items were selected in, decides the sort order
     * @return path list
     */
    public static List<String> getSelectedFilePath(SelectionManager selectionManager, AbstractGalleryActivity activity,
            MediaSet superMediaSet) {
        // Null selection manager or activity yields an empty list with no dialog.
        if (selectionManager == null || activity == null) {
            return Collections.emptyList();
        }

        List<String> pathLists = new ArrayList<>(1);

        // Checked on the raw selected count, before any path is resolved. The result is a
        // one-element list holding the "handoff_no_response" marker, which callers can tell apart
        // from the empty list returned when nothing is selected. The dialog is posted with
        // runOnUiThread because this method may run off the UI thread.
        if (selectionManager.getSelectedCount() > PROCESS_ITEM_LIMIT) {
            activity.runOnUiThread(() -> DialogUtils.showLimitExceedDialog(activity, PROCESS_ITEM_LIMIT));
            pathLists.add("handoff_no_response");
            return pathLists;
        }

        List<Path> paths = selectionManager.getSelected(false);
        if (paths == null || paths.size() == 0) {
            GalleryLog.debug(TAG, "getHandOffTargetPath: paths is null or size is 0");
            return Collections.emptyList();
        }

        List<MediaItem> mediasList = new ArrayList<>(1);
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            // Paths that do not resolve to a MediaItem, such as missing objects or sets, are
            // logged and dropped, so the result can be shorter than the selection.
            MediaObject object = activity.getDataManager().getMediaObject(paths.get(i)).orElse(null);
            if (!(object instanceof MediaItem)) {
                GalleryLog.debug(TAG, "getHandOffTargetPath: item is null, index:" + i + "path:" + paths.get(i));
            } else {
                mediasList.add((MediaItem) object);
            }
        }

        // Picks the sort key for sortReverse: first update time for special-type virtual albums,
        // recycle time inside the recycle album, and the item date everywhere else.
        boolean isSuperAlbum =
                (superMediaSet instanceof GalleryCommonVirtualAlbum)
                        && ((GalleryCommonVirtualAlbum) superMediaSet).isSpecialType();
        boolean isRecycleAlbum = (superMediaSet instanceof GalleryRecycleAlbum);

        int listSize = mediasList.size();

        // A single item is already in order, so the sort is skipped.
        if (listSize > 1) {
            sortReverse(mediasList, isSuperAlbum, isRecycleAlbum);
        }

        // File paths are added as the items return them, with no normalisation, in the sorted
        // newest-first order.
        for (int j = 0; j < listSize; j++) {
            pathLists.add(mediasList.get(j).getFilePath());
        }

        return pathLists;
    }


    /**
     * Separate Selected image & video, And handle needDownload List.
     *
     * @param fileInfo SelectedPrintFileInfo
     * @param selectedPaths selected paths
     * @param context Context
     * @param dataRetrieveCallback OnDataRetrievedCallback
     * @param selectedPathRects Selected MediaItem animator rect
     */
    public static void processSelectedImageItems(HiLinkPrintFileInfo fileInfo, List<Path> selectedPaths,
            AbstractGalleryActivity context, HandOffHelper.OnDataRetrievedCallback dataRetrieveCallback,
            List<Pair<Path, Rect>> selectedPathRects) {
        // selectedList holds every selected image, needDownloadList holds the subset that must be
        // copied or downloaded first, and selectedItemRect pairs images with their animation
        // rects.
        List<MediaItem> selectedList = new ArrayList<>(10);
        List<MediaItem> needDownloadList = new ArrayList<>(10);
        List<Pair<MediaItem, Rect>> selectedItemRect = new ArrayList<>(10);
        for (Path picturePath : selectedPaths) {
            MediaObject item = context.getDataManager().getMediaObject(picturePath).orElse(null);
            // Unresolvable paths are skipped, so they neither count toward the limit nor appear in
            // any result list.
            if (!(item instanceof MediaItem)) {
                GalleryLog.debug(TAG, "processSelectedImageItems: item is null, path:" + picturePath);
                continue;
            }

            MediaItem mediaItem = (MediaItem) item;
            // Videos and other non-image types are dropped here and never reach the print result.
            if (mediaItem.getMediaType() != MediaObject.MEDIA_TYPE_IMAGE) {
                GalleryLog.debug(TAG, "processSelectedImageItems: mediaItem is not image");
                continue;
            }

            // An image needing download stays in selectedList as well; DownloadCallback later
            // swaps in the downloaded URI by file path.
            if (isMediaItemNeedDownload(mediaItem)) {
                needDownloadList.add(mediaItem);
            }
            selectedList.add(mediaItem);

            // save selected MediaItem & rect to list
            handleSelectedMediaItemRect(picturePath, mediaItem, selectedPathRects, selectedItemRect);

            // Counts images only, after each add, so the 501st image trips the limit. The callback
            // then gets empty lists with RESULT_TOO_MANY_ITEMS, and no download task is started.
            if (selectedList.size() > PROCESS_ITEM_LIMIT) {
                context.runOnUiThread(
                        () -> DialogUtils.showLimitExceedDialog(context, PROCESS_ITEM_LIMIT,
                                R.string.printer_touch_description));
                GalleryLog.debug(TAG, "exceed limit: " + PROCESS_ITEM_LIMIT);
                dataRetrieveCallback.dataRetrieved(Collections.emptyList(), RESULT_TOO_MANY_ITEMS,
                        Collections.emptyList());
                return;
            }
        }

        GalleryLog.debug(TAG, "selected size: " + selectedList.size() + " download size: " + needDownloadList.size());

        // the preview file has to be downloaded too when it is not among the selected ones
        handlePreviewFileInfo(fileInfo, selectedPaths, needDownloadList);

        // With downloads pending, the result is delivered later from
        // DownloadCallback.doDownLoadFinishTask. Otherwise dataRetrieved is called synchronously
        // on the caller's thread.
        if (!needDownloadList.isEmpty()) {
            handleDownloadList(context, needDownloadList,
                    new DownloadCallback(dataRetrieveCallback, selectedList, selectedItemRect, fileInfo));
        } else {
            // Only items whose getContentUri is present contribute, so the list can be shorter
            // than selectedList.
            List<Uri> resultUri = getUriListFromMediaItems(selectedList);

            // to animator list
            int status = resultUri.isEmpty() ? RESULT_EMPTY : RESULT_SUCCESS;
            // RESULT_EMPTY when no selected image produced a content URI; the animator list comes
            // from the preview info when one was given.
            dataRetrieveCallback.dataRetrieved(resultUri, status, getAnimatorFileInfos(fileInfo, selectedItemRect));
        }
    }

    /**
     * Handle a single MediaItem, downloading it first when it cannot be shared by content uri.
     *
     * @param mediaItem MediaItem
     * @param activity GalleryActivity
     * @param dataRetrieveCallback OnDataRetrievedCallback
     * @param rect animator rect of the item
     */
    public static void processSelectedImageItems(MediaItem mediaItem, AbstractGalleryActivity activity,
            HandOffHelper.OnDataRetrievedCallback dataRetrieveCallback, Rect rect) {
        // Single-item variant with no preview info: the item is always the one to print, and its
        // rect is paired directly rather than matched by Path.
        List<MediaItem> selectedList = new ArrayList<>(10);
        List<MediaItem> needDownloadList = new ArrayList<>(10);
        List<Pair<MediaItem, Rect>> selectedItemRect = new ArrayList<>(10);

        selectedList.add(mediaItem);
        if (isMediaItemNeedDownload(mediaItem)) {
            needDownloadList.add(mediaItem);
        }

        // save selected MediaItem & rect to list
        selectedItemRect.add(new Pair<>(mediaItem, rect));

        GalleryLog.debug(TAG, "selected size: " + selectedList.size() + " download size: " + needDownloadList.size());
        // DownloadCallback gets a null preview info, so its animator list falls back to the single
        // item-and-rect pair.
        if (!needDownloadList.isEmpty()) {
            handleDownloadList(activity, needDownloadList,
                    new DownloadCallback(dataRetrieveCallback, selectedList, selectedItemRect, null));
        } else {
            List<Uri> resultUri = getUriListFromMediaItems(selectedList);
            // to animator list
            List<HiLinkPrintFileInfo> infos = new ArrayList<>(1);
            // An info is added only when the item has a content URI, so infos stays empty
            // otherwise, matching the RESULT_EMPTY status.
            mediaItem.getContentUri().ifPresent(u -> infos.add(new HiLinkPrintFileInfo(rect, mediaItem)));
            int status = resultUri.isEmpty() ? RESULT_EMPTY : RESULT_SUCCESS;
            dataRetrieveCallback.dataRetrieved(resultUri, status, infos);
        }
    }

    /**
     * Marks through setIsNeedPrint whether the previewed item is part of the selection, using
     * List.contains and therefore Path.equals. When it is not selected and cannot be shared by
     * content URI, its item is added to the download list.
     */
    private static void handlePreviewFileInfo(HiLinkPrintFileInfo fileInfo, List<Path> selectedPaths,
            List<MediaItem> needDownloadList) {
        if (fileInfo == null) {
            return;
        }
        boolean needPrint = selectedPaths.contains(fileInfo.getPath());
        fileInfo.setIsNeedPrint(needPrint);
        MediaItem previewMediaItem = fileInfo.getPreviewMediaItem();
        if (!needPrint && isMediaItemNeedDownload(previewMediaItem)) {
            needDownloadList.add(previewMediaItem);
        }
    }

    /**
     * Matches pairs to picturePath by reference identity, not equals, so the pairs must hold the
     * same Path instances as the selected list. Every matching pair adds an entry, and an empty or
     * null rect list adds none.
     */
    private static void handleSelectedMediaItemRect(Path picturePath, MediaItem mediaItem,
            List<Pair<Path, Rect>> selectedPathRects, List<Pair<MediaItem, Rect>> selectedItemRect) {
        if (picturePath == null || mediaItem == null || ListUtil.isEmpty(selectedPathRects)) {
            return;
        }
        for (Pair<Path, Rect> pathPair : selectedPathRects) {
            if (pathPair.first == picturePath) {
                selectedItemRect.add(new Pair<>(mediaItem, pathPair.second));
            }
        }
    }

    /**
     * A null item never needs download; otherwise download is needed exactly when the item cannot
     * be shared by content URI.
     */
    public static boolean isMediaItemNeedDownload(MediaItem item) {
        return item != null && !item.canShareByContentUri();
    }

    /**
     * Copies or downloads the given items in a background task and reports the result to the callback.
     *
     * @param activity copy the data use the thread and cannot block the Ui
     * @param needDownloadList the list of image item
     * @param downloadAndScannerCallback callback
     */
    public static void handleDownloadList(AbstractGalleryActivity activity, List<MediaItem> needDownloadList,
            DownloadAndScannerTask.DownloadAndScannerCallback downloadAndScannerCallback) {
        // Passes the activity both to the task and to the download helper, which is built with 0
        // and SHARE_DOWNLOAD_STRATEGY; the callback is invoked by the task once it finishes.
        DownloadAndScannerTask downloadAndScannerTask = new DownloadAndScannerTask(activity, needDownloadList,
                new ThirdPartyShareMediaDownloadHelper(
                        activity, 0, SHARE_DOWNLOAD_STRATEGY),
                downloadAndScannerCallback);
        downloadAndScannerTask.start();
    }

    /**
     * Builds the final URI list after a download. Each item's path is normalised and looked up in
     * the task's result map, falling back to the item's own content URI. An empty or null map
     * yields an empty list even when items have content URIs, which makes DownloadCallback report
     * RESULT_EMPTY.
     */
    private static List<Uri> getUriListFromMediaItemsAndFileInfo(List<MediaItem> mediaItemList,
            Map<String, Uri> fileInfoMap) {
        if (ListUtil.isEmpty(mediaItemList) || fileInfoMap == null || fileInfoMap.isEmpty()) {
            GalleryLog.debug(TAG, "mediaItemList = " + mediaItemList + ", fileInfoMap = " + fileInfoMap);
            return Collections.emptyList();
        }

        GalleryLog.debug(TAG, "fileInfoMap size: " + fileInfoMap.size());
        List<Uri> uriList = new ArrayList<>(mediaItemList.size());
        for (MediaItem mediaItem : mediaItemList) {
            if (mediaItem == null) {
                continue;
            }
            // RemoteMedia is keyed by its origin file path rather than getFilePath, which must
            // match the key the download task put in the map.
            String currentMediaItemPath = mediaItem instanceof RemoteMedia ? ((RemoteMedia) mediaItem)
                    .getOriginFilePath() : mediaItem.getFilePath();
            // Collapses runs of slashes so keys compare equal: "/sdcard//DCIM///a.jpg" becomes
            // "/sdcard/DCIM/a.jpg".
            currentMediaItemPath = currentMediaItemPath.replaceAll("/+", "/");
            if (fileInfoMap.containsKey(currentMediaItemPath)) {
                uriList.add(fileInfoMap.get(currentMediaItemPath));
            } else {
                mediaItem.getContentUri().ifPresent(u -> uriList.add(u));
            }
        }
        return uriList;
    }

    /**
     * With a preview info, only the preview item gets an animator entry; otherwise each non-null
     * item-and-rect pair gets one. An empty or null map returns an empty list.
     */
    private static List<HiLinkPrintFileInfo> getAnimatorFileInfo(
            HiLinkPrintFileInfo previewFileInfo, List<Pair<MediaItem, Rect>> selectedMediaItemRect,
            Map<String, Uri> fileInfoMap) {
        if (previewFileInfo == null && ListUtil.isEmpty(selectedMediaItemRect)
                || fileInfoMap == null || fileInfoMap.isEmpty()) {
            GalleryLog.debug(TAG, "selectedMediaItemRect = " + selectedMediaItemRect + ", fileInfoMap = " + fileInfoMap);
            return Collections.emptyList();
        }

        GalleryLog.debug(TAG, "fileInfoMap size: " + fileInfoMap.size());
        List<HiLinkPrintFileInfo> infos = new ArrayList<>(selectedMediaItemRect.size());
        if (previewFileInfo != null) {
            handleAnimatorFileInfo(fileInfoMap, infos, previewFileInfo.getPreviewMediaItem(),
                    previewFileInfo.getRect());
        } else {
            for (Pair<MediaItem, Rect> mediaItemRectPair : selectedMediaItemRect) {
                if (mediaItemRectPair != null && mediaItemRectPair.first != null) {
                    handleAnimatorFileInfo(fileInfoMap, infos, mediaItemRectPair.first, mediaItemRectPair.second);
                }
            }
        }

        return infos;
    }

    /**
     * Builds one print info for the item, taking the URI from the download map by normalised path,
     * else from the item's content URI. The item is omitted when neither exists.
     */
    private static void handleAnimatorFileInfo(Map<String, Uri> fileInfoMap, List<HiLinkPrintFileInfo> infos,
            MediaItem currentMediaItem, Rect animatorRect) {
        String currentMediaItemPath = currentMediaItem instanceof RemoteMedia
                ? ((RemoteMedia) currentMediaItem).getOriginFilePath()
                : currentMediaItem.getFilePath();
        currentMediaItemPath = currentMediaItemPath.replaceAll("/+", "/");
        if (fileInfoMap.containsKey(currentMediaItemPath)) {
            HiLinkPrintFileInfo info = new HiLinkPrintFileInfo(animatorRect, currentMediaItem);
            info.setUri(fileInfoMap.get(currentMediaItemPath));
            infos.add(info);
        } else {
            currentMediaItem.getContentUri()
                    .ifPresent(u -> {
                        HiLinkPrintFileInfo info = new HiLinkPrintFileInfo(animatorRect, currentMediaItem);
                        info.setUri(u);
                        infos.add(info);
                    });
        }
    }

    /**
     * Null items and items without a content URI are skipped, so the list can be shorter than the
     * input.
     */
    private static List<Uri> getUriListFromMediaItems(List<MediaItem> mediaItemList) {
        if (ListUtil.isEmpty(mediaItemList)) {
            return Collections.emptyList();
        }

        GalleryLog.debug(TAG, "mediaItemList size: " + mediaItemList.size());
        List<Uri> uriList = new ArrayList<>(mediaItemList.size());
        for (MediaItem mediaItem : mediaItemList) {
            if (mediaItem != null) {
                mediaItem.getContentUri().ifPresent(uriList::add);
            }
        }

        return uriList;
    }

    /**
     * Used when nothing needed download. A preview info is returned as is, without a URI set here;
     * otherwise one info is built per pair whose item has a content URI.
     */
    private static List<HiLinkPrintFileInfo> getAnimatorFileInfos(
            HiLinkPrintFileInfo previewFileInfo, List<Pair<MediaItem, Rect>> selectedRect) {
        if (previewFileInfo == null && ListUtil.isEmpty(selectedRect)) {
            return Collections.emptyList();
        }

        GalleryLog.debug(TAG, "selectedRect size: " + selectedRect.size());
        List<HiLinkPrintFileInfo> infos = new ArrayList<>(10);

        if (previewFileInfo != null) {
            infos.add(previewFileInfo);
        } else {
            for (Pair<MediaItem, Rect> pair : selectedRect) {
                if (pair != null && pair.first != null) {
                    pair.first.getContentUri().ifPresent(u -> infos.add(
                            new HiLinkPrintFileInfo(pair.second, pair.first)));
                }
            }
        }

        return infos;
    }

    /**
     * Asks MediaStore whether the bucket derived from localPath holds any image or video rows. It
     * selects _data together with the aggregate count(_data), so the single result row carries the
     * count in column 1. A null context, a null cursor, a zero count or any exception all give
     * false.
     */
    private static boolean isDirContainMultimedia(Context context, String localPath) {
        if (context == null) {
            return false;
        }
        Uri uri = EXTERNAL_FILE_URI;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] columns = new String[] { MediaStore.Images.Media.DATA, "count(" + MediaStore.Images.Media.DATA
                    + ")" };
            // Bucket id is computed from the directory path with GalleryUtils.getBucketId so it
            // matches the bucket_id column of MediaStore rows.
            int bucketId = GalleryUtils.getBucketId(localPath);
            String[] selectionArgs = new String[] { String.valueOf(bucketId) };

            String selection = "bucket_id = ? and media_type in " + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")"
                    + " AND _id < 1000000000";

            cursor = cr.query(uri, columns, selection, selectionArgs, null);
            if (cursor == null) {
                return false;
            }

            if (cursor.moveToFirst() && cursor.getInt(1) > 0) {
                return true;
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "isDirContainMultimedia exception kind 1");
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, "isDirContainMultimedia Illegal Uri");
        } catch (RuntimeException e) {
            GalleryLog.info(TAG, "A RuntimeException has occurred in isDirContainMultimedia() method.");
        } catch (Exception e) {
            GalleryLog.info(TAG, "An exception has occurred in isDirContainMultimedia() method.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return false;
    }

    /**
     * Uses the first inner or outer storage whose root occurs anywhere in path, and returns the
     * path with that root and any hidden marker directory removed. Returns empty for a null path
     * or when no root matches, and parseUpdateWhereClause then keeps the original entry.
     */
    private static Optional<String> parseMediaProviderDataPath(String path) {
        if (path == null) {
            GalleryLog.debug(TAG, "parseMediaProviderDataPath path is null");
            return Optional.empty();
        }

        List<GalleryStorage> intenalAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int storageSize = intenalAndOuterStorage.size();
        for (int i = 0; i < storageSize; i++) {
            GalleryStorage storage = intenalAndOuterStorage.get(i);
            if (storage == null) {
                continue;
            }
            String rootPath = storage.getPath();
            GalleryLog.debug(TAG, "rootPath:" + rootPath);
            if (!path.contains(rootPath)) {
                continue;
            }
            // strips both the storage root and the hidden marker directory
            String hiddenPath = rootPath + "|" + HIDDEN_PATH;
            // replaceAll treats hiddenPath as a regex, and the "|" makes it an alternation, so
            // every occurrence of either the root or "/.hidden" is removed: root
            // "/storage/emulated/0" turns "/storage/emulated/0/DCIM/.hidden/a.jpg" into
            // "/DCIM/a.jpg".
            String returnPath = path.replaceAll(hiddenPath, "");
            GalleryLog.debug(TAG, "returnPath:" + returnPath);
            return Optional.of(returnPath);
        }
        return Optional.empty();
    }

    /**
     * parse update where clause.
     *
     * @param absPaths Media collections
     * @return return the where String
     */
    public static String parseUpdateWhereClause(ArrayList<String> absPaths) {
        // Produces " IN (?, ?, ?)" with one placeholder per entry, and rewrites absPaths in place
        // to their stripped form so the same list can serve as the selection arguments. A null or
        // empty list yields " IN ()".
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        if (absPaths != null) {
            int pathSize = absPaths.size();
            for (int i = 0; i < pathSize; i++) {
                String path = parseMediaProviderDataPath(absPaths.get(i)).orElse(null);
                if (path != null) {
                    // update absPaths
                    absPaths.set(i, path);
                }

                // The last placeholder has no trailing separator; three paths give "?, ", "?, ",
                // "?".
                boolean isEndFormat = i == pathSize - 1;
                sb.append(isEndFormat ? "?" : "?, ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns the _data of every MediaStore row titled ".hidden". A null cursor or a general
     * exception gives an empty Optional. A SQLiteException is caught first and returns the rows
     * read so far, possibly none, wrapped in an Optional.
     */
    public static Optional<ArrayList<String>> queryHiddenFiles() {
        ContentResolver contentresolver = GalleryUtils.getContext().getContentResolver();
        ArrayList<String> rawPathArray = new ArrayList<>(1);

        Uri uri = EXTERNAL_FILE_URI;
        String[] projection = new String[]{ MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            String selection0 = " title ='.hidden'  AND _id < 1000000000";
            cursor = contentresolver.query(uri, projection, selection0, null, null);
            if (cursor == null) {
                return Optional.empty();
            }

            while (cursor.moveToNext()) {
                rawPathArray.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            GalleryLog.info(TAG, "queryHiddenFiles exception kind 2");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "query hidden file exception:");
            return Optional.empty();
        } finally {
            Utils.closeSilently(cursor);
        }

        return Optional.of(rawPathArray);
    }

    /**
     * Fills the caller's lists with the parent directories of ".outside" and ".inside" marker
     * files. Either list may be null to skip that kind; rows with other names are only logged.
     * Only SecurityException is caught here, so other provider exceptions reach the caller.
     */
    public static void querySideStatusFile(ContentResolver contentresolver, ArrayList<String> insideFiles,
            ArrayList<String> outsideFiles) {
        if (contentresolver == null) {
            return;
        }
        Uri uri = DataUtils.EXTERNAL_FILE_URI;
        String[] projection = new String[]{ MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            String selection0 = " title = '.outside'  OR  title = '.inside'  AND _id < 1000000000";
            cursor = contentresolver.query(uri, projection, selection0, null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String oneData = cursor.getString(0);
                // Only the last path segment decides the kind, and getParent gives the directory
                // that holds the marker.
                File file = new File(oneData);
                String fileName = file.getName();
                if (".outside".equals(fileName) && outsideFiles != null) {
                    // add outside file directory
                    outsideFiles.add(file.getParent());
                } else if (".inside".equals(fileName) && insideFiles != null) {
                    // add inside file directory
                    insideFiles.add(file.getParent());
                } else {
                    GalleryLog.warning(TAG, "file is wrong!");
                }
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Sorts in place, newest first by the chosen timestamp, with null items moved to the end.
     * Equal timestamps put the higher id first. In the recycle album, items that are not IRecycle
     * get -1 and so land after any item with a non-negative recycle time.
     */
    private static void sortReverse(List<MediaItem> list, boolean isSpecailTypeAlbum, boolean isRecycleAlbum) {
        Collections.sort(list, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem media1, MediaItem media2) {
                // Exactly one null: the non-null item sorts first (-1 when media1 is present, 1
                // otherwise).
                if (media1 == null || media2 == null) {
                    if (media1 != null) {
                        return -1;
                    }

                    return 1;
                }

                long dateInMs1;
                long dateInMs2;

                if (isSpecailTypeAlbum) {
                    dateInMs1 = media1.getFirstUpdateTime();
                    dateInMs2 = media2.getFirstUpdateTime();
                } else if (isRecycleAlbum) {
                    dateInMs1 = (media1 instanceof IRecycle) ? ((IRecycle) media1).getRecycleTime() : -1L;
                    dateInMs2 = (media2 instanceof IRecycle) ? ((IRecycle) media2).getRecycleTime() : -1L;
                } else {
                    dateInMs1 = media1.getDateInMs();
                    dateInMs2 = media2.getDateInMs();
                }

                if (dateInMs1 > dateInMs2) {
                    return -1;
                } else if (dateInMs1 < dateInMs2) {
                    return 1;
                }

                // compare by ID if timestamps are the same
                return (media1.getId() > media2.getId()) ? -1 : 1;
            }
        });
    }

    /**
     * For a non-cover image of a burst, looks up the burst's cover image in the same directory and
     * returns the cover's LocalImage path. In every other case, and on any failure, it returns the
     * path it was given.
     */
    public static Path updatePathForBurst(AbstractGalleryActivity context, Path path) {
        // Null path, null context or a non-image path returns the input unchanged before any
        // lookup.
        if (path == null || !MediaObject.isImageTypeFromPath(path) || context == null) {
            return path;
        }
        Cursor cursor = null;
        try {
            MediaItem item = context.getDataManager().getMediaObject(path).map(x -> {
                if (x instanceof MediaItem) {
                    return (MediaItem) x;
                } else {
                    return null;
                }
            }).orElse(null);
            if (item == null) {
                return path;
            }
            // Burst covers, refocus photos, DRM images and voice images are returned as they are.
            boolean isOtherCover = item.isBurstCover() || item.isRefocusPhoto() || item.isDrm();
            if (isOtherCover || item.isVoiceImage()) {
                return path;
            }
            // The name is upper-cased with Locale.ROOT so matching against the pattern does not
            // depend on the device locale.
            Matcher matcherOfOther = BurstUtils.BURST_PATTERN_OTHERS
                    .matcher(item.getName().toUpperCase(Locale.ROOT));
            if (!matcherOfOther.find()) {
                return path;
            }
            String[] projection = new String[] { MediaStore.Images.Media._ID };
            // Bucket of the parent directory: "/sdcard/DCIM/Camera/x.jpg" gives the bucket of
            // "/sdcard/DCIM/Camera". A path without "/" makes substring throw, which the
            // RuntimeException handler turns into returning path.
            int bucketId = GalleryUtils.getBucketId(item.getFilePath()
                    .substring(0, item.getFilePath().lastIndexOf("/")));
            // Group 2 of the match is spliced into the LIKE as the text before "_BURST", then four
            // single characters, then "COVER.JPG", so only the cover of the same burst in that
            // bucket matches.
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            "bucket_id = ? AND _data LIKE '%'||?||'_BURST____COVER.JPG' ",
                            new String[]{String.valueOf(bucketId), matcherOfOther.group(2)}, null);
            if (cursor == null) {
                return path;
            }
            // The first matching row wins, and its _id becomes a child of LocalImage.ITEM_PATH.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                return LocalImage.ITEM_PATH.getChild(id);
            }
        } catch (SQLiteException e) {
            GalleryLog.info(TAG, "updatePathForBurst SQLiteException");
            return path;
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "NumberFormatException: " + e.getMessage());
            return path;
        } finally {
            Utils.closeSilently(cursor);
        }
        return path;
    }

    /**
     * A null or empty scheme counts as a file URI, so a bare path such as "/sdcard/a.jpg" parsed
     * as a Uri is returned through getPath.
     */
    private static boolean isFileScheme(String scheme) {
        return TextUtils.isEmpty(scheme) || scheme.equals("file");
    }

    private static boolean isHttpOrRtspScheme(String scheme) {
        return "http".equals(scheme) || "rtsp".equals(scheme);
    }

    /**
     * The gallery provider authority passes only with a non-null context; the "media" authority
     * passes regardless of context.
     */
    private static boolean isGalleryProviderOrMediaAuthority(Context context, String authority) {
        return (context != null && "com.huawei.gallery.provider".equals(authority)) || "media".equals(authority);
    }

    /**
     * Dispatches on scheme: file or empty gives the URI path, http and rtsp give the full URI
     * string, and content is resolved by authority. Any other scheme, a failed lookup or an
     * exception gives an empty Optional.
     */
    public static Optional<String> convertUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }

        String scheme = uri.getScheme();
        String path = uri.toString();
        if (isFileScheme(scheme)) {
            path = uri.getPath();
        } else if (isHttpOrRtspScheme(scheme)) {
            path = uri.toString();
        } else if (scheme.equals("content")) {
            Cursor cursor = null;
            try {
                String authority = uri.getAuthority();
                // Provider-backed URIs are resolved by reading their _data column; no row, or a
                // null cursor, gives an empty result.
                if (isGalleryProviderOrMediaAuthority(context, authority)) {
                    String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        path = cursor.getString(index);
                    } else {
                        path = null;
                    }
                } else if (DocumentsContract.isDocumentUri(context, uri)) {
                    path = DocumentsUIUtil.getPahtByDocumentUri(context, uri).orElse(null);
                } else if ("com.huawei.android.thememanager.fileprovider".equals(authority)) {
                    path = uri.getPath();
                    if (path != null && path.startsWith("/hw_path")) {
                        path = path.substring(BEGIN_INDEX);
                    }
                } else if (uri.toString().startsWith(GALLERY_FILEPROVIDER_PREFIX)
                        && uri.getPath() != null) {
                    path = uri.getPath().replaceFirst(GALLERY_FILEPROVIDER_PREFIX_ROOT, "");
                } else {
                    path = null;
                    GalleryLog.warning(TAG, "Given Uri is not formatted in any way! ");
                }
            } catch (SQLiteException e) {
                path = null;
                GalleryLog.warning(TAG,
                        "Given Uri is not formatted in any way so that it can be found in media store.");
            } catch (IllegalArgumentException e) {
                path = null;
                GalleryLog.warning(TAG, "Illegal Uri " + uri);
            } catch (Exception e) {
                path = null;
                GalleryLog.warning(TAG, "error . " + uri + ". ");
            } finally {
                Utils.closeSilently(cursor);
            }

        } else {
            path = null;
            GalleryLog.warning(TAG, "Given Uri is not formatted in any way! ");
        }
        return Optional.ofNullable(path);
    }

    /**
     * getLocalBucketId.
     *
     * @param relativeBucketId relative bucket id
     * @param context Context
     * @return String array
     */
    public static String[] getLocalBucketId(String relativeBucketId, Context context) {
        // relativeBucketId is concatenated into the selection, not bound, and rows with dirty = 4
        // are excluded. Only the first album's local path is used, appended to every storage root.
        // Each existing directory that holds images or videos yields "/local/image/<bucketId>";
        // root "/storage/emulated/0" with local path "/DCIM/Camera" checks
        // "/storage/emulated/0/DCIM/Camera".
        final String selection = "relativeBucketId = "
                + relativeBucketId + " AND (dirty != 4)";
        List<GalleryAlbum> albumList = GalleryAlbum.query(selection, null, null);
        // No matching album gives an empty array, never null.
        if (albumList == null || albumList.size() == 0) {
            return new String[0];
        }

        List<String> albumIds = new ArrayList<>(1);
        String localPath = albumList.get(0).getLocalPath();
        List<GalleryStorage> intenalAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int storageSize = intenalAndOuterStorage.size();
        for (int i = 0; i < storageSize; i++) {
            GalleryStorage storage = intenalAndOuterStorage.get(i);
            if (storage == null || storage.getPath() == null) {
                continue;
            }
            File dirFile = new File(storage.getPath() + localPath);
            if (dirFile.exists() && DataUtils.isDirContainMultimedia(context, dirFile.getAbsolutePath())) {
                String localBucketId = "/local/image/"
                        + String.valueOf(GalleryUtils.getBucketId(dirFile.getAbsolutePath()));
                albumIds.add(localBucketId);
            }
        }

        return albumIds.toArray(new String[albumIds.size()]);
    }

    /**
     * convert file uri to content uri.
     *
     * @param uri file uri.
     * @param context Context
     * @return content uri
     */
    public static Uri convertFileUriToContentUri(Context context, Uri uri) {
        // Null and non-file URIs pass through unchanged. A file URI is looked up by _data; an
        // image row becomes the images collection URI with its id appended, e.g. id 42 gives
        // ".../images/media/42", and a video row the video equivalent. Other media types, no row,
        // a null context or a caught exception leave the original URI.
        if (uri == null) {
            return uri;
        }
        if (!"file".equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = null;
        Uri targetUri = uri;
        try {
            String[] projection = new String[]{ MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.
                    MEDIA_TYPE };
            String selectionClause = MediaStore.Images.Media.DATA + " = ? AND _id < 1000000000";
            String[] selectionArgs = new String[]{ uri.getPath() };
            // With a null context no query runs, cursor stays null and the original file URI is
            // returned.
            if (context != null) {
                cursor = context.getContentResolver().query(
                        DataUtils.EXTERNAL_FILE_URI, projection, selectionClause, selectionArgs, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                int mediaType = cursor.getInt(1);
                switch (mediaType) {
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                        targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .appendPath(cursor.getString(0)).build();
                        break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                        targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .appendPath(cursor.getString(0)).build();
                        break;
                    default:
                        break;
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG,
                    "convertFileUriToContentUri SQLiteException, "
                    + "Given Uri is not formatted in any way so that it can be found in media store.");
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, "Illegal Uri ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return targetUri;
    }

    /**
     * Builds " AND bucket_id NOT IN (123, 456)" from the stored hidden bucket ids, joined without
     * quotes in FilePreferenceHelper order. Returns "" for a null context or no stored ids, so
     * callers can append it unconditionally.
     */
    public static String getSpecialHideQueryClause(Context context) {
        if (context == null) {
            return "";
        }
        StringBuffer clause = new StringBuffer();
        clause.append(" AND bucket_id NOT IN (");

        List<String> hiddenList = FilePreferenceHelper.getAll(context);
        // The partly built prefix is discarded here; nothing is appended for an empty list.
        if (hiddenList.size() == 0) {
            return "";
        }
        int stringCount = hiddenList.size();
        int lastIndex = stringCount - 1;
        for (int i = 0; i < stringCount; i++) {
            clause.append(hiddenList.get(i));
            if (i != lastIndex) {
                clause.append(", ");
            }
        }
        return clause.append(")").toString();
    }

    /**
     * Download or copy MediaItem and when all finished, pass the result to the data retrieved callback.
     */
    private static class DownloadCallback implements DownloadAndScannerTask.DownloadAndScannerCallback {
        /**
         * Holds everything processSelectedImageItems gathered before the download, so the final
         * lists can be built once the task reports its file-to-URI map.
         */
        private final HandOffHelper.OnDataRetrievedCallback dataRetrieveCallback;
        private final List<MediaItem> mediaItemList;
        private final List<Pair<MediaItem, Rect>> mSelectedMediaItemRect;
        /**
         * Null for the single-item path; when set, the animator list contains only the preview
         * item.
         */
        private final HiLinkPrintFileInfo mPreviewFileInfo;

        DownloadCallback(HandOffHelper.OnDataRetrievedCallback dataRetrieveCallback,
                List<MediaItem> mediaItemList, List<Pair<MediaItem, Rect>> selectedMediaItemRect,
                HiLinkPrintFileInfo previewFileInfo) {
            this.dataRetrieveCallback = dataRetrieveCallback;
            this.mediaItemList = mediaItemList;
            mSelectedMediaItemRect = selectedMediaItemRect;
            mPreviewFileInfo = previewFileInfo;
        }

        /**
         * Receives the map from normalised local file path to URI produced by the task. URIs and
         * animator infos are both rebuilt from that map, and status depends only on whether any
         * URI came out, so infos may be empty even on RESULT_SUCCESS.
         */
        @Override
        public void doDownLoadFinishTask(ConcurrentHashMap<String, Uri> hashMap, int mediaCount) {
            List<Uri> uriList = DataUtils.getUriListFromMediaItemsAndFileInfo(mediaItemList, hashMap);

            //to animator list
            List<HiLinkPrintFileInfo> infos = DataUtils.getAnimatorFileInfo(mPreviewFileInfo, mSelectedMediaItemRect,
                    hashMap);

            int status = uriList.isEmpty() ? RESULT_EMPTY : RESULT_SUCCESS;
            dataRetrieveCallback.dataRetrieved(uriList, status, infos);
        }
    }
}
