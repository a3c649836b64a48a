/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): a search session
 * over the index that SearchServiceProxy keeps.
 */

package com.huawei.nb.searchmanager.client;

import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.Recommendation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs JSON queries over the index records the session was opened on. A query object may hold:
 * "deviceIdList" {field: [values]} and "filterCondition" [{field: [values]}, ...], which keep
 * records whose field value is one of the values; "filter" {text: [fields]}, where a text in
 * stars ("*sea*") must occur in one of the fields and a plain text must equal one; "query"
 * {text: [fields]}, where the text must occur in one of the fields; any other key with
 * {"lower", "upper"}, a range on that field (numbers compare as numbers); "orderBy"
 * {field: "ASC"|"DESC"} and "groupFieldList" [fields] for grouped searches.
 */
public class SearchSession {
    private static final String KEY_DEVICES = "deviceIdList";
    private static final String KEY_CONDITIONS = "filterCondition";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_QUERY = "query";
    private static final String KEY_ORDER = "orderBy";
    private static final String KEY_GROUP_FIELDS = "groupFieldList";

    private List<IndexData> mRecords;

    SearchSession(List<IndexData> records) {
        mRecords = records;
    }

    void close() {
        mRecords = new ArrayList<>();
    }

    /**
     * The matching records in the query's order, from start, at most count of them.
     */
    public List<IndexData> search(String query, int start, int count) {
        List<IndexData> hits = match(query);
        if (start < 0 || count <= 0 || start >= hits.size()) {
            return new ArrayList<>();
        }
        List<IndexData> page = new ArrayList<>();
        for (IndexData data : hits.subList(start, Math.min(hits.size(), start + count))) {
            page.add(data.copy());
        }
        return page;
    }

    public int getSearchHitCount(String query) {
        return match(query).size();
    }

    /**
     * Counts the values of the query's group fields over the matching records, most frequent
     * first, at most limit groups. When the query has a "query" part only values that contain one
     * of its texts are counted, so the groups are the completions of what was typed.
     */
    public List<Recommendation> groupSearch(String query, int limit) {
        JSONObject object = parse(query);
        List<IndexData> hits = match(object);
        List<String> texts = object == null ? new ArrayList<>() : keys(object.optJSONObject(KEY_QUERY));
        List<Recommendation> groups = new ArrayList<>();
        for (String field : strings(object == null ? null : object.optJSONArray(KEY_GROUP_FIELDS))) {
            groups.addAll(countValues(hits, field, texts));
        }
        groups.sort(Comparator.comparingLong(Recommendation::getCount).reversed());
        return groups.size() > limit ? new ArrayList<>(groups.subList(0, Math.max(limit, 0))) : groups;
    }

    /**
     * For each field, its most frequent values over the matching records, at most limit each.
     */
    public Map<String, List<Recommendation>> coverSearch(String query, List<String> fields, int limit) {
        List<IndexData> hits = match(query);
        Map<String, List<Recommendation>> result = new LinkedHashMap<>();
        if (fields == null) {
            return result;
        }
        for (String field : fields) {
            List<Recommendation> groups = countValues(hits, field, new ArrayList<>());
            groups.sort(Comparator.comparingLong(Recommendation::getCount).reversed());
            result.put(field, groups.size() > limit ? new ArrayList<>(groups.subList(0, Math.max(limit, 0))) : groups);
        }
        return result;
    }

    /**
     * The matching records grouped by one (date) field, newest value first.
     */
    public List<Recommendation> groupTimeline(String query, String field) {
        List<Recommendation> groups = countValues(match(query), field, new ArrayList<>());
        groups.sort((first, second) -> compareValues(second.getValue(), first.getValue()));
        return groups;
    }

    private List<IndexData> match(String query) {
        return match(parse(query));
    }

    private List<IndexData> match(JSONObject query) {
        List<IndexData> hits = new ArrayList<>();
        if (query == null) {
            return hits;
        }
        for (IndexData data : mRecords) {
            if (matches(data, query)) {
                hits.add(data);
            }
        }
        JSONObject order = query.optJSONObject(KEY_ORDER);
        if (order != null) {
            List<String> orderFields = keys(order);
            hits.sort((first, second) -> {
                for (String field : orderFields) {
                    int result = compareValues(first.getAsString(field), second.getAsString(field));
                    if (result != 0) {
                        return "DESC".equalsIgnoreCase(order.optString(field)) ? -result : result;
                    }
                }
                return 0;
            });
        }
        return hits;
    }

