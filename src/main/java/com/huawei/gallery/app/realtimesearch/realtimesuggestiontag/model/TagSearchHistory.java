/*
 * Singleton that holds the chips of a tag search: a committed history list, a pending extra list,
 * and the device the user picked. Chips are appended or removed one by one, or moved from the
 * extra list into the history by mergeExtraToHistory. From these chips the class builds either a
 * Lucene BooleanQuery for local search or a JSON request for distributed search. The JSON request
 * has filter, query, date range, filterCondition, groupFieldList, orderBy and deviceIdList parts.
 * Changes to the history list hold the instance monitor, while the extra list and device fields
 * are swapped by reference without locking.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedFieldsAccessingObject;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.OdmfUtil;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearchHistory {
    private static final String TAG = LogTags.getAppTag(TagSearchHistory.class.getSimpleName());
    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static TagSearchHistory sInstance;
    /**
     * Committed chips in the order they were added. The capacity of 10 is only an initial size,
     * not a limit. getSearchHistoryList hands out this live list itself.
     */
    private List<SingleChipSearchInfo> mSearchHistory = new ArrayList<SingleChipSearchInfo>(10);
    /**
     * Pending chips, null until updateExtraSearchChip stores a caller's list by reference.
     * mergeExtraToHistory later empties that same list object.
     */
    private List<SingleChipSearchInfo> mExtraSearchList;
    /**
     * Device id read by getCurrentDeviceQuery and getCurrentDeviceGroupQuery. When it is null or
     * empty, those queries carry no deviceIdList.
     */
    private String mCurrentClickDevice;
    private String mCurrentDeviceName;

    public static synchronized TagSearchHistory getInstance() {
        if (sInstance == null) {
            sInstance = new TagSearchHistory();
        }
        return sInstance;
    }

    public void append(SingleChipSearchInfo searchInfo) {
        // Null chips and chips that report isError are dropped with a log line and never enter the
        // history.
        if (searchInfo == null || searchInfo.isError()) {
            GalleryLog.d(TAG, "TagSearchHistory append single search info error, invalid input.");
            return;
        }
        synchronized (this) {
            mSearchHistory.add(searchInfo);
        }
    }

    /**
     * Removes only the first chip whose external text equals the argument. Any later duplicates
     * stay.
     */
    public void removeDisplayTagText(String displayTagText) {
        if (TextUtils.isEmpty(displayTagText)) {
            GalleryLog.d(TAG, "removeDisplayTagText empty tagText.");
            return;
        }
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                if (displayTagText.equals(mSearchHistory.get(i).getExternalText())) {
                    mSearchHistory.remove(i);
                    // The break is required: after remove the list shrinks, so the cached size
                    // would run past its end.
                    break;
                }
            }
        }
    }

    public void removeLastSearchHistory() {
        synchronized (this) {
            // Removing from an empty history is a logged no-op rather than an index error.
            if (ListUtil.isEmpty(mSearchHistory)) {
                GalleryLog.d(TAG, "removeLastSearchHistory stop, empty search history.");
                return;
            }

            mSearchHistory.remove(mSearchHistory.size() - 1);
        }
    }

    public String getExternalTextIn(int index) {
        synchronized (this) {
            // Returns null instead of throwing for a bad index, e.g. index 3 when the history
            // holds 3 chips.
            return indexOutOfRange(mSearchHistory, index) ? null : mSearchHistory.get(index).getExternalText();
        }
    }

    public int size() {
        return isEmpty() ? 0 : mSearchHistory.size();
    }

    /**
     * True only when the history is empty and the extra list is null or empty.
     */
    public boolean isTotalEmpty() {
        return ListUtil.isEmpty(mSearchHistory) && ListUtil.isEmpty(mExtraSearchList);
    }

    public boolean isEmpty() {
        return ListUtil.isEmpty(mSearchHistory);
    }

    public void clear() {
        synchronized (this) {
            mSearchHistory.clear();
        }
        // Sets the extra list to null rather than clearing it, so a list the caller passed in
        // stays intact.
        clearExtraSearchText();
    }

    /**
     * Builds a distributed request string from the history plus one free-text term. History chips
     * become a wildcarded "filter", and extraQuery becomes an unwildcarded "query" over the
     * mix_all_value field. Unlike getDistributeQueryJson, it adds no d_date, groupFieldList or
     * orderBy, and ignores mExtraSearchList.
     */
    public String getDistributeExtraQuery(String extraQuery) {
        JSONObject resultJson = new JSONObject();
        List<SingleChipSearchInfo> totalSearchList;
        synchronized (this) {
            // The history is copied under the lock so the JSON can be built outside it while other
            // threads add chips.
            totalSearchList = new ArrayList<SingleChipSearchInfo>(mSearchHistory);
        }

        JSONObject filterJson = getJsonObject(totalSearchList, true);
        // A single chip built from extraQuery, restricted to the mix_all_value field, stands in
        // for the free text.
        JSONObject queryJson = getJsonObject(ListUtil.createArrayList(new SingleChipSearchInfo(
                extraQuery, extraQuery, null, true, ListUtil.createArrayList("mix_all_value"))), false);
        try {
            if (filterJson != null) {
                resultJson.put("filter", filterJson);
            }

            JSONArray odmfFilter = OdmfUtil.getStableFilterCondition();
            if (odmfFilter != null) {
                resultJson.put("filterCondition", odmfFilter);
            }

            if (queryJson != null) {
                GalleryLog.d(TAG, "queryJsonObject not null:" + queryJson.toString());
                resultJson.put("query", queryJson);
            }
        } catch (JSONException exception) {
            GalleryLog.d(TAG, "getDistributeBaseQueryJson json exception.");
        }
        return resultJson.toString();
    }

    /**
     * Writes a d_date object with lower and upper taken from the first chip that has a date time.
     * Later date chips are ignored because of the break. If putting one chip's range fails, the
     * loop goes on to the next dated chip. The passed object is changed and returned.
     */
    private JSONObject getDateTimeJson(JSONObject resultJson, List<SingleChipSearchInfo> totalSearchList) {
        int size = ListUtil.size(totalSearchList);
        for (int i = 0; i < size; i++) {
            GalleryLog.d(TAG, "getDateTime not null!");
            JSONObject rangeJson;
            SingleChipSearchInfo searchInfo = totalSearchList.get(i);
            if (searchInfo.getDateTime() != null) {
                try {
                    rangeJson = new JSONObject();
                    rangeJson.put("lower", searchInfo.getDateTime().getStartDate());
                    rangeJson.put("upper", searchInfo.getDateTime().getEndDate());
                    resultJson.put("d_date", rangeJson);
                    break;
                } catch (JSONException e) {
                    GalleryLog.d(TAG, "range put exception:" + e.toString());
                }
            }
        }

        return resultJson;
    }

    /**
     * Assembles the full distributed request. The history yields the wildcarded filter, the extra
     * list yields the unwildcarded query, and both lists together yield the date range. Date chips
     * never reach filter or query because getJsonObject skips them. Fixed grouping fields and ODMF
     * ordering are appended at the end.
     */
    public JSONObject getDistributeQueryJson(String filterKey, String filterValue) {
        List<SingleChipSearchInfo> totalSearchList;
        synchronized (this) {
            totalSearchList = new ArrayList<SingleChipSearchInfo>(mSearchHistory);
        }

        JSONObject resultJson = new JSONObject();
        JSONObject filterJson = getJsonObject(totalSearchList, true);
        JSONObject queryJson = getJsonObject(mExtraSearchList, false);

        // History comes first in the combined list, so a dated history chip wins over a dated
        // extra chip in getDateTimeJson.
        List<SingleChipSearchInfo> totalSearchList1 = new ArrayList<SingleChipSearchInfo>(
                ListUtil.size(totalSearchList) + ListUtil.size(mExtraSearchList));
        if (!ListUtil.isEmpty(totalSearchList)) {
            totalSearchList1.addAll(totalSearchList);
        }

        if (!ListUtil.isEmpty(mExtraSearchList)) {
            totalSearchList1.addAll(mExtraSearchList);
        }

        resultJson = getDateTimeJson(resultJson, totalSearchList1);

        try {
            // An extra filter entry is added only when both arguments are non-empty. It maps
            // filterValue to [filterKey], the same shape as chip entries. For example,
            // ("d_date_day_mode", "day") adds "day": ["d_date_day_mode"]. A filter object is
            // created if the history produced none, and a chip with the same text is overwritten.
            if (!TextUtils.isEmpty(filterKey) && !TextUtils.isEmpty(filterValue)) {
                filterJson = filterJson != null ? filterJson : new JSONObject();
                filterJson.put(filterValue, new JSONArray(ListUtil.createArrayList(filterKey)));
            }

            if (filterJson != null) {
                resultJson.put("filter", filterJson);
            }

            JSONArray staticFilterArray = OdmfUtil.getStableFilterCondition();
            if (staticFilterArray != null) {
                resultJson.put("filterCondition", staticFilterArray);
            }

            if (queryJson != null) {
                GalleryLog.d(TAG, "queryJsonObject not null:" + queryJson.toString());
                resultJson.put("query", queryJson);
            }

            // Fields the distributed side is asked to group results by. These are sent with every
            // request built here.
            List<String> groupFieldList = new ArrayList<String>();
            groupFieldList.add("d_local_country_name");
            groupFieldList.add("d_local_admin_area");
            groupFieldList.add("d_local_locality");
            groupFieldList.add("d_local_sub_locality");
            groupFieldList.add("d_local_thoroughfare");
            groupFieldList.add("d_local_feature_name");
            groupFieldList.add("d_people_name");
            groupFieldList.add("d_tag_name");
            groupFieldList.add("d_tag_type");
            groupFieldList.add("d_holiday");
            groupFieldList.add("d_year");
            groupFieldList.add("d_month");
            groupFieldList.add("d_ocr_text");
            groupFieldList.add("d_shooting_mode");
            resultJson.put("groupFieldList", new JSONArray(groupFieldList));
            resultJson.put("orderBy", OdmfUtil.getOdmfOrder());
            GalleryLog.d(TAG, "inner result:" + resultJson.toString());
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getDistributeQueryJson JSONException exception:" + e.toString());
        }
        return resultJson;
    }

    /**
     * Request aimed at every known device. Returns "" when no device JSON can be built or the put
     * fails, so callers must treat "" as no query.
     */
    public String getDistributedQuery() {
        JSONObject resultJson = getDistributeQueryJson(null, null);
        try {
            Optional<JSONObject> deviceJson = DistributedSearchUtil.getDeviceJsonObject(DistributeSearchOutterUtil
                .getTotalDeviceIdList());
            if (!deviceJson.isPresent()) {
                GalleryLog.d(TAG, "getDistributedQuery get devceId not present.");
                return "";
            }

            resultJson.put("deviceIdList", deviceJson.get());
            return resultJson.toString();
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getDistributedQuery exception:" + e.toString());
            return "";
        }
    }

    public String getCurrentDeviceQuery() {
        // With no selected device this yields a request without deviceIdList.
        return getSpecificDeviceQuery(mCurrentClickDevice);
    }

    public String getCurrentDeviceGroupQuery(String moduleName) {
        // An empty module name yields "" before any JSON work.
        if (TextUtils.isEmpty(moduleName)) {
            return "";
        }

        // moduleName becomes the filter key for d_date_day_mode, restricting the request to that
        // grouping.
        JSONObject resultJson = getDistributeQueryJson("d_date_day_mode", moduleName);
        GalleryLog.d(TAG, "getSpecificDeviceQuery json:" + resultJson.toString());
        try {
            if (!TextUtils.isEmpty(mCurrentClickDevice)) {
                Optional<JSONObject> deviceJson = DistributedSearchUtil.getDeviceJsonObject(ListUtil.createArrayList(
                    mCurrentClickDevice));
                if (!deviceJson.isPresent()) {
                    GalleryLog.d(TAG, "getSpecificDeviceQuery invalid json, deviceId:" + mCurrentClickDevice);
                    return "";
                }

                resultJson.put("deviceIdList", deviceJson.get());
            }
            return resultJson.toString();
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getCurrentDeviceGroupQuery exception:" + e.toString());
            return "";
        }
    }

    /**
     * With an empty deviceId the base request is returned unchanged. With a deviceId whose JSON
     * cannot be built, "" is returned.
     */
    public String getSpecificDeviceQuery(String deviceId) {
        JSONObject resultJson = getDistributeQueryJson(null, null);
        GalleryLog.d(TAG, "getSpecificDeviceQuery json:" + resultJson.toString());
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                Optional<JSONObject> deviceJson = DistributedSearchUtil.getDeviceJsonObject(ListUtil.createArrayList(
                    deviceId));
                if (!deviceJson.isPresent()) {
                    GalleryLog.d(TAG, "getSpecificDeviceQuery invalid json, deviceId:" + deviceId);
                    return "";
                }

                resultJson.put("deviceIdList", deviceJson.get());
            }
            return resultJson.toString();
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getDistributedQuery exception:" + e.toString());
            return "";
        }
    }

    /**
     * ANDs the history query and the extra query. The SearchTools append query is added only when
     * at least one of them exists. Returns null when both are null, so callers can tell that there
     * is nothing to search.
     */
    public Query getTotalQuery() {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        boolean hasAppendQuery = false;

        Query baseQuery = getBaseQuery();
        Query extraQuery = getExtraQuery();
        if (baseQuery != null) {
            builder.add(baseQuery, BooleanClause.Occur.MUST);
            hasAppendQuery = true;
        }

        if (extraQuery != null) {
            builder.add(extraQuery, BooleanClause.Occur.MUST);
            hasAppendQuery = true;
        }

        if (hasAppendQuery) {
            builder.add((BooleanQuery) SearchTools.getAppendQuery(), BooleanClause.Occur.MUST);
        }
        return hasAppendQuery ? builder.build() : null;
    }

    /**
     * Returns null for an empty history. Otherwise it returns a BooleanQuery that ANDs every
     * non-null chip query. This can be a BooleanQuery with no clauses when no chip has a query.
     */
    public Query getBaseQuery() {
        // The emptiness check runs outside the lock. The loop below re-reads the size under the
        // lock.
        if (isEmpty()) {
            return null;
        }

        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                Query query = mSearchHistory.get(i).getQuery();
                if (query != null) {
                    builder.add(query, BooleanClause.Occur.MUST);
                }
            }
        }
        return builder.build();
    }
    /**
     * No trim.
     * 
     * @return External search text list
     */
    public List<String> getExternalTextHistory() {
        // A new list is filled under the lock, so callers may change it freely. Null external
        // texts are kept as null entries.
        List<String> list = new ArrayList<String>();
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                list.add(mSearchHistory.get(i).getExternalText());
            }
        }

        return list;
    }

    /**
     * @return Search tag list.
     */
    public List<String> getTagTextHistory() {
        // Inner texts in history order, built under the lock into a new list.
        List<String> list = new ArrayList<String>();
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                list.add(mSearchHistory.get(i).getInnerText());
            }
        }

        return list;
    }

    /**
     * One field list per history chip, in the same order as getTagTextHistory.
     */
    public List<List<String>> getTagFieldHistory() {
        List<List<String>> list = new ArrayList<List<String>>();
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                list.add(mSearchHistory.get(i).getSearchFieldList());
            }
        }

        return list;
    }

    /**
     * Appends the pending chips to the history in their order, then empties the pending list. A
     * second call then does nothing.
     */
    public void mergeExtraToHistory() {
        if (ListUtil.isEmpty(mExtraSearchList)) {
            GalleryLog.d(TAG, "mergeExtraToHistory stop, invalid extraSearchList.");
            return;
        }
        synchronized (this) {
            for (SingleChipSearchInfo searchInfo : mExtraSearchList) {
                mSearchHistory.add(searchInfo);
            }
        }
        // The clear runs outside the lock and empties the caller's list object, leaving
        // mExtraSearchList empty rather than null.
        mExtraSearchList.clear();
    }

    public List<SingleChipSearchInfo> getSearchHistoryList() {
        // The live list is returned, so callers that change it bypass the instance lock.
        return mSearchHistory;
    }

    public List<SingleChipSearchInfo> getExtraSearchList() {
        return mExtraSearchList;
    }

    /**
     * Joins the non-empty external texts with single spaces and trims the result. For example,
     * "beach", "" and "cat" give "beach cat".
     */
    public String getExtraSearchText() {
        if (ListUtil.isEmpty(mExtraSearchList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (SingleChipSearchInfo searchInfo : mExtraSearchList) {
            if (!TextUtils.isEmpty(searchInfo.getExternalText())) {
                sb.append("" + searchInfo.getExternalText()).append(" ");
            }
        }
        return sb.toString().trim();
    }

    public String getHistorySearchText() {
        // The emptiness check runs outside the lock, and the join itself runs under it.
        if (ListUtil.isEmpty(mSearchHistory)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            for (SingleChipSearchInfo searchInfo : mSearchHistory) {
                if (!TextUtils.isEmpty(searchInfo.getExternalText())) {
                    sb.append("" + searchInfo.getExternalText()).append(" ");
                }
            }
        }
        return sb.toString().trim();
    }

    public void updateExtraSearchChip(List<SingleChipSearchInfo> searchInfoList) {
        // Stores the reference as given, and null clears the pending chips. getExtraQuery and
        // getJsonObject then read this list without locking.
        mExtraSearchList = searchInfoList;
    }

    public void clearExtraSearchText() {
        updateExtraSearchChip(null);
    }

    public String getCurrentDevice() {
        return mCurrentClickDevice;
    }

    public void setCurrentClickDevice(String deviceId) {
        mCurrentClickDevice = deviceId;
    }

    public String getCurrentDeviceName() {
        return mCurrentDeviceName;
    }

    public void setCurrentDeviceName(String displayName) {
        mCurrentDeviceName = displayName;
    }

    @Override
    public String toString() {
        // Each inner text is followed by a space, so "cat" and "dog" give "cat dog " with a
        // trailing space. A null inner text appears as "null".
        if (ListUtil.isEmpty(mSearchHistory)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            int size = mSearchHistory.size();
            for (int i = 0; i < size; i++) {
                sb.append(mSearchHistory.get(i).getInnerText()).append(" ");
            }
        }
        return sb.toString();
    }

    public String getMergeString() {
        // The trailing space from toString separates the two parts. For example, "cat dog " plus
        // "beach" gives "cat dog beach". With an empty history only the extra text remains.
        return toString() + getExtraSearchText();
    }

    /**
     * Query generated by the extra search list.
     * 
     * @return Appended search query, or null if the extra list adds none.
     */
    private Query getExtraQuery() {
        // Set only when some chip supplies a query. This keeps a list of query-less chips from
        // producing a BooleanQuery with no clauses.
        boolean hasAppendQuery = false;
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        if (!ListUtil.isEmpty(mExtraSearchList)) {
            int size = mExtraSearchList.size();
            for (int i = 0; i < size; i++) {
                Query query = mExtraSearchList.get(i).getQuery();
                if (query != null) {
                    builder.add(query, BooleanClause.Occur.MUST);
                    hasAppendQuery = true;
                }
            }
        }

        return hasAppendQuery ? builder.build() : null;
    }

    /**
     * True for a null or empty list, so get is never reached with a bad position.
     */
    private boolean indexOutOfRange(List<?> targetList, int position) {
        return ListUtil.isEmpty(targetList) || position < 0 || position >= targetList.size();
    }

    /**
     * Maps each chip's inner text to a JSON array of distributed field names. Chips with a date
     * time or blank text are skipped. Returns null only for a null or empty list, and an empty
     * object when every chip was skipped. Two chips with the same key leave only the later entry.
     */
    private JSONObject getJsonObject(List<SingleChipSearchInfo> searchInfoList, boolean needWildcard) {
        if (ListUtil.isEmpty(searchInfoList)) {
            GalleryLog.d(TAG, "getJsonObject invalid infoList.");
            return null;
        }

        JSONObject resultJson = new JSONObject();
        int size = searchInfoList.size();
        for (int i = 0; i < size; i++) {
            SingleChipSearchInfo searchInfo = searchInfoList.get(i);
            if (searchInfo.getDateTime() != null) {
                continue;
            }

            String key = searchInfo.getInnerText();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                continue;
            }

            if (needWildcard && searchInfo.needWildcard()) {
                // Wildcards apply only when both the caller and the chip ask for them, e.g. "cat"
                // becomes "*cat*".
                key = "*" + key + "*";
            }
            GalleryLog.d(TAG, "searchText1:" + key);
            try {
                List<String> fieldList = searchInfo.getSearchFieldList();
                List<String> distributedFieldList = new ArrayList<String>(fieldList.size());
                int fieldListSize = fieldList.size();
                for (int j = 0; j < fieldListSize; j++) {
                    // A mix_all_value field replaces whatever was gathered so far with the full
                    // distributed mix list and stops the scan. Fields after it are never examined.
                    if ("mix_all_value".equals(fieldList.get(j))) {
                        distributedFieldList = DistributedFieldsAccessingObject.getDistributedMixAllValueList();
                        break;
                    } else {
                        String distributedValue = DistributedFieldsAccessingObject.getDistributeFromLocal(fieldList
                            .get(j));
                        // Local fields with no distributed mapping are dropped, so a chip can end
                        // up with an empty array.
                        if (!TextUtils.isEmpty(distributedValue)) {
                            distributedFieldList.add(distributedValue);
                        }
                    }
                }
                GalleryLog.d(TAG, "searchText3:" + key + " distributedFieldListSize:" + ListUtil
                    .size(distributedFieldList));
                resultJson.put(key, new JSONArray(distributedFieldList));
            } catch (JSONException exception) {
                GalleryLog.d(TAG, "index:" + i + " json exception:" + exception.toString());
            }
        }

        GalleryLog.d(TAG, "result json:" + resultJson.toString());
        return resultJson;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private TagSearchHistory() {
    }
}
