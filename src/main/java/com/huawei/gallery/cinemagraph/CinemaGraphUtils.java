/*
 * Static helpers for the cinemagraph feature. They cover a one-time support check and reads and
 * writes of the contenturi column in the gallery media table, where cinemagraph data sits as JSON
 * under the CinemaGraph key. They also test media items for validity and clean up the per-item
 * folders under <files dir>/CinemaGraph/<id>. Cleanup runs two passes in order: first it strips
 * database records together with their folders, then it deletes folders whose id has no row.
 */
package com.huawei.gallery.cinemagraph;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.livephoto.LivePhotoPolicy;
import com.huawei.gallery.livephoto.LiveUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaGraphUtils {
    private static final String TAG = LogTags.getLivePhotoTag("CinemaGraphUtils");

    private static final String CINEMA_GRAPH_FATAL_SO_PATH = "/hw_product/lib64/libformatproducer.so";
    /**
     * Starts from the system property, so until checkSupportCinemaGraph runs the answer reflects
     * that property alone. It is volatile because it is written under the class lock and read
     * without it.
     */
    private static volatile boolean sCinemaGraphSupport = SystemPropertiesManager.getInstance()
            .isSupportCinemaGraph();
    private static volatile boolean sCinemaGraphSupportChecked = false;

    private static final String ID_WHERE_CLAUSE = "_id = ?";

    /**
     * Smallest side length treated as non-zero before the sides are divided.
     */
    private static final float FLOAT_GAP = 0.00001f;

    private CinemaGraphUtils() {
    }

    /**
     * 判断是否支持Cinema Graph
     *
     * @return true if support CinemaGraph, false if not support
     */
    public static boolean isSupportCinemaGraph() {
        // Only logs when the check has not run; it does not run the check itself.
        if (!sCinemaGraphSupportChecked) {
            GalleryLog.debug(TAG, "isSupportCinemaGraph must be called after checkSupportCinemaGraph.");
        }
        return sCinemaGraphSupport;
    }

    /**
     * 判断是否支持Cinema Graph
     */
    public static synchronized void checkSupportCinemaGraph() {
        // Being synchronized and testing this flag makes the check run at most once.
        if (sCinemaGraphSupportChecked) {
            return;
        }

        // 取系统参数
        if (SystemPropertiesManager.getInstance().isSupportCinemaGraph()) {
            sCinemaGraphSupportChecked = true;
            return;
        }

        // 系统参数不支持时，检查libformatproducer动态库是否存在
        boolean supportCinemaGraph = false;
        TraceControllerUtils.beginSection("CinemaGraph fatal so check");
        if (new File(CINEMA_GRAPH_FATAL_SO_PATH).exists()) {
            supportCinemaGraph = true;
        } else {
            GalleryLog.debug(TAG, "libformatproducer so check failed.");
        }
        TraceControllerUtils.endSection();

        // The result is written before the flag, so a thread that sees the flag set also sees the
        // result.
        sCinemaGraphSupport = supportCinemaGraph;
        sCinemaGraphSupportChecked = true;
    }

    /**
     * 把Cinema Graph相关数据存入数据库
     *
     * @param content json字符串
     * @param id      数据库id
     * @param resolver resolver
     * @return true表示更新成功
     */
    public static boolean updateGalleryDataBase(String content, int id, ContentResolver resolver) {
        // Replaces the whole contenturi value of the row with this _id and notifies observers of
        // the cinemagraph URI. The count of updated rows is not checked, so true is returned even
        // when no row matched.
        if (content == null || resolver == null) {
            GalleryLog.error(TAG, "updateGalleryDataBase: invalid input");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("contenturi", content);
        try {
            resolver.update(GalleryMedia.URI, values, ID_WHERE_CLAUSE, new String[]{Integer.toString(id)});
            resolver.notifyChange(CinemaGraphConstant.CINEMA_GRAPH_URI, null);
            return true;
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "updateGalleryDataBase: SQLiteException");
            return false;
        }
    }

    /**
     * 从数据库查询Cinema Graph相关的json字符串
     *
     * @param id 数据库id
     * @param resolver resolver
     * @return json字符串
     */
    public static String queryGalleryDataBase(int id, ContentResolver resolver) {
        // Returns an empty string for a null resolver, a missing row or an SQLiteException. A row
        // whose column is SQL NULL yields null from getString.
        if (resolver == null) {
            GalleryLog.error(TAG, "queryGalleryDataBase: resolver is null");
            return "";
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI,
                new String[]{"contenturi"},
                ID_WHERE_CLAUSE, new String[]{Integer.toString(id)}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
            GalleryLog.error(TAG, "cursor is null or empty");
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryGalleryDataBase: SQLiteException");
        } finally {
            Utils.closeSilently(cursor);
        }
        return "";
    }

    /**
     * Empty input, malformed JSON or a missing CinemaGraph key each give an empty Optional.
     * Otherwise the result of CinemaGraphData.fromJson is returned.
     */
    public static Optional<CinemaGraphData> resolveJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return Optional.empty();
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
            JSONObject cgObject = object.getJSONObject("CinemaGraph");
            Optional<CinemaGraphData> data = CinemaGraphData.fromJson(cgObject);
            return data;
        } catch (JSONException e) {
            GalleryLog.error(TAG, "resolveJson: JSONException, json = " + json);
            return Optional.empty();
        }
    }

    /**
     * 清理Cinema Graph相关文件
     * @param app galleryApp
     */
    public static void clearCinemaGraphFiles(GalleryApp app) {
        // Cleanup runs only when all three feature checks pass.
        if (!isSupportCinemaGraph() || ProductShape.isHomeVision() ||
                !LivePhotoPolicy.isSupportLivePhotoFeature()) {
            GalleryLog.info(TAG, "clearCinemaGraphFiles: not supported");
            return;
        }

        // A null app yields a null resolver and returns here, before Optional.of(app) below, which
        // would throw on null.
        ContentResolver resolver = Optional.ofNullable(app).map(GalleryApp::getAndroidContext)
                .map(Context::getContentResolver).orElse(null);
        if (resolver == null) {
            GalleryLog.error(TAG, "contentResolver is null");
            return;
        }

        String path = Optional.of(app)
                .map(GalleryApp::getAndroidContext)
                .map(Context::getFilesDir)
                .map(java.io.File::getPath)
                .orElse("");
        if (TextUtils.isEmpty(path)) {
            GalleryLog.error(TAG, "clearCinemaGraphFiles: path is empty");
            return;
        }

        // The trailing slash lets both passes build a folder path as filesDir + id, matching the
        // folder CinemaGraphService creates.
        path = path + "/CinemaGraph/";
        GalleryLog.info(TAG, "clearCinemaGraphFiles: start clearBaseOnDb");
        clearBaseOnDb(resolver, path);
        GalleryLog.info(TAG, "clearCinemaGraphFiles: start clearBaseOnFiles");
        clearBaseOnFiles(resolver, path);
        GalleryLog.info(TAG, "clearCinemaGraphFiles: finish clearCinemaGraphFiles");
    }

    /**
     * is Cinema Graph valid
     * @param item mediaItem
     * @return true if cinema graph isValid
     */
    public static boolean isItemValid(MediaItem item) {
        // Valid means not hidden, not in the recycle bin, local, special file type 50, a
        // CinemaGraphImage, tagged as a cinemagraph by its file, and a long-to-short side ratio of
        // at most 2.3333333. For example, 1080 by 2400 gives about 2.22 and passes, while 1080 by
        // 2560 gives about 2.37 and fails.
        if (item == null) {
            return false;
        }

        boolean isCinemaGraphItem = true;
        boolean isHiddenItem = item.isHiddenItem();
        boolean isRecycleItem = item.isRecycleItem();
        boolean isLocalImage = isLocalImage(item);

        //判断文件type是否是动图
        int specialFileType = item.getSpecialFileType();
        boolean isFileTypeCinemaGraph = specialFileType == 50;

        //判断item类型是否是动图item
        boolean isItemTypeCinemaGraph = item instanceof CinemaGraphImage;

        // 判断文件标签是否为动图
        boolean isFileTagCinemaGraph = LiveUtils.isCinemaGraph(item.getFilePath());

        if (isHiddenItem || isRecycleItem || !isLocalImage ||
                !isFileTypeCinemaGraph || !isItemTypeCinemaGraph || !isFileTagCinemaGraph) {
            isCinemaGraphItem = false;
        }
        GalleryLog.debug(TAG, "isHiddenItem: " + isHiddenItem + " isRecycleItem: " +
                isRecycleItem + " isLocalImage: " + isLocalImage + " isFileTypeCinemaGraph: " +
                isFileTypeCinemaGraph + " isItemTypeCinemaGraph: " + isItemTypeCinemaGraph +
                " isFileTagCinemaGraph: " + isFileTagCinemaGraph);

        float max = Math.max(item.getHeight(), item.getWidth());
        float min = Math.min(item.getHeight(), item.getWidth());

        // With a zero side the ratio test is skipped, so an item that passes the other checks is
        // still valid.
        if (min < FLOAT_GAP) {
            GalleryLog.error(TAG, "invalid height/width");
            return isCinemaGraphItem;
        }

        return isCinemaGraphItem && (max / min <= 2.3333333F);
    }

    /**
     * 判断是否为本地图片(包含本地+云端)
     * @param item mediaItem
     * @return true-是本地图片
     */
    public static boolean isLocalImage(MediaItem item) {
        if (item == null) {
            return false;
        }

        // Local state 0 is enough, state 1 also needs isContainLocal to be true, and any other
        // state gives false.
        return ((item.getLocalState() == 1)
                && item.isContainLocal())
                || item.getLocalState() == 0;
    }

    /**
     * Collects rows whose contenturi parses to cinemagraph data that is unselected, or whose
     * local_media_id is -1. Only when there are more than 10 such rows are they cleared, and then
     * all of them are, not just the excess. With 11, all 11 lose their CinemaGraph entry and
     * folder; with 10, none do.
     */
    private static void clearBaseOnDb(ContentResolver resolver, String filesDir) {
        String[] proj = new String[]{"_id", "local_media_id", "contenturi"};
        SparseArray<String> cgs = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, proj
                    , "contenturi NOT NULL AND contenturi != ''"
                    , null, null);
            if (cursor == null) {
                return;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int lid = cursor.getInt(1);
                String json = cursor.getString(cursor.getColumnIndex("contenturi"));
                // Rows whose JSON fails to parse or has no CinemaGraph entry are skipped.
                resolveJson(json).filter(data -> data.getSelected() == 0 || lid == -1)
                        .ifPresent(data -> cgs.put(id, json));
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        // 数量超过10个时才删除
        if (cgs.size() > 10) {
            for (int i = 0, size = cgs.size(); i < size; i++) {
                int id = cgs.keyAt(i);

                // 把数据库中的Cinema Graph数据清除
                String content = clearCgDataFromJson(cgs.get(id));
                ContentValues values = new ContentValues();
                values.put("contenturi", content);
                resolver.update(GalleryMedia.URI, values, ID_WHERE_CLAUSE
                        , new String[]{Integer.toString(id)});

                File path = new File(filesDir + id);
                // A failed folder delete is only logged; the database entry has already been
                // cleared.
                if (!GalleryFileUtils.deleteDir(path)) {
                    GalleryLog.error(TAG, "clearBaseOnDb: delete files failed, id = " + id);
                }
            }
        }
    }

    /**
     * Deletes each folder whose name is all digits and whose id has no row in the media table;
     * plain files and other names are left alone. One query runs per candidate folder.
     */
    private static void clearBaseOnFiles(ContentResolver resolver, String filesDir) {
        File cgFilesDir = new File(filesDir);
        if (!cgFilesDir.exists() || !cgFilesDir.isDirectory()) {
            return;
        }

        File[] fileArray = cgFilesDir.listFiles();
        if (fileArray == null) {
            GalleryLog.error(TAG, "clearBaseOnFiles: fileArray is null");
            return;
        }

        for (File f : fileArray) {
            if (!f.isDirectory() || !f.getName().matches("\\d+") || isExistInDb(resolver, f.getName())) {
                continue;
            }

            GalleryFileUtils.deleteDir(f);
        }
    }

    /**
     * 清空json中CinemaGraph相关数据，保留原有的其他数据
     *
     * @param content json字符串
     * @return 更新数据库需要的json字符串
     */
    public static String clearCgDataFromJson(String content) {
        // For example, {"CinemaGraph":{...},"a":1} becomes {"a":1} and {"CinemaGraph":{...}}
        // becomes an empty string. Input without the key, with a JSON null value, or that fails to
        // parse is returned unchanged.
        JSONObject object;
        try {
            object = new JSONObject(content);
            // isNull is true both for a missing key and for a JSON null value.
            if (!object.isNull("CinemaGraph")) {
                object.remove("CinemaGraph");
                content = object.toString();
                if ("{}".equals(content)) {
                    content = "";
                }
            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "clearCgDataFromJson: JSONException, json = " + content);
        }

        return content;
    }

    /**
     * True only when the query returns at least one row. A null cursor or an SQLiteException gives
     * false, and clearBaseOnFiles then deletes that folder.
     */
    private static boolean isExistInDb(ContentResolver resolver, String id) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, null, ID_WHERE_CLAUSE, new String[]{id}, null);
            if (cursor == null) {
                return false;
            }
            return cursor.getCount() > 0;
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "isExistInDb: SQLiteException, id = " + id);
        } finally {
            Utils.closeSilently(cursor);
        }

        return false;
    }
}
