/*
 * Filters raw suggestion tags, groups them by index field, weights and sorts each group, and picks
 * up to five default suggestions. A tag is dropped when its field clashes with fields the user has
 * already selected, or when it is a municipality name in the admin-area field. Fields are visited
 * in the order of RealTimeSearchHelper.SEARCHING_FIELDS. That order sets both the order of the
 * full list and which fields fill the five defaults first. postProcess returns a ProcessedTagData
 * pairing the defaults with the full list, or null for an empty input.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag;

import android.text.TextUtils;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ProcessedTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.RealTimeSearchHelper;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SearchSuggestionPostProcessAlgorithm {
    /**
     * An admin-area suggestion equal to one of these names is dropped by isImproperSuggestionItem.
     */
    private static final List<String> MUNICIPALITY_OF_CHINA = Arrays.asList("北京市", "天津市", "上海市", "重庆市");

    public ProcessedTagData postProcess(String queryText, List<SuggestTagData> list, List<String> selectedFields) {
        return sortSuggestedTagsByPriority(queryText, list, selectedFields);
    }

    private synchronized ProcessedTagData sortSuggestedTagsByPriority(String queryText, List<SuggestTagData> list, List<String> selectedFields) {
        if (ListUtil.isEmpty(list)) {
            return null;
        }
        // The weight of every passed-in tag is overwritten and the lists are reordered in place.
        return prioritizeAndSelect(categorizeRawTagData(list, selectedFields), queryText);
    }

    private ProcessedTagData prioritizeAndSelect(Map<String, List<SuggestTagData>> map, String queryText) {
        // Fields that are not in SEARCHING_FIELDS are grouped but never weighted or returned.
        List<String> valueList = RealTimeSearchHelper.SEARCHING_FIELDS.getValueList();
        for (String field : valueList) {
            List<SuggestTagData> list = map.get(field);
            if (list != null) {
                for (SuggestTagData suggestTagData : list) {
                    // Words starting with the query text rank above all others
                    if (queryText != null && suggestTagData.getSuggestWord().startsWith(queryText)) {
                        // Example: a tag with count 7 gets weight 1000007 when its word starts
                        // with queryText and 7 otherwise. A prefix match therefore sorts above
                        // every non-prefix tag whose count is below one million.
                        suggestTagData.setWeight(((int) suggestTagData.getCount()) + 1000000);
                    } else {
                        suggestTagData.setWeight((int) suggestTagData.getCount());
                    }
                }
                map.put(field, sortByWeight(list));
            }
        }
        ArrayList allList = new ArrayList();
        for (String field : valueList) {
            List<SuggestTagData> fieldList = map.get(field);
            if (fieldList != null) {
                allList.addAll(fieldList);
            }
        }
        // With five or fewer tags, the defaults are the whole list.
        if (allList.size() <= 5) {
            return new ProcessedTagData(allList, allList);
        }
        // The first pass takes up to two tags per field. Example: fields holding 1, 1 and 6 tags
        // yield 1+1+2 = 4. The shortfall is 1, so the second pass allows 3 per field and yields
        // 1+1+3 = 5.
        List<SuggestTagData> selectDefaultTopSuggestTagData = selectDefaultTopSuggestTagData(map);
        if (selectDefaultTopSuggestTagData.size() < 5) {
            int size = 5 - selectDefaultTopSuggestTagData.size();
            if (size <= 0) {
                size = 5;
            }
            selectDefaultTopSuggestTagData = reSelectTopSuggestTagData(map, size);
        }
        // If the second pass still finds fewer than five, the defaults are left empty while the
        // full list is kept.
        if (selectDefaultTopSuggestTagData.size() != 5) {
            selectDefaultTopSuggestTagData = new ArrayList<>();
        }
        return new ProcessedTagData(selectDefaultTopSuggestTagData, allList);
    }

    private List<SuggestTagData> selectDefaultTopSuggestTagData(Map<String, List<SuggestTagData>> map) {
        return selectTopSuggestTagData(map, 2);
    }

    private List<SuggestTagData> reSelectTopSuggestTagData(Map<String, List<SuggestTagData>> map, int i) {
        return selectTopSuggestTagData(map, i + 2);
    }

    /**
     * Takes the first countPerField tags of each field in SEARCHING_FIELDS order and stops at
     * five. A null entry is skipped but still uses up one of that field's slots.
     */
    private List<SuggestTagData> selectTopSuggestTagData(Map<String, List<SuggestTagData>> map, int countPerField) {
        ArrayList selectedList = new ArrayList();
        for (String field : RealTimeSearchHelper.SEARCHING_FIELDS.getValueList()) {
            if (selectedList.size() >= 5) {
                return selectedList;
            }
            List<SuggestTagData> list = map.get(field);
            if (list != null) {
                for (int index = 0; index < countPerField; index++) {
                    if (index < list.size() && list.get(index) != null && selectedList.size() < 5) {
                        selectedList.add(list.get(index));
                    }
                }
            }
        }
        return selectedList;
    }

    private List<SuggestTagData> sortByWeight(List<SuggestTagData> list) {
        Collections.sort(list, new Comparator<SuggestTagData>() {
            @Override
            public int compare(SuggestTagData first, SuggestTagData second) {
                if (first == null || second == null) {
                    return 0;
                }
                // Higher weight comes first. Collections.sort is stable, so tags with equal weight
                // keep their input order.
                return second.getWeight() - first.getWeight();
            }
        });
        return list;
    }

    /**
     * Groups the kept tags by index field, keeping their input order within each field.
     */
    private Map<String, List<SuggestTagData>> categorizeRawTagData(List<SuggestTagData> list, List<String> selectedFields) {
        Map<String, List<SuggestTagData>> fieldMap = new HashMap<>();
        for (SuggestTagData suggestTagData : list) {
            if (!isLogicalMutex(suggestTagData.getIndexField(), selectedFields) && !isImproperSuggestionItem(suggestTagData)) {
                fieldMap.computeIfAbsent(suggestTagData.getIndexField(), new Function<String, List<SuggestTagData>>() {
                    @Override // java.util.function.Function
                    public List<SuggestTagData> apply(String field) {
                        return new ArrayList<>();
                    }
                });
                fieldMap.get(suggestTagData.getIndexField()).add(suggestTagData);
            }
        }
        return fieldMap;
    }

    private boolean isImproperSuggestionItem(SuggestTagData suggestTagData) {
        return "local_admin_area_group".equals(suggestTagData.getIndexField()) && MUNICIPALITY_OF_CHINA.contains(suggestTagData.getSuggestWord());
    }

    /**
     * An identical selected field always clashes. Tag id and people name exclude each other, as do
     * tag name and tag type. Date and location fields follow the rules in isDateMutex and
     * isLocationMutex, and any other field never clashes.
     */
    private boolean isLogicalMutex(String field, List<String> list) {
        if (list == null) {
            return false;
        }
        if (list.contains(field)) {
            return true;
        }
        if ("tag_id_group".equals(field) || "people_name_group".equals(field)) {
            return isMultiMutex(list, ListUtil.createArrayList(new String[]{"tag_id_group", "people_name_group"}));
        }
        if ("tag_name_group".equals(field) || "tag_type_group".equals(field)) {
            return isMultiMutex(list, ListUtil.createArrayList(new String[]{"tag_name_group", "tag_type_group"}));
        }
        boolean isMutex = false;
        switch (field) {
            case "group_holidy":
            case "group_year":
            case "group_month":
                isMutex = isDateMutex(field, list);
                break;
            case "local_admin_area_group":
            case "local_locality_group":
            case "local_sub_locality_group":
            case "local_thoroughfare_group":
            case "local_feature_name_group":
                isMutex = isLocationMutex(field, list);
                break;
            default:
                break;
        }
        return isMutex;
    }

    private boolean isLocationMutex(String field, List<String> list) {
        // A selected thoroughfare or feature name excludes every location field. A selected
        // sub-locality excludes admin area, locality and sub-locality, and a selected locality
        // excludes admin area and locality. A selected admin area excludes only admin area.
        // Example: with locality selected, a sub-locality tag is kept but an admin-area tag is
        // dropped.
        if (list.contains("local_thoroughfare_group") || list.contains("local_feature_name_group")) {
            return true;
        }
        if (list.contains("local_admin_area_group") && field.equals("local_admin_area_group")) {
            return true;
        }
        if (list.contains("local_locality_group") && (field.equals("local_admin_area_group") || field.equals("local_locality_group"))) {
            return true;
        }
        if (!list.contains("local_sub_locality_group") || (!field.equals("local_admin_area_group") && !field.equals("local_locality_group") && !field.equals("local_sub_locality_group"))) {
            return false;
        }
        return true;
    }

    private boolean isDateMutex(String field, List<String> list) {
        // A selected year excludes year and holiday. A selected month or holiday excludes month
        // and holiday but not year. Example: with only month selected, a group_year tag is kept.
        if (list.contains("group_year") && ("group_year".equals(field) || "group_holidy".equals(field))) {
            return true;
        }
        if (list.contains("group_month") || list.contains("group_holidy")) {
            return field.equals("group_month") || field.equals("group_holidy");
        }
        return false;
    }

    private boolean isMultiMutex(List<String> list, List<String> mutexList) {
        // True when any selected field equals any name in mutexList. TextUtils.equals also counts
        // two nulls as equal.
        int size = ListUtil.size(list);
        for (int i = 0; i < size; i++) {
            int mutexSize = ListUtil.size(mutexList);
            for (int j = 0; j < mutexSize; j++) {
                if (TextUtils.equals(list.get(i), mutexList.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }
}
