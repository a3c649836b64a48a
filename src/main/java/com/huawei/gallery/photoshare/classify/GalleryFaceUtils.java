/*
 * Static helpers that keep the people-album face data consistent: face rows reached through
 * GalleryFace.URI (merge_face) and tag or group rows through GalleryFaceAlbum.URI (merge_tag),
 * checked against gallery_media and prepared for cloud sync. Cover selection reads and writes
 * is_cover, album_cover and cover_user_operation, and encodes a chosen face as a Path whose last
 * three segments are tag id, hash and face id. Several cleanups run on one lazily created
 * background HandlerThread, where each request cancels any pending request of the same kind, so
 * bursts collapse into one delayed run. Other helpers compare local and cloud state, copy pending
 * rows from tag_info and tag_file_info into merge_tag and merge_face, and build IN placeholder
 * clauses used throughout.
 */
package com.huawei.gallery.photoshare.classify;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.data.image.GroupPhotoImage;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.CloudTagFileInfo;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkHelper;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds only static state, the worker thread and handler plus the cover id captured by
 * setEditPortraitCoverInDatabase, so every helper shares that state.
 */
public class GalleryFaceUtils {
    /**
     * Read once at class load from the system properties manager, so changing the property needs a
     * restart to take effect.
     */
    public static final boolean IS_DEBUG = SystemPropertiesManager.getInstance().isSupportCloudFaceLogOutput();
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("GalleryFaceUtils"));
    /**
     * isUglyFaceCover treats a face whose scaled width and height both equal this value, or both
     * equal CLOUD_NO_FACE_POS_SCALE, as a placeholder rather than a real face box.
     */
    public static final float CLOUD_NO_FACE_DEBUG_POS_SCALE = 0.5f;
    public static final float CLOUD_NO_FACE_POS_SCALE = 1.0f;
    public static final int ERROR_COVER = -1;
    public static final int AUTOMERGE_OPERATION = 2;
    public static final int AFTER_OPERATION = 1;
    public static final int AFTER_RENAME = 1;
    public static final int IS_COVER = 1;
    public static final int IS_LOCAL_COVER = 2;
    public static final int NOT_COVER = 0;
    public static final int GROUPSET_HIDDEN = -3;
    public static final String KEY_WHETHER_CLEARED_OLD_FACE_BOUNDER = "has_cleared_old_face_bounder";
    public static final String FACE_DATA_RESET_KEY = "face_data_reset";
    /**
     * Evaluated once when the class loads, so it keeps the external storage path seen at that
     * moment.
     */
    public static final String CLUSTER_PHOTO_STORAGE_PREFIX = Environment.getExternalStorageDirectory()
            .getPath();
    public static final String CLUSTER_PHOTO_STORAGE_LPATH = "/.photoShare";
    public static final float VIDEO_FACE_POS_SCALE = 0.01f;
    public static final int CLOUD_PHOTO_FACE_NUM = 0;
    public static final int IS_GROUP = 1;
    public static final int IS_PORTRAIT_VIDEO = 3;
    /**
     * The message codes below double as handler what values in clearMergeFaceDataAsync; codes
     * sharing a handler branch stay distinct so that a request made through one code never cancels
     * a pending request made through another.
     */
    private static final int RESTART_FACE_SYNC = 1006;
    private static final int CLEAR_UGLY_FACESET_HIDDEN_STATUS = 1005;
    private static final int CLEAR_TYPE_NOT_IN_NORMAL_SET_CV_DATA = 1004;
    private static final int CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA_BY_DATA_SYNC = 1003;
    private static final int CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA = 1002;
    private static final int CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_BY_DATA_SYNC = 1001;
    private static final int CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_DATA = 1000;
    /**
     * Picks local (non-cloud) faces whose dirty flag is 1 or 2; compareAndUpdate resets these to 0
     * after promoting eligible rows to cloud.
     */
    private static final String SELECT_UPDATE_LOCAL = "is_cloud != 1 and  dirty in (1,2)";
    /**
     * Tolerance for float equality in isUglyFaceCover; a scale within 1.0E-8 of the target counts
     * as equal.
     */
    public static final float FACE_SCALE_MIN_LEVEL = 1.0E-8f;
    /**
     * For each group_tag with album_type 0, yields the pair (group_tag, 1) when the smallest face
     * area scale_width * scale_height in the group is at least 1.0, else (group_tag, 0);
     * clearHiddenStatus matches against (group_tag, 0), which selects groups holding at least one
     * face smaller than the full frame.
     */
    private static final String MIN_FACE_POS_CLAUSE = " IN (SELECT group_tag , "
            + " CASE WHEN ( Min(scale_width * scale_height) >= 1.0 ) THEN 1 ELSE 0 END "
            + " FROM merge_face face JOIN merge_tag tag ON "
            + "(face.tag_id = tag.tag_id AND tag.album_type = 0) GROUP BY group_tag)";
    /**
     * Created on first use inside a block synchronized on the class and never replaced afterwards;
     * sHandler runs on its looper.
     */
    private static HandlerThread sHandlerThread = null;
    private static Handler sHandler = null;
    /**
     * Columns read by buildUpdateResult, which maps unique_id to the result guid and _id to the
     * result id.
     */
    private static final String[] QUERY_RESULT_PROJECTION = new String[] { "_id", "unique_id" };
    private static final String[] EXIST_PROJECTION = new String[] { "_id" };
    /**
     * Picks, for the bound group_tag, the one face row with the highest score among faces with a
     * non-empty unique_id in album_type 0 tags. Score is area plus beauty_score * 1000 plus
     * is_cover * 10000, so an existing cover outranks any beauty difference below 10: a face with
     * is_cover 1, beauty 0 and area 0.2 scores 10000.2, beating a non-cover with beauty 9 and area
     * 0.5 at 9000.5.
     */
    private static final String MAX_SCORE_CLOUD_FACE_ID_CALUSE = " _id in (select t._id from "
            + "(SELECT merge_face._id, MAX(scale_width * scale_height + beauty_score * 1000 + "
            + "is_cover * 10000 ) AS max_score  FROM merge_face join merge_tag on ("
            + "merge_face.tag_id = merge_tag.tag_id AND merge_tag.album_type = 0"
            + " and merge_tag.group_tag = ? ) where merge_face.unique_id IS NOT NULL and "
            + "merge_face.unique_id != ''GROUP BY merge_tag.group_tag)t)";
    /**
     * Identifies one face row; argument order is hash, face_id, tag_id, which matches the Path
     * segments parent, self and grandparent used by cover code.
     */
    private static final String PEOPLE_FACE_DETAIL_CALUSE = "hash = ? AND face_id = ? AND tag_id = ? ";
    private static final String NOT_EXIST_HASH = "hash not in (select distinct hash from gallery_media)";
    /**
     * Correlated subquery that is true when the face's hash belongs to a gallery_media row that
     * passes PhotoShareUtils.SYNCED_ITEM_CLAUSE.
     */
    private static final String SELECT_MEDIA = "(select 1 from gallery_media where "
            + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " AND merge_face.hash = gallery_media.hash )";
    /**
     * Correlated subquery that is true when the face's tag has a name accepted by
     * GalleryFaceAlbum.SYNCED_TAG_NAME_INCLUDE.
     */
    private static final String SELECT_HAVE_TAG_NAME = "(select 1 from merge_tag where "
            + GalleryFaceAlbum.SYNCED_TAG_NAME_INCLUDE
            + " and merge_face.tag_id = merge_tag.tag_id )";
    /**
     * Local faces eligible for upload: their media is a synced item and their tag carries an
     * accepted name; both conditions must hold.
     */
    private static final String SELECT_LOCAL_TO_CLOUD = "is_cloud != 1 and " + "exists " + SELECT_MEDIA
            + " and " + "exists " + SELECT_HAVE_TAG_NAME;
    /**
     * Cloud faces passing GalleryFace.SYNCED_ITEM_CLAUSE whose media no longer exists as a synced
     * item; compareAndUpdate moves these to the hidden tag.
     */
    private static final String SELECT_CLOUD_TO_LOCAL = "is_cloud = 1 and "
            + GalleryFace.SYNCED_ITEM_CLAUSE
            + " and (not exists " + SELECT_MEDIA + ")";
    /**
     * Synced, named tags still at dirty 1; compareFaceAlbumAndUpdate moves them to dirty 2.
     */
    private static final String SELECT_UPDATE_DIRTY_TO_UPDATE = GalleryFaceAlbum.SYNCED_ITEM_CLAUSE
            + " and "
            + GalleryFaceAlbum.SYNCED_TAG_NAME_INCLUDE
            + " and dirty = 1";
    /**
     * Written by setEditPortraitCoverInDatabase before the old cover is cleared and passed
     * straight to updateLocalIsCover; it holds the _id of the group's previous cover face, since
     * clearing would erase is_cover and make the row unfindable afterwards.
     */
    private static int sMergeFaceIdWhenIsCover;
    /**
     * Faces of the media row with the given uniqueId, limited to synced face items; used when a
     * cloud file is downloaded.
     */
    private static final String DOWNLOAD_CLAUSE = "hash in (select hash from gallery_media where "
            + "uniqueId = ?) and " + GalleryFace.SYNCED_ITEM_CLAUSE;
    private static final String RECYCLE_CLAUSE = "hash = ? and " + GalleryFace.SYNCED_ITEM_CLAUSE;

    private GalleryFaceUtils() {
    }

    /**
     * Returns a copy so a caller that edits the array cannot change the projection shared by other
     * callers.
     */
    public static String[] getExistProjection() {
        return EXIST_PROJECTION.clone();
    }

    /**
     * Removes a cached decode source; any exception is logged and swallowed, so a failed delete
     * never interrupts the caller.
     */
    private static void deleteCacheOriginFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IllegalArgumentException e) {
            LOG.e("deleteCacheOriginFile failed by IllegalArgumentException.");
        } catch (Exception e) {
            LOG.e("deleteCacheOriginFile failed.");
        }
    }

    /**
     * Both dimensions must match the same marker: (1.0, 1.0) and (0.5, 0.5) return true, while
     * (1.0, 0.5) returns false because neither pair fully matches.
     */
    public static boolean isUglyFaceCover(float scaleWidth, float scaleHeight) {
        if (Math.abs(scaleWidth - CLOUD_NO_FACE_POS_SCALE) < FACE_SCALE_MIN_LEVEL) {
            if (Math.abs(scaleHeight - CLOUD_NO_FACE_POS_SCALE) < FACE_SCALE_MIN_LEVEL) {
                return true;
            }
        }
        if (Math.abs(scaleWidth - CLOUD_NO_FACE_DEBUG_POS_SCALE) < FACE_SCALE_MIN_LEVEL) {
            if (Math.abs(scaleHeight - CLOUD_NO_FACE_DEBUG_POS_SCALE) < FACE_SCALE_MIN_LEVEL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the image header to learn its pixel size, then rescales the stored cloud face
     * boxes for that hash against it.
     */
    public static void resolveWidthAndHeightForCloudFace(String hash, String filePath,
            boolean deleteFile) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile allocates no bitmap and only fills outWidth and
            // outHeight, leaving them non-positive when the file cannot be decoded.
            options.inJustDecodeBounds = true;
            options.outHeight = 101102;
            BitmapFactory.decodeFile(filePath, options);
            // Skipping non-positive sizes keeps updateCloudFacePosWithRes from dividing by zero or
            // storing negative scales.
            if (options.outWidth > 0 && options.outHeight > 0) {
                LOG.i("updateCloudFacePosWithRes: hash " + hash);
                updateCloudFacePosWithRes(hash, options.outWidth, options.outHeight);
            }
        } catch (Exception e) {
            LOG.e("updateWidthAndHeight failed.");
        } finally {
            // Runs whether decoding succeeded or threw, so a requested temporary file is removed
            // in every case.
            if (deleteFile) {
                deleteCacheOriginFile(filePath);
            }
        }
    }

    /**
     * Maps a cloud face id of the form prefix_N to the local face_id string N - 1; for example
     * "face_5" gives "4". A null id yields "0".
     */
    public static String getSmartFaceId(String faceId) {
        if (faceId == null) {
            LOG.e("in getSmartFaceId : smartFaceId is null");
            return 0 + "";
        }
        int localFaceId = Utils.parseIntSafely(faceId.split("_")[1], 0);
        return (localFaceId - 1) + "";
    }

    /**
     * For every cloud tag-file row of this hash, converts pixel coordinates to fractions of the
     * image size and writes them to the matching merge_face row, located by hash plus the face id
     * converted by getSmartFaceId.
     */
    private static void updateCloudFacePosWithRes(String hash, int width, int height) {
        List<CloudTagFileInfo> infos = GalleryDatabaseUtils.query(GalleryUtils.getContext()
                .getContentResolver(), CloudTagFileInfo.SQUERY, " hash = ? ", new String[] { hash },
                null);
        // No cloud tag rows exist for this hash, so no face can be located and nothing is written.
        if (infos.size() == 0) {
            LOG.w("updateCloudFacePosWithRes Fail: " + hash);
            return;
        }
        for (CloudTagFileInfo info : infos) {
            String faceId = getSmartFaceId(info.getFaceId());
            float floatX = info.getX() * 1f;
            float showWidth = width * 1f;
            float floatY = info.getY() * 1f;
            float showHeight = height * 1f;
            // Worked example: x = 200, y = 150, width = 100, height = 80 on a 1000 x 600 image
            // gives scale_x 0.2, scale_y 0.25, scale_width 0.1 and scale_height about 0.133.
            float scaleWidth = info.getWidth() * 1f / showWidth;
            float scaleHeight = info.getHeight() * 1f / showHeight;

            ContentValues values = new ContentValues();
            values.put("scale_x", floatX / showWidth);
            values.put("scale_y", floatY / showHeight);
            values.put("scale_width", scaleWidth);
            values.put("scale_height", scaleHeight);
            // Marks the updated face with dirty 2 so sync logic picks up the corrected position.
            values.put("dirty", 2);

            int ret = GalleryDatabaseUtils.update(GalleryFace.URI, values, "hash = ? AND face_id = ? ",
                    new String[] { hash, faceId });
            if (ret > 0) {
                LOG.i("updateCloudFacePosWithRes " + info.getHash() + ", ret = " + ret);
            }
        }
    }

    /**
     * Maps ids to (unique_id, _id) pairs, reading faces when fileType is 3 and tags otherwise;
     * pages of 100 rows are fetched with the offset in nowIndex, and the whole id list is bound on
     * each page.
     */
    public static List<UpdateResult> queryResultById(List<String> uniqueIdOrTagIdList, int fileType){
        List<UpdateResult> updateResults = new ArrayList<>(0);
        // Without this return, an empty list would produce an IN clause with no placeholders; the
        // caller receives an empty result instead.
        if (uniqueIdOrTagIdList == null || uniqueIdOrTagIdList.size() == 0) {
            return updateResults;
        }
        int nowIndex = 0;
        int perQuest = 100;
        boolean isFinished = false;
        Cursor cursor = null;
        try {
            while (!isFinished) {
                if (fileType == 3) {
                    cursor = GalleryFace.query(new int[] { nowIndex, perQuest }, QUERY_RESULT_PROJECTION,
                            getSelectionInString("unique_id", uniqueIdOrTagIdList.size()),
                            uniqueIdOrTagIdList.toArray(new String[0]), null);
                } else {
                    cursor = GalleryFaceAlbum.query(new int[] { nowIndex, perQuest }, QUERY_RESULT_PROJECTION,
                            getSelectionInString("unique_id", uniqueIdOrTagIdList.size()),
                            uniqueIdOrTagIdList.toArray(new String[0]), null);
                }
                if (cursor != null) {
                    // A short page is the last one; for 250 matching rows the pages hold 100, 100
                    // and 50, and the loop stops after the third.
                    if (cursor.getCount() < perQuest) {
                        isFinished = true;
                    }
                    while (cursor.moveToNext()) {
                        updateResults.add(buildUpdateResult(cursor));
                        // The offset advances by rows actually read, so the next page starts right
                        // after them.
                        nowIndex++;
                    }
                    Utils.closeSilently(cursor);
                } else {
                    // A null cursor ends paging; any rows collected so far are still returned, as
                    // they are after a caught exception.
                    break;
                }
            }
        } catch (SQLiteException e) {
            LOG.e("queryResultById SQLiteException error");
        } catch (Exception e) {
            LOG.e("queryResultById error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return updateResults;
    }

    private static UpdateResult buildUpdateResult(Cursor cursor) {
        UpdateResult result = new UpdateResult();
        result.setGuid(cursor.getString(cursor.getColumnIndex("unique_id")));
        result.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        return result;
    }

    /**
     * Compares by string form, so the Integer 2 matches a stored "2"; a null cv or an absent key
     * reads as null, which matches only an expected value whose string form is "null", such as
     * null itself.
     */
    public static boolean compareValue(String key, Object expectedValue, ContentValues cv) {
        String realValue = null;
        if (cv != null) {
            realValue = cv.getAsString(key);
        }
        if (TextUtils.equals(String.valueOf(expectedValue), String.valueOf(realValue))) {
            return true;
        }
        LOG.w("compareValue " + key + " : " + expectedValue + " " + realValue);
        return false;
    }

    /**
     * Lists the tag_id of every merge_tag row in the given group; returns an empty list on a null
     * resolver, a null cursor or a query error.
     */
    public static ArrayList<String> getTagListByGroupTag(ContentResolver resolver, String groupTag) {
        ArrayList<String> list = new ArrayList<>(0);
        if (resolver == null) {
            LOG.e("in getTagListByGroupTag : resolver is null");
            return list;
        }
        Cursor c = null;
        try {
            c = resolver.query(GalleryFaceAlbum.URI, new String[] { "tag_id" },
                    "group_tag=?", new String[] { groupTag }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            } else {
                LOG.e("query group_tag fail in getTagListByGroupTag() : " + groupTag);
            }
        } catch (SQLiteException e) {
            LOG.e("query group_tag fail in getTagListByGroupTag() SQLiteException: " + groupTag);
        } catch (RuntimeException e) {
            LOG.e("query group_tag fail in getTagListByGroupTag() failed: " + groupTag);
        } finally {
            Utils.closeSilently(c);
        }
        return list;
    }

    /**
     * Nothing is written when the group has no tags, which also avoids an IN clause with zero
     * placeholders.
     */
    public static void updateNamedAlbumPhoto(ContentResolver resolver, String groupTag) {
        if (resolver == null) {
            LOG.e("in updateNamedAlbumPhoto : resolver is null");
            return;
        }
        // Mark all faces of the group's tags as user-operated and pending cloud upload.
        ArrayList<String> tagList = getTagListByGroupTag(resolver, groupTag);
        if (tagList.size() <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_operation", 1);
        values.put("dirty", 1);
        values.put("is_cloud", 1);
        int updatedCount = GalleryDatabaseUtils.update(resolver, GalleryFace.URI, values,
                getSelectionInString("tag_id", tagList.size()), tagList.toArray(new String[0]));
        if (updatedCount > 0) {
            LOG.i(updatedCount + " faces updated to upload state after setting the tag name");
        }
    }

    /**
     * A rename coming from cloud sync marks the group with dirty 1 and is_cloud 1 and then flags
     * its faces for upload; a local rename uses dirty 2 and records user_operation instead,
     * leaving faces untouched.
     */
    public static void renameFaceAlbum(String title, ContentResolver resolver,
            boolean isFromCloudSync, String groupTag) {
        if (resolver == null) {
            LOG.e("in renameFaceAlbum : contentResolver is null");
            return;
        }
        ContentValues values = new ContentValues();
        if (isFromCloudSync) {
            values.put("dirty", 1);
            values.put("is_cloud", 1);
        } else {
            values.put("dirty", 2);
            values.put("user_operation", AFTER_OPERATION);
        }
        values.put("tag_name", title);
        values.put("rename_operation", AFTER_RENAME);
        int ret = GalleryDatabaseUtils.update(resolver, GalleryFaceAlbum.URI, values,
                "group_tag = ?", new String[] { groupTag });
        LOG.i("update the people album set name " + LogUtils.garbleFileName(title) + ", ret = " + ret);
        // Runs after the tag rows are renamed so the faces are flagged only once the group carries
        // its new name.
        if (isFromCloudSync) {
            updateNamedAlbumPhoto(resolver, groupTag);
        }
    }

    /**
     * Two-step lookup: the first face row for the hash gives a tag_id, then that tag's name is
     * returned followed by a single space, or an empty string when no face, no tag or no name is
     * found.
     */
    public static String getFaceName(String hash, ContentResolver resolver) {
        StringBuilder faceName = new StringBuilder();
        if (resolver == null) {
            LOG.e("in getFaceName : resolver is null");
            return faceName.toString();
        }
        Cursor cursor = null;
        Set<String> tagIdList = new HashSet<>(0);
        String tag = null;
        try {
            cursor = resolver.query(GalleryFace.URI,
                    new String[] { "tag_id" }, "hash = ? ",
                    new String[] { hash }, null);
            // Only the first face row is read, so a hash present in several tags yields just one
            // name.
            if (cursor != null && cursor.moveToNext()) {
                tagIdList.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            LOG.w("query tag id list failed in getFaceName by SQLiteException.");
        } catch (RuntimeException e) {
            LOG.w("query tag id list failed in getFaceName.");
        } finally {
            Utils.closeSilently(cursor);
        }
        if (tagIdList.isEmpty()) {
            return "";
        }
        try {
            cursor = resolver.query(GalleryFaceAlbum.URI,
                    new String[] { "tag_name" },
                    getSelectionInString("tag_id", tagIdList.size()),
                    tagIdList.toArray(new String[0]),
                    null);
            if (cursor != null && cursor.moveToNext()) {
                tag = cursor.getString(0);
                if (!TextUtils.isEmpty(tag)) {
                    faceName.append(tag);
                    faceName.append(" ");
                }
            }
        } catch (SQLiteException e) {
            LOG.e("query tag name failed job count failed.");
        } catch (RuntimeException e) {
            LOG.e("query file job count failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return faceName.toString();
    }

    /**
     * Replays covers saved in the FOR_PEOPLE_COVER preferences: each string value is a Path whose
     * parent suffix is the hash, own suffix the face id and grandparent suffix the tag id, and the
     * matching merge_face row is set to is_cover 1.
     */
    public static void updateFaceAlbumCover(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        SharedPreferences sp = GalleryUtils.getContext().getSharedPreferences("FOR_PEOPLE_COVER", 0);
        Iterator<? extends Map.Entry<String, ?>> it = sp.getAll().entrySet().iterator();
        // All updates share one transaction; an exception skips setTransactionSuccessful, so
        // endTransaction rolls back every entry, including those already applied.
        database.beginTransaction();
        try {
            while (it.hasNext()) {
                Object objectEntry = it.next();
                if (!(objectEntry instanceof Map.Entry)) {
                    continue;
                }
                Map.Entry entry = (Map.Entry) objectEntry;
                // Entries whose value is not a String are skipped, so other preference types
                // cannot be parsed as paths.
                if (!(entry.getValue() instanceof String)) {
                    continue;
                }
                String path = (String) entry.getValue();
                ContentValues values = new ContentValues();
                values.put("is_cover", IS_COVER);

                int ret = GalleryDatabaseUtils.update(database, "merge_face", values,
                        PEOPLE_FACE_DETAIL_CALUSE, new String[] { Path.fromString(path).getParent().getSuffix(),
                                Path.fromString(path).getSuffix(),
                                Path.fromString(path).getParent().getParent().getSuffix() });
                LOG.i("update faceAlbum data from sp, ret = " + ret);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.e("update faceAlbum data from sp failed! SQLiteException");
        } catch (Exception e) {
            LOG.e("update faceAlbum data from sp failed! update db failed");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts all tags in one transaction; SQLiteDatabase.insert returns -1 instead of throwing on
     * a constraint failure, so a single rejected row does not roll back the others.
     */
    private static void insertMergeTag(SQLiteDatabase database, List<GalleryFaceAlbum> list) {
        LOG.i("insertMergeTag begin " + "size=" + list.size());
        database.beginTransaction();
        try {
            for (GalleryFaceAlbum item : list) {
                database.insert("merge_tag", null, item.getValues());
                LOG.i("update faceAlbum data from undone data, tagId = " + item.getTagId());
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.e("insertMergeTag failed! SQLiteException");
        } catch (Exception e) {
            LOG.e("insertMergeTag failed! update db failed");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same single-transaction batch insert as insertMergeTag, applied to face rows.
     */
    private static void insertMergeFace(SQLiteDatabase database, List<GalleryFace> list) {
        LOG.i("insertMergeFace begin " + "size=" + list.size());
        database.beginTransaction();
        try {
            for (GalleryFace item : list) {
                database.insert("merge_face", null, item.getValues());
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.e("insertMergeFace failed! SQLiteException");
        } catch (Exception e) {
            LOG.i("insertMergeFace failed! update db failed");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Pages through named tag_info rows whose merge_status is not 3 and whose name is missing from
     * merge_tag, 200 at a time; each page is inserted into merge_tag, and then each tag's faces
     * are copied by handleUndoneFace.
     */
    private static void handleUndoneTag(SQLiteDatabase database) {
        Cursor cursor = null;
        int pageSize = 200;
        boolean isFinished = false;
        List<GalleryFaceAlbum> list = new ArrayList<>(0);
        String[] TAG_PROJECTION = new String[] { "tagId", "tagName" };
        try {
            while (!isFinished) {
                // inserted tags leave this selection, so every page starts at offset 0
                cursor = database.query("tag_info", TAG_PROJECTION,
                        "merge_status != 3 AND tagName IS NOT NULL AND  length(tagName) > 0 AND "
                                + "tagName NOT IN (SELECT tag_name FROM merge_tag)", null, null,
                        null, null, 0 + "," + pageSize);
                if (cursor != null) {
                    // Fewer than 200 rows means this is the final page, so the loop ends after
                    // processing it.
                    if (cursor.getCount() < pageSize) {
                        isFinished = true;
                    }
                    while (cursor.moveToNext()) {
                        SmartTagData smartTagData = new SmartTagData();
                        smartTagData.setTagId(cursor.getString(0));
                        smartTagData.setTagName(cursor.getString(1));
                        list.add(new GalleryFaceAlbum(smartTagData));
                    }
                    Utils.closeSilently(cursor);
                } else {
                    break;
                }
                // Tags are inserted before their faces are copied, and the list is cleared
                // afterwards so each page inserts only its own rows.
                insertMergeTag(database, list);
                for (GalleryFaceAlbum tagItem : list) {
                    handleUndoneFace(database, tagItem.getTagId());
                }
                list.clear();
            }
        } catch (SQLiteException e) {
            LOG.e("handleUndoneTag failed! SQLiteException");
        } catch (Exception e) {
            LOG.i("handleUndoneTag faceAlbum query failed!");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Copies every tag_file_info row of one tag into merge_face in pages of 200, building each
     * GalleryFace from SmartFileData with the database passed in.
     */
    private static void handleUndoneFace(SQLiteDatabase database, String tagId) {
        LOG.i("handleUndoneFace " + "TagId=" + tagId);
        Cursor cursor = null;
        int pageSize = 200;
        boolean isFinished = false;
        List<GalleryFace> list = new ArrayList<>(0);
        // Unlike handleUndoneTag, the source rows stay in tag_file_info after copying, so the
        // offset must grow by the rows read: the second page starts at 200 and the third at 400.
        int offset = 0;
        String[] FACE_PROJECTION = new String[] { "hash", "tagId", "x", "y", "width", "height",
                "faceId" };
        try {
            while (!isFinished) {
                cursor = database.query("tag_file_info", FACE_PROJECTION,
                        "tagId = ? ", new String[] { tagId },
                        null, null, null, offset + "," + pageSize);
                if (cursor != null) {
                    if (cursor.getCount() < pageSize) {
                        isFinished = true;
                    }
                    while (cursor.moveToNext()) {
                        SmartFileData smartFileData = new SmartFileData();
                        smartFileData.setHash(cursor.getString(0));
                        smartFileData.setTagId(cursor.getString(1));
                        smartFileData.setX(cursor.getInt(2));
                        smartFileData.setY(cursor.getInt(3));
                        smartFileData.setWidth(cursor.getInt(4));
                        smartFileData.setHeight(cursor.getInt(5));
                        smartFileData.setFaceId(cursor.getString(6));
                        list.add(new GalleryFace(smartFileData, database));
                        offset++;
                    }
                    Utils.closeSilently(cursor);
                } else {
                    break;
                }
                insertMergeFace(database, list);
                list.clear();
            }
        } catch (SQLiteException e) {
            LOG.e("handleUndoneFace failed! SQLiteException");
        } catch (Exception e) {
            LOG.i("getUndoneNinePlusTen faceAlbum query failed!");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Public entry that starts the copy of pending tags, and through them their faces, from the
     * sync tables into merge_tag and merge_face.
     */
    public static void getUndoneNinePlusTen(SQLiteDatabase database) {
        LOG.i("getUndoneNinePlusTen begin");
        handleUndoneTag(database);
        LOG.i("getUndoneNinePlusTen end");
    }

    /**
     * Stores the chosen photo's hash (the path's parent suffix) as album_cover of the merge_tag
     * row whose tag_id equals groupTag, with dirty 2; a path without a grandparent is rejected
     * even though only the parent is read.
     */
    public static void setEditGroupCoverInDatabase(ContentResolver resolver, String groupTag,
            Path path) {
        if (TextUtils.isEmpty(groupTag) || path == null || resolver == null) {
            LOG.e("input param empty.");
            return;
        }
        if (path.getParent() == null) {
            return;
        }
        String hash = path.getParent().getSuffix();
        if (path.getParent().getParent() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("album_cover", hash);
        values.put("dirty", 2);

        int ret = GalleryDatabaseUtils.update(resolver, GalleryFaceAlbum.URI, values, "tag_id = ? ",
                        new String[] { groupTag });
        LOG.i("add new cover, ret = " + ret + " groupTag = " + groupTag);
    }

    /**
     * Recycled items are skipped; otherwise the item's path is applied as a non-user cover, so
     * cover_user_operation is left unchanged.
     */
    public static void setEditPortraitCoverInDatabase(ContentResolver resolver, String groupTag,
            MediaItem item) {
        if (item == null) {
            LOG.e("input param empty.");
            return;
        }
        if (RecycleUtils.isRecycleItem(item)) {
            LOG.d("media item is in recycle and does not need to set in database");
            return;
        }
        setEditPortraitCoverInDatabase(resolver, groupTag, item.getPath(), false);
    }

    /**
     * Order matters: the current cover's _id is saved first, then every cover in the group is
     * cleared, then the chosen face is marked. For a face with file_type 1 the new value is
     * IS_LOCAL_COVER, and updateLocalIsCover also gives a cloud face is_cover 1.
     */
    public static void setEditPortraitCoverInDatabase(ContentResolver resolver, String groupTag,
            Path path, boolean isUserOperation) {
        if (resolver == null || path == null) {
            LOG.e("input param empty.");
            return;
        }
        if (TextUtils.isEmpty(groupTag)) {
            LOG.e("input groupTag empty.");
            return;
        }
        // Must run before clearUserSetPortraitCover, which resets is_cover and would leave this
        // query nothing to find.
        sMergeFaceIdWhenIsCover = GalleryDatabaseUtils.queryInt(
                resolver, GalleryFace.URI, new String[]{"_id"},
                "tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?) AND is_cover = 1",
                new String[]{groupTag});
        // firstly clear the old cover of the groupTag album
        clearUserSetPortraitCover(resolver, groupTag);
        // secondly add new cover
        if (path.getParent() == null) {
            return;
        }
        if (path.getParent().getParent() == null) {
            return;
        }
        String tagId = path.getParent().getParent().getSuffix();

        ContentValues values = new ContentValues();
        values.put("dirty", 2);
        String hash = path.getParent().getSuffix();
        String faceId = path.getSuffix();
        String[] selection = new String[] { hash, faceId, tagId };
        // is_cover becomes 2 when the face's file_type is 1, otherwise 1.
        int fileType = getFaceIsCoverByFileType(resolver, PEOPLE_FACE_DETAIL_CALUSE, selection);
        values.put("is_cover", fileType);
        // Only user-driven changes set cover_user_operation, which isCoverUserOperation reads back
        // later.
        if (isUserOperation) {
            values.put("cover_user_operation", AFTER_OPERATION);
        }
        int ret = GalleryDatabaseUtils.update(resolver, GalleryFace.URI, values,
                PEOPLE_FACE_DETAIL_CALUSE, selection);
        if (fileType == IS_LOCAL_COVER) {
            updateLocalIsCover(resolver, sMergeFaceIdWhenIsCover, fileType, groupTag);
        }
        LOG.i("add new cover, ret = " + ret + " hash = " + hash);
    }

    /**
     * True only when the face addressed by the path (tag id, hash, face id) has
     * cover_user_operation equal to AFTER_OPERATION; malformed paths and a null resolver give
     * false.
     */
    public static boolean isCoverUserOperation(ContentResolver resolver, Path path) {
        if (resolver == null || path == null) {
            LOG.e("input param empty.");
            return false;
        }
        if (path.getParent() == null) {
            return false;
        }
        if (path.getParent().getParent() == null) {
            return false;
        }
        String tagId = path.getParent().getParent().getSuffix();
        String hash = path.getParent().getSuffix();
        String faceId = path.getSuffix();
        String[] selection = new String[] { hash, faceId, tagId };
        int isCoverUserOperation = GalleryDatabaseUtils.queryInt(resolver, GalleryFace.URI,
                new String[]{"cover_user_operation"},
                PEOPLE_FACE_DETAIL_CALUSE, selection);
        return isCoverUserOperation == AFTER_OPERATION;
    }

    /**
     * Besides a local cover, sets is_cover 1 on one face: the previous cover when its _id is
     * non-zero, otherwise the group's best-scoring cloud face under
     * MAX_SCORE_CLOUD_FACE_ID_CALUSE. When a row changed, the group's album_cover is emptied so
     * the face cover takes precedence.
     */
    private static void updateLocalIsCover(ContentResolver resolver, int maxIdWhenIsCover, int fileType,
            String groupTag) {
        if (fileType != IS_LOCAL_COVER) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 2);
        values.put("is_cover", IS_COVER);
        int count = 0;
        if (maxIdWhenIsCover != 0) {
            count = GalleryDatabaseUtils.update(resolver, GalleryFace.URI, values,
                    "_id = ? ", new String[]{String.valueOf(maxIdWhenIsCover)});
        } else {
            count = GalleryDatabaseUtils.update(resolver, GalleryFace.URI, values,
                    MAX_SCORE_CLOUD_FACE_ID_CALUSE, new String[]{groupTag});
        }
        if(count > 0){
            values.clear();
            values.put("album_cover", "");
            GalleryDatabaseUtils.update(resolver, GalleryFaceAlbum.URI, values,
                    "group_tag = ?", new String[] { groupTag });
        }
    }

    /**
     * Returns IS_LOCAL_COVER when the first matching face has file_type 1, otherwise IS_COVER,
     * including when no row matches; try-with-resources closes the cursor on every path.
     */
    private static int getFaceIsCoverByFileType(ContentResolver resolver, String whereClause,
            String[] whereArgs) {
        try (Cursor cursor = GalleryDatabaseUtils.query(resolver,
                GalleryFace.URI, new String[]{"file_type"},
                whereClause, whereArgs, null)) {
            if (cursor != null && cursor.moveToNext()) {
                int type = cursor.getInt(0);
                if (type == 1) {
                    return IS_LOCAL_COVER;
                }
            }
        }
        return IS_COVER;
    }

    /**
     * Resets both is_cover and cover_user_operation for every face of the group that was a cover
     * (1 or 2), marking those rows dirty 2.
     */
    public static void clearUserSetPortraitCover(ContentResolver resolver, String groupTag) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put("is_cover", NOT_COVER);
        values.put("cover_user_operation", NOT_COVER);
        values.put("dirty", 2);
        int ret = GalleryDatabaseUtils.update(resolver, GalleryFace.URI, values,
                "tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?) AND (is_cover = 2 or is_cover = 1)",
                new String[]{groupTag});
        LOG.i("remove old cover, is_cover = 1 or 2, ret = " + ret + " groupTag = " + groupTag);
    }

    /** The user's group cover as stored by setEditGroupCoverInDB, or null when none is legal. */
    public static Path getEditGroupCoverInDB(ContentResolver resolver, String groupTag) {
        return getEditGroupCoverInDatabase(resolver, groupTag).orElse(null);
    }

    public static void setEditGroupCoverInDB(ContentResolver resolver, String groupTag, Path path) {
        setEditGroupCoverInDatabase(resolver, groupTag, path);
    }

    /**
     * Returns a group-image path for the album_cover hash of the merge_tag row with tag_id
     * groupTag, only if that hash still passes isLegalCover; the path repeats groupTag twice and
     * ends with child "0".
     */
    public static Optional<Path> getEditGroupCoverInDatabase(ContentResolver resolver,
            String groupTag) {
        if (resolver == null) {
            LOG.e("in getEditGroupCoverInDB : resolver is null");
            return Optional.empty();
        }
        Cursor c = null;
        try {
            c = resolver.query(GalleryFaceAlbum.URI, new String[] { "album_cover" },
                    "tag_id = ? ", new String[] { groupTag }, null);
            if (c != null) {
                if (c.moveToNext()) {
                    String hash = c.getString(c.getColumnIndex("album_cover"));
                    if (!TextUtils.isEmpty(hash)) {
                        if (isLegalCover(resolver, hash)) {
                            return Optional.of(GroupPhotoImage.GROUP_IMAGE.getChild(groupTag)
                                    .getChild(groupTag)
                                    .getChild(hash)
                                    .getChild("0"));
                        }
                    }
                }
            } else {
                LOG.e("query group_tag fail in getEditPortraitCoverInDB() : ");
            }
        } catch (SQLiteException e) {
            LOG.e("query group_tag fail in getEditPortraitCoverInDB() SQLiteException.");
        } catch (RuntimeException e) {
            LOG.e("query group_tag fail in getEditPortraitCoverInDB() failed.");
        } finally {
            Utils.closeSilently(c);
        }
        return Optional.empty();
    }

    /**
     * Ordering by is_cover DESC puts a local cover (2) ahead of a cloud cover (1), and only the
     * first row is considered.
     */
    public static Optional<Path> getEditPortraitCoverInDatabase(ContentResolver resolver,
            String groupTag) {
        if (resolver == null) {
            LOG.e("in getEditPortraitCoverInDB : resolver is null");
            return Optional.empty();
        }
        Cursor c = null;
        try {
            c = resolver.query(GalleryFace.URI, new String[] { "hash", "tag_id", "face_id" },
                    "tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?) AND (is_cover = 1 or is_cover = 2)",
                    new String[] { groupTag }, "is_cover DESC ");
            String hash;
            if (c != null) {
                if (c.moveToNext()) {
                    hash = c.getString(c.getColumnIndex("hash"));
                    // filter out covers that are not among the valid gallery media
                    if (!isLegalCover(resolver, hash)) {
                        return Optional.empty();
                    }
                    String tagId = c.getString(c.getColumnIndex("tag_id"));
                    String faceId = c.getString(c.getColumnIndex("face_id"));
                    // The returned path follows the layout group, tag id, hash, face id, the same
                    // layout that setEditPortraitCoverInDatabase and isCoverUserOperation parse.
                    return Optional.of(FaceImage.FACE_COVER.getChild(groupTag)
                            .getChild(tagId)
                            .getChild(hash)
                            .getChild(faceId));
                }
            } else {
                LOG.e("query group_tag fail in getEditPotraitCoverInDB() : ");
            }
        } catch (SQLiteException e) {
            LOG.e("query group_tag fail in getEditPortraitCoverInDatabase() SQLiteException.");
        } catch (RuntimeException e) {
            LOG.e("query group_tag fail in getEditPortraitCoverInDatabase() failed.");
        } finally {
            Utils.closeSilently(c);
        }
        return Optional.empty();
    }

    /**
     * True when at least one gallery_media row with this hash passes the face gallery filter;
     * query errors count as not legal.
     */
    private static boolean isLegalCover(ContentResolver resolver, String hash) {
        String selelction = LocalClassifyTableOperateHelper.getFaceGalleryFilterClause();
        boolean isCover = false;
        Cursor c = null;
        try {
            c = resolver.query(GalleryMedia.URI, new String[] { "_id" },
                    selelction + " AND hash=?", new String[] { hash }, null);
            if (c != null && c.getCount() > 0) {
                isCover = true;
            }
        } catch (SQLiteException e) {
            LOG.e("isLegalCover SQLiteException.");
        } catch (Exception e) {
            LOG.e("query isLegalCover failed.");
        } finally {
            Utils.closeSilently(c);
        }
        return isCover;
    }

    /**
     * True when any merge_tag row has this tag_id; a null cursor or a query error gives false.
     */
    public static boolean isDownloadedCloudClusterTag(String tagID) {
        Cursor c = null;
        try {
            c = GalleryUtils.getContext().getContentResolver()
                    .query(GalleryFaceAlbum.URI, new String[] { "_id" },
                            "tag_id=?",
                            new String[] { tagID }, null);
            if (c == null || c.getCount() <= 0) {
                return false;
            }
            LOG.i("isDownloadedCloudClusterFile isDownloaded true : " + tagID);
            return true;
        } catch (SQLiteException e) {
            LOG.e("isDownloadedCloudClusterTag SQLiteException.");
        } catch (Exception e) {
            LOG.e("query isDownloadedCloudClusterTag failed.");
        } finally {
            Utils.closeSilently(c);
        }
        return false;
    }

    /**
     * True when a merge_face row exists for this tag_id and hash pair; errors give false.
     */
    public static boolean isDownloadedCloudClusterFile(String tagID, String hash) {
        Cursor c = null;
        try {
            c = GalleryUtils.getContext().getContentResolver()
                    .query(GalleryFace.URI, new String[] { "_id" },
                            "tag_id =? AND hash =?",
                            new String[] { tagID, hash }, null);
            if (c == null || c.getCount() <= 0) {
                return false;
            }
            LOG.i("isDownloadedCloudClusterFile isDownloaded true : " + tagID);
            return true;
        } catch (SQLiteException e) {
            LOG.e("isDownloadedCloudClusterFile SQLiteException.");
        } catch (Exception e) {
            LOG.e("query isDownloadedCloudClusterFile failed.");
        } finally {
            Utils.closeSilently(c);
        }
        return false;
    }

    /**
     * Points every tag named tagName at groupTag, so local tags sharing a name with a cloud group
     * join that group; empty input only logs.
     */
    public static void mergeLocalSameNameTagWithCloud(String tagName, String groupTag) {
        if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(groupTag)) {
            LOG.e("mergeLocalSameNameTagWithCloud: wrong data " + tagName);
        } else {
            ContentValues values = new ContentValues();
            values.put("group_tag", groupTag);
            int ret = GalleryDatabaseUtils.update(GalleryFaceAlbum.URI, values,
                    "tag_name = ? ", new String[] { tagName });
            if (ret > 0) {
                LOG.i("mergeLocalSameNameTagWithCloud " + tagName + ", count:" + ret);
            }
        }
    }

    /**
     * Sets category_cloud_portrait to 0 on gallery_media rows with the given hashes; an empty or
     * null list returns before building a selection.
     */
    public static void updateGalleryMediaCloudPortraitCategory(List<String> faceHashList){
        if (ListUtil.isEmpty(faceHashList)) {
            LOG.e("updateGalleryMediaCloudPortraitCategory. Fail ! : Empty Hash");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("category_cloud_portrait", 0);
        int ret = GalleryDatabaseUtils.update(GalleryMedia.URI, values,
                getSelectionInString("hash", faceHashList.size()),
                faceHashList.toArray(new String[0]));
        if(ret > 0){
            LOG.i("updateGalleryMediaCloudPortraitCategory " + ret);
        }
    }

    /**
     * Deletes faces whose hash matches no non-null hash in gallery_media; runs on the cleanup
     * handler thread.
     */
    static void clearNotInMediaMergeFaceData(Context context) {
        if (context == null) {
            return;
        }
        LOG.i("clearNotInMediaMergeFaceData. Start");
        int deleleCount = GalleryDatabaseUtils.delete(context.getContentResolver(),
                GalleryFace.URI, "hash NOT IN (SELECT DISTINCT hash FROM gallery_media WHERE hash NOT NULL )",
                null);
        if (deleleCount > 0) {
            LOG.infoToDfs("PEOPLE_ALBUM", "clearNotInMediaMergeFaceData. Del Count:" + deleleCount);
        }
    }

    /**
     * Deletes faces whose hash appears only among gallery_media rows failing the gallery filter
     * and never among rows passing it, so a hash with at least one valid copy keeps its faces; a
     * deletion also triggers a card refresh.
     */
    static void clearNotInNormalSetMergeFaceData(Context context) {
        if (context == null) {
            return;
        }
        String selection = "hash IN (SELECT DISTINCT hash FROM gallery_media WHERE "
                + LocalClassifyTableOperateHelper.getInvalidGalleryFilterClause()
                + " AND hash NOT NULL ) AND hash NOT IN (SELECT DISTINCT hash FROM gallery_media WHERE "
                + LocalClassifyTableOperateHelper.getGalleryFilterClause() + " AND hash NOT NULL )";

        LOG.i("clearNotInNormalSetMergeFaceData. Start");
        int deleleCount = GalleryDatabaseUtils.delete(context.getContentResolver(),
                GalleryFace.URI, selection, null);
        if (deleleCount > 0) {
            LOG.infoToDfs("PEOPLE_ALBUM", "clearNotInNormalSetMergeFaceData. Del Count:" + deleleCount);
            FACardManager.getInstance().notifyDataModified(11, new DataModifiedParams());
        }
    }

    /**
     * Restores is_hidden to 0 for groups hidden with GROUPSET_HIDDEN that contain a face smaller
     * than full frame, as selected by MIN_FACE_POS_CLAUSE.
     */
    static void clearHiddenStatus(Context context) {
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_hidden", 0);

        LOG.i("clearHiddenStatus. Start");
        int updateCount = GalleryDatabaseUtils.update(context.getContentResolver(),
                GalleryFaceAlbum.URI, values,
                "(is_hidden = " + GROUPSET_HIDDEN + ") AND (group_tag , 0) "
                        + GalleryFaceUtils.MIN_FACE_POS_CLAUSE, null);
        if(updateCount > 0){
            LOG.i("clearHiddenStatus. Update Count:" + updateCount);
        }
    }

    /**
     * Builds three operations with the same hash selection and sends them in one applyBatch call:
     * resetting category_id to -1 in gallery_media, then deleting image collection and face file
     * records.
     */
    static void clearNotInNormalSetCvRecord(Context context) {
        if (context == null) {
            return;
        }
        LOG.i("clearNotInNormalSetCvRecord. Start");
        String seletcion = "hash" + LocalClassifyTableOperateHelper.getGalleryMediaFilterInvalidSelection();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        //clear gallery_media category_id
        ContentValues values = new ContentValues();
        values.put("category_id", -1);
        operations.add(ContentProviderOperation.newUpdate(GalleryMedia.URI).withValues(values)
                .withYieldAllowed(true).withSelection(seletcion, null).build());
        //delete image collection records
        operations.add(ContentProviderOperation.newDelete(ImageCollectionFile.URI).withSelection(seletcion,
                null).build());
        //delete face records
        operations.add(ContentProviderOperation.newDelete(FaceFile.URI).withSelection(seletcion,
                null).build());

        try {
            ContentProviderResult[] result = context.getContentResolver().applyBatch("com.huawei.gallery.provider",
                    operations);
            LOG.i("clearNotInNormalSetCvRecord operations count:" + operations.size()
                    + ", result:" + result.length);
        } catch (OperationApplicationException e) {
            LOG.e("clearNotInNormalSetCvRecord. SQL Fail " + e.getMessage());
        } catch (RemoteException e) {
            LOG.e("clearNotInNormalSetCvRecord. Fail " + e.getMessage());
        }
    }

    /**
     * The public async wrappers below only choose a message code; the delay is in milliseconds, as
     * used by sendMessageDelayed.
     */
    public static void clearNotInNormalSetMergeFaceDataAsync(int delayTime) {
        clearMergeFaceDataAsync(CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA, delayTime);
    }

    public static void clearNotInMediaMergeFaceDataAsync(int delayTime) {
        clearMergeFaceDataAsync(CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_DATA, delayTime);
    }

    public static void clearNotInNormalSetCvRecordAsync(int delayTime) {
        clearMergeFaceDataAsync(CLEAR_TYPE_NOT_IN_NORMAL_SET_CV_DATA, delayTime);
    }

    // CHECKSTYLE IGNORE check FINAL_PARAMETER
    public static void clearHiddenStatusAsync(int delayTime) {
        clearMergeFaceDataAsync(CLEAR_UGLY_FACESET_HIDDEN_STATUS, delayTime);
    }

    // CHECKSTYLE IGNORE check FINAL_PARAMETER
    public static void restartFaceSyncAsync(int delayTime){
        clearMergeFaceDataAsync(RESTART_FACE_SYNC, delayTime);
    }

    // CHECKSTYLE IGNORE check FINAL_PARAMETER
    static void restartFaceSync(int delayTime) {
        if (GalleryFaceState.getInstance().getFaceSyncStatus() == 4) {
            CloudSyncSdkSyncHelper.startClassifySync(false, 1);
        } else {
            restartFaceSyncAsync(delayTime);
        }
    }

    static Context getAppContext() {
        return GalleryUtils.getContext();
    }

    // CHECKSTYLE IGNORE check FINAL_PARAMETER
    private static void clearMergeFaceDataAsync(int what, int delayTime) {
        // The lock only guards the one-time creation of the thread and handler, so concurrent
        // first calls cannot start two threads.
        synchronized (GalleryFaceUtils.class) {
            if (sHandlerThread == null) {
                sHandlerThread = new HandlerThread("clearMergeFaceDataAsync");
                sHandlerThread.start();
                sHandler = new Handler(sHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_DATA:
                            case CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_BY_DATA_SYNC:
                                clearNotInMediaMergeFaceData(getAppContext());
                                break;
                            case CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA:
                            case CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA_BY_DATA_SYNC:
                                clearNotInNormalSetMergeFaceData(getAppContext());
                                break;
                            case CLEAR_TYPE_NOT_IN_NORMAL_SET_CV_DATA:
                                clearNotInNormalSetCvRecord(getAppContext());
                                break;
                            case CLEAR_UGLY_FACESET_HIDDEN_STATUS:
                                clearHiddenStatus(getAppContext());
                                break;
                            case RESTART_FACE_SYNC:
                                restartFaceSync(msg.arg1);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }
        // Removing pending messages of the same code before sending makes repeated requests
        // debounce: three calls 100 ms apart with a 2000 ms delay produce one run, 2000 ms after
        // the last call.
        sHandler.removeMessages(what);
        // arg1 carries the delay so the RESTART_FACE_SYNC branch can reschedule itself with the
        // same interval.
        sHandler.sendMessageDelayed(sHandler.obtainMessage(what, delayTime, 0), delayTime);
    }

    /**
     * Uses the BY_DATA_SYNC codes, which run the same cleanups but are debounced separately from
     * requests made through the plain codes.
     */
    public static void clearMergeFaceDataAfterMediaSyncService(int delayTime) {
        GalleryFaceUtils
            .clearMergeFaceDataAsync(CLEAR_TYPE_NOT_IN_NORMAL_SET_DATA_BY_DATA_SYNC, delayTime);
        GalleryFaceUtils
            .clearMergeFaceDataAsync(CLEAR_TYPE_NOT_IN_GALLERY_MEDIA_BY_DATA_SYNC, delayTime);
    }

    /**
     * Resets category_cloud_portrait to 0 for every media row whose hash has any merge_face row,
     * skipping rows already at 0.
     */
    public static void updateGalleryMediaCloudPortraitCategoryAll(){
        ContentValues values = new ContentValues();
        values.put("category_cloud_portrait", 0);
        StringBuilder sb = new StringBuilder();
        sb.append("category_cloud_portrait").append(" !=  ").append(0)
                .append(" AND ").append("hash IN ( SELECT hash FROM merge_face ) ");
        int ret = GalleryDatabaseUtils.update(GalleryMedia.URI, values, sb.toString(), null);
        LOG.i("updateGalleryMediaCloudPortraitCategoryAll Count: " + ret);
    }

    /**
     * The four steps must stay in this order: stale faces are deleted first, eligible local faces
     * become cloud rows next, then cloud faces without media move to the hidden tag, and finally
     * only rows still local have dirty reset, so rows promoted in step two keep dirty 1.
     */
    public static void compareAndUpdate() {
        LOG.i("compareAndUpdate");
        {
            // Del Data Not in media
            int deleteNumFaceCount = GalleryFace.delete(NOT_EXIST_HASH, null);
            if (deleteNumFaceCount > 0) {
                LOG.i("galleryFace delete count " + deleteNumFaceCount);
            }
        }
        {
            // Update SyncType to Cloud
            ContentValues values = new ContentValues();
            values.put("is_cloud", 1);
            values.put("dirty", 1);
            int localToCloudFaceCount = GalleryFace
                    .update(values, SELECT_LOCAL_TO_CLOUD, null);
            if (localToCloudFaceCount > 0) {
                LOG.i("galleryFace update local to cloud count " + localToCloudFaceCount);
            }
        }
        {
            // Move cloud faces whose media is gone to the hidden tag
            ContentValues values = new ContentValues();
            values.put("dirty", 2);
            values.put("tag_id", String.valueOf(GROUPSET_HIDDEN));
            int cloudToLocalDelFaceCount = GalleryFace
                    .update(values, "tag_id != " + GROUPSET_HIDDEN + " AND " + SELECT_CLOUD_TO_LOCAL, null);
            if (cloudToLocalDelFaceCount > 0) {
                LOG.i("galleryFace update cloud to tag delete count " + cloudToLocalDelFaceCount);
            }
        }
        {
            // Update Local Dirty Data to 0
            ContentValues values = new ContentValues();
            values.put("dirty", 0);
            int localDirtyCount = GalleryFace.update(values, SELECT_UPDATE_LOCAL, null);
            if (localDirtyCount > 0) {
                LOG.i("galleryFace update local data dirty count " + localDirtyCount);
            }
        }
    }

    /**
     * Unifies groups of same-named tags for album types 0 and 1 first, then moves synced named
     * tags from dirty 1 to dirty 2.
     */
    public static void compareFaceAlbumAndUpdate() {
        LOG.i("compareFaceAlbumAndUpdate");
        updateSameTagName(0);
        updateSameTagName(1);
        {
            // Update Dirty New To Update
            ContentValues values = new ContentValues();
            values.put("dirty", 2);
            int updateCount = GalleryFaceAlbum.update(values, SELECT_UPDATE_DIRTY_TO_UPDATE, null);
            if (updateCount > 0) {
                LOG.i("update " + updateCount + " merge tag new to update state");
            }
        }
    }

    /**
     * Each row from the same-tag-name query yields a name and a target group; other tags of that
     * name and album type in a different group are moved there with dirty 2. For example, a row
     * (Anna, g1) moves an Anna tag in g2 to g1.
     */
    private static void updateSameTagName(int albumType) {
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver().query(
                    PhotoShareConstants.QUERY_SAME_TAGNAME_URI.buildUpon().build(), null, null, new String[]{
                        String.valueOf(albumType)}, null);
            while(cursor != null && cursor.moveToNext()){
                String tagName = cursor.getString(0);
                String groupTag = cursor.getString(1);
                ContentValues values = new ContentValues();
                values.put("dirty", 2);
                values.put("group_tag", groupTag);
                int ret = GalleryFaceAlbum.update(values,
                        "tag_name =? and group_tag != ? and album_type = ?",
                        new String[]{tagName, groupTag, String.valueOf(albumType)});
                if (ret > 0) {
                    LOG.i("updateSameTagName groupTag:" + groupTag + ", albumType:" + albumType + ", count:"
                            + ret);
                }
            }
        } catch (SQLiteException e) {
            LOG.e("updateSameTagName SQLiteException");
        } catch (Exception e) {
            LOG.e("updateSameTagName error");
        } finally {
            Utils.closeSilently(cursor);
        }
    }


    /**
     *
     * @param columnName column name for sql in selection
     * @param size argument size list
     * @return sql selection template
     */
    public static String getSelectionInString(String columnName, int size) {
        // Builds one placeholder per argument: ("hash", 3) gives "hash IN (?,?,?)", so the bound
        // array must have exactly size elements.
        return columnName + " IN (" + TextUtils.join(",", Collections.nCopies(size, "?")) + ")";
    }

    /**
     * @param columnName column name for sql not in selection
     * @param size argument size list
     * @return sql selection template
     */
    public static String getSelectionNotInString(String columnName, int size) {
        // Same template as getSelectionInString with NOT IN, for example ("hash", 2) gives "hash
        // NOT IN (?,?)".
        return columnName + " NOT IN (" + TextUtils.join(",", Collections.nCopies(size, "?")) + ")";
    }

    public static void clearSyncTagByDbReset(Context context) {
        if (GalleryUtils.getContext() == null) {
            // no application context yet, so only flag the reset for later
            SharePreferenceUtils.putBoolean(context, FACE_DATA_RESET_KEY, true);
            LOG.i("FACE_DATA_RESET_KEY set true ");
        }else {
            // clear tag data from the face sdk table
            int clearTagCount = CloudSyncSdkHelper.clearTagTable();
            LOG.i("clearTagTable count:" + clearTagCount);
        }
    }


    /**
     * Deletes the merge_face rows of every media item in the bucket whose relative_bucket_id
     * equals albumId, rather than changing their file_type.
     */
    public static void updateFileTypeOnMergeFaceWhenHide(String albumId) {
        GalleryDatabaseUtils.delete(GalleryFace.URI,
                "hash in (select hash from gallery_media where relative_bucket_id = ?)", new String[] {
                albumId
        });
    }

    /**
     * Sets file_type 2 on synced faces of the gallery_media rows with the given _ids; an empty
     * list returns before any query is built.
     */
    public static void updateFileTypeOnMergeFaceWhenDeleteLocal(List<String> localIdList) {
        if (localIdList.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_type", 2);
        String whereFormat = "hash in (select hash from gallery_media"
            + " where " + getSelectionInString("_id", localIdList.size()) + ") and " + GalleryFace.SYNCED_ITEM_CLAUSE;
        String[] whereArgs = localIdList.toArray(new String[0]);
        GalleryDatabaseUtils.update(GalleryFace.URI, values, whereFormat, whereArgs);
    }


    /**
     * Writes the recycle argument directly into file_type for synced faces of the item's hash;
     * non-gallery items and items without a hash are ignored.
     */
    public static void updateFileTypeOnMergeFaceWhenRecycle(MediaObject mediaObject, int recycle) {
        if (mediaObject instanceof GalleryMediaItem) {
            GalleryMediaItem localMediaItem = (GalleryMediaItem) mediaObject;
            if (TextUtils.isEmpty(localMediaItem.getHash())) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("file_type", recycle);
            GalleryDatabaseUtils.update(GalleryFace.URI, values, RECYCLE_CLAUSE, new String[] {
                localMediaItem.getHash()
            });
        }
    }

    /**
     * Sets file_type 3 on synced faces of the media row with this uniqueId; an empty id is
     * ignored.
     */
    public static void updateFileTypeOnMergeFaceWhenDownloadLocal(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_type", 3);
        GalleryDatabaseUtils.update(GalleryFace.URI, values, DOWNLOAD_CLAUSE, new String[] {
            uniqueId
        });
    }
}
