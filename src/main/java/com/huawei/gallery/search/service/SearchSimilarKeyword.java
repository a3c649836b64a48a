/*
 * Builds a process-wide map from similar search words to their main keyword, read from string
 * array resources for the current locale. initSimilarSearchKeyword reloads the map only when the
 * language-country pair changes, so repeated calls under one locale do nothing. The method is
 * synchronized, so two reloads cannot interleave while filling the shared map.
 */
package com.huawei.gallery.search.service;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.HashMap;
import java.util.Locale;

public class SearchSimilarKeyword {
    private static final String TAG = LogTags.getSearchTag("SearchSimilarKeyword");
    // Resource ids of the keyword arrays; the first entry of each array is the keyword its other entries map to.
    private static final int[] SEARCH_KEYWORD_ARRAY = {
            -2097086421, -2097086448, -2097086412, -2097086443, -2097086406,
            -2097086397, -2097086407, -2097086391, -2097086426, -2097086442, -2097086383, -2097086410, -2097086411,
            -2097086398, -2097086420, -2097086453, -2097086444, -2097086431, -2097086451, -2097086422, -2097086432,
            -2097086405, -2097086427, -2097086392, -2097086419, -2097086450, -2097086376, -2097086374, -2097086375,
            -2097086440, -2097086378, -2097086435, -2097086380, -2097086417, -2097086445, -2097086424, -2097086436,
            -2097086395, -2097086377, -2097086414, -2097086439, -2097086400, -2097086399, -2097086441, -2097086434,
            -2097086449, -2097086402, -2097086401, -2097086447, -2097086428, -2097086386, -2097086379, -2097086382,
            -2097086381, -2097086430, -2097086404, -2097086394, -2097086387, -2097086390, -2097086429, -2097086413,
            -2097086393, -2097086425, -2097086403, -2097086446, -2097086373, -2097086454, -2097086396, -2097086438,
            -2097086389, -2097086437, -2097086388, -2097086372, -2097086452, -2097086423, -2097086456, -2097086455,
            -2097086418, -2097086433, -2097086415, -2097086416, -2097086408, -2097086409, -2097086384, -2097086385,
            -2097086463, -2097086459, -2097086458, -2097086460, -2097086464, -2097086462, -2097086461
    };

    /**
     * Language-country key of the locale the map was last built for, for example en-US; null until
     * the first load.
     */
    private static String sLocalLanguage;

    /**
     * Maps each non-first array entry to its array's first entry; if a word appears in several
     * arrays, the later array wins.
     */
    private static HashMap<String, String> sSearchKeywordHashMap;

    public static synchronized void initSimilarSearchKeyword(Context context) {
        if (context == null) {
            GalleryLog.e(TAG, "context is null");
            return;
        }
        Locale local = Locale.getDefault();
        String localLanguage = local.getLanguage() + "-" + local.getCountry();
        // The key is stored before loading, so a later call under the same locale skips loading
        // even if this load stopped part way.
        if (!localLanguage.equals(sLocalLanguage)) {
            GalleryLog.d(TAG, "sLocalLanguage=" + sLocalLanguage + ",localLanguage=" + localLanguage);
            sLocalLanguage = localLanguage;

            if (sSearchKeywordHashMap == null) {
                sSearchKeywordHashMap = new HashMap<String, String>(1000);
            } else {
                sSearchKeywordHashMap.clear();
            }
            try {
                for (int i = 0; i < SEARCH_KEYWORD_ARRAY.length; i++) {
                    String[] serchKeyword = context.getResources().getStringArray(SEARCH_KEYWORD_ARRAY[i]);
                    for (int j = 0; j < serchKeyword.length; j++) {
                        // Entries equal to the first are skipped, so a main keyword never maps to
                        // itself.
                        if (!serchKeyword[j].equals(serchKeyword[0])) {
                            sSearchKeywordHashMap.put(serchKeyword[j], serchKeyword[0]);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops loading; entries put before it stay in the map.
                GalleryLog.e(TAG, "load similar keyword error=");
            }
        }
    }

}