    private static boolean matches(IndexData data, JSONObject query) {
        Iterator<String> keys = query.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean isMatch;
            switch (key) {
                case KEY_DEVICES:
                    isMatch = matchesAll(data, toMap(query.optJSONObject(key)));
                    break;
                case KEY_CONDITIONS:
                    isMatch = matchesConditions(data, query.optJSONArray(key));
                    break;
                case KEY_FILTER:
                    isMatch = matchesTexts(data, query.optJSONObject(key), false);
                    break;
                case KEY_QUERY:
                    isMatch = matchesTexts(data, query.optJSONObject(key), true);
                    break;
                case KEY_ORDER:
                case KEY_GROUP_FIELDS:
                    isMatch = true;
                    break;
                default:
                    isMatch = matchesRange(data, key, query.optJSONObject(key));
                    break;
            }
            if (!isMatch) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when, for every field of the filter, the record's value is one of the listed values.
     */
    static boolean matchesAll(IndexData data, Map<String, List<String>> filter) {
        if (filter == null) {
            return true;
        }
        for (Map.Entry<String, List<String>> entry : filter.entrySet()) {
            if (entry.getValue() == null || !entry.getValue().contains(data.getAsString(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesConditions(IndexData data, JSONArray conditions) {
        if (conditions == null) {
            return true;
        }
        for (int i = 0; i < conditions.length(); i++) {
            if (!matchesAll(data, toMap(conditions.optJSONObject(i)))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesTexts(IndexData data, JSONObject texts, boolean isContains) {
        for (String text : keys(texts)) {
            String needle = text.trim().toLowerCase(Locale.ROOT);
            boolean isWildcard = needle.length() > 1 && needle.startsWith("*") && needle.endsWith("*");
            if (isWildcard) {
                needle = needle.substring(1, needle.length() - 1);
            }
            boolean isFound = false;
            for (String field : strings(texts.optJSONArray(text))) {
                String value = data.getAsString(field);
                if (value == null) {
                    continue;
                }
                value = value.toLowerCase(Locale.ROOT);
                if ((isContains || isWildcard) ? value.contains(needle) : value.equals(needle)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesRange(IndexData data, String field, JSONObject range) {
        if (range == null || !(range.has("lower") || range.has("upper"))) {
            return true;
        }
        String value = data.getAsString(field);
        if (value == null) {
            return false;
        }
        if (range.has("lower") && compareValues(value, range.optString("lower")) < 0) {
            return false;
        }
        return !range.has("upper") || compareValues(value, range.optString("upper")) <= 0;
    }

    private static List<Recommendation> countValues(List<IndexData> records, String field, List<String> texts) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (IndexData data : records) {
            String value = data.getAsString(field);
            if (value == null || value.isEmpty() || !containsAny(value, texts)) {
                continue;
            }
            counts.merge(value, 1L, Long::sum);
        }
        List<Recommendation> groups = new ArrayList<>();
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            groups.add(new Recommendation(field, entry.getKey(), entry.getValue()));
        }
        return groups;
    }

    private static boolean containsAny(String value, List<String> texts) {
        if (texts.isEmpty()) {
            return true;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        for (String text : texts) {
            if (lower.contains(text.replace("*", "").trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers compare as numbers, anything else as text; a missing value sorts first.
     */
    private static int compareValues(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(first), Double.parseDouble(second));
        } catch (NumberFormatException e) {
            return first.compareTo(second);
        }
    }

    private static JSONObject parse(String query) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(query);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map<String, List<String>> toMap(JSONObject object) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String key : keys(object)) {
            map.put(key, strings(object.optJSONArray(key)));
        }
        return map;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        if (object != null) {
            object.keys().forEachRemaining(keys::add);
        }
        return keys;
    }

    private static List<String> strings(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
