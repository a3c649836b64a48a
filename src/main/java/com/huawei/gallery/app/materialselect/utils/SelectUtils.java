/*
 * Holds the shared keys, request codes and helpers used by the material selection screens. The
 * main helpers turn selected media into URIs for returning to a caller or opening the video
 * editor. They use isUndownloadItem or isUndownloadItemForThird to decide whether an item's own
 * file can be used or whether a path from the downloaded-file map, keyed by unique id or file id,
 * must be substituted. getMediaItemAndUndownloadList resolves selected paths through the
 * DataManager and fills a caller-owned list of items still to download. The rest cover clip data
 * for results, video duration, status bar height and the action bar title.
 */
package com.huawei.gallery.app.materialselect.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.PhotoShareImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.ProductShape;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择模块工具类
 * <p>
 * Select module utility class
 */
public class SelectUtils {
    public static final String KEY_MEDIA_SET_TYPE = "media-set-type";

    public static final String KEY_MEDIA_SET_SORT_TYPE = "media-set-sort-type";

    public static final String DEFAULT = "default";

    public static final String FAVORITE = "favorite";

    public static final String IMAGE = "image";

    public static final String VIDEO = "video";

    public static final String KEY_SELECT_ITEM_PATH_LIST = "select-item-path-list";

    public static final String MATERIAL_TYPE_NEEDED = "material_type_needed";

    public static final String EMPTY_TEXT = "empty_text";

    public static final String APPLY_TEXT = "apply_text";

    public static final String IS_SUPPORT_REPEATED = "is_support_repeated";

    public static final String IS_SUPPORT_DISTRIBUTE = "is_support_distribute";

    public static final String KEY_IS_FROM_MEETIME_STORY = "is_from_meetime_story";

    public static final String JUMP_ACTIVITY_NAME_FOR_CAMERA = "picker_camera_item_onclick_activity";

    public static final String JUMP_PACKAGE_NAME_FOR_CAMERA = "picker_camera_item_onclick_package";

    public static final String IS_SUPPORT_SHOOT = "picker-show-camera-item";

    public static final String JUMP_ACTIVITY_NAME_FOR_PREVIEW = "preview_photo_browser_activity";

    public static final String JUMP_PACKAGE_NAME_FOR_PREVIEW = "preview_photo_browser_package";

    public static final String JUMP_ACTIVITY_NAME_FOR_SINGLE_ITEM = "picker_single_item_onclick_activity";

    public static final String JUMP_PACKAGE_NAME_FOR_SINGLE_ITEM = "picker_single_item_onclick_package";

    public static final String IS_SUPPORT_SORT_MATERIAL = "is_support_sort_material";

    public static final String IS_PICKER_PHOTO_VIDEO_CONFLICT = "picker-photo-video-conflict";

    public static final String SELECTION_CONFIG = "selection config";

    public static final String IS_SUPPORT_VOICE_SHARE = "is_support_voice_share";

    public static final String USER_SELECT_ORIGINAL_OPTION = "user_select_original_option";

    public static final String IS_NEED_SET_RESULT_AND_FINISH = "is_need_set_result_and finish";

    public static final String IS_CANCEL_VIDEO_EDIT = "is_cancel_video_edit";

    public static final String IS_SUPPORT_PICK_ALBUM = "is_support_pick_album";

    public static final String SELECTED_MEDIA_ITEM_INFO = "selected-media-item-info";

    public static final String IS_NEED_SHOW_STATUS_BAR_IN_LAND = "is_need_show_status_bar_in_land";

    public static final String IS_NEED_SHOW_FULL_SIZE = "is_need_show_full_size";

    //打开相机界面后返回时是否实现渐变动画
    //if capture gallery zoom out animation allowed
    public static final String IF_CAPTURE_GALLERY_ZOOM_OUT_ALLOWED = "if-capture-gallery-zoom-out-animation-allowed";

    /**
     * Request code SelectOnlyImageHost uses when starting GalleryPickerActivity, so results for
     * that launch must be matched against this value.
     */
    public static final int GALLERY_PICKER_CODE = 11;

