/*
 * Sends photo and card changes to the card side as ContentValues posted to sub-URIs of
 * FACardManager.HM_BASE_URI through callHmPhotos. Most notifications queue their work with
 * FACardManager.runUpdateTask and return at once. updatePhotos and deletePhoto instead call
 * callHmPhotos on the caller's thread, and updateRectifyImage reaches updatePhotos the same way.
 * deletePhotos batches deletePhoto calls inside one queued task that shares one ContentValues.
 * Photos are identified by local_media_id together with uniqueId.
 */
package com.android.gallery3d.gadget;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.google.gson.Gson;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.List;

public class FaCardInfoNotify {
    private static final String TAG = "FaCardInfoNotify";

    public static final String IS_RECYCLE_LOCAL_ONLY = "isRecycleLocalOnly";
    public static final String IS_RECYCLE_ROLLBACK = "isRecycleRollback";
    public static final String UPDATE_COMMENT_INFO = "updateCommentInfo";
    public static final int CLOUD_DATA_CLEARED = 1;
    private static final int ALBUM_ID_INDEX = 2;
    private static final int ARRAY_LENGTH = 3;
    private static final int CARD_TYPE_PHOTO = 1;
    private static final int CARD_TYPE_ALBUM = 2;

    private static final String TABLE = "form_card_info";
    private static final String UPDATE_PHOTO_INFO_TAG = "updatePhotoInfo";
    private static final String CHANGE_CLOUD_STATE = "changeCloudState";
    private static final String HIDE_PHOTO = "hidePhoto";
    private static final String DELETE_PHOTO = "deletePhoto";
    private static final String MOVE_PHOTO = "movePhoto";
    private static final String RESET_DATABASE = "resetDataBase";
    private static final String CLOUD_DATA_STATE = "cloud_data_state";
    private static final String CARD_TYPE = "card_type";
    private static final String CARD_PLAY_ALBUM_ID = "card_play_album_id";

    private FaCardInfoNotify() {
    }

