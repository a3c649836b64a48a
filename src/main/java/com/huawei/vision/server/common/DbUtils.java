/*
 * Reads and writes the gallery provider's media, face, tag and image-collection tables for the
 * image, video and face analysis pipeline. It selects images, videos and faces that still need
 * classification, feature extraction, beauty bounding or clustering, and it turns detector output
 * into ContentProviderOperation lists. The methods that build operations return them without
 * running them; a caller collects them and sends them in one batch through applyBatch or
 * applyBatchWithClear. Static helpers take a Context, and several fall back to
 * GalleryUtils.getContext(); instance methods use the application context captured by the
 * constructor. The cached algorithm version in sAlgoFeatureVersion is shared by the feature,
 * center-feature and query methods and stays -1 until getAlgoFeatureVersion loads it.
 */
package com.huawei.vision.server.common;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.ProviderURI;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.vision.model.FaceBounder;
import com.huawei.vision.model.ImageFile;
import com.huawei.vision.server.classify.ExtractResult;
import com.huawei.vision.server.classify.HeadPose;
import com.huawei.vision.server.classify.MultiDetectResult;
import com.huawei.vision.server.classify.sink.dataoutput.MultiDetectOutput;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

/**
 * Holds only static query text and one context, so instances are cheap; the instance methods
 * (feature updates, clustering queries, tag inserts and cleanup) need the constructor's context,
 * while the static methods take theirs per call.
 */
