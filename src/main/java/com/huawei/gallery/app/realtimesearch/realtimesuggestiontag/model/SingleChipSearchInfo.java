/*
 * Describes one search chip: the text shown on it, the text it searches for, an optional date
 * range, a wildcard flag and the index fields to search. getQuery turns these into a Lucene query
 * that matches a document if any of its clauses match. toString and newInstance store a chip as a
 * JSON object and read it back. toString also stamps the current time into the JSON, and
 * newInstance restores that stamp so getTimeMillis can return it. isError lets callers reject
 * chips that cannot build a useful query.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.RealTimeSearchHelper;
import com.huawei.gallery.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

public class SingleChipSearchInfo implements Serializable {
    private static final String KEY_DATE_TIME = "date_time";
    private static final String KEY_EXTERNAL_TEXT = "external_text";
    private static final String KEY_INNER_TEXT = "inner_text";
    private static final String KEY_NEED_WILD_CARD = "need_wild_card";
    private static final String KEY_SEARCH_FIELD_LIST = "search_field_list";
    private static final String KEY_TIMEMILLIS = "timemillis";
    private static final long serialVersionUID = 284657901234L;
    private static final String TAG = LogTags.getAppTag("SingleChipSearchInfo");
    /**
     * Date range searched when the field list contains "date"; null means the chip carries no
     * date.
     */
    private SearchDateTime mDateTime;
    private String mExternalText;
    private String mInnerText;
    private boolean mIsNeedWildCard;
    private List<String> mSearchFieldList;
    /**
     * Only set by newInstance from the stored timestamp; a chip built with the constructor keeps
     * 0.
     */
    private long mTimeMillis;

    public SingleChipSearchInfo(String externalText, String innerText, SearchDateTime dateTime,
            boolean isNeedWildCard, List<String> searchFieldList) {
        mExternalText = externalText;
        mInnerText = innerText;
        mDateTime = dateTime;
        mIsNeedWildCard = isNeedWildCard;
        mSearchFieldList = searchFieldList;
    }

    public String getExternalText() {
        return mExternalText;
    }

    public String getInnerText() {
        return mInnerText;
    }

    public SearchDateTime getDateTime() {
        return mDateTime;
    }

    public boolean needWildcard() {
        return mIsNeedWildCard;
    }

    public List<String> getSearchFieldList() {
        return mSearchFieldList;
    }

    /**
     * A chip is unusable if it has no display text, or has neither search text nor a date, or
     * names no field to search. Blank but non-empty inner text still passes here, though getQuery
     * adds no text clause for it.
     */
    public boolean isError() {
        if (TextUtils.isEmpty(mExternalText)) {
            return true;
        }
        if (TextUtils.isEmpty(mInnerText) && mDateTime == null) {
            return true;
        }
        if (ListUtil.isEmpty(mSearchFieldList)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the field list is empty or when no field produced a clause, for example a
     * "date" field with no date and blank inner text. Every clause is SHOULD, so a document
     * matches if it hits any one field.
     */
    public Query getQuery() {
        BooleanQuery query = null;
        if (ListUtil.isEmpty(mSearchFieldList)) {
            GalleryLog.d(TAG, "getQuery search field list is empty.");
        } else {
            boolean hasQuery = false;
            BooleanQuery.Builder totalQueryBuilder = new BooleanQuery.Builder();
            for (String tempFiled : mSearchFieldList) {
                String filedName = tempFiled;
                // These fields are used as index names directly; others are mapped to their index key
                if (!("mix_all_value".equals(filedName) || "date".equals(filedName) || "holiday".equals(filedName))) {
                    // Other names are treated as display values and looked up to get their index
                    // key, so a list entry may be either form.
                    filedName = RealTimeSearchTagLoader.SEARCHING_FIELDS.getKeyFromValue(tempFiled);
                }
                if ("date".equals(filedName)) {
                    if (mDateTime != null) {
                        hasQuery = true;
                        // Inclusive string range on both ends; it compares the start and end date
                        // strings lexically, not as dates.
                        totalQueryBuilder.add(TermRangeQuery.newStringRange("date", mDateTime.getStartDate(), mDateTime.getEndDate(), true, true), BooleanClause.Occur.SHOULD);
                    }
                } else if (!TextUtils.isEmpty(mInnerText) && !TextUtils.isEmpty(mInnerText.trim())) {
                    String innerText = mInnerText;
                    // If the analyzer returns tokens, only the first one is searched and the rest
                    // of the text is dropped. If it returns none, the raw inner text is used as
                    // is.
                    String[] tokens = RealTimeSearchHelper.analyzeToken(mInnerText);
                    if (tokens != null && tokens.length > 0) {
                        innerText = tokens[0];
                    }
                    if (mIsNeedWildCard) {
                        // Wrapping matches the text anywhere in the term. For example, inner text
                        // "sea" with the flag set becomes "*sea*" and matches "seaside" and
                        // "chelsea".
                        innerText = "*" + innerText + "*";
                    }
                    hasQuery = true;
                    if ("holiday".equals(filedName)) {
                        // The holiday and tag_name clauses are wrapped in a one-clause child
                        // query, while the other fields add their wildcard clause directly.
                        BooleanQuery.Builder childQueryBuilder = new BooleanQuery.Builder();
                        childQueryBuilder.add(new WildcardQuery(new Term("holiday", innerText)), BooleanClause.Occur.SHOULD);
                        totalQueryBuilder.add(childQueryBuilder.build(), BooleanClause.Occur.SHOULD);
                    } else if ("tag_name".equals(filedName)) {
                        BooleanQuery.Builder childQueryBuilder = new BooleanQuery.Builder();
                        childQueryBuilder.add(new WildcardQuery(new Term("tag_name", innerText)), BooleanClause.Occur.SHOULD);
                        totalQueryBuilder.add(childQueryBuilder.build(), BooleanClause.Occur.SHOULD);
                    } else if ("mix_all_value".equals(filedName)) {
                        totalQueryBuilder.add(new WildcardQuery(new Term(filedName, innerText)), BooleanClause.Occur.SHOULD);
                    } else {
                        totalQueryBuilder.add(new WildcardQuery(new Term(filedName, innerText)), BooleanClause.Occur.SHOULD);
                    }
                }
            }
            if (hasQuery) {
                query = totalQueryBuilder.build();
            }
        }
        return query;
    }

    public long getTimeMillis() {
        return this.mTimeMillis;
    }

    private void setTimemillis(long timeMillis) {
        this.mTimeMillis = timeMillis;
    }

    /**
     * Empty strings are written as JSON null, so newInstance reads them back as null rather than
     * "". mSearchFieldList must be non-null here, since its size is read unconditionally.
     */
    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty(KEY_EXTERNAL_TEXT, TextUtils.isEmpty(mExternalText) ? null : mExternalText);
        object.addProperty(KEY_INNER_TEXT, TextUtils.isEmpty(mInnerText) ? null : mInnerText);
        object.addProperty(KEY_DATE_TIME, mDateTime == null ? null : mDateTime.toString());
        object.addProperty(KEY_NEED_WILD_CARD, Boolean.valueOf(mIsNeedWildCard));
        JsonArray analysResultArray = new JsonArray();
        int len = mSearchFieldList.size();
        for (int i = 0; i < len; i++) {
            analysResultArray.add(mSearchFieldList.get(i));
        }
        object.add(KEY_SEARCH_FIELD_LIST, analysResultArray);
        // Records when the chip was serialized, not mTimeMillis.
        object.addProperty(KEY_TIMEMILLIS, Long.valueOf(System.currentTimeMillis()));
        return object.toString();
    }

    /**
     * Returns null for null or empty input. Otherwise the JSON must be an object that has all six
     * keys, as written by toString; a missing key makes a get call return null and the next method
     * call on it fails.
     */
    public static SingleChipSearchInfo newInstance(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            GalleryLog.d(TAG, "newInstance empty jsonStr");
            return null;
        }
        JsonElement ele = new JsonParser().parse(jsonStr);
        JsonObject object = (JsonObject) ele;
        String externalText = convertJsonstrToStr(object, KEY_EXTERNAL_TEXT);
        String innerText = convertJsonstrToStr(object, KEY_INNER_TEXT);
        SearchDateTime dateTime = SearchDateTime.newInstance(convertJsonstrToStr(object, KEY_DATE_TIME));
        boolean isNeedWildCard = object.get(KEY_NEED_WILD_CARD).getAsBoolean();
        List<String> searchFieldList = new ArrayList<>();
        JsonArray fieldListArray = object.get(KEY_SEARCH_FIELD_LIST).getAsJsonArray();
        if (fieldListArray != null) {
            int len = fieldListArray.size();
            for (int i = 0; i < len; i++) {
                searchFieldList.add(fieldListArray.get(i).getAsString());
            }
        }
        Long timeMillis = object.get(KEY_TIMEMILLIS).getAsLong();
        long time = timeMillis == null ? 0 : timeMillis.longValue();
        SingleChipSearchInfo ret = new SingleChipSearchInfo(externalText, innerText, dateTime, isNeedWildCard, searchFieldList);
        ret.setTimemillis(time);
        return ret;
    }

    /**
     * Maps a JSON null to a Java null; any other value is read as its string form.
     */
    private static String convertJsonstrToStr(JsonObject object, String key) {
        JsonElement ele = object.get(key);
        return ele.isJsonNull() ? null : ele.getAsString();
    }
}
