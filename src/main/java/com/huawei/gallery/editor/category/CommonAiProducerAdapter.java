/*
 * Supplies one SingleLivePhotoView per frame thumbnail and holds the state those views read back
 * while drawing. That state is the thumbnail list, the recommended frame indexes, the cover
 * ("point") position and the selected frame. Callers set the thumbnail count, the bitmap list and
 * the recommended list before views are requested. Each view is tagged with its position, so
 * isNeedPoint and isNeedBottomBackground can tell from the tag alone whether it gets the cover dot
 * or the bottom band. updateCover moves the cover and refreshes the bitmap and drawing of both the
 * new and the old position.
 */
package com.huawei.gallery.editor.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.gallery3d.util.LogTags;

import java.util.List;

public class CommonAiProducerAdapter extends CategoryAdapter {
    private static final String TAG = LogTags.getEditorTag("CommonAiProducerAdapter");

    /**
     * Frame positions that count as recommended; getView scans it directly, so it must be set
     * before any view is built.
     */
    private List<Integer> mRecommendedIndexs;

    private List<Bitmap> mThumbBitmaps;

    /**
     * Returned unchanged by getCount, so it decides how many views are built regardless of the
     * bitmap list's size.
     */
    private int mThumbNum;

    /**
     * Position of the cover frame: it gets the dot and is always drawn at full alpha by
     * SingleLivePhotoView.
     */
    private int mPointPosition = 0;

    private int mSelectedFramePosition = 0;

    private boolean mIsScrollClickable = true;

    public CommonAiProducerAdapter(Context context) {
        super(context);
    }

    public void setRecommendedIndex(List<Integer> recommendedIndex) {
        mRecommendedIndexs = recommendedIndex;
    }

    public void setThumbBitmap(List<Bitmap> thumbs) {
        mThumbBitmaps = thumbs;
    }

    public void setThumbNum(int thumbnum) {
        mThumbNum = thumbnum;
    }

    public void setPointPosition(int pointPosition) {
        mPointPosition = pointPosition;
    }

    public void setIsScrollClickable(boolean isScrollClickable) {
        mIsScrollClickable = isScrollClickable;
    }

    public int getPointPosition() {
        return mPointPosition;
    }

    public boolean getIsScrollClickable() {
        return mIsScrollClickable;
    }

    public List<Bitmap> getThumbBitmap() {
        return mThumbBitmaps;
    }

    public List<Integer> getRecommendedIndex() {
        return mRecommendedIndexs;
    }

    public int getSelectedFramePosition() {
        return mSelectedFramePosition;
    }

    public void setSelectedFramePosition(int selectedFramePosition) {
        mSelectedFramePosition = selectedFramePosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isRecommend = false;
        // Linear scan where any match sets the flag, so duplicate indexes do no harm; a null list
        // here throws.
        int size = mRecommendedIndexs.size();
        for (int i = 0; i < size; i++) {
            if (position == mRecommendedIndexs.get(i)) {
                isRecommend = true;
            }
        }
        // A fresh view is built each time and convertView is ignored, because the recommend flag
        // is fixed in the view's constructor.
        SingleLivePhotoView view = new SingleLivePhotoView(getContext(), this, isRecommend);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
        view.setLayoutParams(params);
        // The position tag is what isNeedPoint, isNeedBottomBackground and
        // SingleLivePhotoView.onAttachedToWindow read back.
        view.setTag(Integer.valueOf(position));
        invalidate(view);
        return view;
    }

    @Override
    public int getCount() {
        return mThumbNum;
    }

    /**
     * True only for the view tagged with the cover position; a null view or a non-Integer tag
     * gives false.
     */
    public boolean isNeedPoint(View view) {
        if (view == null) {
            return false;
        }
        return (view.getTag() instanceof Integer)
                        && ((Integer) view.getTag() == mPointPosition);
    }

    /**
     * True when the tagged position is in the recommended list; a null list gives false here
     * instead of throwing.
     */
    public boolean isNeedBottomBackground(View view) {
        if (view == null) {
            return false;
        }
        if (view.getTag() instanceof Integer) {
            int index = (Integer) view.getTag();
            return mRecommendedIndexs != null && mRecommendedIndexs.contains(index);
        }
        return false;
    }

    /**
     * Copies the cover position into the selected frame, then refreshes both the passed position
     * and the cover position.
     */
    public void jumpToCoverFrame(int position) {
        mSelectedFramePosition = mPointPosition;
        invalidateView(position);
        invalidateView(mPointPosition);
    }

    /**
     * Empties the shared list before dropping the reference, so any other holder of the same list
     * sees it emptied too.
     */
    public void clearThumb() {
        if (mThumbBitmaps != null) {
            mThumbBitmaps.clear();
        }
        mThumbBitmaps = null;
    }

    /**
     * Example: a cover at 3 moved to 7 gives 7 full alpha and the dot, while 3 falls back to 179
     * alpha unless it is recommended.
     */
    public void updateCover(int position) {
        int prePointPosition = mPointPosition;
        mPointPosition = position;
        updateThumbBitmap(mPointPosition);
        invalidateView(mPointPosition);
        updateThumbBitmap(prePointPosition);
        invalidateView(prePointPosition);
    }

    /**
     * Treats the container's child index as the frame position; it returns quietly if no child
     * exists there or the container is not a ViewGroup.
     */
    public void updateThumbBitmap(int position) {
        if (mContainer instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) mContainer;
            View child = viewGroup.getChildAt(position);
            if (child == null) {
                return;
            }
            if (child instanceof SingleLivePhotoView) {
                ((SingleLivePhotoView) child).setThumbBitmap(position);
            }
        }
    }
}
