/*
 * Turns gallery path strings into media objects (albums, album sets, discovery sets, face, group
 * and things items, and single images or videos) and maps batches of item ids to loaded media
 * items. The constructor registers every CodePath pattern in a PathMatcher and in a code-to-enum
 * SparseArray. createMediaObject then matches the path and passes it through five helper switches
 * in a fixed order, each owning its own set of codes, before a last switch for plain items.
 * Wildcard segments captured by the latest match are read back from the shared mMatcher, so every
 * getVar call depends on the match made just before it on the same path. Static helpers write a
 * select type, optionally with a cloud type or version string, into a pattern's asterisks, and
 * decode the underscore-separated suffix back into an AlbumData.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.GalleryAlbumModeHiddenAlbum;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryCommonPhotoModeAlbum;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryHiddenAlbum;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.data.album.GalleryPrivacyCardAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.albumset.GalleryAlbumModeHiddenAlbumSet;
import com.android.gallery3d.data.albumset.GalleryAllSortableAlbumSet;
import com.android.gallery3d.data.albumset.GalleryAllSortableOtherAlbum;
import com.android.gallery3d.data.albumset.GalleryCommonEntityAlbumSet;
import com.android.gallery3d.data.albumset.GalleryCommonPhotoModeAlbumSet;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.albumset.GalleryEntityOtherAlbumSet;
import com.android.gallery3d.data.albumset.GalleryEntityOtherGrayAlbumSet;
import com.android.gallery3d.data.albumset.GalleryEntityOtherNormalAlbumSet;
import com.android.gallery3d.data.albumset.GalleryPasteAlbumSet;
import com.android.gallery3d.data.albumset.GalleryPreferentialEntityAlbumSet;
import com.android.gallery3d.data.albumset.GallerySelectNoVirtualAlbumSet;
import com.android.gallery3d.data.albumset.GallerySelectionAlbumSet;
import com.android.gallery3d.data.albumset.GallerySystemAlbumSet;
import com.android.gallery3d.data.albumset.GalleryUploadAlbumSet;
import com.android.gallery3d.data.albumset.GalleryVirtualHiddenAlbumSet;
import com.android.gallery3d.data.albumset.GalleryVirtualRecycleAlbumSet;
import com.android.gallery3d.data.discover.DiscoverCreationAlbum;
import com.android.gallery3d.data.discover.DiscoverCreationSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFaceSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFaceSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThings;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThingsSet;
import com.android.gallery3d.data.discover.DiscoverLocalSubLabelThings;
import com.android.gallery3d.data.discover.DiscoverLocalSubLabelThingsSet;
import com.android.gallery3d.data.discover.DiscoverLocation;
import com.android.gallery3d.data.discover.DiscoverLocationSet;
import com.android.gallery3d.data.discover.DiscoverSearchTime;
import com.android.gallery3d.data.discover.DiscoverSearchTimeSet;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.data.image.GalleryHiddenImage;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GalleryRecycleImage;
import com.android.gallery3d.data.image.GroupPhotoImage;
import com.android.gallery3d.data.image.ThingsImage;
import com.android.gallery3d.data.photomore.PhotoMoreFaceSet;
import com.android.gallery3d.data.photomore.PhotoMoreThingsSet;
import com.android.gallery3d.data.video.FaceVideo;
import com.android.gallery3d.data.video.GalleryHiddenVideo;
import com.android.gallery3d.data.video.GalleryRecycleVideo;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.exception.CreateMediaObjectException;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.SafeIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Each instance builds its own matcher and code table, so wildcard values captured for one
 * instance are never read through another; only the code counter is static.
 */
public class GallerySource extends MediaSource {


    /**
     * Unchecked exception thrown by the face and group lookups when no cursor or no matching row
     * is found; because it is a RuntimeException it passes straight out of createMediaObject,
     * which declares only CreateMediaObjectException.
     */
    public static class GallerySourceException extends RuntimeException {
        public GallerySourceException(Object msg) {
            // msg must be non-null, since its toString() builds the message after the fixed
            // prefix.
            super("GallerySourceException: " + msg.toString());
        }
    }

    /**
     * Holds the values decoded from an album-set suffix such as "5_2": select type, storage id,
     * and the storage path looked up for that id. The fields are package-private so that
     * createAlbumData can fill them in place.
     */
    public static class AlbumData {
        /**
         * Starts at 1, the value of ALL, which is kept when the suffix carries no usable select
         * type.
         */
        int mSelectType = 1;
        /**
         * DEFAULT_ID (-1) means no storage id was encoded; the storage path then stays "".
         */
        int mStorageId = DEFAULT_ID;
        String mStoragePath = "";

        public int getSelectType() {
          return mSelectType;
        }

        public int getStorageId() {
            return mStorageId;
        }

        /**
         * Stays "" unless the decoded suffix had a second part, because only then does
         * createAlbumData ask GalleryStorageManager for a path.
         */
        public String getStoragePath() {
            return mStoragePath;
        }
    }

    /**
     * Passed to MediaSource in the constructor; it is also the first segment of every CodePath
     * pattern below.
     */
    public static final String TYPE = "gallery";
    /**
     * In matcher patterns each "*" is one wildcard segment read back by position through getVar or
     * getIntVar; the encode helpers replace every "*" with a select type.
     */
    public static final String ASTERISK = "*";
    public static final String SUB_ALBUM = "/" + ASTERISK;
    public static final String SINGLE_ALBUM = "/single";
    // all types
    public static final int ALL = 0x01;
    /**
     * These flags and EXCLUDE_GRAY_ALBUM each use a different bit and are OR-ed together, as
     * determineType does; MUST_INCLUDE_LOCAL | ONLY_MEDIA_IMAGE, for example, is 0x04 | 0x08 =
     * 0x0C.
     */
    public static final int MUST_INCLUDE_CLOUD = 0x02;
    public static final int MUST_INCLUDE_LOCAL = 0x04;    
    public static final int ONLY_MEDIA_IMAGE = 0x08;
    public static final int ONLY_MEDIA_VIDEO = 0x10;
    public static final int INCLUDE_HIDDEN = 0x20;
    public static final int EXCLUDE_PLACEHOLDER = 0x40;
    public static final int MASK_ALBUM_COVER_PICKER = 0x100;

