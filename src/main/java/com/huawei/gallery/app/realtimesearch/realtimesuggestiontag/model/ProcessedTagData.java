package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SuggestTagData has been processed goups.
 */
public class ProcessedTagData {
    // Selected groups.
    private List<SuggestTagData> mSelectedTagDataList;
    // Overall groups.
    private List<SuggestTagData> mAllTagDataList;

    /**
     * to the processGroups.
     *
     * @param selectedTagDatas selected TagDatas.
     * @param allTagDatas all TagDatas.
     */
    public ProcessedTagData(List<SuggestTagData> selectedTagDatas, List<SuggestTagData> allTagDatas) {
        // Both lists are stored as passed, not copied; either may be null, and every accessor
        // below handles null.
        mSelectedTagDataList = selectedTagDatas;
        mAllTagDataList = allTagDatas;
    }

    /**
     * processedTagData is empty.
     *
     * @return true,empty.
     */
    public boolean isEmpty() {
        // True only when ListUtil reports both lists empty. size() counts the overall list alone,
        // so this can be false while size() is 0.
        return ListUtil.isEmpty(mSelectedTagDataList) && ListUtil.isEmpty(mAllTagDataList);
    }

    /**
     * processedTagData size.
     *
     * @return size.
     */
    public int size() {
        return mAllTagDataList == null ? 0 : mAllTagDataList.size();
    }

    /**
     * from selected out
     *
     * @param n out count
     * @return tag data
     */
    public SuggestTagData getFromSelected(int n) {
        // A null list or an index past the end gives null instead of throwing.
        if (mSelectedTagDataList == null || n >= mSelectedTagDataList.size()) {
            return null;
        } else {
            return mSelectedTagDataList.get(n);
        }
    }

    /**
     * from all out
     *
     * @param n out count
     * @return tag data
     */
    public SuggestTagData getFromAll(int n) {
        if (mAllTagDataList == null || n >= mAllTagDataList.size()) {
            return null;
        } else {
            return mAllTagDataList.get(n);
        }
    }

    /**
     * From mSelectedTagDataList get.
     *
     * @return mSelectGroup list.
     */
    public List<SuggestTagData> getSelectedTagDataList() {
        // A null list yields a new empty list each call, so additions to it are not kept.
        // Otherwise the held list itself is returned.
        return mSelectedTagDataList == null ? new ArrayList<SuggestTagData>() : mSelectedTagDataList;
    }

    public List<SuggestTagData> getAllTagDataList() {
        return mAllTagDataList == null ? new ArrayList<SuggestTagData>() : mAllTagDataList;
    }
}
