/*
 * Supplies DiffUtil with the sizes of an old and a new Path list and compares entries by position.
 * Both item identity and content use the same test: the old Path checked with equalsIgnoreCase
 * against the new Path's string form.
 */
package com.huawei.photos.feature.collages;

import androidx.recyclerview.widget.DiffUtil;

import com.android.gallery3d.data.Path;

import java.util.List;

class PathDiffCallback extends DiffUtil.Callback {

    private List<Path> mOldList;
    private List<Path> mNewList;

    public PathDiffCallback(List<Path> oldList, List<Path> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    /**
     * Any position outside its list returns false.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition < 0 || oldItemPosition >= mOldList.size()) {
            return false;
        }
        if (newItemPosition < 0 || newItemPosition >= mNewList.size()) {
            return false;
        }
        String newString = mNewList.get(newItemPosition).toString();
        return mOldList.get(oldItemPosition).equalsIgnoreCase(newString);
    }

    /**
     * Uses the same test as areItemsTheSame, so a matching item always counts as unchanged.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition < 0 || oldItemPosition >= mOldList.size()) {
            return false;
        }
        if (newItemPosition < 0 || newItemPosition >= mNewList.size()) {
            return false;
        }
        String newString = mNewList.get(newItemPosition).toString();
        return mOldList.get(oldItemPosition).equalsIgnoreCase(newString);
    }
}