    public static final int DISTRIBUTE_PICKER_CODE = 12;

    public static final int JUMP_MEETIME_REQUEST_CODE = 1000;

    public static final int DEFAULT_SELECT_POSTION = -1;

    public static final String GET_SELECTED_ITEMS = "GET_SELECTED_ITEMS";

    public static final int MSG_SHOW_WAIT_VIEW = 1;

    public static final int MSG_HIDE_WAIT_VIEW = 2;

    // 分享支持排序的素材上限 The limit of supported sorting materials
    public static final int MAX_NUMBER_SUPPORT_SORT = 100;

    private static final String TAG = LogTags.getSelectTag("SelectUtils");

    private SelectUtils() {
    }

    /**
     * 是否是横屏底部虚拟键的产品
     * <p>
     * Whether the product is a virtual button at the bottom of the landscape screen
     *
     * @return 横屏底部虚拟键的产品 product of landscape bottom virtual button
     */
    public static boolean isNavigationBarBelowWhenLand() {
        // The navigation bar is treated as lying below the content in landscape for products that
        // default to landscape or have a full display.
        return LayoutHelper.isDefaultLandOrientationProduct()
                || ProductShape.isFullDisplay();
    }

    /**
     * 获取已下载的列表地址
     * <p>
     * Get the address of the downloaded list
     *
     * @param mediaItemList List<MediaItem>
     * @param downloadedFileMap Map<String, String>
     * @param jobContext jobContext
     * @return ArrayList<Uri>
     */
    public static ArrayList<Uri> handleDownloadedVideoEditPath(List<MediaItem> mediaItemList,
            Map<String, String> downloadedFileMap, ThreadPool.JobContext jobContext) {
        // A null or empty list returns a new empty list rather than null, so callers can iterate
        // the result directly.
        if (ListUtil.isEmpty(mediaItemList)) {
            GalleryLog.debug(TAG, "handleDownloadedVideoEditPath : mediaItemList = " + mediaItemList);
            return new ArrayList<>(0);
        }
        Map<String, String> fileMap;
        // The caller's map is copied into a new map, and a null map is treated as empty. With an
        // empty map, an item that is not already local can never be resolved.
        if (downloadedFileMap == null || downloadedFileMap.isEmpty()) {
            GalleryLog.debug(TAG, "handleDownloadedVideoEditPath : downloadedFileMap = "
                    + downloadedFileMap);
            fileMap = new HashMap<>(0);
        } else {
            fileMap = new HashMap<>(downloadedFileMap);
        }
        List<Uri> uriList = new ArrayList<>(mediaItemList.size());
        GalleryLog.debug(TAG, "downloadedFileMap size " + fileMap.size());
        int size = mediaItemList.size();
        for (int i = 0; i < size; i++) {
            // Cancellation discards all URIs gathered so far and returns an empty list, unlike
            // getUriListFromMediaItemList, which returns the partial list.
            if (jobContext != null && jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "handleDownloadedVideoEditPath : jc is canceled");
                return new ArrayList<>(0);
            }
            MediaItem mediaItem = mediaItemList.get(i);
            if (mediaItem == null) {
                GalleryLog.debug(TAG, "handleDownloadedPath : mediaItem is null");
                continue;
            }
            // The lookup key prefers the unique id and falls back to the file id when the unique
            // id is empty. With no file info the key stays null, and only the first branch below
            // can succeed.
            String uniqueId = null;
            if (mediaItem.getFileInfo() != null) {
                uniqueId = TextUtils.isEmpty(mediaItem.getFileInfo().getUniqueId()) ?
                        mediaItem.getFileInfo().getFileId() :
                        mediaItem.getFileInfo().getUniqueId();
            }
            Uri uri = convertToVideoEditorUri(mediaItem);
            // A downloaded item with an image or video media type uses its own file. Otherwise the
            // downloaded path for its key is used. An item matching neither is skipped with an
            // error log, so the result can be shorter than the input.
            if (!isUndownloadItem(mediaItem) && uri != null) {
                uriList.add(uri);
            } else if (!TextUtils.isEmpty(uniqueId) && fileMap.containsKey(uniqueId)) {
                // Encoding the whole path before parsing keeps characters such as # or ? from
                // being read as a fragment or query, so getPath returns the complete path.
                Uri videoUri = Uri.parse(Uri.encode(fileMap.get(uniqueId)));
                // The downloaded path, not the item's media type, decides whether an editor video
                // URI or image URI is built.
                if (VideoEditorJumper.isVideoUri(videoUri.toString())) {
                    uriList.add(VideoEditorJumper.genVideoUri(videoUri.getPath()));
                } else {
                    uriList.add(VideoEditorJumper.genImageUri(videoUri.getPath()));
                }
                GalleryLog.debug(TAG, "add downloaded file");
            } else {
                GalleryLog.error(TAG, "invalid item");
            }

        }
        // The cast holds because uriList was created as an ArrayList.
        return (ArrayList<Uri>) uriList;
    }

    /**
     * 获取已下载的列表地址
     * Get the address of the downloaded list
     *
     * @param context                   context
     * @param mediaItemList             mediaItemList
     * @param downloadedFileMap         downloadedFileMap
     * @param jobContext                jobContext
     * @return list
     */
    public static ArrayList<Uri> handleDownloadedPath(Context context, List<MediaItem> mediaItemList,
            Map<String, String> downloadedFileMap, ThreadPool.JobContext jobContext) {
        // A context is needed to build FileProvider URIs and grant permissions; without one, or
        // with no items, an empty list is returned.
        if (context == null || ListUtil.isEmpty(mediaItemList)) {
            GalleryLog.debug(TAG, "handleDownloadedPath : mediaItemList = " + mediaItemList
                    + " or context is null");
            return new ArrayList<>(0);
        }
        Map<String, String> fileMap;
        if (downloadedFileMap == null || downloadedFileMap.isEmpty()) {
            GalleryLog.debug(TAG, "handleDownloadedPath : downloadedFileMap = " + downloadedFileMap);
            fileMap = new HashMap<>(0);
        } else {
            fileMap = new HashMap<>(downloadedFileMap);
        }
        List<Uri> uriList = new ArrayList<>(mediaItemList.size());
        GalleryLog.debug(TAG, "downloadedFileMap size " + fileMap.size());
        int size = mediaItemList.size();
        for (int i = 0; i < size; i++) {
            if (jobContext != null && jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "handleDownloadedPath : jc is canceled");
                return new ArrayList<>(0);
            }
            MediaItem mediaItem = mediaItemList.get(i);
            // Items that DrmUtils.canBeGotContent rejects are left out without a log.
            if (!DrmUtils.canBeGotContent(mediaItem)) {
                continue;
            }
            String uniqueId = null;
            if (mediaItem.getFileInfo() != null) {
                uniqueId = TextUtils.isEmpty(mediaItem.getFileInfo().getUniqueId()) ?
                        mediaItem.getFileInfo().getFileId() :
                        mediaItem.getFileInfo().getUniqueId();
            }
            // Unlike handleDownloadedVideoEditPath, a downloaded item returns its content URI
            // whatever its media type.
            Uri uri = mediaItem.getContentUri().orElse(null);
            if (!isUndownloadItem(mediaItem) && uri != null) {
                uriList.add(uri);
            } else if (!TextUtils.isEmpty(uniqueId) && fileMap.containsKey(uniqueId)) {
                // An empty mapped path skips the item with no error log, unlike the final branch.
                String filePath = fileMap.get(uniqueId);
                if (!TextUtils.isEmpty(filePath)) {
                    // The downloaded file is exposed through a FileProvider URI under this fixed
                    // authority. Read access to that URI is granted to one named package.
                    Uri downloadUri = FileProvider.getUriForFile(context,
                            "com.android.gallery3d.provider", new File(filePath));
                    context.grantUriPermission("com.huawei.android.internal.app", downloadUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriList.add(downloadUri);
                    GalleryLog.debug(TAG, "add downloaded file " + LogUtils.garbleFilePath(filePath));
                }
            } else {
                GalleryLog.error(TAG, "invalid item");
            }

        }
        return (ArrayList<Uri>) uriList;
    }


    /**
     * 如果是本地多媒体文件且原始文件不存在，则为未下载文件
     * <p>
     * if the local multimedia file and the original file does not exist, it is not downloaded
     *
     * @param mediaItem MediaItem
     * @return 是本地多媒体文件且原始文件不存在返回true,否则返回false
     *         true if the  local multimedia file and the original file does not exist, otherwise return false
     */
    private static boolean isUndownloadItem(MediaItem mediaItem) {
        // Each item class has its own thumb type threshold. Local images count as undownloaded
        // below 2 and local videos below 3, while share images count above 2 and share videos
        // above 1. Any other type, including null, is treated as downloaded.
        if (mediaItem instanceof GalleryImage) {
            return mediaItem.getThumbType() < 2;
        } else if (mediaItem instanceof GalleryVideo) {
            return mediaItem.getThumbType() < 3;
        } else if (mediaItem instanceof PhotoShareImage) {
            return mediaItem.getThumbType() > 2;
        } else if (mediaItem instanceof PhotoShareVideo) {
            return mediaItem.getThumbType() > 1;
        } else {
            GalleryLog.debug(TAG, "isUndownloadItem : item = " + mediaItem);
        }
        return false;
    }

    /**
     * three方调用的是否是未下载文件
     *
     * @param mediaItem MediaItem
     * @return 1 是未下载文件为true
     *         2 已下载文件为false
     *         3 不支持的类型为false 的整合
     */
    public static boolean isUndownloadItemForThird(MediaItem mediaItem) {
        // Differs from isUndownloadItem only for local images, where thumb type 2 also counts as
        // undownloaded. Share items and all other types return false here.
        if (mediaItem instanceof GalleryImage) {
            return mediaItem.getThumbType() <= 2;
        } else if (mediaItem instanceof GalleryVideo) {
            return mediaItem.getThumbType() < 3;
        } else {
            GalleryLog.debug(TAG, "isUndownloadItemForThird : item = " + mediaItem);
        }
        return false;
    }


    private static Uri convertToVideoEditorUri(MediaItem mediaItem) {
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "convertToVideoEditorUri : item is null");
            return null;
        }

        Uri uri = null;
        // Media type 2 yields an editor image URI and 4 an editor video URI, both built from
        // getSelectFilePath with the same encode-then-getPath step; any other type, like a null
        // item, yields null.
        if (mediaItem.getMediaType() == 2) {
            uri = VideoEditorJumper.genImageUri(
                    Uri.parse(Uri.encode(getSelectFilePath(mediaItem))).getPath());
        } else if (mediaItem.getMediaType() == 4) {
            uri = VideoEditorJumper.genVideoUri(
                    Uri.parse(Uri.encode(getSelectFilePath(mediaItem))).getPath());
        } else {
            GalleryLog.debug(TAG, "Not image or video:" + mediaItem.getMediaType());
        }

        return uri;
    }

    /**
     * 获取选择文件路径
     * <p>
     * Get select file path
     *
     * @param mediaItem MediaItem
     * @return 文件路径 file path
     */
    public static String getSelectFilePath(MediaItem mediaItem) {
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "getSelectFilePath : item is null");
            return "";
        }
        // A null item gives an empty string, never null, and a RemoteMedia item reports its origin
        // file path instead of its regular file path.
        return (mediaItem instanceof RemoteMedia)
                ? ((RemoteMedia) mediaItem).getOriginFilePath()
                : mediaItem.getFilePath();
    }

    /**
     * 根据item列表获取uri列表
     *
     * @param mediaItemList item列表
     * @param jobContext {@link ThreadPool.JobContext}
     * @return uri列表ArrayList<Uri>
     */
    public static ArrayList<Uri> getUriListFromMediaItemList(List<MediaItem> mediaItemList,
            ThreadPool.JobContext jobContext) {
        // A null list gives an empty list, and items that convert to no URI are skipped.
        ArrayList<Uri> result = new ArrayList<>(0);
        if (mediaItemList == null) {
            return result;
        }

        List<Uri> uris = new ArrayList<>(mediaItemList.size());
        int size = mediaItemList.size();
        for (int i = 0; i < size; i++) {
            // On cancellation the URIs built so far are returned, not an empty list.
            if (jobContext != null && jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "getUriListFromMediaItemList : jc is canceled");
                return (ArrayList<Uri>) uris;
            }
            Uri uri = convertToVideoEditorUri(mediaItemList.get(i));
            if (uri != null) {
                uris.add(uri);
            }
        }
        return (ArrayList<Uri>) uris;
    }

    /**
     * PhotoPage:ThirdSelectSlotAlbum三方获取item的链接及未下载文件的联合
     * <p>
     * Get union of item link and undownloaded file
     *
     * @param context {@link GalleryContext}
     * @param selectedItems 已选择的path列表
     * @param undownloadList 未下载item列表
     * @return 链接列表List<MediaItem>
     */
    public static synchronized List<MediaItem> getMediaItemAndUndownloadList(GalleryContext context,
            List<Path> selectedItems, List<MediaItem> undownloadList) {
        // Passes isCheckThird as false, so the overload below picks the undownload rule from
        // whether context is a ThirdSelectSlotAlbumActivity.
        return getMediaItemAndUndownloadList(context, selectedItems, undownloadList, false, false);
    }

    /**
     * three方来源判断,是否支持GIF,已下载文件的联合
     * <p>
     * Get union of media item and downloaded list
     *
     * @param context {@link GalleryContext}
     * @param selectedItems 已选择的path列表
     * @param undownloadList 未下载item列表
     * @param isCheckThird 是否是是三方方法
     * @param isSupportGif 是否支持
     * @return 链接列表List<MediaItem>
     */
    public static synchronized List<MediaItem> getMediaItemAndUndownloadList(GalleryContext context,
            List<Path> selectedItems, List<MediaItem> undownloadList, boolean isCheckThird,
            boolean isSupportGif) {
        // undownloadList is filled in place and must be non-null whenever any selected item is
        // undownloaded. The returned list holds every resolved item, downloaded or not. Both
        // overloads are synchronized on the class, so calls to them run one at a time.
        if (context == null || selectedItems == null) {
            GalleryLog.error(TAG, "context = " + context + ", selectedItems = " + selectedItems);
            return new ArrayList<>(0);
        }
        DataManager manager = context.getDataManager();
        List<MediaItem> result = new ArrayList<>(selectedItems.size());
        boolean isThirdActivity = context instanceof ThirdSelectSlotAlbumActivity;
        for (Path path : selectedItems) {
            MediaObject mediaObject = manager.getMediaObject(path).orElse(null);
            // Paths that resolve to nothing, or to an object that is not a MediaItem, are skipped
            // with a warning and appear in neither list.
            if (!(mediaObject instanceof MediaItem)) {
                GalleryLog.warning(TAG, "getMediaItemAndUndownloadList : mediaObject = " + mediaObject);
                continue;
            }
            MediaItem mediaItem = (MediaItem) mediaObject;
            result.add(mediaItem);
            // With isCheckThird set, the GIF flag picks the rule: true uses
            // isUndownloadItemForThird, false uses isUndownloadItem. For example, a local image
            // with thumb type 2 is added to undownloadList only when isSupportGif is true.
            if (isCheckThird) {
                if ((isSupportGif && isUndownloadItemForThird(mediaItem))
                        || (!isSupportGif && isUndownloadItem(mediaItem))) {
                    addDeduplication(undownloadList, mediaItem);
                }
            } else if ((isThirdActivity && isUndownloadItemForThird(mediaItem))
                    || (!isThirdActivity && isUndownloadItem(mediaItem))) {
                addDeduplication(undownloadList, mediaItem);
            }
        }
        return result;
    }

    private static void addDeduplication(List<MediaItem> list, MediaItem item) {
        // Duplicates are found with contains, so equality follows MediaItem.equals, and each call
        // scans the whole list.
        if (list.contains(item)) {
            return;
        }
        list.add(item);
    }

    /**
     * 设置剪切板数据
     * <p>
     * Set clipboard data
     *
     * @param result Intent
     * @param data clip data
     */
    public static void setClipDataForReturn(Intent result, Bundle data) {
        if (result == null || data == null) {
            GalleryLog.debug(TAG, "setClipDataForReturn : result = " + result);
            return;
        }
        try {
            // If the key holds something other than Uri values, the loop below throws the
            // ClassCastException that is caught at the end when it reads an element.
            List<Uri> uriList = data.getParcelableArrayList("select-item-list");
            if (uriList == null) {
                return;
            }
            ClipData clipData = null;
            for (Uri uri : uriList) {
                ClipData.Item item = new ClipData.Item(uri);
                // The first URI creates the ClipData with the uri-list MIME type and no label, and
                // later URIs are appended to it.
                if (clipData == null) {
                    clipData = new ClipData(null,
                            new String[]{"text/uri-list"}, item);
                } else {
                    clipData.addItem(item);
                }
            }
            result.setClipData(clipData);
            // setFlags replaces any flags already on the intent with only the read grant, which
            // lets the receiver read every URI in the clip data.
            result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.warning(TAG, "Invalid select-item-list!");
        } catch (ClassCastException e) {
            GalleryLog.warning(TAG, "Not uri list in select-item-list!");
        }
    }

    /**
     * 获取视频时长
     * <p>
     * Get video duration
     *
     * @param mediaItem MediaItem
     * @return 时长数值 duration
     */
    public static float getDurationInSec(MediaItem mediaItem) {
        float duration;
        // Videos and remote media report their own duration in seconds; any other item, including
        // null, gives 0.
        if (mediaItem instanceof IVideo) {
            duration = ((IVideo) mediaItem).getDurationInSec();
        } else if (mediaItem instanceof RemoteMedia) {
            duration = ((RemoteMedia) mediaItem).getDurationInSec();
        } else {
            GalleryLog.doNothing();
            return 0;
        }
        return duration;
    }

    /**
     * 获取状态栏的高度
     * Get the height of the status bar
     *
     * @param isNeedDefaultStatusBarHeight boolean
     * @return int 状态栏的高度
     *         Status bar height
     */
    public static int getStatusBarHeight(boolean isNeedDefaultStatusBarHeight) {
        // The flag chooses LayoutHelper's default height over the current status bar height.
        return isNeedDefaultStatusBarHeight ? LayoutHelper.getDefaultStatusBarHeight()
                : LayoutHelper.getStatusBarHeight();
    }

    /**
     * 设置标题栏标题
     * Set up actionbar title
     *
     * @param mSelectionMode SelectionMode
     * @param mediaSet MediaSet
     * @param data Bundle
     */
    public static void setActionBarTitle(SelectionMode mSelectionMode, MediaSet mediaSet,
            Bundle data) {
        if (mSelectionMode == null) {
            GalleryLog.debug(TAG, "setActionBarTitle : selectionMode is null");
            return;
        }
        // The count is cleared in both branches. The title comes from the album name, or, when
        // there is no media set, from the get-title entry of data, defaulting to an empty string.
        if (mediaSet != null) {
            mSelectionMode.setTitle(mediaSet.getAblumName());
            mSelectionMode.setCount(null);
        } else {
            GalleryLog.debug(TAG, "updateTitle : mediaSet is null");
            mSelectionMode.setTitle(BundleUtils.getString(data, "get-title", ""));
            mSelectionMode.setCount(null);
        }
    }
}
