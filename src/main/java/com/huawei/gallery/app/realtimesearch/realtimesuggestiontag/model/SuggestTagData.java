/*
 * Holds one suggestion offered while the user types: the suggested word, the index field it came
 * from, its hit count and a weight set later. Callers use it to choose the row icon from the field
 * and to find which characters of the shown text to highlight for the typed query. OCR suggestions
 * are shown inside a formatted sample sentence, so the highlight is measured against that
 * sentence. Counts can be merged with appendCount, and equality is based on word, field and count.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.data.TwoNumbers;
import com.huawei.gallery.search.model.ObjectMapper;

import java.util.Optional;

public class SuggestTagData {
    /**
     * Maps index field names to their icons. Several fields share one icon by kind: location,
     * people, things, time. Any field not listed falls back to the things icon in getDrawableId.
     */
    private static final ObjectMapper<String, Integer> FIELD_DRAWABLE = new ObjectMapper<String, Integer>() {
        {
            Integer iconLoc = Integer.valueOf(R.drawable.ic_search_location);
            append("local_contry_name_group", iconLoc);
            append("local_admin_area_group", iconLoc);
            append("local_locality_group", iconLoc);
            append("local_sub_locality_group", iconLoc);
            append("local_thoroughfare_group", iconLoc);
            append("local_feature_name_group", iconLoc);
            Integer iconFace = Integer.valueOf(R.drawable.ic_search_people);
            append("people_name_group", iconFace);
            append("tag_id_group", iconFace);
            Integer iconImg = Integer.valueOf(R.drawable.ic_search_things);
            append("tag_name", iconImg);
            append("tag_type_group", iconImg);
            Integer iconTime = Integer.valueOf(R.drawable.ic_search_time);
            append("group_holidy", iconTime);
            append("group_year", iconTime);
            append("group_month", iconTime);
            append("group_ocr_text", Integer.valueOf(R.drawable.ic_search_ocr));
            append("album_name_group", Integer.valueOf(R.drawable.ic_search_albums));
            append("group_title", Integer.valueOf(R.drawable.ic_search_title));
            append("group_shooting_mode", Integer.valueOf(R.drawable.ic_search_camera));
        }
    };
    private static final String TAG = LogTags.getAppTag("SuggestTagData");
    private long mCount;
    private String mIndexField;
    private String mSuggestWord;
    /**
     * Set by callers through setWeight. It is not part of equals or hashCode.
     */
    private int mWeight;

    public SuggestTagData(String suggestWord, String indexField, long count) {
        this.mSuggestWord = suggestWord;
        this.mIndexField = indexField;
        this.mCount = count;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public int getWeight() {
        return this.mWeight;
    }

    public boolean isOcr() {
        return "group_ocr_text".endsWith(this.mIndexField);
    }

    public String getSuggestWord() {
        return this.mSuggestWord;
    }

    public String getIndexField() {
        return this.mIndexField;
    }

    public long getCount() {
        return this.mCount;
    }

    /**
     * Count is part of equals and hashCode. After this call the instance no longer equals one
     * built with the previous count.
     */
    public void appendCount(long ocrCount) {
        this.mCount += ocrCount;
    }

    public int getDrawableId() {
        if (FIELD_DRAWABLE.contains(this.mIndexField)) {
            return FIELD_DRAWABLE.getMapperValue(this.mIndexField).intValue();
        }
        return R.drawable.ic_search_things;
    }

    /**
     * The result is a start-inclusive, end-exclusive range of the first case-sensitive occurrence.
     * For example, the word "sunset" with the query "set" gives start 3 and end 6. The result is
     * empty when either string is empty or there is no match.
     */
    public Optional<TwoNumbers> getHitRange(String queryText) {
        if (TextUtils.isEmpty(queryText) || TextUtils.isEmpty(this.mSuggestWord)) {
            GalleryLog.d(TAG, "getHitRange input parameter is empty.");
            return Optional.ofNullable(null);
        }
        TwoNumbers twoNumbers = new TwoNumbers();
        String suggestWord = this.mSuggestWord;
        // OCR suggestions are shown inside a formatted sentence, so match against that text
        if ("group_ocr_text".equals(this.mIndexField)) {
            // The word is placed into the localized sample sentence, so the returned indices point
            // into that sentence and not into the raw word.
            suggestWord = String.format(GalleryUtils.getContext().getResources().getString(R.string.ocr_sentence_sample), new Object[]{suggestWord});
        }
        int startIndex = suggestWord.indexOf(queryText);
        if (startIndex == -1) {
            GalleryLog.d(TAG, "getHitRange not contains queryText.");
            return Optional.ofNullable(null);
        }
        twoNumbers.setFirstSecond(startIndex, queryText.length() + startIndex);
        return Optional.of(twoNumbers);
    }

    /**
     * Two suggestions are equal when word, field and count all match. Weight is ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof SuggestTagData) {
            SuggestTagData suggestTagData = (SuggestTagData) object;
            if (TextUtils.equals(this.mSuggestWord, suggestTagData.getSuggestWord())
                    && TextUtils.equals(this.mIndexField, suggestTagData.getIndexField())
                    && this.mCount == suggestTagData.getCount()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. The count is
        // truncated to int.
        return (this.mSuggestWord.hashCode() * 4) + (this.mIndexField.hashCode() * 2) + ((int) this.mCount);
    }
}
