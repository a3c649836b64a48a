/*
 * Holds the table that maps searchable fields to their grouped field names, and a tokenizer that
 * splits search-box text into terms with a Lucene analyzer. The two are independent static members
 * with no shared state and no call order.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.search.model.ObjectMapper;
import com.huawei.gallery.search.service.EmptyAnalyzer;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class RealTimeSearchHelper {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchHelper");

    /**
     * Filled by the instance initializer of an anonymous subclass, one append per pair. The
     * grouped names follow no single pattern: some add a _group suffix and others a group_ prefix.
     * Always look a name up here instead of deriving it from the key.
     */
    public static final ObjectMapper<String, String> SEARCHING_FIELDS = new ObjectMapper<String, String>() {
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

    /**
     * Use Lucene to obtain word segmentation for search keywords.
     *
     * @param re Search for the inserted text in the box.
     * @return String[] String[] of word segmentation.
     */
    public static String[] analyzeToken(String re) {
        // An empty field name is passed, and the tokens come only from the reader over the input
        // text.
        final String fieldName = "";
        Analyzer analyzer = new EmptyAnalyzer();
        List<String> tokenList = new LinkedList<String>();
        TokenStream tokenStream = null;
        try {
            tokenStream = analyzer.tokenStream(fieldName, new StringReader(re));
            // Lucene requires reset() before the first incrementToken(), and a stream used without
            // it fails.
            tokenStream.reset();
            // The attribute is one instance updated in place by each incrementToken(), so its text
            // is copied to a String inside the loop.
            CharTermAttribute attribute = tokenStream.addAttribute(CharTermAttribute.class);
            while (tokenStream.incrementToken()) {
                String token = attribute.toString();
                // Empty terms are dropped, so for example the text "sea beach" yields only its
                // non-empty tokens.
                if (!"".equals(token)) {
                    tokenList.add(token);
                }
            }
        } catch (IOException e) {
            // On an IOException, the tokens gathered before the failure are still returned.
            GalleryLog.w(TAG, "analyzeToken error!" + e.getMessage());
        } finally {
            // The stream is closed whether tokenizing finished or failed.
            Utils.closeSilently(tokenStream);
        }
        // The result is never null; text with no tokens gives an empty array.
        return tokenList.toArray(new String[tokenList.size()]);
    }
}
