package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.ListUtil;

import java.util.List;

/**
 * result of suggestion tag ,to hold the count and tag data.
 */
public class RealTimeSearchMainResult {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchMainResult");

    private int mTotalCount = -1;
    private List<SuggestTagData> mTagData;

    /**
     * get tag data.
     *
     * @return data list.
     */
    public List<SuggestTagData> getTagData() {
        // Null until appendTagData has been called at least once.
        return mTagData;
    }

    /**
     * Append tag data; the first call takes over the given list.
     *
     * @param data tag data.
     */
    public void appendTagData(List<SuggestTagData> data) {
        // The first call stores the given list itself, even if it is null or empty. Later calls
        // add into that list, so the first caller's list is changed.
        if (mTagData == null) {
            mTagData = data;
        } else {
            if (ListUtil.isEmpty(data)) {
                GalleryLog.d(TAG, "appendTagData invalid input tag data.");
                return;
            }
            mTagData.addAll(data);
        }
    }
}