    /**
     * A pattern's "*" segments are numbered from 0 in the order they appear, and that is the index
     * each create helper passes to getVar or getIntVar.
     */
    public static final String GALLERY_MEDIA_PLACE_ALBUM_SET = "/gallery/album/place";
    public static final String GALLERY_MEDIA_PLACE_ALBUM = "/gallery/album/place/*";
    public static final String GALLERY_MEDIA_TIME_ALBUM_SET = "/gallery/album/time";
    public static final String GALLERY_MEDIA_TIME_ALBUM = "/gallery/album/time/*/*";
    public static final String GALLERY_MEDIA_STORY_ALBUM_SET = "/gallery/album/story";
    public static final String GALLERY_MEDIA_STORY_ALBUM = "/gallery/album/story/*";
    public static final String GALLERY_MEDIA_PHOTOMORE_STORY_ALBUM_SET =
            "/gallery/album/photomore/story";
    public static final String GALLERY_MEDIA_PHOTOMORE_THINGS_ALBUM_SET =
            "/gallery/album/photomore/things";
    public static final String GALLERY_MEDIA_SEARCH_ALBUM_PREFIX = "/gallery/album/search";
    /**
     * Three wildcards: the search album reads vars 0 and 1 as strings and var 2 as an int; the
     * real-search pattern below is read the same way.
     */
    public static final String GALLERY_MEDIA_SEARCH_ALBUM = "/gallery/album/search/*/*/*";
    public static final String GALLERY_MEDIA_REAL_SEARCH_ALBUM_PREFIX = "/gallery/album/realsearch";
    public static final String GALLERY_MEDIA_REAL_SEARCH_ALBUM = "/gallery/album/realsearch/*/*/*";
    public static final String GALLERY_MEDIA_SEARCH_VOICE_ALBUM = "/gallery/album/search/voice";
    public static final String GALLERY_MEDIA_CATEGORY_THINGS_ALBUM_SET =
            "/gallery/album/category/things";
    public static final String GALLERY_MEDIA_SEARCH_CATEGORY_THINGS_ALBUM_SET =
            "/gallery/album/search/things";
    public static final String GALLERY_MEDIA_CATEGORY_THINGS_ALBUM =
            "/gallery/album/category/things/*";
    public static final String GALLERY_MEDIA_SEARCH_THINGS_ALBUM =
            "/gallery/album/search/things/*";
    public static final String GALLERY_MEDIA_CATEGORY_THINGS_IMAGE = "/gallery/category/things/*";
    public static final String GALLERY_MEDIA_CREATION_ALBUM = "/gallery/album/creation";
    public static final String GALLERY_MEDIA_CREATION_SET = "/gallery/album/creationset";

    public static final String GALLERY_MEDIA_CATEGORY_FACE_ALBUM_SET = "/gallery/album/category/face";
    public static final String GALLERY_MEDIA_CLOUD_CATEGORY_FACE_ALBUM_SET = "/gallery/album/cloud/category/face";
    /**
     * Four wildcards: getFaceItem reads var 0 as the tag string, var 1 as the tag id and var 2 as
     * the media hash it queries by.
     */
    public static final String GALLERY_MEDIA_CATEGORY_FACE_IMAGE =
            "/gallery/album/category/face/image/*/*/*/*";
    public static final String GALLERY_MEDIA_CATEGORY_FACE_ALBUM = "/gallery/album/category/face/*";
    public static final String GALLERY_MEDIA_CATEGORY_FACE_VIDEO =
            "/gallery/album/category/face/video/*/*/*/*";
    public static final String GALLERY_MEDIA_CATEGORY_FACE_COVER =
            "/gallery/album/category/face/cover/*/*/*/*";
    /**
     * The two wildcards reach DiscoverLocalCategoryFaceSet as a string (var 0) and an int (var 1).
     */
    public static final String GALLERY_MEDIA_CATEGORY_FACE_EXCLUDE_ALBUM_SET =
            "/gallery/album/category/face/exclude/*/*";



    public static final String GALLERY_MEDIA_RECYCLE_VIRTUAL_ALBUM_SET =
            "/gallery/album/virtual/recycle";
    public static final String GALLERY_MEDIA_HIDDEN_VIRTUAL_ALBUM_SET =
            "/gallery/album/virtual/hidden";

    public static final String GALLERY_RECYCLE_IMAGE = "/gallery/recycle/image/item/*";
    public static final String GALLERY_RECYCLE_VIDEO = "/gallery/recycle/video/item/*";
    public static final String GALLERY_HIDDEN_IMAGE = "/gallery/hidden/image/item/*";
    public static final String GALLERY_HIDDEN_VIDEO = "/gallery/hidden/video/item/*";

    public static final String GALLERY_SOURCE_TIMEBUCKET_STRING = "/gallery/album/timebucket";
    public static final String GALLERY_SOURCE_TIMEBUCKET_MONTH_STRING =
            "/gallery/album/timebucket/month";
    public static final String GALLERY_SOURCE_TIMEBUCKET_YEAR_STRING =
            "/gallery/album/timebucket/year";
    /**
     * Has no wildcard, so only this exact string maps to GALLERY_IMAGE_PRIVACY, which builds a
     * GalleryPrivacyCardAlbum.
     */
    public static final String GALLERY_PRIVACY_IMAGE = "/gallery/privacy/image/item/";

    public static final String GALLERY_MEDIA_CATEGORY_GROUP_ALBUM_SET =
            "/gallery/album/category/group";
    public static final String GALLERY_MEDIA_CATEGORY_GROUP_ALBUM =
            "/gallery/album/category/group/*";
    public static final String GALLERY_MEDIA_CATEGORY_GROUP_COVER =
            "/gallery/album/category/group/cover/*/*/*/*";
    /**
     * getGroupPhotoImage reads the four wildcards as tag string, tag id, media hash and an int
     * face id; the cover pattern above is read the same way.
     */
    public static final String GALLERY_MEDIA_CATEGORY_GROUP_IMAGE =
            "/gallery/album/category/group/image/*/*/*/*";

    public static final String GALLERY_MEDIA_CATEGORY_PHOTOMORE_FACE_ALBUM_SET =
            "/gallery/album/photomore/category/face";

    public static final String GALLERY_MEDIA_CATEGORY_PHOTOMORE_FACE_ALBUM_SET_WITH_ID =
            "/gallery/album/photomore/category/face/*";

    public static final String GALLERY_MEDIA_PREFERENTIAL_ENTITY_ALBUM_SET =
            "/gallery/album/entity/preferential/*";

    public static final String GALLERY_MEDIA_COMMON_ENTITY_ALBUM_SET =
            "/gallery/album/entity/common/*";

    public static final String GALLERY_MEDIA_VIRTUAL_COMMON_ALBUM_SET =
            "/gallery/album/virtual/common/*";
    public static final String GALLERY_MEDIA_SYSTEM_ALBUM_SET = "/gallery/album/system";

    public static final String GALLERY_MEDIA_ALL_SELECTION_ALBUM_SET =
            "/gallery/album/all/selection/*";
    public static final String GALLERY_MEDIA_ALL_SELECT_NO_VIRTUAL_ALBUM_SET =
            "/gallery/album/all/selectNoVirtual/*";
    /**
     * This prefix and GALLERY_MEDIA_ALL_NOT_SORTABLE_ALBUM_SET differ only by the "not/" segment,
     * the kind of whole-segment swap decodeGalleryAlbumSortPath performs.
     */
    public static final String GALLERY_MEDIA_ALL_SORTABLE_ALBUM_SET =
            "/gallery/album/all/sortable/";
    public static final String GALLERY_MEDIA_SORTABLE_OTHER_ALBUM_SET =
            "/gallery/album/all/sortable/other";
    public static final String GALLERY_MEDIA_ALL_NOT_SORTABLE_ALBUM_SET =
            "/gallery/album/all/not/sortable/";
    public static final String GALLERY_MEDIA_OTHER_ALBUM_SET = "/gallery/album/other";
    public static final String GALLERY_MEDIA_PASTE_ALBUM_SET = "/gallery/album/paste";
    public static final String GALLERY_MEDIA_OTHER_NORMAL_ALBUM_SET = "/gallery/album/other/normal";
    public static final String GALLERY_MEDIA_OTHER_GRAY_ALBUM_SET = "/gallery/album/other/gray";
    public static final String GALLERY_MEDIA_UPLOAD_ALBUM_SET = "/gallery/album/upload";
    public static final String GALLERY_MEDIA_UPLOAD_ALBUM_INCLUDE_SYNC_SWITCH_SET  =
            "/gallery/album/upload/include/cloudsync";
    public static final String GALLERY_MEDIA_COMMON_PHOTOMODE_ALBUM_SET =
            "/gallery/album/photomode/common/*";
    public static final String GALLERY_MEDIA_ALBUM_MODE_HIDDEN_ALBUM_SET =
            "/gallery/album/hidden/albummode";

