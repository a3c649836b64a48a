/*
 * Defines the schema of the distributed search index and translates between local search group
 * names and distributed field names. One static table pairs each distributed field name with its
 * index settings, such as the primary key flag and index type. A second static table maps local
 * group names to those field names. Each instance turns the first table into service IndexForm
 * objects when it is constructed, and setDistributedIndexForm sends that list, with a version,
 * through the DistributedSearchHelper singleton. The static lookups need no instance and serve
 * callers that convert field names in either direction.
 */
package com.huawei.gallery.app.distributedsearch;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.model.IndexFormModel;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.search.model.ObjectMapper;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.model.IndexForm;

import java.util.List;

public final class DistributedFieldsAccessingObject {

    /**
     * Maps each field name in the distributed index to its index settings. The double-brace
     * initializer fills it once, when the class loads. Entries that call setIndexType get that
     * type: 'noAnalyzed', 'sorted', 'long', or a type chosen at runtime for the OCR text. Bare
     * builders keep whatever default IndexFormModel.Builder supplies. The constructor copies every
     * entry into an IndexForm, so adding a field here is enough to include it in the next
     * setDistributedIndexForm call.
     */
    private static final ObjectMapper<String, IndexFormModel> FIELD_DESCRIPTION =
            new ObjectMapper<String, IndexFormModel>() {
        {
            // d_id is the only entry in this table flagged as primary key.
            append("d_id", (new IndexFormModel.Builder()).setPrimaryKey(true)
                    .setIndexType("noAnalyzed").build());
            append("d_local_id", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_file_path", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_size", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_orientation", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_title", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_display_name", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_album_name", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_date_day_mode", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_date", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_holiday", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_week", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_year", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_month", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            // Unlike its neighbours d_year and d_month, d_day sets no index type and takes the
            // builder default.
            append("d_day", new IndexFormModel.Builder().build());
            append("d_media_type", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_mime_type", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_date_modified", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            // The two date-taken fields are the only ones typed 'long'.
            append("d_show_date_taken", (new IndexFormModel.Builder())
                    .setIndexType("long").build());
            append("d_datetaken", (new IndexFormModel.Builder())
                    .setIndexType("long").build());
            append("d_location_key", new IndexFormModel.Builder().build());
            append("d_relation_status", new IndexFormModel.Builder().build());
            append("d_bucket_id", new IndexFormModel.Builder().build());
            append("d_relative_bucket_id", new IndexFormModel.Builder().build());
            append("d_display_status", new IndexFormModel.Builder().build());
            append("d_has_default_address", new IndexFormModel.Builder().build());
            append("d_has_local_address", new IndexFormModel.Builder().build());
            append("d_country_name", new IndexFormModel.Builder().build());
            append("d_local_country_name",
                    (new IndexFormModel.Builder())
                            .setIndexType("sorted").build());
            append("d_admin_area", new IndexFormModel.Builder().build());
            append("d_local_admin_area", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_sub_admin_area", new IndexFormModel.Builder().build());
            append("d_local_sub_admin_area", new IndexFormModel.Builder().build());
            append("d_locality", new IndexFormModel.Builder().build());
            append("d_local_locality", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_sub_locality", new IndexFormModel.Builder().build());
            append("d_local_sub_locality", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_thoroughfare", new IndexFormModel.Builder().build());
            append("d_local_thoroughfare", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_sub_thoroughfare", new IndexFormModel.Builder().build());
            append("d_local_sub_thoroughfare", new IndexFormModel.Builder().build());
            append("d_feature_name", new IndexFormModel.Builder().build());
            append("d_local_feature_name", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_comment", (new IndexFormModel.Builder())
                    .setIndexType("noAnalyzed").build());
            append("d_tag_feature", new IndexFormModel.Builder().build());
            append("d_tag_type", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_tag_name", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_tag_id", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_people_name", (new IndexFormModel.Builder())
                    .setIndexType("sorted").build());
            append("d_abbreviation_date", new IndexFormModel.Builder().build());
            append("d_search_date", new IndexFormModel.Builder().build());
            append("d_search_date_and_more", new IndexFormModel.Builder().build());
            append("d_hash", new IndexFormModel.Builder().build());
            // The OCR text index type is picked once, at class load. It is 'sortedNoAnalyzed' when
            // DistributedSearchUtil.isSupportSortedNoAnalyzed() is true, and 'sorted' otherwise.
            // Because the table is static, a later change in support during the same process does
            // not change this entry.
            append("d_ocr_text", (new IndexFormModel.Builder())
                    .setIndexType(DistributedSearchUtil.isSupportSortedNoAnalyzed()
                            ? "sortedNoAnalyzed"
                            : "sorted").build());
            append("d_relationship", new IndexFormModel.Builder().build());
            append("d_app_name", new IndexFormModel.Builder().build());
            append("d_shooting_mode",
                    (new IndexFormModel.Builder())
                            .setIndexType("sorted").build());
            append("d_unique_id",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_device_id",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_device_name",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_voice_offset",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_image_refocus",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_rectify_offset",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_special_file_type",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_special_file_offset",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_hw_favorite",
                    (new IndexFormModel.Builder())
                            .setIndexType("noAnalyzed").build());
            append("d_latitude",
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
            append("d_longitude",
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
            append("d_width",
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
            append("d_height",
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
            // The meta key name comes from the distribute-share feature through DistributedField,
            // so the name of this entry is only known at runtime.
            append(DistributedField.META_KEY,
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
            append("mini_key",
                    new IndexFormModel.Builder().setIndexType("noAnalyzed").build());
        }
    };

    /**
     * Maps local search group names to distributed field names. Two local names, 'holiday' and
     * 'group_holidy', both map to d_holiday. The forward lookup works for either, but the reverse
     * lookup for d_holiday can return only one of them, whichever ObjectMapper.getKeyFromValue
     * picks.
     */
    private static final ObjectMapper<String, String> LOCAL_DISTRIBUTED_MAPPER =
            new ObjectMapper<String, String>() {
        {
            append("local_admin_area_group", "d_local_admin_area");
            append("local_contry_name_group", "d_local_country_name");
            append("local_locality_group", "d_local_locality");
            append("local_sub_locality_group", "d_local_sub_locality");
            append("local_thoroughfare_group", "d_local_thoroughfare");
            append("local_feature_name_group", "d_local_feature_name");
            append("people_name_group", "d_people_name");
            append("tag_id_group", "d_tag_id");
            append("tag_name_group", "d_tag_name");
            append("tag_type_group", "d_tag_type");
            append("holiday", "d_holiday");
            append("group_holidy", "d_holiday");
            append("group_year", "d_year");
            append("group_month", "d_month");
            append("group_ocr_text", "d_ocr_text");
            append("album_name_group", "d_album_name");
            append("group_shooting_mode", "d_shooting_mode");
            append("group_title", "d_title");
        }
    };

    private static final String TAG = LogTags.getAppTag("DistributedFieldsAccessingObject");

    /**
     * Per-instance IndexForm objects keyed by field name. The constructor fills it and
     * setDistributedIndexForm reads it.
     */
    private ObjectMapper<String, IndexForm> mFieldsAccessMapper =
            new ObjectMapper<String, IndexForm>(50);

    /**
     * Translates a local group name into its distributed field, e.g. 'group_year' gives 'd_year'.
     * A name not in the table gives an empty string rather than the mapper's raw result. The debug
     * log queries the mapper before the contains check, so it shows the raw lookup even for
     * unknown names.
     */
    public static String getDistributeFromLocal(final String local) {
        GalleryLog.d(TAG, "local:" + local + " distribute:" + LOCAL_DISTRIBUTED_MAPPER.getMapperValue(local));
        return LOCAL_DISTRIBUTED_MAPPER.contains(local) ? LOCAL_DISTRIBUTED_MAPPER.getMapperValue(local)
                : "";
    }
    
    /**
     * Reverse of getDistributeFromLocal, e.g. 'd_tag_id' gives 'tag_id_group'. There is no
     * contains guard here, so for a field with no local group the result comes straight from
     * ObjectMapper.getKeyFromValue.
     */
    public static String getLocalFromDistribute(final String distribute) {
        GalleryLog.d(TAG, "distributed:" + distribute + " local:"+ LOCAL_DISTRIBUTED_MAPPER.getKeyFromValue(distribute));
        return LOCAL_DISTRIBUTED_MAPPER.getKeyFromValue(distribute);
    }
    
    /**
     * Collects the distributed fields that have a local group, then adds d_date, d_comment and
     * d_app_name, which have no entry in the local mapping.
     */
    public static List<String> getDistributedMixAllValueList() {
        List<String> retList = LOCAL_DISTRIBUTED_MAPPER.getValueList();
        retList.add("d_date");
        retList.add("d_comment");
        retList.add("d_app_name");
        return retList;
    }
    
    public DistributedFieldsAccessingObject() {
        // Walks the field names and builds one IndexForm per field. Each form copies the primary
        // key flag, index type, search flag and store flag from its model.
        for(String field : FIELD_DESCRIPTION.getKeyList()) {
            // A key reported by getKeyList but not by contains is logged and skipped, so it never
            // reaches the index form list.
            if (!FIELD_DESCRIPTION.contains(field)) {
                GalleryLog.d(TAG, "Field map not contain key:" + field);
                continue;
            }
            IndexFormModel model = FIELD_DESCRIPTION.getMapperValue(field);
            IndexForm form = new IndexForm(field);
            form.setPrimaryKey(model.isPrimaryKey());
            form.setIndexType(model.getIndexType());
            form.setSearch(model.isSearch());
            form.setStore(model.isStore());
            mFieldsAccessMapper.append(field, form);
        }
    }

    /**
     * Sends every IndexForm built by the constructor, together with newVersion, to the search
     * service through the helper singleton, which adds the app package name. The service's return
     * code is logged with the list size and passed back unchanged for the caller to interpret.
     */
    public int setDistributedIndexForm(int newVersion) {
        List <IndexForm> list = mFieldsAccessMapper.getValueList();
        int retCode = DistributedSearchHelper.getInstance().setIndexForm(newVersion,
                list);
        GalleryLog.d(TAG, "IndexForm size:" + ListUtil.size(list) + " retCode:" + retCode);
        return retCode;
    }
}
