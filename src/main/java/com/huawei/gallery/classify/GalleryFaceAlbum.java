/*
 * Maps rows of the merge_tag table, reached through a content URI under MergedMedia.URI, to
 * GalleryFaceAlbum objects, and converts albums to and from the JSON payload used in cloud sync.
 * An album is built from a cursor row, from SmartTagData, or from SyncData whose JSON
 * getExpandInfo parses. getValues turns the fields back into ContentValues for insert, bulkInsert
 * and the map keys of queryFaceAlbumMap. The static helpers page through the table 500 rows at a
 * time and return album maps, QueryResult lists or LocalId maps. Cover columns are written, parsed
 * from JSON, serialized and compared only when the album type is 0.
 */
package com.huawei.gallery.classify;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.media.DataBaseConstant;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one merge_tag row. mId keeps INITIAL until a cursor supplies _id, and that
 * keeps _id out of getValues, so a fresh album inserts without an explicit id.
 */
public class GalleryFaceAlbum implements DataBaseConstant {
    /**
     * Selection for rows with no unique_id, meaning NULL or an empty string.
     */
    public static final String NOT_SYNCED_ITEM_CLAUSE = "(unique_id IS NULL OR unique_id = '')";
    public static final String TABLE = "merge_tag";
    /**
     * Every read, write and delete in this class goes through this URI, which is MergedMedia.URI
     * with the table name appended.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    /**
     * Selection built by PhotoShareUtils.columnValueValid over unique_id. The tag_name variant
     * below is ANDed with a group_tag match in isNamedFaceAlbum.
     */
    public static final String SYNCED_ITEM_CLAUSE = PhotoShareUtils.columnValueValid("unique_id");
    public static final String SYNCED_TAG_NAME_INCLUDE = PhotoShareUtils.columnValueValid("tag_name");
    /**
     * Lets the generic GalleryDatabaseUtils queries build albums from PROJECTIONS rows. A null
     * cursor yields an empty Optional.
     */
    public static final GalleryDatabaseUtils.QueryContent<GalleryFaceAlbum> QUERY_CONTENT =
            new GalleryDatabaseUtils.QueryContent<GalleryFaceAlbum>() {
                @Override
                public Uri getUri() {
                    return URI;
                }

                @Override
                public String[] getProjections() {
                    return PROJECTIONS;
                }

                @Override
                public Optional<GalleryFaceAlbum> createObjectByCursor(Cursor cursor) {
                    // A constructor result is never null, so a non-null cursor always gives a
                    // present Optional.
                    return cursor == null ? Optional.empty() : Optional.ofNullable(new GalleryFaceAlbum(cursor));
                }
            };