    public static final String GALLERY_MEDIA_ALBUM_MODE_HIDDEN_ALBUM =
            "/gallery/album/hidden/albummode/*";
    /**
     * Album patterns sit one segment below their set patterns: the last "*" is the album's own
     * segment, which the album constructors take through path.getSuffix(), and the parent's suffix
     * is what decodeGalleryAlbum parses.
     */
    public static final String GALLERY_MEDIA_ENTITY_PREFERENTIAL_ALBUM =
            "/gallery/album/entity/preferential/*/*";
    public static final String GALLERY_MEDIA_ENTITY_COMMON_ALBUM = "/gallery/album/entity/common/*/*";
    public static final String GALLERY_MEDIA_VIRTUAL_COMMON_ALBUM = "/gallery/album/virtual/common/*/*";
    public static final String GALLERY_MEDIA_PHOTOMODE_COMMON_ALBUM =
            "/gallery/album/photomode/common/*/*";
    /**
     * Equals GALLERY_MEDIA_RECYCLE_VIRTUAL_ALBUM_SET + SINGLE_ALBUM; the fixed "single" segment
     * gives this album exactly one path. The hidden pattern below is built the same way.
     */
    public static final String GALLERY_MEDIA_VIRTUAL_RECYCLE_ALBUM =
            "/gallery/album/virtual/recycle/single";
    public static final String GALLERY_MEDIA_VIRTUAL_HIDDEN_ALBUM =
            "/gallery/album/virtual/hidden/single";
    public static final String GALLERY_MEDIA_SUBLABEL_THINGS_ALBUM_SET =
            "/gallery/album/sublabel/things";
    public static final String GALLERY_MEDIA_SUBLABEL_THINGS_ALBUM =
            "/gallery/album/sublabel/things/*";

    /**
     * Uses bit 0x80, the one bit left free between EXCLUDE_PLACEHOLDER (0x40) and
     * MASK_ALBUM_COVER_PICKER (0x100).
     */
    public static final int EXCLUDE_GRAY_ALBUM = 0X80;

    /**
     * Positions inside a split suffix: "5_2" splits into select type 5 at index 0 and storage id 2
     * at index 1.
     */
    private static final int INDEX_SELECT_TYPE = 0;
    private static final int INDEX_STORAGE_ID = 1;

    /**
     * Separator between the values of an encoded suffix. String.split reads it as a regex, where
     * "_" has no special meaning.
     */
    private static final String DIVIDE_SAMPLE = "_";
    /**
     * Starting size of mPathCode; the SparseArray grows when CodePath has more constants than
     * this.
     */
    private static final int INITIAL_CAPACITY = 20;

    private static final int DEFAULT_ID = -1;

    /**
     * determineType compares the resolved type with these strings using equals, so only exact
     * values count; "image/jpeg", for example, falls through to ALL.
     */
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_VIDEO = "video/*";
    public static final String MIME_TYPE_ALL = "*/*";


    public static final String DIR_TYPE_IMAGE = "vnd.android.cursor.dir/image";
    public static final String DIR_TYPE_VIDEO = "vnd.android.cursor.dir/video";
    private static final String TAG = LogTags.getAppTag("GallerySource");

    /**
     * Fetched once in the constructor; story albums and search results are built through these
     * wrappers rather than by direct constructors.
     */
    private StoryAlbumFeatureWrapper mStoryAlbumFeatureWrapper;
    private SearchFeatureWrapper mSearchFeatureWrapper;

    private GalleryApp mApplication;
    /**
     * Keeps the wildcard values of its latest match, which each helper reads right after its own
     * match call on the same path.
     */
    private PathMatcher mMatcher;

    /**
     * Turns the int code returned by the matcher back into its CodePath; filled in the constructor
     * under the same codes the matcher was given.
     */
    private SparseArray<CodePath> mPathCode = new SparseArray<CodePath>(INITIAL_CAPACITY);

    /**
     * Running counter that each CodePath constructor reads and increments, so each constant gets a
     * different code, in declaration order.
     */
    static int sCodeIndex = 0;

    /**
     * Sorts each image or video list in processMapMediaItems before its ids are grouped into
     * batches.
     */
    public static final Comparator<PathId> ID_COMPARATOR = new IdComparator();

    /**
     * Wildcard positions for getVar and getIntVar: INDEX_0 is the first "*" of the matched
     * pattern, INDEX_3 the fourth.
     */
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;

    /**
     * Needs the application's Android context for both feature wrappers; the matcher and code
     * table are complete before the constructor returns, so createMediaObject always sees every
     * pattern.
     */
    public GallerySource(GalleryApp application) {
        super(TYPE);
        mApplication = application;
        mMatcher = new PathMatcher();

        // Each pattern goes into the matcher under its constant's code, and the same code keys the
        // SparseArray, so one lookup turns a match result back into the enum.
        for (CodePath candidate : CodePath.values()) {
            mPathCode.put(candidate.getCode(), candidate);
            mMatcher.add(candidate.getPath(), candidate.getCode());
        }

        mStoryAlbumFeatureWrapper =
                StoryAlbumFeatureWrapper
                        .getInstanceInAppProcess(mApplication.getAndroidContext());
        mSearchFeatureWrapper = SearchFeatureWrapper
                .getInstanceInAppProcess(mApplication.getAndroidContext());
    }

