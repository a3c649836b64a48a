/*
 * Serves the gallery database to other components as a content provider. A static UriMatcher turns
 * each content URI into an integer code, and query, insert, bulkInsert, update, delete, applyBatch
 * and openFile branch on that code. Generic merge/<table> URIs read and write tables directly.
 * Most other codes go to helper classes, for queries through a chain of dispatchers that each
 * handle a group of codes and pass the rest down. The database helper and the classify helpers are
 * built lazily under the provider's monitor. Change notifications depend on shared mutable state:
 * a sync flag set through an insert URI, a row counter, and two batch collections that gather
 * per-row column URIs until a batch-end mark arrives.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.gadget.FaThumbCopier;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.InstantShareUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.os.EnvironmentEx;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoDbUtil;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.story.LocationStoryAlbumUtils;
import com.huawei.gallery.feature.story.StoryAlbumFeatureUtils;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.notification.NotifyManager;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.LocationService;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.media.database.MediaItemInfoHelper;
import com.huawei.gallery.media.database.PhotoMoreTableOperateHelper;
import com.huawei.gallery.media.database.SmartGalleryOperateHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncBlocker;
import com.huawei.gallery.photoshare.cloudsdk.ExtrasUtils;
import com.huawei.gallery.photoshare.cloudsdk.MergeGalleryMediaUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;
import com.huawei.gallery.photoshare.utils.ShareBatchHelper;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.ShortcutUtil;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.vision.server.classify.processor.VideoSemanticProcessor;
import com.huawei.vision.server.common.DbUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * onCreate does no work here, so the first method that calls getDataBase pays for opening the
 * database and for its one-time score migration. Most entry points assert that they are not on the
 * main thread before doing so.
 */
public class GalleryProvider extends ContentProvider {
    /**
     * Root URI of the authority. notifyChange sends a catch-up notification to it when sync mode
     * ends, applyBatch notifies it once per batch, and isFileCopy uses it as the prefix for
     * thumbnail-copy URIs.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.huawei.gallery.provider/");
    public static final String AUTHORITY = "com.huawei.gallery.provider";
    public static final String VISION_SWITCH_PREFERENCE_PATH = "open_api/share_perference/vision_switch";
    /**
     * Key inside the ContentValues of a recycle update that carries a media path. The recycle
     * helpers read it to look up the media object through the DataManager; when it is absent they
     * call the overload without a media object.
     */
    public static final String BATCH_RECYCLE_OPERA_PATH = "batch_recycle_opera_path";
    public static final String COLUMN_NAME = "value";
    private static final String TAG = LogTags.getAppTag("GalleryProvider");
    /**
     * Built with -1 as the root code, so any URI that matches no pattern yields -1. No branch
     * handles -1: getTableAndWhere and insertInternal throw UnsupportedOperationException for it,
     * and the query chain ends in a null cursor with an error log.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GalleryProvider"));
    /**
     * openFile strips exactly this prefix and treats the rest of the URI string as a file path.
     * For example, a URI string of the prefix followed by "/sdcard/clip.mp4" opens
     * "/sdcard/clip.mp4" after the access check.
     */
    public static final String VIDEO_PREFIX = "content://com.huawei.gallery.provider/" + "open_api/file/";
    private static final String NOTIFY_ON = "1";
    private static final String PERMISSION_WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    /**
     * Code for the "query_empty" path; getOtherLeftCursor answers it by asking whether the default
     * album is empty.
     */
    private static final int QUERY_EMPTY = 20;
    /**
     * Index of the row id in merge/<table>/<id> paths: segment 0 is "merge", segment 1 the table
     * and segment 2 the id, so "merge/gallery_media/42" yields id "42".
     */
    private static final int PREPENDARGS_INDEX = 2;
    /**
     * A local_media_id equal to this value in a gallery_media update makes
     * getGetTableAndWhereOutParameter also reset hot_value to 0.
     */
    private static final int INVALID_ID = -1;
    /**
     * Code of "none/sycnner/#". insert uses the last segment to switch sync mode on ("1") or off
     * (anything else), and query reports whether sync mode is on.
     */
    private static final int MEDIA_SYCNNER = 22;
    private static final int LOCAL_IMAGE_COLLECTION = 25;
    private static final int LOCAL_FACE = 26;
    private static final int QUERY_FACESET = 27;
    private static final int MERGE_MEDIA_GALLERY_ALBUM = 28;
    private static final int MERGE_MEDIA_GALLERY_MEDIA_ID = 29;
    /**
     * While sync mode is on, notifyChange lets one notification through per this many affected
     * rows. It also sizes the id list and the URI set used for batched notifications.
     */
    private static final int NOTIFY_BATCH_SIZE = 200;
    /**
     * Passed as the flags argument of ContentResolver.notifyChange by notifyChangeWithNoDelay, the
     * single place where this provider calls the resolver.
     */
    private static final int NOTIFY_NO_DELAY = 32768;
    private static final int LOCAL_FACE_FEATURE = 30;
    private static final int QUERY_NO_COVER_STORY_ALBUM = 31;
    private static final int QUERY_PEOPLE_MEDIA_ITEM = 32;
    private static final int QUERY_PEOPLE_GROUP_MEDIA_ITEM = 33;
    private static final int QUERY_GROUP_DATA_FROM_DISTINCT_HASH = 34;
    private static final int QUERY_PORTRAIT_GROUP_DATA_FROM_DISTINCT_HASH = 35;
    private static final int QUERY_FEATURED_HIGH_LIGHT_ALBUM = 36;
    private static final String SUPPORT_FEATURES = "open_api/common/support_features";
    private static final int QUERY_FEATURE_INFO = 100;
    private static final String TAGID_COUNT_MAX_IN_VIDEO_PATH = "open_api/share_perference/max_count_tagid";
    private static final String MAX_TAGID_VIDEO_TRACK_PATH = "open_api/share_perference/max_tagid_video_track";
    private static final int QUERY_TAGID_COUNT_MAX_IN_VIDEO = 108;
    private static final int QUERY_MAX_TAGID_VIDEO_TRACK = 109;
    private static final String VIDEO_TRACKS_TIME_PATH = "media_item/tracks_time";
    private static final String MEDIA_ITEM_DATETAKEN_PATH = "media_item/date_taken";
    private static final String MEDIA_ITEM_ADDRESS_PATH = "media_item/address";
    private static final String MEDIA_ITEM_LABEL_PATH = "media_item/label";
    private static final String MUSIC_NOTICE_PREFERENCE_PATH = "open_api/share_perference/network_switch";
    private static final int QUERY_PERFERENCE_NETWORK_SWITCH = 102;
    private static final String STORY_ALBUM_CONTAIN_VIDEO_PATH = "open_api/share_perference/video_in_story_album";
    private static final String CLEAR_CLOUD_VERSION = "clear_cloud_version";
    private static final int DELETE_CLOUD_VERSION = 78;
    private static final String DELETE_CLOUD_FILES_STRING = "delete_cloud_files";
    public static final String IS_CLOUD_SYNC_V2 = "is_cloud_sync_v2";
    private static final String GALLERY_SYNC_ALBUM_INFO = "local_album";
    private static final int QUERY_GALLERY_SYNC_ALBUM_INFO = 76;
    public static final String IS_MOBILE_DATA_SYNC_ON = "is_mobile_switch_on";
    private static final String MERGE = "merge/";
    private static final String EXTERNAL_PATH = "External path: ";
    public static final String UPDATE_DISTRIBUTED_ALBUM_PATH = "update/distributed/Album";
    private static final String URI_PATH_SUPPORT_WALLPAPER_FOR_THEMES = "support_wallpaper_for_themes";
    private static final String URI_PATH_IS_SUPPORT_DISABLE = "is_support_disable";
    private static final String URI_PATH_SAVE_ORIGINAL = "save_original";
    private static final String URI_PATH_SAVE_ORIGINAL_STATUS = "save_original_status";
    private static final String URI_PATH_EMPTY_ORIGINAL_COUNT = "empty_original_path_count";
    private static final String URI_PATH_EMPTY_ORIGINAL_SIZE = "empty_original_path_size";
    private static final String URI_PATH_DISABLE_STATUS_CHANGED = "disable_status_changed";
    private static final int QUERY_IS_SUPPORT_DISABLE = 210;
    private static final int DISABLE_SAVE_ORIGINAL = 211;
    private static final int QUERY_SAVE_ORIGINAL_STATUS = 212;
    private static final int QUERY_EMPTY_ORIGINAL_COUNT = 213;
    private static final int QUERY_EMPTY_ORIGINAL_SIZE = 214;
    private static final int DISABLE_STATUS_CHANGED = 215;
    private static final int QUERY_LOCAL_CLOUD_FACE = 216;
    private static final int QUERY_NAMED_ALBUM_TAG = 217;
    private static final int QUERY_COVER_FACE_BOUNDER = 218;
    private static final int FULL_CLONE_INSERT_MEDIA = 204;
    private static final int RECYCLE_HDC_ONLY = 206;
    private static final int RECYCLE_LOCAL_ONLY = 81;
    private static final int RECYCLE_CLOUD_ONLY = 82;
    private static final int RECOVER_CLOUD = 83;
    private static final int DELETE_CLOUD_FILES = 77;
    private static final int GROUP_PHOTO = 56;
    private static final int GROUP_STRING = 58;
    private static final int QUERY_PEOPLE_TIME_BUCKET_MEDIA_ITEM = 39;
    private static final int QUERY_SHARE_FILE = 84;
    private static final int QUERY_SAME_TAGNAME = 85;
    private static final int QUERY_CLOUDLOCAL_TAG = 86;
    private static final int QUERY_DISPLAY_PORTRAIT = 87;
    private static final int QUERY_PHOTOMORE_FACESET = 94;
    private static final int QUERY_PHOTOMORE_VIDEO_FACESET = 95;
    private static final int QUERY_PHOTOMORE_GROUP_TAG_SET = 96;
    private static final int QUERY_PORTRAIT_SUMMARY_GROUP_TAG = 323;
    private static final int QUERY_PORTRAIT_SUMMARY_CLUSTER_PHOTOS = 324;
    private static final int HIGHLIGHT_HIGH_LEVEL_LAST_NOTIFY_TIME = 325;
    private static final int VIDEO_SEMANTIC_FRAME = 326;
    private static final int QUERY_PEOPLE_MEDIA_WITH_TAG = 331;
    private static final int QUERY_FACESET_CACHE = 332;
    private static final int QUERY_LOCAL_AND_CLOUD_FACE = 333;
    private static final int QUERY_MAX_COVER_CACHE_WITH_TAG = 334;
    private static final int QUERY_MEDIA_HAS_LOCATION = 335;
    private static final int QUERY_AOI_FILE_LIST = 336;
    private static final int QUERY_GROUP_BY_AOI_LIST = 337;
    private static final int QUERY_ALL_LOCATION_ANALYZE_STATUS = 338;
    private static final int QUERY_STORY_LOCATION_DATA = 339;
    private static final String UPDATE_GPS_INFO_PATH = "open_api/camera/update_gps_info";
    private static final String QUERY_FOR_FACARD = "query_for_facard/*";
    private static final int FACARD_QUERY_INFO = 327;
    private static final int CAMERA_UPDATE_GPS_INFO = 200;
    private static final int QUERY_KEEP_LCK_ITEM = 201;
    private static final int QUERY_DIFF_VIDEO_HASH = 103;
    private static final int QUERY_MEDIA_ITEM_DATETAKEN = 104;
    private static final int QUERY_MEDIA_ITEM_ADRRESS = 105;
    private static final int QUERY_MEDIA_ITEM_LABEL = 106;
    private static final int QUERY_VIDEO_TRACKS_TIME = 110;
    private static final int QUERY_STORY_ALBUM_CONTAIN_VIDEO = 107;
    private static final int MERGE_MEDIA_GALLERY_MEDIA = 24;
    private static final int MERGE_MEDIA = 5;
    private static final int MERGE_MEDIA_ID = 6;
    private static final int QUERY_OCR_RESULT = 74;
    /**
     * Codes 70 to 73 form a contiguous range of user-profile queries that getQueryCursor tests
     * with a range check to mark the calling package. A new code inside this range would be marked
     * too.
     */
    private static final int TOURIST_PHOTO_NUM = 70;
    private static final int FRONT_CAMERA_NUM = 71;
    private static final int PHOTO_TAG_INFO = 72;
    private static final int TOP_CAMERA_MODE = 73;
    private static final String QUERY_UUID_STRING = "query_uuid";
    private static final int QUERY_UUID = 320;
    private static final int QUERY_UNCLASSIFIED_FILE_WITH_STORY_ALBUM_ADVANCED = 321;
    private static final int QUERY_UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM_ADVANCED = 322;
    private static final int QUERY_VIDEO_LABEL = 88;
    private static final int QUERY_CLOUD_PEOPLE_COUNT = 402;
    private static final int CAMERA_PERCEPTION_INFO_TURING = 80;
    private static final int QUERY_PRIVACY_PROTECTION_ADVICE_CARD = 38;
    private static final int QUERY_SEARCH_TIME_MEDIA_ITEM = 101;
    private static final int QUERY_SUPPORT_CLOUD_SYNC_V2 = 75;
    private static final int QUERY_SUPPORT_WALLPAPER_FOR_THEMES = 79;
    private static final int GET_DB_OPERATION = 53;
    private static final int FACE_COUNT = 51;
    private static final int QUERY_FACETAG = 54;
    private static final int QUERY_GROUPPHOTO = 55;
    private static final int QUERY_BATCH_GROUP = 59;
    private static final int FACE_NAME_UPDATE = 52;
    private static final int STORY_ALBUM_INFO = 50;
    private static final int QUERY_FAVORITE_ALBUM = 132;
    private static final int QUERY_FAVORITE_ITEM = 133;
    private static final int QUERY_SHOOT_MODE_ALBUM = 134;
    private static final int QUERY_SHOOT_MODE_ITEM = 135;
    private static final int QUERY_TAGSTRING = 57;
    private static final int QUERY_LOCATION_ALBUM = 123;
    private static final int QUERY_THINGS_ALBUM = 124;
    private static final int QUERY_SUBTHINGS_ALBUM = 125;
    private static final int QUERY_PEOPLE_ALBUM = 120;
    private static final int QUERY_PEOPLE_COVER = 121;
    private static final int QUERY_SEARCH_COVER = 122;
    private static final int QUERY_PEOPLE_ITEM = 126;
    private static final int QUERY_LOCATION_ITEM = 127;
    private static final int QUERY_THINGS_ITEM = 128;
    private static final int QUERY_SUB_THINGS_ITEM = 129;
    private static final int QUERY_PREFERENCE_VISION_SWITCH = 130;
    private static final int QUERY_MOBILE_DATA_SYNC_SWITCH_STATE = 111;
    private static final int INSTANTSHARE = 23;
    private static final int UPDATE_DISTRIBUTED_ALBUM = 131;
    private static final int INITIAL_SHORTCUT = 205;

