package com.huawei.gallery.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A flow of tags from a TagAdapter, of which one at most is picked: a tap picks a tag (and drops
 * the one picked before), a second tap on it drops it again. The picked tag's view is selected,
 * and the listener hears of every change. A new selection set on the adapter shows at once.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter mAdapter;
    private OnSelectListener mOnSelectListener;
    private final Set<Integer> mSelected = new HashSet<>();

    /**
     * Hears the positions picked after each change (empty when none is).
     */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        mSelected.clear();
        fillTags();
    }

    /**
     * The picked positions, a copy.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelected);
    }

    @Override
    public void onChanged() {
        mSelected.clear();
        fillTags();
    }

    @SuppressWarnings("unchecked")
    private void fillTags() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        Set<Integer> preChecked = mAdapter.getPreCheckedList();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Object item = mAdapter.getItem(i);
            View tag = mAdapter.getView(this, i, item);
            final int position = i;
            tag.setOnClickListener(view -> onTagClicked(position));
            addView(tag);
            if (preChecked.contains(i) || mAdapter.setSelected(i, item)) {
                mSelected.clear();
                mSelected.add(i);
            }
        }
        updateSelectedViews();
    }

    private void onTagClicked(int position) {
        if (mSelected.contains(position)) {
            mSelected.clear();
        } else {
            mSelected.clear();
            mSelected.add(position);
        }
        updateSelectedViews();
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(getSelectedList());
        }
    }

    private void updateSelectedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mSelected.contains(i));
        }
    }
}
