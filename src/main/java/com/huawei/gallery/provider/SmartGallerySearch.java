/*
 * Answers gallery search requests from a distributed search service through SearchServiceProxy,
 * turning its grouped recommendations and index hits into album rows or media cursors. The
 * constructor creates the proxy and starts connect(), which connects on a worker thread;
 * LocalConnectListener records the connection state that search() checks before any query. Each
 * query opens a SearchSession, sends JSON built by the buildXxxQuery helpers, pages or groups the
 * results, and ends the session on every path after it began. Matched media are resolved to local
 * IDs and rows in GalleryMedia through the content resolver.
 */
package com.huawei.gallery.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedFieldsAccessingObject;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.OdmfUtil;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;
import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.Recommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartGallerySearch {
    private static final String TAG = LogTags.getAppTag("SmartGallerySearch");

    private Context mContext;
    /**
     * Indexed by SmartGalleryProvider.Category ordinals in setAlbumInfo, so it needs an entry for
     * each of PEOPLE, LOCATION, TIME and THINGS.
     */
    private String[] mCategoryName;
    /**
     * Left null unless both the search feature and hardware search are supported; every query path
     * checks it first.
     */
    private SearchServiceProxy mSearchServiceProxy;

    /**
     * Written by the connection callbacks on the service side and read by search(); until
     * onConnect fires, search() returns null.
     */
    private boolean mIsDistributeConnect = false;

    private class LocalConnectListener implements ServiceConnectCallback {
        @Override
        public void onConnect() {
            GalleryLog.i(TAG, "onConnect");
            mIsDistributeConnect = true;
        }

        @Override
        public void onDisconnect() {
            GalleryLog.i(TAG, "onDisconnect");
            mIsDistributeConnect = false;
        }
    }

    /**
     * Runs the blocking proxy connect away from the caller's thread, with a listener that flips
     * mIsDistributeConnect.
     */
    private class DistributedConnectRunnable implements Runnable {
        @Override
        public void run() {
            if (mSearchServiceProxy == null) {
                GalleryLog.e(TAG, "SearchServiceProxy is null");
                return;
            }
            mSearchServiceProxy.connect(new LocalConnectListener());
        }
    }

    /**
     * Checks hardware search support again, so calling it when the proxy was never created only
     * starts a thread that logs and exits.
     */
    void connect() {
        if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
            GalleryLog.i(TAG, "start to connect");
            new Thread(new DistributedConnectRunnable()).start();
        }
    }

    /**
     * The proxy is created only when hardware search is supported, but SearchService is started
     * for any supported search feature.
     */
    SmartGallerySearch(Context context, String[] categoryName) {
        mContext = context;
        mCategoryName = categoryName;
        if (SearchFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()) {
            if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
                mSearchServiceProxy = new SearchServiceProxy(mContext);
                connect();
            }
            SearchService.startServiceDelay(mContext);
        }
    }

    /**
     * Returns null rather than an empty cursor while the distributed service is not yet connected;
     * without hardware search, the empty column-less cursor from oldIndexSearch is returned.
     */
    Cursor search(String keyword) {
        if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
            if (!mIsDistributeConnect) {
                GalleryLog.e(TAG, "Distribute not connected");
                return null;
            }
            return odmfSearch(keyword);
        }
        return oldIndexSearch(keyword);
    }

    /**
     * Resolves one album back to its media: OCR text uses a wildcard match and other fields an
     * exact match, fetched in pages of 50, then mapped to GalleryMedia rows.
     */
    Cursor searchItem(String fieldName, String fieldValue) {
        if (mSearchServiceProxy == null) {
            GalleryLog.e(TAG, "odmfSearch invalid search service proxy.");
            return null;
        }
        SearchSession searchSession = mSearchServiceProxy.beginSearch(
                "defaultGroup", mContext.getPackageName());
        if (searchSession == null) {
            GalleryLog.e(TAG, "odmfSearch invalid search session.");
            // The session is ended even when it is null, keeping the rule that every beginSearch
            // is paired with endSearch.
            mSearchServiceProxy.endSearch("defaultGroup",
                    mContext.getPackageName(), searchSession);
            return null;
        }

        List<IndexData> searchResult = new ArrayList<>();
        try {
            if ("d_ocr_text".equals(fieldName)) {
                batchSearch(searchResult, searchSession, buildSearchQuery(fieldName, fieldValue, true),
                        50);
            } else {
                batchSearch(searchResult, searchSession, buildSearchQuery(fieldName, fieldValue, false),
                        50);
            }
        } catch (JSONException e) {
            GalleryLog.e(TAG, "searchItem: buildSearchQuery failed");
            mSearchServiceProxy.endSearch("defaultGroup",
                    mContext.getPackageName(), searchSession);
            return null;
        }

        // The session is closed before the local database query, since only the collected
        // IndexData is needed from here on.
        mSearchServiceProxy.endSearch("defaultGroup",
                mContext.getPackageName(), searchSession);

        // Returning early also keeps getIdSequence from building an empty "()" list, which the IN
        // clause would not accept.
        if (ListUtil.isEmpty(searchResult)) {
            GalleryLog.e(TAG, "searchItem: search empty result");
            return null;
        }

        return querySearchItem(mContext.getContentResolver(), getIdSequence(searchResult));
    }

    /**
     * Builds an SQL list from each hit's d_id, for example keys mapping to 12, 15 and 40 give
     * "(12,15,40)".
     */
    private String getIdSequence(List<IndexData> searchResult) {
        StringBuilder builder = new StringBuilder("(");
        int size = searchResult.size();
        for (int i = 0; i < size; i++) {
            builder.append(DistributedSearchUtil.getIdFromOdmfKey(
                    searchResult.get(i).getAsString("d_id")));
            if (i != size - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Runs a grouped field search and a grouped month search, each capped at 20 groups, merges and
     * sorts them by count, then appends one OCR row at the end.
     */
    private Cursor odmfSearch(String keyword) {
        if (mSearchServiceProxy == null) {
            GalleryLog.e(TAG, "odmfSearch invalid search service proxy.");
            return null;
        }
        SearchSession searchSession = mSearchServiceProxy.beginSearch(
                "defaultGroup", mContext.getPackageName());
        if (searchSession == null) {
            GalleryLog.e(TAG, "odmfSearch invalid search session.");
            mSearchServiceProxy.endSearch("defaultGroup",
                    mContext.getPackageName(), searchSession);
            return null;
        }

        // Field search.
        List<Recommendation> searchResult = new ArrayList<>();
        List<Recommendation> results;
        try {
            // Groups on locations, people, tags and holidays; d_month is absent here and comes
            // only from the time search below.
            results = searchSession.groupSearch(buildOdmfQuery(keyword), 20);
        } catch (JSONException e) {
            GalleryLog.e(TAG, "buildOdmfQuery failed, JSONException");
            mSearchServiceProxy.endSearch("defaultGroup",
                    mContext.getPackageName(), searchSession);
            return null;
        }
        if (!ListUtil.isEmpty(results)) {
            searchResult.addAll(results);
        }

        // Time search.
        List<Recommendation> timeResults;
        try {
            timeResults = searchSession.groupSearch(buildTimeQuery(timeKeywordReplace(keyword)),
                    20);
        } catch (JSONException e) {
            GalleryLog.e(TAG, "buildTimeQuery failed, JSONException");
            mSearchServiceProxy.endSearch("defaultGroup",
                    mContext.getPackageName(), searchSession);
            return null;
        }
        if (!ListUtil.isEmpty(timeResults)) {
            searchResult.addAll(timeResults);
        }
        // Sorting happens before the OCR row is added, so the OCR row always comes last regardless
        // of its count.
        Collections.sort(searchResult, mSortComparator);

        MatrixCursor matrixCursor = new MatrixCursor(SmartGalleryProvider.ALBUM_PROJECTION, results.size());
        for (Recommendation recommendation : searchResult) {
            // Each recommendation costs one extra search for its cover; rows whose cover lookup
            // fails are dropped.
            SmartGalleryProvider.AlbumInfo albumInfo = setAlbumInfo(recommendation, searchSession);
            if (albumInfo != null) {
                matrixCursor.addRow(albumInfo.info2Obj(SmartGalleryProvider.ALBUM_PROJECTION));
            }
        }
        Object[] ocrMatrix = searchOcr(keyword, searchSession);
        if (ocrMatrix != null) {
            matrixCursor.addRow(ocrMatrix);
        }
        mSearchServiceProxy.endSearch("defaultGroup",
                mContext.getPackageName(), searchSession);
        return matrixCursor;
    }

    /**
     * Builds a single album row for all images whose OCR text contains the keyword, using the
     * first hit as cover and the total hit count as capacity.
     */
    private Object[] searchOcr(String keyword, SearchSession searchSession) {
        // Search for images whose OCR text contains the given keyword.
        List<IndexData> searchResult = new ArrayList<>();
        try {
            batchSearch(searchResult, searchSession, buildSearchQuery("d_ocr_text",
                    keyword, true), 50);
        } catch (JSONException e) {
            GalleryLog.e(TAG, "searchOcr: buildSearchQuery failed");
            return null;
        }
        if (ListUtil.isEmpty(searchResult)) {
            GalleryLog.e(TAG, "searchOcr: search empty result");
            return null;
        }

        // Uses the same "field|value" form as setAlbumInfo, pairing the field name and value that
        // searchItem takes.
        String albumID = "d_ocr_text" + "|" + keyword;
        IndexData indexData = searchResult.get(0);
        int mediaID = DistributedSearchUtil.getIdFromOdmfKey(
                indexData.getAsString("d_id"));
        String coverID = fetchLocalMediaId(mediaID);
        String coverData = indexData.getAsString("d_file_path");
        JSONObject ocrJson;
        try {
            ocrJson = new JSONObject();
            ocrJson.put("ocr", true);
        } catch (JSONException e) {
            GalleryLog.d(TAG, "make ocrJson failed, exception: " + e.getMessage());
            return null;
        }
        // Values follow the key order set in setAlbumInfo (category ID and name, album ID, name,
        // capacity, cover ID, cover data, tag); MatrixCursor.addRow needs exactly as many values
        // as ALBUM_PROJECTION has columns.
        return new Object[]{
                "9",
                "OCR", albumID, keyword, String.valueOf(searchResult.size()),
                coverID, coverData, ocrJson.toString()
        };
    }

    /**
     * Maps a recommendation's field to a category, then takes the first exact-match hit as the
     * album cover; an unknown field still yields an album with empty category values.
     */
    private SmartGalleryProvider.AlbumInfo setAlbumInfo(Recommendation recommendation, SearchSession searchSession) {
        String fieldName = recommendation.getField();
        String fieldValue = recommendation.getValue();

        String coverID;
        String coverData;
        String categoryId = "";
        String categoryName = "";
        String albumTag;

        switch (fieldName) {
            case "d_people_name":
                categoryId = String.valueOf(SmartGalleryProvider.Category.PEOPLE.ordinal());
                categoryName = mCategoryName[SmartGalleryProvider.Category.PEOPLE.ordinal()];
                break;
            case "d_local_locality":
                // fall through
            case "d_local_sub_locality":
                // fall through
            case "d_local_thoroughfare":
                categoryId = String.valueOf(SmartGalleryProvider.Category.LOCATION.ordinal());
                categoryName = mCategoryName[SmartGalleryProvider.Category.LOCATION.ordinal()];
                break;
            case "d_month":
                // fall through
            case "d_holiday":
                categoryId = String.valueOf(SmartGalleryProvider.Category.TIME.ordinal());
                categoryName = mCategoryName[SmartGalleryProvider.Category.TIME.ordinal()];
                break;
            case "d_tag_type":
                // fall through
            case "d_tag_name":
                categoryId = String.valueOf(SmartGalleryProvider.Category.THINGS.ordinal());
                categoryName = mCategoryName[SmartGalleryProvider.Category.THINGS.ordinal()];
                break;
            default:
                GalleryLog.d(TAG, "wrong fieldName = " + fieldName);
                break;
        }

        List<IndexData> searchResult;
        try {
            // Offset 0 with limit 1 fetches only the cover hit; the album size comes from the
            // recommendation count instead.
            searchResult = searchSession.search(buildSearchQuery(fieldName, fieldValue, false),
                    0, 1);
        } catch (JSONException e) {
            GalleryLog.e(TAG, "setAlbumInfo: buildSearchQuery failed");
            return null;
        }
        if (ListUtil.isEmpty(searchResult)) {
            GalleryLog.e(TAG, "setAlbumInfo: search empty result");
            return null;
        }

        IndexData indexData = searchResult.get(0);
        int mediaID = DistributedSearchUtil.getIdFromOdmfKey(
                indexData.getAsString("d_id"));
        // May be null when the media has no local row; the value is stored unchanged.
        coverID = fetchLocalMediaId(mediaID);
        coverData = indexData.getAsString("d_file_path");
        albumTag = makeAlbumTag(indexData, fieldName);

        SmartGalleryProvider.AlbumInfo albumInfo = new SmartGalleryProvider.AlbumInfo();
        albumInfo.setValue("categoryID", categoryId);
        albumInfo.setValue("categoryName", categoryName);
        albumInfo.setValue("albumID", fieldName + "|" + fieldValue);
        albumInfo.setValue("albumName", fieldValue);
        albumInfo.setValue("albumCapacity", Long.toString(recommendation.getCount()));
        albumInfo.setValue("coverID", coverID);
        albumInfo.setValue("coverData", coverData);
        albumInfo.setValue("albumTag", albumTag);

        return albumInfo;
    }

    /**
     * People albums carry the face JSON from PeopleCover, media of type 3 carry {"coverType":3},
     * and all others have a null tag.
     */
    private String makeAlbumTag(IndexData indexData, String fieldName) {
        String albumTag = null;
        if ("d_people_name".equals(fieldName)) {
            SmartGalleryProvider.PeopleCover peopleCover = new SmartGalleryProvider.PeopleCover(
                    indexData.getAsString("d_hash"));
            peopleCover.queryCoverForSearch(
                    indexData.getAsString("d_people_name"), mContext);
            if (peopleCover.mFaceJson != null) {
                albumTag = peopleCover.mFaceJson.toString();
            }
        } else if (indexData.getAsInteger("d_media_type") == 3) {
            JSONObject videoJson = new JSONObject();
            try {
                videoJson.put("coverType", 3);
                albumTag = videoJson.toString();
            } catch (JSONException e) {
                GalleryLog.e(TAG, "setAlbumInfo: make video Json failed");
                return null;
            }
        }
        return albumTag;
    }

    private static Cursor oldIndexSearch(String keyword) {
        return new MatrixCursor(new String[]{});
    }

    /**
     * Produces {"query":{"<trimmed
     * keyword>":[fields...]},"groupFieldList":[...],"filterCondition":...}, searching the keyword
     * across the distributed field list and grouping hits by the listed fields.
     */
    private static String buildOdmfQuery(String keyword) throws JSONException {
        List<String> valueList = DistributedFieldsAccessingObject.getDistributedMixAllValueList();

        JSONObject rootJsonObj = new JSONObject();
        JSONObject query = new JSONObject();
        query.put(keyword.trim(), new JSONArray(valueList));
        rootJsonObj.put("query", query);

        List<String> groupFieldList = new ArrayList<>();
        groupFieldList.add("d_local_locality");
        groupFieldList.add("d_local_sub_locality");
        groupFieldList.add("d_local_thoroughfare");
        groupFieldList.add("d_people_name");
        groupFieldList.add("d_tag_name");
        groupFieldList.add("d_tag_type");
        groupFieldList.add("d_holiday");
        rootJsonObj.put("groupFieldList", new JSONArray(groupFieldList));

        rootJsonObj.put("filterCondition", OdmfUtil.getStableFilterCondition());
        return rootJsonObj.toString();
    }

    /**
     * For example ("d_tag_name", "cat", true) gives {"filter":{"*cat*":["d_tag_name"]},...} with
     * the shared filter condition and order; false keeps "cat" as an exact value.
     */
    private static String buildSearchQuery(String fieldName, String fieldValue, boolean fuzzySearch)
            throws JSONException {
        JSONObject filterRoot = new JSONObject();
        JSONObject searchRoot = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(fieldName);
        if (fuzzySearch) {
            filterRoot.put("*" + fieldValue + "*", array);
        } else {
            filterRoot.put(fieldValue, array);
        }
        searchRoot.put("filter", filterRoot);
        searchRoot.put("filterCondition", OdmfUtil.getStableFilterCondition());
        searchRoot.put("orderBy", OdmfUtil.getOdmfOrder());
        return searchRoot.toString();
    }

    /**
     * Same shape as buildOdmfQuery but grouped only by d_month, so matches come back as month
     * groups.
     */
    private static String buildTimeQuery(String timeKeyword) throws JSONException {
        List<String> fieldValueList = DistributedFieldsAccessingObject.getDistributedMixAllValueList();

        JSONObject rootJsonObj = new JSONObject();
        JSONObject query = new JSONObject();
        query.put(timeKeyword.trim(), new JSONArray(fieldValueList));
        rootJsonObj.put("query", query);

        List<String> groupFieldList = new ArrayList<>();
        groupFieldList.add("d_month");
        rootJsonObj.put("groupFieldList", new JSONArray(groupFieldList));
        rootJsonObj.put("filterCondition", OdmfUtil.getStableFilterCondition());
        return rootJsonObj.toString();
    }

    private String timeKeywordReplace(String timeKeyword) {
        Pattern pattern = Pattern.compile("^(\\d{1,2})\u6708$");
        Matcher matcher = pattern.matcher(timeKeyword.trim());
        if (matcher.find()) {
            String monthKeyword = matcher.group(1);
            if (monthKeyword.length() == 1) {
                return ".0" + monthKeyword;
            } else {
                return "." + monthKeyword;
            }
        } else {
            // The last step pads a single trailing month digit: in the replacement "\0" is a
            // literal zero, so "2020.3" becomes "2020.03", and "202003" becomes "2020.03" through
            // the fourth step.
            return timeKeyword.trim().replaceAll("(\\d+)(\u6708)$", "$1")
                    .replaceAll("(\\d+)(\u5e74)$", "$1")
                    .replaceAll("(\\d+)(\u5e74)(\\d+)", "$1.$3")
                    .replaceAll("(\\d{4})(\\d+)", "$1.$2")
                    .replaceAll("(\\d+\\.)(\\d)$", "$1\\0$2");
        }
    }

    /**
     * Returns null when there is no resolver, no matching row, or an SQLiteException; the cursor
     * is closed in every case.
     */
    private String fetchLocalMediaId(int id) {
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            GalleryLog.e(TAG, "fetchLocalMediaId: get contentResolver failed");
            return null;
        }
        String localMediaId = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, new String[]{"local_media_id"},
                    "_id = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToNext()) {
                localMediaId = cursor.getString(0);
            }
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "fetchLocalMediaId: SQLiteException");
        } finally {
            Utils.closeSilently(cursor);
        }
        return localMediaId;
    }

    /**
     * The ID list is inlined into the selection because an IN list has a variable length; rows
     * with local_media_id of -1 are excluded, and local_media_id is exposed as _id.
     */
    private Cursor querySearchItem(ContentResolver resolver, String localMediaIds) {
        String[] projection = {"local_media_id AS _id",
                "_data",
                "mime_type",
                "date_modified",
                "datetaken",
                "latitude",
                "longitude"};

        String selection = "_id IN "
                + localMediaIds + " AND local_media_id != -1";
        try {
            return resolver.query(GalleryMedia.URI, projection, selection, null,
                    "showDateToken DESC, _id DESC");
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "querySearchItem: query failed! SQLiteException");
            return null;
        }
    }

    /**
     * Orders recommendations by count, largest first.
     */
    private Comparator<Recommendation> mSortComparator = new Comparator<Recommendation>() {
        @Override
        public int compare(Recommendation o1, Recommendation o2) {
            return (int) (o2.getCount() - o1.getCount());
        }
    };

    /**
     * search index data and save result to result list, batch search for limit count limit
     *
     * @param intResult   : result list
     * @param searchSession : searchSession which search
     * @param query       : query instance
     * @param limitCount  : limit count limit
     */
    private void batchSearch(List<IndexData> intResult, SearchSession searchSession,
                             String query, int limitCount) {
        // Fetches pages until one comes back empty or shorter than the limit; with 120 hits and a
        // limit of 50, pages of 50, 50 and 20 are taken and offset ends at 150.
        int offset = 0;
        List<IndexData> indexData;
        do {
            indexData = searchSession.search(query, offset, limitCount);
            // Covers the case where the total is an exact multiple of the limit: with 100 hits, a
            // third empty page ends the loop.
            if (ListUtil.isEmpty(indexData)) {
                GalleryLog.d(TAG, "batchSearch: search result is empty");
                break;
            }
            intResult.addAll(indexData);
            offset += limitCount;
        } while (indexData.size() == limitCount);
        GalleryLog.d(TAG, "batchSearch: start = " + offset
                + ", last size = " + ListUtil.size(indexData)
                + ", total size = " + intResult.size());
    }
}