    /**
     * Starting size of the small per-call sets of column URIs and of the list of prepended query
     * arguments.
     */
    private static final int INITIAL_CAPACITY = 16;
    private static final int UPDATE_ALBUM_SORT_TAG = 300;
    private static final int QUERY_UN_INDEX_COUNT = 202;
    private static final int QUERY_UN_INDEX_ITEM = 203;
    private static final int INVALID = -1;
    /**
     * Serialises inserts into gallery_media, that is the merge/gallery_media and full_clone_insert
     * codes. bulkInsert takes this lock before the album lock and releases it after, so the two
     * locks are always taken in the same order.
     */
    private final ReentrantLock mInsertGalleryMediaLock = new ReentrantLock();
    /**
     * Serialises merge/gallery_album inserts, but only in bulkInsert. A single insert on that code
     * does not take this lock.
     */
    private final ReentrantLock mInsertGalleryAlbumLock = new ReentrantLock();
    /**
     * Null until the first getDataBase call, which creates it under the provider's monitor and
     * runs the score migration.
     */
    private GalleryDatabaseHelper mDataBase;
    private LocalClassifyTableOperateHelper mLocalClassifyTableOperateHelper;
    private PhotoMoreTableOperateHelper mPhotoMoreTableOperateHelper;
    /**
     * Row ids from single-row updates that carry a batch_notify mark, held across calls until a
     * mark of "1" or "2" closes the batch. It is an instance field with no lock of its own, so
     * interleaved batches from different callers share it.
     */
    private List<String> mBatchList = new ArrayList<>(NOTIFY_BATCH_SIZE);
    /**
     * Column URIs gathered across the rows of one bulk insert. It is cleared at the start of each
     * insertInternalAndBatchNotify and sent when a row carries a batch-end mark.
     */
    private HashSet<Uri> mBulkInsertSet = new HashSet<>(NOTIFY_BATCH_SIZE);
    /**
     * Reset to true at the start of each generic update. notifyGalleryColumnUri sets it to false
     * while an id batch is still open, and that keeps notifyUri silent for the update.
     */
    private boolean mIsNeedNotifyUrisChange = true;
    /**
     * True between a sync-start insert ("none/sycnner/1") and the next sync insert with any other
     * last segment. While it is true, notifyChange throttles notifications and the sync query
     * returns a cursor.
     */
    private boolean mIsSyncingData = false;
    /**
     * Rows changed but not yet notified during sync mode. notifyChange resets it to 0 once it
     * reaches NOTIFY_BATCH_SIZE, and insert resets it when sync mode ends.
     */
    private int mDataCount = 0;

