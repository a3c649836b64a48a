/*
 * Stores recent search chips in the main_search_history shared preferences, one entry per chip
 * keyed by its external text, with the chip's string form as the value. recordSearchHistory
 * overwrites an existing entry with the same key. When five or more entries exist, it first
 * removes every sorted entry after the four newest and then adds the new one.
 * getSearchHistoryBySort rebuilds chips from the stored strings and orders them newest first, and
 * that order decides which entries are trimmed. Writes use apply, so they reach storage
 * asynchronously.
 */
package com.huawei.gallery.search.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SingleChipSearchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SearchHistoryUtil {

    private static final String TAG = LogTags.getAppTag(SearchHistoryUtil.class.getSimpleName());

    /**
     * 清除搜索历史
     *
     * @param context
     */
    public static void clearSearchHistory(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "clearSearchHistory invalid context.");
            return;
        }
        // Removes every entry in the history file at once.
        context.getSharedPreferences(
                "main_search_history", Context.MODE_PRIVATE).edit().clear()
                .apply();
    }

    /**
     * 记录单条搜索历史
     *
     * @param context
     * @param tagInfo
     * @return
     */
    public static boolean recordSearchHistory(Context context, SingleChipSearchInfo tagInfo) {
        if (context == null || tagInfo == null) {
            GalleryLog.d(TAG, "recordSearchHistory stop! Invalid context or search string.");
            return false;
        }
        // The external text is the preference key, so two chips with the same text share one
        // entry.
        String key = tagInfo.getExternalText();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "main_search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A repeated search replaces its stored value and skips trimming, since the entry count
        // does not change.
        if (sharedPref.contains(key)) {
            editor.remove(key);
            editor.putString(key, tagInfo.toString()).apply();
            return true;
        }
        Map<String, ?> localGroup = sharedPref.getAll();
        int itemCount = localGroup.size();
        // Example: with six stored entries, the sorted items at indexes 4 and 5, the two oldest,
        // are removed, and the put below brings the count back to five. Entries whose value cannot
        // be parsed are absent from the sorted list, so they are never trimmed here.
        if (itemCount >= 5) {
            List<SingleChipSearchInfo> list = getSearchHistoryBySort(context);
            int size = list.size();
            for (int i = 4; i < size; i++) {
                SingleChipSearchInfo info = list.get(i);
                String infoKey = info.getExternalText();
                editor.remove(infoKey);
            }
        }
        editor.putString(key, tagInfo.toString()).apply();
        return true;
    }

    /**
     * 提取搜索历史记录
     *
     * @param context
     * @return
     */
    public static List<SingleChipSearchInfo> getSearchHistoryBySort(Context context) {
        if (context == null) {
            GalleryLog.e(TAG, "context is null");
            return new ArrayList<SingleChipSearchInfo>();
        }
        List<SingleChipSearchInfo> historyList = new ArrayList<SingleChipSearchInfo>(10);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "main_search_history", Context.MODE_PRIVATE);
        // Each stored value is read as a String, and values for which
        // SingleChipSearchInfo.newInstance returns null are skipped.
        Map<String, ?> localGroup = (Map<String, ?>) sharedPref.getAll();
        for (Map.Entry<String, ?> value : localGroup.entrySet()) {
            SingleChipSearchInfo info = SingleChipSearchInfo.newInstance((String) value.getValue());
            if (info != null) {
                historyList.add(info);
            }
        }
        // Orders the chips by getTimeMillis, newest first.
        Collections.sort(historyList, new SearchHistoryComparator(true));
        return historyList;
    }


    /**
     * 按时间排序搜索历史
     */
    public static class SearchHistoryComparator implements Comparator<SingleChipSearchInfo> {

        private boolean mIsNewToOld;

        public SearchHistoryComparator(boolean isNewToOld) {
            mIsNewToOld = isNewToOld;
        }

        @Override
        public int compare(SingleChipSearchInfo left, SingleChipSearchInfo right) {

            // Null chips sort after all non-null ones in either direction, and two nulls compare
            // equal.
            if (left == null) {
                return (right == null) ? 0 : 1;
            }
            if (right == null) {
                return -1;
            }
            // For newest first the arguments are swapped, so the larger timestamp comes first.
            if (mIsNewToOld) {
                return Long.compare(right.getTimeMillis(), left.getTimeMillis());
            } else {
                return Long.compare(left.getTimeMillis(), right.getTimeMillis());
            }
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