    /**
     * Sentinel for mId meaning the album was not read from a cursor. getValues and update both
     * check or use it.
     */
    private static final int INITIAL = -1;
    /**
     * Columns read by queryLocalId. It keys by tag_id, and buildLocalId reads _id and dirty.
     */
    private static final String[] LOCAL_PROJECTIONS = new String[] {
            ColumnName.ID, ColumnName.TAG_ID, ColumnName.UNIQUE_ID, ColumnName.DIRTY };
    /**
     * Full column set for the paged queries. buildExpandInfo looks columns up by name in these
     * rows, so any column it reads must stay listed here.
     */
    static final String[] PROJECTIONS = new String[] { ColumnName.ID, ColumnName.UNIQUE_ID, ColumnName.DIRTY,
            ColumnName.IS_CLOUD, ColumnName.IS_HIDDEN, ColumnName.ALBUM_TYPE, ColumnName.TAG_ID, ColumnName.GROUP_TAG,
            ColumnName.TAG_NAME, ColumnName.RELATIONSHIP, ColumnName.USER_OPERATION, ColumnName.RENAME_OPERATION,
            ColumnName.PROJECT_ID, ColumnName.LOCAL_TAG, ColumnName.PHOTO_COUNT, ColumnName.ALBUM_COVER,
            ColumnName.SIMILAR, ColumnName.EXCLUDE_TAG_ID, ColumnName.COVER_FACE_ID, ColumnName.COVER_TAG_ID,
            ColumnName.COVER_SCALE_X, ColumnName.COVER_SCALE_Y, ColumnName.COVER_SCALE_WIDTH,
            ColumnName.COVER_SCALE_HEIGHT, ColumnName.COVER_BEAUTY_BOUNDER };
    /**
     * queryTagFileInfo reads only these two columns, so its album has just tag_name and project_id
     * set. Every other field keeps its default, and mId stays INITIAL.
     */
    private static final String[] QUIK_ID_PROJECTIONS = new String[] { ColumnName.TAG_NAME, ColumnName.PROJECT_ID };
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("GalleryFaceAlbum"));

    /**
     * Row _id, or INITIAL (-1) when the album was built from sync data, smart-tag data, or a
     * cursor without _id.
     */
    int mId = INITIAL;
    String mUniqueId;
    int mIsCloud;
    int mIsHidden;
    int mDirty;
    int mAlbumType;
    String mTagId;
    /**
     * Holds the cover_tag_id column, not tag_id. It is read, written and compared under
     * COVER_TAG_ID.
     */
    String mTagIdCache;
    String mGroupTag;
    String mTagName;
    String mRelationship;
    int mUserOper;
    int mRenameOperation;
    String mProjectId;
    String mSimilar;
    String mExcludeTagId;

    // cover type info
    String mAlbumCover;
    int mPhotoCount;
    String mCoverFaceId;
    /**
     * Cover rectangle values. JSON parsing stores them as doubles, and initCoverInfo reads them
     * back as floats through ContentValues.getAsFloat.
     */
    float mCoverScaleX;
    float mCoverScaleY;
    float mCoverScaleWidth;
    float mCoverScaleHeight;
    String mCoverBeautyBounder;

    /**
     * Reads the current row only, so the caller must position the cursor first. Columns are
     * matched by name, so any projection works: missing columns leave field defaults, and mId
     * stays -1 without _id.
     */
    public GalleryFaceAlbum(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        final int columnCount = cursor.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            final String columnName = cursor.getColumnName(columnIndex);
            setValueByColumnNameAndIndexFromCursor(columnName, cursor, columnIndex);
        }
    }

    /**
     * Both mTagId and mGroupTag take the smart tag's tag id. The row is marked dirty 1, cloud 1,
     * user and rename operation 1, and unique_id stays null. mAlbumType stays 0, so getValues also
     * emits default cover columns.
     */
    public GalleryFaceAlbum(SmartTagData smartTagData) {
        if (smartTagData == null) {
            return;
        }
        mTagId = smartTagData.getTagId();
        mGroupTag = smartTagData.getTagId();
        mTagName = smartTagData.getTagName();
        mDirty = 1;
        mIsCloud = 1;
        mUserOper = 1;
        mRenameOperation = 1;
    }

    /**
     * Builds an album from a cloud record. The guid becomes unique_id, and JSON keys absent from
     * the payload leave field defaults. mDirty is not set and so stays 0.
     */
    public GalleryFaceAlbum(SyncData syncData) {
        if (syncData == null) {
            return;
        }
        mUniqueId = syncData.getGuid();
        mIsCloud = 1;
        // On empty or unparsable data the map is empty, so every containsKey below fails and only
        // unique_id and is_cloud are set.
        final ContentValues values = getExpandInfo(syncData.getData());
        if (values.containsKey(ColumnName.TAG_ID)) {
            mTagId = values.getAsString(ColumnName.TAG_ID);
        }
        if (values.containsKey(ColumnName.GROUP_TAG)) {
            mGroupTag = values.getAsString(ColumnName.GROUP_TAG);
        }
        if (values.containsKey(ColumnName.TAG_NAME)) {
            mTagName = values.getAsString(ColumnName.TAG_NAME);
        }
        if (values.containsKey(ColumnName.RELATIONSHIP)) {
            mRelationship = values.getAsString(ColumnName.RELATIONSHIP);
        }
        if (values.containsKey(ColumnName.IS_HIDDEN)) {
            mIsHidden = values.getAsInteger(ColumnName.IS_HIDDEN);
        }
        if (values.containsKey(ColumnName.ALBUM_TYPE)) {
            mAlbumType = values.getAsInteger(ColumnName.ALBUM_TYPE);
        }
        if (values.containsKey(ColumnName.RENAME_OPERATION)) {
            mRenameOperation = values.getAsInteger(ColumnName.RENAME_OPERATION);
        }
        if (values.containsKey(ColumnName.USER_OPERATION)) {
            mUserOper = values.getAsInteger(ColumnName.USER_OPERATION);
        }
        if (values.containsKey(ColumnName.ALBUM_COVER)) {
            mAlbumCover = values.getAsString(ColumnName.ALBUM_COVER);
        }
        if (values.containsKey(ColumnName.SIMILAR)) {
            mSimilar = values.getAsString(ColumnName.SIMILAR);
        }
        if (values.containsKey(ColumnName.EXCLUDE_TAG_ID)) {
            mExcludeTagId = values.getAsString(ColumnName.EXCLUDE_TAG_ID);
        }
        // Cover keys are present only when the JSON album type was 0, because getExpandInfo skips
        // them otherwise.
        initCoverInfo(values);
    }

    /**
     * Handles the core columns and hands any other name to the cover switch. Names neither switch
     * knows, such as local_tag, are ignored.
     */
    private void setValueByColumnNameAndIndexFromCursor(String columnName, Cursor cursor, int index) {
        switch (columnName) {
            case ColumnName.USER_OPERATION:
                mUserOper = cursor.getInt(index);
                break;
            case ColumnName.ID:
                mId = cursor.getInt(index);
                break;
            case ColumnName.DIRTY:
                mDirty = cursor.getInt(index);
                break;
            case ColumnName.UNIQUE_ID:
                mUniqueId = cursor.getString(index);
                break;
            case ColumnName.ALBUM_TYPE:
                mAlbumType = cursor.getInt(index);
                break;
            case ColumnName.TAG_ID:
                mTagId = cursor.getString(index);
                break;
            case ColumnName.TAG_NAME:
                mTagName = cursor.getString(index);
                break;
            case ColumnName.GROUP_TAG:
                mGroupTag = cursor.getString(index);
                break;
            case ColumnName.ALBUM_COVER:
                mAlbumCover = cursor.getString(index);
                break;
            case ColumnName.RENAME_OPERATION:
                mRenameOperation = cursor.getInt(index);
                break;
            case ColumnName.PROJECT_ID:
                mProjectId = cursor.getString(index);
                break;
            case ColumnName.IS_HIDDEN:
                mIsHidden = cursor.getInt(index);
                break;
            case ColumnName.IS_CLOUD:
                mIsCloud = cursor.getInt(index);
                break;
            case ColumnName.RELATIONSHIP:
                mRelationship = cursor.getString(index);
                break;
            default:
                setCoverValueByColumnNameAndIndexFromCursor(columnName, cursor, index);
                break;
        }
    }

    /**
     * Copies cover keys that getExpandInfo produced. COVER_TAG_ID lands in mTagIdCache.
     */
    private void initCoverInfo(final ContentValues values) {
        if (values.containsKey(ColumnName.PHOTO_COUNT)) {
            mPhotoCount = values.getAsInteger(ColumnName.PHOTO_COUNT);
        }
        if (values.containsKey(ColumnName.COVER_FACE_ID)) {
            mCoverFaceId = values.getAsString(ColumnName.COVER_FACE_ID);
        }
        if (values.containsKey(ColumnName.COVER_TAG_ID)) {
            mTagIdCache = values.getAsString(ColumnName.COVER_TAG_ID);
        }
        if (values.containsKey(ColumnName.COVER_SCALE_X)) {
            mCoverScaleX = values.getAsFloat(ColumnName.COVER_SCALE_X);
        }
        if (values.containsKey(ColumnName.COVER_SCALE_Y)) {
            mCoverScaleY = values.getAsFloat(ColumnName.COVER_SCALE_Y);
        }
        if (values.containsKey(ColumnName.COVER_SCALE_WIDTH)) {
            mCoverScaleWidth = values.getAsFloat(ColumnName.COVER_SCALE_WIDTH);
        }
        if (values.containsKey(ColumnName.COVER_SCALE_HEIGHT)) {
            mCoverScaleHeight = values.getAsFloat(ColumnName.COVER_SCALE_HEIGHT);
        }
        if (values.containsKey(ColumnName.COVER_BEAUTY_BOUNDER)) {
            mCoverBeautyBounder = values.getAsString(ColumnName.COVER_BEAUTY_BOUNDER);
        }
    }

    /**
     * Besides cover columns, this also receives exclude_tag_id and similar, since the first switch
     * does not list them. Unknown names fall through silently.
     */
    private void setCoverValueByColumnNameAndIndexFromCursor(String columnName, Cursor cursor, int index) {
        switch (columnName) {
            case ColumnName.PHOTO_COUNT:
                mPhotoCount = cursor.getInt(index);
                break;
            case ColumnName.COVER_FACE_ID:
                mCoverFaceId = cursor.getString(index);
                break;
            case ColumnName.COVER_TAG_ID:
                mTagIdCache = cursor.getString(index);
                break;
            case ColumnName.COVER_SCALE_X:
                mCoverScaleX = cursor.getFloat(index);
                break;
            case ColumnName.COVER_SCALE_Y:
                mCoverScaleY = cursor.getFloat(index);
                break;
            case ColumnName.COVER_SCALE_WIDTH:
                mCoverScaleWidth = cursor.getFloat(index);
                break;
            case ColumnName.COVER_SCALE_HEIGHT:
                mCoverScaleHeight = cursor.getFloat(index);
                break;
            case ColumnName.COVER_BEAUTY_BOUNDER:
                mCoverBeautyBounder = cursor.getString(index);
                break;
            case ColumnName.EXCLUDE_TAG_ID:
                mExcludeTagId = cursor.getString(index);
                break;
            case ColumnName.SIMILAR:
                mSimilar = cursor.getString(index);
                break;
            default:
                break;
        }
    }

    /**
     * String fields are put even when null, so an insert writes NULL and an update through these
     * values would overwrite the column. Besides insert and bulkInsert, queryFaceAlbumMap reads
     * its map key from this result.
     */
    public ContentValues getValues() {
        final ContentValues values = new ContentValues();
        if (mId != INITIAL) {
            values.put(ColumnName.ID, mId);
        }
        values.put(ColumnName.IS_CLOUD, mIsCloud);
        values.put(ColumnName.UNIQUE_ID, mUniqueId);
        values.put(ColumnName.IS_HIDDEN, mIsHidden);
        values.put(ColumnName.DIRTY, mDirty);
        values.put(ColumnName.ALBUM_TYPE, mAlbumType);
        values.put(ColumnName.TAG_ID, mTagId);
        values.put(ColumnName.TAG_NAME, mTagName);
        values.put(ColumnName.USER_OPERATION, mUserOper);
        values.put(ColumnName.GROUP_TAG, mGroupTag);
        values.put(ColumnName.RENAME_OPERATION, mRenameOperation);
        values.put(ColumnName.RELATIONSHIP, mRelationship);
        values.put(ColumnName.ALBUM_COVER, mAlbumCover);
        values.put(ColumnName.SIMILAR, mSimilar);
        values.put(ColumnName.EXCLUDE_TAG_ID, mExcludeTagId);
        // Cover columns are added only for album type 0. For other types they are absent, so an
        // insert leaves those columns at their table defaults.
        if (mAlbumType == 0) {
            values.put(ColumnName.PHOTO_COUNT, mPhotoCount);
            values.put(ColumnName.COVER_FACE_ID, mCoverFaceId);
            values.put(ColumnName.COVER_TAG_ID, mTagIdCache);
            values.put(ColumnName.COVER_SCALE_X, mCoverScaleX);
            values.put(ColumnName.COVER_SCALE_Y, mCoverScaleY);
            values.put(ColumnName.COVER_SCALE_WIDTH, mCoverScaleWidth);
            values.put(ColumnName.COVER_SCALE_HEIGHT, mCoverScaleHeight);
            values.put(ColumnName.COVER_BEAUTY_BOUNDER, mCoverBeautyBounder);
        }
        return values;
    }

    /**
     * Parses the cloud JSON into ContentValues keyed by column name. Keys are copied only if
     * present, and values are added one by one. A type error therefore returns whatever was added
     * before it: {"tag_id":"a","is_hidden":"x"} yields only tag_id. Empty input returns an empty
     * map.
     */
    public static ContentValues getExpandInfo(String data) {
        final ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(data)) {
            LOG.e("getPeopleAlbumExpandInfo with empty string ");
            return values;
        }
        try {
            final JSONObject jsonObj = new JSONObject(data);
            // Stays -1 when the JSON has no album_type, and that makes setCoverExpandInfo skip
            // every cover key.
            int albumType = -1;
            if (jsonObj.has(ColumnName.TAG_ID)) {
                values.put(ColumnName.TAG_ID, jsonObj.getString(ColumnName.TAG_ID));
            }
            if (jsonObj.has(ColumnName.GROUP_TAG)) {
                values.put(ColumnName.GROUP_TAG, jsonObj.getString(ColumnName.GROUP_TAG));
            }
            if (jsonObj.has(ColumnName.TAG_NAME)) {
                values.put(ColumnName.TAG_NAME, jsonObj.getString(ColumnName.TAG_NAME));
            }
            if (jsonObj.has(ColumnName.RELATIONSHIP)) {
                values.put(ColumnName.RELATIONSHIP, jsonObj.getString(ColumnName.RELATIONSHIP));
            }
            if (jsonObj.has(ColumnName.IS_HIDDEN)) {
                values.put(ColumnName.IS_HIDDEN, jsonObj.getInt(ColumnName.IS_HIDDEN));
            }
            if (jsonObj.has(ColumnName.RENAME_OPERATION)) {
                values.put(ColumnName.RENAME_OPERATION, jsonObj.getInt(ColumnName.RENAME_OPERATION));
            }
            if (jsonObj.has(ColumnName.ALBUM_TYPE)) {
                albumType = jsonObj.getInt(ColumnName.ALBUM_TYPE);
                values.put(ColumnName.ALBUM_TYPE, albumType);
            }
            // Must run after album_type is read. Its own catch stops at the first bad cover key,
            // yet user_operation and album_cover are still parsed afterwards.
            setCoverExpandInfo(values, jsonObj, albumType);
            if (jsonObj.has(ColumnName.USER_OPERATION)) {
                values.put(ColumnName.USER_OPERATION, jsonObj.getInt(ColumnName.USER_OPERATION));
            }
            if (jsonObj.has(ColumnName.ALBUM_COVER)) {
                values.put(ColumnName.ALBUM_COVER, jsonObj.getString(ColumnName.ALBUM_COVER));
            }
        } catch (JSONException e) {
            LOG.e("fail to get share receiver list from string for JSONException");
        } catch (Exception e) {
            LOG.e("fail to get share receiver list from string ");
        }
        return values;
    }

    /**
     * Copies cover keys only for album type 0. A malformed cover key ends cover parsing but keeps
     * the keys copied before it.
     */
    private static void setCoverExpandInfo(final ContentValues values, final JSONObject jsonObj, final int albumType) {
        if (albumType != 0) {
            return;
        }
        try {
            if (jsonObj.has(ColumnName.PHOTO_COUNT)) {
                values.put(ColumnName.PHOTO_COUNT, jsonObj.getInt(ColumnName.PHOTO_COUNT));
            }
            if (jsonObj.has(ColumnName.COVER_FACE_ID)) {
                values.put(ColumnName.COVER_FACE_ID, jsonObj.getString(ColumnName.COVER_FACE_ID));
            }
            if (jsonObj.has(ColumnName.COVER_TAG_ID)) {
                values.put(ColumnName.COVER_TAG_ID, jsonObj.getString(ColumnName.COVER_TAG_ID));
            }
            if (jsonObj.has(ColumnName.COVER_SCALE_X)) {
                // Scale values are stored as Double. Readers convert them with getAsFloat.
                values.put(ColumnName.COVER_SCALE_X, jsonObj.getDouble(ColumnName.COVER_SCALE_X));
            }
            if (jsonObj.has(ColumnName.COVER_SCALE_Y)) {
                values.put(ColumnName.COVER_SCALE_Y, jsonObj.getDouble(ColumnName.COVER_SCALE_Y));
            }
            if (jsonObj.has(ColumnName.COVER_SCALE_WIDTH)) {
                values.put(ColumnName.COVER_SCALE_WIDTH, jsonObj.getDouble(ColumnName.COVER_SCALE_WIDTH));
            }
            if (jsonObj.has(ColumnName.COVER_SCALE_HEIGHT)) {
                values.put(ColumnName.COVER_SCALE_HEIGHT, jsonObj.getDouble(ColumnName.COVER_SCALE_HEIGHT));
            }
            if (jsonObj.has(ColumnName.COVER_BEAUTY_BOUNDER)) {
                values.put(ColumnName.COVER_BEAUTY_BOUNDER, jsonObj.getString(ColumnName.COVER_BEAUTY_BOUNDER));
            }
        } catch (JSONException e) {
            LOG.e("fail to get share receiver list from string for JSONException");
        }
    }

    /**
     * range must hold at least two entries: range[0] is the offset and range[1] the row count,
     * sent as the "limit" query parameter text "offset,count". For example, {500, 500} becomes
     * "500,500".
     */
    public static Cursor query(int[] range, String[] projection, String selection, String[] selectionArgs, String order) {
        final Uri uri = URI.buildUpon().appendQueryParameter("limit", range[0] + "," + range[1]).build();
        return GalleryUtils.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, order);
    }

    public static Cursor query(String[] projections, String selection, String[] selectionArgs, String sortOrder) {
        return GalleryDatabaseUtils.query(URI, projections, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns an element of the tag_id-keyed list, or empty when no row matches. Because that list
     * comes from HashMap values, the element is not tied to sortOrder.
     */
    public static Optional<GalleryFaceAlbum> query(String clause, String[] args) {
        final List<GalleryFaceAlbum> queryResults = query(clause, args, null);
        if (queryResults.size() <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(queryResults.get(0));
    }

    /**
     * Rows sharing a tag_id collapse to one album, with the later row winning, and the list order
     * follows the HashMap.
     */
    public static List<GalleryFaceAlbum> query(String clause, String[] args, String sortOrder) {
        final Map<String, GalleryFaceAlbum> albumMap = queryFaceAlbumMap(ColumnName.TAG_ID, clause, args, sortOrder);
        return new ArrayList<>(albumMap.values());
    }

    /**
     * Pages by offset, where queryCount counts the rows consumed so far, and stops on the first
     * page shorter than 500. With 1200 rows the offsets are 0, 500 and 1000, and the third page of
     * 200 ends the loop. With exactly 1000 rows, a third, empty page ends it. A null cursor also
     * ends it. Exceptions are logged, and the rows gathered so far are returned.
     */
    public static Map<String, GalleryFaceAlbum> queryFaceAlbumMap(String key, String clause, String[] args, String sortOrder) {
        final Map<String, GalleryFaceAlbum> uniqueIdAndFaceAlbumMap = new HashMap<>(0);
        Cursor cursor = null;
        // page size of each query
        final int limitNum = 500;
        int queryCount = 0;
        boolean isFetchEnd = false;
        try {
            while (!isFetchEnd) {
                cursor = query(new int[] { queryCount, limitNum }, PROJECTIONS, clause, args,
                        sortOrder);
                if (cursor != null) {
                    if (cursor.getCount() < limitNum) {
                        isFetchEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        final GalleryFaceAlbum album = new GalleryFaceAlbum(cursor);
                        // The key is that column's value from getValues, so it must be a column
                        // getValues emits. An _id Integer converts to its string form. A repeated
                        // key replaces the earlier album.
                        uniqueIdAndFaceAlbumMap.put(album.getValues().getAsString(key), album);
                        queryCount++;
                    }
                } else {
                    break;
                }
                // Closes each page before the next query replaces the cursor. The finally block
                // covers the page open when a failure or a null cursor ends the loop.
                Utils.closeSilently(cursor);
            }
        } catch (SQLiteException e) {
            LOG.e("query gallery face album SQLiteException");
        } catch (Exception e) {
            LOG.e("query gallery face album Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        return uniqueIdAndFaceAlbumMap;
    }

    /**
     * Reads tag_id from every row in one unpaged query. Duplicates and null ids are kept. A null
     * cursor throws inside the try and is logged, giving an empty list.
     */
    public static List<String> getTagIdList() {
        final List<String> tagIdAndGuidList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(new String[] { ColumnName.TAG_ID }, null, null, null);
            while (cursor.moveToNext()) {
                tagIdAndGuidList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            LOG.e("queryTagId gallery album error: ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return tagIdAndGuidList;
    }

    /**
     * When the album came from a cursor with _id, the values carry that _id into the insert.
     */
    public Uri insert() {
        final ContentValues values = getValues();
        return GalleryDatabaseUtils.insert(URI, values);
    }

    /**
     * A null list inserts nothing and returns 0. Otherwise each album contributes its getValues
     * result to one bulk insert.
     */
    public static int bulkInsert(List<GalleryFaceAlbum> albums) {
        if (albums == null) {
            return 0;
        }
        final List<ContentValues> valuesList = new ArrayList<>(albums.size());
        for (GalleryFaceAlbum album : albums) {
            valuesList.add(album.getValues());
        }
        final ContentValues[] valuesArray = new ContentValues[valuesList.size()];
        valuesList.toArray(valuesArray);
        return GalleryDatabaseUtils.bulkInsert(URI, valuesArray);
    }

    public static int update(ContentValues values, String whereClause, String[] whereArgs) {
        return GalleryDatabaseUtils.update(URI, values, whereClause, whereArgs);
    }

    /**
     * Updates by this album's _id. An album not read from a cursor matches _id = "-1".
     */
    public int update(ContentValues values) {
        return GalleryDatabaseUtils.update(URI, values, BaseColumns._ID + " =?",
                new String[] { String.valueOf(mId) });
    }

    /**
     * Selects rows whose _id is among idLists: getSelectionInString builds one placeholder per id,
     * and the ids are the bind args. Rows are fetched with the same 500-row paging as
     * queryFaceAlbumMap. A null or empty list returns an empty result. Any exception is logged,
     * and the results gathered so far are returned.
     */
    public static List<QueryResult> queryResults(List<String> idLists) {
        final List<QueryResult> queryResults = new ArrayList<>(0);
        if (idLists == null || idLists.size() == 0) {
            LOG.e("queryResults idLists is null ");
            return queryResults;
        }
        Cursor cursor = null;
        // page size of each query
        final int limitNum = 500;
        int queryCount = 0;
        boolean isFetchEnd = false;
        try {
            while (!isFetchEnd) {
                cursor = query(new int[] { queryCount, limitNum }, PROJECTIONS,
                        GalleryFaceUtils.getSelectionInString(BaseColumns._ID, idLists.size()),
                        idLists.toArray(new String[0]), null);
                if (cursor != null) {
                    if (cursor.getCount() < limitNum) {
                        isFetchEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        final QueryResult queryResult = buildQueryResult(cursor);
                        queryResults.add(queryResult);
                        queryCount++;
                    }
                } else {
                    break;
                }
                Utils.closeSilently(cursor);
            }
        } catch (Exception e) {
            LOG.e("queryResults gallery album error: ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return queryResults;
    }

    /**
     * The QueryResult id is the row's _id as text, and its data is the JSON built by
     * buildExpandInfo.
     */
    private static QueryResult buildQueryResult(Cursor cursor) {
        final QueryResult ret = new QueryResult();
        ret.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnName.ID))));
        buildExpandInfo(ret, cursor);
        return ret;
    }

    /**
     * Serializes the row into the sync JSON with every value as a string. Relationship is left out
     * when null. String.valueOf turns a null album_cover or cover string column into the text
     * "null", whereas tag_id, group_tag and tag_name go in as raw nulls. At least seven keys are
     * always put, so the empty-string branch at the end is never taken.
     */
    private static void buildExpandInfo(QueryResult queryResult, Cursor cursor) {
        final Map<String, String> hashMap = new HashMap<>();
        hashMap.put(ColumnName.TAG_ID, cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID)));
        hashMap.put(ColumnName.GROUP_TAG, cursor.getString(cursor.getColumnIndex(ColumnName.GROUP_TAG)));
        hashMap.put(ColumnName.TAG_NAME, cursor.getString(cursor.getColumnIndex(ColumnName.TAG_NAME)));
        hashMap.put(ColumnName.IS_HIDDEN, String.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnName.IS_HIDDEN))));
        if (cursor.getString(cursor.getColumnIndex(ColumnName.RELATIONSHIP)) != null) {
            hashMap.put(ColumnName.RELATIONSHIP, cursor.getString(cursor
                    .getColumnIndex(ColumnName.RELATIONSHIP)));
        }
        hashMap.put(ColumnName.USER_OPERATION, String.valueOf(cursor.getInt(cursor
                .getColumnIndex(ColumnName.USER_OPERATION))));
        hashMap.put(ColumnName.RENAME_OPERATION, String.valueOf(cursor.getInt(cursor
                .getColumnIndex(ColumnName.RENAME_OPERATION))));
        int albumType = cursor.getInt(cursor.getColumnIndex(ColumnName.ALBUM_TYPE));
        hashMap.put(ColumnName.ALBUM_TYPE, String.valueOf(albumType));
        hashMap.put(ColumnName.ALBUM_COVER, String.valueOf(cursor.getString(cursor
                .getColumnIndex(ColumnName.ALBUM_COVER))));
        // Cover keys are added only for album type 0. This matches getValues and
        // setCoverExpandInfo.
        if (albumType == 0) {
            hashMap.put(ColumnName.PHOTO_COUNT, String.valueOf(cursor.getInt(cursor
                    .getColumnIndex(ColumnName.PHOTO_COUNT))));
            hashMap.put(ColumnName.COVER_FACE_ID, String.valueOf(cursor.getString(cursor
                    .getColumnIndex(ColumnName.COVER_FACE_ID))));
            hashMap.put(ColumnName.COVER_TAG_ID, String.valueOf(cursor.getString(cursor
                    .getColumnIndex(ColumnName.COVER_TAG_ID))));
            hashMap.put(ColumnName.COVER_SCALE_X, String.valueOf(cursor.getFloat(cursor
                    .getColumnIndex(ColumnName.COVER_SCALE_X))));
            hashMap.put(ColumnName.COVER_SCALE_Y, String.valueOf(cursor.getFloat(cursor
                    .getColumnIndex(ColumnName.COVER_SCALE_Y))));
            hashMap.put(ColumnName.COVER_SCALE_WIDTH, String.valueOf(cursor.getFloat(cursor
                    .getColumnIndex(ColumnName.COVER_SCALE_WIDTH))));
            hashMap.put(ColumnName.COVER_SCALE_HEIGHT, String.valueOf(cursor.getFloat(cursor
                    .getColumnIndex(ColumnName.COVER_SCALE_HEIGHT))));
            hashMap.put(ColumnName.COVER_BEAUTY_BOUNDER, String.valueOf(cursor.getString(cursor
                    .getColumnIndex(ColumnName.COVER_BEAUTY_BOUNDER))));
        }
        queryResult.setData(hashMap.size() <= 0 ? "" : PhotoShareDataUtils.getJasonString(hashMap));
    }

    /**
     * Parses the cloud JSON with getExpandInfo, then compares fields in this order and returns
     * false at the first mismatch. unique_id, dirty, similar, exclude_tag_id and project_id are
     * not compared.
     */
    public boolean isSameWithCloud(String dataString) {
        final ContentValues values = getExpandInfo(dataString);
        if (!GalleryFaceUtils.compareValue(ColumnName.TAG_ID, mTagId, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.TAG_NAME, mTagName, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.GROUP_TAG, mGroupTag, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.IS_HIDDEN, mIsHidden, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.RELATIONSHIP, mRelationship, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.RENAME_OPERATION, mRenameOperation, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.USER_OPERATION, mUserOper, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.ALBUM_TYPE, mAlbumType, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.ALBUM_COVER, mAlbumCover, values)) {
            return false;
        }
        return isSameWithCloudOnCoverInfo(values);
    }

    /**
     * For album types other than 0, cover fields count as equal without being checked, since the
     * cloud JSON carries none for them.
     */
    private boolean isSameWithCloudOnCoverInfo(final ContentValues values) {
        if (mAlbumType != 0) {
            return true;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.PHOTO_COUNT, mPhotoCount, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_FACE_ID, mCoverFaceId, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_TAG_ID, mTagIdCache, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_SCALE_X, mCoverScaleX, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_SCALE_Y, mCoverScaleY, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_SCALE_WIDTH, mCoverScaleWidth, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_SCALE_HEIGHT, mCoverScaleHeight, values)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.COVER_BEAUTY_BOUNDER, mCoverBeautyBounder,
                values)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a tag_id to LocalId map for sync, using the same 500-row paging. For a repeated
     * tag_id, an entry with dirty 1 is kept, and an entry with dirty 0 is replaced by the later
     * row. For example, rows with dirty 0 then 2 end with dirty 1, and rows with dirty 2 then 0
     * keep dirty 1. SQLite failures are rethrown as SyncAplicationException code 100, and other
     * failures as code 101.
     */
    public static Map<String, LocalId> queryLocalId(String clause, String[] args, String sortOrder)
            throws SyncAplicationException {
        final Map<String, LocalId> localIdMap = new HashMap<>(0);
        Cursor cursor = null;
        // page size of each query
        final int limitNum = 500;
        int queryCount = 0;
        boolean isFetchEnd = false;
        try {
            while (!isFetchEnd) {
                cursor = query(new int[] { queryCount, limitNum }, LOCAL_PROJECTIONS, clause,
                        args, sortOrder);
                if (cursor != null) {
                    int count = cursor.getCount();
                    LOG.i("query local id count:" + count);
                    if (count < limitNum) {
                        isFetchEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        final String tagId = cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID));
                        if (!localIdMap.containsKey(tagId)
                                || localIdMap.get(tagId).getDirty() == 0) {
                            final LocalId localId = buildLocalId(cursor);
                            localIdMap.put(tagId, localId);
                        }
                        queryCount++;
                    }
                } else {
                    break;
                }
                Utils.closeSilently(cursor);
            }
        } catch (SQLiteException e) {
            LOG.e("queryLocalId : SQLiteException");
            throw new SyncAplicationException(100, "GalleryFaceAlbum queryLocalId SQLiteException");
        } catch (Exception e) {
            LOG.e("queryLocalId gallery album error: ");
            throw new SyncAplicationException(101, "GalleryFaceAlbum queryLocalId Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        return localIdMap;
    }

    /**
     * The LocalId dirty flag is 1 only when the dirty column equals 2, and 0 for any other value.
     * haveFile is always 0.
     */
    private static LocalId buildLocalId(Cursor cursor) {
        final LocalId localId = new LocalId();
        localId.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnName.ID))));
        localId.setDirty(
                cursor.getInt(cursor.getColumnIndex(ColumnName.DIRTY)) == 2 ? 1
                        : 0);
        localId.setHaveFile(0);
        return localId;
    }

    public int getDirty() {
        return mDirty;
    }

    public String getName() {
        return mTagName;
    }

    public String getGroupTag() {
        return mGroupTag;
    }

    public int getAlbumType() {
        return mAlbumType;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getTagId() {
        return mTagId;
    }

    public int getPhotoCount() {
        return mPhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.mPhotoCount = photoCount;
    }

    public String getRelationShip() {
        return mRelationship;
    }

    public int getId() {
        return mId;
    }

    public static int delete(String whereClause, String[] whereArgs) {
        return GalleryDatabaseUtils.delete(URI, whereClause, whereArgs);
    }

    /**
     * True only when a row exists with this group_tag and a tag_name that passes columnValueValid.
     * A null tag, a null cursor, no rows or any exception all give false.
     */
    public static boolean isNamedFaceAlbum(final String groupTag) {
        LOG.d("query is namedFaceAlbum: " + groupTag);
        if (groupTag == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String whereCause = ColumnName.GROUP_TAG + " = ? AND " + SYNCED_TAG_NAME_INCLUDE;
            cursor = GalleryUtils.getContext().getContentResolver().query(
                    URI, GalleryFaceUtils.getExistProjection(),
                    whereCause, new String[] { groupTag }, null);
            if (cursor == null) {
                LOG.d("query fail: " + URI);
                return false;
            } else if (cursor.getCount() <= 0) {
                return false;
            }
            LOG.d("query is namedFaceAlbum: named for " + groupTag);
        } catch (Exception e) {
            LOG.d("query exception : ");
            return false;
        } finally {
            Utils.closeSilently(cursor);
        }
        return true;
    }

    /**
     * Returns an album from the first row matching groupTag, with only tag_name and project_id
     * filled in. A null resolver, no match, or a caught SQLite or runtime exception gives an empty
     * Optional.
     */
    public static Optional<GalleryFaceAlbum> queryTagFileInfo(final String groupTag,
            final ContentResolver contentResolver) {
        if (contentResolver == null) {
            LOG.w("query tag info failed. contentResolver is null");
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            String whereCause = ColumnName.GROUP_TAG + " = ?";
            cursor = contentResolver.query(URI,
                    QUIK_ID_PROJECTIONS, whereCause,
                    new String[] { groupTag }, null);
            if (cursor != null && cursor.moveToNext()) {
                return Optional.of(new GalleryFaceAlbum(cursor));
            }
        } catch (SQLiteException e) {
            LOG.w("query tag info failed by SQLiteException");
        } catch (RuntimeException e) {
            LOG.w("query tag info failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.empty();
    }

    public String getProjectId() {
        return mProjectId;
    }

    /**
     * Reads the tag id and photo count of face albums, as GroupPhotoAlbumInfo.
     */
    public static final QueryUtils.QueryContent<GroupPhotoAlbumInfo> TAGCOUNT_QUERY_CONTENT =
            new QueryUtils.QueryContent<GroupPhotoAlbumInfo>() {
                @Override
                public Uri getUri() {
                    return URI;
                }

                @Override
                public String[] getProjection() {
                    return new String[] {ColumnName.TAG_ID, ColumnName.PHOTO_COUNT};
                }

                @Override
                public GroupPhotoAlbumInfo createObj(Cursor cursor) {
                    // Reads by position, so index 0 is tag_id and index 1 is photo_count, as in
                    // getProjection.
                    return new GroupPhotoAlbumInfo(cursor.getString(0), cursor.getInt(1));
                }
            };

    /**
     * The tag id of a group photo album and its photo count.
     */
    public static class GroupPhotoAlbumInfo {
        private final String mTagId;

        private final int mCount;

        public GroupPhotoAlbumInfo(String tagId, int count) {
            mTagId = tagId;
            mCount = count;
        }

        public String getTagId() {
            return mTagId;
        }

        public int getCount() {
            return mCount;
        }
    }

    /**
     * Column names of merge_tag. The same strings serve as keys in the sync JSON that
     * getExpandInfo parses and buildExpandInfo writes.
     */
    public interface ColumnName {
        String ID = BaseColumns._ID;
        String UNIQUE_ID = "unique_id";
        String IS_CLOUD = "is_cloud";
        String IS_HIDDEN = "is_hidden";
        String DIRTY = "dirty";
        String ALBUM_TYPE = "album_type";
        String TAG_ID = "tag_id";
        String GROUP_TAG = "group_tag";
        String TAG_NAME = "tag_name";
        String RELATIONSHIP = "relationship";
        String USER_OPERATION = "user_operation";
        String RENAME_OPERATION = "rename_operation";
        String PROJECT_ID = "project_id";
        String LOCAL_TAG = "local_tag";
        String PHOTO_COUNT = "photo_count";
        String ALBUM_COVER = "album_cover";
        String SIMILAR = "similar";
        String EXCLUDE_TAG_ID = "exclude_tag_id";
        String COVER_FACE_ID = "cover_face_id";
        String COVER_TAG_ID = "cover_tag_id";
        String COVER_SCALE_X = "cover_scale_x";
        String COVER_SCALE_Y = "cover_scale_y";
        String COVER_SCALE_WIDTH = "cover_scale_width";
        String COVER_SCALE_HEIGHT = "cover_scale_height";
        String COVER_BEAUTY_BOUNDER = "cover_beauty_bounder";
    }
}
