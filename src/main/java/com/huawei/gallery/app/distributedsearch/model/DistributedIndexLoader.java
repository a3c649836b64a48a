/*
 * Loads the data that search suggestions draw on from a distributed search service session.
 * beginLoad opens a session and fills the time-period list and cover-item map with one query per
 * known time period. It then runs a single cover search for the top 15 values of four fields,
 * stores each field's values in its own list and ends the session. The getters only return what
 * the last beginLoad stored, so it must run first; until then the field lists are null.
 */
package com.huawei.gallery.app.distributedsearch.model;

import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.data.DistributedSearchMediaSource;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SearchDateTime;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.OdmfUtil;
import com.huawei.gallery.search.model.ObjectMapper;
import com.huawei.gallery.search.service.IndexLoader;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.Recommendation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributedIndexLoader implements IndexLoader {

    private static final String TAG =
            LogTags.getDistributeSearchTag("DistributedIndexLoader");

    /**
     * Maps string resource ids for relative periods to the index field each one is queried on.
     * Last year and this year both query d_year, and they differ only in the date range
     * SearchTools resolves for each name.
     */
    private static final ObjectMapper<Integer, String> TIME_PERIOD_FIELD_MAPPER =
            new ObjectMapper<Integer, String>() {
        {
            append(R.string.search_suggestion_timeitem_lastyear,
                    "d_year");
            append(R.string.search_suggestion_timeitem_thisyear,
                    "d_year");
            append(R.string.search_suggestion_timeitem_lastmonth,
                    "d_month");
            append(R.string.search_suggestion_timeitem_lastweek,
                    "d_date");
        }
    };

    /**
     * Keyed by localized period name, it holds one item per period that matched at least one
     * record, for use as that period's cover.
     */
    private Map<String, MediaItem> mTopKeyMediaItemMap = new HashMap<>();
    /**
     * This list is replaced rather than filled in each load that gets a session.
     */
    private List<String> mTopTimePeriod = new ArrayList<>(15);
    /**
     * These four lists stay null until a cover-search result carries their key, and a later result
     * that lacks the key leaves the old list in place.
     */
    private List<String> mTopHolidayList;
    private List<String> mTopTagIdList;
    private List<String> mTopLocationList;
    private List<String> mTopThingsList;
    private GalleryContext mGalleryContext;


    public DistributedIndexLoader(GalleryContext galleryContext) {
        this.mGalleryContext = galleryContext;
    }

    @Override
    public void beginLoad() {
        GalleryLog.d(TAG, "beginLoad.");
        SearchServiceProxy serviceProxy = DistributedSearchHelper.getInstance().getSearchServiceProxy();
        SearchSession session = serviceProxy.beginSearch(
                DistributeSearchOutterUtil.getOdmfIndexGroupId(), GalleryUtils.getAppPackageName());
        // With no session the method returns before clearing anything, so results from an earlier
        // load remain visible.
        if (session == null) {
            GalleryLog.d(TAG, "beginLoad search session is null.");
            return;
        }

        // The map is cleared before the time queries so it holds only items found in this load.
        mTopKeyMediaItemMap.clear();
        mTopTimePeriod = initTimePeriod(session);

        JSONObject conditionObject = new JSONObject();
        // A JSONException skips the remaining puts, but the cover search below still runs with the
        // partial condition.
        try {
            conditionObject.put("deviceIdList",
                    DistributedSearchUtil.getLocalDeviceJsonObject().get());
            JSONArray filterConditionJSONArray = OdmfUtil.getStableFilterCondition();
            if (filterConditionJSONArray != null) {
                conditionObject.put("filterCondition",
                        filterConditionJSONArray);
            }
        } catch (JSONException e) {
            GalleryLog.d(TAG, "exception happens:" + e.toString());
        }
        // This asks for up to 15 recommendations for each of the four listed fields, returned
        // keyed by field name.
        Map<String, List<Recommendation>> coverList = session.coverSearch(conditionObject.toString(),
                ListUtil.createArrayList(new String[]{"d_holiday",
                "d_tag_id",
                "d_local_locality",
                "d_tag_type"}),
                15);

        if (coverList == null) {
            GalleryLog.d(TAG, "beginLoad coverSearch result is null.");
            // The session is ended on this early exit as well as after the loop, so both normal
            // paths close it.
            serviceProxy.endSearch(DistributeSearchOutterUtil.getOdmfIndexGroupId(), GalleryUtils.getAppPackageName(), session);
            return;
        }

        for (Map.Entry<String, List<Recommendation>> searchEntry :coverList.entrySet()) {
            List<Recommendation> recommendations = searchEntry.getValue();
            List<String> valueList = new ArrayList<>(ListUtil.size(recommendations));
            int size = ListUtil.size(recommendations);
            for (int i = 0; i < size; i++) {
                valueList.add(recommendations.get(i).getValue());
            }
            // Only the recommendation values are kept; entries for any other key are ignored.
            if ("d_holiday".equals(searchEntry.getKey())) {
                mTopHolidayList = valueList;
            } else if ("d_tag_id".equals(searchEntry.getKey())) {
                mTopTagIdList = valueList;
            } else if ("d_local_locality".equals(searchEntry.getKey())) {
                mTopLocationList = valueList;
            } else if ("d_tag_type".equals(searchEntry.getKey())) {
                mTopThingsList = valueList;
            }
        }
        serviceProxy.endSearch(DistributeSearchOutterUtil.getOdmfIndexGroupId(), GalleryUtils.getAppPackageName(), session);
    }

    @Override
    public Map<String, MediaItem> getTopKeyMediaItemMap() {
        return mTopKeyMediaItemMap;
    }

    @Override
    public List<String> getHolidayList() {
        return mTopHolidayList;
    }

    @Override
    public boolean isTimeExistInIndex(String localizedDateTimeName) {
        // The check is an exact string match against the localized names that had matches in the
        // last load.
        return ListUtil.isEmpty(mTopTimePeriod) ? false : mTopTimePeriod.contains(localizedDateTimeName);
    }

    @Override
    public boolean isTagIdListEmpty() {
        return ListUtil.isEmpty(mTopTagIdList);
    }

    @Override
    public List<String> getTagIdList() {
        return mTopTagIdList;
    }

    @Override
    public boolean isLocationListEmpty() {
        return ListUtil.isEmpty(mTopLocationList);
    }

    @Override
    public List<String> getLocationList() {
        return mTopLocationList;
    }

    @Override
    public boolean isThingsListEmpty() {
        return ListUtil.isEmpty(mTopThingsList);
    }

    @Override
    public List<String> getThingsList() {
        return mTopThingsList;
    }

    /**
     * For each mapped resource id it resolves the localized name and asks SearchTools for that
     * name's date range. Periods with no range are skipped, and the others are queried. For
     * example, the last-month name yields a d_month query whose lower and upper bounds come from
     * the resolved range.
     */
    private List<String> initTimePeriod(SearchSession session) {
        Context androidContext = mGalleryContext.getAndroidContext();
        List<Integer> atomicTimeList = TIME_PERIOD_FIELD_MAPPER.getKeyList();
        List<String> timePeriodList = new ArrayList<>();
        for (int i = 0, size = atomicTimeList.size(); i < size; i++) {
            String localTimeName = androidContext.getResources().getString(atomicTimeList.get(i));
            Optional<SearchDateTime> dateTimeOpt = SearchTools.getTimePeriod(
                    androidContext, localTimeName);
            if (dateTimeOpt.isPresent()) {
                initTimePeriodData(session, timePeriodList, localTimeName,
                        TIME_PERIOD_FIELD_MAPPER.getMapperValue(atomicTimeList.get(i)), dateTimeOpt.get());
            }
        }
        return timePeriodList;
    }

    private void initTimePeriodData(SearchSession session, List<String> timePeriodList,
            String localizedTimeName, String key, SearchDateTime searchDateTime) {
        try {
            // The query has the form {key: {"lower": start, "upper": end}, "deviceIdList": ...},
            // limited to the local device.
            JSONObject queryObject = new JSONObject();
            JSONObject queryCondition = new JSONObject();
            queryCondition.put("lower", searchDateTime.getStartDate());
            queryCondition.put("upper", searchDateTime.getEndDate());
            queryObject.put(key, queryCondition);
            queryObject.put("deviceIdList",
                    DistributedSearchUtil.getLocalDeviceJsonObject().get());

            // One record at offset 0 is enough: it proves the period has data and also becomes its
            // cover.
            List<IndexData> result = session.search(queryObject.toString(), 0, 1);
            if (ListUtil.isEmpty(result)) {
                GalleryLog.d(TAG, "DistributedMediaItem constructor invalid query result!");
                return;
            }
            // The name is added before the cover is resolved, so it stays listed even when no map
            // entry follows.
            timePeriodList.add(localizedTimeName);
            IndexData indexData = result.get(0);
            // The path is built under the item prefix that DistributedSearchMediaSource matches,
            // with the record's d_id as its child.
            Path newPath = Path.fromString(DistributedSearchMediaSource.DISTRIBUTED_SEARCH_ITEM_PREFIX)
                    .getChild(indexData.getAsString("d_id"));
            synchronized (newPath) {
                GalleryApp application = mGalleryContext.getGalleryApplication();
                DataManager dm = application.getDataManager();
                // An object the DataManager already holds for this path is reused; a new item is
                // built from the record only when none exists. An existing object of another type
                // adds no map entry.
                MediaObject object = dm.peekMediaObject(newPath).orElse(null);
                if (object == null) {
                    DistributedMediaItem mediaItem = new DistributedMediaItem(newPath, application, indexData);
                    mTopKeyMediaItemMap.put(localizedTimeName, mediaItem);
                } else if (object instanceof DistributedMediaItem) {
                    mTopKeyMediaItemMap.put(localizedTimeName, (DistributedMediaItem) object);
                }
            }

        } catch (JSONException e) {
            // If the failure comes before the add, the period is missing from both the list and
            // the map.
            GalleryLog.d(TAG, "mapToMediaItem field:" + key + " json exception:" + e.toString());
        }
    }
}