    /**
     * One constant per path pattern. Every constant is handled in exactly one create helper or in
     * the final switch of createMediaObject; NONE ("/gallery/none") gives an empty result instead
     * of an error.
     */
    public enum CodePath {
        GALLERY_TIMEGROUP_ALBUM(GALLERY_SOURCE_TIMEBUCKET_STRING),
        GALLERY_TIMEGROUP_MONTH_ALBUM(GALLERY_SOURCE_TIMEBUCKET_MONTH_STRING),
        GALLERY_TIMEGROUP_YEAR_ALBUM(GALLERY_SOURCE_TIMEBUCKET_YEAR_STRING),
        GALLERY_VIDEO_ITEM("/gallery/video/item/*"),
        GALLERY_SLOT_PLAY_VIDEO_ITEM("/gallery/slot/play/video/item/*"),
        GALLERY_IMAGE_ITEM("/gallery/image/item/*"),
        GALLERY_ALBUM_SET_PLACE(GALLERY_MEDIA_PLACE_ALBUM_SET),
        GALLERY_ALBUM_PLACE(GALLERY_MEDIA_PLACE_ALBUM),
        GALLERY_ALBUM_SET_TIME(GALLERY_MEDIA_TIME_ALBUM_SET),
        GALLERY_ALBUM_TIME(GALLERY_MEDIA_TIME_ALBUM),
        GALLERY_ALBUM_SET_STORY(GALLERY_MEDIA_STORY_ALBUM_SET),
        GALLERY_ALBUM_SET_PHOTOMORE_STORY(GALLERY_MEDIA_PHOTOMORE_STORY_ALBUM_SET),
        GALLERY_ALBUM_SET_PHOTOMORE_THINGS(GALLERY_MEDIA_PHOTOMORE_THINGS_ALBUM_SET),
        GALLERY_ALBUM_STORY(GALLERY_MEDIA_STORY_ALBUM),
        GALLERY_ALBUM_SEARCH(GALLERY_MEDIA_SEARCH_ALBUM),
        GALLERY_ALBUM_REAL_SEARCH(GALLERY_MEDIA_REAL_SEARCH_ALBUM),
        GALLERY_ALBUM_SEARCH_VOICE(GALLERY_MEDIA_SEARCH_VOICE_ALBUM),
        GALLERY_ALBUM_SET_CATEGORY_THINGS(GALLERY_MEDIA_CATEGORY_THINGS_ALBUM_SET),
        GALLERY_ALBUM_SET_SEARCH_THINGS(GALLERY_MEDIA_SEARCH_CATEGORY_THINGS_ALBUM_SET),
        GALLERY_ALBUM_CATEGORY_THINGS(GALLERY_MEDIA_CATEGORY_THINGS_ALBUM),
        GALLERY_ALBUM_SEARCH_THINGS(GALLERY_MEDIA_SEARCH_THINGS_ALBUM),
        GALLERY_ALBUM_SET_CATEGORY_FACE(GALLERY_MEDIA_CATEGORY_FACE_ALBUM_SET),
        GALLERY_ALBUM_SET_CATEGORY_PHOTOMORE_FACE(GALLERY_MEDIA_CATEGORY_PHOTOMORE_FACE_ALBUM_SET),
        GALLERY_ALBUM_SET_CATEGORY_PHOTOMORE_FACE_WITH_ID(
                GALLERY_MEDIA_CATEGORY_PHOTOMORE_FACE_ALBUM_SET_WITH_ID),
        GALLERY_ALBUM_CATEGORY_FACE(GALLERY_MEDIA_CATEGORY_FACE_ALBUM),
        GALLERY_IMAGE_CATEGORY_FACE(GALLERY_MEDIA_CATEGORY_FACE_IMAGE),
        GALLERY_VIDEO_CATEGORY_FACE(GALLERY_MEDIA_CATEGORY_FACE_VIDEO),
        GALLERY_IMAGE_CATEGORY_THINGS("/gallery/category/things/*"),
        GALLERY_ALBUM_SET_CATEGORY_FACE_EXCLUDE(GALLERY_MEDIA_CATEGORY_FACE_EXCLUDE_ALBUM_SET),

        GALLERY_COVER_CATEGORY_FACE(GALLERY_MEDIA_CATEGORY_FACE_COVER),

        GALLERY_IMAGE_RECYCLE(GALLERY_RECYCLE_IMAGE),
        GALLERY_VIDEO_RECYCLE(GALLERY_RECYCLE_VIDEO),
        GALLERY_IMAGE_HIDDEN(GALLERY_HIDDEN_IMAGE),
        GALLERY_VIDEO_HIDDEN(GALLERY_HIDDEN_VIDEO),
        GALLERY_IMAGE_PRIVACY(GALLERY_PRIVACY_IMAGE),

        GALLERY_ALBUM_SET_CATEGORY_GROUP(GALLERY_MEDIA_CATEGORY_GROUP_ALBUM_SET),
        GALLERY_ALBUM_CATEGORY_GROUP(GALLERY_MEDIA_CATEGORY_GROUP_ALBUM),
        GALLERY_COVER_CATEGORY_GROUP(GALLERY_MEDIA_CATEGORY_GROUP_COVER),
        GALLERY_IMAGE_CATEGORY_GROUP(GALLERY_MEDIA_CATEGORY_GROUP_IMAGE),

        GALLERY_PREFERENTIAL_ENTITY_ALBUM_SET(GALLERY_MEDIA_PREFERENTIAL_ENTITY_ALBUM_SET),
        GALLERY_COMMOM_ENTITY_ALBUM_SET(GALLERY_MEDIA_COMMON_ENTITY_ALBUM_SET),
        GALLERY_VIRTUAL_COMMON_ALBUM_SET(GALLERY_MEDIA_VIRTUAL_COMMON_ALBUM_SET),
        GALLERY_VIRTUAL_RECYCLE_ALBUM_SET(GALLERY_MEDIA_RECYCLE_VIRTUAL_ALBUM_SET),
        GALLERY_VIRTUAL_HIDDEN_ALBUM_SET(GALLERY_MEDIA_HIDDEN_VIRTUAL_ALBUM_SET),
        GALLERY_SYSTEM_ALBUM_SET(GALLERY_MEDIA_SYSTEM_ALBUM_SET),
        GALLERY_ALL_SELECTION_ALBUM_SET(GALLERY_MEDIA_ALL_SELECTION_ALBUM_SET),
        GALLERY_ALL_SELECT_NO_VIRTUAL_ALBUM_SET(GALLERY_MEDIA_ALL_SELECT_NO_VIRTUAL_ALBUM_SET),
        GALLERY_ALL_SORTABLE_ALBUM_SET(GALLERY_MEDIA_ALL_SORTABLE_ALBUM_SET),
        GALLERY_SORTABLE_OTHER_ALBUM_SET(GALLERY_MEDIA_SORTABLE_OTHER_ALBUM_SET),
        GALLERY_ALL_NOT_SORTABLE_ALBUM_SET(GALLERY_MEDIA_ALL_NOT_SORTABLE_ALBUM_SET),
        GALLERY_OTHER_ALBUM_SET(GALLERY_MEDIA_OTHER_ALBUM_SET),
        GALLERY_PASTE_ALBUM_SET(GALLERY_MEDIA_PASTE_ALBUM_SET),
        GALLERY_OTHER_NORMAL_ALBUM_SET(GALLERY_MEDIA_OTHER_NORMAL_ALBUM_SET),
        GALLERY_OTHER_GRAY_ALBUM_SET(GALLERY_MEDIA_OTHER_GRAY_ALBUM_SET),
        GALLERY_COMMOM_MEDIA_UPLOAD_ALBUM_SET(GALLERY_MEDIA_UPLOAD_ALBUM_SET),
        GALLERY_COMMON_PHOTOMODE_ALBUM_SET(GALLERY_MEDIA_COMMON_PHOTOMODE_ALBUM_SET),
        GALLERY_ALBUM_MODE_HIDDEN_ALBUM_SET(GALLERY_MEDIA_ALBUM_MODE_HIDDEN_ALBUM_SET),

        GALLERY_ENTITY_PREFERENTIAL_ALBUM(GALLERY_MEDIA_ENTITY_PREFERENTIAL_ALBUM),
        GALLERY_ENTITY_COMMON_ALBUM(GALLERY_MEDIA_ENTITY_COMMON_ALBUM),
        GALLERY_VIRTUAL_COMMON_ALBUM(GALLERY_MEDIA_VIRTUAL_COMMON_ALBUM),
        GALLERY_PHOTOMODE_COMMON_ALBUM(GALLERY_MEDIA_PHOTOMODE_COMMON_ALBUM),
        GALLERY_VIRTUAL_RECYCLE_ALBUM(GALLERY_MEDIA_VIRTUAL_RECYCLE_ALBUM),
        GALLERY_VIRTUAL_HIDDEN_ALBUM(GALLERY_MEDIA_VIRTUAL_HIDDEN_ALBUM),
        GALLERY_ALBUM_MODE_HIDDEN_ALBUM(GALLERY_MEDIA_ALBUM_MODE_HIDDEN_ALBUM),

