/*
 * Serves card-widget data requests and pushes gallery changes out to a separate card provider.
 * queryPhotoInfo routes each request by the second path segment of its uri to a builder that runs
 * gallery, face, story or MediaStore queries. Each builder copies its results into an in-memory
 * MatrixCursor whose column order is fixed by one of the projection constants, so every row array
 * must keep that order. On the outbound side, ContentResolver update and query calls on the HM
 * uris are wrapped behind a uri legality check. notifyDataModified packs portrait-album edits into
 * ContentValues and sends them from one worker thread held by a lazily created singleton.
 */
package com.android.gallery3d.gadget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.FaImageDownloadManager;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.google.gson.Gson;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.StoryAlbumStyleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * photo manager.
 */

public class FACardManager {
    public static final int CHOOSE_IMAGE = 1;
    public static final int CHOOSE_ALBUM = 2;

    /**
     * Action codes for notifyDataModified; each code is also the data_modified_type value that the
     * matching deal method sends to DATA_MODIFIED_URI.
     */
    public static final int REMOVE_PORTRAIT_ALBUM = 1;
    public static final int REMOVE_PHOTO_FROM_PORTRAIT_ALBUM = 2;
    public static final int RENAME_PORTRAIT_ALBUM = 3;
    public static final int INSTEAD_PORTRAIT_ALBUM_COVER = 4;
    public static final int ADD_PHOTO_TO_PORTRAIT_ALBUM = 5;
    public static final int COMBINE_PORTRAIT_ALBUM = 8;
    public static final int CLOUD_SYNC_MODIFY_PORTRAIT_DATA = 9;
    public static final int OPEN_MOBILE_NETWORK_SYNC = 10;
    public static final int CLEAR_NOT_IN_NORMAL_FACE = 11;

    public static final long REFRESH_INTERVAL_TEN = 10 * 1000;
    public static final long REFRESH_INTERVAL_FIFTEEN = 15 * 1000;
    public static final long REFRESH_INTERVAL_FIVE = 5 * 1000;
    /**
     * Used as the column name of the lock flag in query results and as the ContentValues key in
     * updateAppLockStatus.
     */
    public static final String IS_LOCK = "isLock";
    public static final String HM_PROVIDER_HEADER = "default_pic";
    public static final String LOCAL_MEDIA_ID = "local_media_id";
    public static final String ARGS = "args";
    public static final String CHOOSE_TYPE = "chooseType";
    public static final String CARD_TYPE = "card_type";
    public static final String FORM_ID = "form_id";
    public static final String CARD_PALY_ALBUM_ID = "card_play_album_id";
    public static final String FACARD_MEDIA_INFO_TABLE = "form_card_media_info";
    public static final String FACARD_INFO_TABLE = "form_card_info";

    /**
     * Orders story rows for the raw story query: rows whose album_type is 2 sort by generatedtime,
     * all others by their earliest date taken, and rawQueryCoverInfo sorts on this alias
     * descending.
     */
    private static final String SORT_KEY =
            "(CASE when album_type = 2 then generatedtime ELSE min_datetaken END) as sort_key ";
    /**
     * Column list for the raw story join. It ends with SORT_KEY and that constant's trailing
     * space, so the FROM clause can be appended directly; story columns are qualified with
     * t_story_album because gallery_media is joined in.
     */
    private static final String RAW_RETURN_HIGHLIGHT_PROJECTION_CLOUD = "local_media_id, relative_bucket_id, "
            + "bucket_id, mime_type, _data, orientation, showDateToken,date_modified, _display_name, _id, "
            + "thumbType, uniqueId, t_story_album.story_id, hash, t_story_album.cluster_sub_type, "
            + "t_story_album.date, t_story_album.name, min_datetaken, max_datetaken, " + SORT_KEY;
    /**
     * Columns of the cursor built by queryAlbumPhotoInfo. getQueryResultList fills fourteen values
     * in exactly this order, and RETURN_LOCAL_MEDIA_ID_INDEX (2) and RETURN_DATA_INDEX (5) point
     * into it.
     */
    private static final String[] RETURN_PROJECTION = new String[]{
            "bucket_id", "bucket_display_name", "local_media_id",
            "relative_bucket_id", "mime_type", "_data",
            "orientation", "expand", "face_info", "first_query_args",
            "second_query_args", "third_query_args", "showDateToken", "date_modified"};
    /**
     * Columns for portrait, group and single cloud photo results: RETURN_PROJECTION plus thumbType
     * and uniqueId. addItemInfoToResult, addCoverImageToResult and copyFirstImageToResult must
     * each list sixteen values in this order.
     */
    private static final String[] RETURN_PROJECTION_CLOUD = new String[]{"bucket_id",
            "bucket_display_name", "local_media_id",
            "relative_bucket_id", "mime_type", "_data",
            "orientation", "expand", "face_info", "first_query_args",
            "second_query_args", "third_query_args", "showDateToken", "date_modified",
            "thumbType", "uniqueId"};
    /**
     * Columns for story cover results. addHighlightInfoToResult fills twenty-one values in this
     * order, with featured_styled_key at index 19 left empty until a featured entry sets it.
     */
    private static final String[] RETURN_HIGHLIGHT_PROJECTION_CLOUD = new String[]{
            "bucket_id", "bucket_display_name", "local_media_id",
            "relative_bucket_id", "mime_type", "_data",
            "orientation", "expand", "face_info", "first_query_args",
            "second_query_args", "third_query_args", "showDateToken", "date_modified",
            "thumbType", "uniqueId", "story_id",
            "story_date", "story_name",
            "featured_styled_key", "story_style"};
    /**
     * Gallery columns read by the hash and uniqueId lookups; thumbType and uniqueId are added to
     * QUERY_ALBUM_PROJECTION because the cloud row builders copy them out.
     */
    private static final String[] QUERY_ALBUM_PROJECTION_CLOUD = new String[]{"local_media_id",
            "relative_bucket_id", "bucket_id", "mime_type",
            "_data", "orientation", "showDateToken", "date_modified",
            "_display_name", "_id", "thumbType", "uniqueId"};
    /**
     * Gallery columns for queryAlbumPhotoInfo, which copies no cloud fields.
     */
    private static final String[] QUERY_ALBUM_PROJECTION = new String[]{"local_media_id",
            "relative_bucket_id", "bucket_id", "mime_type",
            "_data", "orientation", "showDateToken", "date_modified",
            "_display_name", "_id"};
    public static final String UPDATE_APP_LOCK_STATUS = "updateAppLock";

    /**
     * Authority of the card provider that callHmPhotos and queryHmPhotos talk to; the HM uris
     * below are endpoints under it.
     */
    public static final Uri HM_BASE_URI = Uri.parse("content://com.huawei.photosHm.provider/");

    public static final Uri UPDATE_FOR_TEMP_CARD = Uri.withAppendedPath(HM_BASE_URI, "updateForTempCard");
    public static final Uri UPDATE_FROM_ANDROID_URI = Uri.withAppendedPath(HM_BASE_URI, "updateFromAndroid");
    public static final Uri LCD_DOWNLOAD_COMPLETE_URI = Uri.withAppendedPath(HM_BASE_URI, "lcdDownloadComplete");
    public static final Uri DATA_MODIFIED_URI = Uri.withAppendedPath(HM_BASE_URI, "dataModified");
    public static final Uri HIGHLIGHTS_MODIFIED_URI = Uri.withAppendedPath(HM_BASE_URI, "highlightsDataModified");
    public static final Uri HM_UPDATE_ALBUM_NAME = Uri.withAppendedPath(HM_BASE_URI, "updateAlbumName");
    public static final Uri HM_CLEAR_MEDIA_LIBRARY = Uri.withAppendedPath(HM_BASE_URI, "clearMediaLibrary");
    public static final Uri HM_UPDATE_HIDE_ALBUM = Uri.withAppendedPath(HM_BASE_URI, "updateHideAlbum");
    public static final Uri HM_UPDATE_APP_LOCK = Uri.withAppendedPath(HM_BASE_URI, "updateAppLock");
    public static final Uri HM_DEFAULT_PIC = Uri.withAppendedPath(HM_BASE_URI, HM_PROVIDER_HEADER);
    public static final Uri HM_DELETE_FILTER_PIC = Uri.withAppendedPath(HM_BASE_URI, "filterSmallPhoto");

    private static final String TAG = LogTags.getAppTag("FACardManager");
    private static final String QUERY_ALBUM_NAME = "queryAlbumName";
    private static final String QUERY_STATUS = "queryStatus";
    private static final String QUERY_LOCK_STATUS = "queryLockStatus";
    private static final String QUERY_NORMAL_ALBUM_INFO = "query_normal_album_info";
    private static final String QUERY_DEVICE_STATE = "query_device_state";
    private static final String QUERY_DEVICE_INFO = "query_device_info";
    private static final String QUERY_PORTRAIT_ALBUM_INFO = "query_portrait_album_info";
    private static final String QUERY_GROUP_ALBUM_INFO = "query_group_album_info";
    private static final String QUERY_SINGLE_CLOUD_PHOTO_INFO = "query_single_cloud_photo_info";
    private static final String QUERY_RECOMMEND_PORTRAIT_INFO = "query_recommend_portrait_info";
    private static final String QUERY_RECOMMEND_INFO = "query_recommend_info";
    private static final String QUERY_SINGLE_PHOTO_INFO = "query_single_photo_info";
    private static final String QUERY_PHOTO_INFO = "query_photo_info";
    private static final String DOWNLOAD_LCD_IMAGES = "download_lcd_images";
    private static final String QUERY_RECOMMEND_STORY_COVER = "query_recommend_story_cover";
    private static final String QUERY_COMMON_STORY_COVER = "query_common_story_cover";
    private static final String INNER_JOIN_QUERY_STORY_ALBUM = "inner_join_query_story_album";
    private static final String IS_PORT = "is_port";
    private static final String TABLET = "tablet";
    private static final String TAHITI = "Tahiti";
    private static final String DEVICE_TYPE = "device_type";
    private static final String INCH = "inch";
    private static final String PHONE = "phone";
    /**
     * Paths under this base put the request name in segment 1, the segment queryPhotoInfo switches
     * on. INNER_JOIN_QUERY_STORY_ALBUM_URI is built on it, so its second segment matches the
     * INNER_JOIN_QUERY_STORY_ALBUM case.
     */
    private static final Uri FA_BASE_URI = Uri.parse("content://com.huawei.gallery.provider/query_for_facard");

