package com.huawei.gallery.search.model;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields of one photo or video in the local search index. Every value is stored and indexed
 * as text (EmptyAnalyzer splits it on white space and '|'), so a document read back with
 * fromDocument() can be changed and written again with toDocument(). Beside the text fields a
 * document carries the values that searches sort and group by: "datetaken" and "month" as numbers,
 * the suggestion fields under their own names and every grouped field under its group field name
 * (for example "tag_name_group", "group_holidy"), as sorted doc values.
 * "mix_all_value" holds all searchable words together for the key-word search.
 */
public class IndexFieldCollection {
    private static final String ID = "id";

    private static final String TITLE = "title";

    private static final String DATE = "date";

    private static final String HOLIDAY = "holiday";

    private static final String YEAR = "year";

    private static final String MONTH = "month";

    private static final String WEEKS = "weeks";

    private static final String FILE_PATH = "file_path";

    private static final String ALBUM_NAME = "album_name";

    private static final String MEDIA_TYPE = "media_type";

    private static final String DATE_TAKEN = "datetaken";

    private static final String SHOW_STORAGE_DATE = "show_storage_date";

    private static final String BUCKET_ID = "bucket_id";

    private static final String RELATIVE_BUCKET_ID = "relative_bucket_id";

    private static final String RELATION_STATUS = "relation_status";

    private static final String DISPLAY_STATUS = "display_status";

    private static final String LOCATION_KEY = "location_key";

    private static final String HAS_ADDRESS = "has_address";

    private static final String HAS_LOCAL_ADDRESS = "has_local_address";

    private static final String LOCAL_LANGUAGE = "local_language";

    /**
     * This spelling is the key in stored documents, and the group and mix lists repeat it;
     * documents read by fromDocument carry values under exactly this name.
     */
    private static final String COUNTRY_NAME = "contry_name";

    private static final String ADMIN_AREA = "admin_area";

    private static final String SUB_ADMIN_AREA = "sub_admin_area";

    private static final String LOCALITY = "locality";

    private static final String SUB_LOCALITY = "sub_locality";

    private static final String THOROUGHFARE = "thoroughfare";

    private static final String SUB_THOROUGHFARE = "sub_thoroughfare";

    private static final String FEATURE_NAME = "feature_name";

    /**
     * Local-language address fields are the base field name with this prefix, for example
     * "local_locality". The literal "local_..." names in the lists below must match these built
     * names.
     */
    private static final String LOCAL_PREFIX = "local_";

    private static final String ABBREVIATION_DATE = "abbreviation_date";

    private static final String SEARCH_DATE = "search_date";

    private static final String HASH = "hash";

    private static final String TAG_FEATURE = "tag_feature";

    private static final String TAG_NAME = "tag_name";

    private static final String TAG_TYPE = "tag_type";

    private static final String TAG_ID = "tag_id";

    private static final String RELATIONSHIP = "relationship";

    private static final String PEOPLE_NAME = "people_name";

    private static final String COMMENT = "comment";

    private static final String OCR_TEXT = "ocr_text";

    private static final String APP_NAME = "app_name";

    private static final String SHOOTING_MODE = "shooting_mode";

    private static final String MIX_ALL_VALUE = "mix_all_value";

    /**
     * Values returned by getRelationStatus and stored under relation_status.
     */
    private static final String STATUS_LOCAL = "1";

    private static final String STATUS_CLOUD = "2";

    private static final String STATUS_LOCAL_AND_CLOUD = "3";

    /**
     * Booleans are stored as "1" and "0" because every value in the map is a string.
     */
    private static final String TRUE = "1";

    private static final String FALSE = "0";

    /** Fields whose values suggestions are read from, by their own names. */
    private static final String[] SUGGEST_FIELDS = {
        PEOPLE_NAME, LOCAL_PREFIX + LOCALITY, LOCAL_PREFIX + SUB_LOCALITY, LOCAL_PREFIX + THOROUGHFARE,
        TAG_TYPE, TAG_NAME
    };

