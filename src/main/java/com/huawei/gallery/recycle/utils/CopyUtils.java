/*
 * Replays copy operations left unfinished by using JSON-lines record files kept under a hidden
 * recovery directory. recoverCopyAction reads each record file in the source subdirectory. For
 * each line, it loads the existing gallery row with the recorded _id, overlays the recorded
 * values, and inserts the result as a new row, and then it deletes the record file. Afterwards it
 * asks PasteUtils to broadcast folder scans for the targets listed in the recovery directory and
 * deletes the whole recovery tree. needMergeRemoteToLocal is a separate check of two merge flags
 * in a bundle.
 */
package com.huawei.gallery.recycle.utils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.util.GalleryFileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyUtils {
    public static final String COPY_SELF_RECOVER_PATH = "/storage/emulated/0/pictures/.Gallery2/copy";

    public static final String COPY_DATA_PATH = COPY_SELF_RECOVER_PATH + "/source";

    public static final String KEY_COPY_ID = "key_paste_ids";

    private static final String TAG = LogTags.getAppTag(CopyUtils.class.getSimpleName());

    private CopyUtils() {
    }

    /**
     * Returns early when there is no source directory or it is empty or unreadable, which leaves
     * the recovery tree untouched.
     */
    public static void recoverCopyAction() {
        File file = new File(CopyUtils.COPY_DATA_PATH);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file1 : files) {
            recoverInsertFromFile(file1);
            // The record file is deleted even if replaying stopped partway, because
            // recoverInsertFromFile catches its own errors.
            file1.delete();
        }
        // Scanning has to come before deleteDir, since the target list it reads lives inside the
        // tree that is deleted next.
        PasteUtils.scanTargetDirectory(CopyUtils.COPY_SELF_RECOVER_PATH);
        GalleryFileUtils.deleteDir(new File(CopyUtils.COPY_SELF_RECOVER_PATH));
    }

    /**
     * Each line is one JSON object. A malformed line or a read error ends processing of the rest
     * of the file, while a line missing a required key is only skipped.
     */
    private static void recoverInsertFromFile(File file) {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                ContentValues values = recoverValuesFromJsonObject(new JSONObject(data));
                if (values == null) {
                    continue;
                }
                String where = "_id=?";
                String[] selectArgs = {values.getAsString("_id")};
                // A line whose _id no longer matches any row is skipped, and when several rows
                // match, only the first is used.
                List<GalleryMedia> mediaMap = GalleryMediaUtils.query(where, selectArgs, null);
                if (mediaMap.size() <= 0) {
                    continue;
                }
                GalleryMedia media = mediaMap.get(0);
                media.updateWithNewValue(values);
                ContentValues inserterValues = media.getValues();
                // Dropping _id and localKey makes insert create a fresh row instead of reusing the
                // source row's identity and key.
                inserterValues.remove("_id");
                inserterValues.remove("localKey");
                // from-cloud is set when the record carried a non-empty uniqueId. uniqueId is then
                // removed, so the new row does not share it.
                if (!TextUtils.isEmpty(values.getAsString("uniqueId"))) {
                    inserterValues.put("from-cloud", true);
                }
                if (values.containsKey("hdc_unique_id")
                        && values.getAsLong("hdc_unique_id") > 0) {
                    inserterValues.put("from-cloud", true);
                }
                inserterValues.remove("uniqueId");
                // The entry is an SQL condition that matches rows whose recycleFlag is null or
                // outside the five listed values.
                inserterValues.put("recycle-clause",
                        "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)");
                media.insert(inserterValues);
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "copy self recover IO exception.");
        } catch (JSONException e) {
            GalleryLog.error(TAG, "copy self recover JSONException.");
        } finally {
            Utils.closeSilently(fileInputStream);
            Utils.closeSilently(inputStreamReader);
            Utils.closeSilently(bufferedReader);
        }
    }

    /**
     * The keys _id, sourceAlbumId, relative_bucket_id, local_media_id, dirty, timeStamp, albumId,
     * sourcePath and bucket_id are required, and any missing or mistyped one makes this return
     * null. The remaining keys are copied only when present.
     */
    private static ContentValues recoverValuesFromJsonObject(JSONObject json) {
        ContentValues contentValue = new ContentValues();
        try {
            contentValue.put("_id", json.getString("_id"));
            // A local-only item has no unique id.
            if (json.has("uniqueId")) {
                contentValue.put("uniqueId", json.getString("uniqueId"));
            }
            contentValue.put("sourceAlbumId", json.getString("sourceAlbumId"));
            contentValue.put("relative_bucket_id",
                    json.getString("relative_bucket_id"));
            contentValue.put("local_media_id", json.getInt("local_media_id"));
            contentValue.putNull("localKey");
            contentValue.put("dirty", json.getInt("dirty"));
            contentValue.put("timeStamp", json.getLong("timeStamp"));
            contentValue.put("albumId", json.getString("albumId"));
            if (json.has("_display_name")) {
                contentValue.put("_display_name", json.getString("_display_name"));
            }
            if (json.has("sourceFileName")) {
                contentValue.put("sourceFileName", json.getString("sourceFileName"));
            }
            if (json.has("title")) {
                contentValue.put("title", json.getString("title"));
            }
            if (json.has("thumbType")) {
                contentValue.put("thumbType", json.getInt("thumbType"));
            }
            if (json.has("_data")) {
                contentValue.put("_data", json.getString("_data"));
            }
            contentValue.put("sourcePath",
                    json.getString("sourcePath"));
            contentValue.put("bucket_id", json.getInt("bucket_id"));
        } catch (JSONException e) {
            GalleryLog.error(TAG, "covert JsonObject to contentValue failed.");
            return null;
        }
        return contentValue;
    }

    /**
     * A null bundle counts as no merge. Otherwise the result is true when either the cloud or the
     * hdc merge flag is set.
     */
    public static boolean needMergeRemoteToLocal(Bundle data) {
        if (data == null) {
            return false;
        }
        boolean mergeHdcToLocal = data.getBoolean("key-merge-hdc-to-local", false);
        boolean mergeCloudToLocal = data.getBoolean("key-merge-cloud-to-local", false);
        return mergeCloudToLocal || mergeHdcToLocal;
    }
}
