/*
 * Keeps AI detection results inside each media item's recognition-state JSON under the aiResult
 * key and persists them to the media table in batches. setResultBeanToMediaItem merges a new
 * result into the item's state and queues the whole JSON by media id; batchUpdateAiResultJson
 * later drains the queue on one background thread. There, updateBatch re-reads each row's stored
 * JSON, swaps in only the queued aiResult part, and writes all rows in one batch. Reads through
 * resolveJson return empty instead of throwing on absent or malformed JSON.
 */
package com.huawei.hitouch.database;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes HiTouch AI results kept in the gallery media metadata.
 */
public class RecognizeDbUtil {
    private static final String TAG = LogTags.getHiTouchTag(RecognizeDbUtil.class.getSimpleName());
    /**
     * Pending writes keyed by media id; a later add for the same id replaces the earlier JSON, so
     * only the newest state per item is written. Puts and the copy-and-clear both happen under
     * LOCK.
     */
    private static final Map<Integer, String> NEED_UPDATE_MAP = new Hashtable<>();
    private static final Object LOCK = new Object();
    private static final int INVALID_ID = -1;

    private RecognizeDbUtil() {
    }

    /**
     * add id and json to need update map
     *
     * @param id mediaId
     * @param json records JSONObject, dynamic changes over time
     */
    public static void addUpdateJsonFromId(int id, String json) {
        synchronized (LOCK) {
            NEED_UPDATE_MAP.put(id, json);
        }
    }

