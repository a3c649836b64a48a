/*
 * Base adapter for a FlowLayout of tags, backed by a SparseArray read by position. It keeps the
 * set of checked positions and notifies a single registered listener whenever that selection is
 * replaced. Subclasses build each tag's view.
 */
package com.huawei.gallery.people;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class TagAdapter<T> {

    /**
     * The set is returned live by getPreCheckedList, so holders see later replacements.
     */
    private HashSet<Integer> mCheckedPosList = new HashSet<Integer>();

    private SparseArray<T> mTagDatas;

    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(SparseArray<T> datas) {
        mTagDatas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Duplicate positions collapse, so (2, 2, 5) selects {2, 5}. A null array leaves the selection
     * unchanged and sends no notice, whereas a null set clears it.
     */
    public void setSelectedList(int... poses) {
        if (null == poses) {
            return;
        }

        Set<Integer> set = new HashSet<Integer>(poses.length);
        for (int pos : poses) {
            set.add(pos);
        }
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> set) {
        mCheckedPosList.clear();
        if (set != null) {
            mCheckedPosList.addAll(set);
        }
        notifyDataChanged();
    }

    HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return null == mTagDatas ? 0 : mTagDatas.size();
    }

    private void notifyDataChanged() {
        if (null != mOnDataChangedListener) {
            mOnDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        // valueAt indexes by position, not key, so position must lie in 0 to getCount() - 1.
        return mTagDatas.valueAt(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public boolean setSelected(int position, T t) {
        return false;
    }
}