    private static final Uri QUERY_PEOPLE_ALBUM_ITEMS_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_people_album_media_item");
    private static final Uri QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            "query_people_group_album_media_item");
    private static final Uri INNER_JOIN_QUERY_STORY_ALBUM_URI =
            Uri.withAppendedPath(FA_BASE_URI, "inner_join_query_story_album");

    /**
     * Start index and count placed in the trailing selection args of the people and group batch
     * queries when only one row is wanted. DEFAULT_QUERY_COUNT is also the LIMIT used by
     * queryPhotoWithHash.
     */
    private static final String DEFAULT_QUERY_COUNT = "1";
    private static final String DEFAULT_QUERY_START_INDEX = "0";

    /**
     * Value that getColumnIndex returns for an absent column; story cursors are checked against it
     * before a column is read.
     */
    private static final int INVALID_COLUMN = -1;
    /**
     * Positions of local_media_id in RETURN_PROJECTION and of featured_styled_key in
     * RETURN_HIGHLIGHT_PROJECTION_CLOUD. Both must change together with those arrays.
     */
    private static final int RETURN_LOCAL_MEDIA_ID_INDEX = 2;
    private static final int FEATURED_STYLED_KEY_INDEX = 19;
    private static final String EXPAND = "expand";
    private static final String FACE_INFO = "face_info";
    private static final String UPDATE_TEXT = "update_text";

    /**
     * Sorts newest first, with display name and then _id breaking ties. This matches the
     * (showDateToken, _display_name, _id) key that getNormalAlbumInfo compares against when it
     * fetches the rows after a given item.
     */
    private static final String ORDERCLAUSE = "showDateToken DESC, _display_name DESC, _id DESC";
    /**
     * Keys set to true in the expand JSON: is_first marks the newest-photo row and is_cover marks
     * cover rows.
     */
    private static final String IS_FIRST_KEY = "is_first";
    private static final String IS_COVER_KEY = "is_cover";
    private static final String FIRST_QUERY_ARGS = "first_query_args";
    private static final String SECOND_QUERY_ARGS = "second_query_args";
    private static final String THIRD_QUERY_ARGS = "third_query_args";
    private static final String BEAUTY_BOUNDER = "beauty_bounder";
    private static final String FACE_BOUNDERS = "face_bounders";
    private static final String COMMA = ".";
    private static final String AND = " AND ";
    private static final String SETPARAMETER = " = ? ";
    private static final String ALBUM_TAG = "album_tag";
    private static final String DATA_MODIFIED_TYPE = "data_modified_type";
    private static final String OPERATION_ALBUMS = "operation_albums";
    /**
     * Joins a face bounder to a beauty bounder in setupPeopleAlbumCovers; addCoverImageToResult
     * splits them apart again on the same character.
     */
    private static final String SPLIT_REGEX = "-";
    /**
     * Passed as preemptTime to turn off the start-time cutoff in handleReminiscences.
     */
    private static final long INVALID_TIME = -1;
    private static final String FEATURED_STYLED_KEY = "featured_styled_key";
    /**
     * Appended after each batch where clause so that item rows are grouped by hash.
     */
    private static final String GROUP_BT_CONJ = ") GROUP BY (hash";
    /**
     * Expand key holding the position, within face_bounders, of the face whose tag_id matched the
     * group tag. The value is "-1" when no face matched.
     */
    private static final String PROTAGONIST_INDEX = "protagonist_index";
    private static final String HIGHLIGHTS_TYPE = "highlights_type";
    private static final String LIMIT = "limit";
    private static final int DEFAULT_LOCAL_MEDIA_ID = 0;
    private static final String STORY_DATE = "story_date";
    private static final String STORY_NAME = "story_name";
    /**
     * Position of _data in RETURN_PROJECTION. queryAlbumPhotoInfo keys its MediaStore id
     * replacement on the value at this index.
     */
    private static final int RETURN_DATA_INDEX = 5;
    private static final String STORY_STYLE = "story_style";
    private static final String IS_SUPPORT_STORY_TEMPLATE = "is_support_story_template";

    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static FACardManager sPhotoManager;

    /**
     * One worker thread with an unbounded queue, so update tasks run one at a time in submission
     * order. Because the queue never fills, the discard policy drops a task only after the
     * executor has been shut down.
     */
    private final ExecutorService mExecutors =
            new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FACardManager getInstance() {
        if (sPhotoManager == null) {
            sPhotoManager = new FACardManager();
        }
        return sPhotoManager;
    }

    /**
     * get method source data.
     *
     * @param context application
     * @param db      SQLiteDatabase
     * @param uri     query card path with queryinfo params
     * @param info    query card params
     * @return Cursor represent response.
     */
    public Optional<Cursor> queryPhotoInfo(Context context, SQLiteDatabase db,
                                           Uri uri, GalleryProvider.QueryInfo info) {
        // A null context falls back to the application context from GalleryUtils. db is used only
        // by the inner-join story case.
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (uri == null || info == null) {
            return Optional.empty();
        }
        // Segment 1 selects the request: a path of query_for_facard/query_device_state yields
        // query_device_state. With fewer than two segments the key stays empty and the default
        // case returns an empty Optional.
        List<String> segs = uri.getPathSegments();
        String segFirst = "";
        if (segs != null && segs.size() > 1) {
            segFirst = segs.get(1);
        }

        switch (segFirst) {
            case QUERY_NORMAL_ALBUM_INFO:
                return getNormalAlbumInfo(context, info.getSelectArgs());
            case QUERY_DEVICE_STATE:
                return getDeviceState(context);
            case QUERY_DEVICE_INFO:
                return getDeviceInfo(context);
            case QUERY_PORTRAIT_ALBUM_INFO:
                return getPeopleAlbumInfo(context, info.getSelectArgs());
            case QUERY_ALBUM_NAME:
                // Only the first select arg is read, as the relative bucket id. The one-row cursor
                // holds an empty name when no album matches.
                if (info.getSelectArgs() == null || info.getSelectArgs().length <= 0) {
                    return Optional.empty();
                }
                String albumName = queryAlbumNameByRelativeBucketId(context, info.getSelectArgs()[0]);
                String[] strings = new String[1];
                strings[0] = "bucket_display_name";
                MatrixCursor cursor = new MatrixCursor(strings);
                cursor.addRow(new Object[] {albumName});
                return Optional.ofNullable(cursor);
            case QUERY_GROUP_ALBUM_INFO:
                return getGroupAlbumInfo(context, info.getSelectArgs());
            case QUERY_SINGLE_CLOUD_PHOTO_INFO:
                return getSingleCloudPhotoInfo(context, info.getSelectArgs());
            case QUERY_RECOMMEND_PORTRAIT_INFO:
                return getRecommendPortraitInfo(context, info.getSelectArgs());
            case QUERY_RECOMMEND_INFO:
                return getRecommendPhotoInfo(context, info.getSelectArgs());
            case QUERY_SINGLE_PHOTO_INFO:
                return getSinglePhotoInfo(context, info.getSelectArgs());
            case QUERY_PHOTO_INFO:
                return getGalleryPhotoInfo(context, info.getProjectionIn(), info.getSelection(),
                        info.getSelectArgs(), info.getLimit());
            case DOWNLOAD_LCD_IMAGES:
                return notifyImagesDownload(info.getSelectArgs());
            case QUERY_RECOMMEND_STORY_COVER:
                return getRecommendStory(context, info.getSelectArgs());
            case QUERY_COMMON_STORY_COVER:
                return getCommonStoryCover(context, info.getSelectArgs());
            // Runs directly against db. getFeaturedMap and handleReminiscences query
            // INNER_JOIN_QUERY_STORY_ALBUM_URI, whose path matches this case; their selection args
            // carry an operator followed by story ids.
            case INNER_JOIN_QUERY_STORY_ALBUM:
                return rawQueryCoverInfo(db, info.getSelectArgs());
            case QUERY_STATUS:
                return queryStatus(context, info.getSelectArgs());
            case QUERY_LOCK_STATUS:
                return queryLockStatus(context);
            default:
                return Optional.empty();
        }
    }

    /**
     * Reports the widget lock as a one-row cursor: isLock is 1 when locked and 0 otherwise.
     */
    private Optional<Cursor> queryLockStatus(Context context) {
        boolean appWidgetLock = WidgetPhotoManager.isAppWidgetLock(context);
        int lockStatus = appWidgetLock ? 1 : 0;
        String[] strings = new String[1];
        strings[0] = IS_LOCK;
        MatrixCursor cursor = new MatrixCursor(strings);
        cursor.addRow(new Object[] {lockStatus});
        return Optional.ofNullable(cursor);
    }

    /**
     * Returns the album name and the lock flag in one row. At least one select arg, the relative
     * bucket id, is required.
     */
    private Optional<Cursor> queryStatus(Context context, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length <= 0) {
            return Optional.empty();
        }
        String albumName = queryAlbumNameByRelativeBucketId(context, selectionArgs[0]);
        boolean appWidgetLock = WidgetPhotoManager.isAppWidgetLock(context);
        int lockStatus = appWidgetLock ? 1 : 0;
        MatrixCursor cursor = new MatrixCursor(new String[] {"bucket_display_name", IS_LOCK});
        cursor.addRow(new Object[] {albumName, lockStatus});
        return Optional.ofNullable(cursor);
    }

    /**
     * Returns "" for a null context, an empty id or no matching album. Otherwise it returns the
     * first matching album's stored name after getAlbumNameByBucketId maps it to a display name.
     */
    private String queryAlbumNameByRelativeBucketId(Context context, String relativeBucketId) {
        if (context == null || TextUtils.isEmpty(relativeBucketId)) {
            return "";
        }
        String whereClause = "relativeBucketId" + SETPARAMETER;
        String[] albumNameArgs = new String[] {relativeBucketId};
        List<GalleryAlbum> albumsList = GalleryAlbum.query(whereClause, albumNameArgs, "");
        String albumNameQuery = "";
        if (albumsList != null && !albumsList.isEmpty()) {
            GalleryAlbum album = albumsList.get(0);
            albumNameQuery = getAlbumNameByBucketId(context, relativeBucketId, album.getAlbumName());
        }
        return albumNameQuery;
    }

    /**
     * Builds the portrait recommendation cursor: one cover row per requested group tag, then one
     * row for the newest photo. The tags are read only when there is exactly one select arg, so
     * "12|34" becomes [12, 34]; any other count leaves the list empty and dealWithCoverImage falls
     * back to the first face-set tag. Failures return an empty cursor, never an empty Optional.
     */
    private Optional<Cursor> getRecommendPortraitInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "get recommend portrait info.");
        MatrixCursor cursor = new MatrixCursor(RETURN_PROJECTION_CLOUD);
        List<String> groupTags = new ArrayList<>();
        if (selectionArgs != null && selectionArgs.length == 1) {
            // selectionArgs[0] holds the group tags separated by '|'
            Collections.addAll(groupTags, selectionArgs[0].split("\\|"));
        }
        Cursor groupTagCursor = null;
        try {
            if (context == null) {
                GalleryLog.error(TAG, "getRecommendPortraitInfo context is null");
                return Optional.of(cursor);
            }
            ContentResolver resolver = context.getContentResolver();
            // Face-set rows supply each group's cover hash and beauty bounder;
            // setupPeopleAlbumCovers scans these rows.
            groupTagCursor = GalleryDatabaseUtils.query(resolver, PhotoShareConstants.QUERY_FACESET_URI,
                    null, null, null, null);
            if (groupTagCursor == null) {
                GalleryLog.error(TAG, "query face set failed: cursor is null");
                return Optional.of(cursor);
            }
            // When no group tag can be found, returns the still-empty cursor before any
            // first-image query runs.
            if (!dealWithCoverImage(cursor, groupTags, groupTagCursor)) {
                return Optional.of(cursor);
            }
            dealWithFirstImage(context, cursor, groupTags);
            return Optional.of(cursor);
        } finally {
            Utils.closeSilently(groupTagCursor);
        }
    }

    /**
     * Adds the newest photo of the requested groups as a row flagged is_first. A single tag uses
     * the people query with args {tag, tag, media type 1, start 0, count 1}. Several tags are
     * joined with '|' (12 and 34 give "12|34") and use the group query. With no tags nothing is
     * added.
     */
    private void dealWithFirstImage(Context context, MatrixCursor cursor, List<String> groupTags) {
        Cursor firstCursor = null;
        try {
            int groupSize = groupTags.size();
            Optional<Cursor> optionalCursor;
            if (groupSize == 1) { // only has one album, use param query
                String groupTag = groupTags.get(0);
                optionalCursor = queryPeopleAlbumInfoBatch(context, " WHERE " + "media_type" + SETPARAMETER,
                        new String[] {groupTag, groupTag, String.valueOf(1), DEFAULT_QUERY_START_INDEX,
                                DEFAULT_QUERY_COUNT});
            } else if (groupSize > 1) { // has more than one album, query by the joined group tags
                StringBuilder groupTagStringBuilder = new StringBuilder();
                for (String groupTag : groupTags) {
                    groupTagStringBuilder.append(groupTag).append("|");
                }
                // Drops the trailing '|' that the loop leaves after the last tag.
                String groupTagString = groupTagStringBuilder.
                        substring(0, groupTagStringBuilder.length() - 1);
                optionalCursor = queryGroupAlbumInfoBatch(context, AND + "media_type" + SETPARAMETER,
                        new String[] {groupTagString,
                                String.valueOf(1), DEFAULT_QUERY_START_INDEX,
                                DEFAULT_QUERY_COUNT});
            } else {
                GalleryLog.doNothing();
                optionalCursor = Optional.empty();
            }
            // An empty Optional becomes null, which copyFirstImageToResult treats as no data; the
            // cursor is closed in finally after it has been read.
            firstCursor = optionalCursor.orElse(null);
            copyFirstImageToResult(cursor, firstCursor);
        } finally {
            Utils.closeSilently(firstCursor);
        }
    }

    /**
     * Mutates groupTags: when the caller sent no tags, the face set's first group_tag becomes the
     * only tag. Returns false only when that first tag is absent or empty, and in that case no
     * cover rows are built.
     */
    private boolean dealWithCoverImage(MatrixCursor cursor, List<String> groupTags, Cursor groupTagCursor) {
        if (groupTags.size() == 0) {
            int groupTagIndex = groupTagCursor.getColumnIndex("group_tag");
            String groupTag = groupTagCursor.moveToFirst() ? groupTagCursor.getString(groupTagIndex) : "";
            if (TextUtils.isEmpty(groupTag)) {
                GalleryLog.error(TAG, "do not have valid groupTag.");
                return false;
            } else {
                groupTags.add(groupTag);
            }
        }
        setupPeopleAlbumCovers(cursor, groupTagCursor, groupTags);
        return true;
    }

    /**
     * Finds one gallery item by hash, excluding globally filtered items and burst frames that are
     * not the burst cover. LIMIT 1 together with ORDERCLAUSE keeps the newest match. The caller
     * must close the returned cursor.
     */
    private Cursor queryPhotoWithHash(String hash) {
        String coverImageArgsString = "hash" + SETPARAMETER + AND + GalleryDataUtils.getGlobalExcludeWhereClause() + AND
                + BurstUtils.getExcludeBurstNotCoverInSet();
        String[] coverImageArguments = {hash};
        Uri queryCoverImageUri = GalleryMedia.URI.buildUpon().appendQueryParameter(LIMIT, DEFAULT_QUERY_COUNT).build();
        return GalleryDatabaseUtils.query(queryCoverImageUri, QUERY_ALBUM_PROJECTION_CLOUD, coverImageArgsString,
                coverImageArguments, ORDERCLAUSE);
    }

    /**
     * Returns the face album's tag_name for an exact group_tag match, or "" when none matches. A
     * joined tag such as "12|34" has to match a stored value as a whole.
     */
    private String queryTagNameWithGroupTag(String groupTag) {
        String tagName = "";
        String[] queryTagNameArgs = {groupTag};
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, new String[] {"group_tag",
                            "tag_name"}, "group_tag" + SETPARAMETER, queryTagNameArgs, "");
            if (cursor != null && cursor.moveToFirst()) {
                tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
            }
            return tagName;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Rebuilds the tag string of the request: one tag is returned as is, several are joined with
     * '|' ([12, 34] gives "12|34"), and none gives "".
     */
    private String getOriginGroupTag(List<String> groupTags) {
        int groupSize = groupTags.size();
        String groupTag = "";
        if (groupSize == 1) {
            groupTag = groupTags.get(0);
        } else if (groupSize > 1) {
            StringBuilder groupTagStringBuilder = new StringBuilder("");
            for (String tag : groupTags) {
                groupTagStringBuilder.append(tag).append("|");
            }
            groupTagStringBuilder.deleteCharAt(groupTagStringBuilder.length() - 1);
            groupTag = groupTagStringBuilder.toString();
        } else {
            GalleryLog.doNothing();
        }
        return groupTag;
    }

    /**
     * Walks face-set rows from the first and adds one cover for each row whose group_tag was
     * requested. Each cover uses that tag's face bounder on the hashed photo plus the row's beauty
     * bounder. All covers share the one tag name looked up for the whole request string.
     */
    private void setupPeopleAlbumCovers(MatrixCursor cursor, Cursor groupTagCursor, List<String> groupTags) {
        if (!groupTagCursor.moveToFirst()) {
            GalleryLog.error(TAG, "traversal query coverImage failed, cursor move to first error.");
            return;
        }

        String queryGroupTag;
        String queryUniqueId;
        String beautyBounders;
        String groupTag;
        int groupSize = groupTags.size();
        int proceedGroupNum = 0;
        int groupTagIndex = groupTagCursor.getColumnIndex("group_tag");
        int uniqueIdIndex = groupTagCursor.getColumnIndex("hash");
        int beautyBoundersIndex = groupTagCursor.getColumnIndex(BEAUTY_BOUNDER);
        String originGroupTag = getOriginGroupTag(groupTags);
        String tagName = queryTagNameWithGroupTag(originGroupTag);

        // In a do-while, continue jumps to the loop condition, so skipped rows still advance the
        // cursor.
        do {
            groupTag = groupTagCursor.getString(groupTagIndex);
            if (!groupTags.contains(groupTag)) {
                continue;
            }
            queryGroupTag = groupTagCursor.getString(groupTagIndex);
            queryUniqueId = groupTagCursor.getString(uniqueIdIndex);
            beautyBounders = groupTagCursor.getString(beautyBoundersIndex);
            String queryFaceBounder = querySpecifiedFaceBounder(queryUniqueId, queryGroupTag);
            Cursor querySingleFace = queryPhotoWithHash(queryUniqueId);
            if (querySingleFace == null) {
                GalleryLog.error(TAG, "traversal query coverImage failed, query groupTag is: " + queryGroupTag);
                continue;
            }
            // Packs both bounders into one string with '-' so that addCoverImageToResult can split
            // them back: face "0.1,0.2,0.3,0.4" and beauty B become "0.1,0.2,0.3,0.4-B".
            addCoverImageToResult(cursor, queryGroupTag, queryFaceBounder + SPLIT_REGEX
                    + beautyBounders, tagName, querySingleFace);
            // Counts every row whose photo query returned a cursor, even one that added no row.
            // The loop stops once this count reaches the number of tags or the face-set rows run
            // out.
            proceedGroupNum++;
            Utils.closeSilently(querySingleFace);
        } while (groupTagCursor.moveToNext() && groupSize > proceedGroupNum);
    }

    /**
     * Appends one RETURN_PROJECTION_CLOUD row: the tag name in bucket_display_name, the group tag
     * in relative_bucket_id, expand JSON holding protagonist_index, and the face bounders in
     * face_info. The show date token, display name and _id go into the first, second and third
     * query args. The caller must position queryCursor on the row first.
     */
    private void addItemInfoToResult(MatrixCursor cursor, String groupTag, Cursor queryCursor,
                                     HashMap<String, String> queryFaceInfo, String tagName) {
        int localMediaId = queryCursor.getInt(queryCursor.getColumnIndex("local_media_id"));
        String mimeType = queryCursor.getString(queryCursor.getColumnIndex("mime_type"));
        String data = queryCursor.getString(queryCursor.getColumnIndex("_data"));
        int orientation = queryCursor.getInt(queryCursor.getColumnIndex("orientation"));
        String dateToken = queryCursor.getString(queryCursor.getColumnIndex("showDateToken"));
        String name = queryCursor.getString(queryCursor.getColumnIndex("_display_name"));
        String queryId = String.valueOf(queryCursor.getInt(queryCursor.getColumnIndex("_id")));
        long queryatetoken = queryCursor.getLong(queryCursor.getColumnIndex("showDateToken"));
        long dateModified = queryCursor.getLong(queryCursor.getColumnIndex("date_modified"));
        int queryiType = queryCursor.getInt(queryCursor.getColumnIndex("thumbType"));
        String queryUniqueId = queryCursor.getString(queryCursor.getColumnIndex("uniqueId"));
        String bounders = getFaceValue(queryFaceInfo, FACE_BOUNDERS);
        String protagonistIndex = getFaceValue(queryFaceInfo, PROTAGONIST_INDEX);
        Map<String, Object> faceInfoMap = new HashMap<>();
        faceInfoMap.put(PROTAGONIST_INDEX, protagonistIndex);
        cursor.addRow(new Object[] {"", tagName, localMediaId, groupTag,
                mimeType, data, orientation, getJsonString(faceInfoMap), bounders, dateToken, name, queryId,
                queryatetoken, dateModified, queryiType, queryUniqueId});
    }

    /**
     * Builds, without adding it, one RETURN_HIGHLIGHT_PROJECTION_CLOUD row for a story cover.
     * story_date receives a title that TimeUtils derives from the min and max date taken and the
     * cluster sub type; story_name takes the cursor's name column. The expand JSON holds
     * protagonist_index as a string such as "-1" and highlights_type as a number.
     */
    private Object[] addHighlightInfoToResult(Context context, Cursor queryCursor, HashMap<String, String> queryFaceInfo,
                                              String styleInfo, int highlightsType) {
        int storyId = queryCursor.getInt(queryCursor.getColumnIndex("story_id"));
        long startTime = queryCursor.getLong(queryCursor.getColumnIndex("min_datetaken"));
        long endTime = queryCursor.getLong(queryCursor.getColumnIndex("max_datetaken"));
        String clusterSubType =
                queryCursor.getString(queryCursor.getColumnIndex("cluster_sub_type"));
        String name = TimeUtils.getTitleForSummaryStory(startTime, endTime, clusterSubType);
        String bounders = getFaceValue(queryFaceInfo, FACE_BOUNDERS);
        String protagonistIndex = getFaceValue(queryFaceInfo, PROTAGONIST_INDEX);
        Map<String, Object> faceInfoMap = new HashMap<>();
        faceInfoMap.put(PROTAGONIST_INDEX, protagonistIndex);
        faceInfoMap.put(HIGHLIGHTS_TYPE, highlightsType);
        // type 2 is a featured highlight, keyed by story id; others are keyed by start time
        return new Object[] {"", "", queryCursor.getInt(queryCursor.getColumnIndex("local_media_id")), "",
                queryCursor.getString(queryCursor.getColumnIndex("mime_type")), queryCursor.getString(queryCursor.
                getColumnIndex("_data")), queryCursor.getInt(queryCursor.getColumnIndex("orientation")),
                getJsonString(faceInfoMap), bounders, highlightsType == 2
                ? String.valueOf(storyId) + "_fa" : String.valueOf(startTime), "", "", queryCursor.getLong(queryCursor
                .getColumnIndex("showDateToken")), queryCursor.getLong(queryCursor.getColumnIndex("date_modified")),
                queryCursor.getInt(queryCursor.getColumnIndex("thumbType")), queryCursor.getString(queryCursor.
                getColumnIndex("uniqueId")), storyId, name, queryCursor.getString(queryCursor
                .getColumnIndex("name")), "", styleInfo};
    }

    /**
     * Returns "" unless the map holds a non-empty value for the key, so a null map, an empty map
     * and a missing key all give the same result.
     */
    private String getFaceValue(HashMap<String, String> queryFaceInfo, String keyString) {
        String bounders = "";
        if (queryFaceInfo != null && !queryFaceInfo.isEmpty() && !TextUtils.isEmpty(queryFaceInfo.get(keyString))) {
            bounders = queryFaceInfo.get(keyString);
        }
        return bounders;
    }

    /**
     * Adds one cover row from the first photo row, with is_cover and the beauty bounder in the
     * expand JSON and the face bounder in face_info. Nothing is added when the photo cursor is
     * empty or when the packed bounders do not split into exactly two parts.
     */
    private void addCoverImageToResult(MatrixCursor cursor, String groupTag, String bounders, String tagName,
                                       Cursor queryCursor) {
        if (queryCursor.moveToFirst()) {
            int localMediaId = queryCursor.getInt(queryCursor.getColumnIndex("local_media_id"));
            String mimeType = queryCursor.getString(queryCursor.getColumnIndex("mime_type"));
            String data = queryCursor.getString(queryCursor.getColumnIndex("_data"));
            int orientation = queryCursor.getInt(queryCursor.getColumnIndex("orientation"));
            String dateToken = queryCursor.getString(queryCursor.getColumnIndex("showDateToken"));
            String name = queryCursor.getString(queryCursor.getColumnIndex("_display_name"));
            String queryId = String.valueOf(queryCursor.getInt(queryCursor.getColumnIndex("_id")));
            long queryatetoken = queryCursor.getLong(queryCursor.getColumnIndex("showDateToken"));
            long dateModified = queryCursor.getLong(queryCursor.getColumnIndex("date_modified"));
            int queryiType = queryCursor.getInt(queryCursor.getColumnIndex("thumbType"));
            String queryUniqueId = queryCursor.getString(queryCursor.getColumnIndex("uniqueId"));
            // String.split drops trailing empty parts, so an empty beauty bounder leaves one part
            // and the cover is skipped. An empty face bounder leaves "" as the first part and
            // still passes.
            String[] boundersList = bounders.split(SPLIT_REGEX);
            if (boundersList.length != 2) {
                GalleryLog.error(TAG, "add cover image failed, bounders param count is not 2.");
                return;
            }
            String faceBounders = boundersList[0];
            String beautyBounders = boundersList[1];
            Map<String, Object> faceInfoMap = new HashMap<>();
            faceInfoMap.put(IS_COVER_KEY, true);
            faceInfoMap.put(BEAUTY_BOUNDER, beautyBounders);
            cursor.addRow(new Object[] {"", tagName, localMediaId, groupTag,
                    mimeType, data, orientation, getJsonString(faceInfoMap), faceBounders, dateToken, name,
                    queryId, queryatetoken, dateModified, queryiType, queryUniqueId});
            GalleryLog.debug(TAG, "add cover image: localMediaId is " + localMediaId + ", uniqueId is " + queryUniqueId);
        } else {
            GalleryLog.error(TAG, "add cover image failed, cursor has no data.");
        }
    }

    /**
     * Copies the first row of the people or group batch cursor into the result, setting is_first
     * in expand. The face_info and the three query-args columns pass through unchanged.
     */
    private void copyFirstImageToResult(MatrixCursor cursor, Cursor firstCursor) {
        if (firstCursor == null || !firstCursor.moveToFirst()) {
            GalleryLog.error(TAG, "add first image failed, cursor has no data.");
            return;
        }
        String bucketId = firstCursor.getString(firstCursor.getColumnIndex("bucket_id"));
        String bucketDisplayName = firstCursor.getString(firstCursor.getColumnIndex("bucket_display_name"));
        int localMediaId = firstCursor.getInt(firstCursor.getColumnIndex("local_media_id"));
        String relativeBucketId = firstCursor.getString(firstCursor.getColumnIndex("relative_bucket_id"));
        String mimeType = firstCursor.getString(firstCursor.getColumnIndex("mime_type"));
        String data = firstCursor.getString(firstCursor.getColumnIndex("_data"));
        int orientation = firstCursor.getInt(firstCursor.getColumnIndex("orientation"));
        String faceInfo = firstCursor.getString(firstCursor.getColumnIndex(FACE_INFO));
        String firstQueryArgs = firstCursor.getString(firstCursor.getColumnIndex(FIRST_QUERY_ARGS));
        String secondQueryArgs = firstCursor.getString(firstCursor.getColumnIndex(SECOND_QUERY_ARGS));
        String thirdQueryArgs = firstCursor.getString(firstCursor.getColumnIndex(THIRD_QUERY_ARGS));
        long dateToken = firstCursor.getLong(firstCursor.getColumnIndex("showDateToken"));
        long dateModified = firstCursor.getLong(firstCursor.getColumnIndex("date_modified"));
        int type = firstCursor.getInt(firstCursor.getColumnIndex("thumbType"));
        String uniqueId = firstCursor.getString(firstCursor.getColumnIndex("uniqueId"));
        Map<String, Object> faceInfoMap = new HashMap<>();
        faceInfoMap.put(IS_FIRST_KEY, true);
        cursor.addRow(new Object[] {bucketId, bucketDisplayName, localMediaId, relativeBucketId, mimeType,
                data, orientation, getJsonString(faceInfoMap), faceInfo, firstQueryArgs, secondQueryArgs,
                thirdQueryArgs, dateToken, dateModified, type, uniqueId});
        GalleryLog.debug(TAG, "add first image: localMediaId is " + localMediaId + ", uniqueId is " + uniqueId);
    }

    /**
     * Serialises the map with Gson, for example {"is_first":true}.
     */
    private String getJsonString(Map<String, Object> faceInfoMap) {
        return new Gson().toJson(faceInfoMap);
    }

    /**
     * Pages through one person album. Select args: [0] is the group tag and is required, [1] is
     * placed in the last slot, and [2] and [4] are the show date token and _id of the last item
     * already shown. When both [2] and [4] are present, the row-value test (showDateToken, _id) <
     * (?, ?) resumes after that item under the descending sort.
     */
    private Optional<Cursor> getPeopleAlbumInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "get people album info.");
        if (selectionArgs == null || selectionArgs.length < 5) {
            GalleryLog.debug(TAG, "selectionArgs is wrong");
            return Optional.empty();
        }
        String groupTag = selectionArgs[0];
        if (TextUtils.isEmpty(groupTag)) {
            GalleryLog.debug(TAG, "groupTag is empty");
            return Optional.empty();
        }
        String dataModified = selectionArgs[1];
        String showDateToken = selectionArgs[2];
        String timeToken = selectionArgs[4];
        // Args go in this order: the tag twice, the optional paging pair, media type 1, start
        // index 0, then selectionArgs[1] in the slot where dealWithFirstImage passes a count of 1.
        // Tag 12 with token 900 and id 55 gives {12, 12, 900, 55, 1, 0, [1]}.
        StringBuilder whereClauseBuilder = new StringBuilder(" WHERE ");
        List<String> argsList = new ArrayList<>();
        argsList.add(groupTag);
        argsList.add(groupTag);
        if (!TextUtils.isEmpty(showDateToken) && !TextUtils.isEmpty(timeToken)) {
            whereClauseBuilder.append("(").append("showDateToken").append(", ").append("_id")
                    .append(") < (?, ?)").append(AND);
            argsList.add(showDateToken);
            argsList.add(timeToken);
        }
        whereClauseBuilder.append("media_type" + SETPARAMETER);
        argsList.add(String.valueOf(1));
        argsList.add(DEFAULT_QUERY_START_INDEX);
        argsList.add(dataModified);
        String[] argsArr = argsList.toArray(new String[]{});
        return queryPeopleAlbumInfoBatch(context, whereClauseBuilder.toString(), argsArr);
    }

    /**
     * Runs the people item query and turns each hash-grouped row into an item row carrying that
     * photo's faces. argsArr[0] must be the group tag, because it also selects the protagonist
     * face and the tag name. A null context or a null query cursor returns an empty cursor rather
     * than an empty Optional.
     */
    private Optional<Cursor> queryPeopleAlbumInfoBatch(Context context, String whereClause, String[] argsArr) {
        MatrixCursor cursor = new MatrixCursor(RETURN_PROJECTION_CLOUD);
        Cursor peopleAlbumItemInfoCursor = null;
        try {
            // The caller's clause follows the filter clause and the ON join text, and
            // GROUP_BT_CONJ ends it; callers of this method start their clause with WHERE.
            String selectString = LocalClassifyTableOperateHelper.getGalleryFilterClause()
                    + ")) y ON (y.hash = t.inner_hash ) " + whereClause + GROUP_BT_CONJ;
            if (context == null) {
                GalleryLog.error(TAG, "queryPeopleAlbumInfoBatch context is null");
                return Optional.of(cursor);
            }
            ContentResolver resolver = context.getContentResolver();
            peopleAlbumItemInfoCursor = GalleryDatabaseUtils.query(resolver, QUERY_PEOPLE_ALBUM_ITEMS_URI,
                    GalleryMediaSetBase.getMaxShowDatetokenProjection(),
                    selectString, argsArr, "showDateToken DESC, _id DESC");
            if (peopleAlbumItemInfoCursor == null) {
                GalleryLog.error(TAG, "query fail: " + QUERY_PEOPLE_ALBUM_ITEMS_URI);
                return Optional.of(cursor);
            }
            int hashIndex = peopleAlbumItemInfoCursor.getColumnIndex("hash");
            String queryGroupTag = argsArr[0];
            String queryTagName = queryTagNameWithGroupTag(queryGroupTag);
            while (peopleAlbumItemInfoCursor.moveToNext()) {
                String queryHash = peopleAlbumItemInfoCursor.getString(hashIndex);
                // Runs one face query per item; each face's tag_id is compared with the group tag
                // to find the protagonist.
                HashMap<String, String> queryFaceInfo = queryFaceInfo(queryHash, queryGroupTag);
                addItemInfoToResult(cursor, queryGroupTag, peopleAlbumItemInfoCursor, queryFaceInfo, queryTagName);
            }
            return Optional.of(cursor);
        } finally {
            Utils.closeSilently(peopleAlbumItemInfoCursor);
        }
    }

    /**
     * Group-album counterpart of getPeopleAlbumInfo, with the same select-arg layout. Here the tag
     * string appears only once in the args, and clauses start with AND because
     * queryGroupAlbumInfoBatch appends them straight after the filter clause.
     */
    private Optional<Cursor> getGroupAlbumInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "get group album info.");
        if (selectionArgs == null || selectionArgs.length < 5) {
            GalleryLog.debug(TAG, "selectionArgs is wrong");
            return Optional.empty();
        }
        String queryGroupTag = selectionArgs[0];
        if (TextUtils.isEmpty(queryGroupTag)) {
            GalleryLog.debug(TAG, "groupTag is empty");
            return Optional.empty();
        }
        String dataModified = selectionArgs[1];
        String showDateToken = selectionArgs[2];
        String timeToken = selectionArgs[4];
        List<String> argsList = new ArrayList<>();
        argsList.add(queryGroupTag);
        String numberSign = "";
        if (!TextUtils.isEmpty(showDateToken) && !TextUtils.isEmpty(timeToken)) {
            argsList.add(showDateToken);
            argsList.add(timeToken);
            // Same keyset paging as the person album: token 900 and id 55 keep only rows that sort
            // strictly after (900, 55) in the descending order.
            numberSign = AND + "(" + "showDateToken" + ", " + "_id"
                    + ") < (?, ?) ";
        }
        numberSign = numberSign + AND + "media_type" + SETPARAMETER;
        argsList.add(String.valueOf(1));
        argsList.add(DEFAULT_QUERY_START_INDEX);
        argsList.add(dataModified);
        String[] argsArr = argsList.toArray(new String[]{});
        return queryGroupAlbumInfoBatch(context, numberSign, argsArr);
    }

    /**
     * Same as queryPeopleAlbumInfoBatch, but on the group item uri and without the join text, so
     * whereClause must start with AND. The tag name and protagonist lookups use the joined tag
     * string exactly as given.
     */
    private Optional<Cursor> queryGroupAlbumInfoBatch(Context context, String whereClause, String[] argsArr) {
        MatrixCursor cursor = new MatrixCursor(RETURN_PROJECTION_CLOUD);
        Cursor groupCursor = null;
        try {
            String selectString = LocalClassifyTableOperateHelper.getGalleryFilterClause() + whereClause + GROUP_BT_CONJ;
            if (context == null) {
                GalleryLog.error(TAG, "queryGroupAlbumInfoBatch context is null");
                return Optional.of(cursor);
            }
            ContentResolver resolver = context.getContentResolver();
            groupCursor = GalleryDatabaseUtils.query(resolver, QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI,
                    GalleryMediaSetBase.getMaxShowDatetokenProjection(),
                    selectString, argsArr, "showDateToken DESC, _id DESC");
            if (groupCursor == null) {
                GalleryLog.error(TAG, "query fail: " + QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI);
                return Optional.of(cursor);
            }
            int hashIndex = groupCursor.getColumnIndex("hash");
            String queryGroupTag = argsArr[0];
            String queryTagName = queryTagNameWithGroupTag(queryGroupTag);
            while (groupCursor.moveToNext()) {
                String queryHash = groupCursor.getString(hashIndex);
                HashMap<String, String> queryFaceInfo = queryFaceInfo(queryHash, queryGroupTag);
                addItemInfoToResult(cursor, queryGroupTag, groupCursor, queryFaceInfo, queryTagName);
            }
            return Optional.of(cursor);
        } finally {
            Utils.closeSilently(groupCursor);
        }
    }

    /**
     * Collects every face box on the photo with this hash into face_bounders, and the position of
     * the face whose tag_id equals groupTag into protagonist_index. Two faces give
     * "0.1,0.2,0.3,0.4|0.5,0.5,0.2,0.2". A null cursor gives "" and "-1".
     */
    private HashMap<String, String> queryFaceInfo(String hash, String groupTag) {
        StringBuilder bounderstringBuilder = new StringBuilder();
        Cursor queryfaceBounders = null;
        int protagonistIndex = -1;
        try {
            queryfaceBounders = GalleryDatabaseUtils.query(GalleryFace.URI, new String[] {"scale_x",
                    "scale_y", "scale_width", "scale_height", "tag_id"},
                    "hash" + SETPARAMETER, new String[] {hash}, null);
            if (queryfaceBounders == null) {
                GalleryLog.error(TAG, "queryFaceBounders() error because null cursor, query hash is: " + hash);
            } else {
                protagonistIndex = appendFaceInfo(queryfaceBounders, bounderstringBuilder, groupTag);
            }
        } finally {
            Utils.closeSilently(queryfaceBounders);
        }
        int length = bounderstringBuilder.length();
        // Drops the trailing '|' that appendFaceInfo leaves after the last face.
        String bounders = length > 0 ? bounderstringBuilder.substring(0, length - 1) : "";
        HashMap<String, String> faceInfo = new HashMap<>();
        faceInfo.put(FACE_BOUNDERS, bounders);
        faceInfo.put(PROTAGONIST_INDEX,String.valueOf(protagonistIndex));
        return faceInfo;
    }

    /**
     * Appends "x,y,w,h|" for each face in cursor order. Returns the index of the last face whose
     * tag_id equals tagId, or -1 when tagId is null or empty or no face matches.
     */
    private int appendFaceInfo(Cursor queryfaceBounders, StringBuilder bounderstringBuilder, String tagId) {
        int scaleXIndex = queryfaceBounders.getColumnIndex("scale_x");
        int scaleYIndex = queryfaceBounders.getColumnIndex("scale_y");
        int scaleWIndex = queryfaceBounders.getColumnIndex("scale_width");
        int scaleHIndex = queryfaceBounders.getColumnIndex("scale_height");
        int protagonistIndex = -1;
        int i = 0;
        while (queryfaceBounders.moveToNext()) {
            bounderstringBuilder.append(queryfaceBounders.getFloat(scaleXIndex) + ","
                    + queryfaceBounders.getFloat(scaleYIndex) + ","
                    + queryfaceBounders.getFloat(scaleWIndex) + ","
                    + queryfaceBounders.getFloat(scaleHIndex)).append("|");
            if (!TextUtils.isEmpty(tagId) && tagId.equals(queryfaceBounders.getString(queryfaceBounders
                    .getColumnIndex("tag_id")))) {
                protagonistIndex = i;
            }
            i++;
        }
        return protagonistIndex;
    }
    /**
     * Returns "x,y,w,h" for the first face on the photo whose tag belongs to groupTag in
     * merge_tag, or "" when there is no such face or the cursor is null.
     */
    private String querySpecifiedFaceBounder(String hash, String groupTag) {
        StringBuilder bounderstringBuilder = new StringBuilder();
        Cursor queryfaceBounders = null;
        try {
            // Produces tag_id in ( SELECT tag_id FROM merge_tag WHERE merge_tag.group_tag = ? )
            // AND hash = ?, bound as {groupTag, hash}.
            String arg = "tag_id in ( SELECT tag_id FROM merge_tag WHERE " + "merge_tag" + COMMA
                    + "group_tag" + SETPARAMETER + " ) " + AND + " hash" + SETPARAMETER;
            queryfaceBounders = GalleryDatabaseUtils.query(GalleryFace.URI, new String[] {"scale_x",
                    "scale_y", "scale_width", "scale_height"}, arg, new String[] {groupTag, hash},
                    null);
            if (queryfaceBounders == null) {
                GalleryLog.error(TAG, "querySpecifiedFaceBounder() error because null cursor,"
                        + "query hash is: " + hash + ", groupTag is: " + groupTag);
            } else {
                appendSingleFaceInfo(queryfaceBounders, bounderstringBuilder);
            }
        } finally {
            Utils.closeSilently(queryfaceBounders);
        }
        return bounderstringBuilder.toString();
    }

    /**
     * Reads only the first row and adds no '|' separator, unlike appendFaceInfo.
     */
    private void appendSingleFaceInfo(Cursor queryfaceBounders, StringBuilder bounderstringBuilder) {
        if (queryfaceBounders.moveToFirst()) {
            int scaleXIndex = queryfaceBounders.getColumnIndex("scale_x");
            int scaleYIndex = queryfaceBounders.getColumnIndex("scale_y");
            int scaleWIndex = queryfaceBounders.getColumnIndex("scale_width");
            int scaleHIndex = queryfaceBounders.getColumnIndex("scale_height");
            bounderstringBuilder.append(queryfaceBounders.getFloat(scaleXIndex) + ","
                    + queryfaceBounders.getFloat(scaleYIndex) + ","
                    + queryfaceBounders.getFloat(scaleWIndex) + ","
                    + queryfaceBounders.getFloat(scaleHIndex));
        }
    }

    /**
     * Hands cloud images to FaImageDownloadManager and always returns an empty Optional. Arg [0]
     * is the form id (0 if it cannot be parsed), followed by one uniqueId per slot, so at least
     * two args are needed; {"7", "a", "b"} queues a and b for form 7.
     */
    private Optional<Cursor> notifyImagesDownload(String[] selectionArgs) {
        GalleryLog.debug(TAG, "notify images download.");
        if (selectionArgs == null || selectionArgs.length <= 0) {
            GalleryLog.error(TAG, "selectionArgs is empty, can not download images.");
            return Optional.empty();
        }
        int selectionArgsLength = selectionArgs.length;
        if (selectionArgsLength <= 1) {
            GalleryLog.error(TAG, "selectionArgs size is too small, do not have image info.");
            return Optional.empty();
        }
        // subList only views the array; copying it into an ArrayList gives the download task its
        // own list.
        ArrayList<String> uniqueIds = new ArrayList<>(Arrays.asList(selectionArgs).subList(1, selectionArgsLength));
        int formId = Utils.parseIntSafely(selectionArgs[0], 0);
        FaImageDownloadManager.getInstance().submitDownloadTask(uniqueIds, formId);
        return Optional.empty();
    }

    /**
     * Looks up one image (media_type 1) by uniqueId, applying the global and burst exclusions, and
     * returns at most one item row with empty tag fields. Because the face map is empty, face_info
     * is "" and expand is {"protagonist_index":""}. Every failure yields an empty cursor.
     */
    private Optional<Cursor> getSingleCloudPhotoInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "get single cloud photo info.");
        MatrixCursor cursor = new MatrixCursor(RETURN_PROJECTION_CLOUD);
        if (selectionArgs == null || selectionArgs.length == 0) {
            GalleryLog.error(TAG, "get single cloud photo error, because param is empty.");
            return Optional.of(cursor);
        }
        String uniqueId = selectionArgs[0];
        if (TextUtils.isEmpty(uniqueId)) {
            GalleryLog.error(TAG, "uniqueId string content is empty.");
            return Optional.of(cursor);
        }
        Cursor photoCursor = null;
        try {
            String whereClause = "uniqueId" + SETPARAMETER + AND
                    + "media_type" + SETPARAMETER + AND + GalleryDataUtils.getGlobalExcludeWhereClause()
                    + AND + BurstUtils.getExcludeBurstNotCoverInSet();
            String[] arguments = {uniqueId, String.valueOf(1)};
            photoCursor = GalleryDatabaseUtils.query(GalleryMedia.URI,
                    QUERY_ALBUM_PROJECTION_CLOUD, whereClause, arguments, null);
            if (photoCursor == null) {
                GalleryLog.error(TAG, "query single cloud photo info cursor is null.");
                return Optional.of(cursor);
            }
            if (!photoCursor.moveToFirst()) {
                GalleryLog.error(TAG, "query single cloud photo info cursor can not move to first.");
                return Optional.of(cursor);
            }
            addItemInfoToResult(cursor, "", photoCursor, new HashMap<>(), "");
        } finally {
            Utils.closeSilently(photoCursor);
        }
        return Optional.of(cursor);
    }

    /**
     * Chooses where the recommended story comes from. With four args and [3] parsing to a number
     * other than -1, the preemption path runs. Otherwise an empty style code in [0] asks
     * getFeatured for one story, and any other code goes to getCommonStoryCover as {code, "1",
     * "0"}, which means one story matching that code with a start-time cutoff of 0.
     */
    private Optional<Cursor> getRecommendStory(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "get recommend story cover info.");
        if (context == null || selectionArgs == null || selectionArgs.length == 0) {
            GalleryLog.debug(TAG, "context is wrong");
            return Optional.empty();
        }
        String styleCode = selectionArgs[0];
        if (selectionArgs.length == 4 && Utils.parseLongSafely(selectionArgs[3], -1) != -1) {
            return getPreemptionStoryCover(context, Utils.parseLongSafely(selectionArgs[3], -1));
        } else if (TextUtils.isEmpty(styleCode)) {
            return getFeatured(context, 1, null, 0);
        } else {
            return getCommonStoryCover(context, new String[]{styleCode, "1", "0"});
        }
    }

    /**
     * Returns the feature wrapper's FA featured entries in list order, each as the prebuilt row
     * whose story id text equals the entry's cluster code; entries without such a row are skipped.
     * The query time is recorded first, even when the list is empty. Entries with a name get
     * featured_styled_key "<code>_featured".
     */
    private Optional<Cursor> getPreemptionStoryCover(Context context, long generatedTime) {
        MatrixCursor cursor = new MatrixCursor(RETURN_HIGHLIGHT_PROJECTION_CLOUD);
        List<StoryAlbumInfo> plInfoList =
                StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).getFAFeaturedHighLightData(context);
        FAHighlightsHelper.getInstance().saveQueryFeaturedTime(context);
        if (ListUtil.isEmpty(plInfoList)) {
            return Optional.of(cursor);
        }
        Map<String, Object[]> rows = getFeaturedMap(context);
        for (StoryAlbumInfo storyAlbum : plInfoList) {
            Object[] newRow = rows.get(storyAlbum.getClusterCode());
            if (newRow == null) {
                continue;
            }
            if (newRow != null && !TextUtils.isEmpty(storyAlbum.getStoryAlbumName())) {
                newRow[FEATURED_STYLED_KEY_INDEX] = storyAlbum.getClusterCode() + "_featured";
            }
            cursor.addRow(newRow);
        }
        return Optional.of(cursor);
    }

    /**
     * Returns up to needCount featured stories, resuming after clusterCode when one is given. When
     * the featured list is empty, or its first entry has no cluster code, generated stories fill
     * the cursor instead, filtered only by preemptTime.
     */
    private Optional<Cursor> getFeatured(Context context, int needCount, String clusterCode, long preemptTime) {
        MatrixCursor cursor = new MatrixCursor(RETURN_HIGHLIGHT_PROJECTION_CLOUD);
        List<StoryAlbumInfo> featuredList =
                StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).getFeaturedHighLightData(context);
        FAHighlightsHelper.getInstance().saveQueryFeaturedTime(context);
        if (featuredList.isEmpty()) {
            handleReminiscences(context, needCount, preemptTime, cursor, null);
            return Optional.of(cursor);
        }
        if (TextUtils.isEmpty(featuredList.get(0).getClusterCode())) {
            handleReminiscences(context, needCount, preemptTime, cursor, null);
            return Optional.of(cursor);
        }
        handleFeatured(context, needCount, clusterCode, cursor, featuredList);
        return Optional.of(cursor);
    }

    /**
     * Builds a row for every story row of the inner-join query, keyed by the story id as text, so
     * that featured entries can be matched by cluster code. Rows without a story_id column are
     * skipped. An exception ends the scan and keeps the rows built so far.
     */
    private Map<String, Object[]> getFeaturedMap(Context context) {
        Map<String, Object[]> rows = new HashMap<>();
        Cursor faQueryCursor = null;
        try {
            faQueryCursor = GalleryDatabaseUtils.query(INNER_JOIN_QUERY_STORY_ALBUM_URI,
                    null, null, null, null);
            while (faQueryCursor != null && faQueryCursor.moveToNext()) {
                int indexStoryId = faQueryCursor.getColumnIndex("story_id");
                if (indexStoryId == INVALID_COLUMN) {
                    continue;
                }
                HashMap<String, String> queryFaceInfo = getFace(faQueryCursor);
                int storyId = faQueryCursor.getInt(indexStoryId);
                String styleInfo = StoryAlbumStyleUtils.getPhotoInfoString(context,
                        String.valueOf(storyId) + "_fa");
                // highlights type 2: featured highlight
                Object[] newRow = addHighlightInfoToResult(context, faQueryCursor,
                        queryFaceInfo, styleInfo, 2);
                rows.put(String.valueOf(storyId), newRow);
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: SQLException" + e);
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: Exception" + e);
        } finally {
            Utils.closeSilently(faQueryCursor);
        }
        return rows;
    }

    /**
     * Adds featured rows in list order until needCount reaches zero. With a clusterCode, entries
     * up to and including the matching one are skipped: for [A, B, C] with code B and count 1, A
     * and B are passed over and only C is added. Entries without a row do not use up the count,
     * and a code that is not in the list adds nothing.
     */
    private void handleFeatured(Context context, int needCount, String clusterCode,
                                MatrixCursor cursor, List<StoryAlbumInfo> featuredList) {
        if (ListUtil.isEmpty(featuredList)) {
            return;
        }
        boolean queriedLastCode = TextUtils.isEmpty(clusterCode);
        Map<String, Object[]> rows = getFeaturedMap(context);
        for (StoryAlbumInfo featured : featuredList) {
            if (needCount == 0) {
                break;
            }
            if (!queriedLastCode) {
                if (clusterCode.equals(featured.getClusterCode())) {
                    queriedLastCode = true;
                }
                continue;
            }
            Object[] newRow = rows.get(featured.getClusterCode());
            if (newRow == null) {
                continue;
            }
            if (newRow != null && !TextUtils.isEmpty(featured.getStoryAlbumName())) {
                newRow[FEATURED_STYLED_KEY_INDEX] = featured.getClusterCode() + "_featured";
            }
            cursor.addRow(newRow);
            needCount--;
        }
    }

    /**
     * Adds generated stories from the inner-join query until needCount rows are added, passing
     * highLightsTypeSelection (operator first, then story ids) as the selection args. Rows without
     * min_datetaken are skipped, and so are rows starting at or before preemptTime unless
     * preemptTime is -1. A needCount of 0 adds nothing; a negative one never reaches zero, so
     * every passing row is added.
     */
    private void handleReminiscences(Context context, int needCount, long preemptTime,
                                     MatrixCursor cursor, String[] highLightsTypeSelection) {
        Cursor reminiscencesCursor = null;
        try {
            reminiscencesCursor = GalleryDatabaseUtils.query(INNER_JOIN_QUERY_STORY_ALBUM_URI,
                    null, null, highLightsTypeSelection, null);
            while (reminiscencesCursor != null && reminiscencesCursor.moveToNext() && needCount != 0) {
                int indexStartTime = reminiscencesCursor.getColumnIndex("min_datetaken");
                if (indexStartTime == INVALID_COLUMN
                        || (preemptTime != INVALID_TIME && reminiscencesCursor.getLong(indexStartTime) <= preemptTime)) {
                    continue;
                }
                String styleInfo = getStyleInfo(context, reminiscencesCursor).orElse(null);
                HashMap<String, String> queryFaceInfo = getFace(reminiscencesCursor);
                // highlights type 1: generated story
                Object[] newRow = addHighlightInfoToResult(context, reminiscencesCursor,
                        queryFaceInfo, styleInfo, 1);
                cursor.addRow(newRow);
                needCount--;
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: SQLException" + e);
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: Exception" + e);
        } finally {
            Utils.closeSilently(reminiscencesCursor);
        }
    }

    /**
     * Returns the face map for the row's hash with no protagonist match, because groupTag is null.
     * Without a hash column or value the map is empty, and getFaceValue reads the missing keys as
     * "".
     */
    private HashMap<String, String> getFace(Cursor reminiscencesCursor) {
        HashMap<String, String> queryFaceInfo = new HashMap<>();
        int indexHash = reminiscencesCursor.getColumnIndex("hash");
        if (indexHash != INVALID_COLUMN) {
            String hash = reminiscencesCursor.getString(indexHash);
            if (hash != null) {
                queryFaceInfo = queryFaceInfo(hash, null);
            }
        }
        return queryFaceInfo;
    }

    /**
     * Looks up style info under the key "<story_id>_fa", for example "34_fa". Returns empty when
     * the cursor has no story_id column.
     */
    private Optional<String> getStyleInfo(Context context, Cursor reminiscencesCursor) {
        int indexStoryId = reminiscencesCursor.getColumnIndex("story_id");
        String styleInfo = indexStoryId == INVALID_COLUMN ? null : StoryAlbumStyleUtils.getPhotoInfoString(context,
                String.valueOf(reminiscencesCursor.getInt(indexStoryId)) + "_fa");
        return Optional.ofNullable(styleInfo);
    }

    /**
     * Serves story covers. Arg [0] is the story selection, [1] the count (default 1), and [2]
     * either a start-time cutoff or a resume key ending in _fa. A non-empty [0] bypasses featured
     * stories and asks for generated stories with story_id IN ([0]).
     */
    public Optional<Cursor> getCommonStoryCover(Context context, String[] selectionArgs) {
        if (context == null || selectionArgs == null || selectionArgs.length < 3) {
            GalleryLog.debug(TAG, "context or selectionArgs is wrong");
            return Optional.empty();
        }
        MatrixCursor cursor = new MatrixCursor(RETURN_HIGHLIGHT_PROJECTION_CLOUD);
        String selection = selectionArgs[0];
        if (!TextUtils.isEmpty(selection)) {
            // rawQueryCoverInfo trims and upper-cases " IN ", so {" IN ", "34"} becomes story_id
            // IN (?) bound to 34.
            String[] highLightsTypeSelection = {" IN ", selection};
            int needCount = Utils.parseIntSafely(selectionArgs[1], 1);
            long preemptTime = Utils.parseLongSafely(selectionArgs[2], 0);
            handleReminiscences(context, needCount, preemptTime, cursor, highLightsTypeSelection);
            return Optional.of(cursor);
        }
        // A [2] that cannot be parsed, such as "34_fa", yields -1 and selects the featured branch
        // below.
        long preemptTime = Utils.parseLongSafely(selectionArgs[2], -1);
        int needCount = Utils.parseIntSafely(selectionArgs[1], 1);
        List<StoryAlbumInfo> featuredList =
                StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).getFeaturedHighLightData(context);
        FAHighlightsHelper.getInstance().saveQueryFeaturedTime(context);
        if (preemptTime == -1) {
            // "34_fa" gives cluster code 34 to resume after. A value without the suffix gives
            // null, so the featured listing starts at the first entry.
            String clusterCode = selectionArgs[2].endsWith("_fa") ? selectionArgs[2].substring(0,
                    (selectionArgs[2].lastIndexOf("_"))) : null;
            if (featuredList.isEmpty()) {
                handleReminiscences(context, needCount, preemptTime, cursor, null);
            } else if (TextUtils.isEmpty(featuredList.get(0).getClusterCode())) {
                handleReminiscences(context, needCount, preemptTime, cursor, null);
            } else {
                handleFeatured(context, needCount, clusterCode, cursor, featuredList);
            }
            // Featured rows can fall short of the count: with count 3 and one row added, two
            // generated stories follow. They exclude every featured code and use a cutoff of 0.
            int preemptCount = needCount - cursor.getCount();
            if (preemptCount > 0) {
                String[] featuredCodes = getStoryId(featuredList);
                // With no featured codes the selection is null, so no story_id filter is added.
                String[] highLightsTypeSelection = ListUtil.isEmpty(featuredCodes) ? null :
                        Stream.concat(Stream.of(" NOT IN "), Stream.of(featuredCodes))
                                .toArray(String[]::new);
                handleReminiscences(context, preemptCount, 0, cursor, highLightsTypeSelection);
            }
        } else {
            // A numeric [2] skips featured stories and lists generated ones that start after that
            // time, excluding the featured codes.
            String[] featuredCodes = getStoryId(featuredList);
            String[] highLightsTypeSelection = ListUtil.isEmpty(featuredCodes) ? null :
                    Stream.concat(Stream.of(" NOT IN "), Stream.of(featuredCodes))
                            .toArray(String[]::new);
            handleReminiscences(context, needCount, preemptTime, cursor, highLightsTypeSelection);
        }
        return Optional.of(cursor);
    }

    /**
     * Collects cluster codes in list order; callers bind them as story_id values in NOT IN
     * filters.
     */
    private String[] getStoryId(List<StoryAlbumInfo> featuredList) {
        if (ListUtil.isEmpty(featuredList)) {
            return new String[0];
        }
        String[] faFeaturedCode = new String[featuredList.size()];
        for (int i = 0; i < featuredList.size(); i++) {
            faFeaturedCode[i] = featuredList.get(i).getClusterCode();
        }
        return faFeaturedCode;
    }

    /**
     * Runs the story cover join on db, keeping stories marked displayable with a non-empty name,
     * highest sort_key first. selectionArgs[0] is an operator, accepted only as IN or NOT IN after
     * trimming and upper-casing, and each remaining arg gets one placeholder: {" NOT IN ", "3",
     * "5"} adds story_id NOT IN (?, ?) bound to 3 and 5. Any other operator is logged and the
     * query runs unfiltered.
     */
    private Optional<Cursor> rawQueryCoverInfo(SQLiteDatabase db, String[] selectionArgs) {
        String selectQuery = "SELECT " + RAW_RETURN_HIGHLIGHT_PROJECTION_CLOUD
                + "FROM t_story_album INNER JOIN gallery_media ON t_story_album.cover_id = gallery_media._id"
                + " AND t_story_album.name != ''AND t_story_album.name IS NOT null"
                + " AND t_story_album.displayable == 1 ";
        String[] queryArgs = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            String operator = selectionArgs[0] == null ? "" : selectionArgs[0].trim().toUpperCase(Locale.ROOT);
            if ("IN".equals(operator) || "NOT IN".equals(operator)) {
                queryArgs = Arrays.copyOfRange(selectionArgs, 1, selectionArgs.length);
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < queryArgs.length; i++) {
                    placeholders.append(i == 0 ? "?" : ", ?");
                }
                selectQuery = selectQuery + "AND t_story_album.story_id " + operator
                        + " (" + placeholders + ") ";
            } else {
                GalleryLog.error(TAG, "rawQueryCoverInfo: unsupported operator");
            }
        }
        selectQuery = selectQuery + "ORDER BY sort_key DESC";
        // The caller owns the returned cursor and must close it.
        Cursor cursor = GalleryDatabaseUtils.rawQuery(db, selectQuery, queryArgs);
        return Optional.ofNullable(cursor);
    }

    /**
     * Pages through a normal album. Arg [0] is the relative bucket id and [1] the row count, where
     * 0 or an unparsable value means no LIMIT. Args [2] to [4] are the show date token, display
     * name and _id of the last row shown. When all three are present, (showDateToken,
     * _display_name, _id) < (?, ?, ?) resumes just past that row under ORDERCLAUSE.
     */
    private Optional<Cursor> getNormalAlbumInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "start getNormalAlbumInfo");
        if (context == null || selectionArgs == null || selectionArgs.length < 5) {
            GalleryLog.debug(TAG, "selectionArgs or context is wrong");
            return Optional.empty();
        }
        String relativeBucketId = selectionArgs[0];
        if (TextUtils.isEmpty(relativeBucketId)) {
            return Optional.empty();
        }
        String albumName = queryAlbumNameByRelativeBucketId(context, relativeBucketId);
        int queryCount = Utils.parseIntSafely(selectionArgs[1], 0);
        String showDateToken = selectionArgs[2];
        String showName = selectionArgs[3];
        String timeToken = selectionArgs[4];
        GalleryLog.debug(TAG, "showDateToken:"  + showDateToken + " id:" + timeToken);
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> argsList = new ArrayList<>();
        if (!TextUtils.isEmpty(showDateToken) && !TextUtils.isEmpty(showName) && !TextUtils.isEmpty(timeToken)) {
            selectionBuilder.append("(").append("showDateToken").append(", ").append("_display_name")
                    .append(", ").append("_id").append(") < (?, ?, ?)").append(AND);
            argsList.add(showDateToken);
            argsList.add(showName);
            argsList.add(timeToken);
        }
        // Keeps images (media_type 1) of the bucket whose local_media_id is positive or -3. These
        // are bound after the paging args as {bucket, "1", "-3"}, matching the placeholder order.
        selectionBuilder.append("relative_bucket_id" + SETPARAMETER + AND
                + "media_type" + SETPARAMETER + AND + "(" + "local_media_id"
                + " > 0 OR " + "local_media_id" + SETPARAMETER + ")" + AND
                + GalleryDataUtils.getGlobalExcludeWhereClause(true, true, false) + AND
                + BurstUtils.getExcludeBurstNotCoverInSet());

        argsList.add(relativeBucketId);
        argsList.add(String.valueOf(1));
        argsList.add(String.valueOf(-3));
        String selection = selectionBuilder.toString();
        String[] selectionArgs2 = argsList.toArray(new String[]{});
        // The album name fills bucket_display_name. A replacement id of 0 means that -3 rows get
        // their ids looked up in MediaStore by path.
        String[] queryPhotoInfoArgs = {albumName, String.valueOf(0)};
        return Optional.ofNullable(queryAlbumPhotoInfo(context, queryPhotoInfoArgs, selection,
                selectionArgs2, queryCount));
    }

    /**
     * Finds one image either by local_media_id or, when the arg contains '|', by
     * "bucketId|displayName" with a positive local id required, for example "b|IMG_1.jpg". If a
     * lookup by id finds nothing, it is retried through MediaStore; the pair form is not retried.
     */
    private Optional<Cursor> getSinglePhotoInfo(Context context, String[] selectionArgs) {
        GalleryLog.debug(TAG, "start getSinglePhotoInfo");
        if (context == null || selectionArgs == null) {
            return Optional.empty();
        }
        String localMediaId = selectionArgs.length > 0 ? selectionArgs[0] : "";
        if (TextUtils.isEmpty(localMediaId)) {
            GalleryLog.debug(TAG, "localMediaId is empty");
            return Optional.empty();
        }
        String[] selectArgs;
        String selection;
        if (localMediaId.contains("|")) {
            String[] tempArray = localMediaId.split("\\|");
            // "b|" splits into a single part because trailing empty parts are dropped, so a pair
            // without a display name returns empty.
            if (tempArray.length <= 1) {
                return Optional.empty();
            }
            String bucketId = tempArray[0];
            String displayName = tempArray[1];
            selection = "bucket_id" + SETPARAMETER + AND
                    + "_display_name" + SETPARAMETER + AND
                    + "media_type" + SETPARAMETER + AND + "local_media_id"
                    + " > 0" + AND + GalleryDataUtils.getGlobalExcludeWhereClause(true, true, true)
                    + AND + BurstUtils.getExcludeBurstNotCoverInSet();
            selectArgs = new String[] {bucketId, displayName, String.valueOf(1)};
            GalleryLog.debug(TAG, "bucketId: " + bucketId);
        } else {
            selection = "local_media_id" + SETPARAMETER + AND
                    + "media_type" + SETPARAMETER + AND
                    + GalleryDataUtils.getGlobalExcludeWhereClause(true, true, true)
                    + AND + BurstUtils.getExcludeBurstNotCoverInSet();
            selectArgs = new String[] {localMediaId, String.valueOf(1)};
        }
        String[] queryPhotoInfoArgs = {"", String.valueOf(0)};
        Cursor queryPhotoCursor = queryAlbumPhotoInfo(context, queryPhotoInfoArgs, selection, selectArgs, 1);
        // moveToFirst doubles as the emptiness test here; a retry result replaces the first
        // cursor.
        if (queryPhotoCursor != null && !queryPhotoCursor.moveToFirst() && !localMediaId.contains("|")) {
            GalleryLog.debug(TAG, "need query form media provider");
            queryPhotoCursor = queryAlbumPhotoInfoFromMediaProvider(context, localMediaId).orElse(null);
        }
        return Optional.ofNullable(queryPhotoCursor);
    }

    /**
     * Resolves the id through MediaStore images to a file path, then queries the gallery by _data
     * with that id as the replacement. A gallery row holding -3 therefore comes back with the
     * MediaStore id. Returns empty when MediaStore has no such image.
     */
    private Optional<Cursor> queryAlbumPhotoInfoFromMediaProvider(Context context, String localMediaId) {
        Cursor queryLocalMediaIdCursor = null;
        MatrixCursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            queryLocalMediaIdCursor =
                    GalleryDatabaseUtils.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media._ID + SETPARAMETER, new String[]{String.valueOf(localMediaId)}, null);
            if (queryLocalMediaIdCursor == null) {
                return Optional.empty();
            }
            if (!queryLocalMediaIdCursor.moveToFirst()) {
                return Optional.empty();
            }
            String data = queryLocalMediaIdCursor.getString(queryLocalMediaIdCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String[] selectionArgs = {data};
            String[] queryPhotoInfoArgs = {"", String.valueOf(localMediaId)};
            cursor = queryAlbumPhotoInfo(context, queryPhotoInfoArgs, "_data" + SETPARAMETER,
                    selectionArgs, 1);
            return Optional.ofNullable(cursor);
        } finally {
            Utils.closeSilently(queryLocalMediaIdCursor);
        }
    }

    /**
     * Returns the newest image of the album (LIMIT 1) using the same bucket and -3 filter as
     * getNormalAlbumInfo, without paging. The third exclusion flag is passed as true here, whereas
     * getNormalAlbumInfo passes false.
     */
    private Optional<Cursor> getRecommendPhotoInfo(Context context, String[] selectionArgs) {
        if (context == null || selectionArgs == null) {
            return Optional.empty();
        }
        String relativeBucketId = selectionArgs.length > 0 ? selectionArgs[0] : "";
        if (TextUtils.isEmpty(relativeBucketId)) {
            GalleryLog.debug(TAG, "relativeBucketId is empty");
            return Optional.empty();
        }
        String albumName = queryAlbumNameByRelativeBucketId(context, relativeBucketId);
        String selection = "relative_bucket_id" + SETPARAMETER + AND
                + "media_type" + SETPARAMETER + AND + "(" + "local_media_id"
                + " > 0 OR " + "local_media_id" + SETPARAMETER + ")" + AND
                + GalleryDataUtils.getGlobalExcludeWhereClause(true, true, true) + AND + BurstUtils.getExcludeBurstNotCoverInSet();
        String[] selectArgs = new String[] {relativeBucketId, String.valueOf(1), String.valueOf(-3)};
        String[] queryPhotoInfoArgs = {albumName, String.valueOf(0)};
        Cursor queryPhotoCursor = queryAlbumPhotoInfo(context, queryPhotoInfoArgs, selection, selectArgs, 1);
        return Optional.ofNullable(queryPhotoCursor);
    }

    /**
     * Queries gallery images with ORDERCLAUSE, adding a LIMIT of showCount when it is positive,
     * then copies each row into a RETURN_PROJECTION cursor. queryPhotoInfoArgs holds the album
     * name and a replacement id; rows with local_media_id -3 take that id, or, when it is 0, the
     * id MediaStore reports for the same path. Rows whose path is not a String are dropped.
     * Exceptions are logged and the rows added so far are returned.
     */
    private MatrixCursor queryAlbumPhotoInfo(Context context, String[] queryPhotoInfoArgs, String selection,
                                             String[] selectArgs, int showCount) {
        GalleryLog.debug(TAG, "start queryAlbumPhotoInfo");
        String albumName = queryPhotoInfoArgs[0];
        int replaceLocalId = Utils.parseIntSafely(queryPhotoInfoArgs[1], 0);
        Uri uri = showCount > 0 ? GalleryMedia.URI.buildUpon().appendQueryParameter(LIMIT, String.valueOf(showCount)).build()
                : GalleryMedia.URI;
        MatrixCursor cursor = new MatrixCursor(RETURN_PROJECTION);
        Cursor imageCursor = null;
        try {
            imageCursor = GalleryDatabaseUtils.query(context.getContentResolver(), uri, QUERY_ALBUM_PROJECTION, selection,
                    selectArgs,
                    ORDERCLAUSE);
            if (imageCursor == null) {
                GalleryLog.debug(TAG, "queryAlbumPhotoInfo: cursor null");
                return cursor;
            }
            // Rows are buffered so that every missing id can be resolved in one MediaStore query
            // before any row is added.
            List<Object[]> resultList = new ArrayList<>();
            List<String> nomediaIdList = new ArrayList<>();
            while (imageCursor.moveToNext()) {
                getQueryResultList(imageCursor, replaceLocalId, albumName, resultList, nomediaIdList);
            }
            Map<String, Integer> queryLocalIds = null;
            if (!nomediaIdList.isEmpty()) {
                queryLocalIds = queryLocalMediaIdFromMediaProvider(context, nomediaIdList);
            }

            for (Object[] item : resultList) {
                // image data path
                if ((item[RETURN_DATA_INDEX] instanceof String)) {
                    String data = (String) item[RETURN_DATA_INDEX];
                    // Paths that MediaStore does not know keep -3.
                    if (queryLocalIds != null && queryLocalIds.containsKey(data)) {
                        item[RETURN_LOCAL_MEDIA_ID_INDEX] = queryLocalIds.get(data);
                    }
                    cursor.addRow(item);
                }
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: SQLException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryAlbumPhotoInfo: Exception");
        } finally {
            Utils.closeSilently(imageCursor);
        }
        return cursor;
    }

    /**
     * Builds one fourteen-value row with empty expand and face_info. A -3 id is either queued by
     * path or replaced at once, depending on replaceLocalId.
     */
    private void getQueryResultList(Cursor imageCursor, int replaceLocalId, String albumName,
                                    List<Object[]> resultList, List<String> nomediaIdList) {
        int localMediaId = imageCursor.getInt(imageCursor.getColumnIndex("local_media_id"));
        String mimeType = imageCursor.getString(imageCursor.getColumnIndex("mime_type"));
        String data = imageCursor.getString(imageCursor.getColumnIndex("_data"));
        // -3 marks an item without a media provider id
        if (localMediaId == -3) {
            if (replaceLocalId == 0) {
                nomediaIdList.add(data);
            } else {
                localMediaId = replaceLocalId;
            }
        }
        int orientation = imageCursor.getInt(imageCursor.getColumnIndex("orientation"));
        String relativeBucketId = imageCursor.getString(imageCursor.getColumnIndex("relative_bucket_id"));
        String bucketId = imageCursor.getString(imageCursor.getColumnIndex("bucket_id"));
        String dateToken = imageCursor.getString(imageCursor.getColumnIndex("showDateToken"));
        String name = imageCursor.getString(imageCursor.getColumnIndex("_display_name"));
        String queryId = String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex("_id")));
        long queryatetoken = imageCursor.getLong(imageCursor.getColumnIndex("showDateToken"));
        long dateModified = imageCursor.getLong(imageCursor.getColumnIndex("date_modified"));
        String expand = "";
        String faceInfo = "";
        resultList.add(new Object[] {bucketId, albumName, localMediaId,
                relativeBucketId, mimeType, data, orientation, expand, faceInfo, dateToken, name, queryId,
                queryatetoken, dateModified});
    }

    /**
     * Looks up MediaStore image ids for the given paths in one IN query; three paths give " (_data
     * in (?,?,?) ) ". Returns a map from path to id, which is empty on a null cursor or an error.
     * When a path appears twice, the last id read is kept.
     */
    private Map<String, Integer> queryLocalMediaIdFromMediaProvider(Context context, List<String> nomediaIdList) {
        StringBuffer strBuf = new StringBuffer(" (").append(MediaStore.Images.Media.DATA);
        strBuf.append(" in (");
        int dataCount = nomediaIdList.size();
        for (int i = 0; i < dataCount; i++) {
            strBuf.append("?");
            if (i == dataCount - 1) {
                strBuf.append(") ");
            } else {
                strBuf.append(",");
            }
        }
        String selection = strBuf.append(") ").toString();
        Cursor queryLocaliIds = null;
        Map<String, Integer> queryLocalIds = new HashMap<>();
        try {
            String[] projectionLocal = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            queryLocaliIds = GalleryDatabaseUtils.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projectionLocal, selection, nomediaIdList.toArray(new String[0]), null);
            if (queryLocaliIds == null) {
                return queryLocalIds;
            }
            while (queryLocaliIds.moveToNext()) {
                queryLocalIds.put(queryLocaliIds.getString(queryLocaliIds.getColumnIndex(MediaStore.Images.Media.DATA)),
                        queryLocaliIds.getInt(queryLocaliIds.getColumnIndex(MediaStore.Images.Media._ID)));
            }
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "queryLocalMediaIdFromMediaProvider IndexOutOfBoundsException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryLocalMediaIdFromMediaProvider Exception");
        } finally {
            Utils.closeSilently(queryLocaliIds);
        }
        return queryLocalIds;
    }

    /**
     * For a relative bucket id that maps to a string resource, returns that string, but only when
     * the stored name starts with '.'; the multi-root resource is formatted with an empty
     * argument. When GalleryUtils.IS_CHINESE_VERSION is set, a non-empty nickname from
     * GarbageAlbum wins next. Otherwise the stored name is returned. An unparsable id is treated
     * as 0.
     */
    private String getAlbumNameByBucketId(Context context, String relativeBucketId, String albumName) {
        if (context == null) {
            return "";
        }
        int strId = MediaSetUtils.relativeBucketId2ResourceId(Utils.parseIntSafely(relativeBucketId, 0));
        if (strId != 0 && albumName != null && albumName.startsWith(".")) {
            if (R.string.external_storage_multi_root_directory == strId) {
                return context.getResources().getString(strId, "");
            }
            return context.getResources().getString(strId);
        }
        if (GalleryUtils.IS_CHINESE_VERSION) {
            String albumNickName = GarbageAlbum.getInstance().getNickName(relativeBucketId);
            if (!TextUtils.isEmpty(albumNickName)) {
                return albumNickName;
            }
        }
        return albumName;
    }

    /**
     * Reports one row: story template support (1 or 0), device type and physical screen size. The
     * large-foldable check wins, so a large foldable reports TAHITI whatever isTabletProduct says;
     * otherwise non-tablets report phone and tablets report tablet.
     */
    private Optional<Cursor> getDeviceInfo(Context context) {
        String[] columnName = {IS_SUPPORT_STORY_TEMPLATE, DEVICE_TYPE, INCH};
        MatrixCursor cursor = new MatrixCursor(columnName);
        boolean isPhone = !ProductShape.isTabletProduct(context);
        boolean isTahiti = ProductShape.isLargeFoldableProduct();
        float size = (float) ProductShape.getPhysicsScreenSize(context);
        int supportStoryTemplate = VideoEditorUtils.isSupportTemplate(context) ? 1 : 0;
        GalleryLog.info(TAG, "isPhone: " + isPhone + " isTahiti:" + isTahiti);
        if (isPhone && !isTahiti) {
            cursor.addRow(new Object[] {supportStoryTemplate, PHONE, size});
        } else if (!isPhone && !isTahiti) {
            cursor.addRow(new Object[] {supportStoryTemplate, TABLET, size});
        } else {
            cursor.addRow(new Object[] {supportStoryTemplate, TAHITI, size});
        }
        return Optional.of(cursor);
    }

    /**
     * is_port is 1 for portrait and 0 for landscape. Large foldables report 0 in the full-display
     * state; other devices report 0 when the tablet-landscape check holds.
     */
    private Optional<Cursor> getDeviceState(Context context) {
        boolean isTahiti = ProductShape.isLargeFoldableProduct();
        String[] colName = new String[] {IS_PORT};
        MatrixCursor cursor = new MatrixCursor(colName);
        if (isTahiti) {
            cursor.addRow(new Object[] {ProductShape.isFullDisplay() ? 0 : 1});
        } else {
            boolean isLand = ProductShape.isTabletProductLand(context);
            cursor.addRow(new Object[] {isLand ? 0 : 1});
        }
        return Optional.of(cursor);
    }

    /**
     * Copies a gallery query into a cursor with the caller's projection, keeping each value's
     * stored type; a non-empty showCount becomes the LIMIT. Returns empty when the context or the
     * projection is null.
     */
    private Optional<Cursor> getGalleryPhotoInfo(Context context, String[] projectionIn, String selection,
                                                 String[] selectionArgs, String showCount) {
        if (context == null || projectionIn == null) {
            return Optional.empty();
        }
        GalleryLog.debug(TAG, "start getGalleryPhotoInfo");
        Cursor queryPhotoCursor = null;
        MatrixCursor cursor = new MatrixCursor(projectionIn);
        try {
            queryPhotoCursor = GalleryDatabaseUtils.query(context.getContentResolver(), getUri(showCount),
                    projectionIn, selection, selectionArgs, null);
            if (queryPhotoCursor == null) {
                GalleryLog.debug(TAG, "getGalleryPhotoInfo: cursor null");
                return Optional.of(cursor);
            }

            while (queryPhotoCursor.moveToNext()) {
                List<Object> list = new ArrayList<>(projectionIn.length);
                for (int i = 0; i < projectionIn.length; i++) {
                    int columnIndex = queryPhotoCursor.getColumnIndex(projectionIn[i]);
                    int fieldType = queryPhotoCursor.getType(columnIndex);
                    switch (fieldType) {
                        case Cursor.FIELD_TYPE_STRING:
                            list.add(queryPhotoCursor.getString(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // showDateToken and date_modified keep full long precision; other
                            // integer columns are read with getInt and keep only 32 bits.
                            if (projectionIn[i] != null && (projectionIn[i].equals("showDateToken")
                                    || projectionIn[i].equals("date_modified"))) {
                                list.add(queryPhotoCursor.getLong(columnIndex));
                            } else {
                                list.add(queryPhotoCursor.getInt(columnIndex));
                            }
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            list.add(queryPhotoCursor.getBlob(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            list.add(queryPhotoCursor.getFloat(columnIndex));
                            break;
                        // FIELD_TYPE_NULL lands here, which keeps the row width equal to the
                        // projection length.
                        default:
                            list.add(null);
                            break;
                    }
                }
                cursor.addRow(list.toArray(new Object[0]));
            }
        } finally {
            Utils.closeSilently(queryPhotoCursor);
        }
        return Optional.of(cursor);
    }

    /**
     * Adds a limit parameter only for a non-empty count; "20" gives limit=20.
     */
    private Uri getUri(String showCount) {
        Uri uri = !TextUtils.isEmpty(showCount) ? GalleryMedia.URI.buildUpon().appendQueryParameter(LIMIT, showCount).build() : GalleryMedia.URI;
        return uri;
    }

    /**
     * call CardProvider Update method.
     *
     * @param uri photoUri
     */
    public void callHmPhotos(Uri uri) {
        // Sends an empty ContentValues, so the endpoint receives only the uri.
        callHmPhotos(uri, new ContentValues());
    }

    /**
     * call CardProvider Update method.
     *
     * @param uri     photoUri
     * @param values  ContentValues
     */
    public void callHmPhotos(Uri uri, ContentValues values) {
        GalleryLog.debug(TAG, "callHmPhotos begin " + uri);
        if (uri == null || values == null) {
            return;
        }
        // Skips the call when SafetyVerifyUtils rejects the uri for the current context; the log
        // reports this as the card service not existing.
        if (!SafetyVerifyUtils.isProviderUriLegal(uri, GalleryUtils.getContext())) {
            GalleryLog.error(TAG,"callHmPhotos FaCard service no exist");
            return;
        }
        try {
            // Updates with no where clause. Exceptions are logged and dropped, so callers get no
            // signal that the update failed.
            GalleryDatabaseUtils.update(uri, values, null, null);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "callHmPhotos SQLException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "callHmPhotos Exception");
        }
    }

    /**
     * call CardProvider query method.
     *
     * @param uri     photoUri
     * @param projectionIn in
     * @param selection        whereCla
     * @param selectionArgs String[]
     * @param sortOrder String
     * @return Optional<Cursor>
     */
    public Optional<Cursor> queryHmPhotos(Uri uri, String[] projectionIn, String selection,
                                          String[] selectionArgs, String sortOrder) {
        // Forwards a query to the card provider through the app context after the same uri check
        // as callHmPhotos; the caller owns the returned cursor. A null uri, a null context, a
        // rejected uri or an exception all give an empty Optional.
        if (uri == null) {
            return Optional.empty();
        }

        Context context = GalleryUtils.getContext();
        if (context == null) {
            return Optional.empty();
        }

        if (!SafetyVerifyUtils.isProviderUriLegal(uri,context)) {
            GalleryLog.error(TAG, "queryHmPhotos FaCard service no exist");
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(context.getContentResolver().query(uri, projectionIn, selection,
                    selectionArgs, sortOrder));
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryHmPhotos SQLException" + uri + ", " + selection);
        } catch (Exception e){
            GalleryLog.error(TAG, "queryHmPhotos Exception" + uri);
        }
        return Optional.empty();
    }

    /**
     * Pushes the current widget lock flag to HM_UPDATE_APP_LOCK as a boolean under isLock.
     */
    public void updateAppLockStatus(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "updateAppLockStatus context null");
            return;
        }
        boolean lockStatus = WidgetPhotoManager.isAppWidgetLock(context);
        GalleryLog.debug(TAG, "updateAppLockStatus lockStatus " + lockStatus);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.IS_LOCK, lockStatus);
        callHmPhotos(FACardManager.HM_UPDATE_APP_LOCK, values);
    }

    /**
     * Queues the action on the single worker, so provider updates run off the caller's thread and
     * in order. dataModifiedParams is read inside the task, on the worker; the network-sync and
     * clear actions never read it. Codes without a case are logged and ignored.
     */
    public void notifyDataModified(int actionType, DataModifiedParams dataModifiedParams) {
        runUpdateTask(()-> {
            switch (actionType) {
                case FACardManager.REMOVE_PORTRAIT_ALBUM:
                    dealRemovePortraitAlbum(dataModifiedParams.getAlbumTag());
                    break;
                case FACardManager.REMOVE_PHOTO_FROM_PORTRAIT_ALBUM:
                    dealRemovePhotoFromPortraitAlbum(dataModifiedParams.getAlbumTag(),
                            dataModifiedParams.getImageUniqueIds(),
                            dataModifiedParams.getImageLocalIds());
                    break;
                case FACardManager.RENAME_PORTRAIT_ALBUM:
                    dealRenamePortraitAlbum(dataModifiedParams.getAlbumTag(), dataModifiedParams.getUpdateText());
                    break;
                case FACardManager.INSTEAD_PORTRAIT_ALBUM_COVER:
                    dealInsteadPortraitAlbumCover(dataModifiedParams.getAlbumTag(),
                            dataModifiedParams.getImageUniqueIds(),
                            dataModifiedParams.getImageLocalIds());
                    break;
                case FACardManager.ADD_PHOTO_TO_PORTRAIT_ALBUM:
                    dealAddPhotoToPortraitAlbum(dataModifiedParams.getAlbumTag(),
                            dataModifiedParams.getImageUniqueIds(),
                            dataModifiedParams.getImageLocalIds());
                    break;
                case FACardManager.COMBINE_PORTRAIT_ALBUM:
                    dealCombinePortraitAlbum(dataModifiedParams.getAlbumTag(),
                            dataModifiedParams.getOperationAlbumsJsonString(), dataModifiedParams.getUpdateText());
                    break;
                case FACardManager.CLOUD_SYNC_MODIFY_PORTRAIT_DATA:
                    dealSyncModifyPortraitData(dataModifiedParams.getOperationAlbumsJsonString());
                    break;
                case FACardManager.OPEN_MOBILE_NETWORK_SYNC:
                    dealOpenMobileNetworkSync();
                    break;
                case FACardManager.CLEAR_NOT_IN_NORMAL_FACE:
                    dealClearNotInNormalFace();
                    break;
                default:
                    GalleryLog.debug(TAG, "do not has case deal with action " + actionType);
                    break;
            }
        });
    }

    /**
     * Sends code REMOVE_PORTRAIT_ALBUM (1) with album_tag. Like the other deal methods, it runs on
     * the worker and goes through callHmPhotos, so a rejected uri or a failed update is only
     * logged.
     */
    private void dealRemovePortraitAlbum(String albumTag) {
        GalleryLog.debug(TAG, "deal remove portrait album : " + albumTag);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.REMOVE_PORTRAIT_ALBUM);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 2 with album_tag and the photos' uniqueId and local_media_id strings, passed
     * through exactly as given.
     */
    private void dealRemovePhotoFromPortraitAlbum(String albumTag, String uniqueIds, String localIds) {
        GalleryLog.debug(TAG, "deal remove photo from portrait album : " + albumTag
                + ", uniqueId: " + uniqueIds + ", localId: " + localIds);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.REMOVE_PHOTO_FROM_PORTRAIT_ALBUM);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        values.put("uniqueId", uniqueIds);
        values.put(FACardManager.LOCAL_MEDIA_ID, localIds);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 3 with album_tag and the new name under update_text.
     */
    private void dealRenamePortraitAlbum(String albumTag, String updateText) {
        GalleryLog.debug(TAG, "deal rename portrait album : " + albumTag
                + ", update text is : " + updateText);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.RENAME_PORTRAIT_ALBUM);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        values.put(FACardManager.UPDATE_TEXT, updateText);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 4 with album_tag and the new cover's uniqueId and local id strings.
     */
    private void dealInsteadPortraitAlbumCover(String albumTag, String uniqueIds, String localIds) {
        GalleryLog.debug(TAG, "deal instead portrait album cover : " + albumTag
                + ", uniqueId: " + uniqueIds + ", localId: " + localIds);

        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.INSTEAD_PORTRAIT_ALBUM_COVER);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        values.put("uniqueId", uniqueIds);
        values.put(FACardManager.LOCAL_MEDIA_ID, localIds);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 5 with album_tag and the added photos' id strings.
     */
    private void dealAddPhotoToPortraitAlbum(String albumTag, String uniqueIds, String localIds) {
        GalleryLog.debug(TAG, "deal add photo to portrait album : " + albumTag
                + ", uniqueId: " + uniqueIds + ", localId: " + localIds);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.ADD_PHOTO_TO_PORTRAIT_ALBUM);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        values.put("uniqueId", uniqueIds);
        values.put(FACardManager.LOCAL_MEDIA_ID, localIds);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 8 with the resulting album_tag, the merged albums' JSON under operation_albums
     * and the name under update_text.
     */
    private void dealCombinePortraitAlbum(String albumTag, String operationAlbums, String updateText) {
        GalleryLog.debug(TAG, "deal combine portrait album : " + albumTag
                + ", operation albums is: " + operationAlbums);
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.COMBINE_PORTRAIT_ALBUM);
        values.put(FACardManager.ALBUM_TAG, albumTag);
        values.put(FACardManager.OPERATION_ALBUMS, operationAlbums);
        values.put(FACardManager.UPDATE_TEXT, updateText);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 9 with only the operation_albums JSON; no album tag is sent.
     */
    private void dealSyncModifyPortraitData(String operationAlbums) {
        GalleryLog.debug(TAG, "deal cloud sync modify portrait data.");
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.CLOUD_SYNC_MODIFY_PORTRAIT_DATA);
        values.put(FACardManager.OPERATION_ALBUMS, operationAlbums);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 10 with no other fields.
     */
    private void dealOpenMobileNetworkSync() {
        GalleryLog.debug(TAG, "deal open mobile network sync.");
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.OPEN_MOBILE_NETWORK_SYNC);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Sends code 11 with no other fields.
     */
    private void dealClearNotInNormalFace() {
        GalleryLog.debug(TAG, "deal clear not in normal face.");
        final ContentValues values = new ContentValues();
        values.put(FACardManager.DATA_MODIFIED_TYPE, FACardManager.CLEAR_NOT_IN_NORMAL_FACE);
        FACardManager.getInstance().callHmPhotos(FACardManager.DATA_MODIFIED_URI, values);
    }

    /**
     * Public, so tasks from other callers queue behind data-modified tasks on the same single
     * thread.
     */
    public void runUpdateTask(Runnable runnable) {
        mExecutors.execute(runnable);
    }
}
