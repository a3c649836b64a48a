/*
 * Contract for tag loaders that turn a search param and history into suggestion tags. It also
 * holds the shared table of searchable index fields, each mapped to its grouping name.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.huawei.gallery.search.model.ObjectMapper;

import java.util.List;

/**
 * Define sytandard Tag Loader Interface.
 */
public interface RealTimeSearchTagLoader {
    /**
     * basic method for tag search model.
     *
     * @param param search param
     * @param tagSearchHistory history
     * @param secondScene is two scene
     * @return search result
     */
    public List<SuggestTagData> getSearchResult(RealTimeSearchParam param,
            TagSearchHistory tagSearchHistory, boolean secondScene);

    /**
     * As an interface field this is implicitly public, static and final, shared by every
     * implementer. Keys are index field names and values their group field names;
     * RealTimeLocalTagLoader iterates getValueList, so grouping uses values such as
     * "tag_name_group".
     */
    final ObjectMapper<String, String> SEARCHING_FIELDS = new ObjectMapper<String, String>() {
        {
            append("local_contry_name", "local_contry_name_group");
            append("local_admin_area", "local_admin_area_group");
            append("local_locality", "local_locality_group");
            append("local_sub_locality", "local_sub_locality_group");
            append("local_thoroughfare", "local_thoroughfare_group");
            append("local_feature_name", "local_feature_name_group");
            append("people_name", "people_name_group");
            append("tag_id", "tag_id_group");
            append("tag_name", "tag_name_group");
            append("tag_type", "tag_type_group");
            append("holiday", "group_holidy");
            append("year", "group_year");
            append("month", "group_month");
            append("ocr_text", "group_ocr_text");
            append("album_name", "album_name_group");
            append("shooting_mode", "group_shooting_mode");
            append("title", "group_title");
        }
    };
}