    /** Grouped fields and the names of their group fields. */
    private static final String[][] GROUP_FIELDS = {
        {PEOPLE_NAME, "people_name_group"}, {ALBUM_NAME, "album_name_group"},
        {COUNTRY_NAME, "contry_name_group"}, {ADMIN_AREA, "admin_area_group"},
        {SUB_ADMIN_AREA, "sub_admin_area_group"}, {LOCALITY, "locality_group"},
        {SUB_LOCALITY, "sub_locality_group"}, {THOROUGHFARE, "thoroughfare_group"},
        {SUB_THOROUGHFARE, "sub_thoroughfare_group"}, {FEATURE_NAME, "feature_name_group"},
        {"local_contry_name", "local_contry_name_group"}, {"local_admin_area", "local_admin_area_group"},
        {"local_sub_admin_area", "local_sub_admin_area_group"}, {"local_locality", "local_locality_group"},
        {"local_sub_locality", "local_sub_locality_group"}, {"local_thoroughfare", "local_thoroughfare_group"},
        {"local_sub_thoroughfare", "local_sub_thoroughfare_group"},
        {"local_feature_name", "local_feature_name_group"}, {TAG_ID, "tag_id_group"},
        {TAG_NAME, "tag_name_group"}, {TAG_TYPE, "tag_type_group"}, {HOLIDAY, "group_holidy"},
        {YEAR, "group_year"}, {MONTH, "group_month"}, {OCR_TEXT, "group_ocr_text"},
        {SHOOTING_MODE, "group_shooting_mode"}, {TITLE, "group_title"}
    };

    /** Fields whose words the key-word search looks at. */
    private static final String[] MIX_FIELDS = {
        TITLE, COMMENT, ALBUM_NAME, FILE_PATH, PEOPLE_NAME, TAG_NAME, TAG_TYPE, RELATIONSHIP, HOLIDAY,
        COUNTRY_NAME, ADMIN_AREA, SUB_ADMIN_AREA, LOCALITY, SUB_LOCALITY, THOROUGHFARE, SUB_THOROUGHFARE,
        FEATURE_NAME, "local_contry_name", "local_admin_area", "local_sub_admin_area", "local_locality",
        "local_sub_locality", "local_thoroughfare", "local_sub_thoroughfare", "local_feature_name",
        OCR_TEXT, APP_NAME, SHOOTING_MODE, ABBREVIATION_DATE, SEARCH_DATE
    };

    private final Map<String, String> mValues = new LinkedHashMap<>();

    /**
     * "1" for a file only on this device, "2" for one only in the cloud, "3" for one in both.
     */
    public static String getRelationStatus(int localMediaId, String uniqueId) {
        // Any id of zero or less counts as not local.
        boolean isLocal = localMediaId > 0;
        boolean isCloud = !TextUtils.isEmpty(uniqueId);
        if (isLocal && isCloud) {
            return STATUS_LOCAL_AND_CLOUD;
        }
        // Traced cases: (5, "abc") gives "3"; (0, "abc") gives "2". Both (5, "") and (0, null)
        // give "1", because an item that is neither local nor cloud falls through to local.
        return isCloud ? STATUS_CLOUD : STATUS_LOCAL;
    }

    public void clearValues() {
        // Needed before reusing an instance, since fromDocument and the setters only add or
        // overwrite entries.
        mValues.clear();
    }

    /**
     * Takes the stored values of an index document.
     */
    public void fromDocument(Document document) {
        if (document == null) {
            return;
        }
        for (IndexableField field : document.getFields()) {
            // Only fields with a string value are copied. When a name repeats, the last one read
            // wins.
            if (field.stringValue() != null) {
                mValues.put(field.name(), field.stringValue());
            }
        }
    }