        GALLERY_SUBLABEL_THINGS_ALBUM_SET(GALLERY_MEDIA_SUBLABEL_THINGS_ALBUM_SET),
        GALLERY_SUBLABEL_THINGS_ALBUM(GALLERY_MEDIA_SUBLABEL_THINGS_ALBUM),

        GALLERY_CREATION_ALBUM(GALLERY_MEDIA_CREATION_ALBUM),
        GALLERY_CREATION_SET(GALLERY_MEDIA_CREATION_SET),
        GALLERY_COMMOM_MEDIA_UPLOAD_ALBUM_INCLUDE_SWITCH_SET(GALLERY_MEDIA_UPLOAD_ALBUM_INCLUDE_SYNC_SWITCH_SET),
        NONE("/gallery/none");

        private final int code;
        private final String path;

        /**
         * Codes come from the shared static counter, not from ordinal(), though both advance in
         * declaration order.
         */
        private CodePath(String path) {
            code = sCodeIndex++;
            this.path = path;
        }

        public int getCode() {
            return code;
        }

        public String getPath() {
            return path;
        }
    }

    public static int determineType(Context context, Intent intent) {
        if (context == null || intent == null) {
            GalleryLog.error(TAG, "param = null !");
            return 0;
        }
        // Only a true EXTRA_LOCAL_ONLY extra switches the base to MUST_INCLUDE_LOCAL; a missing
        // extra is read as false.
        int type = new SafeIntent(intent).getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)
                ? MUST_INCLUDE_LOCAL : ALL;
        // resolveType returns null when the intent has no type; null equals none of the constants,
        // so it ends in type | ALL.
        String mimeType = intent.resolveType(context);
        if (!MIME_TYPE_ALL.equals(mimeType)) {
            if (MIME_TYPE_IMAGE.equals(mimeType) || DIR_TYPE_IMAGE.equals(mimeType)) {
                return type | ONLY_MEDIA_IMAGE;
            }
            if (MIME_TYPE_VIDEO.equals(mimeType) || DIR_TYPE_VIDEO.equals(mimeType)) {
                return type | ONLY_MEDIA_VIDEO;
            }
        }
        return type | ALL;
    }

    public static String encodeGalleryAlbumSet(String combine, int selectType) {
        String code = "";
        if (combine == null) {
            return code;
        }
        return combine.replace(ASTERISK, String.valueOf(selectType));
    }

    /**
     * Wraps source and dest in slashes so only whole inner segments are swapped:
     * "/gallery/album/all/sortable/3" with "sortable" and "not/sortable" becomes
     * "/gallery/album/all/not/sortable/3". A segment at the very end of albumPath has no trailing
     * slash and is left as it is. A null albumPath gives "".
     */
    public static String decodeGalleryAlbumSortPath(String albumPath, String source, String dest) {
        if (albumPath == null) {
            return "";
        }
        source = "/" + source + "/";
        dest = "/" + dest + "/";
        return albumPath.replace(source, dest);
    }
    
    /**
     * Writes "selectType_cloudSelectType" into each "*", so 3 and 1 give "3_1"; the decode methods
     * split this on "_" into index 0 and index 1. A null or empty combine gives "".
     */
    public static String encodeGalleryAlbumSet(String combine, int selectType, int cloudSelectType) {
        if (TextUtils.isEmpty(combine)) {
            return "";
        }
        return combine.replace(
                ASTERISK,
                new StringBuilder(String.valueOf(selectType)).append(DIVIDE_SAMPLE)
                        .append(cloudSelectType).toString());
    }

    /**
     * Same as the overload above with a version string after the underscore: 2 and "v1" give
     * "2_v1". A version string holding "_" splits into more than two parts, and createAlbumData
     * reads only the first two.
     */
    public static String encodeGalleryAlbumSet(String combine, int selectType, String versionInfo) {
        if (TextUtils.isEmpty(combine)) {
            return "";
        }
        return combine.replace(
                ASTERISK,
                new StringBuilder(String.valueOf(selectType)).append(DIVIDE_SAMPLE)
                        .append(versionInfo).toString());
    }

    /**
     * A null or empty array keeps the defaults: select type 1, storage id -1, path "". Only
     * indexes 0 and 1 are read. The storage path is looked up only when a second part exists, so a
     * one-part suffix like "5" leaves it "".
     */
    private static AlbumData createAlbumData(String[] info) {
        AlbumData match = new AlbumData();
        if (info == null) {
            return match;
        }
        if (info.length > 0) {
            // ALL is the default handed to parseIntSafely, the same value AlbumData starts with.
            match.mSelectType = Utils.parseIntSafely(info[INDEX_SELECT_TYPE], ALL);
        }
        if (info.length > INDEX_1) {
            match.mStorageId =
                    Utils.parseIntSafely(info[INDEX_STORAGE_ID], DEFAULT_ID);
            match.mStoragePath =
                    GalleryStorageManager.getInstance().getPathByStorageId(match.mStorageId);
        }
        return match;
    }

    /**
     * Reads the suffix of the album's parent, which is the set segment: for
     * "/gallery/album/entity/common/5_2/abc" it parses "5_2" into select type 5 and storage id 2.
     * Both path and its parent must be non-null.
     */
    public static AlbumData decodeGalleryAlbum(Path path) {
        String pathString = path.getParent().getSuffix();
        // split drops trailing empty strings, so "5_" gives ["5"] and keeps the default storage
        // id; "_2" gives ["", "2"], so the select type falls back to the default while the storage
        // id is 2.
        String[] info =
                pathString.contains(DIVIDE_SAMPLE) ? pathString.split(DIVIDE_SAMPLE)
                        : new String[] { pathString };
        return createAlbumData(info);
    }

    /**
     * Same decoding as decodeGalleryAlbum, but on the set path's own last segment, such as the
     * "5_2" of "/gallery/album/entity/common/5_2".
     */
    public static AlbumData decodeGalleryAlbumSet(Path path) {
        String pathString = path.getSuffix();
        String[] info =
                pathString.contains(DIVIDE_SAMPLE) ? pathString.split(DIVIDE_SAMPLE)
                        : new String[] { pathString };
        return createAlbumData(info);
    }

    /**
     * Covers the entity, virtual, photo-mode, hidden, system, selection, sortable, upload, paste
     * and "other" album-set codes. Any other code leaves object null, and the empty result lets
     * createMediaObject try the next helper. Each helper calls match again, which also refreshes
     * the matcher's wildcard values for this path.
     */
    private Optional<MediaObject> createAlbumSetMediaObjectFirst(Path path) {
        MediaObject object = null;
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_PREFERENTIAL_ENTITY_ALBUM_SET:
                return Optional.of(new GalleryPreferentialEntityAlbumSet(path, mApplication));
            case GALLERY_COMMOM_ENTITY_ALBUM_SET:
                return Optional.of(new GalleryCommonEntityAlbumSet(path, mApplication));
            case GALLERY_VIRTUAL_COMMON_ALBUM_SET:
                object = new GalleryCommonVirtualAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_COMMON_PHOTOMODE_ALBUM_SET:
                object = new GalleryCommonPhotoModeAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_VIRTUAL_RECYCLE_ALBUM_SET:
                object = new GalleryVirtualRecycleAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_VIRTUAL_HIDDEN_ALBUM_SET:
                object = new GalleryVirtualHiddenAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_ALBUM_MODE_HIDDEN_ALBUM_SET:
                object = new GalleryAlbumModeHiddenAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_SYSTEM_ALBUM_SET:
                object = new GallerySystemAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_ALL_SELECTION_ALBUM_SET:
                object = new GallerySelectionAlbumSet(path, mApplication);
                return Optional.of(object);
            case GALLERY_ALL_SELECT_NO_VIRTUAL_ALBUM_SET:
                object = new GallerySelectNoVirtualAlbumSet(path, mApplication);
                return Optional.of(object);
            // The sortable and not-sortable paths build the same class; only the setSortable flag,
            // set before the object is returned, tells them apart.
            case GALLERY_ALL_SORTABLE_ALBUM_SET:
                GalleryAllSortableAlbumSet sotable =
                        new GalleryAllSortableAlbumSet(path, mApplication);
                sotable.setSortable(true);
                object = sotable;
                return Optional.of(object);
            case GALLERY_ALL_NOT_SORTABLE_ALBUM_SET:
                GalleryAllSortableAlbumSet notsotable = new GalleryAllSortableAlbumSet(path,mApplication);
                notsotable.setSortable(false);
                object = notsotable;
                return Optional.of(object);
            case GALLERY_SORTABLE_OTHER_ALBUM_SET:
                object = new GalleryAllSortableOtherAlbum(path, mApplication);
                return Optional.of(object);
            // Upload set with false as its flag; the cloud-sync-switch code in the second helper
            // builds the same class with true.
            case GALLERY_COMMOM_MEDIA_UPLOAD_ALBUM_SET:
                object = new GalleryUploadAlbumSet(path, mApplication, false);
                break;
            case GALLERY_OTHER_ALBUM_SET:
                object = new GalleryEntityOtherAlbumSet(path, mApplication);
                break;
            case GALLERY_PASTE_ALBUM_SET:
                return Optional.of(new GalleryPasteAlbumSet(path, mApplication));
            case GALLERY_OTHER_NORMAL_ALBUM_SET:
                object = new GalleryEntityOtherNormalAlbumSet(path, mApplication);
                break;
            case GALLERY_OTHER_GRAY_ALBUM_SET:
                object = new GalleryEntityOtherGrayAlbumSet(path, mApplication);
                break;
        }
        return Optional.ofNullable(object);
    }

    /**
     * Discover and photo-more album sets, two of them made through the story feature wrapper.
     * Codes not listed here return empty.
     */
    private Optional<MediaObject> createAlbumSetMediaObjectSecond(Path path) {
        MediaObject object = null;
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_ALBUM_SET_PLACE:
                return Optional.of(new DiscoverLocationSet(path, mApplication));
            case GALLERY_ALBUM_SET_TIME:
                return Optional.of(new DiscoverSearchTimeSet(path, mApplication));
            case GALLERY_ALBUM_SET_STORY:
                // Optional.of throws NullPointerException if the wrapper returns null, so the
                // wrapper must return an object for these paths.
                return Optional.of(mStoryAlbumFeatureWrapper.newDiscoverStoryAlbumSet(path, mApplication));
            case GALLERY_ALBUM_SET_PHOTOMORE_STORY:
                return Optional.of(mStoryAlbumFeatureWrapper.newPhotoMoreStoryAlbumSet(path,
                        mApplication));
            case GALLERY_ALBUM_SET_PHOTOMORE_THINGS:
                return Optional.of(new PhotoMoreThingsSet(path,mApplication));
            case GALLERY_ALBUM_SET_CATEGORY_THINGS:
                return Optional.of(new DiscoverLocalCategoryThingsSet(path, mApplication));
             // Same class as the category-things set, with true as the extra argument for the
             // search variant.
             case GALLERY_ALBUM_SET_SEARCH_THINGS:
                 object = new DiscoverLocalCategoryThingsSet(path, mApplication, true);
                return Optional.ofNullable(object);
            case GALLERY_SUBLABEL_THINGS_ALBUM_SET:
                return Optional.of(new DiscoverLocalSubLabelThingsSet(path, mApplication));
            case GALLERY_ALBUM_SET_CATEGORY_FACE:
                return Optional.of(new DiscoverLocalCategoryFaceSet(path, mApplication));
            case GALLERY_ALBUM_SET_CATEGORY_PHOTOMORE_FACE:
                return Optional.of(new PhotoMoreFaceSet(path, mApplication));
            case GALLERY_ALBUM_SET_CATEGORY_PHOTOMORE_FACE_WITH_ID:
                // The photo-more face id comes from the pattern's only wildcard, read as an int.
                return Optional.of(new PhotoMoreFaceSet(path, mApplication, mMatcher
                        .getIntVar(INDEX_0)));
            case GALLERY_ALBUM_SET_CATEGORY_GROUP:
                return Optional.of(new DiscoverLocalCategoryGroupFaceSet(path, mApplication));
            case GALLERY_ALBUM_SET_CATEGORY_FACE_EXCLUDE:
                // Uses both wildcards of the exclude pattern: var 0 as text and var 1 as an int.
                return Optional.of(new DiscoverLocalCategoryFaceSet(path, mApplication,
                        mMatcher.getVar(INDEX_0), mMatcher.getIntVar(INDEX_1)));
            case GALLERY_COMMOM_MEDIA_UPLOAD_ALBUM_INCLUDE_SWITCH_SET:
                object = new GalleryUploadAlbumSet(path, mApplication, true);
                return Optional.ofNullable(object);
        }
        return Optional.ofNullable(object);
    }

    /**
     * Timeline, place, time, story, search and things albums. The three timegroup codes build the
     * same class and differ only in the view mode passed: none, MONTH or YEAR.
     */
    private Optional<MediaObject> createAlbumMediaObjectFirst(Path path) {
        GalleryApp app = mApplication;
        MediaObject object = null;
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_TIMEGROUP_ALBUM:
                object = new GalleryMediaTimegroupAlbum(path, app);
                break;
            case GALLERY_TIMEGROUP_MONTH_ALBUM:
                object = new GalleryMediaTimegroupAlbum(path, app, TimeBucketPageViewMode.MONTH);
                break;
            case GALLERY_TIMEGROUP_YEAR_ALBUM:
                object = new GalleryMediaTimegroupAlbum(path, app, TimeBucketPageViewMode.YEAR);
                break;
            case GALLERY_ALBUM_PLACE:
                return Optional.of(new DiscoverLocation(path, mApplication, mMatcher
                        .getVar(INDEX_0)));
            case GALLERY_ALBUM_TIME:
                return Optional
                        .of(new DiscoverSearchTime(path, mApplication, mMatcher.getVar(INDEX_0),
                                mMatcher.getVar(INDEX_1)));
            case GALLERY_ALBUM_STORY:
                return Optional.of(mStoryAlbumFeatureWrapper.newDiscoverStoryAlbum(
                        path, mApplication, mMatcher.getVar(INDEX_0)));
            case GALLERY_ALBUM_SEARCH:
                // Returns the wrapper's Optional as it is. If it is empty, no later helper handles
                // this code, so createMediaObject reaches its default branch and throws "bad
                // path"; the real-search and voice cases behave the same way.
                return mSearchFeatureWrapper.newSearchResultTimeBucketAlbum(
                        path, mApplication, mMatcher.getVar(INDEX_0),
                        mMatcher.getVar(INDEX_1), mMatcher.getIntVar(INDEX_2));
            case GALLERY_ALBUM_REAL_SEARCH:
                return mSearchFeatureWrapper.newRealSearchTimeBucketAlbum(
                        path, mApplication, mMatcher.getVar(INDEX_0),
                        mMatcher.getVar(INDEX_1), mMatcher.getIntVar(INDEX_2));
            case GALLERY_ALBUM_SEARCH_VOICE:
                return mSearchFeatureWrapper.newSearchResultTimeBucketAlbum(path, mApplication);
            // Category and search things albums are built the same way, from wildcard 0.
            case GALLERY_ALBUM_CATEGORY_THINGS:
            case GALLERY_ALBUM_SEARCH_THINGS:
                object = new DiscoverLocalCategoryThings(path, mApplication,
                        mMatcher.getVar(INDEX_0));
                break;
        }
        return Optional.ofNullable(object);
    }

    /**
     * Sublabel, face, group, entity, virtual, photo-mode, recycle, hidden, creation and privacy
     * albums. Entity albums take their last segment as a string; the virtual common album parses
     * it as an int, with 0 as the default passed to parseIntSafely.
     */
    private Optional<MediaObject> createAlbumMediaObjectSecond(Path path) {
        MediaObject object = null;
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_SUBLABEL_THINGS_ALBUM:
                object = new DiscoverLocalSubLabelThings(path, mApplication,
                        mMatcher.getVar(INDEX_0));
                break;
            case GALLERY_ALBUM_CATEGORY_FACE:
                object = new DiscoverLocalCategoryFace(path, mApplication,
                        mMatcher.getVar(INDEX_0));
                break;
            case GALLERY_ALBUM_CATEGORY_GROUP:
                return Optional.of(new DiscoverLocalCategoryGroupFace(path, mApplication,
                        mMatcher.getVar(INDEX_0)));
            case GALLERY_ENTITY_PREFERENTIAL_ALBUM:
                return Optional.of(new GalleryPreferentialEntityAlbum(path, mApplication, path
                        .getSuffix()));
            case GALLERY_ENTITY_COMMON_ALBUM:
                return Optional.of(new GalleryCommonEntityAlbum(path, mApplication, path
                        .getSuffix()));
            case GALLERY_VIRTUAL_COMMON_ALBUM:
                return Optional.of(new GalleryCommonVirtualAlbum(path, mApplication, Utils
                        .parseIntSafely(path.getSuffix(), 0)));
            case GALLERY_PHOTOMODE_COMMON_ALBUM:
                // Passes the last segment, the photo mode type's name, as the entity albums above do.
                return Optional.of(new GalleryCommonPhotoModeAlbum(path, mApplication,
                        path.getSuffix()));
            case GALLERY_VIRTUAL_RECYCLE_ALBUM:
                return Optional.of(new GalleryRecycleAlbum(path, mApplication));
            case GALLERY_VIRTUAL_HIDDEN_ALBUM:
                return Optional.of(new GalleryHiddenAlbum(path, mApplication));
            case GALLERY_ALBUM_MODE_HIDDEN_ALBUM:
                return Optional.of(new GalleryAlbumModeHiddenAlbum(path, mApplication));
            case GALLERY_CREATION_ALBUM:
                return Optional.of(new DiscoverCreationAlbum(path, mApplication));
            case GALLERY_IMAGE_PRIVACY:
                return Optional.of(new GalleryPrivacyCardAlbum(path, mApplication));
            default:
                break;
        }
        return Optional.ofNullable(object);
    }

    /**
     * Single face, group and things items. getFaceItem and getGroupPhotoImage never return null:
     * they throw GallerySourceException when no row is found, and that exception leaves
     * createMediaObject.
     */
    private Optional<MediaObject> createCategoryObject(Path path) {
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_COVER_CATEGORY_FACE:
                return Optional.of(getFaceItem(path, mApplication, mMatcher, true));
            case GALLERY_COVER_CATEGORY_GROUP:
                // The cover path and the image path build the same item. Only the cover path
                // passes true for the cover flag.
                return Optional.of(getGroupPhotoImage(path, mApplication, mMatcher, true));
            case GALLERY_IMAGE_CATEGORY_GROUP:
                return Optional.of(getGroupPhotoImage(path, mApplication, mMatcher, false));
            case GALLERY_IMAGE_CATEGORY_FACE:
                return Optional.of(getFaceItem(path, mApplication, mMatcher, false));
            // Face video paths go through the same lookup as face images; getFaceItem chooses
            // FaceImage or FaceVideo from the row's media_type, not from the path.
            case GALLERY_VIDEO_CATEGORY_FACE:
                return Optional.of(getFaceItem(path, mApplication, mMatcher, false));
            // The thing id is the last path segment, or -1 when it is not a number.
            case GALLERY_IMAGE_CATEGORY_THINGS:
                return Optional.of(new ThingsImage(path, mApplication, Utils.parseIntSafely(path
                        .getSuffix(), -1)));
            default:
                return Optional.empty();
        }
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) throws CreateMediaObjectException {
        if (path == null) {
            throw new CreateMediaObjectException("createMediaObject", "path is null");
        }
        Optional<MediaObject> object = createAlbumMediaObjectFirst(path);
        // orElse(null) followed by ofNullable re-wraps the same object; an empty result moves on
        // to the next helper.
        MediaObject mediaObject = object.orElse(null);
        if (mediaObject != null) {
            return Optional.ofNullable(mediaObject);
        }

        object = createAlbumMediaObjectSecond(path);
        mediaObject = object.orElse(null);
        if (mediaObject != null) {
             return Optional.ofNullable(mediaObject);
        }

        object = createAlbumSetMediaObjectFirst(path);
        mediaObject = object.orElse(null);
        if (mediaObject != null) {
             return Optional.ofNullable(mediaObject);
        }

        object = createAlbumSetMediaObjectSecond(path);
        mediaObject = object.orElse(null);
        if (mediaObject != null) {
             return Optional.ofNullable(mediaObject);
        }

        object = createCategoryObject(path);
        mediaObject = object.orElse(null);
        if (mediaObject != null) {
             return Optional.ofNullable(mediaObject);
        }

        MediaObject result;
        // Remaining codes: plain image and video items by id, the creation set, and recycle and
        // hidden items. A code already handled earlier whose helper came back empty lands in
        // default and throws "bad path".
        switch (mPathCode.get(mMatcher.match(path))) {
            case GALLERY_VIDEO_ITEM:
            case GALLERY_SLOT_PLAY_VIDEO_ITEM:
                // Plain and slot-play video paths both become GalleryVideo; the id is the last
                // segment, or -1 when it is not numeric.
                result = new GalleryVideo(path, mApplication,
                        Utils.parseIntSafely(path.getSuffix(), -1));
                return Optional.ofNullable(result);
            case GALLERY_IMAGE_ITEM:
                result = new GalleryImage(path, mApplication,
                        Utils.parseIntSafely(path.getSuffix(), -1));
                return Optional.ofNullable(result);
            case GALLERY_CREATION_SET:
                return Optional.of(new DiscoverCreationSet(path, mApplication));
            case GALLERY_IMAGE_RECYCLE:
                // Recycle and hidden items take wildcard 0 as a string; it is not parsed to an
                // int.
                result = new GalleryRecycleImage(path, mApplication, mMatcher.getVar(INDEX_0));
                return Optional.ofNullable(result);
            case GALLERY_VIDEO_RECYCLE:
                result = new GalleryRecycleVideo(path, mApplication, mMatcher.getVar(INDEX_0));
                return Optional.ofNullable(result);
            case GALLERY_IMAGE_HIDDEN:
                result = new GalleryHiddenImage(path, mApplication, mMatcher.getVar(INDEX_0));
                return Optional.ofNullable(result);
            case GALLERY_VIDEO_HIDDEN:
                result = new GalleryHiddenVideo(path, mApplication, mMatcher.getVar(INDEX_0));
                return Optional.ofNullable(result);
            // "/gallery/none" is a valid empty result, not an error.
            case NONE:
                return Optional.empty();
            default:
                throw new CreateMediaObjectException(path.toString(), "bad path");
        }
    }

    /**
     * Finds the media row by the hash in wildcard 2 and builds the group photo item while the
     * cursor is still open; the face id is wildcard 3 read as an int. Throws
     * GallerySourceException when the cursor is null, when no row has the hash, or after a
     * SecurityException has been logged.
     */
    private GroupPhotoImage getGroupPhotoImage(Path path, GalleryApp app, PathMatcher matcher,
            boolean cover) {
        String tagString = matcher.getVar(INDEX_0);
        String tagId = matcher.getVar(INDEX_1);
        String hash = matcher.getVar(INDEX_2);
        int faceId = matcher.getIntVar(INDEX_3);
        Cursor cursor = null;
        try {
            // The "limit" parameter "0,1" asks the provider for one row starting at offset 0; only
            // that first row is read.
            Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit", "0,1").build();
            cursor = app.getContentResolver().query(
                    uri, GalleryMediaItemUtils.copyProjection(),
                    "hash = ?", new String[] { hash }, null);
            if (cursor == null) {
                throw new GallerySourceException("cannot get cursor for: GroupPhotoImage");
            }
            // On a fresh cursor moveToNext moves to the first row; false means no row has this
            // hash.
            if (cursor.moveToNext()) {
                return new GroupPhotoImage.Builder()
                        .setPath(path)
                        .setApplication(app)
                        .setTagString(tagString)
                        .setTagId(tagId)
                        .setFaceId(faceId)
                        .setGalleryMedia(cursor)
                        .setFaceCover(cover)
                        .build();
            }
        } catch (SecurityException e) {
            // A missing media permission is logged, and the method then ends in the "cannot find
            // data" exception below instead of passing the SecurityException on.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            // Runs only after the return expression has been built, so the item must read
            // everything it needs from the cursor inside build().
            Utils.closeSilently(cursor);
        }
        throw new GallerySourceException("cannot find data for: GroupPhotoImage");
    }

    /**
     * Same lookup as getGroupPhotoImage, but the result type follows the row: image rows give a
     * FaceImage that carries the cover flag, and other rows give a FaceVideo, which takes no cover
     * flag. No match, a null cursor or a SecurityException ends in GallerySourceException.
     */
    private GalleryMediaItem getFaceItem(Path path, GalleryApp app,
            PathMatcher matcher, boolean cover) {
        String tagString = matcher.getVar(INDEX_0);
        String tagId = mMatcher.getVar(INDEX_1);
        String hash = mMatcher.getVar(INDEX_2);
        Cursor cursor = null;
        try {
            Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit", "0,1").build();
            cursor = app.getContentResolver().query(uri,
                    GalleryMediaItemUtils.copyProjection(), "hash = ?", new String[] { hash }, null);
            if (cursor == null) {
                throw new GallerySourceException("cannot get cursor for: FaceImage");
            }
            if (cursor.moveToNext()) {
                // media_type 1 marks an image row
                boolean isImage = cursor.getInt(cursor
                        .getColumnIndex("media_type")) == 1;
                // FaceImage takes the tag string and tag id packed into one array; FaceVideo takes
                // them as separate arguments.
                String[] tagInfo = { tagString, tagId };
                return isImage ? new FaceImage(path, app, tagInfo, cursor, cover) : new FaceVideo(
                        path, app, tagString, tagId,
                        cursor);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        throw new GallerySourceException("cannot find data for: FaceImage");
    }

    @Override
    public Optional<Path> findPathByUri(Uri uri, String type) {
        return Optional.empty();
    }

    @Override
    public Optional<Path> getDefaultSetOf(Path item) {
        MediaObject mediaItem = mApplication.getDataManager().getMediaObject(item).orElse(null);
        if (mediaItem instanceof LocalMediaItem) {
            return Optional.ofNullable(Path.fromString("/local/all").getChild(
                    String.valueOf(((LocalMediaItem) mediaItem).getBucketId())));
        }
        return Optional.empty();
    }

    @Override
    public void mapMediaItems(ArrayList<PathId> list, MediaSet.ItemConsumer consumer) {
        if (list == null || consumer == null) {
            GalleryLog.error(TAG, "param is null!");
            return;
        }
        List<PathId> image = new ArrayList<MediaSource.PathId>();
        List<PathId> video = new ArrayList<MediaSource.PathId>();
        for (PathId id : list) {
            Path parent = id.getPath().getParent();
            // Compares the parent with ==, so an id is grouped only when its parent is the very
            // IMAGE_PATH or VIDEO_PATH object; other ids are skipped and their consumer is never
            // called.
            if (parent == GalleryImage.IMAGE_PATH) {
                image.add(id);
            } else if (parent == GalleryVideo.VIDEO_PATH) {
                video.add(id);
            } else {
                GalleryLog.doNothing();
            }
        }
        processMapMediaItems(image, consumer);
        processMapMediaItems(video, consumer);
    }


    /**
     * Sorts list in place, so callers must pass their own list, as mapMediaItems does. Each batch
     * is loaded with one getMediaItemById call, and item k of the result goes to the k-th id of
     * the batch.
     */
    private void processMapMediaItems(List<PathId> list, MediaSet.ItemConsumer consumer) {
        Collections.sort(list, ID_COMPARATOR);
        int n = list.size();
        int buri = 0;
        // query ids in batches lying within 500 of each batch's first id
        while (buri < n) {
            PathId bur = list.get(buri);
            int index = buri + 1;
            List<Integer> select = new ArrayList<Integer>();
            // A suffix that is not a number becomes -1 and still takes a slot in the batch, and
            // later ids are measured from it.
            int code = Utils.parseIntSafely(bur.getPath().getSuffix(), -1);
            select.add(code);
            int nuri = index;
            while (nuri < n) {
                int next = Utils.parseIntSafely(list.get(nuri).getPath().getSuffix(), -1);
                // Only a difference of 500 or more ends a batch; an id smaller than code gives a
                // negative difference and stays in the batch.
                if (next - code >= 500) {
                    break;
                }
                select.add(next);
                nuri++;
            }
            // select was created as an ArrayList, so the cast succeeds. The result is read at
            // positions 0 to nuri - buri - 1, one for each id in select.
            MediaItem[] items =
                    GalleryMediaTimegroupAlbum.getMediaItemById(mApplication,
                            (ArrayList<Integer>) select);
            for (int i = buri; i < nuri; ++i) {
                // i - buri turns a list position into a batch position: for a batch starting at
                // list index 4, list index 6 takes items[2].
                consumer.consume(list.get(i).getId(), items[i - buri]);
            }
            // The next batch starts at the first id that was not added, so each id in the list is
            // consumed exactly once.
            buri = nuri;
        }
    }
}
