/*
 * Groups static helpers for the video story feature: a small bitmap cache keyed by path and time,
 * a visited record in shared preferences, decoding of MP4 genre metadata into video type and
 * camera tags, and a query listing the file paths of qualifying video rows. The bitmap cache is
 * one shared pool of 20 entries whose methods lock the pool itself. Metadata decoding runs from
 * getSpecificMediaType through decodeGenreData to decodeParamUseTag and decodeParamHwExt, each
 * adding keys to one result map.
 */
package com.huawei.gallery.photomore.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.android.gallery3d.data.GalleryMediaItemUtils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.huava.model.query.BatchQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCacheUtils {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("videoCacheUtils"));

    private static final BmpPool BITMAPPOOL = new BmpPool();

    private static final String PREF_NAME = "story_visit_record";
    public static final String TYPE_NORMAL_VIDEO = "TypeNormalVideo";
    public static final String TYPE_DUAL_VIEW = "Typedualview";
    public static final String TYPE_NO = "TypeNo";
    public static final String IS_SPECIFIC_VIDEO_TYPE = "IsSpecificVideoType";
    public static final String TYPE_SLOW_MOTION = "TypeSlowMotion";
    public static final String TYPE_SSLOW_MOTION = "TypeSSlowMotion";
    public static final String TYPE_TIME_LAPSE = "TypeTimeLapse";
    public static final String SPECIFIC_VIDEO_TYPE = "SpecificVideoType";
    public static final String MODE_TAG = "modeTag";
    public static final String CAMERA_TAG = "cameraTag";
    public static final String EFFECT_MODE_TAG = "effectModeTag";
    public static final String BEAUTY_LEVEL_TAG = "beautyLevelTag";
    public static final String MARKETING_NAME = "marketing-name";
    public static final String HAS_EXTRA_PARAM = "hasExtraParam";

    private static final String MP4_FILE_TYPE = ".mp4";

    private static final String PARAM_USE_TAG = "param-use-tag";
    private static final String PARAM_HW_EXT = "param-hw-ext";

    /**
     * Caps the shared LimitCachePool at 20 bitmaps; putting a 21st new key evicts the key at the
     * tail, the one put longest ago.
     */
    private static class BmpPool extends LimitCachePool<String, Bitmap> {
        BmpPool() {
            super(20);
        }

        /**
         * Builds a key such as "path:" + path + ",time:12" for dateInSec 12, so one path at two
         * times gives two separate entries.
         */
        private String getKeyLocked(Path path, long dateInSec) {
            StringBuilder builder = new StringBuilder();
            builder.append("path:");
            builder.append(path);
            builder.append(",");
            builder.append("time:");
            builder.append(dateInSec);
            return builder.toString();
        }

        /**
         * Holding the pool lock here also covers LimitCachePool.put, which has no lock of its own;
         * a key already cached keeps its first bitmap and is only moved to the front.
         */
        synchronized void recycle(Path path, long dateInSec, Bitmap bmp) {
            if (bmp == null) { // if bmp is not valid, drop it
                return;
            }
            String key = getKeyLocked(path, dateInSec);
            put(key, bmp);
        }

        /**
         * Calls the inherited get(String), which removes the entry, so each cached bitmap is
         * handed out at most once and must be recycled again to be reused.
         */
        synchronized Bitmap get(Path path, long dateInSec) {
            String key = getKeyLocked(path, dateInSec);
            return get(key);
        }
    }

    public static void recycle(Path path, long dateInSec, Bitmap bmp) {
        BITMAPPOOL.recycle(path, dateInSec, bmp);
    }

    public static Bitmap get(Path path, long dateInSec) {
        return BITMAPPOOL.get(path, dateInSec);
    }

    /**
     * Stores false under the file id, and isNew defaults to true, so an id counts as new until
     * this has been called for it.
     */
    public static void saveAsVisited(String fileId) {
        SharePreferenceUtils.putBoolean(null, PREF_NAME, fileId, false);
    }

    public static boolean isNew(String fileId) {
        return SharePreferenceUtils.getBoolean(null, PREF_NAME, fileId, true);
    }

    /**
     * Checks tags in a fixed order and the first substring match wins; normal and dual-view videos
     * set the flag false, the three other types set it true, and an unmatched tag leaves the map
     * unchanged.
     */
    private static void decodeParamUseTag(String paramTag, Map<String, Object> result) {
        if (paramTag.contains(TYPE_NORMAL_VIDEO)) {
            result.put(IS_SPECIFIC_VIDEO_TYPE, false);
            result.put(SPECIFIC_VIDEO_TYPE, TYPE_NORMAL_VIDEO);
        } else if (paramTag.contains(TYPE_DUAL_VIEW)) {
            result.put(IS_SPECIFIC_VIDEO_TYPE, false);
            result.put(SPECIFIC_VIDEO_TYPE, TYPE_DUAL_VIEW);
        } else if (paramTag.contains(TYPE_SLOW_MOTION)) {
            result.put(IS_SPECIFIC_VIDEO_TYPE, true);
            result.put(SPECIFIC_VIDEO_TYPE, TYPE_SLOW_MOTION);
        } else if (paramTag.contains(TYPE_SSLOW_MOTION)) {
            result.put(IS_SPECIFIC_VIDEO_TYPE, true);
            result.put(SPECIFIC_VIDEO_TYPE, TYPE_SSLOW_MOTION);
        } else if (paramTag.contains(TYPE_TIME_LAPSE)) {
            result.put(IS_SPECIFIC_VIDEO_TYPE, true);
            result.put(SPECIFIC_VIDEO_TYPE, TYPE_TIME_LAPSE);
        }
    }

    /**
     * Copies each listed key present in json as a string and sets HAS_EXTRA_PARAM only if at least
     * one was found; a JSONException part way leaves the keys already copied in result.
     */
    private static void decodeParamHwExt(JSONObject json, String[] keyArr,
            Map<String, Object> result) {
        if (json == null || keyArr == null || result == null) {
            return;
        }

        boolean hasParam = false;
        try {
            String value = null;
            for (String key : keyArr) {
                if (json.has(key)) {
                    value = json.getString(key);
                    result.put(key, value);
                    hasParam = true;
                }
            }
            if (hasParam) {
                result.put(HAS_EXTRA_PARAM, true);
            }
        } catch (JSONException e) {
            LOG.e("decodeParamHwExt get JSONException: " + e);
        } catch (Exception e) {
            LOG.e("decodeParamHwExt get exception: " + e.getClass());
        }
    }

    private static void decodeGenreData(String data, Map<String, Object> result) {
        if (TextUtils.isEmpty(data)) {
            LOG.e("decodeGenreData, data is empty.");
            return;
        }

        // A string without ':' gives one element and is treated as a bare tag; a string of only
        // colons, such as "::", splits to an empty array and is rejected; anything else is parsed
        // as JSON.
        String[] strArr = data.split(":");
        if (strArr.length <= 0) {
            LOG.e("decodeGenreData, data is invalid after split.");
            return;
        } else if (strArr.length == 1) {
            LOG.d("decodeGenreData, data is a single string: " + strArr[0]);
            decodeParamUseTag(strArr[0], result);
            return;
        }

        try {
            JSONObject jsObj = new JSONObject(data);
            if (jsObj.has(PARAM_USE_TAG)) {
                decodeParamUseTag(jsObj.getString(PARAM_USE_TAG), result);
            }
            if (jsObj.has(MARKETING_NAME)) {
                String value = jsObj.getString(MARKETING_NAME);
                result.put(MARKETING_NAME, value);
            }
            // param-hw-ext holds a JSON object encoded as a string, so it is read as text and
            // parsed a second time.
            if (jsObj.has(PARAM_HW_EXT)) {
                String extArr = jsObj.getString(PARAM_HW_EXT);
                String[] keyArr = { MODE_TAG, CAMERA_TAG, EFFECT_MODE_TAG, BEAUTY_LEVEL_TAG };
                JSONObject json = new JSONObject(extArr);
                decodeParamHwExt(json, keyArr, result);
            }
        } catch (JSONException e) {
            LOG.e("decodeGenreData get JSONException: " + e);
        } catch (Exception e) {
            LOG.e("decodeGenreData get exception: " + e.getClass());
        }
    }

    /**
     * Starts the map with IS_SPECIFIC_VIDEO_TYPE false so every early return still gives a usable
     * answer; only paths ending in lower-case .mp4 are opened, and the retriever is released in
     * finally whether decoding succeeded or not.
     */
    public static Map<String, Object> getSpecificMediaType(String mFilePath) {
        Map<String, Object> ret = new HashMap<String, Object>(2);
        ret.put(IS_SPECIFIC_VIDEO_TYPE, false);
        if (mFilePath == null) {
            LOG.w("getSpecificMediaType filePath is null.");
            return ret;
        }

        if (!mFilePath.endsWith(MP4_FILE_TYPE)) {
            return ret;
        }

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mFilePath);
            String data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (data == null) {
                LOG.w("metaData from file is null.");
                return ret;
            }

            LOG.d("getSpecificMediaType file:" + LogUtils.garbleFilePath(mFilePath) + " data:"
                    + data);
            // Example: genre data "TypeTimeLapse" has no colon, so the map ends with
            // IS_SPECIFIC_VIDEO_TYPE true and SPECIFIC_VIDEO_TYPE TypeTimeLapse.
            decodeGenreData(data, ret);
        } catch (IllegalArgumentException e) {
            LOG.d("get metadata from file error, IllegalArgumentException is " + e.getMessage());
        } catch (RuntimeException e) {
            LOG.e("retriever setDataSource file format flv not support");
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    LOG.w("retriever release failed");
                }
            }
        }
        return ret;
    }

    private static final String NOMEDIA = ".nomedia";
    /**
     * Keeps rows with a non-empty hash, a positive local_media_id, media_type 3 and a recycleFlag
     * that is null or outside the listed values.
     */
    private static final String VIDEO_WHERE_CLAUSE =
            "hash IS NOT NULL AND hash != '' AND local_media_id > 0 AND media_type = 3 AND "
                    + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * Returns the _data values of matching rows ordered by _data; a cursor without a _data column
     * gives an empty Optional for that row, and an absent query result gives an empty list.
     */
    public static List<String> getPhotoMediaItem(Context context) {
        return new BatchQuery.Builder<String>().withContext(context).withUri(GalleryMedia.URI)
                .withProj(GalleryMediaItemUtils.copyProjection())
                .withWhereClause(VIDEO_WHERE_CLAUSE)
                .withContent("getPhotoMediaItem").withOrder("_data", false)
                .build().getQueryResult(cursor -> {
                    int columnIndex = cursor.getColumnIndex("_data");
                    if (columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
                        return Optional.ofNullable(cursor.getString(columnIndex));
                    }
                    return Optional.empty();
                }).map(queryResultSet -> queryResultSet.getRowResult())
                .orElse(new ArrayList<String>());
    }
}