    /**
     * Writes the values into an index document, with the sort and group values derived from them.
     */
    public void toDocument(Document document) {
        // Every entry, including mix_all_value once setAllMixValue has run, becomes a stored
        // TextField, which is what lets fromDocument read it back.
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            document.add(new TextField(entry.getKey(), entry.getValue(), Field.Store.YES));
        }
        // The value comes from setShowDate, with 0L passed to parseLongSafely as the fallback for
        // a missing or unparsable date.
        document.add(new NumericDocValuesField(DATE_TAKEN, Utils.parseLongSafely(get(DATE_TAKEN), 0L)));
        // "2026.12" is kept as 202612: the month search reads it back divided by 100 (TagSort).
        String month = get(MONTH);
        // The null check keeps replace from being called when no month was set.
        document.add(new NumericDocValuesField(MONTH,
                Utils.parseLongSafely(month == null ? null : month.replace(".", ""), 0L)));
        // TAG_NAME and TAG_TYPE also appear in GROUP_FIELDS, so each gets two sorted doc values
        // under different names.
        for (String field : SUGGEST_FIELDS) {
            addSorted(document, field, get(field));
        }
        // Index 0 is the field read from the map; index 1 is the name the sorted value is written
        // under.
        for (String[] group : GROUP_FIELDS) {
            addSorted(document, group[1], get(group[0]));
        }
    }

    /**
     * Joins the searchable words into "mix_all_value", in lower case.
     */
    public void setAllMixValue() {
        StringBuilder builder = new StringBuilder();
        for (String field : MIX_FIELDS) {
            String value = get(field);
            if (!TextUtils.isEmpty(value)) {
                // Locale.ROOT keeps lower-casing independent of the device language, such as the
                // Turkish dotted and dotless i.
                builder.append(value.toLowerCase(Locale.ROOT)).append(' ');
            }
        }
        mValues.put(MIX_ALL_VALUE, builder.toString().trim());
    }

    private static void addSorted(Document document, String field, String value) {
        // Null or empty values add no field, so that document is simply absent from that sort or
        // group.
        if (!TextUtils.isEmpty(value)) {
            document.add(new SortedDocValuesField(field, new BytesRef(value)));
        }
    }

    /**
     * Returns null for any field that was never set or was cleared.
     */
    private String get(String field) {
        return mValues.get(field);
    }

    private void set(String field, String value) {
        if (value == null) {
            mValues.remove(field);
        } else {
            mValues.put(field, value);
        }
    }

    public String getIdStorageField() {
        return get(ID);
    }

    public void setIdStorageField(String id) {
        set(ID, id);
    }

    public void setTitle(String title) {
        set(TITLE, title);
    }

    /**
     * Stored only as text, not as a sort value; sorting by date uses the "datetaken" value from
     * setShowDate.
     */
    public void setDate(String date) {
        set(DATE, date);
    }

    public void setHoliday(String holiday) {
        set(HOLIDAY, holiday);
    }

    public void setYear(String year) {
        set(YEAR, year);
    }

    public void setMonth(String month) {
        set(MONTH, month);
    }

    /**
     * Stored and indexed as text only; weeks is neither grouped nor part of mix_all_value.
     */
    public void setWeeks(String weeks) {
        set(WEEKS, weeks);
    }

    public String getFilePath() {
        return get(FILE_PATH);
    }

    public void setFilePath(String filePath) {
        set(FILE_PATH, filePath);
    }

    public void setAlbumName(String albumName) {
        set(ALBUM_NAME, albumName);
    }

    public String getMediaType() {
        return get(MEDIA_TYPE);
    }

    public void setMediaType(String mediaType) {
        set(MEDIA_TYPE, mediaType);
    }

    public void setShowDate(long showDate) {
        set(DATE_TAKEN, String.valueOf(showDate));
    }

    public String getShowStorageDate() {
        return get(SHOW_STORAGE_DATE);
    }

    public void setShowStorageDate(String showStorageDate) {
        set(SHOW_STORAGE_DATE, showStorageDate);
    }

    public String getBucketId() {
        return get(BUCKET_ID);
    }

    public void setBucketId(String bucketId) {
        set(BUCKET_ID, bucketId);
    }

    public void setRelativeBucketId(String relativeBucketId) {
        set(RELATIVE_BUCKET_ID, relativeBucketId);
    }

    /**
     * Stores the "1", "2" or "3" code that getRelationStatus derives.
     */
    public void setRelationStatus(int localMediaId, String uniqueId) {
        set(RELATION_STATUS, getRelationStatus(localMediaId, uniqueId));
    }

    public String getDispalyStatus() {
        return get(DISPLAY_STATUS);
    }

    public void setDispalyStatus(String status) {
        set(DISPLAY_STATUS, status);
    }

    /**
     * Parsed from the stored text with 0L passed as the fallback.
     */
    public long getLocationKey() {
        return Utils.parseLongSafely(get(LOCATION_KEY), 0L);
    }

    public void setLocationKey(long locationKey) {
        set(LOCATION_KEY, String.valueOf(locationKey));
    }

    public String getHasDefaultAddress() {
        return get(HAS_ADDRESS);
    }

    /**
     * Stored as "1" or "0", never as Java's "true" or "false".
     */
    public void setHasDefaultAddress(boolean hasAddress) {
        set(HAS_ADDRESS, hasAddress ? TRUE : FALSE);
    }

    public String getHasLocalAddress() {
        return get(HAS_LOCAL_ADDRESS);
    }

    public void setHasLocalAddress(boolean hasLocalAddress) {
        set(HAS_LOCAL_ADDRESS, hasLocalAddress ? TRUE : FALSE);
    }

    public void setLocalLanguage(String language) {
        set(LOCAL_LANGUAGE, language);
    }

    public String getCountryName() {
        return get(COUNTRY_NAME);
    }

    public void setCountryName(String countryName) {
        set(COUNTRY_NAME, countryName);
    }

    public void setAdminArea(String adminArea) {
        set(ADMIN_AREA, adminArea);
    }

    public void setSubAdminArea(String subAdminArea) {
        set(SUB_ADMIN_AREA, subAdminArea);
    }

    public void setLocality(String locality) {
        set(LOCALITY, locality);
    }

    public void setSubLocality(String subLocality) {
        set(SUB_LOCALITY, subLocality);
    }

    public void setThoroughfare(String thoroughfare) {
        set(THOROUGHFARE, thoroughfare);
    }

    public void setSubThorgoughfare(String subThoroughfare) {
        set(SUB_THOROUGHFARE, subThoroughfare);
    }

    public void setFeatureName(String featureName) {
        set(FEATURE_NAME, featureName);
    }

    /**
     * Written under "local_contry_name", the name GROUP_FIELDS and MIX_FIELDS list for the local
     * country.
     */
    public void setLocalCountryName(String countryName) {
        set(LOCAL_PREFIX + COUNTRY_NAME, countryName);
    }

    public void setLocalAdminArea(String adminArea) {
        set(LOCAL_PREFIX + ADMIN_AREA, adminArea);
    }

    public void setLocalSubAdminArea(String subAdminArea) {
        set(LOCAL_PREFIX + SUB_ADMIN_AREA, subAdminArea);
    }

    /**
     * "local_locality" is a suggestion field as well as a grouped and mix field.
     */
    public void setLocalLocality(String locality) {
        set(LOCAL_PREFIX + LOCALITY, locality);
    }

    public void setLocalSubLocality(String subLocality) {
        set(LOCAL_PREFIX + SUB_LOCALITY, subLocality);
    }

    public String getLocalThoroughfare() {
        return get(LOCAL_PREFIX + THOROUGHFARE);
    }

    /**
     * "local_thoroughfare" is also one of the suggestion fields.
     */
    public void setLocalThoroughfare(String thoroughfare) {
        set(LOCAL_PREFIX + THOROUGHFARE, thoroughfare);
    }

    public void setLocalSubThorgoughfare(String subThoroughfare) {
        set(LOCAL_PREFIX + SUB_THOROUGHFARE, subThoroughfare);
    }

    public void setLocalFeatureName(String featureName) {
        set(LOCAL_PREFIX + FEATURE_NAME, featureName);
    }

    public void setAbbreviationDate(String abbreviationDate) {
        set(ABBREVIATION_DATE, abbreviationDate);
    }

    public void setSearchDate(String searchDate) {
        set(SEARCH_DATE, searchDate);
    }

    public String getHash() {
        return get(HASH);
    }

    /**
     * Stored only as text; not sorted, grouped or mixed.
     */
    public void setHash(String hash) {
        set(HASH, hash);
    }

    /**
     * Stored only as text; not sorted, grouped or mixed.
     */
    public void setTagFeature(String tagFeature) {
        set(TAG_FEATURE, tagFeature);
    }

    public void setTagName(String tagName) {
        set(TAG_NAME, tagName);
    }

    public String getTagType() {
        return get(TAG_TYPE);
    }

    public void setTagType(String tagType) {
        set(TAG_TYPE, tagType);
    }

    /**
     * Grouped under "tag_id_group" but left out of mix_all_value.
     */
    public void setTagId(String tagId) {
        set(TAG_ID, tagId);
    }

    public void setRelationShip(String relationShip) {
        set(RELATIONSHIP, relationShip);
    }

    /**
     * Used for suggestions, grouping under "people_name_group" and the key-word mix.
     */
    public void setPeopleName(String peopleName) {
        set(PEOPLE_NAME, peopleName);
    }

    public void setComment(String comment) {
        set(COMMENT, comment);
    }

    /**
     * Grouped under "group_ocr_text" and included in mix_all_value.
     */
    public void setOcrText(String ocrText) {
        set(OCR_TEXT, ocrText);
    }

    /**
     * Part of mix_all_value but not grouped.
     */
    public void setAppName(String appName) {
        set(APP_NAME, appName);
    }

    /**
     * Grouped under "group_shooting_mode" and included in mix_all_value.
     */
    public void setShootingMode(String shootingMode) {
        set(SHOOTING_MODE, shootingMode);
    }
}