public class DbUtils {
    /**
     * Same value as the 500.0f literal in isFaceInvalid, which picks between the two minimum face
     * sizes.
     */
    public static final int CLASSIFY_ORI_PIC_MIN_SIZE = 500;
    /**
     * Matches the 200-row caps written into the story-album SELECT strings and the
     * image_collection version query, and the threshold in
     * isNeedClassifyStoryAlbumPhotoCountBigEnough.
     */
    public static final int DATA_QUERY_CLASSIFY_MAX_ONE_LOOP = 200;
    /**
     * The feature and beauty queries keep only faces whose landmarks value has exactly this
     * length, as length(landmarks) == 40.
     */
    public static final int FACE_LANDMARKS_LENGTH = 40;
    /**
     * Minimum face side, in pixels, when both source dimensions are at least 500.
     */
    public static final int FACE_MIN_WIDTH_HEIGHT = 40;
    /**
     * Smaller minimum face side used when either source dimension is below 500.
     */
    public static final int FACE_ORI_MIN_WIDTH_HEIGHT = 16;
    /**
     * Largest allowed ratio between the face sides; a 200x40 face is 5:1 and is rejected, while
     * 160x40 (4:1) passes.
     */
    public static final int FACE_WIDTH_HEIGHT_MULTIPLE = 4;
    public static final String PORTRAIT_SUMMARY_STORY_ALBUM = "portrait_summary_story_album";
    /**
     * Starts with " AND" so it can be concatenated directly onto another clause, as
     * isNeedClassifyStoryAlbumPhotoCountBigEnough does.
     */
    public static final String STORY_ALBUM_WHERE_CLAUSE_PLUS = " AND STORY_ID IS NOT NULL AND STORY_ID != '' AND STORY_CLUSTER_STATE = 'done'";
    /**
     * Same story condition without the leading AND, for use as a standalone selection.
     */
    public static final String STORY_ALBUM_WHERE_CLAUSE_PLUS_WITHOUT_AND = "STORY_ID IS NOT NULL AND STORY_ID != '' AND STORY_CLUSTER_STATE = 'done'";
    public static final String UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM = "unclassified_cloud_file_with_story_album";
    public static final String UNCLASSIFIED_FILE_WITH_STORY_ALBUM = "unclassified_file_with_story_album";
    /**
     * Like UNCLASSIFY_FILE_WHERE_CLAUSE but without the local_media_id/thumbType condition, so it
     * counts unclassified images whatever their thumbnail state.
     */
    private static final String ALL_UNCLASSIFY_FILE_WHERE_CLAUSE;
    /**
     * Used when clustering runs over everything: faces tagged -1 or -2 that have a non-empty
     * feature blob and face_data_status 0.
     */
    private static final String ALL_UNCLUSTER_FILE_WHERE_CLAUSE = " (tag_id = '-1' OR tag_id = '-2') AND features IS NOT NULL AND LENGTH(features) != 0 AND face_data_status == 0 ";
    /**
     * Sentinel meaning the algorithm version has not been read yet; getAlgoFeatureVersion keeps
     * retrying while the cache holds it.
     */
    private static final int DEFAULT_ALGO_VERSION = -1;
    private static final String FACE_TABLE = "face";
    /**
     * querySameHashFaceBounder reads these columns by name, so renaming an entry here also means
     * changing the getColumnIndex calls there.
     */
    private static final String[] FACE_INFO = {"merge_face._id", "merge_face.unique_id", "scale_x", "scale_y", "scale_width", "scale_height", "tag_name"};
    /**
     * Matches both SQL NULL and the literal string 'null', which updateOldTagFaceWrongBounder
     * writes when it resets a bounder.
     */
    private static final String FACE_WITHOUT_BEAUTY_BOUNDER_CLAUSE = "hash =? AND (beauty_bounder IS NULL OR beauty_bounder = 'null') ";
    /**
     * Same condition as the literal text used in updateOldTagFaceWrongBounder to find faces whose
     * rect covers the whole image and which have a stored bounder.
     */
    private static final String FACE_WITHOUT_VALID_FACE_RECT_CLAUSE = "scale_width * scale_height >= 1 AND length(beauty_bounder) > 6 ";
    /**
     * The face path under the merge URI; feature updates, feature deletes and getExistedFaceHashes
     * all go through it.
     */
    private static final Uri FACE_URI = ProviderURI.MERGE_URI.buildUpon().appendPath(FACE_TABLE).build();
    /**
     * Selects rows whose hash no longer belongs to any image row (media_type 1) in gallery_media;
     * cleanDeletedRecord uses the same text.
     */
    private static final String IMAGE_DELETE_WHERE_CLAUSE = "hash NOT IN (SELECT hash FROM gallery_media WHERE media_type = 1 AND hash NOT NULL) ";
    private static final String LIMIT = "limit";
    private static final String OCR_RESULT_DELETE_WHERE_CLAUSE = "hash NOT IN (SELECT hash FROM gallery_media WHERE media_type = 1 AND hash NOT NULL) ";
    /**
     * Lower bound of the tolerance in calcPercent, so very small faces still get a usable margin.
     */
    private static final float PERCENT_SCALE = 0.006f;
    /**
     * Page size for the paged face queries; a page returning fewer rows than this ends the paging
     * loop.
     */
    private static final int PER_QUERY_FACE_FEATURE_NUM = 100;
    public static final Uri QUERY_PORTRAIT_SUMMARY_STORY_ALBUM_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, PORTRAIT_SUMMARY_STORY_ALBUM);
    public static final Uri QUERY_UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM);
    public static final Uri QUERY_UNCLASSIFIED_FILE_WITH_STORY_ALBUM_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, UNCLASSIFIED_FILE_WITH_STORY_ALBUM);
    /**
     * Pivot for rotating saliency rects, which are in normalized 0..1 coordinates, so 0.5 is the
     * image centre.
     */
    private static final float SCALE = 0.5f;
    /**
     * Number of decimal digits kept when setRect divides a rect edge by the image size.
     */
    private static final int SCALE_BIGDECIMAL = 14;
    /**
     * Largest difference between two normalized face positions that calcScaleDiff still treats as
     * the same face.
     */
    private static final float SCALE_DIFF = 0.01f;
    private static final int SCALE_HEIGHT = 4;
    /**
     * Fraction of the larger size value that calcPercent allows as difference.
     */
    private static final float SCALE_IMAGE_WIDHT = 0.1f;
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_X_INDEX = 1;
    private static final int SCALE_Y_INDEX = 2;
    private static final String TAG = LogTags.getAppTag("DbUtils");
    /**
     * Removes tags that no face row refers to, ignoring faces tagged -3, so a tag held only by -3
     * faces is also removed.
     */
    private static final String TAG_DELETE_WHERE_CLAUSE = "tag_id NOT IN (SELECT tag_id FROM face WHERE tag_id != -3 GROUP BY 1 ) ";
    private static final String UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE;
    private static final String UNCLASSIFY_FILE_WHERE_CLAUSE;
    private static final String UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE;
    public static final String UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED;
    public static final String UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED;
    /**
     * Faces tagged -1 that have a non-empty feature blob; used for the incremental cluster count
     * and query.
     */
    private static final String UNCLUSTER_FILE_WHERE_CLAUSE = "tag_id = '-1' AND features IS NOT NULL AND LENGTH(features) != 0 ";
    /**
     * Compared with the duration column multiplied by 1000 in readVideoDataFromDb to decide which
     * videos move to the front.
     */
    private static final int VIDEO_BOUNDARY_DURATION = 180999999;
    /**
     * Process-wide cache filled by getAlgoFeatureVersion; buildUpdateFeatures,
     * queryNoExtractFeatureFace and the tag center-feature writers read it directly, so before a
     * successful load they write or compare -1.
     */
    private static int sAlgoFeatureVersion = DEFAULT_ALGO_VERSION;
    /**
     * Columns read from the local_face path; FaceFile is built from these cursor rows.
     */
    private static final String[] PROJECTION_EXTRACT = {"face.hash", "face.face_id", "gallery_media._data", "face.landmarks"};
    /**
     * Columns read from the local_cloud_face path for faces that still need a beauty bounder.
     */
    private static final String[] PROJECTION_PORTRAIT_COVER = {"merge_face.hash", "merge_face.face_id", "gallery_media._data", "merge_face.landmarks", "merge_face.scale_x", "merge_face.scale_y", "merge_face.scale_height", "merge_face.scale_width"};
    /**
     * Stored as the application context so the instance does not keep a shorter-lived context such
     * as an Activity alive.
     */
    private Context mContext;

    static {
        // Builds the selection strings once at class load; each includes
        // LocalClassifyTableOperateHelper.getGalleryFilterClause(), so that helper must be usable
        // when DbUtils is first loaded.
        StringBuilder stringBuilder = new StringBuilder();
        // Unclassified images (category_id -1) with a hash that are either local (local_media_id
        // not -1) or have thumbType 2 or above.
        stringBuilder.append("hash IS NOT NULL AND hash != ''  AND  (local_media_id != -1 OR thumbType >=2)" + " AND category_id = -1 AND media_type = 1 AND ");
        stringBuilder.append(LocalClassifyTableOperateHelper.getGalleryFilterClause());
        UNCLASSIFY_FILE_WHERE_CLAUSE = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("hash IS NOT NULL AND hash != '' AND category_id = -1 AND media_type = 1 AND ");
        stringBuilder.append(LocalClassifyTableOperateHelper.getGalleryFilterClause());
        ALL_UNCLASSIFY_FILE_WHERE_CLAUSE = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        // Same shape as the local clause but for category_id -3, which queryCloudImageData and the
        // cloud SELECT below work on.
        stringBuilder.append("hash IS NOT NULL AND hash != ''" + " AND  (local_media_id != -1 OR thumbType >=2) AND category_id = -3 AND media_type = 1 AND ");
        stringBuilder.append(LocalClassifyTableOperateHelper.getGalleryFilterClause());
        UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        // Full SELECT rather than a WHERE clause: sort_key is 1 for rows in a finished story
        // cluster, so those come first, then the newest showDateToken, capped at the first 200
        // rows.
        stringBuilder.append("SELECT hash, _data, orientation, category_id, datetaken, cam_perception, (CASE WHEN (STORY_ID IS NOT NULL AND STORY_ID != '' AND STORY_CLUSTER_STATE = 'done') THEN 1 ELSE 0 END ) AS sort_key FROM gallery_media WHERE ");
        stringBuilder.append(UNCLASSIFY_FILE_WHERE_CLAUSE);
        stringBuilder.append(" ORDER BY sort_key DESC, showDateToken DESC limit 0,200");
        UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT hash, _data, orientation, category_id, datetaken, cam_perception, (CASE WHEN (STORY_ID IS NOT NULL AND STORY_ID != '' AND STORY_CLUSTER_STATE = 'done') THEN 1 ELSE 0 END ) AS sort_key FROM gallery_media WHERE ");
        stringBuilder.append(UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE);
        stringBuilder.append(" ORDER BY sort_key DESC, showDateToken DESC limit 0,200");
        UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        // Unclassified images whose thumbType is below 2, which
        // getUnclassifiedWithoutLcdImageCount counts.
        stringBuilder.append("hash IS NOT NULL AND hash != ''  AND thumbType <2 AND category_id = -1 AND media_type = 1 AND ");
        stringBuilder.append(LocalClassifyTableOperateHelper.getGalleryFilterClause());
        UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE = stringBuilder.toString();
    }

    public DbUtils(Context context) {
        // Throws NullPointerException if context is null, since getApplicationContext is called on
        // it immediately.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Writes a category_id per video hash in one batch; every gallery_media row sharing a hash
     * receives that hash's value.
     */
    public static void updateVideoClassifyType(Context context, Map<String, Integer> hashClassifyMap) {
        if (context == null || hashClassifyMap == null) {
            GalleryLog.debug(TAG, "updateVideoClassifyType failed, invalid input.");
            return;
        }
        // An empty map produces an empty list, which applyBatch logs and skips.
        ArrayList<ContentProviderOperation> operationList = new ArrayList();
        for (Entry<String, Integer> entry : hashClassifyMap.entrySet()) {
            Builder builder = ContentProviderOperation.newUpdate(GalleryMedia.URI);
            builder.withValue("category_id", entry.getValue());
            builder.withSelection("hash = ?", new String[]{entry.getKey()});
            operationList.add(builder.build());
        }
        applyBatch(context, operationList);
    }

    /**
     * Shortcut with no selection arguments and the default showDateToken DESC order.
     */
    public static List<VideoFile> readVideoDataFromDb(Context context, String whereClause, int limit) {
        return readVideoDataFromDb(context, whereClause, null, limit);
    }

    public static List<VideoFile> readVideoDataFromDb(Context context, String whereClause, String orderBy, int limit) {
        return readVideoDataFromDb(context, whereClause, null, orderBy, limit);
    }

    /**
     * Returns each hash once, with videos whose duration passes the boundary test ahead of longer
     * ones; on a query error the list built so far is returned.
     */
    public static List<VideoFile> readVideoDataFromDb(Context context, String whereClause, String[] whereArgs, String orderBy, int limit) {
        GalleryLog.debug(TAG, "queryFromDb clause:" + whereClause);
        ArrayList<VideoFile> videoList = new ArrayList();
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        Cursor cursor = null;
        Set<String> hashSet;
        try {
            String limitStr;
            // With limit -1 the orderBy argument is ignored entirely and no sort order or row
            // limit is sent.
            if (limit == -1) {
                limitStr = null;
            } else {
                // The row limit travels inside the sort-order string, so some order is needed;
                // limit 50 with no orderBy gives "showDateToken DESC limit 0, 50".
                if (orderBy == null) {
                    orderBy = "showDateToken DESC";
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(orderBy);
                stringBuilder.append(" limit 0, ");
                stringBuilder.append(limit);
                limitStr = stringBuilder.toString();
            }
            // The fifth argument is the sort order, which is how limitStr's "limit 0, N" reaches
            // SQL.
            cursor = context.getContentResolver().query(GalleryMedia.URI, VideoFile.getProjection(), whereClause, whereArgs, limitStr);
            int index = 0;
            if (cursor != null) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("queryVideosFromDb count = ");
                stringBuilder2.append(cursor.getCount());
                GalleryLog.debug(TAG, stringBuilder2.toString());
                // Only the first row per hash is kept; later rows with the same hash are logged
                // and dropped.
                hashSet = new HashSet();
                while (cursor.moveToNext()) {
                    String hash = cursor.getString(cursor.getColumnIndex("hash"));
                    if (hashSet.contains(hash)) {
                        GalleryLog.debug(TAG, "queryVideoFromDb: duplicate hash=" + hash);
                    } else {
                        // Videos not longer than the boundary duration are moved to the front of the list.
                        if (cursor.getLong(cursor.getColumnIndex("duration")) * 1000 <= VIDEO_BOUNDARY_DURATION) {
                            // index counts the short videos placed so far. Given [L1] and a short
                            // video S, L1 is copied to the end and slot 0 overwritten, giving [S,
                            // L1]; after L2 and then a short S2 the list becomes [S, S2, L2, L1],
                            // so long videos do not keep their query order.
                            if (index == videoList.size()) {
                                videoList.add(new VideoFile(cursor));
                            } else {
                                videoList.add(videoList.get(index));
                                videoList.set(index, new VideoFile(cursor));
                            }
                            index++;
                        } else {
                            videoList.add(new VideoFile(cursor));
                        }
                        hashSet.add(hash);
                    }
                }
                hashSet.clear();
            } else {
                GalleryLog.debug(TAG, "cursor is null");
            }
        } catch (SQLException | SecurityException | IllegalArgumentException e) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("query error :");
            stringBuilder3.append(Utils.getExceptionMessage(e));
            GalleryLog.error(TAG, stringBuilder3.toString());
        } finally {
            // Runs on every path, including when the cursor is null or the query threw.
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return videoList;
    }

    /**
     * Counts every row behind the video label URI, with no selection.
     */
    public static int getVideoLabelDetectNumber(Context context) {
        if (context == null) {
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), VideoLabelColumn.LABEL_URI, null, null);
    }

    /**
     * Updates category_id on every image row that has the hash; the caller batches and applies the
     * operation.
     */
    public static ContentProviderOperation buildUpdateImageCategoryId(String hash, int categoryId) {
        ContentValues values = new ContentValues();
        values.put("category_id", Integer.valueOf(categoryId));
        Builder builder = ContentProviderOperation.newUpdate(ImageFile.URI);
        builder.withValues(values);
        builder.withSelection("hash =?", new String[]{hash});
        return builder.build();
    }

    /**
     * Returns the largest numeric face id in the list, or -1 for a null or empty list. For ids
     * "0", "2", "1" the result is 2; a non-numeric id ends the scan and the largest value seen
     * before it is returned.
     */
    private static int getMaxFaceId(List<FaceFile> faceFileList) {
        if (ListUtil.isEmpty(faceFileList)) {
            return -1;
        }
        int maxId = -1;
        try {
            for (FaceFile info : faceFileList) {
                int tmp = Integer.parseInt(info.getFaceId());
                if (tmp > maxId) {
                    maxId = tmp;
                }
            }
        } catch (NumberFormatException e) {
            GalleryLog.debug(TAG, "NumberFormatException getMaxFaceId failed.");
        }
        return maxId;
    }

    /**
     * Turns one image's detection result into face operations, matching each detected face against
     * the image's existing records in faceFileList. With insert true every valid face becomes a
     * new row; otherwise existing records are matched by position and size, updated in place, and
     * unmatched records are tagged -3 at the end.
     */
    public static ArrayList<ContentProviderOperation> buildInsertFaces(MultiDetectOutput multiDetectOutput, List<FaceFile> faceFileList, boolean insert) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList();
        if (multiDetectOutput == null) {
            return operationList;
        }
        String hash = multiDetectOutput.getHash();
        MultiDetectResult multiDetectResult = multiDetectOutput.getMultiDetectResult();
        // faceNum comes from the detector; each face's rect, landmarks, head pose and id are
        // fetched by index i.
        int faceNum = multiDetectResult.getFaceNum();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("buildInsertFaces: hash ");
        stringBuilder.append(hash);
        stringBuilder.append(", faceNum: ");
        stringBuilder.append(faceNum);
        GalleryLog.info(TAG, stringBuilder.toString());
        // New faces that do not take the detector's id are numbered after the highest existing id;
        // with existing ids 0..2 the first such face gets 3.
        int index = getMaxFaceId(faceFileList);
        for (int i = 0; i < faceNum; i++) {
            Optional<Rect> optionalRect = multiDetectResult.getFaceRect(i);
            if (optionalRect.isPresent()) {
                Rect rect = optionalRect.get();
                int faceWidth = rect.width();
                int faceHeight = rect.height();
                // Faces with an extreme aspect ratio or too small for the source size are logged
                // and get no operation.
                if (isFaceInvalid(faceWidth, faceHeight, multiDetectOutput.getSrcWidth(), multiDetectOutput.getSrcHeight())) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("buildInsertFaces: invalid face info, faceWidth=");
                    stringBuilder2.append(faceWidth);
                    stringBuilder2.append(", faceHeight=");
                    stringBuilder2.append(faceHeight);
                    stringBuilder2.append(", faceNum=");
                    stringBuilder2.append(i);
                    stringBuilder2.append("/");
                    stringBuilder2.append(faceNum);
                    stringBuilder2.append(", hash=");
                    stringBuilder2.append(hash);
                    GalleryLog.info(TAG, stringBuilder2.toString());
                } else {
                    // Each face gets a fresh ContentValues, so fields set for one face never leak
                    // into the next.
                    ContentValues values = new ContentValues();
                    values.put("hash", hash);
                    values.put("landmarks", com.huawei.gallery.feature.galleryvision.utils.Utils.putPoints(multiDetectResult.getFacePoint(i)));
                    // A face without head pose data is skipped; handleFaceFileData also fills
                    // total_face, yaw, pitch and roll.
                    if (handleFaceFileData(values, faceNum, multiDetectResult.getHeadPose(i))) {
                        // Detected faces beyond the number of stored records count as new. With 2
                        // stored records and 3 detections, faces 0 and 1 are matched against the
                        // records and face 2 is inserted with the detector's id.
                        boolean isNewFace = i >= ListUtil.size(faceFileList) || insert;
                        // Always called so the scale_* columns are set, even for new faces; for
                        // non-new faces it also sets face_id (and possibly tag_id) from the record
                        // it matches.
                        boolean isMatched = handleFaceScaleData(values, rect, multiDetectOutput, faceFileList, isNewFace);
                        boolean needInsert = true;
                        // New faces take the detector's own face id and start with tag_id -1.
                        if (isNewFace) {
                            values.put("face_id", Integer.valueOf(multiDetectResult.getFaceId(i)));
                            values.put("tag_id", "-1");
                        } else if (isMatched) {
                            needInsert = false;
                        } else {
                            index++;
                            values.put("face_id", Integer.valueOf(index));
                            values.put("tag_id", "-1");
                        }
                        // The faceId argument is used only in the update selection, which is
                        // reached only for a matched face.
                        operationsAdd(values, operationList, needInsert, hash, values.getAsInteger("face_id").intValue());
                    }
                }
            } else {
                GalleryLog.error(TAG, "face rect is null.");
            }
        }
        // Has to run after the loop, because the match flags it reads are set by
        // handleFaceScaleData during the loop.
        handleInvaildTagId(operationList, faceFileList);
        return operationList;
    }

    /**
     * Adds an update that sets tag_id -3 for each stored face that no detection matched; only rows
     * still tagged -1 or -2 are changed, so faces with any other tag keep it.
     */
    private static void handleInvaildTagId(ArrayList<ContentProviderOperation> operationList, List<FaceFile> faceFileList) {
        for (FaceFile faceFile : faceFileList) {
            if (!faceFile.isUpdateFace()) {
                Builder builder = ContentProviderOperation.newUpdate(FaceFile.URI);
                ContentValues faceUpdateValues = new ContentValues();
                faceUpdateValues.put("tag_id", "-3");
                // Selection pins the exact row by hash and face_id and leaves faces with other tag
                // ids alone.
                builder.withSelection("hash =? AND face_id =? AND (tag_id = '-1' OR tag_id = '-2') ", new String[]{faceFile.getHash(), faceFile.getFaceId()});
                builder.withValues(faceUpdateValues);
                operationList.add(builder.build());
            }
        }
    }

    /**
     * Stores the rect as fractions of the source size and, unless insert is true, looks for a
     * stored face at nearly the same place and size. The first stored record that matches is
     * flagged as updated, its face_id goes into values, and true is returned.
     */
    private static boolean handleFaceScaleData(ContentValues values, Rect rect, MultiDetectOutput output, List<FaceFile> faceFileList, boolean insert) {
        // Example: rect left 100, top 50, 200x300 in a 1000x1500 image gives scale_x 0.1, scale_y
        // about 0.0333, scale_width 0.2, scale_height 0.2.
        float faceXScale = ((float) rect.left) / output.getSrcWidth();
        float faceYScale = ((float) rect.top) / output.getSrcHeight();
        float faceWidthScale = ((float) rect.width()) / output.getSrcWidth();
        float faceHeightScale = ((float) rect.height()) / output.getSrcHeight();
        values.put("scale_x", Float.valueOf(faceXScale));
        values.put("scale_y", Float.valueOf(faceYScale));
        values.put("scale_width", Float.valueOf(faceWidthScale));
        values.put("scale_height", Float.valueOf(faceHeightScale));
        // New faces are never matched; the caller numbers them itself.
        if (insert) {
            return false;
        }
        for (FaceFile faceFile : faceFileList) {
            // Position must differ by less than 0.01 on both axes and size by less than
            // calcPercent's tolerance. Stored 0.300/0.305 positions differ by 0.005 and widths
            // 0.20/0.19 by 0.01, under max(0.006, 0.02) = 0.02, so the face matches.
            if (calcScaleDiff(faceXScale, faceFile.getScaleX()) && calcScaleDiff(faceYScale, faceFile.getScaleY()) && calcPercent(faceWidthScale, faceFile.getScaleWidth()) && calcPercent(faceHeightScale, faceFile.getScaleHeight())) {
                faceFile.setUpdateFace(true);
                values.put("face_id", faceFile.getFaceId());
                // A matched record that had been tagged -3 is returned to -1, so cleanFaceRecord
                // will not delete it.
                if (TextUtils.equals(faceFile.getTagId(), "-3")) {
                    values.put("tag_id", "-1");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether two normalized sizes are close: the tolerance is 10% of the larger one, but
     * never below 0.006. For 0.05 and 0.047 the tolerance is max(0.006, 0.005) = 0.006 and the
     * difference 0.003 passes.
     */
    private static boolean calcPercent(float scaleX, float scaleY) {
        BigDecimal minusRes;
        // Swaps so scaleX holds the larger value and the difference below is never negative.
        if (!(scaleX > scaleY)) {
            float f = scaleX;
            scaleX = scaleY;
            scaleY = f;
        }
        float zoom = Math.max(PERCENT_SCALE, SCALE_IMAGE_WIDHT * scaleX);
        // The floats go through String.valueOf into BigDecimal so the subtraction works on their
        // short decimal forms, e.g. 0.2 minus 0.19 gives exactly 0.01.
        BigDecimal minuend = new BigDecimal(String.valueOf(scaleX));
        minusRes = minuend.subtract(new BigDecimal(String.valueOf(scaleY)));
        if (minusRes.floatValue() < zoom) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the detector gave no head pose, which makes buildInsertFaces skip the
     * face; total_face is written only if the face table has that column.
     */
    private static boolean handleFaceFileData(ContentValues values, int faceNum, Optional<HeadPose> optionalHeadPose) {
        if (optionalHeadPose.isPresent()) {
            if (FaceFile.hasColumn("total_face")) {
                values.put("total_face", Integer.valueOf(faceNum));
            } else {
                GalleryLog.debug(TAG, "buildInsertFaces: column not exist total_face");
            }
            HeadPose headPose = optionalHeadPose.get();
            values.put("yaw", Float.valueOf(headPose.yaw));
            values.put("pitch", Float.valueOf(headPose.pitch));
            values.put("roll", Float.valueOf(headPose.roll));
            return true;
        }
        GalleryLog.error(TAG, "headPose is null.");
        return false;
    }

    /**
     * Inserts write the same values to both the face table and the gallery face table; updates
     * touch only the face table's row for the hash and face_id.
     */
    private static void operationsAdd(ContentValues values, ArrayList<ContentProviderOperation> operationList, boolean insert, String hash, int faceId) {
        // With insert true the hash and faceId arguments are not used; the values already carry
        // them.
        if (insert) {
            Builder builder = ContentProviderOperation.newInsert(FaceFile.URI);
            builder.withValues(values);
            operationList.add(builder.build());
            builder = ContentProviderOperation.newInsert(GalleryFace.URI);
            builder.withValues(values);
            operationList.add(builder.build());
            return;
        }
        Builder builder2 = ContentProviderOperation.newUpdate(FaceFile.URI);
        builder2.withSelection("hash =? AND face_id =? ", new String[]{hash, String.valueOf(faceId)});
        builder2.withValues(values);
        operationList.add(builder2.build());
    }

    /**
     * Builds one image_collection operation from the classification result: category, label list,
     * probability, algorithm version and the main subject rect. It returns empty when the output
     * or its result is null.
     */
    public static Optional<ContentProviderOperation> buildInsertImageCollection(MultiDetectOutput multiDetectOutput, String hash, boolean isUpdate) {
        if (multiDetectOutput == null) {
            return Optional.empty();
        }
        MultiDetectResult multiDetectResult = multiDetectOutput.getMultiDetectResult();
        if (multiDetectResult == null) {
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("category_id", Integer.valueOf(multiDetectResult.getCategory()));
        // The labels become a comma-terminated list: [3, 7] gives "3,7,"; with no labels the
        // column holds the text "NULL".
        StringBuilder labelList = new StringBuilder("NULL");
        int labelNum = multiDetectResult.getLabelNum();
        ArrayList<Integer> labelIndexList = multiDetectResult.getLabelContent();
        for (int i = 0; i < labelNum; i++) {
            // If labelNum is larger than the label list, the loop stops at the end of the list
            // instead of reading past it.
            if (i > labelIndexList.size() - 1) {
                GalleryLog.error(TAG, "index out of bound.");
                break;
            }
            if (i == 0) {
                labelList = new StringBuilder(Integer.toString(labelIndexList.get(i).intValue()));
            } else {
                labelList.append(Integer.toString(labelIndexList.get(i).intValue()));
            }
            labelList.append(",");
        }
        values.put("sub_label", labelList.toString());
        values.put("prob", Float.valueOf(multiDetectResult.getLabelProb()));
        values.put("version", Integer.valueOf(multiDetectOutput.getVersion()));
        // The rect columns are set only when there is a main rect and both source dimensions are
        // non-zero.
        setRect(values, multiDetectResult.getMainRectf(), multiDetectOutput.getSrcWidth(), multiDetectOutput.getSrcHeight());
        Builder builder;
        // Update replaces the existing row for the hash; otherwise a new row is inserted.
        if (isUpdate) {
            builder = ContentProviderOperation.newUpdate(ImageCollectionFile.URI);
            builder.withSelection("hash =?", new String[]{hash});
        } else {
            builder = ContentProviderOperation.newInsert(ImageCollectionFile.URI);
        }
        builder.withValues(values);
        return Optional.ofNullable(builder.build());
    }

    /**
     * Writes the main rect as fractions of the image size into the scale_* columns as strings;
     * with a null rect or zero width or height nothing is written. Example: left 50 in a 1000-wide
     * image gives "0.05000000000000".
     */
    private static void setRect(ContentValues values, RectF mainRect, float imageWidth, float imageHeight) {
        BigDecimal bigImageWidth = new BigDecimal(String.valueOf(imageWidth));
        BigDecimal bigImageHeight = new BigDecimal(String.valueOf(imageHeight));
        if (!(mainRect == null || bigImageWidth.floatValue() == 0.0f || bigImageHeight.floatValue() == 0.0f)) {
            String rectWidth = String.valueOf(mainRect.width());
            String rectHeight = String.valueOf(mainRect.height());
            // left and top go straight from float to BigDecimal, which keeps the float's exact
            // binary value, while width and height pass through String.valueOf first.
            BigDecimal left = new BigDecimal(mainRect.left);
            BigDecimal top = new BigDecimal(mainRect.top);
            BigDecimal cropRectWidth = new BigDecimal(rectWidth);
            // The division keeps 14 decimal places with rounding mode 1, which BigDecimal defines
            // as ROUND_DOWN (truncation toward zero).
            values.put("scale_x", String.valueOf(left.divide(bigImageWidth, SCALE_BIGDECIMAL, 1)));
            values.put("scale_y", String.valueOf(top.divide(bigImageHeight, SCALE_BIGDECIMAL, 1)));
            values.put("scale_width", String.valueOf(cropRectWidth.divide(bigImageWidth, SCALE_BIGDECIMAL, 1)));
            values.put("scale_height", String.valueOf(new BigDecimal(rectHeight).divide(bigImageHeight, SCALE_BIGDECIMAL, 1)));
        }
    }

    /**
     * Writes the aesthetic score and its confidence to the image_collection row for the hash; the
     * operation is returned for batching.
     */
    public static ContentProviderOperation buildUpdateAestheticScore(String hash, float aesthetic, float aesPro) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hash:");
        stringBuilder.append(hash);
        stringBuilder.append(" aestheticScore:");
        stringBuilder.append(aesthetic);
        stringBuilder.append(" aesPro:");
        stringBuilder.append(aesPro);
        GalleryLog.debug(TAG, stringBuilder.toString());
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("aesthetic_score", Float.valueOf(aesthetic));
        values.put("confidence_prob", Float.valueOf(aesPro));
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("aes buildUpdateAestheticScore size:");
        stringBuilder2.append(values.size());
        GalleryLog.debug(TAG, stringBuilder2.toString());
        Builder builder = ContentProviderOperation.newUpdate(ImageCollectionFile.URI);
        builder.withValues(values);
        builder.withSelection("hash =?", new String[]{hash});
        stringBuilder2 = new StringBuilder();
        stringBuilder2.append("aes builder toString:");
        stringBuilder2.append(builder.toString());
        GalleryLog.debug(TAG, stringBuilder2.toString());
        return builder.build();
    }

    /**
     * Sets the feature blob, probability and current algorithm version for face idx of
     * extractResult on the merge face row with this hash and face id. feat_poss and body_features
     * are added only when the face table has those columns, and body features only when given.
     */
    public Optional<ContentProviderOperation> buildUpdateFeatures(String hash, String faceId, ExtractResult extractResult, int idx, float[] bodyFeatures) {
        if (extractResult == null) {
            return Optional.empty();
        }
        ContentValues updateValues = new ContentValues();
        updateValues.put("features", DataConvert.putFloat(extractResult.getFaceFeature(idx)));
        updateValues.put("prob", Float.valueOf(extractResult.getFaceProb(idx)));
        if (FaceFile.hasColumn("feat_poss")) {
            updateValues.put("feat_poss", Float.valueOf(extractResult.getFeatPoss(idx)));
        }
        if (FaceFile.hasColumn("body_features") && bodyFeatures != null) {
            updateValues.put("body_features", DataConvert.putFloat(bodyFeatures));
        }
        // Uses the cached version as it stands, so this writes -1 unless getAlgoFeatureVersion has
        // loaded a version first.
        updateValues.put("algo_version", Integer.valueOf(sAlgoFeatureVersion));
        Builder builder = ContentProviderOperation.newUpdate(FACE_URI);
        builder.withValues(updateValues);
        builder.withSelection("hash=? AND face_id=?", new String[]{hash, faceId});
        return Optional.ofNullable(builder.build());
    }

    /**
     * Lists the faces of one image that have no beauty bounder yet, with each face's normalized
     * rect and whether it carries a tag name. The outer Boolean says whether any face has a
     * unique_id. Returns empty for an empty hash, a null cursor, no rows or an SQLiteException.
     */
    public static Optional<Pair<Boolean, List<Pair<Boolean, FaceBounder>>>> querySameHashFaceBounder(String hash, boolean needJudgePersent) {
        List<Pair<Boolean, FaceBounder>> faceBounderList = new ArrayList();
        if (TextUtils.isEmpty(hash)) {
            GalleryLog.warning(TAG, "wrong hash.");
            return Optional.empty();
        }
        Uri uri = ProviderURI.BASE_URI.buildUpon().appendPath("named_album_face").build();
        // With needJudgePersent false, faces whose scale_width*scale_height is 1 or more are left
        // out, i.e. rects covering the whole image.
        String whereClause = FACE_WITHOUT_BEAUTY_BOUNDER_CLAUSE + (needJudgePersent ? "" : " AND scale_width*scale_height <1 ");
        try {
            Cursor cursor = GalleryDatabaseUtils.query(uri, FACE_INFO, whereClause, new String[]{hash}, null);
            boolean hasNamedFace = false;
            if (cursor != null) {
                try {
                    long queryTime = System.currentTimeMillis();
                    while (cursor.moveToNext()) {
                        // Once one row has a unique_id the flag stays true for the remaining rows.
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("unique_id"))) || hasNamedFace) {
                            hasNamedFace = true;
                        } else {
                            hasNamedFace = false;
                        }
                        FaceBounder faceBounder = new FaceBounder();
                        faceBounder.setFaceId(cursor.getInt(cursor.getColumnIndex("_id")));
                        faceBounder.setScaleX(cursor.getFloat(cursor.getColumnIndex("scale_x")));
                        faceBounder.setScaleY(cursor.getFloat(cursor.getColumnIndex("scale_y")));
                        faceBounder.setScaleWidth(cursor.getFloat(cursor.getColumnIndex("scale_width")));
                        faceBounder.setScaleHeight(cursor.getFloat(cursor.getColumnIndex("scale_height")));
                        // The per-face Boolean is true when tag_name is non-empty; the FaceBounder
                        // takes the merge_face _id as its face id.
                        boolean hasTagName = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("tag_name")));
                        faceBounderList.add(new Pair(Boolean.valueOf(hasTagName), faceBounder));
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("1.query the same hash's face and init these faces' cover bounder cost: ");
                    stringBuilder.append(System.currentTimeMillis() - queryTime);
                    stringBuilder.append("ms.");
                    GalleryLog.debug(TAG, stringBuilder.toString());
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } else {
                return Optional.empty();
            }
            cursor.close();
            // No matching faces gives empty instead of a pair with an empty list.
            if (faceBounderList.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(new Pair<>(Boolean.valueOf(hasNamedFace), faceBounderList));
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "wrong sql.");
            return Optional.empty();
        }
    }

    /**
     * Deletes one face row from the merge face table, addressed by hash and face id.
     */
    public ContentProviderOperation buildDeleteFeatures(String hash, String faceId) {
        Builder builder = ContentProviderOperation.newDelete(FACE_URI);
        builder.withSelection("hash=? AND face_id=?", new String[]{hash, faceId});
        return builder.build();
    }

    /**
     * Uses the same -3 tag as handleInvaildTagId, which cleanFaceRecord later deletes.
     */
    public ContentProviderOperation buildUpdateInvalidFaceTagId(String hash, String faceId) {
        Builder builder = ContentProviderOperation.newUpdate(FaceFile.URI);
        builder.withValue("tag_id", "-3");
        builder.withSelection("hash=? AND face_id=?", new String[]{hash, faceId});
        return builder.build();
    }

    /**
     * Counts local or thumbnail-ready unclassified images with a hash; returns 0 when no resolver
     * is available.
     */
    public static int getUnclassifiedImageCount(Context context) {
        if (context == null || context.getContentResolver() == null) {
            GalleryLog.debug(TAG, "this resolver is null");
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), ImageFile.URI, UNCLASSIFY_FILE_WHERE_CLAUSE, null);
    }

    /**
     * Uses GalleryDatabaseUtils' own resolver, so no context is needed.
     */
    public static int getAllUnclassifiedImageCount() {
        return GalleryDatabaseUtils.queryCount(ImageFile.URI, ALL_UNCLASSIFY_FILE_WHERE_CLAUSE, null);
    }

    /**
     * Counts unclassified images whose thumbType is below 2.
     */
    public static int getUnclassifiedWithoutLcdImageCount(Context context) {
        if (context == null) {
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), ImageFile.URI, UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE, null);
    }

    /**
     * The URI alone decides the rows; buildImageList sends no projection or selection.
     */
    public static List<ImageFile> queryImageData(Context context) {
        return buildImageList(context, QUERY_UNCLASSIFIED_FILE_WITH_STORY_ALBUM_URI);
    }

    /**
     * Same as queryImageData but for the cloud variant of the story-album URI.
     */
    public static List<ImageFile> queryCloudImageData(Context context) {
        return buildImageList(context, QUERY_UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM_URI);
    }

    /**
     * True when more than 200 unclassified images belong to a finished story cluster, i.e. more
     * than one 200-row batch of the story-album query.
     */
    public static boolean isNeedClassifyStoryAlbumPhotoCountBigEnough(Context context) {
        boolean isBigEnough = false;
        if (context == null) {
            return false;
        }
        // Appends the story condition to the unclassified clause; its leading " AND" joins the
        // two.
        if (GalleryDatabaseUtils.queryCount(context.getContentResolver(), ImageFile.URI, UNCLASSIFY_FILE_WHERE_CLAUSE.concat(STORY_ALBUM_WHERE_CLAUSE_PLUS), null) > 200) {
            isBigEnough = true;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("query Need Classify Story Album Photo Count is ");
        stringBuilder.append(isBigEnough);
        GalleryLog.debug(TAG, stringBuilder.toString());
        return isBigEnough;
    }

    /**
     * Returns up to 200 images, one per hash, whose image_collection row was written with a
     * version other than the one given, skipping the listed recycleFlag states and the hidden
     * bucket.
     */
    public static List<ImageFile> queryImageDataByHash(Context context, int version) {
        List<ImageFile> imageList = new ArrayList();
        if (context == null) {
            return imageList;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // version is inserted into the SQL text directly, so it has to be a plain integer.
        stringBuilder.append("hash in (select hash from image_collection where version != ");
        stringBuilder.append(version);
        stringBuilder.append(" ) AND (");
        stringBuilder.append("recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND ");
        stringBuilder.append("relative_bucket_id != ");
        stringBuilder.append(HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID);
        String whereClause = stringBuilder.toString();
        Uri.Builder builder = ProviderURI.MERGE_URI.buildUpon();
        builder.appendPath("gallery_media");
        // Here the row limit goes as a "limit" query parameter instead of inside the sort order.
        Uri uri = builder.appendQueryParameter(LIMIT, "0,200").build();
        String[] projections = ImageFile.getProjection();
        Cursor cursor = GalleryDatabaseUtils.query(uri, projections, whereClause, null, null);
        if (cursor != null) {
            try {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("queryImageDataByHash count = ");
                stringBuilder2.append(cursor.getCount());
                GalleryLog.debug(TAG, stringBuilder2.toString());
                // Keeps the first row per hash and drops later duplicates.
                Set<String> hashSet = new HashSet();
                while (cursor.moveToNext()) {
                    String hash = cursor.getString(cursor.getColumnIndex("hash"));
                    if (hashSet.contains(hash)) {
                        StringBuilder stringBuilder3 = new StringBuilder();
                        stringBuilder3.append("queryImageDataByHash: duplicate hash=");
                        stringBuilder3.append(hash);
                        GalleryLog.debug(TAG, stringBuilder3.toString());
                    } else {
                        imageList.add(new ImageFile(cursor));
                        hashSet.add(hash);
                    }
                }
                hashSet.clear();
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } else {
            GalleryLog.debug(TAG, "queryImageDataByHash cursor is null ");
            return imageList;
        }
        cursor.close();
        StringBuilder stringBuilder4 = new StringBuilder();
        stringBuilder4.append("query Need uodate version Story Album Photo Count is ");
        stringBuilder4.append(imageList.size());
        GalleryLog.debug(TAG, stringBuilder4.toString());
        return imageList;
    }

    /**
     * Returns the image's stored subject rects in normalized coordinates, rotated by rotation
     * degrees around the centre; rects with zero or negative width or height are dropped. A
     * missing context, empty hash or null cursor gives an empty list.
     */
    public static List<RectF> getSaliencyRectf(Context context, String hash, int rotation) {
        List<RectF> saliencyRect = new ArrayList(10);
        if (context == null || TextUtils.isEmpty(hash)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getFacesRectf failed hash = ");
            stringBuilder.append(hash);
            GalleryLog.debug(TAG, stringBuilder.toString());
            return saliencyRect;
        }
        Cursor cursor = GalleryDatabaseUtils.query(ImageCollectionFile.URI, ImageCollectionFile.getRectProjections(), "hash=? ", new String[]{hash}, null);
        if (cursor != null) {
            try {
                StringBuilder stringBuilder2;
                while (cursor.moveToNext()) {
                    // Columns are read by position, so the rect projection must keep x, y, width
                    // and height at indexes 1 to 4.
                    String mainRectScaleX = String.valueOf(cursor.getFloat(1));
                    String mainRectScaleY = String.valueOf(cursor.getFloat(2));
                    String mainRectScaleWidth = String.valueOf(cursor.getFloat(3));
                    String mainRectScaleHeight = String.valueOf(cursor.getFloat(4));
                    // Rows with no real area are skipped.
                    if (!(getBigDecimalValue(mainRectScaleWidth) <= 0.0f) && !(getBigDecimalValue(mainRectScaleHeight) <= 0.0f)) {
                        // Right and bottom are x + width and y + height, added as BigDecimals so
                        // e.g. 0.1 + 0.2 gives 0.3 instead of 0.30000001.
                        RectF saliencyShowRect = new RectF(getBigDecimalValue(mainRectScaleX), getBigDecimalValue(mainRectScaleY), new BigDecimal(mainRectScaleX).add(new BigDecimal(mainRectScaleWidth)).floatValue(), new BigDecimal(mainRectScaleY).add(new BigDecimal(mainRectScaleHeight)).floatValue());
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("getSaliencyRectf saliencyPosition ");
                        stringBuilder2.append(saliencyShowRect);
                        GalleryLog.info(TAG, stringBuilder2.toString());
                        if (rotation != 0) {
                            RectF oringinSaliencyRect = new RectF();
                            Matrix matrix = new Matrix();
                            // Rotation about (0.5, 0.5). At 90 degrees a point (x, y) goes to (1 -
                            // y, x), so (0.1, 0.2, 0.3, 0.4) becomes (0.6, 0.1, 0.8, 0.3); mapRect
                            // stores the bounding box of the rotated corners.
                            matrix.setRotate((float) rotation, SCALE, SCALE);
                            matrix.mapRect(oringinSaliencyRect, saliencyShowRect);
                            saliencyRect.add(oringinSaliencyRect);
                        } else {
                            saliencyRect.add(saliencyShowRect);
                        }
                    }
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            cursor.close();
        } else {
            GalleryLog.debug(TAG, "getSaliencyRectf cursor is null");
        }
        return saliencyRect;
    }

    /**
     * Turns an empty string into 0; any other string must be a decimal number, or BigDecimal
     * throws NumberFormatException.
     */
    private static float getBigDecimalValue(String scale) {
        if (TextUtils.isEmpty(scale)) {
            return new BigDecimal(0).floatValue();
        }
        return new BigDecimal(scale).floatValue();
    }

    /**
     * Runs the URI's built-in query and keeps the first row per hash; any exception is logged and
     * the rows read so far are returned.
     */
    private static List<ImageFile> buildImageList(Context context, Uri uri) {
        GalleryLog.debug(TAG, "buildImageList uri:" + uri);
        List<ImageFile> imageList = new ArrayList();
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        Cursor cursor = null;
        try {
            // No projection, selection or order are sent, so the provider behind the URI decides
            // the columns and rows.
            cursor = context.getContentResolver().query(uri, null, null, null);
            if (cursor != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("buildImageList count = ");
                stringBuilder.append(cursor.getCount());
                GalleryLog.debug(TAG, stringBuilder.toString());
                Set<String> hashSet = new HashSet();
                while (cursor.moveToNext()) {
                    String hash = cursor.getString(cursor.getColumnIndex("hash"));
                    if (hashSet.contains(hash)) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("queryImageData: duplicate hash=");
                        stringBuilder2.append(hash);
                        GalleryLog.debug(TAG, stringBuilder2.toString());
                    } else {
                        imageList.add(new ImageFile(cursor));
                        hashSet.add(hash);
                    }
                }
                hashSet.clear();
            }
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryImageData error :");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return imageList;
    }

    /**
     * Groups face rows by the image file path from their _data column, keeping the first row for
     * each hash_faceId pair. With a null context or a query error it returns an empty or partly
     * filled map.
     */
    private static HashMap<String, List<FaceFile>> buildNoExtractFeatureFaces(String whereClause, Context context) {
        HashMap<String, List<FaceFile>> faceFileMap = new HashMap();
        if (context == null) {
            return faceFileMap;
        }
        Cursor cursor = null;
        try {
            // The local_face path joins face and gallery_media, which is why the projection mixes
            // columns of both tables.
            cursor = context.getContentResolver().query(ProviderURI.BASE_URI.buildUpon().appendPath("local_face").build(), PROJECTION_EXTRACT, whereClause, null, null);
            if (cursor != null) {
                Set<String> hashSet = new HashSet();
                // The key joins hash and face id, e.g. "abc_2"; a repeated key is logged and
                // skipped.
                while (cursor.moveToNext()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("hash")));
                    stringBuilder.append("_");
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("face_id")));
                    String hashFaceId = stringBuilder.toString();
                    if (hashSet.contains(hashFaceId)) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("queryNoExtractFeatureFace: duplicate key=");
                        stringBuilder2.append(hashFaceId);
                        GalleryLog.debug(TAG, stringBuilder2.toString());
                    } else {
                        FaceFile info = new FaceFile(cursor);
                        String dataPath = info.getData();
                        // Faces of the same image end up in one list under that image's path.
                        List<FaceFile> list = (List) faceFileMap.get(dataPath);
                        if (list == null) {
                            list = new ArrayList();
                            faceFileMap.put(dataPath, list);
                        }
                        list.add(info);
                        hashSet.add(hashFaceId);
                    }
                }
                hashSet.clear();
            }
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryNoExtractFeatureFace error :");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return faceFileMap;
    }

    /**
     * Selects faces with no features or features from another algorithm version, on local or
     * thumbnail-ready images, with status 0 and 40-long landmarks.
     */
    public static HashMap<String, List<FaceFile>> queryNoExtractFeatureFace(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        // Embeds the cached version; while it is still -1 every face with algo_version other than
        // -1 is selected.
        stringBuilder.append("(features IS NULL OR algo_version != ");
        stringBuilder.append(sAlgoFeatureVersion);
        stringBuilder.append(") AND (local_media_id != -1 OR thumbType >=2)");
        stringBuilder.append(" AND (face_data_status == 0)");
        stringBuilder.append(" AND (length(landmarks) == ");
        stringBuilder.append(FACE_LANDMARKS_LENGTH);
        stringBuilder.append(")");
        return buildNoExtractFeatureFaces(stringBuilder.toString(), context);
    }

    /**
     * Like queryNoExtractFeatureFace but ignores the algorithm version and only asks for faces
     * whose features are missing.
     */
    public static HashMap<String, List<FaceFile>> queryNeedExtractFeatureFace(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(features IS NULL) AND (local_media_id != -1 OR thumbType >=2)");
        stringBuilder.append(" AND (face_data_status == 0)");
        stringBuilder.append(" AND (length(landmarks) == ");
        stringBuilder.append(FACE_LANDMARKS_LENGTH);
        stringBuilder.append(")");
        return buildNoExtractFeatureFaces(stringBuilder.toString(), context);
    }

    /**
     * Selects faces without a beauty bounder on local or thumbnail-ready images, skipping
     * photo_type 3 and faces whose landmarks are 0 or not 40 long.
     */
    public static HashMap<String, List<FaceFile>> queryNoBeautyFace(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(beauty_bounder IS NULL) AND (local_media_id != -1 OR thumbType >=2)");
        stringBuilder.append(" AND (face_data_status == 0)");
        stringBuilder.append(" AND merge_face.photo_type!=3 ");
        stringBuilder.append("AND merge_face.landmarks!=0 ");
        stringBuilder.append(" AND (length(merge_face.landmarks) == ");
        stringBuilder.append(FACE_LANDMARKS_LENGTH);
        stringBuilder.append(") ");
        return buildNoBeautyFaces(stringBuilder.toString(), context);
    }

    /**
     * Resets beauty data on faces whose rect covers the whole image (area 1 or more) and that have
     * a bounder longer than 6 characters. Faces without a unique_id get only the reset; faces with
     * one also get dirty 2 and is_cloud 1.
     */
    public static void updateOldTagFaceWrongBounder() {
        ContentValues updateValues = new ContentValues();
        // The text "null" is what FACE_WITHOUT_BEAUTY_BOUNDER_CLAUSE matches, so reset faces are
        // picked up again by querySameHashFaceBounder.
        updateValues.put("beauty_bounder", "null");
        updateValues.put("beauty_score", Integer.valueOf(0));
        Uri GALLERY_FACE_URI = GalleryFace.URI;
        String beautybounderWhere = "scale_width * scale_height >= 1 AND length(beauty_bounder) > 6 ";
        GalleryDatabaseUtils.update(GALLERY_FACE_URI, updateValues, beautybounderWhere + " AND (unique_id is NULL OR unique_id='') ", null);
        // updateValues is reused, so the second update writes the bounder reset together with
        // dirty and is_cloud.
        updateValues.put("dirty", Integer.valueOf(2));
        updateValues.put("is_cloud", Integer.valueOf(1));
        GALLERY_FACE_URI = GalleryFace.URI;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(beautybounderWhere);
        stringBuilder.append(" AND unique_id is NOT NULL AND unique_id !='' ");
        GalleryDatabaseUtils.update(GALLERY_FACE_URI, updateValues, stringBuilder.toString(), null);
    }

    /**
     * Same grouping as buildNoExtractFeatureFaces but over local_cloud_face with the cover
     * projection, which includes the scale columns.
     */
    private static HashMap<String, List<FaceFile>> buildNoBeautyFaces(String whereClause, Context context) {
        HashMap<String, List<FaceFile>> faceFileMap = new HashMap();
        if (context == null) {
            return faceFileMap;
        }
        Cursor cursor = null;
        try {
            // Any exception is logged and the partly built map is returned.
            cursor = context.getContentResolver().query(ProviderURI.BASE_URI.buildUpon().appendPath("local_cloud_face").build(), PROJECTION_PORTRAIT_COVER, whereClause, null, null);
            if (cursor != null) {
                Set<String> hashSet = new HashSet();
                while (cursor.moveToNext()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("hash")));
                    stringBuilder.append("_");
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("face_id")));
                    String hashFaceId = stringBuilder.toString();
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("current hash_faceId:");
                    stringBuilder2.append(hashFaceId);
                    GalleryLog.debug(TAG, stringBuilder2.toString());
                    if (hashSet.contains(hashFaceId)) {
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("queryNoBeautyFace: duplicate key=");
                        stringBuilder2.append(hashFaceId);
                        GalleryLog.debug(TAG, stringBuilder2.toString());
                    } else {
                        FaceFile faceFile = new FaceFile(cursor);
                        String dataPath = faceFile.getData();
                        List<FaceFile> faceList = (List) faceFileMap.get(dataPath);
                        if (faceList == null) {
                            faceList = new ArrayList();
                            faceFileMap.put(dataPath, faceList);
                        }
                        faceList.add(faceFile);
                        hashSet.add(hashFaceId);
                    }
                }
                hashSet.clear();
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "build beauty faces sql failed.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "build beauty faces sql failed.");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return faceFileMap;
    }

    /**
     * Reads up to faceCountLimit feature blobs for one tag and returns the 256-long ones keyed 0,
     * 1, 2, ... in read order; the keys stay consecutive even when rows are skipped.
     */
    public static HashMap<Integer, ArrayList<Float>> queryFaceInfoWithoutCenterFeature(Context context, String tagId, int faceCountLimit) {
        HashMap<Integer, ArrayList<Float>> faceFeatureList = new HashMap();
        if (context == null) {
            return faceFeatureList;
        }
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("0,");
            stringBuilder.append(faceCountLimit);
            // The "0,N" limit goes as a query parameter and the tag is bound as a selection
            // argument.
            cursor = context.getContentResolver().query(ProviderURI.BASE_URI.buildUpon().appendPath("local_face_feature").appendQueryParameter(LIMIT, stringBuilder.toString()).build(), null, " tag_id = ? ", new String[]{tagId}, null);
            if (cursor != null) {
                int faceIndex = 0;
                while (cursor.moveToNext()) {
                    // Column 0 is taken as the feature blob, so the local_face_feature path must
                    // return it first.
                    float[] features = DataConvert.getFloat(cursor.getBlob(0));
                    // Vectors of any other length are reported and left out.
                    if (features.length == 256) {
                        ArrayList<Float> featuresList = DataConvert.getListFromArray(features);
                        faceFeatureList.put(Integer.valueOf(faceIndex), featuresList);
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("calculate center features: current features's length=");
                        stringBuilder2.append(featuresList.size());
                        GalleryLog.debug(TAG, stringBuilder2.toString());
                        faceIndex++;
                    } else {
                        GalleryLog.warnToDfs("VISION_SERVICE", TAG, "wrong features, tagId:" + tagId);
                    }
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "query faceInfo sql failed.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "query faceInfo failed.");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return faceFeatureList;
    }

    /**
     * Counts faces matching UNCLUSTER_FILE_WHERE_CLAUSE through COUNT(tag_id); a null context
     * gives 0.
     */
    public static int getCountFaceUnCluster(Context context) {
        if (context == null) {
            return 0;
        }
        return GalleryDatabaseUtils.queryInt(context.getContentResolver(), FaceFile.URI, new String[]{"COUNT( tag_id )"}, UNCLUSTER_FILE_WHERE_CLAUSE, null);
    }

    /**
     * Same count as getCountFaceUnCluster but through GalleryDatabaseUtils' own resolver.
     */
    public static int getFaceUnClusterCount() {
        return GalleryDatabaseUtils.queryCount(FaceFile.URI, UNCLUSTER_FILE_WHERE_CLAUSE, null);
    }

    /**
     * Reads unclustered faces in pages of 100 until a page yields fewer than 100 kept rows or the
     * query returns null; faces with an empty feature blob are logged and left out.
     */
    public List<FaceFile> allClusterQueryUnClusteredFaceFileData(boolean incrementalCluster) {
        List<FaceFile> fileDataList = new ArrayList();
        // Incremental runs take only -1 faces; a full run also takes -2 faces and requires
        // face_data_status 0.
        String whereClause = incrementalCluster ? UNCLUSTER_FILE_WHERE_CLAUSE : ALL_UNCLUSTER_FILE_WHERE_CLAUSE;
        int offsetCount = 0;
        while (true) {
            Uri.Builder builder = FaceFile.URI.buildUpon();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(offsetCount);
            stringBuilder.append(",100");
            // The page is selected by the "offset,100" limit parameter, e.g. "200,100" for the
            // third page.
            Uri uri = builder.appendQueryParameter(LIMIT, stringBuilder.toString()).build();
            Cursor cursor = null;
            int ret = 0;
            try {
                cursor = this.mContext.getContentResolver().query(uri, FaceFile.getProjection(), whereClause, null, null);
                if (cursor == null) {
                    break;
                }
                ret = 0;
                while (cursor.moveToNext()) {
                    // Only rows that decode to a non-empty vector are added and counted in ret.
                    float[] features = DataConvert.getFloat(cursor.getBlob(cursor.getColumnIndex("features")));
                    if (features.length == 0) {
                        GalleryLog.info(TAG, "wrong features.");
                    } else {
                        fileDataList.add(new FaceFile(cursor));
                        ret++;
                    }
                }
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "query face failed.");
            } finally {
                com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
            }
            // A short page means the end was reached; an exception leaves ret at the count before
            // the failure, which also ends the loop.
            if (ret < PER_QUERY_FACE_FEATURE_NUM) {
                return fileDataList;
            }
            offsetCount += PER_QUERY_FACE_FEATURE_NUM;
        }
        return fileDataList;
    }

    /**
     * Loads tag ids offset..offset+limit-1 in ascending order, then collects their user-confirmed
     * faces into faceRawList grouped by tag, stopping once remainFace faces are collected. Returns
     * the face count, or 0 for a negative offset, non-positive limit or null map.
     */
    public int queryClusteredData(int offset, int limit, HashMap<String, List<FaceFile>> faceRawList, int remainFace) {
        if (offset < 0 || limit <= 0 || faceRawList == null) {
            return 0;
        }
        ArrayList<String> tagList = new ArrayList();
        Cursor cursor = null;
        int faceCount = 0;
        try {
            Context context = this.mContext;
            Uri uri = TagFile.URI;
            String[] projection = new String[1];
            projection[0] = "tag_id";
            StringBuilder stringBuilder = new StringBuilder();
            // Offset and limit ride inside the sort order, e.g. "tag_id ASC LIMIT 20, 10".
            stringBuilder.append("tag_id ASC LIMIT ");
            stringBuilder.append(offset);
            stringBuilder.append(", ");
            stringBuilder.append(limit);
            cursor = context.getContentResolver().query(uri, projection, null, null, stringBuilder.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    tagList.add(cursor.getString(0));
                }
            }
            // Starts from 0; the faces already in faceRawList are not counted.
            faceCount = calculateTotalFaceNum(tagList, faceRawList, remainFace, 0);
        } catch (RuntimeException e) {
            GalleryLog.debug(TAG, "query tag face failed.");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return faceCount;
    }

    /**
     * For each tag, pages through its faces in steps of 100 and appends them to faceRawList; the
     * total is checked only after a whole tag is read, so it can go past remainFace. Example:
     * remainFace 150, tag A has 100 faces and tag B 80 gives 180, and later tags are not queried.
     */
    private int calculateTotalFaceNum(ArrayList<String> tagList, HashMap<String, List<FaceFile>> faceRawList, int remainFace, int totalFaceNum) {
        int totalFace = totalFaceNum;
        int size = tagList.size();
        for (int i = 0; i < size; i++) {
            int offset = 0;
            while (true) {
                Uri.Builder builder = FaceFile.URI.buildUpon();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(offset);
                stringBuilder.append(",100");
                Uri uri = builder.appendQueryParameter(LIMIT, stringBuilder.toString()).build();
                Cursor cursor = null;
                int ret = 0;
                try {
                    // Only faces with a feature blob, user_operation not 0 and status 0 for this
                    // tag are read.
                    cursor = this.mContext.getContentResolver().query(uri, FaceFile.getProjection(), "features IS NOT NULL AND LENGTH(features) != 0 AND user_operation != 0 AND face_data_status == 0 AND tag_id = ?", new String[]{tagList.get(i)}, null, null);
                    if (cursor == null) {
                        break;
                    }
                    while (cursor.moveToNext()) {
                        FaceFile faceFile = new FaceFile(cursor);
                        String tagId = faceFile.getTagId();
                        // Groups by the tag id read from the row, creating the list the first time
                        // a tag appears.
                        List<FaceFile> tagFaceList = (List) faceRawList.get(tagId);
                        if (tagFaceList == null) {
                            tagFaceList = new ArrayList();
                            faceRawList.put(tagId, tagFaceList);
                        }
                        tagFaceList.add(faceFile);
                        totalFace++;
                        ret++;
                    }
                } catch (RuntimeException e) {
                    GalleryLog.error(TAG, "query merge face failed.");
                } finally {
                    com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
                }
                // Fewer than 100 rows ends this tag's paging; a null cursor breaks out even
                // earlier.
                if (ret < PER_QUERY_FACE_FEATURE_NUM) {
                    break;
                }
                offset += PER_QUERY_FACE_FEATURE_NUM;
            }
            // Returning here skips the remaining tags in tagList.
            if (totalFace >= remainFace) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(" query total face : ");
                stringBuilder2.append(totalFace);
                GalleryLog.debug(TAG, stringBuilder2.toString());
                return totalFace;
            }
        }
        return totalFace;
    }

    /**
     * Adds the same tag_id and group_tag to the tag table and to the gallery face album table, one
     * insert after the other.
     */
    public void insertTagFile(String tagId, String groupTag) {
        ContentValues values = new ContentValues();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("insert tagId:");
        stringBuilder.append(tagId);
        stringBuilder.append(" groupTagvalue:");
        stringBuilder.append(groupTag);
        GalleryLog.debug(TAG, stringBuilder.toString());
        values.put("tag_id", tagId);
        values.put("group_tag", groupTag);
        // values is cleared and refilled afterwards so the second insert carries only these two
        // columns.
        GalleryDatabaseUtils.insert(this.mContext.getContentResolver(), TagFile.URI, values);
        values.clear();
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("insert merge tagId:");
        stringBuilder2.append(tagId);
        stringBuilder2.append(" groupTagvalue:");
        stringBuilder2.append(groupTag);
        GalleryLog.debug(TAG, stringBuilder2.toString());
        values.put("tag_id", tagId);
        values.put("group_tag", groupTag);
        // Runs even if the first insert did not add a row; the two inserts are not in one
        // transaction here.
        GalleryDatabaseUtils.insert(this.mContext.getContentResolver(), GalleryFaceAlbum.URI, values);
    }

    /**
     * Like insertTagFile, but the tag table row also gets the center feature blob and the cached
     * algorithm version; the album row gets only tag_id and group_tag.
     */
    public void insertTagFileForCenterFeatures(String tagId, String groupTag, float[] centerFeatures) {
        ContentValues values = new ContentValues();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("insert tag tagId:");
        stringBuilder.append(tagId);
        stringBuilder.append(" groupTag:");
        stringBuilder.append(groupTag);
        GalleryLog.debug(TAG, stringBuilder.toString());
        values.put("tag_id", tagId);
        values.put("group_tag", groupTag);
        // Stored with the cached version, which is -1 if getAlgoFeatureVersion has not loaded one.
        values.put("center_features", DataConvert.putFloat(centerFeatures));
        values.put("center_features_version", Integer.valueOf(sAlgoFeatureVersion));
        GalleryDatabaseUtils.insert(this.mContext.getContentResolver(), TagFile.URI, values);
        values.clear();
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("insert merge_tag tagId:");
        stringBuilder2.append(tagId);
        stringBuilder2.append(" groupTag:");
        stringBuilder2.append(groupTag);
        GalleryLog.debug(TAG, stringBuilder2.toString());
        values.put("tag_id", tagId);
        values.put("group_tag", groupTag);
        GalleryDatabaseUtils.insert(this.mContext.getContentResolver(), GalleryFaceAlbum.URI, values);
    }

    /**
     * Replaces the center features and their version on the tag row with this tag_id.
     */
    public void updateTagFileForCenterFeatures(String tagId, float[] centerFeatures) {
        ContentValues values = new ContentValues();
        values.put("center_features", DataConvert.putFloat(centerFeatures));
        values.put("center_features_version", Integer.valueOf(sAlgoFeatureVersion));
        GalleryDatabaseUtils.update(this.mContext.getContentResolver(), TagFile.URI, values, "tag_id=?", new String[]{tagId});
    }

    /**
     * Sets tag_id on the face row and, for most tags, on the matching gallery face row too; it
     * does nothing when any argument is null.
     */
    public void updateFaceTagId(String hash, String faceId, String tagId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateFaceTagId: hash=");
        stringBuilder.append(hash);
        stringBuilder.append(", faceId=");
        stringBuilder.append(faceId);
        stringBuilder.append(", tagId=");
        stringBuilder.append(tagId);
        GalleryLog.debug(TAG, stringBuilder.toString());
        if (hash != null && faceId != null && tagId != null) {
            ContentValues values = new ContentValues();
            values.put("tag_id", tagId);
            GalleryDatabaseUtils.update(this.mContext.getContentResolver(), FaceFile.URI, values, "hash = ? AND face_id = ?", new String[]{hash, faceId});
            // The gallery face row is left alone for tag -2 and when it already has a valid tag
            // id.
            if (!("-2".equals(tagId) || GalleryFace.hasValidTagId(hash, faceId))) {
                values.clear();
                values.put("tag_id", tagId);
                // For a cloud face joining a named album, the row is also flagged dirty 1 and
                // is_cloud 1.
                if (GalleryFace.isCloudGalleryFace(hash) && GalleryFaceAlbum.isNamedFaceAlbum(tagId)) {
                    values.put("dirty", Integer.valueOf(1));
                    values.put("is_cloud", Integer.valueOf(1));
                }
                // The selection excludes is_cloud = 1 rows, so gallery face rows already flagged
                // as cloud are not changed.
                GalleryDatabaseUtils.update(this.mContext.getContentResolver(), GalleryFace.URI, values, "hash = ? AND face_id = ? AND is_cloud != 1", new String[]{hash, faceId});
            }
        }
    }

    /**
     * Sends the whole list to the gallery provider authority in one call and returns its results.
     * An empty array comes back both when there is nothing to run and when the batch throws, so
     * callers cannot tell the two apart by the result.
     */
    public static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] contentProviderResultArr;
        ContentProviderResult[] contentProviderResultArr2 = new ContentProviderResult[0];
        // A null or empty list is never sent to the resolver.
        if (operations == null || operations.isEmpty()) {
            contentProviderResultArr = contentProviderResultArr2;
            GalleryLog.debug(TAG, "applyBatch fail, operations null or is empty");
            return contentProviderResultArr;
        }
        // A null context falls back to the global gallery context instead of failing.
        if (context == null) {
            GalleryLog.debug(TAG, "applyBatch context is null");
            context = GalleryUtils.getContext();
        }
        try {
            GalleryLog.debug(TAG, "DbUtils applyBatch");
            // If one operation throws, the exception is caught below and no partial results are
            // returned.
            contentProviderResultArr = context.getContentResolver().applyBatch("com.huawei.gallery.provider", operations);
            return contentProviderResultArr;
        } catch (Exception e) {
            contentProviderResultArr = contentProviderResultArr2;
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("applyBatch exception, msg:");
            stringBuilder2.append(e.getClass().getName());
            GalleryLog.debug(TAG, stringBuilder2.toString());
            return contentProviderResultArr;
        }
    }

    /**
     * Clears the list after the batch whatever the outcome, so the caller can refill it; a null
     * list is ignored.
     */
    public static void applyBatchWithClear(Context context, ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            applyBatch(context, operations);
            operations.clear();
        }
    }

    /**
     * Returns the subset of hashGroups that already has rows behind uri; an empty input or a query
     * error gives an empty set.
     */
    private static Set<String> getExistedHashes(Context context, Uri uri, Set<String> hashGroups) {
        if (context == null) {
            GalleryLog.debug(TAG, "getExistedHashes context is null");
            context = GalleryUtils.getContext();
        }
        Set<String> ret = new HashSet();
        // Returning early also avoids building "hash IN ()", which is not valid SQL.
        if (hashGroups == null || hashGroups.size() == 0) {
            return ret;
        }
        StringBuilder selection = new StringBuilder();
        // Each hash is quoted and comma-separated, e.g. {a, b} gives "hash IN ('a','b')".
        selection.append("hash IN (");
        for (String hash : hashGroups) {
            selection.append("'").append(hash).append("'").append(",");
        }
        // Drops the trailing comma left by the loop.
        selection.deleteCharAt(selection.lastIndexOf(","));
        selection.append(")");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"hash"}, selection.toString(), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            GalleryLog.error(TAG, "getExistedHashes: query hash exeption.");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return ret;
    }

    /**
     * Checks against the merge face table.
     */
    public static Set<String> getExistedFaceHashes(Context context, Set<String> hashGroups) {
        return getExistedHashes(context, FACE_URI, hashGroups);
    }

    /**
     * Checks against the image_collection table.
     */
    public static Set<String> getExistedImageCollectionHashes(Context context, Set<String> hashGroups) {
        return getExistedHashes(context, ImageCollectionFile.URI, hashGroups);
    }

    /**
     * Deletes image_collection and face rows whose hash no longer matches an image in
     * gallery_media.
     */
    public void cleanDeletedRecord() {
        GalleryDatabaseUtils.delete(this.mContext.getContentResolver(), ImageCollectionFile.URI, "hash NOT IN (SELECT hash FROM gallery_media WHERE media_type = 1 AND hash NOT NULL) ", null);
        GalleryDatabaseUtils.delete(this.mContext.getContentResolver(), FaceFile.URI, "hash NOT IN (SELECT hash FROM gallery_media WHERE media_type = 1 AND hash NOT NULL) ", null);
    }

    /**
     * Deletes every face tagged -3, the tag given to faces that were not matched on re-detection
     * or were marked invalid.
     */
    public void cleanFaceRecord() {
        GalleryDatabaseUtils.delete(this.mContext.getContentResolver(), FaceFile.URI, "tag_id=?", new String[]{"-3"});
    }

    /**
     * Deletes tags that no face other than -3 faces refers to.
     */
    public void cleanTagRecord() {
        GalleryDatabaseUtils.delete(this.mContext.getContentResolver(), TagFile.URI, TAG_DELETE_WHERE_CLAUSE, null);
    }

    /**
     * Adds a category_id update for the gallery_media row with this hash and path; a null list is
     * logged and left unchanged.
     */
    public static void addUpdateCategoryIdOperation(ArrayList<ContentProviderOperation> operations, String hash, String path, int categoryId) {
        if (operations == null) {
            GalleryLog.debug(TAG, "addUpdateCategoryIdOperation operations is null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("category_id", Integer.valueOf(categoryId));
        String[] whereArg = new String[]{hash, path};
        Builder builder = ContentProviderOperation.newUpdate(GalleryMedia.URI);
        builder.withSelection("hash = ? AND _data = ?", whereArg);
        builder.withValues(values);
        operations.add(builder.build());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("addUpdateCategoryIdOperation operations size:");
        stringBuilder.append(operations.size());
        GalleryLog.debug(TAG, stringBuilder.toString());
    }

    /**
     * Stores versionCode as process_state on the video story rows with this hash and logs how many
     * rows changed.
     */
    public static void updateFinishVersion(Context context, String hash, int versionCode) {
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("process_state", Integer.valueOf(versionCode));
        int updateCount = GalleryDatabaseUtils.update(context.getContentResolver(), VideoAiStoryColumn.URI, values, "hash = ?", new String[]{hash});
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("updateFinishVersion updateCount:");
        stringBuilder.append(updateCount);
        GalleryLog.debug(TAG, stringBuilder.toString());
    }

    /**
     * Counts rows with the given hash behind any URI; a null context gives 0.
     */
    public static int getStoryCount(Context context, Uri uri, String hash) {
        String selection = "hash = ?";
        if (context == null) {
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), uri, selection, new String[]{hash});
    }

    /**
     * Loads the feature algorithm version once and caches it; the static method and the inner
     * block both lock DbUtils.class, so concurrent first calls create only one extractor at a
     * time.
     */
    public static synchronized int getAlgoFeatureVersion(Context context) {
        int i;
        synchronized (DbUtils.class) {
            // While the cache still holds -1 every call asks the engine again, so a failed load is
            // retried on the next call.
            if (sAlgoFeatureVersion == DEFAULT_ALGO_VERSION) {
                try {
                    FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
                    int ret;
                    try {
                        // The extractor is released even if getVersion throws.
                        ret = extractor.getVersion();
                    } finally {
                        extractor.release();
                    }
                    // A returned 101 or -1 is not cached, so the next call queries again.
                    if (ret != 101 && ret != DEFAULT_ALGO_VERSION) {
                        sAlgoFeatureVersion = ret;
                    }
                } catch (Exception e) {
                    GalleryLog.debug(TAG, "AiEngine is error,can't get version.");
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getAlgoFeatureVersion ");
            stringBuilder.append(sAlgoFeatureVersion);
            GalleryLog.info(TAG, stringBuilder.toString());
            i = sAlgoFeatureVersion;
        }
        return i;
    }

    /**
     * Returns the cover face rect of a group tag as [x, y, width, height]. The Boolean is true
     * only when a valid beauty bounder replaced the scale columns; with no row the list is empty
     * and the flag false.
     */
    public static Pair<Boolean, List<Float>> getCoverFaceByGroupTag(String groupTag) {
        boolean isValidCover = false;
        List<Float> bounderList = new ArrayList();
        Uri uri = ProviderURI.BASE_URI.buildUpon().appendPath("cover_face_bounder").build();
        // The group tag goes only as a selection argument; no selection string is given here.
        Cursor cursor = GalleryDatabaseUtils.query(uri, null, null, new String[]{groupTag}, null);
        float scaleX;
        float scaleY;
        float scaleWidth;
        float scaleHeight;
        if (cursor != null) {
            try {
                // Only the first row is read.
                if (cursor.moveToNext()) {
                    scaleX = cursor.getFloat(cursor.getColumnIndex("scale_x"));
                    scaleY = cursor.getFloat(cursor.getColumnIndex("scale_y"));
                    scaleWidth = cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    scaleHeight = cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    String bounder = cursor.getString(cursor.getColumnIndex("beauty_bounder"));
                    // A valid bounder is split on commas and its first four values replace the
                    // scale columns; a value that does not parse becomes 0.
                    if (GalleryFace.isValidBeautyBounder(bounder)) {
                        String[] bounders = bounder.split(",");
                        scaleX = Utils.parseFloatSafely(bounders[0], 0.0f);
                        scaleY = Utils.parseFloatSafely(bounders[1], 0.0f);
                        scaleWidth = Utils.parseFloatSafely(bounders[2], 0.0f);
                        scaleHeight = Utils.parseFloatSafely(bounders[3], 0.0f);
                        isValidCover = true;
                    }
                    bounderList.add(Float.valueOf(scaleX));
                    bounderList.add(Float.valueOf(scaleY));
                    bounderList.add(Float.valueOf(scaleWidth));
                    bounderList.add(Float.valueOf(scaleHeight));
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The cursor is closed before returning on the normal path; on an exception it is closed
        // in the catch and the exception rethrown.
        return new Pair(Boolean.valueOf(isValidCover), bounderList);
    }

    /**
     * Despite its name it returns delete operations, one per non-empty group_tag in the tag table
     * that merge_tag does not contain; the caller has to apply them.
     */
    public static ArrayList<ContentProviderOperation> getFaceGroupTagList() {
        ArrayList<ContentProviderOperation> deleteOperationList = new ArrayList();
        // The subquery compares with merge_tag, so tags whose group is still present there are
        // kept.
        Cursor cursor = GalleryDatabaseUtils.query(TagFile.URI, new String[]{"group_tag"}, " group_tag not in ( select distinct group_tag from merge_tag ) ", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String groupTag = cursor.getString(0);
                    if (!TextUtils.isEmpty(groupTag)) {
                        deleteOperationList.add(buildDeleteTagFile(groupTag));
                    }
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return deleteOperationList;
    }

    /**
     * Deletes every tag row with this group_tag.
     */
    private static ContentProviderOperation buildDeleteTagFile(String groupTag) {
        Builder builder = ContentProviderOperation.newDelete(TagFile.URI);
        builder.withSelection("group_tag =? ", new String[]{groupTag});
        return builder.build();
    }

    /**
     * True when two normalized positions differ by less than 0.01 in either direction; 0.30 and
     * 0.305 match, 0.30 and 0.32 do not.
     */
    private static boolean calcScaleDiff(float scaleX, float oriScale) {
        float minuend;
        float subtrahend;
        if (scaleX > oriScale) {
            minuend = scaleX;
            subtrahend = oriScale;
        } else {
            minuend = oriScale;
            subtrahend = scaleX;
        }
        if (minuend - subtrahend < SCALE_DIFF) {
            return true;
        }
        return false;
    }

    // A face is invalid if its aspect ratio is too extreme, it is too small for the source image size,
    // or the source image size itself is invalid.
    private static boolean isFaceInvalid(int faceWidth, int faceHeight, float srcImagWidth, float srcImageHeight) {
        // Example: in a 1000x800 image a 30x50 face is invalid because 30 is below 40, while in a
        // 400x300 image a 20x20 face passes because only 16 is required there.
        return faceWidth > FACE_WIDTH_HEIGHT_MULTIPLE * faceHeight || faceHeight > FACE_WIDTH_HEIGHT_MULTIPLE * faceWidth
                || (srcImagWidth >= 500.0f && srcImageHeight >= 500.0f && (faceWidth < FACE_MIN_WIDTH_HEIGHT || faceHeight < FACE_MIN_WIDTH_HEIGHT))
                || ((srcImagWidth < 500.0f || srcImageHeight < 500.0f) && (faceWidth < FACE_ORI_MIN_WIDTH_HEIGHT || faceHeight < FACE_ORI_MIN_WIDTH_HEIGHT))
                || srcImagWidth <= 0.0f || srcImageHeight <= 0.0f;
    }
}