    /**
     * resolve the json and get AiResultBean
     *
     * @param json records JSONObject, dynamic changes over time
     * @return Optional AiResultBean
     */
    public static Optional<AiResultBean> resolveJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return Optional.empty();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The outer object must hold an aiResult object; getJSONObject throws when it is
            // missing or not an object, which lands in the catch and returns empty, as does text
            // that isn't valid JSON.
            JSONObject aiResultJSon = jsonObject.getJSONObject(AiConstants.JSON_OBJECT_HEAD);
            return AiResultBean.fromJson(aiResultJSon);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "resolveJson: JSONException, json = " + json);
            return Optional.empty();
        }
    }

    /**
     * Created lazily on the first batch request and then reused; its single thread runs queued
     * updateBatch tasks one at a time, so two batches never write concurrently.
     */
    private static ExecutorService sSingleThreadExecutor;

    /**
     * batch update the aiResult Json to data, when generate batch database operation
     */
    public static synchronized void batchUpdateAiResultJson() {
        if (NEED_UPDATE_MAP.isEmpty()) {
            return;
        }
        // The class-level synchronized on this method makes the null check and creation happen
        // once even when several threads call in.
        if (sSingleThreadExecutor == null) {
            sSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        sSingleThreadExecutor.execute(() -> updateBatch());
    }

    private static void updateBatch() {
        GalleryLog.info(TAG, "updateBatch");
        TraceControllerUtils.beginSection("updateBatch");
        Map<Integer, String> fromUpdate;
        synchronized (LOCK) {
            // Copying and then clearing under LOCK hands the pending entries to this run in one
            // step, so additions made during the slow database work below go into the emptied map
            // for the next batch instead of being lost or written twice.
            fromUpdate = new Hashtable<>(NEED_UPDATE_MAP);
            NEED_UPDATE_MAP.clear();
        }
        ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
        // resolve db to get original json
        for (Map.Entry<Integer, String> map : fromUpdate.entrySet()) {
            // When the query returns no stored JSON the entry keeps its queued value, so the
            // second loop still writes that value.
            String dbJson = CinemaGraphUtils.queryGalleryDataBase(map.getKey(), resolver);
            if (TextUtils.isEmpty(dbJson)) {
                continue;
            }
            String updateJson = map.getValue();
            // An empty queued value falls back to the database JSON, rewriting the row unchanged.
            if (TextUtils.isEmpty(updateJson)) {
                map.setValue(dbJson);
                continue;
            }
            // resolve the old json in db
            try {
                JSONObject updateJsonObject = new JSONObject(updateJson);
                JSONObject originJsonObj = new JSONObject(dbJson);

                // resolve the jsonObject under "updateJson"
                if (updateJsonObject.has(AiConstants.JSON_OBJECT_HEAD)) {
                    originJsonObj.put(AiConstants.JSON_OBJECT_HEAD,
                        updateJsonObject.get(AiConstants.JSON_OBJECT_HEAD));
                }
                map.setValue(originJsonObj.toString());
            } catch (JSONException jsonException) {
                GalleryLog.info(TAG, "A JSONException has occurred." + jsonException.getMessage());
                map.setValue(dbJson);
            }
        }

        List<GalleryDatabaseUtils.ProviderOperation> operationList = new ArrayList<>();
        for (Map.Entry<Integer, String> map : fromUpdate.entrySet()) {
            ContentValues contentValues = new ContentValues();
            // The merged JSON goes into the contenturi column of the row whose _id equals the
            // media id.
            contentValues.put("contenturi", map.getValue());
            String idString = Integer.toString(map.getKey());
            GalleryDatabaseUtils.ProviderOperation operation =
                new GalleryDatabaseUtils.ProviderOperation(
                    GalleryMedia.URI,
                    contentValues,
                    "_id = ?",
                    new String[] {idString});
            operationList.add(operation);
        }
        ContentProviderResult[] batchUpdate = GalleryDatabaseUtils.batchUpdate(operationList);
        TraceControllerUtils.endSection();
        GalleryLog.info(TAG, "updateBatch end : " + batchUpdate.length);
    }

    private static int getIdFromMediaItem(MediaItem mediaItem) {
        if (mediaItem instanceof GalleryMediaIdInfo) {
            return ((GalleryMediaIdInfo) mediaItem).getGalleryMediaId();
        }
        return INVALID_ID;
    }

    /**
     * Reads the AI result stored in the recognition state of a media item.
     *
     * @param mediaItem media item to read
     * @return Optional AiResultBean
     */
    public static Optional<AiResultBean> getResultBeanFromMediaItem(MediaItem mediaItem) {
        GalleryLog.error(TAG, "getResultBeanFromMediaItem mediaItem id :" + mediaItem);
        if (!(mediaItem instanceof HiTouchRecognizeImage)) {
            GalleryLog.error(TAG, "getResultBeanFromMediaItem mediaItem is not CinemaGraphImage");
            return Optional.empty();
        }
        String recognizeImageStateStr =
            ((HiTouchRecognizeImage) mediaItem).getRecognizeImageState();
        return resolveJson(recognizeImageStateStr);
    }

    /**
     * Writes the AI result into the recognition state of a media item and queues the database update.
     *
     * @param mediaItem media item to update
     * @param aiResultBean AI result to store
     */
    public static void setResultBeanToMediaItem(MediaItem mediaItem, AiResultBean aiResultBean) {
        GalleryLog.error(TAG, "setResultBeanToMediaItem mediaItem id :" + mediaItem);
        if (!(mediaItem instanceof HiTouchRecognizeImage)) {
            GalleryLog.error(TAG, "setResultBeanToMediaItem mediaItem is not CinemaGraphImage");
            return;
        }

        if (aiResultBean == null) {
            GalleryLog.error(TAG, "setResultBeanToMediaItem aiResultBean == null");
            return;
        }
        HiTouchRecognizeImage recognizeImage = (HiTouchRecognizeImage) mediaItem;
        String stateJson = recognizeImage.getRecognizeImageState();
        AiResultBean originResultBean = resolveJson(stateJson).orElse(null);
        // equals against null is false, so an item with no readable result always proceeds to the
        // write; an identical result returns early and queues nothing.
        if (aiResultBean.equals(originResultBean)) {
            GalleryLog.error(TAG, "setResultBeanToMediaItem mediaItem is not update");
            return;
        }
        JSONObject origineJson;
        // The existing state is parsed so that keys other than aiResult are preserved; empty or
        // unparsable state starts from an empty object.
        if (TextUtils.isEmpty(stateJson)) {
            origineJson = new JSONObject();
        } else {
            try {
                origineJson = new JSONObject(stateJson);
            } catch (JSONException jsonException) {
                GalleryLog.warning(TAG, "setResultBeanToMediaItem new Json exception");
                origineJson =  new JSONObject();
            }
        }
        // If toJson returns empty the value is null, and put with a null value removes the
        // aiResult key instead of storing one.
        JSONObject resultJSon = aiResultBean.toJson().orElse(null);
        try {
            origineJson.put(AiConstants.JSON_OBJECT_HEAD, resultJSon);
        } catch (JSONException jsonException) {
            GalleryLog.warning(TAG, "MarkDirtyTask: JSONException, put json failed");
            return;
        }
        // The item's in-memory state changes at once, while the database row changes only when
        // batchUpdateAiResultJson is later called.
        recognizeImage.setRecognizeImageState(origineJson.toString());
        addUpdateJsonFromId(getIdFromMediaItem(mediaItem), origineJson.toString());
    }
}
