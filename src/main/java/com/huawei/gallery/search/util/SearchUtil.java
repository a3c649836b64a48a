package com.huawei.gallery.search.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SearchDateTime;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SingleChipSearchInfo;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.media.SearchAiEngine;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.SearchServiceImpl;
import com.huawei.gallery.search.service.LuceneHelper;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.ListUtil;
import com.huawei.hiai.nlu.service.INLPService;
import com.hw.noah.SearchTag;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUtil {

    public static final String SERVICE_AIENGINE_ACTION = "com.huawei.hiai.nlu.service.INLPService";
    public static final String SERVICE_AIENGINE_PACKAGE = "com.huawei.hiai";
    public static final String HIAI_INLPSERVICE_PACKAGE = "com.huawei.hiai";
    public static final String HIAI_INLPSERVICE_ACTION = "com.huawei.hiai.nlu.service.INLPService";
    public static final int MAX_SUPPORT_DOC_NUMS = 200000;
    public static final int SEARCH_MAX_MAP_NUM = 10;
    public static final int SEARCH_MAX_LIST_NUM = 10;
    public static final int SEARCH_MAX_SET_NUM = 10;
    public static final int SEARCH_MAX_STRINGBUFFER_NUM = 100;
    public static final int SEARCH_GROUP_DOC_MAX_NUMBER = 80000;

    private static final String TAG = LogTags.getSearchTag("SearchUtil");

    private static final String SEPARATOR = "\u0001";
    private static final String CAM_PERCEPTION_KEY = "211";
    private static final String ACTION_VASSISTANT_ACTIVITY = "com.huawei.action.VOICE_ASSISTANT";
    private static final String VASSISTANT_PACKAGE_NAME = "com.huawei.vassistant";
    private static final String EXTRA_SEARCH_FIELD = "extra_search_field";
    public static final String VALUE_GALLERY = "huawei.gallery";
    public static final boolean IS_HIVOICE_SUPPORT = 0 == SystemPropertiesEx.getInt("ro.config.hw_vassistant_mode", 0);
    public static final String PEOPLE_TAG_ID_PATTERN = "[a-z]{2,}r_[0-9]{10,}";
    public static final String PEOPLE_TAG_ID_NUMBER_PATTERN = "[0-9]{10,}";

    public static final String LANGUAGE_PT_PT = "pt_PT";
    public static final String LANGUAGE_ES_US = "es_US";
    public static final String CLOUD_TAG_ID_PATTERN = "[0-9a-z]+(-[0-9a-z]{4}){3}-[0-9a-z]+";
    private static final int YEAR_EVERY_NUM = 10;
    private static final String EVERY_YEAR_ALIAS = "xxxx";
    public static final int HUAWEI_SMART_SUGGEST_MODE_PORTRAIT = 1;
    public static final int HUAWEI_SMART_SUGGEST_MODE_NIGHT = 2;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MACRO = 3;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SUNSET = 8;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FIREWORKS = 9;
    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO = 10;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SILKYWATER = 11;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SAND = 12;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SKY = 13;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FLOWER = 14;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PLANT = 15;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SNOW = 16;
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOCUMENT = 17;
    public static final int HUAWEI_SMART_SUGGEST_MODE_STAGE = 18;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAT = 19;
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOG = 20;
    public static final int HUAWEI_SMART_SUGGEST_MODE_NATURE = 21;
    public static final int HUAWEI_SMART_SUGGEST_MODE_LEAVES = 22;
    public static final int HUAWEI_SMART_SUGGEST_MODE_TEXT = 23;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CLOUDS = 25;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CLASSIC_BUILDING = 26;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PANDA = 27;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAR = 28;
    public static final int HUAWEI_SMART_SUGGEST_MODE_BICYCLE = 29;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN = 32;
    public static final int HUAWEI_SMART_SUGGEST_MODE_ORNAMENTAL_FISH = 33;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MOON = 115;
    public static final int HUAWEI_SMART_SUGGEST_MODE_TELE_MACRO = 116;
    public static final int SET_SEARCH_ITEM_ALPHA_TAG = 1;
    public static final int SET_SEARCH_ITEM_ALPHA_TAG_AND_COUNT = 2;

    private static final int MASTER_AI_TAG_SIZE = 30;

    private static String sTagId = "";

    private static final String[] FEATURE_FIELD = {
        "tag_type",
        "tag_name",
        "relationship"};

    private static final String[] CUSTOM_FIELD = {
        "title",
        "comment",
        "album_name",
        "file_path",
        "people_name"};

    public static void setTagID(String tagId) {
        sTagId = tagId;
    }

    public static String getTagID() {
        return sTagId.trim();
    }

    public static boolean isTagId(String field) {
        if (field.isEmpty()) {
            return false;
        }
        String fieldTrim = field.trim();
        if (fieldTrim.matches(PEOPLE_TAG_ID_PATTERN) || fieldTrim.matches(CLOUD_TAG_ID_PATTERN)
                || fieldTrim.matches(PEOPLE_TAG_ID_NUMBER_PATTERN)) {
            return true;
        }
        return false;
    }

    public static boolean hasSearchResult(TagSearchHistory tagSearchHistory, String blurQueryWord) {
        if (TextUtils.isEmpty(blurQueryWord)) {
            GalleryLog.d(TAG, "hasSearchResult keyword empty.");
            return true;
        }
        String query = blurQueryWord.trim();

        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        if (tagSearchHistory != null && tagSearchHistory.getBaseQuery() != null) {
            builder.add(tagSearchHistory.getBaseQuery(), BooleanClause.Occur.MUST);
        }

        WildcardQuery wildcardQuery = new WildcardQuery(new Term("mix_all_value", "*"
                + query + "*"));
        builder.add(wildcardQuery, BooleanClause.Occur.MUST);

        BooleanQuery masterQuery = builder.build();
        IndexSearchManager searcherManager = new IndexSearchManager();
        long maxNum = 0;
        try {
            searcherManager.open();
            IndexSearcher searcher = searcherManager.getIndexSearcher();
            if (searcher == null) {
                GalleryLog.e(TAG, " createIndexSearch error");
                return true;
            }
            TopFieldDocs fieldDocs = searcher.search(masterQuery, 1, Sort.INDEXORDER);
            maxNum = (fieldDocs == null) ? 0 : fieldDocs.totalHits;
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, "hasSearchResult exception:" + e.toString());
            return true;
        } finally {
            searcherManager.close();
        }
        if (maxNum <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Asks the AI engine to split the query text into search chips.
     *
     * @param context the android context
     * @param text the query string
     * @param iNlpService the NLU service of the AI engine
     * @return the list of search chips, or null on failure.
     */
    public static List<SingleChipSearchInfo> aiSplit(Context context, String text, INLPService iNlpService) {
        if (context == null) {
            GalleryLog.d(TAG, "aiSplit invalid context!");
            return new ArrayList<SingleChipSearchInfo>(0);
        }
        String result = SearchUtil.getAiTextRequest(text, iNlpService);
        try {
            JSONObject cmd = new JSONObject(result);
            return updateTagHistory(context, cmd);
        } catch (Exception e) {
            GalleryLog.d(TAG, "aiSplit exception:" + e.getClass().getName());
            return null;
        }
    }

    public static boolean initSearchData(String title, INLPService iNlpService,
                                         SearchData searchData, TagSearchHistory tagSearchHistory) {
        if (!TextUtils.isEmpty(title) && searchData != null) {
            boolean isKeyWordSearch = true;
            GalleryLog.d(TAG, "initSearchData keyWord: " + title);
            sTagId = "";
            String[] searchFieldsOfHighlights = title.split("\\s+");
            for (String str : searchFieldsOfHighlights) {
                if (isTagId(str.trim())) {
                    sTagId = str;
                }
            }
            if (!TextUtils.isEmpty(sTagId)) {
                title = title.replaceAll(sTagId, "");
                GalleryLog.d(TAG, "initSearchData sTagId: " + sTagId);
            }
            SearchCondition searchCondition = new SearchCondition(title);
            searchData.updateSearchData(searchCondition);

            try {
                Query query = searchData.getQuery();
                if (query != null) {
                    GalleryLog.d(TAG, "initSearchData get search Data: " + query.toString());
                    GalleryLog.d(TAG, "initSearchData query is: " + query);
                }
                IndexSearcher indexSearcher = LuceneHelper.createIndexSearch();
                if (indexSearcher == null) {
                    GalleryLog.e(TAG, " createIndexSearch error");
                    return true;
                }
                int maxNum = indexSearcher.count(query);
                GalleryLog.d(TAG, "initSearchData first search maxNum is: " + maxNum);
                searchData.updateMaxNum(maxNum);
                searchData.setKeyWordSearch(true);
                if (maxNum <= 0) {
                    isKeyWordSearch = false;
                } else {
                    isKeyWordSearch = true;
                }
            } catch (IOException | AlreadyClosedException e) {
                GalleryLog.e(TAG, "can not get total groups by index.");
            }
            if (!GalleryUtils.EMUI_SEARCH_AI_ENABLE) {
                GalleryLog.d(TAG, "Ai Search is not supported in your platform");
                return true;
            }
            if (isKeyWordSearch) {
                return true;
            }
            String jsonStr = getAiTextRequest(title, iNlpService);
            searchData.updateMaxNum(MAX_SUPPORT_DOC_NUMS);
            if (!TextUtils.isEmpty(jsonStr)) {
                json2SearchData(jsonStr, searchData);
                searchData.setKeyWordSearch(false);
            }
        } else {
            GalleryLog.w(TAG, " initSearchData input value is null");
            return true;
        }
        return false;
    }

    private static class TagInfoCollection {
        private String mDisplayTagText;
        private String mTagText;
        private SearchDateTime mDateTime;
        private String mField;
        private int mIndex;

        public TagInfoCollection(String displayTagText, String tagText,
                                 SearchDateTime dateTime, String field, int index) {
            mDisplayTagText = displayTagText;
            mTagText = tagText;
            mDateTime = dateTime;
            mField = field;
            mIndex = index;
        }
    }

    /**
     * only utilizing this method for get the tag history.
     *
     * @param context the android context
     * @param searchData the {@link SearchData} has been initialized by voice search cmd.
     * @return the search tag history list, APP will help match the nlp return value to original
     * text from query
     */
    public static List<SingleChipSearchInfo> getTagHistoryFromVoice(
            Context context, SearchData searchData) {
        if (searchData == null) {
            GalleryLog.d(TAG, "getTagHistoryFromVoice invalid search data.");
            return null;
        }

        SearchCondition condition = searchData.getCondition();
        if (condition == null) {
            GalleryLog.d(TAG, "getTagHistoryFromVoice invalid condition");
            return null;
        }

        List<TagInfoCollection> collectionList = new ArrayList<TagInfoCollection>();
        String queryWord = parseTagInfo(condition, collectionList);
        parseLocationInfo(condition, collectionList, queryWord);
        parseTimeInfo(context, condition, collectionList, queryWord);

        Collections.sort(collectionList, new Comparator<TagInfoCollection>() {
            public int compare(TagInfoCollection a, TagInfoCollection b) {
                if (a.mIndex < b.mIndex) {
                    return -1;
                } else if (a.mIndex > b.mIndex) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        List<SingleChipSearchInfo> historyInfoList = new ArrayList<SingleChipSearchInfo>();
        if (ListUtil.isEmpty(collectionList)) {
            String keyWord = searchData.getKeyWord();
            if (TextUtils.isEmpty(keyWord)) {
                GalleryLog.d(TAG, "invalid keyWord in voice search.");
                return historyInfoList;
            }
            SingleChipSearchInfo fullSearchHistory = new SingleChipSearchInfo(keyWord, keyWord,
                    null, true, ListUtil.createArrayList(new String[]{"mix_all_value"}));
            historyInfoList.add(fullSearchHistory);

            return historyInfoList;
        }

        convertToFinalResult(collectionList, historyInfoList);
        GalleryLog.d(TAG, "Finish ai check, size:" + historyInfoList.size());
        return historyInfoList;
    }

    private static void convertToFinalResult(
            List<TagInfoCollection> collectionList, List<SingleChipSearchInfo> historyInfoList) {
        int size = collectionList.size();
        for (int i = 0; i < size; i++) {
            String chipPresentText = collectionList.get(i).mDisplayTagText;
            String chipSearchText = collectionList.get(i).mTagText;
            SearchDateTime dateTime = collectionList.get(i).mDateTime;
            String field = collectionList.get(i).mField;
            List<String> searchFields = new ArrayList<String>();
            if ("userOrigTagList".equals(field)) {
                searchFields.add("tag_type_group");
                searchFields.add("tag_name_group");
            } else if ("userOrigLocation".equals(field)) {
                searchFields.add("local_admin_area_group");
                searchFields.add("local_locality_group");
                searchFields.add("local_sub_locality_group");
                searchFields.add("local_thoroughfare_group");
                searchFields.add("local_feature_name_group");
            } else if ("userOrigTime".equals(field)) {
                searchFields.add("date");
            }

            SingleChipSearchInfo historyInfo = new SingleChipSearchInfo(
                    chipPresentText, chipSearchText, dateTime, true, searchFields);
            historyInfoList.add(historyInfo);
        }
    }

    private static void parseTimeInfo(Context context, SearchCondition condition,
                                      List<TagInfoCollection> collectionList, String queryWord) {
        List<String> userTimeList = condition.getUserOrigTimeList();
        List<SearchDateTime> dateList = condition.getDateTimeList();
        boolean localTimeSearchValid = userTimeList.size() >= 1 && dateList.size() >= 1;
        if (localTimeSearchValid) {
            SearchDateTime dateTime = dateList.get(0);
            String userTime = userTimeList.get(0);
            String startDate = dateTime.getStartDate();
            String endDate = dateTime.getEndDate();

            if (TextUtils.isEmpty(userTime)
                    || TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                return;
            }

            SearchDateTime searchDate = new SearchDateTime();
            searchDate.setStartDate(startDate);
            searchDate.setEndDate(endDate);
            if (DistributedSearchUtil.isSupportHwSearch(context)) {
                startDate = DateUtils.formatDate(
                        "yyyy-MM-dd", "yyyy.MM.dd", startDate);
                endDate = DateUtils.formatDate(
                        "yyyy-MM-dd", "yyyy.MM.dd", endDate);
                searchDate.setStartDate(startDate);
                searchDate.setEndDate(endDate);
            }
            int index = queryWord.indexOf(userTime);
            if (index >= 0) {
                TagInfoCollection timeCollection = new TagInfoCollection(
                        userTime, null, searchDate, "userOrigTime", index);
                collectionList.add(timeCollection);
            }
        }
    }

    private static void parseLocationInfo(SearchCondition condition,
                List<TagInfoCollection> collectionList, String queryWord) {
        List<String> userLocationList = condition.getUserOrigLocationList();
        int locationSize = userLocationList.size();
        for (int i = 0; i < locationSize; i++) {
            String location = userLocationList.get(i);
            if (TextUtils.isEmpty(location)) {
                continue;
            }

            String[] searchFields = location.split("\\s+");
            for (String searchWord : searchFields) {
                int index = queryWord.indexOf(searchWord);
                if (index >= 0) {
                    TagInfoCollection locationCollection = new TagInfoCollection(searchWord,
                        searchWord, null, "userOrigLocation", index);
                    collectionList.add(locationCollection);
                }
            }
        }
    }

    private static String parseTagInfo(SearchCondition condition,
                                       List<TagInfoCollection> collectionList) {
        String queryWord = condition.getOriginalText();
        String userTagListString = condition.getUserOrigTagList();
        String tagListString = condition.getTagList();
        if (!TextUtils.isEmpty(userTagListString)
                && !TextUtils.isEmpty(tagListString)) {
            String[] localSearchUserTagList = userTagListString.split("\\|");
            String[] localSearchTagList = tagListString.split("\\|");
            boolean localTagSearchValid = localSearchUserTagList.length == localSearchTagList.length;
            if (localTagSearchValid) {
                int size = localSearchUserTagList.length;
                for (int i = 0; i < size; i++) {
                    int index = queryWord.indexOf(localSearchUserTagList[i]);
                    if (index >= 0) {
                        TagInfoCollection tagCollection = new TagInfoCollection(
                                localSearchUserTagList[i], localSearchTagList[i], null,
                                "userOrigTagList", index);
                        collectionList.add(tagCollection);
                    }
                }
            }
        }
        return queryWord;
    }

    /**
     * get tag history list from json result.
     *
     * @param context the application context.
     * @param cmd the origin json object.
     * @return the tag history list, APP will match the tag string to AI return.
     */
    private static List<SingleChipSearchInfo> updateTagHistory(Context context, JSONObject cmd) {
        if (cmd == null) {
            GalleryLog.d(TAG, "updateTagHistory invalid json object.");
            return null;
        }
        try {
            JSONObject workObj = cmd.getJSONObject("cmd");
            if (workObj == null) {
                GalleryLog.d(TAG, "updateTagHistory cmd json invalid.");
                return null;
            }

            String queryWord = workObj.getString("originalText");
            JSONObject nlpObj = workObj.getJSONObject("nlpResults");
            if (nlpObj == null) {
                GalleryLog.d(TAG, "updateTagHistory nlp json invalid.");
                return null;
            }
            JSONObject params = nlpObj.getJSONObject("params");
            if (params == null) {
                GalleryLog.d(TAG, "updateTagHistory param json invalid.");
                return null;
            }

            List<TagInfoCollection> collectionList = new ArrayList<TagInfoCollection>();

            String userTagListString = params.getString("userOrigTagList");
            String tagListString = params.getString("tagList");
            if (!TextUtils.isEmpty(userTagListString)
                    && !TextUtils.isEmpty(tagListString)) {
                String[] localSearchUserTagList = userTagListString.split("\\|");
                String[] localSearchTagList = tagListString.split("\\|");
                boolean localTagSearchValid = localSearchUserTagList.length == localSearchTagList.length;
                if (localTagSearchValid) {
                    int size = localSearchUserTagList.length;
                    for (int i = 0; i < size; i++) {
                        int index = queryWord.indexOf(localSearchUserTagList[i]);
                        if (index >= 0) {
                            TagInfoCollection tagCollection = new TagInfoCollection(
                                    localSearchUserTagList[i], localSearchTagList[i], null,
                                    "userOrigTagList", index);
                            collectionList.add(tagCollection);
                        }
                    }
                }
            }

            JSONArray locationArray = params.getJSONArray("userOrigLocation");
            int locationSize = locationArray.length();
            for (int i = 0; i < locationSize; i++) {
                JSONObject item = locationArray.getJSONObject(i);
                String location = item.getString("name");
                if (TextUtils.isEmpty(location)) {
                    continue;
                }

                String[] searchFields = location.split("\\s+");
                for (String searchWord : searchFields) {
                    int index = queryWord.indexOf(searchWord);
                    if (index >= 0) {
                        TagInfoCollection locationCollection = new TagInfoCollection(searchWord,
                                searchWord, null, "userOrigLocation", index);
                        collectionList.add(locationCollection);
                    }
                }
            }
            JSONArray timeArray = params.getJSONArray("userOrigTime");
            JSONArray dateArray = params.getJSONArray("dateTime");
            boolean localTimeSearchValid = timeArray.length() >= 1 && dateArray.length() >= 1;
            if (localTimeSearchValid) {
                JSONObject timeItem = timeArray.getJSONObject(0);
                JSONObject dateItem = dateArray.getJSONObject(0);
                String userTime = timeItem.getString("time");
                String startDate = dateItem.getString("startDate");
                String endDate = dateItem.getString("endDate");
                if (!TextUtils.isEmpty(userTime)
                        && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    SearchDateTime searchDate = new SearchDateTime();
                    searchDate.setStartDate(startDate);
                    searchDate.setEndDate(endDate);
                    if (DistributedSearchUtil.isSupportHwSearch(context)) {
                        startDate = DateUtils.formatDate(
                                "yyyy-MM-dd", "yyyy.MM.dd", startDate);
                        endDate = DateUtils.formatDate(
                                "yyyy-MM-dd", "yyyy.MM.dd", endDate);
                        searchDate.setStartDate(startDate);
                        searchDate.setEndDate(endDate);
                    }
                    int index = queryWord.indexOf(userTime);
                    if (index >= 0) {
                        TagInfoCollection timeCollection = new TagInfoCollection(
                                userTime, null, searchDate, "userOrigTime", index);
                        collectionList.add(timeCollection);
                    }
                }
            }

            Collections.sort(collectionList, new Comparator<TagInfoCollection>() {
                public int compare(TagInfoCollection a, TagInfoCollection b) {
                    if (a.mIndex < b.mIndex) {
                        return -1;
                    } else if (a.mIndex > b.mIndex) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            List<SingleChipSearchInfo> historyInfoList = new ArrayList<SingleChipSearchInfo>();
            int size = collectionList.size();
            for (int i = 0; i < size; i++) {
                String chipPresentText = collectionList.get(i).mDisplayTagText;
                String chipSearchText = collectionList.get(i).mTagText;
                SearchDateTime dateTime = collectionList.get(i).mDateTime;
                String field = collectionList.get(i).mField;
                List<String> searchFields = new ArrayList<String>();
                if ("userOrigTagList".equals(field)) {
                    searchFields.add("tag_type_group");
                    searchFields.add("tag_name_group");
                } else if ("userOrigLocation".equals(field)) {
                    searchFields.add("local_admin_area_group");
                    searchFields.add("local_locality_group");
                    searchFields.add("local_sub_locality_group");
                    searchFields.add("local_thoroughfare_group");
                    searchFields.add("local_feature_name_group");
                } else if ("userOrigTime".equals(field)) {
                    searchFields.add("date");
                }

                SingleChipSearchInfo historyInfo = new SingleChipSearchInfo(
                        chipPresentText, chipSearchText, dateTime, true, searchFields);
                historyInfoList.add(historyInfo);
            }
            GalleryLog.d(TAG, "Finish ai check, size:" + historyInfoList.size());

            return historyInfoList;
        } catch (JSONException e) {
            GalleryLog.d(TAG, "updateTagHistory exception:" + e.toString());
            return null;
        }
    }

    public static String getAiTextRequest(String queryWord, INLPService iNlpService) {
        String result = null;
        try {
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("text", queryWord);
            jsonStr.put("timestamp", System.currentTimeMillis());
            if (iNlpService != null) {
                result = iNlpService.analyzeGalleryIntention(jsonStr.toString());
            }
        } catch (DeadObjectException e) {
            GalleryLog.e(TAG, " getAiTextRequest DeadObjectException:" + e.toString());
        } catch (RemoteException e) {
            GalleryLog.e(TAG, " getAiTextRequest RemoteException:" + e.toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, " getAiTextRequest JSONException:" + e.toString());
        } catch (Exception e) {
            GalleryLog.e(TAG, " getAiTextRequest Exception:");
        }

        return result;
    }

    static void json2SearchData(String searchKeyWord, SearchData searchData) {
        GalleryLog.i(TAG, " json2SearchData start:" + searchKeyWord);
        try {
            SearchCondition condition = SearchCondition.fromJsonStr(searchKeyWord);
            searchData.updateSearchData(condition);
            GalleryLog.i(TAG, condition.toString());
            searchData.setInfoUpdated(true);
        } catch (Exception e) {
            GalleryLog.e(TAG, "json2SearchData error:");
        }
    }

    /**
     *
     * @param keyWorld  the index field the original words are matched in
     * @param condition SearchCondition to describe all kinds of terms
     * @param localTags The Tags from local DB, may be null.
     * @return the merged query, or null if nothing to search
     */
    public static Query getSearchQuery(
            String keyWorld, SearchCondition condition, List<String> localTags) {
        if (condition == null) {
            GalleryLog.w(TAG, "Try create Query with a null condition");
            return null;
        }
        final long startTime = System.currentTimeMillis();

        GalleryLog.w(TAG, "getSearchQuery start");
        boolean masterFlag = false;
        BooleanQuery mergeQuery = null;
        BooleanQuery.Builder builder = new BooleanQuery.Builder();

        if (condition.getIsKeyWordSearch()) {
            if (!TextUtils.isEmpty(sTagId)) {
                Query tag_queryTemp = getTagIdQuery(sTagId);
                builder.add(tag_queryTemp, BooleanClause.Occur.MUST);
                GalleryLog.i(TAG, "getTagIdQuery tagIdQuery is:" + tag_queryTemp.toString());
                masterFlag = true;
            }

            BooleanQuery originalQuery = getOriginalQuery(keyWorld, condition);
            if (originalQuery != null) {
                builder.add(originalQuery, BooleanClause.Occur.MUST);
                GalleryLog.w(TAG, "getSearchQuery originalQuery is:" + originalQuery.toString());
                masterFlag = true;
            }

            if (masterFlag) {
                BooleanQuery query = (BooleanQuery) SearchTools.getAppendQuery();
                builder.add(query, BooleanClause.Occur.MUST);
                mergeQuery = builder.build();
            }
            if (mergeQuery != null) {
                GalleryLog.w(TAG, "create Query : "
                        + (isEmpty(mergeQuery) ? "EMPTY" : mergeQuery.toString()));
            }
            final long endTime = System.currentTimeMillis();
            GalleryLog.d(TAG, " getSearchQuery. cost time: " + (endTime - startTime));
            return mergeQuery;
        }

        // Build the sub-queries for each part of the condition
        Query customlabelQuery = getCustomQuery(condition);
        Query dateQuery = getDateQuery(condition);
        Query locationQuery = getLocationQuery(condition);
        Query tagQuery = getTagQuery(condition);

        if (customlabelQuery != null) {
            builder.add(customlabelQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery customQuery is:" + customlabelQuery.toString());
            masterFlag = true;
        }

        if (dateQuery != null) {
            builder.add(dateQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery dateQuery is:" + dateQuery.toString());
            masterFlag = true;
        }

        if (locationQuery != null) {
            builder.add(locationQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery locationListQuery is:" + locationQuery.toString());
            masterFlag = true;
        }

        if (tagQuery != null) {
            builder.add(tagQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery tagQuery is:" + tagQuery.toString());
            masterFlag = true;
        }

        if (!TextUtils.isEmpty(sTagId)) {
            Query tag_queryTemp = getTagIdQuery(sTagId);
            builder.add(tag_queryTemp, BooleanClause.Occur.MUST);
            GalleryLog.i(TAG, "getTagIdQuery tagIdQuery is:" + tag_queryTemp.toString());
            masterFlag = true;
        }

        BooleanQuery originalQuery = getOriginalQuery(keyWorld, condition);
        if (originalQuery != null) {
            builder.add(originalQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery originalQuery is:" + originalQuery.toString());
            masterFlag = true;
        }

        if (localTags != null && !localTags.isEmpty()) {
            BooleanQuery localTagQuery = getLocalTagQuery(localTags);
            builder.add(localTagQuery, BooleanClause.Occur.MUST);
            GalleryLog.w(TAG, "getSearchQuery localTagQuery is:" + localTagQuery.toString());
            masterFlag = true;
        }

        if (masterFlag) {
            BooleanQuery query = (BooleanQuery) SearchTools.getAppendQuery();
            builder.add(query, BooleanClause.Occur.MUST);
            mergeQuery = builder.build();
        }
        if (mergeQuery != null) {
            GalleryLog.w(TAG, "getSearchQuery mergeQuery is:" + mergeQuery.toString());
            GalleryLog.w(TAG, "create Query : "
                    + (isEmpty(mergeQuery) ? "EMPTY" : mergeQuery.toString()));
            final long endTime = System.currentTimeMillis();
            GalleryLog.d(TAG, " getSearchQuery. cost time: " + (endTime - startTime));
        }
        return mergeQuery;
    }

    public static boolean isEmpty(BooleanQuery query) {
        if (query == null || query.clauses().size() <= 0) {
            return true;
        }
        return false;
    }

    private static ArrayList<SearchDateTime> getDateUnitedTimeList(
                                                    ArrayList<SearchDateTime> dateTimeList) {
        ArrayList<SearchDateTime> usefulDateList = new ArrayList<SearchDateTime>(SEARCH_MAX_LIST_NUM);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        ArrayList<TimeBucket> timeBucketList =
                new ArrayList<SearchUtil.TimeBucket>(SEARCH_MAX_LIST_NUM);
        for (int i = 0; i < dateTimeList.size(); i++) {
            String startDate = dateTimeList.get(i).getStartDate();
            String endDate = dateTimeList.get(i).getEndDate();
            String startTime = dateTimeList.get(i).getStartTime();
            String endTime = dateTimeList.get(i).getEndTime();
            Date startDateTime = null;
            Date endDateTime = null;
            try {
                startDateTime = sdf.parse(startDate + "  " + startTime);
                endDateTime = sdf.parse(endDate + "  " + endTime);
                timeBucketList.add(new TimeBucket(startDateTime, endDateTime));
            } catch (ParseException e) {
                GalleryLog.e(TAG, "ParseException error:" + e.toString());
                return usefulDateList;
            }
        }
        TimeBucket[] timeBucketArray = timeBucketList.toArray(new TimeBucket[timeBucketList.size()]);
        ArrayList<Integer> indexArray = TimeBucket.union(timeBucketArray);
        if (indexArray == null || indexArray.isEmpty()) {
            GalleryLog.w(TAG, "indexArray is null or  Empty");
            return usefulDateList;
        }
        for (int i = 0; i < indexArray.size(); i++) {
            int temp = indexArray.get(i);
            usefulDateList.add(dateTimeList.get(temp));
        }
        GalleryLog.i(TAG, "usefulDateList is:" + usefulDateList.toString());
        return usefulDateList;
    }

    private static BooleanQuery getDateQuery(SearchCondition condition) {
        GalleryLog.d(TAG, "getDateQuery start");
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        boolean dateFlag = condition.dateRequested();
        if (dateFlag) {
            ArrayList<SearchDateTime> dateTimeSearchList = condition.getDateTimeList();
            if (dateTimeSearchList.isEmpty()) {
                return null;
            }
            if (dateTimeSearchList.size() > 1) {
                ArrayList<SearchDateTime> isDateUnited =
                        getDateUnitedTimeList(condition.getDateTimeList());
                if (isDateUnited.isEmpty()) {
                    GalleryLog.i(TAG, "isDateUnited is empty,"
                                    + "so we should query all time,the Occur is should");
                    for (int i = 0; i < condition.getDateTimeList().size(); i++) {
                        addQuery(mergeBuilder,
                                condition.getDateTimeList().get(i), BooleanClause.Occur.SHOULD);
                    }
                } else {
                    GalleryLog.i(TAG, "isDateUnited has value,"
                                    + "so we should query all time,the Occur is MUST.");
                    for (int i = 0; i < isDateUnited.size(); i++) {
                        addQuery(mergeBuilder, isDateUnited.get(i), BooleanClause.Occur.MUST);
                    }
                }
            } else {
                if (dateTimeSearchList.size() == 1) {
                    GalleryLog.i(TAG, "dateTimeList size is < 1,so use it");
                    int len = condition.getDateTimeList().size();
                    for (int i = 0; i < len; i++) {
                        addQuery(mergeBuilder,
                                condition.getDateTimeList().get(i), BooleanClause.Occur.MUST);
                    }
                }
            }
        } else {
            return null;
        }
        return mergeBuilder.build();
    }

    private static void addQuery(BooleanQuery.Builder builder, SearchDateTime dateTime,
                                 BooleanClause.Occur occur) {
        if (TextUtils.isEmpty(dateTime.getStartDate())
                || TextUtils.isEmpty(dateTime.getEndDate())) {
            return;
        }

        if (dateTime.getStartDate().startsWith(EVERY_YEAR_ALIAS)
                || dateTime.getEndDate().startsWith(EVERY_YEAR_ALIAS)) {
            // "every year" dates: one range per year over the last YEAR_EVERY_NUM years
            String startMonthDay = dateTime.getStartDate().substring(4);
            String endMonthDay = dateTime.getEndDate().substring(4);
            int currentYear = Calendar.getInstance().get (Calendar.YEAR);
            boolean isReverse = startMonthDay.compareTo(endMonthDay) > 0;
            for (int i = 0; i < YEAR_EVERY_NUM; i++) {
                String startName = String.valueOf(currentYear - i)
                                   + startMonthDay;
                String endName = String.valueOf(isReverse ? currentYear - i + 1 : currentYear - i)
                                 + endMonthDay;

                TermRangeQuery query = TermRangeQuery.newStringRange(
                        "date", startName, endName, true, true);
                builder.add(query, occur);
            }
        } else {
            TermRangeQuery query = TermRangeQuery.newStringRange(
                    "date", dateTime.getStartDate(), dateTime.getEndDate(),
                    true, true);
            builder.add(query, occur);
        }
    }

    private static BooleanQuery getCustomQuery(SearchCondition condition) {
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        condition.removeUselessCustomWords();
        List<String> customTagList = condition.getCustomTagList();
        if (customTagList.isEmpty()) {
            return null;
        }

        int size = customTagList.size();
        for (int i = 0; i < size; i++) {
            BooleanQuery.Builder query = new BooleanQuery.Builder();
            String customTag = customTagList.get(i);
            int len = CUSTOM_FIELD.length;
            for (int j = 0; j < len; j++) {
                addWildcardQuery(query, CUSTOM_FIELD[j], customTag, BooleanClause.Occur.SHOULD);
            }
            mergeBuilder.add(query.build(), BooleanClause.Occur.MUST);
        }

        return mergeBuilder.build();
    }

    private static BooleanQuery getLocationQuery(SearchCondition condition) {
        BooleanQuery subQuery = getLocationQuery(condition, false);
        BooleanQuery localSubQuery = getLocationQuery(condition, true);
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();

        boolean isLocationEmpty = isEmpty(subQuery);
        boolean isLocalLocationEmpty = isEmpty(localSubQuery);
        if (isLocationEmpty && isLocalLocationEmpty) {
            return null;
        }

        if (!isLocationEmpty) {
            mergeBuilder.add(subQuery, BooleanClause.Occur.SHOULD);
        }

        if (!isLocalLocationEmpty) {
            mergeBuilder.add(localSubQuery, BooleanClause.Occur.SHOULD);
        }

        return mergeBuilder.build();
    }

    private static BooleanQuery getLocationQuery(SearchCondition condition, boolean isLocal) {
        String contryName = "";
        String adminArea = "";
        String locality = "";
        String subLocality = "";
        String featureName = "";
        if (isLocal) {
            contryName = "local_contry_name";
            adminArea = "local_admin_area";
            locality = "local_locality";
            subLocality = "local_sub_locality";
            featureName = "local_feature_name";
        } else {
            contryName = "contry_name";
            adminArea = "admin_area";
            locality = "locality";
            subLocality = "sub_locality";
            featureName = "feature_name";
        }
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        boolean locationFlag = condition.locationRequested();
        if (locationFlag) {
            ArrayList<SearchCondition.Location> list = condition.getLocationList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SearchCondition.Location location = list.get(i);
                BooleanQuery.Builder schoolBuilder = new BooleanQuery.Builder();
                BooleanQuery.Builder locationBuilder = new BooleanQuery.Builder();

                addWildcardQuery(locationBuilder, contryName,
                        location.getCountry(), BooleanClause.Occur.MUST);
                addWildcardQuery(locationBuilder, adminArea,
                        location.getAdminArea(), BooleanClause.Occur.MUST);
                boolean isLocalityNull = TextUtils.isEmpty(location.getLocality());
                boolean isSubLocalityNull = TextUtils.isEmpty(location.getSubLocality());
                if (!isLocalityNull && !isSubLocalityNull) {
                    addWildcardQuery(locationBuilder, locality,
                            location.getLocality(), BooleanClause.Occur.MUST);
                    addWildcardQuery(locationBuilder, subLocality,
                            location.getSubLocality(), BooleanClause.Occur.MUST);
                } else if (!isLocalityNull) {
                    BooleanQuery.Builder borderBuilder = new BooleanQuery.Builder();
                    addWildcardQuery(borderBuilder, locality,
                            location.getLocality(), BooleanClause.Occur.SHOULD);
                    addWildcardQuery(borderBuilder, subLocality,
                            location.getLocality(), BooleanClause.Occur.SHOULD);
                    BooleanQuery bQuery = borderBuilder.build();
                    locationBuilder.add(bQuery, BooleanClause.Occur.MUST);
                } else if (!isSubLocalityNull) {
                    BooleanQuery.Builder borderBuilder = new BooleanQuery.Builder();
                    addWildcardQuery(borderBuilder, locality,
                            location.getSubLocality(), BooleanClause.Occur.SHOULD);
                    addWildcardQuery(borderBuilder, subLocality,
                            location.getSubLocality(), BooleanClause.Occur.SHOULD);
                    BooleanQuery bQuery = borderBuilder.build();
                    locationBuilder.add(bQuery, BooleanClause.Occur.MUST);
                }
                boolean isFeatureEmpty = location.getFeatureList().size() == 0;
                BooleanQuery.Builder featureBuilder = new BooleanQuery.Builder();
                if (!isFeatureEmpty) {
                    List<SearchCondition.Feature> featureList = location.getFeatureList();
                    int lsize = featureList.size();
                    for (int j = 0; j < lsize; j++) {
                        SearchCondition.Feature feature = featureList.get(j);
                        if (!TextUtils.isEmpty(feature.getSegment())) {
                            String[] featureItems = feature.getSegment().split("\\|");
                            for (String item : featureItems) {
                                if (!condition.isLocationListHasData(item)) {
                                    addFuzzyQuery(featureBuilder,
                                            featureName, item, BooleanClause.Occur.MUST);
                                }
                            }
                        }
                    }
                } else {
                    String[] featureItems = location.getOtherFeature().getSegment().split("\\|");
                    for (String item : featureItems) {
                        if (!condition.isLocationListHasData(item)) {
                            addFuzzyQuery(featureBuilder, featureName, item, BooleanClause.Occur.MUST);
                        }
                    }
                }
                BooleanQuery locationQuery = locationBuilder.build();
                if (!isEmpty(locationQuery)) {
                    schoolBuilder.add(locationQuery, BooleanClause.Occur.MUST);
                }
                BooleanQuery featureQuery = featureBuilder.build();
                if (!isEmpty(featureQuery)) {
                    schoolBuilder.add(featureQuery, BooleanClause.Occur.MUST);
                }
                BooleanQuery schoolQuery = schoolBuilder.build();
                if (!isEmpty(schoolQuery)) {
                    mergeBuilder.add(schoolQuery, BooleanClause.Occur.MUST);
                }
            }
        }
        return mergeBuilder.build();
    }

    private static BooleanQuery getOriginalQuery(String keyWorld, SearchCondition condition) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        List<String> list = condition.getOriginalList();
        Query dateQuery = null;
        if (list.isEmpty() || list.toString().equals("[]")) {
            GalleryLog.e(TAG, "list.isEmpty:" + list.toString());
            return null;
        } else {
            GalleryLog.d(TAG, "getOriginalList:" + list.toString());
            List<String> tempList = new ArrayList<String>(list);
            if (tempList.contains(
                    GalleryUtils.getContext().getResources().getString(
                            R.string.search_suggestion_timeitem_thisyear))) {
                tempList.remove(GalleryUtils.getContext().getResources()
                        .getString(R.string.search_suggestion_timeitem_thisyear));
                dateQuery = SearchTools.getDateQueryForTextSearch(GalleryUtils.getContext(),
                        GalleryUtils.getContext().getResources().getString(
                                R.string.search_suggestion_timeitem_thisyear));
            }
            if (tempList.contains(
                    GalleryUtils.getContext().getResources().getString(
                            R.string.search_suggestion_timeitem_lastmonth))) {
                tempList.remove(GalleryUtils.getContext().getResources()
                        .getString(R.string.search_suggestion_timeitem_lastmonth));
                dateQuery = SearchTools.getDateQueryForTextSearch(GalleryUtils.getContext(),
                        GalleryUtils.getContext().getResources().getString(
                                R.string.search_suggestion_timeitem_lastmonth));
            }
            if (tempList.contains(
                    GalleryUtils.getContext().getResources().getString(
                            R.string.search_suggestion_timeitem_lastweek))) {
                tempList.remove(GalleryUtils.getContext().getResources()
                        .getString(R.string.search_suggestion_timeitem_lastweek));
                dateQuery = SearchTools.getDateQueryForTextSearch(GalleryUtils.getContext(),
                        GalleryUtils.getContext().getResources().getString(
                                R.string.search_suggestion_timeitem_lastweek));
            }
            if (tempList.contains(
                    GalleryUtils.getContext().getResources().getString(
                            R.string.search_suggestion_timeitem_lastyear))) {
                tempList.remove(GalleryUtils.getContext().getResources()
                        .getString(R.string.search_suggestion_timeitem_lastyear));
                dateQuery = SearchTools.getDateQueryForTextSearch(GalleryUtils.getContext(),
                        GalleryUtils.getContext().getResources().getString(
                                R.string.search_suggestion_timeitem_lastyear));
            }

            if (dateQuery != null) {
                builder.add(dateQuery, BooleanClause.Occur.MUST);
            }
            if (tempList.isEmpty() && dateQuery == null) {
                GalleryLog.e(TAG, "list.isEmpty,or dateQuery is null:" + tempList.toString());
                return null;
            }

            for (int j = 0; j < tempList.size(); j++) {
                BooleanQuery.Builder locationTimeBuilder = new BooleanQuery.Builder();
                String[] featureItems = tempList.get(j).split("\\s+");
                for (String item : featureItems) {
                    addWildcardQuery(locationTimeBuilder, keyWorld, item, BooleanClause.Occur.SHOULD);
                }
                builder.add(locationTimeBuilder.build(), BooleanClause.Occur.MUST);
            }
            GalleryLog.e(TAG, "return originalQuery:" + tempList.toString());
            return builder.build();
        }
    }

    private static BooleanQuery getTagIdQuery(
                    String tagId) {
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        addWildcardQuery(mergeBuilder, "tag_id",
                tagId, BooleanClause.Occur.MUST);
        return mergeBuilder.build();
    }
    /**
     * For local tag search in Search Service.
     *
     * @param localTags the local tag list
     * @return the valid query for searching.
     */
    private static BooleanQuery getLocalTagQuery(List<String> localTags) {
        GalleryLog.w(TAG, "getLocalTagQuery,list is:" + localTags.toString());
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        int len = localTags.size();
        for (int i = 0; i < len; i++) {
            addWildcardQuery(mergeBuilder,
                    "mix_all_value", localTags.get(i), BooleanClause.Occur.SHOULD);
        }

        return mergeBuilder.build();
    }

    private static BooleanQuery getTagQuery(SearchCondition condition) {
        BooleanQuery.Builder mergeBuilder = new BooleanQuery.Builder();
        boolean tagFlag = condition.featureRequested();
        if (tagFlag) {
            List<String> tagList = getTagList(condition);
            if (tagList.isEmpty()) {
                return null;
            }

            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                BooleanQuery.Builder query = new BooleanQuery.Builder();
                int lsize = FEATURE_FIELD.length;
                for (int j = 0; j < lsize; j++) {
                    String tagItem = tagList.get(i);
                    addWildcardQuery(query, FEATURE_FIELD[j], tagItem, BooleanClause.Occur.SHOULD);
                }
                mergeBuilder.add(query.build(), BooleanClause.Occur.MUST);
            }

            return mergeBuilder.build();
        } else {
            return null;
        }
    }

    private static List<String> getTagList(SearchCondition condition) {
        List<String> searchList = new ArrayList<String>(SEARCH_MAX_LIST_NUM);
        String[] tagListArray = condition.getTagListArray();
        if (tagListArray != null) {
            for (String str : tagListArray) {
                if (!TextUtils.isEmpty(str)) {
                    searchList.add(str);
                }
            }
        }
        return searchList;
    }

    public static void addWildcardQuery(BooleanQuery.Builder builder, String schoolTag,
                                        String mainTag, BooleanClause.Occur occur) {
        if (mainTag == null || schoolTag == null || builder == null) {
            GalleryLog.e(TAG, "check input error");
            return;
        }
        Locale defaultLocale = Locale.getDefault();
        if (!schoolTag.equals("tag_id")) {
            mainTag = mainTag.toLowerCase(defaultLocale);
        }
        if (!TextUtils.isEmpty(mainTag) && !"none".equals(mainTag)) {
            Term wildcardTerm = new Term(schoolTag, "*" + mainTag.trim() + "*");
            WildcardQuery wildcardQuery = new WildcardQuery(wildcardTerm);
            builder.add(wildcardQuery, occur);
        }
    }

    private static void addFuzzyQuery(BooleanQuery.Builder builder,
                                      String schoolTag, String mainTag, BooleanClause.Occur occur) {
        Locale defaultLocale = Locale.getDefault();
        if (TextUtils.isEmpty(mainTag.toLowerCase(defaultLocale))) {
            return;
        }
        Term wildcardTerm = new Term(schoolTag, "*" + mainTag.toLowerCase(defaultLocale).trim() + "*");
        WildcardQuery wildcardQuery = new WildcardQuery(wildcardTerm);
        builder.add(wildcardQuery, occur);
    }

    public static class TimeBucket {
        private Date mStart = null;

        private Date mEnd = null;

        private static final ThreadLocal<DateFormat> FORMATS = ThreadLocal
                .withInitial(new Supplier<SimpleDateFormat>() {
                    @Override
                    public SimpleDateFormat get() {
                        return new SimpleDateFormat("yyyy-mm-dd  HH:mm:ss");
                    }
                });

        public TimeBucket(Date start, Date end) {
            mStart = start;
            mEnd = end;
        }

        public long getStartTime() {
            return mStart.getTime();
        }

        public long getEndTime() {
            return mEnd.getTime();
        }

        /**
         * Collects the indexes of all buckets that overlap with at least one other bucket.
         */
        public static ArrayList<Integer> union(TimeBucket... timeBuckets) {
            ArrayList<Integer> unionList = new ArrayList<Integer>(SEARCH_MAX_LIST_NUM);
            if (timeBuckets == null || timeBuckets.length <= 1) {
                return null;
            }
            for (int i = 0; i < timeBuckets.length - 1; i++) {
                for (int j = i + 1; j < timeBuckets.length; j++) {
                    long start = timeBuckets[i].getStartTime();
                    long end = timeBuckets[i].getEndTime();
                    long start2 = timeBuckets[j].getStartTime();
                    long end2 = timeBuckets[j].getEndTime();
                    if (start2 > start) {
                        start = start2;
                    }
                    if (end2 < end) {
                        end = end2;
                    }
                    if (start < end) {
                        if (!unionList.contains(i)) {
                            unionList.add(i);
                        }
                        if (!unionList.contains(j)) {
                            unionList.add(j);
                        }
                    }
                }
            }
            return unionList;
        }
    }

    public static List<String> getValidLocalTagList(Context context, String originalText) {
        if (context == null || TextUtils.isEmpty(originalText)) {
            GalleryLog.w(TAG, "Try get valid local tags, context is null or originalText is empty!");
            return null;
        }
        Set<String> set;
        List<String> tagList = queryLocalTagList(context);

        if (tagList != null && tagList.size() > 0) {
            SearchTag searchTag = SearchTag.getInstance();
            searchTag.init(tagList);
            StringBuilder sb = new StringBuilder(SEARCH_MAX_STRINGBUFFER_NUM);
            for (int i = 0, size = tagList.size(); i < size; i++) {
                if (i == size - 1) {
                    sb.append(tagList.get(i));
                } else {
                    sb.append(tagList.get(i)).append(" | ");
                }
            }
            GalleryLog.i(TAG, "search original Text : " + originalText
                    + ", with tagList ");
            set = searchTag.getTags(originalText);
            return (set != null) ? new ArrayList<>(set) : null;
        }
        GalleryLog.w(TAG, "Try get valid local tags, get Nothing from DB!");
        return null;
    }

    static List<String> queryLocalTagList(Context context) {
        String[] projection = new String[]{"tag_name", "relationship"};
        Cursor cursor = null;
        ArrayList<String> tagList = new ArrayList<>(SEARCH_MAX_LIST_NUM);
        String tagName = null;
        String relationShip = null;

        try {
            cursor = context.getContentResolver()
                    .query(GalleryFaceAlbum.URI, projection, null, null, null);
            if (cursor == null) {
                return tagList;
            }
            while (cursor.moveToNext()) {
                tagName = cursor.getString(0);
                relationShip = getRelationShipById(context, cursor.getString(1));
                addList(tagList, tagName);
                addList(tagList, relationShip);
            }
        } catch (RuntimeException e) {
            GalleryLog.e(TAG, "fail to query total size of need clean files:" + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return tagList;
    }

    private static void addList(ArrayList<String> tagList, String tagName) {
        if (!TextUtils.isEmpty(tagName) && !tagList.contains(tagName)) {
            tagList.add(tagName);
        }
    }

    /**
     * Used for Start HiVoice UI.
     *
     * @param context the context used to start the voice assistant
     */
    public static void startHiVoice(Context context) {
        if (context == null) {
            GalleryLog.e(TAG, "start hivoice, context is null !");
            return;
        }
        GalleryLog.d(TAG, "start HiVoice UI");
        ReportToBigDataUtils.report(232);

        Intent orivalBroadCastIntent = new Intent();
        orivalBroadCastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        orivalBroadCastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        orivalBroadCastIntent.putExtra(EXTRA_SEARCH_FIELD, VALUE_GALLERY);
        orivalBroadCastIntent.setAction(ACTION_VASSISTANT_ACTIVITY);
        orivalBroadCastIntent.setPackage(VASSISTANT_PACKAGE_NAME);
        try {
            context.startActivity(orivalBroadCastIntent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.w(TAG, e.getMessage());
        }
    }

    public static String getSearchResultAlbumPath(SearchData searchData) {
        if (null == searchData) {
            GalleryLog.e(TAG, "searchData is null");
            return "";
        }
        StringBuilder path = new StringBuilder("/gallery/album/search");
        path.append("/").append(searchData.getKeyWord());
        path.append("/").append(searchData.getQueryField());
        path.append("/").append(searchData.getGroupDocLimit());
        return path.toString();
    }

    public static String getVoiceSearchResultAlbumPath() {
        StringBuilder path = new StringBuilder("/gallery/album/search");
        path.append("/").append("voice");
        return path.toString();
    }

    public static void updateSearchStatusForRelationShip(ContentResolver cr, String groupTag) {
        if (cr == null || TextUtils.isEmpty(groupTag)) {
            GalleryLog.w(TAG, "updateSearchStatusForRelationShip, resolver : " + cr
                    + ", groupTag : " + groupTag);
            return;
        }
        Cursor cursor = null;
        ArrayList<String> tagIdList = new ArrayList<String>(SEARCH_MAX_LIST_NUM);
        try {
            cursor = cr.query(GalleryFace.URI,
                    new String[]{"hash"},
                    "tag_id IN (select tag_id from  merge_tag where group_tag = ?)",
                    new String[]{groupTag}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tag_id = cursor.getString(0);
                    if (!TextUtils.isEmpty(tag_id)) {
                        tagIdList.add(tag_id);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "get tag_id failed! " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        int size = tagIdList.size();
        for (int i = 0; i < size; i++) {
            updateSearchStatus(cr, tagIdList.get(i));
        }
        GalleryLog.d(TAG, "updateSearchStatusForRelationShip set SEARCH_DATA_STATUS to :64");
    }

    public static List<String> getTagIdList(Context context, String hash) {
        if (context == null || TextUtils.isEmpty(hash)) {
            return new ArrayList<>();
        }
        List<String> groupList = new ArrayList<String>();
        Cursor clusterCursor = null;
        String selection1 = "tag_id IN (SELECT DISTINCT tag_id"
                + " FROM merge_face WHERE hash = ? AND tag_id <>-1 )";
        try {
            clusterCursor = context.getContentResolver().query(
                    GalleryFaceAlbum.URI, new String[] {"group_tag"},
                    selection1, new String[] {hash}, null, null);
            if (clusterCursor != null) {
                while (clusterCursor.moveToNext()) {
                    String mGroupTag = clusterCursor.getString(0);
                    if (!groupList.contains(mGroupTag.trim())) {
                        groupList.add(mGroupTag.trim());
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "covert tagid to group tag " + e.getMessage());
        } finally {
            Utils.closeSilently(clusterCursor);
        }
        return groupList;
    }

    public static void getTagIdString(String hash, Context context, ContentResolver cr,
                                      ArrayList<String> groupTagList) {
        if (groupTagList == null) {
            GalleryLog.e(TAG, "groupTagList is null ");
            return;
        }
        if (context == null || cr == null || TextUtils.isEmpty(hash)) {
            GalleryLog.w(TAG, "context : " + context + ", resolver : " + cr + ", hash : " + hash);
            return;
        }
        Cursor clusterCursor = null;
        String selection1 = "tag_id IN (SELECT DISTINCT tag_id"
                + " FROM merge_face WHERE hash = ? AND tag_id <>-1 )";
        try {
            clusterCursor = cr.query(
                    GalleryFaceAlbum.URI, new String[] {"group_tag"},
                    selection1, new String[] {hash}, null, null);
            if (clusterCursor != null) {
                while (clusterCursor.moveToNext()) {
                    String mGroupTag = clusterCursor.getString(0);
                    if (!groupTagList.contains(mGroupTag.trim())) {
                        addItem(groupTagList, mGroupTag.trim());
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "covert tagid to group tag " + e.getMessage());
        } finally {
            Utils.closeSilently(clusterCursor);
        }
    }

    public static Map<String, String> buildRelativeBktId2AlbumName(Context context) {
        Map<String, String> relativeBucket2AlbumName = new HashMap<String, String>(SEARCH_MAX_MAP_NUM);
        if (context == null) {
            GalleryLog.d(TAG, "buildRelativeBktId2AlbumName invalid context!");
            return relativeBucket2AlbumName;
        }
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryAlbum.URI,
                    new String[] {"relativeBucketId", "albumName"},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(0);
                    String albumName = cursor.getString(1);
                    if (!TextUtils.isEmpty(bucketId)
                            && !TextUtils.isEmpty(albumName)
                            && !relativeBucket2AlbumName.containsKey(bucketId)) {
                        relativeBucket2AlbumName.put(bucketId, albumName);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return relativeBucket2AlbumName;
    }

    public static JSONObject getCustomLabelData(Context context, ContentResolver cr) {
        if (context == null || cr == null) {
            GalleryLog.w(TAG, "context : " + context + ", resolver : "
                         + ((cr != null) ? cr.toString() : null));
            return null;
        }
        JSONObject finalCustomLabel = new JSONObject();
        JSONArray dataList = new JSONArray();
        Cursor descpricCursor = null;
        Cursor faceCursor = null;
        Cursor FileCursor = null;
        Cursor albumNameCursor = null;
        try {
            descpricCursor = cr.query(
                    GalleryMedia.URI,
                    new String[] {"description"},
                    "description IS NOT NULL AND description != '') GROUP BY (description",
                    null, null);
            faceCursor = cr.query(
                    GalleryFaceAlbum.URI,
                    new String[] {"tag_name"},
                    "tag_name IS NOT NULL AND tag_name != '') GROUP BY (tag_name",
                    null, null);
            FileCursor = cr.query(
                    SearchAiEngine.URI,
                    new String[] {"_display_name"},
                    "_display_name IS NOT NULL AND _display_name != '') GROUP BY (_display_name",
                    null, null);
            albumNameCursor = cr.query(
                    GalleryAlbum.URI,
                    new String[] {"albumName"},
                    "albumName IS NOT NULL AND albumName != '') GROUP BY (albumName",
                    null, null);
            GalleryLog.w(TAG, "cursor1 : " + (descpricCursor != null ? 
                    descpricCursor.toString() : "null") + ", cursor2 : " + 
                    (faceCursor != null ? faceCursor.toString() : "null") + ", cursor3 : " 
                    + (FileCursor != null ? FileCursor.toString() : "null") + ", cursor4 : " 
                    + (albumNameCursor != null ? albumNameCursor.toString() : "null"));
            JSONObject jsonDescpric = null;
            if (descpricCursor != null) {
                jsonDescpric = new JSONObject();
                StringBuilder descpricValue = new StringBuilder(SEARCH_MAX_STRINGBUFFER_NUM);
                while (descpricCursor.moveToNext()) {
                    String value = descpricCursor.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        descpricValue.append(value).append(SEPARATOR);
                    }
                }
                jsonDescpric.put("type", "descpric");
                jsonDescpric.put("value", removeLastSeparate(descpricValue.toString()));
            }
            JSONObject jsonFace = null;
            if (faceCursor != null) {
                jsonFace = new JSONObject();
                StringBuilder faceValue = new StringBuilder(SEARCH_MAX_STRINGBUFFER_NUM);
                while (faceCursor.moveToNext()) {
                    String value = faceCursor.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        faceValue.append(value).append(SEPARATOR);
                    }
                }
                jsonFace.put("type", "face");
                jsonFace.put("value", removeLastSeparate(faceValue.toString()));
            }
            JSONObject jsonFileName = null;
            if (FileCursor != null) {
                jsonFileName = new JSONObject();
                StringBuilder fileNameValue = new StringBuilder(SEARCH_MAX_STRINGBUFFER_NUM);
                while (FileCursor.moveToNext()) {
                    String value = FileCursor.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        fileNameValue.append(value).append(SEPARATOR);
                    }
                }
                jsonFileName.put("type", "file");
                jsonFileName.put("value", 
                        removeLastSeparate(fileNameValue.toString()));
            }
            JSONObject jsonAlbum = null;
            if (albumNameCursor != null) {
                jsonAlbum = new JSONObject();
                StringBuilder albumValue = new StringBuilder(SEARCH_MAX_STRINGBUFFER_NUM);
                while (albumNameCursor.moveToNext()) {
                    String value = albumNameCursor.getString(0);
                    if (TextUtils.isEmpty(value) || value.contains(".")) {
                        continue;
                    }
                    albumValue.append(value).append(SEPARATOR);
                }
                jsonAlbum.put("type", "album");
                jsonAlbum.put("value", removeLastSeparate(albumValue.toString()));
            }
            dataList.put(0, jsonDescpric);
            dataList.put(1, jsonFace);
            dataList.put(2, jsonFileName);
            dataList.put(3, jsonAlbum);

            finalCustomLabel.put("datas", dataList);
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query customlabel failed." + e.getMessage());
        } catch (JSONException e) {
            GalleryLog.w(TAG, "put jsonData failed." + e.getMessage());
        } finally {
            Utils.closeSilently(descpricCursor);
            Utils.closeSilently(faceCursor);
            Utils.closeSilently(FileCursor);
            Utils.closeSilently(albumNameCursor);
        }
        return finalCustomLabel;
    }

    private static String removeLastSeparate(String value) {
        if (!TextUtils.isEmpty(value) && value.endsWith(SEPARATOR)) {
            value = value.substring(0, value.lastIndexOf(SEPARATOR));
        }
        return value;
    }
    public static String getTagNameByTagId(
                    String tagId, Context context, ContentResolver cr) {
        String tagName = "";
        if (context == null || cr == null || TextUtils.isEmpty(tagId)) {
            GalleryLog.w(TAG, "context : " + context + ", resolver : " + cr + ", tagId : " + tagId);
            return tagName;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryFaceAlbum.URI,
                    new String[]{"tag_name"}, "tag_id =?",
                    new String[]{tagId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    tagName = cursor.getString(0).trim();
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return tagName;
    }

    public static Map<String, GeoKnowledge> buildLocationKey2Geoinfo(
                                            Context context, List<String> locationKeys) {
        Map<String, GeoKnowledge> locationKey2Geoinfo =
                new HashMap<String, GeoKnowledge>(SEARCH_MAX_MAP_NUM);
        if (context == null || ListUtil.isEmpty(locationKeys)) {
            GalleryLog.d(TAG, "buildLocationKey2Geoinfo invalid input paramter!");
            return locationKey2Geoinfo;
        }

        String whereclause = QueryUtils.getWhereClause(locationKeys,
                " IN ", "location_key");

        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(GeoKnowledge.URI, GeoKnowledge.getProjection(),
                    whereclause, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeoKnowledge geoInfo = new GeoKnowledge(cursor);
                    String key = String.valueOf(geoInfo.getLocationKey())
                                 + "," + geoInfo.getLanguage();
                    if (!locationKey2Geoinfo.containsKey(key)) {
                        locationKey2Geoinfo.put(key, geoInfo);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query GeoKnowledge based on locationkeys failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return locationKey2Geoinfo;
    }

    private static String getRelationShipById(Context context, String id) {
        String relationShip = "";
        if (TextUtils.isEmpty(id)) {
            return relationShip;
        }

        int relateId = Utils.parseIntSafely(id, -1);
        if (relateId >= 0 && relateId < RelationShip.values().length) {
            relationShip = context.getResources().getString(
                    RelationShip.values()[relateId].getResId());
        }
        return relationShip;
    }

    /**
     *
     * search relativeShip by Hash Value
     *
     */
    public static ArrayList<String> getRelationShip(String hash,
            Context context, final ContentResolver resolver) {
        if (context == null || resolver == null || TextUtils.isEmpty(hash)) {
            GalleryLog.w(
                    TAG,
                    "context : " + context + ", resolver : " + resolver + ", hash : "
                    + hash);
            return null;
        }
        Cursor cursor = null;
        ArrayList<String> relationShip = new ArrayList<String>(SEARCH_MAX_LIST_NUM);
        try {
            cursor = resolver.query(GalleryFaceAlbum.URI, new String[] {"relationship"},
                    "tag_id IN (select tag_id from merge_face where hash =?)",
                    new String[] {hash}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String relativeShipId = cursor.getString(0);
                    if (!TextUtils.isEmpty(relativeShipId)) {
                        String relationshipstring = RelationShip.getTranslatedName(context,
                                Integer.parseInt(relativeShipId));
                        addItem(relationShip, relationshipstring);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        return relationShip;
    }

    public static ArrayList<String> getTagName(String hash, Context context,
            final ContentResolver resolver) {
        if (context == null || resolver == null || TextUtils.isEmpty(hash)) {
            GalleryLog.w(TAG, "context : " + context + ", resolver : " + resolver + ", hash : "
                    + hash);
            return null;
        }
        Cursor cursor = null;
        ArrayList<String> tagNameList = new ArrayList<String>(SEARCH_MAX_LIST_NUM);
        try {
            cursor = resolver.query(GalleryFaceAlbum.URI, new String[] {"tag_name"},
                    "tag_id IN (select tag_id from merge_face where hash =?)", new String[] {hash},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tagName = cursor.getString(0);
                    addItem(tagNameList, tagName);
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        return tagNameList;
    }

    public static void getTagNameAndRelationShip(String hash, Context context,
            final ContentResolver resolver, ArrayList<String> tagNameList,
            ArrayList<String> relationShipList) {
        if (context == null || resolver == null || TextUtils.isEmpty(hash)) {
            GalleryLog.w(TAG, "context : " + context + ", resolver : " + resolver + ", hash : "
                    + hash);
            return;
        }

        if (tagNameList == null || relationShipList == null) {
            GalleryLog.w(TAG, "tagNameList or relationShipList is null!");
            return;
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryFaceAlbum.URI, new String[] {
                    "tag_name", "relationship"},
                    "tag_id IN (select tag_id from merge_face where hash =?)", new String[] {hash},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tagName = cursor.getString(0);
                    addItem(tagNameList, tagName);
                    String relativeShipId = cursor.getString(1);
                    if (!TextUtils.isEmpty(relativeShipId)) {
                        String relationshipstring = RelationShip.getTranslatedName(context,
                                Integer.parseInt(relativeShipId));
                        addItem(relationShipList, relationshipstring);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private static void addItem(ArrayList<String> relationshipList, String string) {
        if (!TextUtils.isEmpty(string) && !relationshipList.contains(string)) {
            relationshipList.add(string);
        }
    }

    public static void updateStatusForFaceName(ContentResolver cr, String name) {
        if (cr == null) {
            GalleryLog.e(TAG, "resolver is null");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(SearchServiceImpl.UPDATE_FACE_NAME_URI, null, null,
                    new String[] {name}, null);
            HashSet<String> hashSet = new HashSet<>(SEARCH_MAX_SET_NUM);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    hashSet.add(cursor.getString(0));
                }
            }

            if (hashSet.isEmpty()) {
                return;
            }
            String[] hashStrs = new String[hashSet.size()];
            int i = 0;
            for (String hash : hashSet) {
                hashStrs[i] = hash;
                i++;
            }
            ContentValues cv = new ContentValues();
            SearchFeatureUtils.putSearchDataStatus(cv, System.currentTimeMillis());
            GalleryLog.d(TAG, "updateStatusForFaceNameStatus set SEARCH_DATA_STATUS to :1");
            String selection = "hash IN ("
                    + TextUtils.join(",", Collections.nCopies(hashStrs.length, "?")) + " )";
            cr.update(GalleryMedia.URI, cv, selection, hashStrs);
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "updateStatusForFaceNameStatus get tag_id failed! ");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public static void updateSearchStatus(ContentResolver cr, String hash) {
        if (cr != null && !TextUtils.isEmpty(hash)) {
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            SearchFeatureUtils.putSearchDataStatus(cv, System.currentTimeMillis());
            try {
                cr.update(GalleryMedia.URI, cv, "hash = ?",
                    new String[] {hash});
            } catch (SQLException e) {
                GalleryLog.e(TAG, "updateSearchStatus SQLException hash=" + hash);
            }
        } else {
            GalleryLog.w(TAG, "updateSearchStatus, resolver : " + cr + ", hash : " + hash);
        }
    }

    public static String parseCamPerceptionTag(Context context, String data) {
        int tag = -1;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String aiDate = jsonObject.getString(CAM_PERCEPTION_KEY);
            if (TextUtils.isEmpty(aiDate)) {
                return "";
            }
            tag = Integer.parseInt(aiDate);
            HashMap<Integer, String> map = initMasterAiMap(context);
            return map.get(tag);
        } catch (JSONException e) {
            return "";
        }
    }

    private static HashMap<Integer, String> initMasterAiMap(Context context) {
        Resources res = context.getResources();
        HashMap<Integer, String> map = new HashMap<Integer, String>(MASTER_AI_TAG_SIZE);
        map.put(HUAWEI_SMART_SUGGEST_MODE_NIGHT, res.getString(R.string.capture_mode_night_scene));
        map.put(HUAWEI_SMART_SUGGEST_MODE_MACRO,
                res.getString(R.string.smart_assistant_tip_title_macro));
        map.put(HUAWEI_SMART_SUGGEST_MODE_SUNSET,
                res.getString(R.string.smart_assistant_tip_title_sunset));
        map.put(HUAWEI_SMART_SUGGEST_MODE_FIREWORKS,
                res.getString(R.string.smart_assistant_tip_title_fireworks_effect));
        map.put(HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO,
                res.getString(R.string.smart_assistant_tip_title_group_photo));
        map.put(HUAWEI_SMART_SUGGEST_MODE_SILKYWATER,
                res.getString(R.string.smart_assistant_tip_title_waterfall_effect));
        map.put(HUAWEI_SMART_SUGGEST_MODE_SAND,
                res.getString(R.string.smart_assistant_tip_title_sand));
        map.put(HUAWEI_SMART_SUGGEST_MODE_SKY,
                res.getString(R.string.smart_assistant_tip_title_sky));
        map.put(HUAWEI_SMART_SUGGEST_MODE_FLOWER,
                res.getString(R.string.smart_assistant_tip_title_flowers));
        map.put(HUAWEI_SMART_SUGGEST_MODE_PLANT,
                res.getString(R.string.smart_assistant_tip_title_plants));
        map.put(HUAWEI_SMART_SUGGEST_MODE_SNOW, res.getString(R.string.classify_snow));
        map.put(HUAWEI_SMART_SUGGEST_MODE_DOCUMENT,
                res.getString(R.string.smart_assistant_tip_title_document));
        map.put(HUAWEI_SMART_SUGGEST_MODE_STAGE,
                res.getString(R.string.smart_assistant_tip_title_stage));
        map.put(HUAWEI_SMART_SUGGEST_MODE_CAT, res.getString(R.string.classify_cat));
        map.put(HUAWEI_SMART_SUGGEST_MODE_DOG, res.getString(R.string.classify_dog));
        map.put(HUAWEI_SMART_SUGGEST_MODE_NATURE,
                res.getString(R.string.smart_assistant_tip_title_nature));
        map.put(HUAWEI_SMART_SUGGEST_MODE_LEAVES,
                res.getString(R.string.smart_assistant_tip_title_leaves));
        map.put(HUAWEI_SMART_SUGGEST_MODE_TEXT, res.getString(R.string.smart_assistant_tip_title_text));
        map.put(HUAWEI_SMART_SUGGEST_MODE_CLOUDS,
                res.getString(R.string.smart_assistant_tip_title_clouds));
        map.put(HUAWEI_SMART_SUGGEST_MODE_CLASSIC_BUILDING,
                res.getString(R.string.smart_assistant_tip_title_classic_building));
        map.put(HUAWEI_SMART_SUGGEST_MODE_PANDA,
                res.getString(R.string.smart_assistant_tip_title_panda));
        map.put(HUAWEI_SMART_SUGGEST_MODE_CAR, res.getString(R.string.smart_assistant_tip_title_car));
        map.put(HUAWEI_SMART_SUGGEST_MODE_BICYCLE,
                res.getString(R.string.smart_assistant_tip_title_bicycle));
        map.put(HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN,
                res.getString(R.string.smart_assistant_tip_title_mountains));
        map.put(HUAWEI_SMART_SUGGEST_MODE_MOON, res.getString(R.string.smart_assistant_tip_title_moon));
        map.put(HUAWEI_SMART_SUGGEST_MODE_TELE_MACRO,
                res.getString(R.string.capture_mode_super_macro));
        map.put(HUAWEI_SMART_SUGGEST_MODE_ORNAMENTAL_FISH,
                res.getString(R.string.smart_assistant_tip_title_ornamental_fish));
        return map;
    }
}