    /**
     * 更新卡片中矫正后图片的信息
     *
     * @param mediaItem   图片MediaItem
     * @param path        更新的图片的绝对路径
     * @param dateTaken   写入date_modified的时间
     */
    public static void updateRectifyImage(MediaItem mediaItem, String path, long dateTaken) {
        // A null item or an empty path sends nothing.
        if (mediaItem == null || TextUtils.isEmpty(path)) {
            return;
        }
        String relativePath = PhotoShareDataUtils.getRelativePath(path);
        String bucketId = String.valueOf(GalleryUtils.getBucketId(relativePath));
        ContentValues values = new ContentValues();
        // Putting date_modified here keeps updatePhotos from replacing it with the current time.
        values.put("date_modified", dateTaken);
        // Local and gallery images expose their local media id through different getters. Any
        // other MediaItem type is ignored and nothing is sent.
        if (mediaItem instanceof LocalImage) {
            updatePhotos(bucketId, ((LocalImage) mediaItem).getId(),
                    ((LocalImage) mediaItem).getUniqueId(), values);
        } else if (mediaItem instanceof GalleryImage) {
            updatePhotos(bucketId, ((GalleryImage) mediaItem).getLocalMediaId(),
                    ((GalleryImage) mediaItem).getUniqueId(), values);
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * 更新FA中对应图片的信息
     *
     * @param bucketId  相对路径的bucketId的字符串形式
     * @param mediaId   本地数据库中的id
     * @param uniqueId  云空间应用层的uniqueId
     * @param values    更新的图片的信息
     */
    public static void updatePhotos(String bucketId, int mediaId, String uniqueId, ContentValues values) {
        // Copies values first, so the keys added below never change the caller's map.
        // local_media_id and uniqueId overwrite any entries of the same name in values.
        ContentValues contentValues = new ContentValues(values);
        contentValues.put("local_media_id", mediaId);
        contentValues.put("uniqueId", uniqueId);
        GalleryLog.debug(TAG, "update photo info, " + "local media id:" + mediaId
                + ", uniqueId:" + uniqueId);
        // The default is in seconds, not milliseconds; for example, 12,345,678 ms becomes 12,345.
        if (!contentValues.containsKey("date_modified")) {
            contentValues.put("date_modified", System.currentTimeMillis() / 1000);
        }
        Uri uri = Uri.withAppendedPath(FACardManager.HM_BASE_URI, UPDATE_PHOTO_INFO_TAG);
        // Runs on the caller's thread, unlike the notifications that go through runUpdateTask.
        FACardManager.getInstance().callHmPhotos(uri, contentValues);
    }

    /**
     * 隐藏数据库照片
     *
     * @param mediaIdList 本地数据库中的ids
     * @param uniqueIds   云空间应用层的uniqueIds
     */
    public static void hidePhoto(List<Integer> mediaIdList, List<String> uniqueIds) {
        // The lists are serialized only when the queued task runs, so changes made to them after
        // hidePhoto returns still show up. Each list becomes one JSON array string, such as [3,7]
        // and ["a","b"], and Gson turns a null list into the text null.
        FACardManager.getInstance().runUpdateTask(() -> {
            Gson gson = new Gson();
            String ids = gson.toJson(mediaIdList);
            String names = gson.toJson(uniqueIds);
            ContentValues values = new ContentValues();
            values.put("local_media_id", ids);
            values.put("uniqueId", names);
            GalleryLog.debug(TAG, "hide photo, local media id:" + ids + ", uniqueId:" + names);
            Uri hidePhotoUri = Uri.withAppendedPath(FACardManager.HM_BASE_URI, HIDE_PHOTO);
            FACardManager.getInstance().callHmPhotos(hidePhotoUri, values);
        });
    }

    /**
     * notify portrait cover changed
     *
     * @param setId portrait id
     */
    public static void notifyPortraitCoverChanged(String setId) {
        // Goes to FACardManager.notifyDataModified rather than straight to callHmPhotos, with the
        // portrait id carried as the album tag.
        DataModifiedParams dataModifiedParams = new DataModifiedParams().buildAlbumTag(setId);
        GalleryLog.debug(TAG, "notifyPortraitCoverChanged() notify portrait cover changed");
        FACardManager.getInstance().notifyDataModified(4, dataModifiedParams);
    }

    /**
     * 通知图片移动，更新对应的MediaId
     *
     * @param oldMediaId 更新图片的原MediaId
     * @param newMediaId 更新图片的新MediaId
     * @param path       更新的图片的绝对路径
     */
    public static void movePhoto(int oldMediaId, int newMediaId, String path) {
        // An empty path is rejected before queuing, so nothing is sent. The ids themselves are not
        // checked.
        if (TextUtils.isEmpty(path)) {
            GalleryLog.error(TAG, "data path is empty");
            return;
        }
        FACardManager.getInstance().runUpdateTask(() -> {
            ContentValues values = new ContentValues();
            values.put("local_media_id", newMediaId);
            values.put("old_local_media_id", oldMediaId);
            values.put("_data", path);
            GalleryLog.debug(TAG, "move photo, new local id:" + newMediaId + ", old local id:" + oldMediaId);
            Uri updatePhotoInfoUri = Uri.withAppendedPath(FACardManager.HM_BASE_URI, MOVE_PHOTO);
            FACardManager.getInstance().callHmPhotos(updatePhotoInfoUri, values);
        });
    }

    /**
     * 通知云数据状态变化
     *
     * @param cloudState  云数据状态
     */
    public static void changeCloudState(int cloudState) {
        FACardManager.getInstance().runUpdateTask(() -> {
            ContentValues values = new ContentValues();
            // cloudState is sent unchecked; CLOUD_DATA_CLEARED is one defined value.
            values.put(CLOUD_DATA_STATE, cloudState);
            GalleryLog.debug(TAG, "change cloud data state, new state is:" + cloudState);
            Uri changeCloudStateUri = Uri
                    .withAppendedPath(FACardManager.HM_BASE_URI, CHANGE_CLOUD_STATE);
            FACardManager.getInstance().callHmPhotos(changeCloudStateUri, values);
        });
    }

    /**
     * 通知重置数据库
     */
    public static void resetDataBase() {
        FACardManager.getInstance().runUpdateTask(() -> {
            GalleryLog.debug(TAG, "notify reset database.");
            // The request carries no values; the reset is named by the URI path alone.
            ContentValues values = new ContentValues();
            Uri resetDataBaseUri = Uri.withAppendedPath(FACardManager.HM_BASE_URI, RESET_DATABASE);
            FACardManager.getInstance().callHmPhotos(resetDataBaseUri, values);
        });
    }

    /**
     * 通知删除对应图片
     */
    public static void deletePhoto(int localMediaId, String uniqueId, ContentValues contentValues) {
        // Writes into the caller's contentValues, which must be non-null, and runs on the caller's
        // thread. Repeated calls with one map overwrite these two keys, while other keys, such as
        // the recycle flags from deletePhotos, stay.
        contentValues.put("local_media_id", localMediaId);
        contentValues.put("uniqueId", uniqueId);
        GalleryLog.debug(TAG, "delete photo, local media id:" + localMediaId
                + ", uniqueId:" + uniqueId);
        Uri deletePhotoUri = Uri.withAppendedPath(FACardManager.HM_BASE_URI, DELETE_PHOTO);
        FACardManager.getInstance().callHmPhotos(deletePhotoUri, contentValues);
    }

    /**
     * 删除多张照片
     */
    public static void deletePhotos(List<Pair<Integer, String>> ids) {
        // Empty input returns before any task is queued.
        if (ListUtil.isEmpty(ids)) {
            GalleryLog.debug(TAG, "deletePhotos() with empty ids");
            return;
        }
        FACardManager.getInstance().runUpdateTask(() -> {
            // One map serves every pair. The recycle flags are set once, and each deletePhoto call
            // replaces the id keys before sending. Pairs (3,"a") and (7,"b") therefore produce two
            // requests, each with both flags and its own pair.
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_RECYCLE_LOCAL_ONLY, true);
            contentValues.put(IS_RECYCLE_ROLLBACK, false);
            for (Pair pair : ids) {
                deletePhoto((int) pair.first, (String) pair.second, contentValues);
            }
        });
    }
}
