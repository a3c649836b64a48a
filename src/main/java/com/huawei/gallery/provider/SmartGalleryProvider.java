/*
 * Serves the gallery's albums and search results, read-only, to callers whose package is in
 * LEGAL_CALLER, through four content URIs. query checks the caller, clears the binder identity,
 * then dispatches: the albums path merges people, location, thing and sub-label albums read from
 * GalleryProvider URIs into rows of ALBUM_PROJECTION; the search path runs Lucene wildcard queries
 * over the local index and groups the suggestions into time, field and OCR albums; the album-info
 * path parses the "category|tag" album ID that those rows carry and returns that album's items.
 * Category ordinals serve as the numeric category IDs in those album IDs, and mCategoryName,
 * filled in onCreate, gives each row its localized category name. Insert, update and delete change
 * nothing.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThingsSet;
import com.android.gallery3d.data.discover.DiscoverLocalSubLabelThingsSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.classify.ClassifyTypeDefine;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.search.model.IndexFieldCollection;
import com.huawei.gallery.search.service.LuceneHelper;
import com.huawei.gallery.search.service.SuggestItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartGalleryProvider extends ContentProvider {
    /**
     * Authority of this provider; the UriMatcher entries in the static block register the same
     * authority string, so the two must change together.
     */
    public static final Uri BASE_URI =
            Uri.parse("content://com.open.gallery.smart.provider/");

    private static final String TAG = LogTags.getAppTag("SmartGalleryProvider");

    /**
     * Package names allowed to query; isIdentityLegal accepts a calling UID when any package
     * mapped to it is in this set, which here holds a single entry.
     */
    private static final Set<String> LEGAL_CALLER = new HashSet<String>() {
        {
            add("com.tencent.mm");
        }
    };

    /**
     * Match codes that mUriMatcher returns for the albums, albumInfo, search and private paths;
     * query switches on these four values.
     */
    private static final int ALBUMS = 100;

    private static final int ALBUM_INFO = 200;

    private static final int SEARCH = 300;

    private static final int PRIVATE = 400;

    /**
     * Column order of every album row: queryPeopleAlbum, queryLocationAlbum, queryThingsAlbum,
     * querySubThingsAlbum and queryPrivateAlbum build their Object arrays by position in this
     * order, and search falls back to it when the caller passes no projection.
     */
    static final String[] ALBUM_PROJECTION = new String[] {
            "categoryID",
            "categoryName",
            "albumID",
            "albumName",
            "albumCapacity",
            "coverID",
            "coverData",
            "albumTag",
    };

    /**
     * GalleryProvider URIs that this provider reads through its own ContentResolver; the
     * query_*_album URIs feed the album lists and the query_*_item URIs return the items of one
     * album in discoverItem.
     */
    private static final Uri QUERY_PEOPLE_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_people_album");

    private static final Uri QUERY_PEOPLE_COVER_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_people_cover");

    private static final Uri QUERY_SEARCH_COVER_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_search_cover");

    private static final Uri QUERY_LOCATION_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_location_album");

    private static final Uri QUERY_THINGS_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_things_album");

    private static final Uri QUERY_SUBTHINGS_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_subthings_album");

    private static final Uri QUERY_FAVORITE_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_favorite_album");

    private static final Uri QUERY_FAVORITE_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_favorite_item");

    private static final Uri QUERY_SHOOT_MODE_ALBUM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_shoot_mode_album");

    private static final Uri QUERY_SHOOT_MODE_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_shoot_mode_item");

    private static final Uri QUERY_PEOPLE_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_people_item");

    private static final Uri QUERY_LOCATION_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_location_item");

    private static final Uri QUERY_THINGS_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_things_item");

    private static final Uri QUERY_SUB_THINGS_ITEM_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_sub_things_item");

    /**
     * Created with -1, the UriMatcher.NO_MATCH code, so an unregistered path reaches the default
     * branch of query.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(-1);

    /**
     * Each constant's ordinal is the numeric category ID written at the start of album IDs and the
     * index into mCategoryName; discoverItem's case labels 0, 1, 2, 4 and 5 hard-code these
     * ordinals, so reordering or inserting constants changes the IDs clients hold and the item
     * dispatch.
     */
    enum Category {
        PEOPLE, LOCATION, THINGS, TIME, FAVORITE, SHOOT_MODE
    }

    static {
        mUriMatcher.addURI("com.open.gallery.smart.provider", "albums",
                ALBUMS);
        mUriMatcher.addURI("com.open.gallery.smart.provider", "albumInfo",
                ALBUM_INFO);
        mUriMatcher.addURI("com.open.gallery.smart.provider", "search",
                SEARCH);
        mUriMatcher.addURI("com.open.gallery.smart.provider", "private",
                PRIVATE);
    }

    /**
     * Set once in onCreate; every resolver, package manager and resource lookup goes through it.
     */
    private Context mContext;

    /**
     * Localized, upper-cased display name per Category, indexed by ordinal; null until
     * initCategory runs.
     */
    private String[] mCategoryName;

    /**
     * Alternative search backend used by search and albumInfo whenever
     * DistributedSearchUtil.isSupportHwSearch returns true; it receives the same category names at
     * construction.
     */
    private SmartGallerySearch mSearchModule;

    /**
     * Fills mCategoryName from string resources, upper-casing with Locale.ROOT so the result does
     * not follow the device locale's casing rules; the SHOOT_MODE slot takes the document-scan
     * capture mode string. Returns false only when mContext is null.
     */
    private boolean initCategory() {
        GalleryLog.d(TAG, "initCategory start");
        if (mContext == null) {
            GalleryLog.e(TAG, "mContext is null!");
            return false;
        }
        // Sized from Category.values() so every ordinal has a slot; a constant added without a
        // matching assignment below leaves its slot null.
        mCategoryName = new String[Category.values().length];
        mCategoryName[Category.PEOPLE.ordinal()] =
                mContext.getString(R.string.photoshare_classify_people).toUpperCase(Locale.ROOT);
        mCategoryName[Category.LOCATION.ordinal()] =
                mContext.getString(R.string.location).toUpperCase(Locale.ROOT);
        mCategoryName[Category.THINGS.ordinal()] =
                mContext.getString(R.string.set_label_things).toUpperCase(Locale.ROOT);
        mCategoryName[Category.TIME.ordinal()] =
                mContext.getString(R.string.search_suggestion_time).toUpperCase(Locale.ROOT);
        mCategoryName[Category.FAVORITE.ordinal()] =
                mContext.getString(R.string.virtual_folder_my_favorite_general)
                        .toUpperCase(Locale.ROOT);
        mCategoryName[Category.SHOOT_MODE.ordinal()] =
                mContext.getString(R.string.capture_mode_DocumentScan).toUpperCase(Locale.ROOT);
        return true;
    }

    /**
     * Captures the context and builds the category names before the search module, because
     * SmartGallerySearch is handed mCategoryName when constructed. A null context makes the
     * provider report failure.
     */
    @Override
    public boolean onCreate() {
        GalleryLog.d(TAG, "onCreate start");
        mContext = getContext();
        if (mContext == null) {
            GalleryLog.d(TAG, "get mContext failed!");
            return false;
        }
        // initCategory fails only on a null context, which the check above has already excluded,
        // so isSuccess is true whenever this line runs.
        boolean isSuccess = initCategory();
        mSearchModule = new SmartGallerySearch(mContext, mCategoryName);
        return isSuccess;
    }

    /**
     * Only ALBUM_INFO and SEARCH read selectionArgs, and both read element 0, so callers of those
     * paths must pass at least one argument: the album ID or the search keyword. Returns null for
     * a rejected caller, an unmatched URI or a failed lookup; projection matters only for SEARCH.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        GalleryLog.d(TAG, "query start");
        int callingUid = Binder.getCallingUid();
        // Out parameter: isIdentityLegal adds the matching package name here so the report below
        // can name the caller.
        List<String> legalCaller = new ArrayList<>(1);
        if (!isIdentityLegal(callingUid, legalCaller)) {
            GalleryLog.e(TAG, "Identity check failed");
            return null;
        }
        // With the identity cleared, the nested ContentResolver queries to GalleryProvider run as
        // this process rather than as the external caller; the finally block restores it even if a
        // branch throws.
        long identity = Binder.clearCallingIdentity();
        long t0 = System.currentTimeMillis();
        Cursor cursor = null;
        String reportFlag = null;
        try {
            switch (mUriMatcher.match(uri)) {
                case ALBUMS:
                    reportFlag = "query_albums";
                    GalleryLog.d(TAG, "query: match queryAlbums");
                    cursor = queryAlbums();
                    break;
                case ALBUM_INFO:
                    reportFlag = "query_album_pictures";
                    GalleryLog.d(TAG, "query: match albumInfo");
                    // The album ID has the form written into album rows, such as "1|abc", "2|s|17"
                    // or "local_locality|abc".
                    cursor = albumInfo(selectionArgs[0]);
                    break;
                case SEARCH:
                    reportFlag = "query_search";
                    GalleryLog.d(TAG, "query: match search");
                    if (projection == null) {
                        GalleryLog.e(TAG, "query: empty projection");
                        projection = ALBUM_PROJECTION;
                    }
                    // A fresh list collects the AlbumInfo entries that search turns into the
                    // returned cursor.
                    cursor = search(new ArrayList<>(), selectionArgs[0], projection);
                    break;
                case PRIVATE:
                    reportFlag = "query_private";
                    GalleryLog.d(TAG, "query: match private");
                    // The private path yields up to two album rows, favorites and shoot mode, each
                    // built from the first row of its GalleryProvider URI.
                    ArrayList<UriAndAlbumName> privateList = new ArrayList<>();
                    privateList.add(new UriAndAlbumName(QUERY_FAVORITE_ALBUM_URI, "favorite",
                            Category.FAVORITE.ordinal()));
                    privateList.add(new UriAndAlbumName(QUERY_SHOOT_MODE_ALBUM_URI, "docRectify",
                            Category.SHOOT_MODE.ordinal()));
                    cursor = queryPrivateAlbum(privateList);
                    break;
                default:
                    GalleryLog.d(TAG, "query no match");
            }
            long t1 = System.currentTimeMillis();
            // -1 tells a null cursor apart from an empty one in the log and report; the elapsed
            // milliseconds are cast to int for the report.
            int itemCount = cursor == null ? -1 : cursor.getCount();
            // isIdentityLegal adds a package whenever it returns true, so this list holds the
            // caller's package on every path that reaches here.
            if (!legalCaller.isEmpty()) {
                ReportToBigDataUtils.reportSmartGallery(legalCaller.get(0), reportFlag,
                        (int) (t1 - t0), itemCount);
            }
            GalleryLog.d(TAG, "query end:" + " total time = " + (t1 - t0) + " cursorCount = "
                    + itemCount);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return cursor;
    }

    /**
     * Resolves the packages that share the calling UID and accepts on the first one found in
     * LEGAL_CALLER, recording it in legalCaller. A null context, package manager or package list
     * returns false.
     */
    private boolean isIdentityLegal(int callingUid, List<String> legalCaller) {
        if (mContext == null) {
            GalleryLog.e(TAG, "mContext is null");
            return false;
        }
        PackageManager manager = mContext.getPackageManager();
        if (manager == null) {
            GalleryLog.e(TAG, "getPackageManager failed");
            return false;
        }
        String[] packageNames = manager.getPackagesForUid(callingUid);
        if (packageNames == null) {
            GalleryLog.e(TAG, "packageName is null");
            return false;
        }
        for (String packageName : packageNames) {
            if (LEGAL_CALLER.contains(packageName)) {
                legalCaller.add(packageName);
                return true;
            }
        }
        GalleryLog.d(TAG, "illegal caller, uid = " + callingUid);
        return false;
    }

    /**
     * Collects the four discover album lists into one cursor in a fixed order: people, then
     * location, things and sub-label things. Each helper returns its own cursor or null, and
     * addCursor drops the null and empty ones.
     */
    private Cursor queryAlbums() {
        GalleryLog.d(TAG, "queryAlbums: start to get Albums suggest info");
        long t0 = System.currentTimeMillis();
        if (mContext == null) {
            GalleryLog.e(TAG, "queryAlbums: get Context failed!");
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            GalleryLog.e(TAG, "queryAlbums: get ContentResolver failed");
            return null;
        }
        try {
            List<Cursor> cursorList = new ArrayList<>(4);
            addCursor(queryPeopleAlbum(resolver), cursorList);
            addCursor(queryLocationAlbum(resolver), cursorList);
            addCursor(queryThingsAlbum(resolver), cursorList);
            addCursor(querySubThingsAlbum(resolver), cursorList);
            // When every list is null or empty the caller gets a cursor with the album columns and
            // no rows, so a null result from this method means a context, resolver or SQLite
            // failure.
            if (cursorList.isEmpty()) {
                GalleryLog.d(TAG, "queryAlbums: empty cursor");
                return new MatrixCursor(ALBUM_PROJECTION, 1);
            }
            // MergeCursor concatenates the kept cursors; they stay open and are closed when the
            // merged cursor is closed by its receiver.
            Cursor cursor = new MergeCursor(cursorList.toArray(new Cursor[0]));
            long t1 = System.currentTimeMillis();
            GalleryLog.d(TAG, "queryAlbums: used time = " + (t1 - t0) + " cursorCount = "
                    + cursor.getCount());
            return cursor;
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "queryAlbums: get locationCursor failed SQLiteException");
            return null;
        }
    }

    /**
     * Keeps only cursors with at least one row; an empty cursor is closed here because nothing
     * else will reference it.
     */
    private void addCursor(Cursor cursor, List<Cursor> targetList) {
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() <= 0) {
            GalleryLog.d(TAG, "addCursor: empty cursor");
            Utils.closeSilently(cursor);
        } else {
            targetList.add(cursor);
        }
    }

    /**
     * Turns each row of the people-album query into one album row: the album ID is "0|" plus the
     * row's group_tag, the capacity is its show_count, and cover ID, path and albumTag come from a
     * PeopleCover that runs one more query per person. A row whose cover lookup fails still
     * appears, with null cover fields and a null albumTag.
     */
    private Cursor queryPeopleAlbum(ContentResolver resolver) {
        GalleryLog.d(TAG, "queryPeopleAlbum start");
        Cursor cursor = null;
        try {
            cursor = resolver.query(QUERY_PEOPLE_ALBUM_URI, null, null, null, null);
            if (cursor == null) {
                GalleryLog.e(TAG, "queryPeopleAlbum: query failed! cursor is null!");
                return null;
            }
            MatrixCursor albumCursor = new MatrixCursor(ALBUM_PROJECTION, cursor.getCount());
            String categoryId = String.valueOf(Category.PEOPLE.ordinal());
            String categoryName = mCategoryName[Category.PEOPLE.ordinal()];
            while (cursor.moveToNext()) {
                String groupTag =
                        cursor.getString(cursor.getColumnIndex("group_tag"));
                String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                String md5 = cursor.getString(cursor.getColumnIndex("hash"));
                String tagName =
                        cursor.getString(cursor.getColumnIndex("tag_name"));
                String showCount =
                        cursor.getString(cursor.getColumnIndex("show_count"));
                // The face scale is read only so updateCoverInfo can decide whether the group's
                // first item replaces the recorded cover.
                float scaleWidth = cursor.getFloat(cursor.getColumnIndex("scale_width"));
                float scaleHeight = cursor.getFloat(cursor.getColumnIndex("scale_height"));
                PeopleCover cover = new PeopleCover(groupTag, md5, tagId);
                // One extra resolver query runs here per source row, so this loop costs one query
                // per person.
                cover.updateCoverInfo(scaleWidth, scaleHeight, mContext);
                String jsonStr = null;
                if (cover.mFaceJson != null) {
                    jsonStr = cover.mFaceJson.toString();
                } else {
                    GalleryLog.e(TAG, "mFaceJson is null!, tagId = " + tagId);
                }
                albumCursor
                        .addRow(new Object[] {
                                categoryId, categoryName, categoryId + "|" + groupTag, tagName,
                                showCount, cover.mId, cover.mData, jsonStr
                        });
            }
            return albumCursor;
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "queryPeopleAlbum: query failed, SQLiteException");
            return null;
        } finally {
            // The source cursor is closed on every exit; the returned MatrixCursor holds its own
            // copies of the values.
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Copies each location-album row into the album columns, with album ID "1|" plus geo_code and
     * an albumTag built from the cover's media_type by setAlbumTag.
     */
    private Cursor queryLocationAlbum(ContentResolver resolver) {
        GalleryLog.d(TAG, "queryLocationAlbum start");
        Cursor cursor = null;
        try {
            cursor = resolver.query(QUERY_LOCATION_ALBUM_URI, null, null, null, null);
            if (cursor == null) {
                GalleryLog.e(TAG, "queryLocationAlbum: cursor is null!");
                return null;
            }
            String categoryId = String.valueOf(Category.LOCATION.ordinal());
            String categoryName = mCategoryName[Category.LOCATION.ordinal()];
            MatrixCursor albumCursor = new MatrixCursor(ALBUM_PROJECTION, cursor.getCount());
            while (cursor.moveToNext()) {
                String geoCode =
                        cursor.getString(cursor.getColumnIndex("geo_code"));
                String albumName =
                        cursor.getString(cursor.getColumnIndex("albumName"));
                String coverId =
                        cursor.getString(cursor.getColumnIndex("coverID"));
                String coverData =
                        cursor.getString(cursor.getColumnIndex("coverData"));
                int mediaType =
                        cursor.getInt(cursor.getColumnIndex("media_type"));
                String showCount =
                        cursor.getString(cursor.getColumnIndex("albumCapacity"));
                String albumTag = setAlbumTag(mediaType, Category.LOCATION.ordinal());
                albumCursor
                        .addRow(new Object[] {
                                categoryId, categoryName, categoryId + "|" + geoCode, albumName,
                                showCount, coverId, coverData, albumTag
                        });
            }
            GalleryLog.d(TAG, "queryLocationAlbum: cursorCount = " + albumCursor.getCount());
            return albumCursor;
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "queryLocationAlbum: query failed, SQLiteException");
            GalleryLog.d(TAG, "queryLocationAlbum: return null");
            return null;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Runs one query per category ID from
     * DiscoverLocalCategoryThingsSet.getCategoryNeedDisplayArray and emits an album for each ID
     * whose query returns rows; the row count becomes the capacity and the first row supplies the
     * cover. For example, ID 7 with 12 matching rows yields album ID "2|7" and capacity "12".
     * albumTag is left null.
     */
    private Cursor queryThingsAlbum(ContentResolver resolver) {
        GalleryLog.d(TAG, "queryThingsAlbum start");
        int[] categoryIdArray = DiscoverLocalCategoryThingsSet.getCategoryNeedDisplayArray();
        String categoryId = String.valueOf(Category.THINGS.ordinal());
        String categoryName = mCategoryName[Category.THINGS.ordinal()];
        MatrixCursor albumCursor = new MatrixCursor(ALBUM_PROJECTION, 1);
        Cursor cursor = null;
        for (int i : categoryIdArray) {
            // The try sits inside the loop, so an SQLiteException for one ID is logged and the
            // remaining IDs still run; the finally closes each ID's cursor before the next query
            // reassigns the variable.
            try {
                cursor = resolver.query(QUERY_THINGS_ALBUM_URI, null, null,
                        new String[] {
                            String.valueOf(i)
                        }, null);
                if (cursor == null) {
                    GalleryLog.e(TAG, "queryThingsAlbum: cursor is null!");
                    continue;
                }
                int cursorCount = cursor.getCount();
                // moveToNext positions on the first row, which supplies the cover columns read
                // below.
                if (cursorCount <= 0 || !cursor.moveToNext()) {
                    continue;
                }
                String albumID = categoryId + "|" + i;
                String albumName = ClassifyTypeDefine.getCategoryMainTagNameFromId(i, mContext);
                String coverId = cursor.getString(cursor.getColumnIndex("_id"));
                String coverData = cursor.getString(cursor.getColumnIndex("_data"));
                albumCursor.addRow(new Object[] {
                        categoryId, categoryName, albumID, albumName, String.valueOf(cursorCount),
                        coverId, coverData, null
                });
            } catch (SQLiteException e) {
                GalleryLog.d(TAG, "query failed, subId = " + i + ", SQLiteException");
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        GalleryLog.d(TAG, "queryThingsAlbum: cursorCount = " + albumCursor.getCount());
        return albumCursor;
    }

    /**
     * Builds sub-label thing albums in two stages: first the set of sub_label values present in
     * ImageCollectionFile, then, for each ID from DiscoverLocalSubLabelThingsSet.getSubLabelArray
     * found in that set, a query to QUERY_SUBTHINGS_ALBUM_URI. Album IDs take the form "2|s|" plus
     * the ID, which queryThingsItem recognizes by the "s" part.
     */
    private Cursor querySubThingsAlbum(ContentResolver resolver) {
        GalleryLog.d(TAG, "querySubThingsAlbum start");
        Cursor cursor = null;
        try {
            // the selection closes the provider's parenthesis to append a GROUP BY clause
            cursor = resolver.query(ImageCollectionFile.URI, new String[] {
                    "sub_label"
            }, "sub_label != 'NULL') group by ( sub_label", null, null);
            if (cursor == null) {
                GalleryLog.e(TAG, "querySubThingsAlbum: cursor is null! query sub_label failed!");
                return null;
            }
            HashSet<String> subLabelSet = getSubLabelFromCursor(cursor);
            String categoryId = String.valueOf(Category.THINGS.ordinal());
            String categoryName = mCategoryName[Category.THINGS.ordinal()];
            MatrixCursor albumCursor = new MatrixCursor(ALBUM_PROJECTION, subLabelSet.size());
            // Emitted albums follow the order of getSubLabelArray, not the order of labels in the
            // database.
            for (int i : DiscoverLocalSubLabelThingsSet.getSubLabelArray()) {
                String stringValue = String.valueOf(i);
                if (!subLabelSet.contains(stringValue)) {
                    continue;
                }
                // The one cursor variable is reused; closing the previous cursor here, the
                // sub_label cursor on the first pass, keeps at most one open, and the finally
                // block closes whichever is left.
                if (cursor != null) {
                    cursor.close();
                }
                // The sub-label ID is passed as the selection string itself, not as a selection
                // argument.
                cursor = resolver.query(QUERY_SUBTHINGS_ALBUM_URI, null, stringValue, null, null);
                if (cursor == null) {
                    GalleryLog.e(TAG, "querySubThingsAlbum: cursor is null! subLabel: "
                            + stringValue);
                    continue;
                }
                if (!cursor.moveToNext()) {
                    continue;
                }
                int cursorCount = cursor.getCount();
                // Labels with fewer than five items get no album: a sub-label with 4 matching rows
                // is skipped while one with 5 is emitted.
                if (cursorCount < 5) {
                    continue;
                }
                String coverId = cursor.getString(cursor.getColumnIndex("coverID"));
                String coverData = cursor.getString(cursor.getColumnIndex("coverData"));
                String albumID = categoryId + "|s|" + stringValue;
                String albumName = ClassifyTypeDefine.getCategoryNameFromId(i, mContext);
                albumCursor.addRow(new Object[] {
                        categoryId, categoryName, albumID, albumName, String.valueOf(cursorCount),
                        coverId, coverData, null
                });
            }
            GalleryLog.d(TAG, "querySubThingsAlbum: cursorCount = " + albumCursor.getCount());
            return albumCursor;
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "querySubThingsAlbum: query failed, SQLiteException");
            GalleryLog.d(TAG, "querySubThingsAlbum: return null");
            return null;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Builds one album row per privateList entry from the first row of that entry's URI, using the
     * entry's Category ordinal for the category ID, display name and setAlbumTag rules. A null
     * cursor from any entry ends the method with null and discards rows already built, whereas an
     * SQLiteException only skips that entry.
     */
    private Cursor queryPrivateAlbum(ArrayList<UriAndAlbumName> privateList) {
        GalleryLog.d(TAG, "query private album start");
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null || privateList == null) {
            GalleryLog.e(TAG, "queryprivateAlbums: get ContentResolver failed");
            return null;
        }
        int size = privateList.size();
        MatrixCursor albumCursor = new MatrixCursor(ALBUM_PROJECTION, size);
        Cursor cursor = null;
        for (int i = 0; i < size; i++) {
            try {
                cursor = resolver.query(privateList.get(i).getUri(), null, null, null, null);
                if (cursor == null) {
                    GalleryLog.d(TAG, "query private cursor is null!");
                    return null;
                }
                if (cursor.moveToNext()) {
                    int cursorCount = cursor.getCount();
                    int category = privateList.get(i).getCategory();
                    String categoryId = Integer.toString(category);
                    String categoryName = mCategoryName[category];
                    String albumID = mCategoryName[category];
                    String albumName = String.valueOf(cursorCount);
                    String coverId = cursor.getString(cursor.getColumnIndex("coverID"));
                    String coverData = cursor.getString(cursor.getColumnIndex("coverData"));
                    int mediaType =
                            cursor.getInt(cursor.getColumnIndex("media_type"));
                    String albumTag = setAlbumTag(mediaType, category);
                    List<String> stringList = new ArrayList<>(ALBUM_PROJECTION.length);
                    // Values land by position in ALBUM_PROJECTION: the album ID column gets
                    // ordinal, "|" and the entry name (for example "4|favorite"), the album name
                    // column gets the category display name, and the capacity column gets the row
                    // count. Appending eight values to an empty ArrayList changes it, so addAll
                    // returns true and the row is added.
                    if (Collections.addAll(stringList, categoryId, categoryName, categoryId + "|"
                            + privateList.get(i).getPrivateAlbumName(), albumID, albumName,
                            coverId, coverData, albumTag)) {
                        albumCursor.addRow(stringList);
                    }
                }
            } catch (SQLiteException e) {
                GalleryLog.e(TAG, "queryprivateAlbum: query failed, SQLiteException");
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        GalleryLog.d(TAG, "queryprivateAlbum: cursorCount = " + albumCursor.getCount());
        return albumCursor;
    }

    /**
     * Returns a JSON object string with coverType when mediaType is 3 and favorite true for the
     * FAVORITE category; any other combination yields "{}". Media type 3 in the favorite album
     * gives both keys, in JSONObject's own key order.
     */
    private String setAlbumTag(int mediaType, int category) {
        JSONObject jsonAlbumTag = new JSONObject();
        if (mediaType == 3) {
            try {
                jsonAlbumTag.put("coverType", mediaType);
            } catch (JSONException e) {
                GalleryLog.e(TAG, "make video Json failed");
            }
        }
        if (Category.FAVORITE.ordinal() == category) {
            try {
                jsonAlbumTag.put("favorite", true);
            } catch (JSONException e) {
                GalleryLog.e(TAG, "make favorite album tag Json failed");
            }
        }
        return jsonAlbumTag.toString();
    }

    /**
     * Reads column 0 of every remaining row, appends the values end to end after a leading ",",
     * and splits on commas into a set, so only commas inside the stored values separate labels.
     * For example, rows "3," and "12," give ",3,12,", which splits into {"", "3", "12"}. The
     * cursor is left past its last row.
     */
    private HashSet<String> getSubLabelFromCursor(Cursor cursor) {
        StringBuilder subLabels = new StringBuilder(",");
        while (cursor.moveToNext()) {
            subLabels.append(cursor.getString(0));
        }
        String[] labels = subLabels.toString().split(",");
        return new HashSet<>(Arrays.asList(labels));
    }

    /**
     * Builds one search album: counts local index documents whose fieldName contains the
     * lower-cased keyword, as a *keyword* wildcard, and takes the top hit as cover. local_locality
     * and local_sub_locality match either field through buildLocationQuery, and local_thoroughfare
     * goes to throughFareAlbumInfo for exact matching. Returns null when nothing matches, the
     * index cannot be opened or any exception occurs.
     */
    private AlbumInfo setAlbumInfo(String fieldName, String categoryName, String categoryId,
            String albumId, String keyword) {
        if ("local_thoroughfare".equals(fieldName)) {
            return throughFareAlbumInfo(fieldName, categoryName, categoryId, albumId, keyword);
        }
        try {
            BooleanQuery.Builder builder1 = new BooleanQuery.Builder();
            // For example, keyword " Beach " becomes the pattern *beach*, matching any indexed
            // term that contains it.
            String locationQueryKeyword = "*" + keyword.trim().toLowerCase(Locale.ROOT) + "*";
            Query queryWord;
            if ("local_locality".equals(fieldName)
                    || "local_sub_locality".equals(fieldName)) {
                queryWord = buildLocationQuery(locationQueryKeyword);
            } else {
                queryWord = new WildcardQuery(new Term(fieldName, locationQueryKeyword));
            }
            builder1.add(queryWord, BooleanClause.Occur.MUST);
            builder1.add(getLocalQuery(), BooleanClause.Occur.MUST);
            IndexSearcher searcher = LuceneHelper.createIndexSearch(mContext);
            if (searcher == null) {
                GalleryLog.e(TAG, "setAlbumInfo: createIndexSearch failed");
                return null;
            }
            // 100000 caps how many scored documents are returned; totalHits still counts every
            // match and becomes the capacity.
            TopDocs docs = searcher.search(builder1.build(), 100000);
            int totalHits = (int) docs.totalHits;
            if (totalHits <= 0) {
                return null;
            }
            IndexFieldCollection fieldCollection = new IndexFieldCollection();
            // scoreDocs[0] is the highest-scoring match and becomes the cover; its index ID is
            // mapped to a local_media_id by fetchLocalMediaId.
            fieldCollection.fromDocument(searcher.doc(docs.scoreDocs[0].doc));
            String fetchLocalMediaId = fetchLocalMediaId(fieldCollection.getIdStorageField());
            String filePath = fieldCollection.getFilePath();
            AlbumInfo info =
                    setAlbumInfo(categoryId, categoryName, albumId, keyword,
                            String.valueOf(totalHits), fetchLocalMediaId, filePath);
            makeSearchAlbumTag(fieldCollection, categoryId, keyword, info);
            return info;
        } catch (IOException e) {
            GalleryLog.e(TAG, "setAlbumInfo: query failed, exception: " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.e(TAG, "setAlbumInfo: Exception");
        }
        return null;
    }

    /**
     * Returns the local_media_id of the GalleryMedia row whose _id equals the index's storage ID;
     * null when there is no row, no resolver or an SQLiteException.
     */
    private String fetchLocalMediaId(String storageId) {
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            GalleryLog.e(TAG, "fetchLocalMediaId: get contentResolver failed");
            return null;
        }
        Cursor cursor = null;
        String fetchLocalMediaId = null;
        try {
            cursor =
                    resolver.query(GalleryMedia.URI, new String[] {
                        "local_media_id"
                    },
                            "_id = ?", new String[] {
                                storageId
                            },
                            null);
            if (cursor != null && cursor.moveToNext()) {
                fetchLocalMediaId = cursor.getString(0);
            }
        } catch (SQLiteException ex) {
            GalleryLog.e(TAG, "fetchLocalMediaId: SQLiteException");
        } finally {
            Utils.closeSilently(cursor);
        }
        return fetchLocalMediaId;
    }

    /**
     * Sets albumTag on info: for the People category a face crop JSON from
     * PeopleCover.queryCoverForSearch, otherwise {"coverType":3} when the index media type parses
     * as 3. An unparsable media type becomes 0 and leaves albumTag unset, as does a people cover
     * whose face JSON stays null.
     */
    private void makeSearchAlbumTag(IndexFieldCollection fieldCollection, String categoryId,
            String keyword, AlbumInfo info) {
        int mediaType = Utils.parseIntSafely(fieldCollection.getMediaType(), 0);
        if (String.valueOf(Category.PEOPLE.ordinal()).equals(categoryId)) {
            PeopleCover cover = new PeopleCover(fieldCollection.getHash());
            cover.queryCoverForSearch(keyword, mContext);
            if (cover.mFaceJson != null) {
                info.setValue("albumTag", cover.mFaceJson.toString());
            }
        } else if (mediaType == 3) {
            JSONObject jsonAlbumTag = new JSONObject();
            try {
                jsonAlbumTag.put("coverType", mediaType);
                info.setValue("albumTag", jsonAlbumTag.toString());
            } catch (JSONException e) {
                GalleryLog.e(TAG, "setAlbumInfo: make video Json failed");
            }
        }
    }

    /**
     * With only SHOULD clauses, a document must match the pattern in at least one of
     * local_locality or local_sub_locality.
     */
    private Query buildLocationQuery(String locationQueryKeyword) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        WildcardQuery localQuery1 =
                new WildcardQuery(new Term("local_locality", locationQueryKeyword));
        WildcardQuery localQuery2 =
                new WildcardQuery(new Term("local_sub_locality", locationQueryKeyword));
        builder.add(localQuery1, BooleanClause.Occur.SHOULD);
        builder.add(localQuery2, BooleanClause.Occur.SHOULD);
        return builder.build();
    }

    /**
     * Thoroughfare variant of a search album: the wildcard uses only the first space-separated
     * word of the lower-cased keyword, then each hit's trimmed local_thoroughfare must equal
     * keyword exactly, case included. The capacity is the number of exact matches and the cover is
     * the first of them in score order. For example, keyword "Main Street" queries *main* and
     * counts only hits whose trimmed value is "Main Street".
     */
    private AlbumInfo throughFareAlbumInfo(String fieldName, String categoryName, String categoryId,
            String albumId, String keyword) {
        try {
            BooleanQuery.Builder builder1 = new BooleanQuery.Builder();
            String[] toSearch = keyword.trim().toLowerCase(Locale.ROOT).split(" ");
            if (toSearch.length < 1) {
                return null;
            }
            WildcardQuery queryWord =
                    new WildcardQuery(new Term(fieldName, "*" + toSearch[0] + "*"));
            builder1.add(queryWord, BooleanClause.Occur.MUST);
            builder1.add(getLocalQuery(), BooleanClause.Occur.MUST);
            IndexSearcher searcher = LuceneHelper.createIndexSearch(mContext);
            if (searcher == null) {
                GalleryLog.e(TAG, "throughFareAlbumInfo: createIndexSearch failed");
                return null;
            }
            TopDocs docs = searcher.search(builder1.build(), 100000);
            int totalHits = (int) docs.totalHits;
            if (totalHits <= 0) {
                return null;
            }
            IndexFieldCollection fieldCollection = new IndexFieldCollection();
            int totalHitFlag = -1;
            int searchCount = 0;
            // Every hit document is re-read; totalHitFlag keeps the index of the first exact match
            // in score order and searchCount counts them all.
            for (int i = 0; i < totalHits; i++) {
                fieldCollection.fromDocument(searcher.doc(docs.scoreDocs[i].doc));
                if (fieldCollection.getLocalThoroughfare().trim().equals(keyword)) {
                    if (totalHitFlag == -1) {
                        totalHitFlag = i;
                    }
                    searchCount++;
                }
            }
            if (searchCount <= 0) {
                return null;
            }
            // The first exact match is loaded again because fieldCollection still holds the last
            // document read by the loop.
            fieldCollection.fromDocument(searcher.doc(docs.scoreDocs[totalHitFlag].doc));
            String fetchLocalMediaId = fetchLocalMediaId(fieldCollection.getIdStorageField());
            String filePath = fieldCollection.getFilePath();
            AlbumInfo info =
                    setAlbumInfo(categoryId, categoryName, albumId, keyword,
                            String.valueOf(searchCount), fetchLocalMediaId, filePath);
            makeSearchAlbumTag(fieldCollection, categoryId, keyword, info);
            return info;
        } catch (IOException e) {
            GalleryLog.e(TAG, "throughFareAlbumInfo: query failed, exception: " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.e(TAG, "throughFareAlbumInfo: Exception");
        }
        return null;
    }

    /**
     * Stores the seven values under their ALBUM_PROJECTION keys; albumTag is left for
     * makeSearchAlbumTag or getOcrAlbums to set.
     */
    private AlbumInfo setAlbumInfo(String categoryId, String categoryName, String albumId,
            String albumName, String albumCapacity, String coverId, String coverData) {
        AlbumInfo info = new AlbumInfo();
        info.setValue("categoryID", categoryId);
        info.setValue("categoryName", categoryName);
        info.setValue("albumID", albumId);
        info.setValue("albumName", albumName);
        info.setValue("albumCapacity", albumCapacity);
        info.setValue("coverID", coverId);
        info.setValue("coverData", coverData);
        return info;
    }

    /**
     * Returns the items of a search album, where field is the index field name from the album ID
     * and keyword its value, as in "local_locality|Paris". It rebuilds the query that produced the
     * album (location pair, first-word thoroughfare or plain field, plus the local filter), turns
     * the hits into an ID list with generateIdSequence and reads those rows from GalleryMedia.
     */
    private Cursor searchItem(String field, String keyword) {
        GalleryLog.d(TAG, "searchItem start");
        if (mContext == null) {
            GalleryLog.e(TAG, "mContext is null!");
            return null;
        }
        BooleanQuery.Builder builder1 = new BooleanQuery.Builder();
        Query queryWord;
        String searchKeyword = keyword.trim().toLowerCase(Locale.ROOT);
        if ("local_locality".equals(field) || "local_sub_locality".equals(field)) {
            queryWord = buildLocationQuery("*" + searchKeyword + "*");
        } else if ("local_thoroughfare".equals(field)){
            String[] toSearch = searchKeyword.split(" ");
            if (toSearch.length < 1) {
                return null;
            }
            queryWord = new WildcardQuery(new Term(field, "*" + toSearch[0] + "*"));
        } else {
            queryWord = new WildcardQuery(new Term(field, "*" + searchKeyword + "*"));
        }
        builder1.add(queryWord, BooleanClause.Occur.MUST);
        builder1.add(getLocalQuery(), BooleanClause.Occur.MUST);
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            GalleryLog.e(TAG, "searchItem: get contentResolver failed!");
            return null;
        }
        IndexSearcher searcher = LuceneHelper.createIndexSearch(mContext);
        if (searcher == null) {
            GalleryLog.e(TAG, "searchItem: createIndexSearch failed");
            return null;
        }
        TopDocs docs;
        try {
            docs = searcher.search(builder1.build(), 100000);
            GalleryLog.d(TAG, "searchItem: topDocsCount = " + docs.totalHits);
        } catch (IOException e) {
            GalleryLog.e(TAG, "searchItem: get topDocs failed exception: " + e.getMessage());
            return null;
        } catch (Exception e) {
            GalleryLog.e(TAG, "throughFareAlbumInfo: Exception");
            return null;
        }
        // generateIdSequence compares thoroughfare values with this trimmed but not lower-cased
        // keyword, so that filter is case-sensitive while the wildcard query is not.
        String itemIds = generateIdSequence(docs, searcher, field, keyword.trim());
        // generateIdSequence returns "" only when reading a hit document throws IOException.
        if ("".equals(itemIds)) {
            GalleryLog.d(TAG, "searchItem: itemIds is invalid");
            return null;
        }
        return querySearchItem(resolver, itemIds);
    }

    /**
     * Reads the GalleryMedia rows whose _id is in the list, excluding those whose local_media_id
     * is -1, exposes local_media_id under the name _id, and orders by showDateToken descending,
     * then _id descending.
     */
    private Cursor querySearchItem(ContentResolver resolver, String itemIds) {
        final String[] projection = new String[] {
                "local_media_id AS _id",
                "_data", "mime_type", "date_modified",
                "datetaken", "latitude",
                "longitude"
        };
        // itemIds must already be a parenthesized list, as generateIdSequence produces, because it
        // is concatenated into the SQL text.
        final String itemSelection =
                "_id IN " + itemIds + " AND local_media_id != -1";
        final String orderClause = "showDateToken DESC, _id DESC";
        Cursor cursorItem;
        try {
            cursorItem = resolver.query(GalleryMedia.URI, projection, itemSelection, null,
                    orderClause);
        } catch (SQLiteException ex) {
            GalleryLog.e(TAG, "querySearchItem: query failed! SQLiteException");
            return null;
        }
        return cursorItem;
    }

    /**
     * Builds an SQL IN list from the id field of the returned hits in score order, for example
     * "(12, 40, 7)". For local_thoroughfare only hits whose trimmed local_thoroughfare equals
     * keyword are kept, and a separator is added only once the builder holds more than the opening
     * "(".
     */
    private String generateIdSequence(TopDocs docs, IndexSearcher searcher, String field,
            String keyword) {
        int hitsNum = docs.scoreDocs.length;
        StringBuilder builder = new StringBuilder("(");
        try {
            if (!"local_thoroughfare".equals(field)) {
                for (int i = 0; i < hitsNum; i++) {
                    Document doc = searcher.doc(docs.scoreDocs[i].doc);
                    builder.append(doc.get("id"));
                    if (i != hitsNum - 1) {
                        builder.append(", ");
                    }
                }
            } else {
                for (int i = 0; i < hitsNum; i++) {
                    Document doc = searcher.doc(docs.scoreDocs[i].doc);
                    String thoroughfare = doc.get("local_thoroughfare");
                    if (thoroughfare == null || !thoroughfare.trim().equals(keyword)) {
                        continue;
                    }
                    if (builder.length() > 1) {
                        builder.append(", ");
                    }
                    builder.append(doc.get("id"));
                }
            }
            builder.append(")");
        } catch (IOException e) {
            GalleryLog.e(TAG, "searchItem: get itemIds failed exception: " + e.getMessage());
            return "";
        }
        return builder.toString();
    }

    /**
     * Accepts album IDs that contain "|" and split into two or three parts, the forms
     * "category|tag" and "2|s|subId". String.split drops trailing empty parts, so "1|" yields one
     * part and is rejected while "|x" yields two and passes.
     */
    private boolean isInputLegal(String albumId) {
        if (!albumId.contains("|") || albumId.isEmpty()) {
            GalleryLog.e(TAG, "isInputLegal: check input error");
            return false;
        }
        String[] idGroup = albumId.split("\\|");
        if (idGroup.length < 2 || idGroup.length > 3) {
            GalleryLog.e(TAG, "isInputLegal: num of fields error");
            return false;
        }
        return true;
    }

    /**
     * Routes an album ID to its item query. A category part made only of digits, including an
     * empty one, marks a discover album for discoverItem; any other character marks a search album
     * whose category part is an index field name, handled by mSearchModule or searchItem. For
     * example, "1|abc" goes to discoverItem and "ocr_text|menu" to searchItem on field ocr_text.
     */
    private Cursor albumInfo(String albumId) {
        GalleryLog.d(TAG, "get albumInfo started");
        long t0 = System.currentTimeMillis();
        if (!isInputLegal(albumId)) {
            GalleryLog.d(TAG, "albumInfo: illegal albumId");
            return null;
        }
        String[] albumIdGroup = albumId.split("\\|");
        if (albumIdGroup.length < 2) {
            return null;
        }
        String categoryId = albumIdGroup[0];
        String albumName = albumIdGroup[1];
        GalleryLog.d(TAG, "albumInfo: categoryId = " + categoryId);
        boolean isWordCategory = false;
        int categoryIdLength = categoryId.length();
        for (int i = 0; i < categoryIdLength; i++) {
            if (!Character.isDigit(categoryId.charAt(i))) {
                isWordCategory = true;
                break;
            }
        }
        Cursor cursor;
        if (isWordCategory) {
            if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
                cursor = mSearchModule.searchItem(categoryId, albumName);
            } else {
                cursor = searchItem(categoryId, albumName);
            }
        } else {
            cursor = discoverItem(albumIdGroup);
        }
        long t1 = System.currentTimeMillis();
        GalleryLog.d(TAG, "albumInfo: used time = " + (t1 - t0)
                + (cursor == null ? " cursor is null" : " cursorCount = " + cursor.getCount()));
        return cursor;
    }

    /**
     * Parses the numeric category and queries that category's item URI: people pass the tag twice
     * as selection arguments, location once, things go through queryThingsItem, and favorite and
     * shoot mode ignore it. Category 3 (TIME) reaches the default branch and yields null; a number
     * outside the Category range, such as 9, or an empty category part from "|x" returns null
     * before the switch.
     */
    private Cursor discoverItem(String[] idList) {
        GalleryLog.d(TAG, "discoverItem start");
        String categoryId = idList[0];
        String albumID = idList[1];
        int intCategoryId;
        try {
            intCategoryId = Integer.parseInt(categoryId);
        } catch (NumberFormatException e) {
            GalleryLog.e(TAG, "discoverItem: Wrong albumID exception: " + e.getMessage());
            return null;
        }
        // The bound follows Category.values(), so values 0 through 5 pass here.
        if (intCategoryId < 0 || intCategoryId >= Category.values().length) {
            GalleryLog.e(TAG, "discoverItem: Wrong albumID: " + categoryId + "|" + albumID);
            return null;
        }
        if (mContext == null) {
            GalleryLog.e(TAG, "mContext is null!");
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            GalleryLog.e(TAG, "discoverItem: getContentResolver failed!");
            return null;
        }
        Cursor cursor = null;
        try {
            switch (intCategoryId) {

                case 0:
                    cursor = resolver.query(QUERY_PEOPLE_ITEM_URI, null, null,
                            new String[] {
                                    albumID, albumID
                            }, null);
                    break;
                case 1:
                    cursor = resolver.query(QUERY_LOCATION_ITEM_URI, null, null,
                            new String[] {
                                    albumID
                            }, null);
                    break;
                case 2:
                    cursor = queryThingsItem(idList, resolver);
                    break;
                case 4:
                    cursor =
                            resolver.query(QUERY_FAVORITE_ITEM_URI, null, null, null, null);
                    break;
                case 5:
                    cursor =
                            resolver.query(QUERY_SHOOT_MODE_ITEM_URI, null, null, null, null);
                    break;
                default:
                    GalleryLog.e(TAG, "discoverItem: Unknow error!");
                    break;
            }
        } catch (SQLiteException e) {
            // An SQLiteException leaves cursor null, so albumInfo sees a failed query the same way
            // as an unhandled category.
            GalleryLog.e(TAG, "discoverItem: query failed! SQLiteException");
        }
        GalleryLog.d(TAG, "discoverItem end" + (cursor == null ? ", cursor is null" : ", cursorCount = " + cursor.getCount()));
        return cursor;
    }

    /**
     * Two-part IDs such as "2|tag" query the thing-item URI with the tag twice; three-part IDs
     * need "s" in the middle, as in "2|s|17", and query the sub-thing URI with the last part. Any
     * other middle part returns null. isInputLegal guarantees two or three parts.
     */
    private Cursor queryThingsItem(String[] idList, ContentResolver resolver) {
        Cursor cursor;
        if (idList.length == 2) {
            String thingId = idList[1];
            cursor = resolver.query(QUERY_THINGS_ITEM_URI, null, null,
                                       new String[] { thingId, thingId }, null);
        } else if (idList[1].equals("s")) {
            String subId = idList[2];
            cursor = resolver.query(QUERY_SUB_THINGS_ITEM_URI, null, null,
                                       new String[] {
                                               subId
                                       }, null);
        } else {
            GalleryLog.e(TAG, "queryThingsItem: wrong subThings flag!");
            cursor = null;
        }
        return cursor;
    }

    /**
     * Handles the SEARCH URI. Empty, over-long or disallowed keywords return null; otherwise one
     * Lucene query combines the local filter with a wildcard on each suggest field and on the
     * month field. The suggestions are split into month values and deduplicated others, and time,
     * field and OCR albums are appended to info in that order before being copied into a cursor
     * shaped by projection. When DistributedSearchUtil.isSupportHwSearch returns true,
     * mSearchModule handles the whole search instead.
     */
    private Cursor search(final ArrayList<AlbumInfo> info, String searchName,
            String[] projection) {
        GalleryLog.d(TAG, "search start");
        long t0 = System.currentTimeMillis();
        if (searchName == null || searchName.trim().isEmpty()) {
            GalleryLog.d(TAG, "search: empty keyword");
            return null;
        }
        if (!isSearchNameValid(searchName)) {
            GalleryLog.d(TAG, "search: invalid keyword");
            return null;
        }
        if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
            return mSearchModule.search(searchName);
        }
        BooleanQuery.Builder builder1 = new BooleanQuery.Builder();
        BooleanQuery localQuery = getLocalQuery();
        builder1.add(localQuery, BooleanClause.Occur.MUST);
        // Lower-casing comes after validation, so the 82-character limit applies to the raw
        // keyword including surrounding spaces, while all wildcard terms are lower-case.
        searchName = searchName.trim().toLowerCase(Locale.ROOT);
        BooleanQuery.Builder builder2 = new BooleanQuery.Builder();
        // One SHOULD clause per suggest field plus the month clause, nested as a MUST group, means
        // a document must pass the local filter and match at least one of these fields.
        String[] fieldArray = LuceneHelper.getSuggestField();
        for (String fieldName : fieldArray) {
            WildcardQuery queryWord =
                    new WildcardQuery(new Term(fieldName, "*" + searchName + "*"));
            builder2.add(queryWord, BooleanClause.Occur.SHOULD);
        }
        // The month field is searched with the date-normalized keyword, so "2019年5月" matches month
        // values containing "2019.05".
        String monthKeyword = timeKeywordReplace(searchName);
        WildcardQuery queryWord =
                new WildcardQuery(new Term("month", "*" + monthKeyword + "*"));
        builder2.add(queryWord, BooleanClause.Occur.SHOULD);
        builder1.add(builder2.build(), BooleanClause.Occur.MUST);
        ArrayList<SuggestItem> suggest;
        try {
            suggest = LuceneHelper.getSuggestWord(builder1.build());
        } catch (IOException e) {
            GalleryLog.e(TAG, "getSearchAlbums: getSuggestWord failed, exception: "
                    + e.getMessage());
            return null;
        }
        ArrayList<SuggestItem> timeList = new ArrayList<>(suggest.size());
        ArrayList<SuggestItem> searchList = removeDuplicate(suggest, timeList);
        getTimeAlbums(timeList, searchName, info);
        getSearchAlbums(searchList, searchName, info);
        getOcrAlbums(searchName, info);
        // Columns named in projection but missing from an AlbumInfo come out null, since info2Obj
        // only looks names up in its map.
        MatrixCursor albumCursor = new MatrixCursor(projection, info.size());
        int infoSize = info.size();
        for (int i = 0; i < infoSize; i++) {
            albumCursor.addRow(info.get(i).info2Obj(projection));
        }
        long t1 = System.currentTimeMillis();
        GalleryLog.d(TAG, "search: used time = " + (t1 - t0) + " cursorCount = "
                + albumCursor.getCount());
        return albumCursor;
    }

    /**
     * Rewrites date-like keywords into dotted year.month form: a trailing 月 or 年 is dropped, 年
     * between two numbers becomes a dot, a run of five or more digits gets a dot after the first
     * four, and a single digit after a final dot gains a leading zero. The \\0 in the last
     * replacement is an escaped literal 0, not a group reference. For example, "2019年5月" becomes
     * "2019年5", then "2019.5", then "2019.05"; "201905" becomes "2019.05"; "5月" becomes "5".
     */
    private String timeKeywordReplace(String keyword) {
        return keyword.trim()
                .replaceAll("(\\d+)(月)$", "$1")
                .replaceAll("(\\d+)(年)$", "$1")
                .replaceAll("(\\d+)(年)(\\d+)", "$1.$3")
                .replaceAll("(\\d{4})(\\d+)", "$1.$2")
                .replaceAll("(\\d+\\.)(\\d)$", "$1\\0$2");
    }

    /**
     * Accepts 1 to 82 characters containing none of \ / : * ? < > " | [ ] { }. Since the keyword
     * is embedded in WildcardQuery terms, excluding * and ? keeps it from acting as a pattern, and
     * excluding | keeps the OCR album ID "ocr_text|keyword" at two parts.
     */
    private boolean isSearchNameValid(String searchName) {
        if (TextUtils.isEmpty(searchName)) {
            return false;
        }
        int nameLengthLimit = 82;
        if (nameLengthLimit < searchName.length()) {
            return false;
        }
        String regex = "^[^\\\\/:*?<>\"|\\[\\]\\{\\}]+$";
        return Pattern.matches(regex, searchName);
    }

    /**
     * Turns month suggestions into TIME albums. A keyword of one or two digits followed by 月, such
     * as "5月", matches every suggestion ending in ".05", that month in any year; any other keyword
     * is normalized by timeKeywordReplace and matched as a substring, so "2019" matches values
     * such as "2019.03".
     */
    private void getTimeAlbums(final ArrayList<SuggestItem> timeList,
            String keyword, ArrayList<AlbumInfo> info) {
        GalleryLog.d(TAG, "getTimeAlbums start");
        final String monthRegex = "^(\\d{1,2})月$";
        Pattern monthPattern = Pattern.compile(monthRegex);
        Matcher monthMatcher = monthPattern.matcher(keyword.trim());
        String categoryId = String.valueOf(Category.TIME.ordinal());
        String categoryName = mCategoryName[Category.TIME.ordinal()];
        if (monthMatcher.find()) {
            String month = monthMatcher.group(1);
            // Pads a one-digit month so the pattern \.05$ matches a value such as "2019.05", which
            // \.5$ would not.
            month = month.replaceAll("^(\\d)$", "0$1");
            Pattern pattern = Pattern.compile("(\\.)" + month + "$");
            for (SuggestItem value : timeList) {
                String suggestValue = value.getSuggestValue();
                Matcher matcher = pattern.matcher(suggestValue);
                if (matcher.find()) {
                    // The album ID is "month|" plus the suggestion value, so albumInfo later sends
                    // it to searchItem on the month field.
                    AlbumInfo albumInfo = setAlbumInfo(value.getSuggestFieldName(),
                            categoryName, categoryId,
                            value.getSuggestFieldName() + "|" + value.getSuggestValue(),
                            value.getSuggestValue());
                    if (albumInfo != null) {
                        info.add(albumInfo);
                    }
                }
            }
        } else {
            keyword = timeKeywordReplace(keyword);
            for (SuggestItem value : timeList) {
                if (value.getSuggestValue().contains(keyword)) {
                    AlbumInfo albumInfo =
                            setAlbumInfo(value.getSuggestFieldName(), categoryName, categoryId,
                                    value.getSuggestFieldName() + "|"
                                            + value.getSuggestValue(), value.getSuggestValue());
                    if (albumInfo != null) {
                        info.add(albumInfo);
                    }
                }
            }
        }
    }

    /**
     * Turns each non-month suggestion whose value contains the keyword, ignoring case, into an
     * album in its field's category: location fields, thing fields tag_type and tag_name, or
     * people_name; any other field still yields an album, with empty category ID and name.
     * Locality and sub-locality values are deduplicated across both fields because
     * buildLocationQuery searches both, so one place name would otherwise give two albums with the
     * same hits.
     */
    private void getSearchAlbums(final ArrayList<SuggestItem> searchList,
            String keyword, ArrayList<AlbumInfo> info) {
        GalleryLog.d(TAG, "getSearchAlbums start");
        HashSet<String> locationKeywordMemo = new HashSet<>(1);
        for (SuggestItem element : searchList) {
            String fieldName = element.getSuggestFieldName();
            String suggestValue = element.getSuggestValue();
            if (fieldName == null || suggestValue == null
                    || !suggestValue.toLowerCase(Locale.ROOT).contains(
                    keyword.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String categoryId;
            String categoryName;
            switch (fieldName) {
                case "local_locality":
                case "local_sub_locality":
                case "local_thoroughfare":
                    categoryId = String.valueOf(Category.LOCATION.ordinal());
                    categoryName = mCategoryName[Category.LOCATION.ordinal()];
                    break;
                case "tag_type":
                case "tag_name":
                    categoryId = String.valueOf(Category.THINGS.ordinal());
                    categoryName = mCategoryName[Category.THINGS.ordinal()];
                    break;
                case "people_name":
                    categoryId = String.valueOf(Category.PEOPLE.ordinal());
                    categoryName = mCategoryName[Category.PEOPLE.ordinal()];
                    break;
                default:
                    GalleryLog.d(TAG, "wrong fieldName = " + fieldName);
                    categoryId = "";
                    categoryName = "";
                    break;
            }
            if ("local_locality".equals(fieldName)
                    || "local_sub_locality".equals(fieldName)) {
                if (locationKeywordMemo.contains(suggestValue)) {
                    continue;
                } else {
                    locationKeywordMemo.add(suggestValue);
                }
            }
            // The album ID reuses the index field name as its category part, which makes albumInfo
            // treat it as a search album.
            AlbumInfo albumInfo =
                    setAlbumInfo(fieldName, categoryName, categoryId,
                            fieldName + "|" + suggestValue, suggestValue);
            if (albumInfo != null) {
                info.add(albumInfo);
            }
        }
    }

    /**
     * Moves month suggestions into timeList, keeping every one, and returns the others without
     * repeats; repeats are found with List.contains, so this uses SuggestItem.equals and is
     * quadratic in the suggestion count.
     */
    private ArrayList<SuggestItem> removeDuplicate(final ArrayList<SuggestItem> searchList,
            ArrayList<SuggestItem> timeList) {
        ArrayList<SuggestItem> tempSearchList = new ArrayList<>(searchList.size());
        for (SuggestItem value : searchList) {
            if ("month".equals(value.getSuggestFieldName())) {
                timeList.add(value);
            } else if (!tempSearchList.contains(value)) {
                tempSearchList.add(value);
            }
        }
        return tempSearchList;
    }

    /**
     * Adds at most one OCR album covering all local index documents whose ocr_text contains the
     * keyword, with the top hit as cover. Its category ID "9" lies outside the Category ordinals,
     * and its album ID "ocr_text|keyword" routes back through albumInfo to searchItem on the
     * ocr_text field.
     */
    private void getOcrAlbums(String keyword, ArrayList<AlbumInfo> info) {
        GalleryLog.d(TAG, "getOcrAlbums start");
        try {
            BooleanQuery.Builder builder1 = new BooleanQuery.Builder();
            Query queryWord =
                    new WildcardQuery(new Term("ocr_text", "*" + keyword + "*"));
            builder1.add(queryWord, BooleanClause.Occur.MUST);
            builder1.add(getLocalQuery(), BooleanClause.Occur.MUST);
            IndexSearcher searcher = LuceneHelper.createIndexSearch(mContext);
            if (searcher == null) {
                GalleryLog.e(TAG, "getOcrAlbums: createIndexSearch failed");
                return;
            }
            TopDocs docs = searcher.search(builder1.build(), 100000);
            // The capacity uses scoreDocs.length, which the 100000 limit caps, unlike the
            // totalHits that the other search albums report.
            int size = docs.scoreDocs.length;
            GalleryLog.d(TAG, "OCR Doc size = " + size);
            if (size <= 0) {
                return;
            }
            IndexFieldCollection fieldCollection = new IndexFieldCollection();
            fieldCollection.fromDocument(searcher.doc(docs.scoreDocs[0].doc));
            String fetchLocalMediaId = fetchLocalMediaId(fieldCollection.getIdStorageField());
            String filePath = fieldCollection.getFilePath();
            AlbumInfo albumInfo =
                    setAlbumInfo("9", "OCR", "ocr_text|" + keyword, keyword, String.valueOf(size),
                            fetchLocalMediaId, filePath);
            JSONObject jsonAlbumTag;
            try {
                jsonAlbumTag = new JSONObject();
                jsonAlbumTag.put("ocr", true);
            } catch (JSONException e) {
                GalleryLog.d(TAG, "make ocrJson failed, exception: " + e.getMessage());
                return;
            }
            albumInfo.setValue("albumTag", jsonAlbumTag.toString());
            info.add(albumInfo);
        } catch (IOException e) {
            GalleryLog.e(TAG, "IOException:" + e.getMessage());
        }
    }

    /**
     * Filter added as a MUST clause to every index query in this provider: display_status must be
     * 0 and relation_status must be 1 or 3.
     */
    private BooleanQuery getLocalQuery() {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        TermQuery termVisible =
                new TermQuery(new Term("display_status", String.valueOf(0)));
        builder.add(termVisible, BooleanClause.Occur.MUST);
        BooleanQuery.Builder builder2 = new BooleanQuery.Builder();
        TermQuery termAdd =
                new TermQuery(new Term("relation_status", String.valueOf(1)));
        TermQuery termDirty =
                new TermQuery(new Term("relation_status", String.valueOf(3)));
        builder2.add(termAdd, BooleanClause.Occur.SHOULD);
        builder2.add(termDirty, BooleanClause.Occur.SHOULD);
        builder.add(builder2.build(), BooleanClause.Occur.MUST);
        return builder.build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // don't support
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // don't support
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // don't support
        return 0;
    }

    /**
     * Pairs a GalleryProvider album URI with the name appended to the album ID and the Category
     * ordinal whose display name and tag rules queryPrivateAlbum applies.
     */
    private static class UriAndAlbumName {
        private Uri mUri;

        private String mPrivateAlbumName;

        private int mCategory;

        public UriAndAlbumName(Uri uri, String privateAlbumName, int categoryNum) {
            mUri = uri;
            mPrivateAlbumName = privateAlbumName;
            mCategory = categoryNum;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getPrivateAlbumName() {
            return mPrivateAlbumName;
        }

        public int getCategory() {
            return mCategory;
        }
    }

    /**
     * Column-name-to-value map for one search album, so values can be set in any order and
     * projected onto whatever columns the caller asks for.
     */
    static class AlbumInfo {
        private HashMap<String, String> mValueMap = new HashMap<>();

        /**
         * Values follow the order of projection; keys never set become null.
         */
        Object[] info2Obj(String[] projection) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = mValueMap.get(projection[i]);
            }
            return values;
        }

        public void setValue(String key, String value) {
            mValueMap.put(key, value);
        }
    }

    /**
     * Cover details for one person album: the cover image ID and path, plus the face rectangle and
     * image size used to build mFaceJson. The scale fields are treated as fractions of the image
     * width and height when makeZoomFaceJson converts them to pixels.
     */
    static class PeopleCover {
        private String mData;

        private int mMediaType;

        private float mScaleX;

        private float mScaleY;

        private float mScaleWidth;

        private float mScaleHeight;

        private int mWidth;

        private int mHeight;

        private String mId;

        /**
         * Read directly by the outer class. updateCoverInfo sets it only when its query returns a
         * row; queryCoverForSearch sets it whenever its query returns a cursor, even an empty one.
         */
        JSONObject mFaceJson;

        private String mGroupTag;

        private String mHash;

        private String mTagId;

        /**
         * Used by queryPeopleAlbum, which supplies the group tag for the first-item fallback and
         * the tag ID for the cover query.
         */
        PeopleCover(String groupTag, String hash, String tagId) {
            mGroupTag = groupTag;
            mHash = hash;
            mTagId = tagId;
        }

        /**
         * Used by the search path, which has only the media hash; group tag and tag ID stay null.
         */
        PeopleCover(String md5) {
            mHash = md5;
        }

        /**
         * When GalleryFaceUtils.isUglyFaceCover returns true for the album's scale_width and
         * scale_height, the group's first item replaces the cover-query result. The first row's
         * ID, path, media type, face rectangle and pixel size are then stored and mFaceJson built
         * from them; no row, a null cursor or an SQLiteException leaves mFaceJson null.
         */
        private void updateCoverInfo(float scaleWidth, float scaleHeight, Context context) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                GalleryLog.e(TAG, "updateCoverInfo: get ContentResolver failed");
                return;
            }
            Cursor cursor = null;
            try {
                boolean isUglyFaceCover = GalleryFaceUtils.isUglyFaceCover(scaleWidth,
                        scaleHeight);
                if (!isUglyFaceCover) {
                    cursor =
                            resolver.query(QUERY_PEOPLE_COVER_URI, null, null, new String[] {
                                    mHash, mTagId
                            }, null);
                } else {
                    cursor = getFirstAsCover(resolver);
                    GalleryLog.d(TAG, "updateCoverInfo: isUglyFaceCover branch");
                }
                if (cursor == null) {
                    GalleryLog.e(TAG, "updateCoverInfo: query failed! cursor is null!");
                    return;
                }
                if (cursor.moveToNext()) {
                    mId = cursor.getString(cursor.getColumnIndex("_id"));
                    mData = cursor.getString(cursor.getColumnIndex("_data"));
                    mMediaType =
                            cursor.getInt(cursor.getColumnIndex("media_type"));
                    mScaleX =
                            cursor.getFloat(cursor.getColumnIndex("scale_x"));
                    mScaleY =
                            cursor.getFloat(cursor.getColumnIndex("scale_y"));
                    mScaleWidth =
                            cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    mScaleHeight =
                            cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    mWidth = cursor.getInt(cursor.getColumnIndex("width"));
                    mHeight = cursor.getInt(cursor.getColumnIndex("height"));
                    mFaceJson = makeFaceJson();
                }
            } catch (SQLiteException e) {
                GalleryLog.e(TAG, "updateCoverInfo: query failed! SQLiteException");
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        /**
         * Queries the people-item URI with the "firstCover" selection and the group tag as both
         * selection arguments, the same two-argument shape discoverItem uses for people items.
         */
        private Cursor getFirstAsCover(ContentResolver resolver) {
            List<String> groupTags = new ArrayList<>(2);
            groupTags.add(0, mGroupTag);
            groupTags.add(1, mGroupTag);
            String[] groupTagArray = new String[groupTags.size()];
            groupTags.toArray(groupTagArray);
            return resolver.query(QUERY_PEOPLE_ITEM_URI, null, "firstCover", groupTagArray, null);
        }

        /**
         * Picks one of three shapes: media type 3 gets only coverType; a known pixel size gets a
         * type-2 crop in pixels from makeZoomFaceJson; otherwise a type-1 crop keeps the raw
         * fractions with right and bottom as start plus extent, so x 0.2 and width 0.3 give left
         * 0.2 and right 0.5.
         */
        private JSONObject makeFaceJson() {
            JSONObject jsonFaceTag = new JSONObject();
            try {
                if (mMediaType == 3) {
                    jsonFaceTag.put("coverType", mMediaType);
                } else {
                    if (mWidth > 0 && mHeight > 0) {
                        jsonFaceTag = makeZoomFaceJson();
                    } else {
                        JSONObject cropArea = new JSONObject();
                        cropArea.put("cropType", 1);
                        cropArea.put("left", mScaleX);
                        cropArea.put("top", mScaleY);
                        cropArea.put("right", mScaleX + mScaleWidth);
                        cropArea.put("bottom", mScaleY + mScaleHeight);
                        jsonFaceTag.put("cropArea", cropArea);
                    }
                }
            } catch (JSONException e) {
                GalleryLog.e(TAG, "makeFaceJson: Json generate failed! exception: "
                        + e.getMessage());
            }
            return jsonFaceTag;
        }

        /**
         * Grows the face rectangle into a square around it, then clamps it to the image. The side
         * is the longer face edge plus twice offset, where offset is 42.6% of that edge,
         * truncated. On a 1000x800 image with fractions x 0.25, y 0.2, width 0.2, height 0.2, the
         * face is 200x160 at 250,160, offset is 85, and the square runs from 165,55 to 535,425,
         * 370 pixels a side.
         */
        private JSONObject makeZoomFaceJson() throws JSONException {
            JSONObject jsonFaceTag;
            int left = Math.round(mScaleX * mWidth);
            int top = Math.round(mScaleY * mHeight);
            int width = Math.round(mScaleWidth * mWidth);
            int height = Math.round(mScaleHeight * mHeight);
            int right;
            int bottom;
            int shortOffset;
            if (width > height) {
                final float percent = 0.426f;
                int offset = (int) (width * percent);
                right = offset + width + left;
                bottom = (2 * offset + width + height) / 2 + top;
                left = left - offset;
                // Raising top by half the width-height difference centers the shorter face edge
                // inside the square.
                top = top - (offset + (width - height) / 2);
            } else {
                final float percent = 0.426f;
                int offset = (int) (height * percent);
                right = (2 * offset + width + height) / 2 + left;
                bottom = offset + height + top;
                left = left - (offset + (height - width) / 2);
                top = top - offset;
            }
            // Each edge is clamped separately, so a face near a border gets a rectangle instead of
            // a square; right and bottom stop at mWidth - 1 and mHeight - 1.
            if (left <= 0) {
                left = 0;
            }
            if (top <= 0) {
                top = 0;
            }
            if (right >= mWidth) {
                right = mWidth - 1;
            }
            if (bottom >= mHeight) {
                bottom = mHeight - 1;
            }
            // shortOffset and height are recomputed from the clamped edges, so the right and
            // bottom written below equal the clamped values.
            shortOffset = right - left;
            height = bottom - top;
            JSONObject cropArea = new JSONObject();
            cropArea.put("cropType", 2);
            cropArea.put("left", left);
            cropArea.put("top", top);
            cropArea.put("right", left + shortOffset);
            cropArea.put("bottom", top + height);
            jsonFaceTag = new JSONObject();
            jsonFaceTag.put("cropArea", cropArea);
            return jsonFaceTag;
        }

        /**
         * Cover lookup for a search album, keyed by the media hash and the searched name; copies
         * the face rectangle and pixel size from the first row, then builds mFaceJson. mId and
         * mData stay unset because the search album takes its cover from the index.
         */
        void queryCoverForSearch(String searchName, Context context) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                GalleryLog.e(TAG, "updateCoverInfo: get ContentResolver failed");
                return;
            }
            Cursor cursor = null;
            try {
                cursor =
                        resolver.query(QUERY_SEARCH_COVER_URI, null, null, new String[] {
                                mHash, searchName
                        }, null);
                if (cursor == null) {
                    GalleryLog.e(TAG, "queryCoverForSearch: query failed! cursor is null!");
                    return;
                }
                if (cursor.moveToNext()) {
                    mMediaType =
                            cursor.getInt(cursor.getColumnIndex("media_type"));
                    mScaleX =
                            cursor.getFloat(cursor.getColumnIndex("scale_x"));
                    mScaleY =
                            cursor.getFloat(cursor.getColumnIndex("scale_y"));
                    mScaleWidth =
                            cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    mScaleHeight =
                            cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    mWidth = cursor.getInt(cursor.getColumnIndex("width"));
                    mHeight = cursor.getInt(cursor.getColumnIndex("height"));
                }
            } catch (SQLiteException e) {
                GalleryLog.e(TAG, "queryCoverForSearch: query failed! SQLiteException");
                return;
            } finally {
                Utils.closeSilently(cursor);
            }
            // Reached only when a cursor came back without SQLiteException; with zero rows the
            // fields keep their defaults, which yields a type-1 crop of all zeros.
            mFaceJson = makeFaceJson();
        }
    }
}