    static {
        URI_MATCHER.addURI(AUTHORITY, "none/sycnner/#", MEDIA_SYCNNER);
        URI_MATCHER.addURI(AUTHORITY, "merge/gallery_media", MERGE_MEDIA_GALLERY_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "merge/gallery_media/#", MERGE_MEDIA_GALLERY_MEDIA_ID);
        URI_MATCHER.addURI(AUTHORITY, MERGE + "gallery_album", MERGE_MEDIA_GALLERY_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "merge/*", MERGE_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "merge/*/#", MERGE_MEDIA_ID);
        URI_MATCHER.addURI(AUTHORITY, "open_api/user_profile/get_tourism_photo_num", TOURIST_PHOTO_NUM);
        URI_MATCHER.addURI(AUTHORITY, "open_api/user_profile/get_front_photo_num", FRONT_CAMERA_NUM);
        URI_MATCHER.addURI(AUTHORITY, "open_api/user_profile/get_photo_tag_info", PHOTO_TAG_INFO);
        URI_MATCHER.addURI(AUTHORITY, "open_api/user_profile/get_top_camera_mode", TOP_CAMERA_MODE);
        URI_MATCHER.addURI(AUTHORITY, "open_api/capture_aware/get_all_aware_info", CAMERA_PERCEPTION_INFO_TURING);
        URI_MATCHER.addURI(AUTHORITY, UPDATE_GPS_INFO_PATH, CAMERA_UPDATE_GPS_INFO);
        URI_MATCHER.addURI(AUTHORITY, MUSIC_NOTICE_PREFERENCE_PATH, QUERY_PERFERENCE_NETWORK_SWITCH);
        URI_MATCHER.addURI(AUTHORITY, MEDIA_ITEM_DATETAKEN_PATH, QUERY_MEDIA_ITEM_DATETAKEN);
        URI_MATCHER.addURI(AUTHORITY, MEDIA_ITEM_ADDRESS_PATH, QUERY_MEDIA_ITEM_ADRRESS);
        URI_MATCHER.addURI(AUTHORITY, MEDIA_ITEM_LABEL_PATH, QUERY_MEDIA_ITEM_LABEL);
        URI_MATCHER.addURI(AUTHORITY, VIDEO_TRACKS_TIME_PATH, QUERY_VIDEO_TRACKS_TIME);
        URI_MATCHER.addURI(AUTHORITY, STORY_ALBUM_CONTAIN_VIDEO_PATH, QUERY_STORY_ALBUM_CONTAIN_VIDEO);
        URI_MATCHER.addURI(AUTHORITY, TAGID_COUNT_MAX_IN_VIDEO_PATH, QUERY_TAGID_COUNT_MAX_IN_VIDEO);
        URI_MATCHER.addURI(AUTHORITY, MAX_TAGID_VIDEO_TRACK_PATH, QUERY_MAX_TAGID_VIDEO_TRACK);
        URI_MATCHER.addURI(AUTHORITY, "merge/t_ocr_result", QUERY_OCR_RESULT);
        URI_MATCHER.addURI(AUTHORITY, "query_empty", QUERY_EMPTY);
        URI_MATCHER.addURI(AUTHORITY, "instantshare/*", INSTANTSHARE);
        URI_MATCHER.addURI(AUTHORITY, "local_image_collection/*", LOCAL_IMAGE_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "local_face", LOCAL_FACE);
        URI_MATCHER.addURI(AUTHORITY, "local_face_feature", LOCAL_FACE_FEATURE);
        URI_MATCHER.addURI(AUTHORITY, "local_cloud_face", QUERY_LOCAL_CLOUD_FACE);
        URI_MATCHER.addURI(AUTHORITY, "named_album_face", QUERY_NAMED_ALBUM_TAG);
        URI_MATCHER.addURI(AUTHORITY, "cover_face_bounder", QUERY_COVER_FACE_BOUNDER);
        URI_MATCHER.addURI(AUTHORITY, "group_photos", GROUP_PHOTO);
        URI_MATCHER.addURI(AUTHORITY, "group_string", GROUP_STRING);
        URI_MATCHER.addURI(AUTHORITY, "query_faceSet", QUERY_FACESET);
        URI_MATCHER.addURI(AUTHORITY, "query_cloud_people_count", QUERY_CLOUD_PEOPLE_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "query_faceSet_cache", QUERY_FACESET_CACHE);
        URI_MATCHER.addURI(AUTHORITY, "query_cloudLocal_face", QUERY_LOCAL_AND_CLOUD_FACE);
        URI_MATCHER.addURI(AUTHORITY, "query_cloudLocal_TAG", QUERY_CLOUDLOCAL_TAG);
        URI_MATCHER.addURI(AUTHORITY, "query_photomore_faceSet/#", QUERY_PHOTOMORE_FACESET);
        URI_MATCHER.addURI(AUTHORITY, "query_photomore_faceVideoSet/#", QUERY_PHOTOMORE_VIDEO_FACESET);
        URI_MATCHER.addURI(AUTHORITY, "query_photomore_groupTagSet/*", QUERY_PHOTOMORE_GROUP_TAG_SET);
        URI_MATCHER.addURI(AUTHORITY, "face_count", FACE_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "query_faceTag", QUERY_FACETAG);
        URI_MATCHER.addURI(AUTHORITY, "query_groupphotos", QUERY_GROUPPHOTO);
        URI_MATCHER.addURI(AUTHORITY, "query_tagString", QUERY_TAGSTRING);
        URI_MATCHER.addURI(AUTHORITY, "query_batch_group", QUERY_BATCH_GROUP);
        URI_MATCHER.addURI(AUTHORITY, "query_share_file", QUERY_SHARE_FILE);
        URI_MATCHER.addURI(AUTHORITY, "query_same_tagname", QUERY_SAME_TAGNAME);
        URI_MATCHER.addURI(AUTHORITY, "story_album_provider", STORY_ALBUM_INFO);
        URI_MATCHER.addURI(AUTHORITY, "query_face_name_data", FACE_NAME_UPDATE);
        URI_MATCHER.addURI(AUTHORITY, IS_CLOUD_SYNC_V2, QUERY_SUPPORT_CLOUD_SYNC_V2);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_SUPPORT_WALLPAPER_FOR_THEMES, QUERY_SUPPORT_WALLPAPER_FOR_THEMES);
        URI_MATCHER.addURI(AUTHORITY, CLEAR_CLOUD_VERSION, DELETE_CLOUD_VERSION);
        URI_MATCHER.addURI(AUTHORITY, GALLERY_SYNC_ALBUM_INFO, QUERY_GALLERY_SYNC_ALBUM_INFO);
        URI_MATCHER.addURI(AUTHORITY, "query_no_cover_story", QUERY_NO_COVER_STORY_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_people_album_media_item", QUERY_PEOPLE_MEDIA_ITEM);
        URI_MATCHER.addURI(
            AUTHORITY, "query_people_time_bucket_media_item", QUERY_PEOPLE_TIME_BUCKET_MEDIA_ITEM);
        URI_MATCHER.addURI(
            AUTHORITY, "query_people_album_media_item_with_tag", QUERY_PEOPLE_MEDIA_WITH_TAG);
        URI_MATCHER.addURI(AUTHORITY, "query_max_cover_cache_with_tag", QUERY_MAX_COVER_CACHE_WITH_TAG);
        URI_MATCHER.addURI(
            AUTHORITY, "query_people_group_album_media_item", QUERY_PEOPLE_GROUP_MEDIA_ITEM);
        URI_MATCHER.addURI(
            AUTHORITY, "query_featured_high_light_data_album", QUERY_FEATURED_HIGH_LIGHT_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, SUPPORT_FEATURES, QUERY_FEATURE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "operation_recycle_local_only", RECYCLE_LOCAL_ONLY);
        URI_MATCHER.addURI(AUTHORITY, "operation_recycle_cloud_only", RECYCLE_CLOUD_ONLY);
        URI_MATCHER.addURI(AUTHORITY, "operation_recycle_hdc_only", RECYCLE_HDC_ONLY);
        URI_MATCHER.addURI(AUTHORITY, "operation_recover_cloud", RECOVER_CLOUD);
        URI_MATCHER.addURI(AUTHORITY, "distinct_media", QUERY_GROUP_DATA_FROM_DISTINCT_HASH);
        URI_MATCHER.addURI(
            AUTHORITY, "portrait_distinct_media", QUERY_PORTRAIT_GROUP_DATA_FROM_DISTINCT_HASH);
        URI_MATCHER.addURI(AUTHORITY, DELETE_CLOUD_FILES_STRING, DELETE_CLOUD_FILES);
        // This path is supplied by GalleryVisionPolicy when the class loads, not by a constant in
        // this file.
        URI_MATCHER.addURI(AUTHORITY, GalleryVisionPolicy.getQueryDisplayPortraitTag(), QUERY_DISPLAY_PORTRAIT);
        URI_MATCHER.addURI(AUTHORITY, "query_video_label", QUERY_VIDEO_LABEL);
        URI_MATCHER.addURI(
            AUTHORITY, "query_search_time_album_media_item", QUERY_SEARCH_TIME_MEDIA_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_diff_hash_provider_clause", QUERY_DIFF_VIDEO_HASH);
        URI_MATCHER.addURI(AUTHORITY, "query_favorite_album", QUERY_FAVORITE_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_favorite_item", QUERY_FAVORITE_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_shoot_mode_album", QUERY_SHOOT_MODE_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_shoot_mode_item", QUERY_SHOOT_MODE_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_location_album", QUERY_LOCATION_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_things_album", QUERY_THINGS_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_subthings_album", QUERY_SUBTHINGS_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_people_album", QUERY_PEOPLE_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "query_people_cover", QUERY_PEOPLE_COVER);
        URI_MATCHER.addURI(AUTHORITY, "query_search_cover", QUERY_SEARCH_COVER);
        URI_MATCHER.addURI(AUTHORITY, "query_people_item", QUERY_PEOPLE_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_location_item", QUERY_LOCATION_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_things_item", QUERY_THINGS_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_sub_things_item", QUERY_SUB_THINGS_ITEM);
        URI_MATCHER.addURI(AUTHORITY, VISION_SWITCH_PREFERENCE_PATH, QUERY_PREFERENCE_VISION_SWITCH);
        URI_MATCHER.addURI(AUTHORITY, IS_MOBILE_DATA_SYNC_ON, QUERY_MOBILE_DATA_SYNC_SWITCH_STATE);
        URI_MATCHER.addURI(
            AUTHORITY, "query_keep_lcd_cover_and_timelatest_item", QUERY_KEEP_LCK_ITEM);
        URI_MATCHER.addURI(AUTHORITY, UPDATE_DISTRIBUTED_ALBUM_PATH, UPDATE_DISTRIBUTED_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, "local_query_un_index_count", QUERY_UN_INDEX_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "local_query_un_index", QUERY_UN_INDEX_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "query_initial_shortcut", INITIAL_SHORTCUT);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_IS_SUPPORT_DISABLE, QUERY_IS_SUPPORT_DISABLE);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_SAVE_ORIGINAL, DISABLE_SAVE_ORIGINAL);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_SAVE_ORIGINAL_STATUS, QUERY_SAVE_ORIGINAL_STATUS);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_EMPTY_ORIGINAL_COUNT, QUERY_EMPTY_ORIGINAL_COUNT);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_EMPTY_ORIGINAL_SIZE, QUERY_EMPTY_ORIGINAL_SIZE);
        URI_MATCHER.addURI(AUTHORITY, URI_PATH_DISABLE_STATUS_CHANGED, DISABLE_STATUS_CHANGED);
        URI_MATCHER.addURI(AUTHORITY, "full_clone_insert", FULL_CLONE_INSERT_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "update_album_sort", UPDATE_ALBUM_SORT_TAG);
        URI_MATCHER.addURI(AUTHORITY, QUERY_UUID_STRING, QUERY_UUID);
        URI_MATCHER.addURI(AUTHORITY, "unclassified_file_with_story_album", QUERY_UNCLASSIFIED_FILE_WITH_STORY_ALBUM_ADVANCED);
        URI_MATCHER.addURI(AUTHORITY, "unclassified_cloud_file_with_story_album", QUERY_UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM_ADVANCED);
        URI_MATCHER.addURI(AUTHORITY, "portrait_summary_story_album", QUERY_PORTRAIT_SUMMARY_GROUP_TAG);
        URI_MATCHER.addURI(AUTHORITY, "story_summary_pictures_choose", QUERY_PORTRAIT_SUMMARY_CLUSTER_PHOTOS);
        URI_MATCHER.addURI(AUTHORITY, "uri_last_highlight_highlevel_notify_time",
                HIGHLIGHT_HIGH_LEVEL_LAST_NOTIFY_TIME);
        URI_MATCHER.addURI(AUTHORITY, "video_semantic_uri_tag", VIDEO_SEMANTIC_FRAME);
        URI_MATCHER.addURI(AUTHORITY, QUERY_FOR_FACARD, FACARD_QUERY_INFO);
        URI_MATCHER.addURI(AUTHORITY, "query_media_has_location_data",
                QUERY_MEDIA_HAS_LOCATION);
        URI_MATCHER.addURI(AUTHORITY, "query_aoi_file_list_data",
                QUERY_AOI_FILE_LIST);
        URI_MATCHER.addURI(AUTHORITY, "query_group_by_aoi_list_data",
                QUERY_GROUP_BY_AOI_LIST);
        URI_MATCHER.addURI(AUTHORITY, "query_all_location_analyze_status",
                QUERY_ALL_LOCATION_ANALYZE_STATUS);
        URI_MATCHER.addURI(AUTHORITY, "query_story_location_data",
                QUERY_STORY_LOCATION_DATA);
        URI_MATCHER.addURI(AUTHORITY, "query_privacy",
                QUERY_PRIVACY_PROTECTION_ADVICE_CARD);
    }

    /**
     * Creates the database helper once, under the provider's monitor. On that first call it opens
     * the writable database and, if the preference "update_aesscore_ten" is still true (its
     * default), multiplies every image_collection.aesthetic_score by 10, so a score of 0.8 becomes
     * 8. The flag is cleared only after the UPDATE succeeds. A failure is just logged; because the
     * helper is then cached, the migration is tried again only by a new provider instance.
     */
    private synchronized GalleryDatabaseHelper getDataBase() {
        if (mDataBase == null) {
            TraceControllerUtils.beginSection("GalleryProvider.getDataBase");
            mDataBase = new GalleryDatabaseHelper(getContext());
            LOG.d("upgrade ImageCollection aesthetic_score multi ten");
            final SQLiteDatabase db = mDataBase.getWritableDatabase();
            boolean needUpdate = SharePreferenceUtils.getBoolean(getContext(),
                    "update_aesscore_ten", true);
            LOG.d("needUpdate : " + needUpdate);
            if (needUpdate) {
                try {
                    // Without the preference guard, every new instance would multiply the scores
                    // again: 0.8 would become 8 and then 80.
                    db.execSQL("UPDATE image_collection SET aesthetic_score = aesthetic_score * 10");
                    SharePreferenceUtils.putBoolean(getContext(),
                            "update_aesscore_ten", false);
                    LOG.d("update ImageCollection aesthetic_score success.");
                } catch (SQLiteException e) {
                    LOG.d("add sync status column failed has SQLiteException");
                } catch (Exception e) {
                    LOG.d("add sync status column failed. Message ");
                }
            }
            TraceControllerUtils.endSection();
        }
        return mDataBase;
    }

    /**
     * Lazily creates the classify-table helper under the same monitor as getDataBase, so
     * concurrent first calls from binder threads build only one instance.
     */
    private synchronized LocalClassifyTableOperateHelper getLocalClassifyTableOperateHelper() {
        if (mLocalClassifyTableOperateHelper == null) {
            TraceControllerUtils.beginSection("GalleryProvider.getLocalClassifyTableOperateHelper");
            mLocalClassifyTableOperateHelper = new LocalClassifyTableOperateHelper();
            TraceControllerUtils.endSection();
        }
        return mLocalClassifyTableOperateHelper;
    }

    /**
     * Same lazy, monitor-guarded creation as above, for the helper behind the query_photomore_*
     * codes.
     */
    private synchronized PhotoMoreTableOperateHelper getPhotoMoreTableOperateHelper() {
        if (mPhotoMoreTableOperateHelper == null) {
            TraceControllerUtils.beginSection("GalleryProvider.getPhotoMoreTableOperateHelper");
            mPhotoMoreTableOperateHelper = new PhotoMoreTableOperateHelper();
            TraceControllerUtils.endSection();
        }
        return mPhotoMoreTableOperateHelper;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Gate for most notifications. A null URI or a URI with nonotify=1 is dropped. Outside sync
     * mode each call notifies at once. In sync mode rows accumulate: calls with 150 and then 60
     * rows send nothing for the first, and on the second the counter reaches 210 (at least 200),
     * is reset to 0, and only the second call's URI is notified.
     */
    private void notifyChange(Uri uri, ContentObserver observer, int dataAffected) {
        if (uri == null || !isNeedNotify(uri)) {
            return;
        }
        // Album changes are told at once and only once, also while syncing.
        if (uri.equals(GalleryAlbum.URI)) {
            notifyChangeWithNoDelay(uri, observer);
            return;
        }
        // While syncing, notifications are held back until enough rows have changed
        if (mIsSyncingData) {
            // dataAffected is the caller's row count: 1 for a single insert, values.length for a
            // bulk insert, and the affected count for update and delete.
            mDataCount += dataAffected;
            if (mDataCount < NOTIFY_BATCH_SIZE) {
                return;
            }
            LOG.d("notify mIsSyncingData " + mIsSyncingData + ", mDataCount " + mDataCount);
            mDataCount = 0;
        }
        notifyChangeWithNoDelay(uri, observer);
    }

    /**
     * Only the exact value "1" of the nonotify parameter suppresses notification; "true", "0" or
     * an absent parameter all notify.
     */
    private boolean isNeedNotify(Uri uri) {
        return !"1".equals(Utils.getSafeUriParameter(uri, "nonotify"));
    }

    /**
     * getTableAndWhere runs before any branch, so a code it does not list throws
     * UnsupportedOperationException before anything is deleted. Merge and OCR codes delete from
     * the table in path segment 1. Instant-share deletions return the helper's count without
     * notifying. The cloud-file and cloud-version codes delete through PhotoShareDataUtils and
     * notify the URI when their count is positive.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        Utils.assertNotMainThreadRunning();
        HashSet<Uri> ocrSet = new HashSet<>(INITIAL_CAPACITY);
        GetTableAndWhereOutParameter parameter = getTableAndWhere(uri, match, selection);
        if (match == MERGE_MEDIA_ID
                || match == MERGE_MEDIA
                || match == MERGE_MEDIA_GALLERY_MEDIA
                || match == MERGE_MEDIA_GALLERY_ALBUM
                || match == MERGE_MEDIA_GALLERY_MEDIA_ID
                || match == QUERY_OCR_RESULT) {
            // Column URIs and distributed copies are handled before the DELETE, so anything
            // getOcrResult reads through the same where clause still sees the rows.
            ocrSet = getOcrResult(parameter, selection, selectionArgs);
            count = getDataBase().delete(parameter.table, parameter.where, selectionArgs);
        } else if (match == INSTANTSHARE) {
            return InstantShareUtils.delete(getContext(), uri, selectionArgs);
        } else if (match == UPDATE_ALBUM_SORT_TAG) {
            return getDataBase().delete(selection, null, null);
        } else if (match == DELETE_CLOUD_FILES) {
            count = PhotoShareDataUtils.deleteGalleryFiles(getContext(), selection, selectionArgs);
        } else if (match == DELETE_CLOUD_VERSION) {
            count = PhotoShareDataUtils.deleteCloudVersion(uri, getContext(), 0);
        }

        // Nothing is notified when no row was deleted. For gallery_media, the column URIs gathered
        // before the delete are passed back with send=true, then the request URI is notified with
        // the row count.
        if (count > 0) {
            if ("gallery_media".equals(parameter.table)) {
                GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(
                        getDataBase().getWritableDatabase(), parameter.where, selectionArgs, ocrSet, true);
            }
            notifyChange(uri, null, count);
        }
        return count;
    }

    /**
     * Prepares side effects of a merge delete. For gallery_media it gathers the affected column
     * URIs without sending them, deletes the distributed-share copies of local, non-recycled rows
     * and starts the distributed sync service when any copy was removed. For gallery_album it
     * sends the album column URIs at once and returns an empty set. For any other table it does
     * nothing and returns an empty set.
     */
    private HashSet<Uri> getOcrResult(GetTableAndWhereOutParameter parameter, String selection, String[] selectionArgs) {
        String table = parameter.table;
        String where = parameter.where;
        HashSet<Uri> ocrSet = new HashSet<>(INITIAL_CAPACITY);
        if ("gallery_media".equals(table)) {
            ocrSet = GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(
                    getDataBase().getWritableDatabase(), where, selectionArgs, null, false);
            // Narrows the caller's raw selection. For example, "bucket_id = ?" becomes "bucket_id
            // = ? AND local_media_id > 0 AND (recycleFlag NOT IN (...) OR recycleFlag IS NULL)";
            // an empty selection keeps only the last two conditions. selectionArgs are passed
            // unchanged, so the added terms must not contain placeholders.
            String deleteSelection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                    + "local_media_id" + " > 0 AND "
                    + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
            int rows = DistributeSharePolicy.getDistributeShareFeatureInstance().deleteDistributedData(
                    getDataBase().getWritableDatabase(), getContext(), deleteSelection, selectionArgs);
            if (rows > 0) {
                DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
            }
        }
        if ("gallery_album".equals(table)) {
            GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(
                    getDataBase().getWritableDatabase(), where, selectionArgs);
        }
        return ocrSet;
    }

    /**
     * The sync code is handled first and may run on the main thread because it returns before the
     * thread assertion. Other inserts go through insertInternal with an OCR set and the
     * distributed-sync flag set to true. A row id above 0 yields the request URI with that id
     * appended; otherwise the result is null and nothing is notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues inputValues) {
        int match = URI_MATCHER.match(uri);
        Uri ret = null;
        if (match == MEDIA_SYCNNER) {
            LOG.d("sync uri: " + uri);
            // "none/sycnner/1" starts sync mode and any other number ends it. When it ends with
            // rows still counted, a single BASE_URI notification is sent. That call passes
            // straight through notifyChange because the flag is already false.
            mIsSyncingData = "1".equals(uri.getLastPathSegment());
            if (!mIsSyncingData && mDataCount != 0) {
                mDataCount = 0;
                notifyChange(BASE_URI, null, 1);
            }
            return null;
        }
        Utils.assertNotMainThreadRunning();
        if (match == INSTANTSHARE) {
            return InstantShareUtils.insert(getContext(), inputValues);
        }
        // Only gallery_media inserts are serialised; other codes run without a lock.
        ReentrantLock galleryMediaLock = needLockGalleryMediaTable(match) ? mInsertGalleryMediaLock : null;
        if (galleryMediaLock != null) {
            galleryMediaLock.lock();
        }
        HashSet<Uri> ocrSet = new HashSet<>(INITIAL_CAPACITY);
        try {
            long rowId = insertInternal(new DbContent(uri, getDataBase(),
                    getDataBase().getWritableDatabase(), match), inputValues, ocrSet, true);
            if (rowId > 0) {
                ret = ContentUris.withAppendedId(uri, rowId);
            }
        } finally {
            // Unlocking happens in finally, so an exception from insertInternal (for example an
            // unsupported code) cannot leave the table lock held. The distributed-sync check
            // follows only for locked, gallery_media inserts.
            if (null != galleryMediaLock) {
                galleryMediaLock.unlock();
                DistributedDataSyncService.getInstance();
                if (DistributedDataSyncService.isNeedToSyncAfterInserted()) {
                    GalleryLog.debug(TAG, "insert:startDistributedSyncService");
                    DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
                }
            }
        }

        // Each notification counts as one row, so in sync mode a single insert adds 1 for the new
        // row URI and 1 for each collected column URI.
        int insertCount = 1;
        if (ret != null) {
            notifyChange(ret, null, insertCount);
            for (Uri ocrUri : ocrSet) {
                notifyChange(ocrUri, null, insertCount);
            }
        }

        return ret;
    }

    /**
     * Returns 0 for null or empty input before touching the database. All rows are written inside
     * one transaction while the table locks are held. A SQLiteException or IllegalStateException
     * rolls the transaction back and leaves the result at 0. The request URI is notified with
     * values.length in every case, including after a rollback.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        Utils.assertNotMainThreadRunning();
        SQLiteDatabase db = getDataBase().getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        int numInserted = 0;
        long startTime = System.currentTimeMillis();
        int length = values.length;
        boolean needLockGalleryMediaTable = needLockGalleryMediaTable(match);
        if (needLockGalleryMediaTable) {
            mInsertGalleryMediaLock.lock();
        }
        boolean needLockGalleryAlbumTable = needLockGalleryAlbumTable(match);
        if (needLockGalleryAlbumTable) {
            mInsertGalleryAlbumLock.lock();
        }
        db.beginTransaction();
        try {
            // The "bulk_insert=1" marker goes on a copy of the URI and is passed only to the
            // insert helpers. The final notification still uses the caller's original URI.
            Uri uriNew = Uri.parse(uri.toString()).buildUpon().appendQueryParameter(
                    "bulk_insert", "1").build();
            numInserted = insertInternalAndBatchNotify(new DbContent(
                    uriNew, getDataBase(), getDataBase().getWritableDatabase(), match), values);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.e("bulkInsert SQLiteException. match: " + match + " ; values.size: " + length);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "bulkInsert error");
        } finally {
            // The transaction ends before the locks are released, so another inserter cannot see a
            // half-written batch through these locks. The album lock is released before the media
            // lock, the reverse of the order in which they were taken.
            db.endTransaction();
            if (needLockGalleryAlbumTable) {
                mInsertGalleryAlbumLock.unlock();
            }
            if (needLockGalleryMediaTable) {
                mInsertGalleryMediaLock.unlock();
                DistributedDataSyncService.getInstance();
                if (DistributedDataSyncService.isNeedToSyncAfterInserted()) {
                    GalleryLog.debug(TAG, "bulkInsert:startDistributedSyncService");
                    DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
                }
            }
            LOG.d("bulk insert: " + length + ", time cost: " + (System.currentTimeMillis() - startTime));
        }
        notifyChange(uri, null, length);
        return numInserted;
    }

    /**
     * Inserts rows one by one through insertInternal, reusing one DbContent. Only the first row
     * passes true as the distributed-sync flag. A row counts as inserted when its id is above -1,
     * so an id of 0 counts here even though insert treats it as a failure. For
     * merge/gallery_media, the existing media are first queried in one batch into a map that is
     * cleared at the end.
     */
    private int insertInternalAndBatchNotify(DbContent content, ContentValues[] values) {
        mBulkInsertSet.clear();
        String uriBatchMark = Utils.getSafeUriParameter(content.getUri(), "batch_notify");
        Map<String, List<GalleryMedia>> queryMediaResults = new HashMap<>(1);
        boolean mediaMerge = content.getMatch() == MERGE_MEDIA_GALLERY_MEDIA;
        if (mediaMerge) {
            MergeGalleryMediaUtils.batchQueryMedias(content.getDatabaseHelper(), values, queryMediaResults);
        }
        Uri currentUri = content.getUri();
        int numInserted = 0;
        for (int index = 0; index < values.length; index++) {
            long rowId;
            if (TextUtils.isEmpty(uriBatchMark)) {
                // Without a batch_notify mark, each row goes through notifyUris with no OCR set
                // and no bulk mark, so its column URIs are sent as soon as that row is inserted.
                rowId = insertInternal(content, values[index], null, index == 0);
            } else {
                // Only the last item carries the batch mark so notification happens once at the end
                content.setUri(index == values.length - 1
                        ? Uri.parse(currentUri.toString()).buildUpon()
                                .appendQueryParameter("bulk_insert_notify", uriBatchMark)
                                .build()
                        : Uri.parse(currentUri.toString()).buildUpon()
                                .appendQueryParameter("bulk_insert_notify", "0")
                                .build());
                rowId = insertInternal(content, values[index], null, index == 0);
            }
            if (rowId > -1) {
                numInserted++;
            }
        }
        if (mediaMerge) {
            queryMediaResults.clear();
        }
        return numInserted;
    }

    /**
     * Chooses how one row is written from the match code. Merge media goes through
     * MergeGalleryMediaUtils with extras taken from the values and the URI. Merge and album codes
     * write the table named in path segment 1; group and OCR codes use fixed tables. Any other
     * code, including the ID forms of the merge URIs, throws UnsupportedOperationException. Column
     * notifications follow only when the row id is above 0.
     */
    private long insertInternal(DbContent content, ContentValues values, HashSet<Uri> ocrSet, boolean isDistSyncFlag) {
        long rowId = 0;
        int match = content.getMatch();
        if (match == MERGE_MEDIA_GALLERY_MEDIA) {
            SafeBundle extras = ExtrasUtils.extractParams(values);
            ExtrasUtils.extractParamsFromUri(content.getUri(), extras);
            rowId = MergeGalleryMediaUtils.insertGalleryMedia(content.getDatabaseHelper(), values, extras);
            LOG.printDFXLog("Recycle_insertGalleryMedia " + RecycleUtils.getPrintableContentValues(values));
            // Called whatever rowId came back; the rowId and the sync flag are handed on so the
            // distributed-share layer can act on them.
            DistributeSharePolicy.getDistributeShareFeatureInstance().insertDistributedData(
                    content.getDatabase(), getContext(), values, rowId, isDistSyncFlag);
        } else if (match == QUERY_OCR_RESULT) {
            rowId = content.getDatabaseHelper().insert("t_ocr_result", values);
        } else if (match == MERGE_MEDIA) {
            // The table name comes straight from the URI, so "merge/gallery_album_x" writes to
            // table gallery_album_x. With fewer than two segments the id stays 0 and nothing is
            // notified.
            rowId = (content.getUri().getPathSegments().size() > 1)
                    ? (content.getDatabaseHelper().insert(content.getDatabase(),
                    content.getUri().getPathSegments().get(1), values)) : 0;
        } else if (match == MERGE_MEDIA_GALLERY_ALBUM) {
            // Every album insert gets the current time as timeStamp, replacing any value the
            // caller supplied.
            values.put("timeStamp", System.currentTimeMillis());
            if (content.getUri().getPathSegments().size() > 1) {
                rowId = content.getDatabaseHelper().insert(content.getUri().getPathSegments().get(1), values);
            }
        } else if (match == GROUP_PHOTO) {
            rowId = content.getDatabaseHelper().insert("group_photos", values);
            LOG.printDFXLog("Recycle_insertGroupPhoto " + RecycleUtils.getPrintableContentValues(values));
        } else if (match == GROUP_STRING) {
            rowId = content.getDatabaseHelper().insert("group_string", values);
            LOG.printDFXLog("Recycle_insertGroupString " + RecycleUtils.getPrintableContentValues(values));
        } else if (match == FULL_CLONE_INSERT_MEDIA) {
            // Full-clone rows bypass the merge helper and go directly to SQLiteDatabase.insert,
            // which returns -1 when the insert fails.
            rowId = content.getDatabase().insert("gallery_media", null, values);
            LOG.printDFXLog("Recycle_insertGalleryMedia " + RecycleUtils.getPrintableContentValues(values));
            DistributeSharePolicy.getDistributeShareFeatureInstance().insertDistributedData(
                    content.getDatabase(), getContext(), values, rowId, isDistSyncFlag);
        } else {
            throw new UnsupportedOperationException("Invalid URI " + content.getUri());
        }

        if (rowId > 0) {
            notifyUris(content, values, ocrSet);
        }
        return rowId;
    }

    /**
     * A bulk_insert_notify mark means the row belongs to a marked bulk insert. Its column URIs are
     * added to the shared set and all of them are sent when RecycleUtils reports the mark as a
     * batch end. Unmarked rows are notified through galleryUriNotify.
     */
    private void notifyUris(DbContent content, ContentValues values, HashSet<Uri> ocrSet) {
        String uriMark = Utils.getSafeUriParameter(content.getUri(), "bulk_insert_notify");
        if (!TextUtils.isEmpty(uriMark)) {
            mBulkInsertSet.addAll(GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(values, false));
            if (RecycleUtils.isBatchEnd(uriMark)) {
                GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(values, mBulkInsertSet, true);
            }
        } else {
            galleryUriNotify(content, ocrSet, values);
        }
    }

    /**
     * Acts only when the content URI equals the media or album base URI. If the caller supplied an
     * OCR set and the database is inside a transaction, the column URIs are gathered for the
     * caller to send; otherwise they are sent at once.
     */
    private void galleryUriNotify(DbContent content, HashSet<Uri> ocrSet, ContentValues values) {
        if (GalleryMedia.URI.equals(content.getUri())) {
            if ((null != ocrSet) && content.getDatabase().inTransaction()) {
                ocrSet.addAll(GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(values, false));
            } else {
                GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(values, true);
            }
        } else if (GalleryAlbum.URI.equals(content.getUri())) {
            if ((null != ocrSet) && content.getDatabase().inTransaction()) {
                ocrSet.addAll(GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(values, false));
            } else {
                GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(values, true);
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LOG.d("provider call() method: " + method + " arg: " + arg);
        if (TextUtils.isEmpty(method)) {
            LOG.e("illegal command");
            return super.call(method, arg, extras);
        }
        switch (method) {
            case "request_sync":
                DataSyncPowerManager.getInstance().setSyncPriority(1);
                break;
            case "report_power_usage":
                // Wraps the caller's extras before the power manager reads the usage report from
                // them.
                SafeBundle bundle = new SafeBundle(extras);
                DataSyncPowerManager.getInstance().reportPowerUsage(bundle);
                break;
            case "pullDataCommand":
                DistributeSharePolicy.getDistributeShareFeatureInstance(getContext()).handlePullDataCommand(arg);
                break;
            case "notifyUpdatedCommand":
                DistributeSharePolicy.getDistributeShareFeatureInstance(getContext()).handleUpdatedInfo(arg);
                break;
            default:
                LOG.e("unknown method");
        }
        return super.call(method, arg, extras);
    }

    /**
     * Carries the database, the UriMatcher code (kept in mTable) and the request URI through the
     * query dispatchers and the generic update path, so each stage can switch on the code without
     * re-matching.
     */
    private static class DatabaseInfo {

        private SQLiteDatabase mDb;

        private int mTable;

        private Uri mUri;

        DatabaseInfo(SQLiteDatabase db, int type, Uri uri) {
            mDb = db;
            mTable = type;
            mUri = uri;
        }

        public SQLiteDatabase getDb() {
            return mDb;
        }

        public int getTable() {
            return mTable;
        }

        public Uri getUri() {
            return mUri;
        }
    }

    /**
     * Context for one insert. The URI is the only mutable field, so insertInternalAndBatchNotify
     * can give each row of a bulk insert its own notify mark while reusing one instance.
     */
    private static final class DbContent {

        private Uri uri;

        private GalleryDatabaseHelper dbHelper;

        private SQLiteDatabase db;

        private int match;

        DbContent(Uri uri, GalleryDatabaseHelper dbHelper, SQLiteDatabase db, int match) {
            this.uri = uri;
            this.dbHelper = dbHelper;
            this.db = db;
            this.match = match;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public GalleryDatabaseHelper getDatabaseHelper() {
            return dbHelper;
        }

        public SQLiteDatabase getDatabase() {
            return db;
        }

        public Uri getUri() {
            return uri;
        }

        public int getMatch() {
            return match;
        }
    }

    /**
     * Bundles the query arguments passed to the feature helpers. The array getters return clones,
     * so a helper that edits them does not change what later stages of the dispatch see.
     */
    public static class QueryInfo {

        private String[] mProjectionIn;

        private String mSelection;

        private String[] mSelectionArgs;

        private String mLimit;

        QueryInfo(String[] projectionIn, String selection, String[] selectionArgs, String limit) {
            mProjectionIn = projectionIn;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            mLimit = limit;
        }

        public String[] getProjectionIn() {
            return mProjectionIn == null ? null : mProjectionIn.clone();
        }

        public String getSelection() {
            return mSelection;
        }

        public String[] getSelectArgs() {
            return mSelectionArgs == null ? null : mSelectionArgs.clone();
        }

        public String getLimit() {
            return mLimit;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Thumbnail and story-front URIs under BASE_URI are served by FaThumbCopier without the path
     * access check that openFile applies to other files.
     */
    private boolean isFileCopy(Uri uri) {
        return (uri != null) && (uri.toString().startsWith(BASE_URI + "cloud/thumb/")
                || uri.toString().startsWith(BASE_URI + "story/front/"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        // ParcelFileDescriptor.parseMode turns strings such as "r", "w", "rw" or "rwt" into flag
        // bits and throws IllegalArgumentException for an unknown mode.
        final int modeBits = ParcelFileDescriptor.parseMode(mode);
        if (isFileCopy(uri)) {
            return FaThumbCopier.getInstance(getContext()).getParcelFileDescriptor(this, uri);
        } else if ((uri != null) && uri.toString().startsWith(VIDEO_PREFIX)) {
            String uriString = uri.toString();
            GalleryLog.debug(TAG, "video uriString:" + LogUtils.garbleFilePath(uriString));
            // Everything after the prefix becomes the path, so a URI string ending in
            // "open_api/file//sdcard/a.mp4" opens "/sdcard/a.mp4".
            String videoFileName = uriString.substring(VIDEO_PREFIX.length());
            file = new File(videoFileName);
            checkAccess(uri, file, modeBits);
        } else {
            // Runs this provider's own query with the "_data" projection; the URI must resolve to
            // exactly one row with a non-null path.
            file = queryForDataFile(uri);
            checkAccess(uri, file, modeBits);
        }

        final boolean isCreate = (modeBits & ParcelFileDescriptor.MODE_CREATE) != 0;
        if (isCreate) {
            ensureFileExists(uri, file.getPath());
        }
        // An equality test, not a bit test, so only the plain "r" mode is translated; "rw" and
        // write modes keep the original path.
        if (modeBits == ParcelFileDescriptor.MODE_READ_ONLY) {
            file = new File(EnvironmentEx.maybeTranslateEmulatedPathToInternal(
                    file).getPath());
        }
        return ParcelFileDescriptor.open(file, modeBits);
    }

    /**
     * Creates a missing file after a read/write access check. The first path component must
     * already exist: for "/storage/emulated/0/DCIM/a.jpg" the root "/storage" is checked. A path
     * with no second slash, such as "/x", or no leading component fails. Parent directories are
     * then created and the file itself. Returns false rather than throwing on each failure.
     */
    private boolean ensureFileExists(Uri uri, String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        try {
            checkAccess(uri, file,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        } catch (FileNotFoundException e) {
            return false;
        }
        int nextSlashIndex = path.indexOf('/', 1);
        if (nextSlashIndex < 1) {
            return false;
        }
        String rootPath = path.substring(0, nextSlashIndex);
        if (!new File(rootPath).exists()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return false;
        }

        // mkdirs also returns false when the directories already exist, so its result is only
        // logged; createNewFile decides the outcome.
        boolean mkdirs = parent.mkdirs();
        LOG.w("file.getParentFile().mkdirs() " + mkdirs);
        try {
            return file.createNewFile();
        } catch (IOException ioe) {
            LOG.e("File creation failed", ioe);
        }
        return false;
    }

    /**
     * Fails with FileNotFoundException for a null cursor, zero rows, more than one row, an
     * unreadable first row or a null path. The cursor is closed in finally on every path.
     */
    private File queryForDataFile(Uri uri)
            throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] { "_data" }, null, null, null);
        if (null == cursor) {
            throw new FileNotFoundException("Missing cursor for " + uri);
        }
        try {
            int count = cursor.getCount();
            if (count == 0) {
                throw new FileNotFoundException("No entry for " + uri);
            } else if (count != 1) {
                throw new FileNotFoundException("Multiple items at " + uri);
            }
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("Unable to read entry for " + uri);
            }
            String path = cursor.getString(0);
            if (null == path) {
                throw new FileNotFoundException("Null path for " + uri);
            }
            return new File(path);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Canonicalises the path so ".." and links resolve before the prefix test. Write modes
     * (including "rw", which also sets the write-only bit) check only the URI write grant; read
     * modes check only the read grant. Inside the inner gallery storage, a missing grant is
     * replaced by WRITE_ or READ_EXTERNAL_STORAGE. Outside it, WRITE_MEDIA_STORAGE or
     * READ_EXTERNAL_STORAGE is needed for reading, and WRITE_MEDIA_STORAGE for writing without a
     * grant. Context.enforceCallingPermission throws SecurityException when the caller lacks the
     * permission.
     */
    private void checkAccess(Uri uri, File file, int modeBits)
            throws FileNotFoundException {
        final boolean wantsWrite = (modeBits
                & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0;
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to resolve canonical path");
        }
        Context context = getContext();
        boolean readGranted = false;
        boolean writeGranted = false;
        if (wantsWrite) {
            writeGranted = context.checkCallingUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            readGranted = context.checkCallingUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    == PackageManager.PERMISSION_GRANTED;
        }
        GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (null == storage) {
            return;
        }
        final String externalPath = storage.getPath();
        if (externalPath != null && path.startsWith(externalPath)) {
            if (wantsWrite) {
                if (!writeGranted) {
                    context.enforceCallingPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, EXTERNAL_PATH + path);
                }
            } else if (!readGranted) {
                context.enforceCallingPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, EXTERNAL_PATH + path);
            } else {
                GalleryLog.debug(TAG, "checkAccess");
            }
        } else {
            // In write mode readGranted stays false, so a writer outside the inner storage must
            // also pass this read test unless it holds WRITE_MEDIA_STORAGE.
            if (!readGranted &&
                    context.checkCallingPermission(PERMISSION_WRITE_MEDIA_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                context.enforceCallingPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        EXTERNAL_PATH
                                + path);
            }
            if (wantsWrite &&
                    context.checkCallingUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            != PackageManager.PERMISSION_GRANTED) {
                context.enforceCallingPermission(PERMISSION_WRITE_MEDIA_STORAGE,
                        EXTERNAL_PATH
                                + path);
            }
        }
    }

    /**
     * The single call into ContentResolver.notifyChange; every notification path in the provider
     * ends here.
     */
    private void notifyChangeWithNoDelay(Uri uri, ContentObserver observer) {
        getContext().getContentResolver().notifyChange(uri, observer, NOTIFY_NO_DELAY);
    }

    /**
     * Output of getTableAndWhere. table stays null for codes without a table (instant share, cloud
     * deletions, album sort). A null where means the operation is not filtered by the URI.
     */
    private static final class GetTableAndWhereOutParameter {

        private String table;

        private String where;
    }

    private boolean isDisableSaveOriginal(int match) {
        return (match == DISABLE_SAVE_ORIGINAL);
    }

    private boolean isDisableStatusChanged(int match) {
        return (match == DISABLE_STATUS_CHANGED);
    }

    private boolean isRecoverCloud(int match) {
        return (match == RECOVER_CLOUD);
    }

    private boolean isRecycleHdcOnly(int match) {
        return (match == RECYCLE_HDC_ONLY);
    }

    private boolean isRecycleCloudOnly(int match) {
        return (match == RECYCLE_CLOUD_ONLY);
    }

    /**
     * Tests for RECYCLE_LOCAL_ONLY. update uses it to route to the local-only recycle helper, and
     * applyBatch uses it to recognise batches made entirely of such updates.
     */
    private boolean isRecycleWithoutCheck(int match) {
        return (match == RECYCLE_LOCAL_ONLY);
    }

    /**
     * Inserts on these two codes both write gallery_media, so they share one lock.
     */
    private boolean needLockGalleryMediaTable(int match) {
        return (match == MERGE_MEDIA_GALLERY_MEDIA || match == FULL_CLONE_INSERT_MEDIA);
    }

    private boolean needLockGalleryAlbumTable(int match) {
        return (match == MERGE_MEDIA_GALLERY_ALBUM);
    }

    /**
     * Counts gallery_media rows matching the selection with COUNT(*). Returns 0 when no helper
     * exists, no row comes back, or the query throws. For example, "_id = ?" with {"5"} returns 1
     * when row 5 exists, which update reports as if the row had been written.
     */
    private int getMediaUpdateCount(final String selection, final String[] selectionArgs) {
        GalleryDatabaseHelper dataBase = getDataBase();
        if (dataBase == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = dataBase.query("gallery_media", new String[] { "COUNT(*)" },
                    selection, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LOG.e("getUpdateCount SQLite exception when query:" + selection);
        } catch (Exception e) {
            LOG.e("getUpdateCount fail when query:" + selection);
        } finally {
            Utils.closeSilently(cursor);
        }
        return 0;
    }

    /**
     * Stamps the current time into the values and recycles the media object resolved from the path
     * key, or null when there is none. update returns this count without sending any notification.
     */
    private int updateRecycleWithoutCheck(SQLiteDatabase db, ContentValues values) {
        String path = values.getAsString(BATCH_RECYCLE_OPERA_PATH);
        values.put("timeStamp", System.currentTimeMillis());
        return RecycleUtils.executeRecycleLocalOnly(db, getDataManager().getMediaObject(path).orElse(null), values);
    }

    /**
     * Chooses the helper overload by whether the path key is present at all; the media object is
     * resolved only when it is.
     */
    private int updateRecycleCloudOnly (SQLiteDatabase db, ContentValues values) {
        String path = values.getAsString(BATCH_RECYCLE_OPERA_PATH);
        values.put("timeStamp", System.currentTimeMillis());
        return values.get(BATCH_RECYCLE_OPERA_PATH) == null
                ? RecycleUtils.executeRecycleCloudOnly(getDataBase(), db, values)
                : RecycleUtils.executeRecycleCloudOnly(getDataBase(), db,
                getDataManager().getMediaObject(path).orElse(null), values);
    }

    /**
     * Same shape as the cloud-only variant, but the choice tests the extracted path string rather
     * than the raw value.
     */
    private int updateRecycleHdcOnly (SQLiteDatabase db, ContentValues values) {
        String path = values.getAsString(BATCH_RECYCLE_OPERA_PATH);
        values.put("timeStamp", System.currentTimeMillis());
        return path == null
                ? RecycleUtils.executeRecycleHdcOnly(getDataBase(), db, values)
                : RecycleUtils.executeRecycleHdcOnly(getDataBase(), db,
                getDataManager().getMediaObject(path).orElse(null), values);
    }

    /**
     * True only for a non-empty batch in which every operation is an update on
     * "operation_recycle_local_only"; any other operation sends the whole batch down the generic
     * transactional path.
     */
    private boolean isRecycleLocalOnlyBatch(List<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) {
            return false;
        }
        for (int i = 0, n = operations.size(); i < n; i++) {
            ContentProviderOperation operation = operations.get(i);
            if (!operation.isUpdate() || !isRecycleWithoutCheck(URI_MATCHER.match(operation.getUri()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves each operation's values in order, then hands all of them to one batch recycle call
     * instead of running the updates one by one. On failure it returns empty, and applyBatch then
     * runs the same operations through the generic path.
     */
    private Optional<ContentProviderResult[]> applyBatchRecycleLocalOnly(
            ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        List<ContentValues> contentValues = new ArrayList<>(results.length);
        for (int i = 0; i < results.length; i++) {
            contentValues.add(operations.get(i).resolveValueBackReferences(results, i));
        }
        boolean ret = RecycleUtils.executeBatchRecycleLocalOnly(getContext(), getDataManager(),
                getDataBase().getWritableDatabase(), contentValues);
        if (!ret) {
            LOG.e("executeBatchRecycleLocalOnly failed");
            return Optional.empty();
        }
        for (int i = 0; i < results.length; i++) {
            // Each operation is reported with a count of 0 whatever the helper changed, so callers
            // cannot read affected rows from these results.
            results[i] = new ContentProviderResult(0);
        }
        return Optional.ofNullable(results);
    }

    /**
     * A null list returns null. A pure local-recycle batch goes to the batch helper first;
     * otherwise, or when that fails, super.applyBatch runs each operation through this provider's
     * insert, update and delete inside one transaction. An IllegalStateException rolls back and
     * leaves the results null. An OperationApplicationException also rolls back and propagates.
     * Afterwards one BASE_URI notification bypasses the sync throttle if any operation's URI
     * allows notifying.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        if (operations == null) {
            GalleryLog.error(TAG, "applyBatch : operations is null!");
            return null;
        }
        Utils.assertNotMainThreadRunning();
        SQLiteDatabase db = getDataBase().getWritableDatabase();
        ContentProviderResult[] results = null;

        if (isRecycleLocalOnlyBatch(operations)) {
            results = applyBatchRecycleLocalOnly(operations).orElse(null);
        }

        if (results == null) {
            db.beginTransaction();
            try {
                results = super.applyBatch(operations);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                GalleryLog.debug(TAG, "applyBatch error");
            } finally {
                db.endTransaction();
                // Runs after the transaction ends, commit or rollback, so the distributed sync
                // service sees the final state of deletions.
                DistributedDataSyncService.getInstance();
                if (DistributedDataSyncService.isNeedToSyncAfterDeleted()) {
                    GalleryLog.debug(TAG, "applyBatch:startDistributedSyncService");
                    DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
                }
            }
        }

        boolean notifyUri = false;
        int operatorNum = operations.size();
        for (int i = 0; i < operatorNum; i++) {
            if (isNeedNotify(operations.get(i).getUri())) {
                notifyUri = true;
                break;
            }
        }
        if (notifyUri) {
            notifyChangeWithNoDelay(BASE_URI, null);
        }
        return results;
    }

    /**
     * Assumes the application context is a GalleryApp; any other application class makes this cast
     * throw ClassCastException.
     */
    private DataManager getDataManager() {
        return (((GalleryApp) (getContext().getApplicationContext())).getDataManager());
    }

    /**
     * Handles three codes that do not update a table through the generic path. Returning true
     * makes update return 0 rows. When distributed share is not supported, the distributed-album
     * code is not taken here, and getTableAndWhere then throws for it because the code is not in
     * its switch.
     */
    private boolean isSpecialUpdate(int match, SQLiteDatabase db, ContentValues values, String selection) {
        if (DistributeSharePolicy.isSupportDistributeShare() && match == UPDATE_DISTRIBUTED_ALBUM) {
            DistributeSharePolicy.getDistributeShareFeatureInstance().correctAlbumInfoToDistributed(db);
            return true;
        } else if (match == UPDATE_ALBUM_SORT_TAG) {
            GalleryLog.debug(TAG, "match is UPDATE_ALBUM_SORT_TAG : sql = " + selection);
            db.execSQL(selection);
            return true;
        } else if (match == HIGHLIGHT_HIGH_LEVEL_LAST_NOTIFY_TIME) {
            NotifyManager.updateLastNotifyInfo(getContext(), values);
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for a null URI or null values before the thread assertion. Cloud-disable codes
     * are tried first, then the merge-media orientation rule, then the recycle codes, the network
     * switch, the special updates and finally the generic table update. Only the generic path,
     * plus cloud-only and HDC recycles, send notifications.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null || values == null) {
            GalleryLog.error(TAG, "update but uri is null or initialValues is null");
            return -1;
        }
        Utils.assertNotMainThreadRunning();
        int count = 0;
        int match = URI_MATCHER.match(uri);
        if (isDisableStatusChanged(match)) {
            return CloudDisableManager.getInstance().updateCloudDisableState(getContext(), values);
        } else if (isDisableSaveOriginal(match)) {
            return CloudDisableManager.getInstance().saveOriginal(getContext(), values);
        } else  if (match == MERGE_MEDIA_GALLERY_MEDIA) {
            SafeBundle extras = ExtrasUtils.extractParams(values);
            // With the key_invalid_orientation extra, the orientation column is dropped. If
            // nothing else is left to write, the number of rows the selection matches is returned
            // without writing anything.
            if (extras != null && extras.containsKey("key_invalid_orientation")) {
                values.remove("orientation");
                if (values.size() == 0) {
                    return getMediaUpdateCount(selection, selectionArgs);
                }
            }
        }
        SQLiteDatabase db = getDataBase().getWritableDatabase();
        if (isRecycleWithoutCheck(match)) {
            // Local-only recycle and cloud recover return their counts without any notification;
            // cloud-only and HDC recycles notify GalleryMedia.URI when rows changed.
            return updateRecycleWithoutCheck(db, values);
        } else if (isRecycleCloudOnly(match)) {
            count = updateRecycleCloudOnly(db, values);
            if (count > 0) {
                notifyChange(GalleryMedia.URI, null, count);
            }
        } else if (isRecycleHdcOnly(match)) {
            count = updateRecycleHdcOnly(db, values);
            if (count > 0) {
                notifyChange(GalleryMedia.URI, null, count);
            }
        } else if (isRecoverCloud(match)) {
            values.put("timeStamp", System.currentTimeMillis());
            count = RecycleUtils.executeRecoverCloud(getDataBase(), db, values);
        } else if (match == QUERY_PERFERENCE_NETWORK_SWITCH) {
            return updateNetworkSwitch(values);
        } else if (isSpecialUpdate(match, db, values, selection)) {
            return 0;
        } else {
            count = updateDataAndNotify(new DatabaseInfo(db, match, uri),
                    values, selection, selectionArgs);
        }

        return count;
    }

    /**
     * The order of steps matters. Table, where and adjusted values are computed before the UPDATE.
     * The notify flag is reset to true before notifyGalleryColumnUri, which may turn it off while
     * an id batch is open. notifyUri then checks that flag, so an open batch suppresses the
     * notification for this update.
     */
    private int updateDataAndNotify(DatabaseInfo databaseInfo, ContentValues values,
            String selection, String[] selectionArgs) {
        GetTableAndWhereOutParameter parameter = getGetTableAndWhereOutParameter(
                databaseInfo.getUri(), values, selection, selectionArgs, databaseInfo.getTable());
        int count = getDataBase().update(databaseInfo.getDb(), parameter.table, values, parameter.where, selectionArgs);
        mIsNeedNotifyUrisChange = true;
        HashSet<Uri> ocrSet = notifyGalleryColumnUri(
                databaseInfo.getDb(), databaseInfo.getUri(), parameter, selectionArgs);
        notifyUri(count, parameter, ocrSet, databaseInfo.getUri(), values);
        return count;
    }

    /**
     * Stores the music-notice flag (true only when the value is 1) and the agreement time, then
     * reports 0 rows. getMusicNoticeCursor reads the same two settings back.
     */
    private int updateNetworkSwitch(ContentValues values) {
        boolean flag = values.getAsInteger("key-need-show-music-notice") == 1;
        long time = values.getAsLong("key-agree-music-notice-time");
        GallerySettingsUtils.setUseNetworkValue(getContext(), flag);
        SharePreferenceUtils.putLong(getContext(), "key-agree-music-notice-time", time);
        return 0;
    }

    /**
     * Sends nothing unless rows changed, no open batch suppressed it, and nonotify is not "1". For
     * the two gallery tables, the column URIs derived from the new values and the gathered OCR set
     * are sent first, then the request URI with the row count.
     */
    private void notifyUri(int count, GetTableAndWhereOutParameter parameter, HashSet<Uri> ocrSet,
                           Uri uri, ContentValues values) {
        boolean isNeedNotify = isNeedNotify(uri);
        if (count > 0 && mIsNeedNotifyUrisChange && isNeedNotify) {
            if ("gallery_media".equals(parameter.table)) {
                GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(values, ocrSet, true);
            } else if ("gallery_album".equals(parameter.table)) {
                GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(values, ocrSet, true);
            }
            notifyChange(uri, null, count);
        }
    }

    /**
     * Batches only single-row updates: the URI must carry a non-empty batch_notify mark and the
     * where clause must be exactly "_id = ? " with its trailing space. Each such call appends
     * selectionArgs[0]. With marks "0", "0", "1" the first two updates send nothing, and the third
     * builds "_id IN ( ?,?,? )" over all three ids and gathers their column URIs. Other updates
     * gather URIs for their own where clause.
     */
    private HashSet<Uri> notifyGalleryColumnUri(
            SQLiteDatabase database, Uri uri, GetTableAndWhereOutParameter parameter, String[] selectionArgs) {
        HashSet<Uri> ocrSet = new HashSet<>(INITIAL_CAPACITY);
        String uriBatchMark = Utils.getSafeUriParameter(uri, "batch_notify");
        if (!TextUtils.isEmpty(uriBatchMark) && "_id = ? ".equals(parameter.where)) {
            // Single-id updates are collected and notified together when the batch is done
            boolean isBatchDone = "1".equals(uriBatchMark)
                    || "2".equals(uriBatchMark);
            // Requires non-null selectionArgs with at least one element for batched updates.
            mBatchList.add(selectionArgs[0]);
            if (isBatchDone) {
                List<String> batchKeys = Collections.nCopies(mBatchList.size(), "?");
                String batchWhere = "_id IN ( " + TextUtils.join(",", batchKeys) + " )";
                if ("gallery_media".equals(parameter.table)) {
                    ocrSet = GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(database,
                            batchWhere, (mBatchList.toArray(new String[0])), null, false);
                } else if ("gallery_album".equals(parameter.table)) {
                    ocrSet = GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(database,
                            batchWhere, (mBatchList.toArray(new String[0])), null, false);
                }
                mBatchList.clear();
            } else {
                // Any mark other than "1" or "2" keeps the batch open, so notifyUri stays silent
                // for this update.
                mIsNeedNotifyUrisChange = false;
            }
        } else if ("gallery_media".equals(parameter.table)) {
            ocrSet = GalleryMediaUtils.ColumnUri.notifyGalleryMediaColumnUri(database, parameter.where, selectionArgs, null, false);
        } else if ("gallery_album".equals(parameter.table)) {
            ocrSet = GalleryAlbum.ColumnUri.notifyGalleryAlbumColumnUri(database, parameter.where, selectionArgs, null, false);
        }
        return ocrSet;
    }

    /**
     * Builds table and where, logs the update, and adjusts the values before they are written. For
     * gallery_media, a local_media_id of -1 also zeroes hot_value. For merge/gallery_media,
     * is_hw_burst is derived from _display_name, or removed when no name is given so the update
     * leaves it untouched, and the search status gets a timestamp when a category column changes.
     */
    private GetTableAndWhereOutParameter getGetTableAndWhereOutParameter(
            Uri uri, ContentValues values, String selection, String[] selectionArgs, int match) {
        GetTableAndWhereOutParameter parameter = getTableAndWhere(uri, match, selection);
        LOG.printDFXLog("Recycle_update " + parameter.table + " " + values + "  to " + parameter.where + ":"
                + (selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : ""));
        Integer mediaId = values.containsKey("local_media_id")
                ? values.getAsInteger("local_media_id") : null;
        // Unboxing is safe because mediaId is tested for null first.
        if (mediaId != null && mediaId == INVALID_ID && "gallery_media".equals(parameter.table)) {
            values.put("hot_value", 0);
        }
        if (match == MERGE_MEDIA_GALLERY_MEDIA) {
            String displayName = values.getAsString(
                    "_display_name");
            if (TextUtils.isEmpty(displayName)) {
                values.remove("is_hw_burst");
            } else {
                values.put("is_hw_burst",
                        BurstUtils.getBurstType(displayName));
            }
            if (isNeedUpdateSearchStatus(values)) {
                SearchFeatureUtils.putSearchDataStatus(values,
                        System.currentTimeMillis());
                GalleryLog.debug(TAG, "update category_id set SEARCH_DATA_STATUS to :16");
            }
        }
        return parameter;
    }

    /**
     * A missing column counts as -1 and does not trigger. Values of 0 or more, -10 and -21
     * trigger; for example 3 and -10 give true, while -1 and -5 give false. The -10 and -21 checks
     * are separate because they are below the range test.
     */
    private boolean isNeedUpdateSearchStatus(ContentValues values) {
        int categoryId = values.containsKey(
                "category_id")
                        ? values.getAsInteger("category_id") : -1;
        int categoryCloudPortrait = values.containsKey(
                "category_cloud_portrait")
                        ? values.getAsInteger("category_cloud_portrait") : -1;
        boolean isNeedUpdate = categoryId > -1 || categoryId == -10 || categoryId == -21;
        isNeedUpdate = isNeedUpdate
                || categoryCloudPortrait > -1
                || categoryCloudPortrait == -10
                || categoryCloudPortrait == -21;
        return isNeedUpdate;
    }

    /**
     * Takes the table from path segment 1 and, for ID URIs, the id from segment 2 as a literal
     * "_id = <id>" clause. For "merge/gallery_media/42" with selection "mime_type = ?", where
     * becomes "_id = 42 AND (mime_type = ?)"; with no selection it is "_id = 42". The GPS code
     * fixes the table to gallery_media. Codes not listed throw UnsupportedOperationException.
     */
    private GetTableAndWhereOutParameter getTableAndWhere(Uri uri, int match, String selection) {
        List<String> whereArgs = uri.getPathSegments();
        GetTableAndWhereOutParameter parameter = new GetTableAndWhereOutParameter();
        String defaultWhere = null;
        switch (match) {
            case MERGE_MEDIA_GALLERY_MEDIA:
            case MERGE_MEDIA_GALLERY_ALBUM:
                if (ListUtil.size(whereArgs) > 1) {
                    parameter.table = whereArgs.get(1);
                }
                break;
            case MERGE_MEDIA_ID:
            case MERGE_MEDIA_GALLERY_MEDIA_ID:
                if (ListUtil.size(whereArgs) > 2) {
                    parameter.table = whereArgs.get(1);
                    defaultWhere = "_id" + " = " + whereArgs.get(PREPENDARGS_INDEX);
                }
                break;
            case MERGE_MEDIA:
            case QUERY_OCR_RESULT:
                if (ListUtil.size(whereArgs) > 1) {
                    parameter.table = whereArgs.get(1);
                }
                break;
            case CAMERA_UPDATE_GPS_INFO:
                parameter.table = "gallery_media";
                break;
            case UPDATE_ALBUM_SORT_TAG:
            case DELETE_CLOUD_FILES:
            case DELETE_CLOUD_VERSION:
                break;
            case INSTANTSHARE:
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(defaultWhere)) {
                parameter.where = defaultWhere + " AND (" + selection + ")";
            } else {
                parameter.where = selection;
            }
        } else {
            parameter.where = defaultWhere;
        }
        return parameter;
    }

    /**
     * A null URI returns a null cursor before matching or touching the database.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            return null;
        }
        return getQueryCursor(uri, projectionIn, selection, selectionArgs, sortOrder);
    }

    /**
     * User-profile codes mark the calling package first. The sync status answer comes before the
     * thread assertion: an empty one-column "scanning" cursor while syncing, null otherwise. Codes
     * accepted by isNeedGetLeftCursor go to the helper-or-builder path. Merge URIs configure the
     * builder themselves, and every other code enters the get1stOtherCursor chain.
     */
    private Cursor getQueryCursor(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        if (match >= TOURIST_PHOTO_NUM && match <= TOP_CAMERA_MODE) {
            CloudSyncBlocker.getInstance().setCallingPackage(1);
        }
        if (match == MEDIA_SYCNNER) {
            boolean sync = mIsSyncingData;
            return sync ? new MatrixCursor(new String[] { "scanning" }) : null;
        }
        Utils.assertNotMainThreadRunning(uri);
        List<String> whereArgs = new ArrayList<>(INITIAL_CAPACITY);
        SQLiteDatabase db = getDataBase().getReadableDatabase();
        if (db == null) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String limit = Utils.getSafeUriParameter(uri, "limit");
        // Any non-null distinct parameter turns on SELECT DISTINCT; the value itself is not
        // examined.
        if (Utils.getSafeUriParameter(uri, "distinct") != null) {
            qb.setDistinct(true);
        }
        if (isNeedGetLeftCursor(uri, match, qb)) {
            return getLeftCursor(new DatabaseInfo(db, match, uri), new QueryInfo(projectionIn, selection,
                selectionArgs, limit), qb, whereArgs, sortOrder);
        }
        // For "merge/gallery_media/7" the builder queries gallery_media with "_id=?", and "7" is
        // placed in front of the caller's arguments by combine. A URI with too few segments leaves
        // the builder without a table.
        if (match == MERGE_MEDIA_ID || match == MERGE_MEDIA_GALLERY_MEDIA_ID) {
            List<String> urisegments = uri.getPathSegments();
            if (ListUtil.size(urisegments) > PREPENDARGS_INDEX) {
                qb.setTables(urisegments.get(1));
                qb.appendWhere("_id" + "=?");
                whereArgs.add(urisegments.get(PREPENDARGS_INDEX));
            }
        } else if (match == MERGE_MEDIA || match == MERGE_MEDIA_GALLERY_ALBUM) {
            List<String> urisegments = uri.getPathSegments();
            if (ListUtil.size(urisegments) > 1) {
                qb.setTables(urisegments.get(1));
            }
        } else {
            return get1stOtherCursor(new DatabaseInfo(db, match, uri), new QueryInfo(projectionIn,
                    selection, selectionArgs, limit), sortOrder);
        }
        return getLeftCursor(new DatabaseInfo(db, match, uri),
                new QueryInfo(projectionIn, selection, selectionArgs, limit), qb, whereArgs, sortOrder);
    }

    /**
     * First of seven chained dispatchers; each handles a group of codes and passes the rest to the
     * next, and the last logs and returns null. A new query code can go in any stage, but only the
     * first stage that lists it answers it. The cloud-sync-v2 and wallpaper codes answer a fixed
     * one-row "value" cursor holding true.
     */
    private Cursor get1stOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case INSTANTSHARE:
                cursor = InstantShareUtils.query(getContext(), info.getUri(),
                        queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_PRIVACY_PROTECTION_ADVICE_CARD:
                cursor = PrivacyProtectionAdviceUtils.
                        queryProtectCardIsAdd(getContext(), getDataManager(), info.getDb());
                break;
            case QUERY_SUPPORT_CLOUD_SYNC_V2:
                LOG.d("cloud query gallery whether support cloud sync v2");
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
                matrixCursor.addRow(new Object[] { true });
                cursor = matrixCursor;
                break;
            case QUERY_SUPPORT_WALLPAPER_FOR_THEMES:
                MatrixCursor mWallPaperCursor = new MatrixCursor(new String[]{"value"});
                mWallPaperCursor.addRow(new Object[] { true });
                cursor = mWallPaperCursor;
                break;
            case QUERY_IS_SUPPORT_DISABLE:
                cursor = CloudDisableManager.getInstance().queryIsSupportDisable();
                break;
            case FACARD_QUERY_INFO:
                cursor = FACardManager.getInstance().queryPhotoInfo(
                        getContext(), info.getDb(), info.getUri(), queryInfo).orElse(null);
                break;
            case QUERY_EMPTY_ORIGINAL_COUNT:
                cursor = CloudDisableManager.getInstance().queryEmptyOriginalCount(getContext());
                break;
            case QUERY_EMPTY_ORIGINAL_SIZE:
                cursor = CloudDisableManager.getInstance().queryEmptyOriginalSize(getContext());
                break;
            default:
                cursor = get2ndOtherCursor(info, queryInfo, sortOrder);
        }
        return cursor;
    }

    /**
     * Second dispatch stage. Story, people and search queries pass the caller's projection,
     * selection, arguments and sort order to the helpers. Feature, mobile-data-sync and
     * music-notice queries build one-row cursors here.
     */
    private Cursor get2ndOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case QUERY_FEATURED_HIGH_LIGHT_ALBUM:
                cursor = StoryAlbumFeatureUtils.rawQueryFeaturedHighLightAlbums(
                        info.getDb(), queryInfo.getSelectArgs());
                break;
            case QUERY_GALLERY_SYNC_ALBUM_INFO:
                cursor = PhotoShareDataUtils.querySyncAlbumInfo();
                break;
            case QUERY_MOBILE_DATA_SYNC_SWITCH_STATE:
                LOG.d("cloud query mobile data sync switch state");
                // Reads the mobile-data sync setting, which is false when it was never stored, and
                // returns it as a one-row "value" cursor.
                boolean enable = GallerySettings.getBoolean(getContext(), "key-mobile-data-sync",
                        false);
                MatrixCursor mMobileActiveCursor = new MatrixCursor(new String[]{"value"});
                mMobileActiveCursor.addRow(new Object[] { enable });
                cursor = mMobileActiveCursor;
                break;
            case QUERY_KEEP_LCK_ITEM:
                cursor = QueryUtils.rawQueryItem(info.getDb(), queryInfo.getProjectionIn(),
                        queryInfo.getSelection(), queryInfo.getSelectArgs(), sortOrder);
                break;
            case QUERY_SAVE_ORIGINAL_STATUS:
                cursor = CloudDisableManager.getInstance().querySaveOriginalStatus(getContext());
                break;
            case QUERY_NO_COVER_STORY_ALBUM:
                cursor = StoryAlbumFeatureUtils.rawQueryNoCoverStoryAlbums(info.getDb());
                break;
            case QUERY_PEOPLE_MEDIA_ITEM:
                cursor = LocalClassifyTableOperateHelper.rawQueryPeopleAlbumMediaItemInfo(
                        info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        queryInfo.getSelectArgs(), sortOrder);
                break;
            case QUERY_PEOPLE_GROUP_MEDIA_ITEM:
                cursor = LocalClassifyTableOperateHelper.rawQueryPeopleGroupAlbumMediaItemInfo(
                        info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        queryInfo.getSelectArgs(), sortOrder);
                break;
            case QUERY_FEATURE_INFO:
                LOG.d("gallery current support features: " + Feature.CURRENT_SUPPORT_FEATURES);
                MatrixCursor featureCursor = new MatrixCursor(new String[] { "features" });
                featureCursor.addRow(new Object[] { Feature.CURRENT_SUPPORT_FEATURES });
                cursor = featureCursor;
                break;
            case QUERY_SEARCH_TIME_MEDIA_ITEM:
                cursor = SearchFeatureUtils.rawQuerySearchTimeAlbumMediaInfo(info.getDb(),
                        queryInfo.getProjectionIn(), queryInfo.getSelection(), queryInfo
                                .getSelectArgs(), sortOrder);
                break;
            case QUERY_PERFERENCE_NETWORK_SWITCH:
                cursor = getMusicNoticeCursor();
                break;
            default:
                cursor = get3rdOtherCursor(info, queryInfo, sortOrder);
        }
        return cursor;
    }

    /**
     * Third dispatch stage: distinct-hash groups, portraits, video labels and per-item fields. The
     * tracks-time query reads selectionArgs[0] and [1], so callers must pass at least two
     * arguments. Helpers that return Optional yield null when empty.
     */
    private Cursor get3rdOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case QUERY_GROUP_DATA_FROM_DISTINCT_HASH:
                cursor = LocalClassifyTableOperateHelper.rawGroupQueryDistinctHashGroupData(
                        info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        queryInfo.getSelectArgs(), sortOrder);
                break;
            case QUERY_PORTRAIT_GROUP_DATA_FROM_DISTINCT_HASH:
                cursor = LocalClassifyTableOperateHelper.rawQueryPortraitDistinctHashGroupData(
                        info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        queryInfo.getSelectArgs(), sortOrder);
                break;
            case QUERY_DISPLAY_PORTRAIT:
                GalleryLog.debug(TAG, "enter QUERY_DISPLAY_PORTRAIT case");
                cursor = GalleryVisionPolicy.queryDisplayPortraitInfo(info.getDb());
                break;
            case QUERY_VIDEO_LABEL:
                GalleryLog.debug(TAG, "enter QUERY_VIDEO_LABEL case");
                cursor = VideoLabelColumn.queryVideoLabel(info.getDb());
                break;
            case QUERY_MAX_TAGID_VIDEO_TRACK:
                cursor = MediaItemInfoHelper.queryVideoInStoryAlbumAndAiStoryProcess(
                        info.getDb(), queryInfo.getSelectArgs(),
                        getContext().getContentResolver()).orElse(null);
                break;
            case QUERY_VIDEO_TRACKS_TIME:
                cursor = MediaItemInfoHelper.queryVideoTracks(
                        info.getDb(), queryInfo.getSelectArgs()[0],
                        queryInfo.getSelectArgs()[1]).orElse(null);
                break;
            case QUERY_PEOPLE_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_PEOPLE_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQueryPeopleAlbum(info.getDb()).orElse(null);
                break;
            case QUERY_DIFF_VIDEO_HASH:
                GalleryLog.debug(TAG, "enter QUERY_DIFF_VIDEO_HASH case");
                cursor = VideoDbUtil.getGmVideoDiffHashCursor(info.getDb());
                break;
            case QUERY_MEDIA_ITEM_DATETAKEN:
                cursor = MediaItemInfoHelper.queryDateTaken(info.getDb(),
                            queryInfo.getSelection()).orElse(null);
                break;
            case QUERY_MEDIA_ITEM_ADRRESS:
                cursor = MediaItemInfoHelper.queryAddress(info.getDb(),
                        queryInfo.getSelection()).orElse(null);
                break;
            case QUERY_MEDIA_ITEM_LABEL:
                cursor = MediaItemInfoHelper.queryLabel(info.getDb(),
                        queryInfo.getSelection()).orElse(null);
                break;
            case QUERY_STORY_ALBUM_CONTAIN_VIDEO:
                cursor = MediaItemInfoHelper.queryVideoInStoryAlbumAndAiStory(
                        info.getDb(), queryInfo.getSelection()).orElse(null);
                break;
            default:
                cursor = get4thOtherCursor(info, queryInfo, sortOrder);
        }
        return cursor;
    }

    /**
     * Fourth dispatch stage: people, search, location and things albums and items from
     * SmartGalleryOperateHelper. An empty Optional becomes a null cursor.
     */
    private Cursor get4thOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case QUERY_PEOPLE_COVER:
                GalleryLog.debug(TAG, "enter QUERY_PEOPLE_COVER case");
                cursor = SmartGalleryOperateHelper.rawQueryPeopleCover(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_SEARCH_COVER:
                GalleryLog.debug(TAG, "enter QUERY_SEARCH_COVER case");
                cursor = SmartGalleryOperateHelper.rawQuerySearchCover(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_LOCATION_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_LOCATION_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQueryLocationAlbum(info.getDb()).orElse(null);
                break;
            case QUERY_THINGS_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_THINGS_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQueryThingsAlbum(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_SUBTHINGS_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_SUBTHINGS_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQuerySubThingsAlbum(info.getDb(),
                        queryInfo.getSelection()).orElse(null);
                break;
            case QUERY_PEOPLE_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_PEOPLE_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQueryPeopleItem(info.getDb(),
                        queryInfo.getSelection(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_LOCATION_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_LOCATION_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQueryLocationItem(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_THINGS_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_THINGS_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQueryThingsItem(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            default:
                cursor = get5thOtherCursor(info, queryInfo, sortOrder);
        }
        return cursor;
    }

    /**
     * Fifth dispatch stage. Both un-index codes take query_code from the URI: the count form
     * passes true with an empty limit, and the item form passes false with the URI's limit. The
     * two unclassified codes run fixed clauses and ignore the caller's selection.
     */
    private Cursor get5thOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case QUERY_SUB_THINGS_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_SUB_THINGS_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQuerySubThingsItem(
                        info.getDb(), queryInfo.getSelectArgs()).orElse(null);
                break;
            case QUERY_PREFERENCE_VISION_SWITCH:
                // Written out in full because com.android.gallery3d.common.Utils is imported under
                // the same simple name; the Optional's content is cast to Cursor.
                cursor = (Cursor) com.huawei.gallery.feature.galleryvision.utils.Utils
                        .getVisionSwitchCursor(getContext()).orElse(null);
                break;
            case QUERY_UN_INDEX_COUNT:
                cursor = SearchFeatureUtils.getUnIndexItemsCursor(info.getDb(),
                        Utils.getSafeUriParameter(info.getUri(), "query_code"), true, "");
                break;
            case QUERY_UN_INDEX_ITEM:
                cursor = SearchFeatureUtils.getUnIndexItemsCursor(info.getDb(),
                        Utils.getSafeUriParameter(info.getUri(), "query_code"), false, queryInfo.getLimit());
                break;
            case QUERY_UNCLASSIFIED_FILE_WITH_STORY_ALBUM_ADVANCED:
                cursor = GalleryDatabaseUtils.rawQuery(info.getDb(),
                        DbUtils.UNCLASSIFY_WITHOUTLCD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED, null);
                break;
            case QUERY_UNCLASSIFIED_CLOUD_FILE_WITH_STORY_ALBUM_ADVANCED:
                cursor = GalleryDatabaseUtils.rawQuery(info.getDb(),
                        DbUtils.UNCLASSIFY_CLOUD_FILE_WHERE_CLAUSE_WITH_STORY_ALBUM_ADVANCED, null);
                break;
            case QUERY_FAVORITE_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_FAVORITE_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQueryFavoriteAlbum(info.getDb()).orElse(null);
                break;
            case QUERY_FAVORITE_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_FAVORITE_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQueryFavoriteItem(info.getDb()).orElse(null);
                break;
            case QUERY_SHOOT_MODE_ALBUM:
                GalleryLog.debug(TAG, "enter QUERY_SHOOT_MODE_ALBUM case");
                cursor = SmartGalleryOperateHelper.rawQueryShootModeAlbum(info.getDb()).orElse(null);
                break;
            case QUERY_SHOOT_MODE_ITEM:
                GalleryLog.debug(TAG, "enter QUERY_SHOOT_MODE_ITEM case");
                cursor = SmartGalleryOperateHelper.rawQueryShootModeItem(info.getDb()).orElse(null);
                break;
            default:
                cursor = get6thOtherCursor(info, queryInfo, sortOrder);
        }
        return cursor;
    }

    /**
     * Sixth dispatch stage. Shortcut initialisation and the video-semantic flush are side effects
     * reached through query and always yield a null cursor. The other codes go to the classify
     * helper or to NotifyManager.
     */
    private Cursor get6thOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case INITIAL_SHORTCUT:
                ShortcutUtil.initialize(getContext(), false);
                cursor = null;
                break;
            case QUERY_CLOUD_PEOPLE_COUNT:
                cursor = getLocalClassifyTableOperateHelper().getCloudPeopleCountForDetailActivity(
                        info.getDb(), queryInfo);
                break;
            case QUERY_PORTRAIT_SUMMARY_GROUP_TAG:
                cursor = getLocalClassifyTableOperateHelper().getPortraitSummaryStoryAlbumGroupTag(info.getDb());
                break;
            case QUERY_PORTRAIT_SUMMARY_CLUSTER_PHOTOS:
                cursor = getLocalClassifyTableOperateHelper().getStorySummaryPicturesByMonth(
                        info.getDb(), queryInfo.getSelectArgs());
                break;
            case HIGHLIGHT_HIGH_LEVEL_LAST_NOTIFY_TIME:
                cursor = NotifyManager.getLastNotifyInfo(getContext());
                break;
            case VIDEO_SEMANTIC_FRAME:
                if (queryInfo == null) {
                    GalleryLog.error(TAG, "invalid database info or query info.");
                    return null;
                }
                // Passes the stored argument array itself instead of the clone that getSelectArgs
                // would return.
                VideoSemanticProcessor.flushSpecifyFrameBmpToKv(info.getDb(),
                        queryInfo.getSelection(), queryInfo.mSelectionArgs);
                return null;
            case QUERY_PEOPLE_MEDIA_WITH_TAG:
                cursor = LocalClassifyTableOperateHelper.rawQueryPeopleAlbumMediaItemInfoFromTag(info
                        .getDb(), queryInfo.getProjectionIn(), queryInfo.getSelectArgs());
                break;
            case QUERY_FACESET_CACHE:
                cursor = getLocalClassifyTableOperateHelper().getFaceSetCache(info
                        .getDb(), queryInfo, sortOrder);
                break;
            case QUERY_LOCAL_AND_CLOUD_FACE:
                cursor = getLocalClassifyTableOperateHelper().getLocalAndCloudFaces(
                        info.getDb(), queryInfo);
                break;
            case QUERY_MAX_COVER_CACHE_WITH_TAG:
                cursor = getLocalClassifyTableOperateHelper()
                        .rawQueryMaxBeautyScoreCoverCacheOfSameGroupTagId(info.getDb(), queryInfo);
                break;
            default:
                cursor = get7thOtherCursor(info, queryInfo, sortOrder);
                break;
        }
        return cursor;
    }

    /**
     * Last dispatch stage: location story and AOI queries plus the people time-bucket query. Any
     * code still unhandled is logged with its URI and answered with null.
     */
    private Cursor get7thOtherCursor(DatabaseInfo info, QueryInfo queryInfo, String sortOrder) {
        Cursor cursor;
        switch (info.getTable()) {
            case QUERY_STORY_LOCATION_DATA:
                cursor = LocationStoryAlbumUtils.rawQueryStoryLocationAlbumName(info.getDb(), queryInfo);
                break;
            case QUERY_ALL_LOCATION_ANALYZE_STATUS:
                cursor = LocationStoryAlbumUtils.rawQueryAllLocationAnalyzeStatus(info.getDb(), queryInfo);
                break;
            case QUERY_GROUP_BY_AOI_LIST:
                cursor = LocationStoryAlbumUtils.rawQueryGroupByAoiList(info.getDb(), queryInfo);
                break;
            case QUERY_MEDIA_HAS_LOCATION:
                cursor = LocationService.rawQueryAllMediaHasLocation(info.getDb(), queryInfo, sortOrder);
                break;
            case QUERY_AOI_FILE_LIST:
                cursor = LocationStoryAlbumUtils.rawQueryAoiFileList(info.getDb(), queryInfo);
                break;
            case QUERY_PEOPLE_TIME_BUCKET_MEDIA_ITEM:
                cursor = LocalClassifyTableOperateHelper.rawQueryPeopleTimeBucketMediaItemInfo(
                        info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        queryInfo.getSelectArgs(), sortOrder);
                break;
            default:
                cursor = null;
                LOG.e("Unknown URI: " + info.getUri().toString());
                break;
        }
        return cursor;
    }

    /**
     * Answers the listed helper-backed codes. Everything else, including merge URIs and the
     * perception code whose table isNeedGetLeftCursor set, runs through the prepared builder, with
     * URI-derived arguments placed before the caller's. A SQLException is logged and gives a null
     * cursor.
     */
    private Cursor getOtherLeftCursor(
            DatabaseInfo info, QueryInfo queryInfo, SQLiteQueryBuilder qb, List<String> whereArgs, String sortOrder) {
        Cursor cursor = null;
        if (info.getTable() == STORY_ALBUM_INFO) {
            Context context = getContext();
            StoryAlbumFeatureWrapper wrapper = StoryAlbumFeatureWrapper.getInstanceInAppProcess(context);
            cursor = wrapper.queryRecentAlbumInfo(context, queryInfo.getSelectArgs());
        } else if (info.getTable() == FRONT_CAMERA_NUM) {
            cursor = UserProfileSQLiteHelper.getFrontCameraNum(info.getDb());
        } else if (info.getTable() == PHOTO_TAG_INFO) {
            cursor = UserProfileSQLiteHelper.getTopTenPhotoTag(info.getDb());
        } else if (info.getTable() == TOURIST_PHOTO_NUM) {
            cursor = UserProfileSQLiteHelper.getTouristPhotoNum(info.getDb());
        } else if (info.getTable() == TOP_CAMERA_MODE) {
            cursor = UserProfileSQLiteHelper.getTopCameraMode(info.getDb());
        } else if (info.getTable() == FACE_COUNT) {
            cursor = getLocalClassifyTableOperateHelper().getFaceCountCursor(info.getDb());
        } else if (info.getTable() == FACE_NAME_UPDATE) {
            cursor = SearchFeatureUtils.getUpdateFaceNameCursor(info.getDb(), queryInfo.getSelectArgs());
        } else if (info.getTable() == QUERY_FACETAG) {
            cursor = getLocalClassifyTableOperateHelper().getFaceTagCursor(info
                    .getDb(), queryInfo.getLimit());
        } else if (info.getTable() == QUERY_GROUPPHOTO) {
            cursor = getLocalClassifyTableOperateHelper().getGroupPhotoCursor(
                    info.getDb(), queryInfo.getSelection(), queryInfo.getSelectArgs());
        } else if (info.getTable() == QUERY_TAGSTRING) {
            cursor = getLocalClassifyTableOperateHelper().getTagStringCursor(info.getDb());
        } else if (info.getTable() == QUERY_BATCH_GROUP) {
            cursor = ShareBatchHelper.getBatchGroup(info.getDb(), queryInfo.getSelectArgs(),
                    queryInfo.getLimit());
        } else if (info.getTable() == QUERY_EMPTY) {
            cursor = PhotoShareDataUtils.queryDefaultAlbumIsEmpty(info.getDb());
        } else if (info.getTable() == QUERY_SHARE_FILE) {
            cursor = ShareBatchHelper.queryShareFile(info.getDb());
        } else if (info.getTable() == QUERY_SAME_TAGNAME) {
            cursor = getLocalClassifyTableOperateHelper().getSameTagNameCursor(
                    info.getDb(), queryInfo.getSelectArgs());
        } else {
            try {
                cursor = qb.query(info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection(),
                        combine(whereArgs, queryInfo.getSelectArgs()), null, null, sortOrder,
                        queryInfo.getLimit());
            } catch (SQLException e) {
                LOG.e("query: SQLException");
            }
        }
        return cursor;
    }

    /**
     * Face, classify and photo-more codes go to their helpers; the remaining codes fall through to
     * getOtherLeftCursor. Codes that read path segment 1, such as
     * "local_image_collection/<category>", return null when the URI has no second segment.
     */
    private Cursor getLeftCursor(DatabaseInfo info, QueryInfo queryInfo, SQLiteQueryBuilder qb,
            List<String> whereArgs, String sortOrder) {
        Cursor cursor = null;
        if (info.getTable() == LOCAL_IMAGE_COLLECTION) {
            if (info.getUri().getPathSegments().size() > 1) {
                cursor = getLocalClassifyTableOperateHelper().getCategoryThing(info
                        .getDb(), info.getUri().getPathSegments().get(1));
            }
        } else if (info.getTable() == LOCAL_FACE) {
            cursor = getLocalClassifyTableOperateHelper().getNoExtractedFace(info.getDb(),
                    queryInfo.getProjectionIn(), queryInfo.getSelection(), queryInfo.getLimit());
        } else if (info.getTable() == LOCAL_FACE_FEATURE) {
            cursor = getLocalClassifyTableOperateHelper().getClusteredFaceFeature(info
                            .getDb(), queryInfo.getSelection(),
                    queryInfo.getSelectArgs(),
                    queryInfo.getLimit());
        } else if (info.getTable() == QUERY_LOCAL_CLOUD_FACE) {
            cursor = getLocalClassifyTableOperateHelper().getLocalCloudFaces(
                    info.getDb(), queryInfo.getProjectionIn(), queryInfo.getSelection()).orElse(null);
        } else if (info.getTable() == QUERY_NAMED_ALBUM_TAG) {
            cursor = getLocalClassifyTableOperateHelper().getNamedFaceAlbum(info.getDb(),
                    queryInfo.getProjectionIn(),
                    queryInfo.getSelection(),
                    queryInfo.getSelectArgs()).orElse(null);
        } else if (info.getTable() == QUERY_COVER_FACE_BOUNDER) {
            cursor = getLocalClassifyTableOperateHelper().getCoverFaceBounder(info.getDb(),
                    queryInfo.getSelectArgs()).orElse(null);
        } else if (info.getTable() == QUERY_FACESET) {
            cursor = getLocalClassifyTableOperateHelper().getFaceSet(info.getDb(), queryInfo,
                    sortOrder);
        } else if (info.getTable() == QUERY_CLOUDLOCAL_TAG) {
            cursor = getLocalClassifyTableOperateHelper().getCloudLocalTag(info.getDb());
        } else if (info.getTable() == QUERY_PHOTOMORE_FACESET) {
            if (info.getUri().getPathSegments().size() > 1) {
                cursor = getPhotoMoreTableOperateHelper().getFaces(info.getDb(),
                        info.getUri().getPathSegments().get(1)).orElse(null);
            }
        } else if (info.getTable() == QUERY_PHOTOMORE_VIDEO_FACESET) {
            if (info.getUri().getPathSegments().size() > 1) {
                cursor = getPhotoMoreTableOperateHelper().getVideoFaces(info.getDb(),
                        info.getUri().getPathSegments().get(1)).orElse(null);
            }
        } else if (info.getTable() == QUERY_PHOTOMORE_GROUP_TAG_SET) {
            if (info.getUri().getPathSegments().size() > 1) {
                cursor = getPhotoMoreTableOperateHelper().getGroupTagInfo(info.getDb(),
                        info.getUri().getPathSegments().get(1)).orElse(null);
            }
        } else {
            cursor = getOtherLeftCursor(info, queryInfo, qb, whereArgs, sortOrder);
        }
        return cursor;
    }

    /**
     * Decides whether a query takes the helper-or-builder path and, for two codes, sets the
     * builder's table as a side effect. For merge/gallery_media with force_index=idx_a, the table
     * becomes "gallery_media indexed by idx_a". A merge media URI with fewer than two segments
     * returns false and falls to the later branches.
     */
    private boolean isNeedGetLeftCursor(Uri uri, int match, SQLiteQueryBuilder qb) {
        switch (match) {
            case STORY_ALBUM_INFO:
            case FACE_NAME_UPDATE:
            case FACE_COUNT:
            case TOURIST_PHOTO_NUM:
            case FRONT_CAMERA_NUM:
            case PHOTO_TAG_INFO:
            case TOP_CAMERA_MODE:
            case QUERY_EMPTY:
            case LOCAL_IMAGE_COLLECTION:
            case LOCAL_FACE:
            case QUERY_FACESET:
            case QUERY_SHARE_FILE:
            case QUERY_SAME_TAGNAME:
            case QUERY_FACETAG:
            case QUERY_GROUPPHOTO:
            case QUERY_TAGSTRING:
            case LOCAL_FACE_FEATURE:
            case QUERY_BATCH_GROUP:
            case QUERY_PHOTOMORE_FACESET:
            case QUERY_PHOTOMORE_VIDEO_FACESET:
            case QUERY_PHOTOMORE_GROUP_TAG_SET:
            case QUERY_LOCAL_CLOUD_FACE:
            case QUERY_NAMED_ALBUM_TAG:
            case QUERY_COVER_FACE_BOUNDER:
            case QUERY_CLOUDLOCAL_TAG:
                return true;
            case CAMERA_PERCEPTION_INFO_TURING:
                qb.setTables("gallery_media");
                return true;
            case MERGE_MEDIA_GALLERY_MEDIA:
                String forceIndexName = Utils.getSafeUriParameter(uri, "force_index");
                if (ListUtil.size(uri.getPathSegments()) > 1) {
                    if (forceIndexName != null) {
                        qb.setTables(uri.getPathSegments().get(1) + " indexed by " + forceIndexName);
                    } else {
                        qb.setTables(uri.getPathSegments().get(1));
                    }
                } else {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Places URI-derived arguments before the caller's. For prepend ["7"] and userArgs
     * ["image/jpeg"] it returns ["7", "image/jpeg"]. With nothing to prepend it returns userArgs
     * itself, which may be null.
     */
    private String[] combine(List<String> prepend, String[] userArgs) {
        int presize = prepend.size();
        if (presize == 0) {
            return userArgs;
        }
        int usersize = (userArgs != null) ? userArgs.length : 0;
        String[] combined = new String[presize + usersize];
        for (int i = 0; i < presize; i++) {
            combined[i] = prepend.get(i);
        }
        for (int i = 0; i < usersize; i++) {
            combined[presize + i] = userArgs[i];
        }
        return combined;
    }

    /**
     * One-row cursor with the music-notice flag as 1 or 0 and the stored agreement time, which is
     * 0 when never saved. These are the same keys updateNetworkSwitch writes.
     */
    private Cursor getMusicNoticeCursor() {
        MatrixCursor mCursor = new MatrixCursor(
                new String[] { "key-need-show-music-notice",
                        "key-agree-music-notice-time" });
        mCursor.addRow(new Object[] {
                GallerySettingsUtils.getUseNetworkValue(getContext()) ? 1 : 0,
                SharePreferenceUtils.getLong(getContext(),
                        "key-agree-music-notice-time", 0L)
        });
        return mCursor;
    }
}
