/*
 * Shows suggested search tags as text chips, and outside multi-line mode (action type 2) hides
 * chips that would overflow one row. Each bind sets the text and adds a one-shot global layout
 * listener. Once the chip is measured, updateTagLayout adds its width to a running total and hides
 * the chip if the total exceeds the width left after margins. updateWindowWidth computes the
 * window width and resets the totals, so it runs on construction and in updateTags. getItemCount
 * shows at most 5 tags in portrait or multi-window mode and at most 7 in landscape, except in mode
 * 2. Clicks pass the tag, action type and index to TagClickListener.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;

import java.util.ArrayList;

public final class SearchSuggestionTagDataAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private ArrayList<String> mTags;

    private Activity mContext;

    /**
     * Applied to every chip on bind; nothing in this class changes it from 1.
     */
    private float mSuggestTagAlphaValue = 1;

    private TagClickListener mListener;

    /**
     * A value of 0 or less makes updateTagLayout fall back to the decor view's measured width.
     */
    private int mWindowWidth;

    /**
     * mCurrentWidth and mVisiableTagNum add up across binds; a position bound again replaces its
     * earlier width, and all are reset by updateWindowWidth and clearData.
     */
    private int mCurrentWidth = 0;

    /**
     * Maps each position currently counted as visible to the width it added, so a rebind of that
     * position can subtract it first.
     */
    private final SparseIntArray mVisibleTagWidths = new SparseIntArray();

    private int mVisiableTagNum = 0;

    private int mActionType = 0;

    public interface TagClickListener {
        void onTagClicked(String tag, int actionType, int tagIndex);
    }

    public SearchSuggestionTagDataAdapter(ArrayList<String> tagList, Activity context, int actionType) {
        mContext = context;
        mTags = tagList;
        mActionType = actionType;
        updateWindowWidth(mContext);
    }

    public void setTagClickListener(TagClickListener listener) {
        mListener = listener;
    }

    public void clearData() {
        GalleryLog.d("SearchSuggestionTagDataAdapter", "clearData()");
        if (mTags != null) {
            // mTags is the caller's list, so this empties that list too; nothing happens at all
            // when mTags is null.
            mTags.clear();
            mCurrentWidth = 0;
            mVisiableTagNum = 0;
            mVisibleTagWidths.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        GalleryLog.i("SearchSuggestionTagDataAdapter", "getItemId position is:" + position);
        return position;
    }

    public void updateTags(ArrayList<String> tagList) {
        // The new list is not announced here; a caller must notify the RecyclerView for the chips
        // to change.
        mTags = tagList;
        GalleryLog.d("SearchSuggestionTagDataAdapter", "updateTags mTags is:" + mTags.toString());
        updateWindowWidth(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(-2096758767, parent, false);
        ViewHolderTag viewHolderImage = new ViewHolderTag(view);
        view.setOnClickListener(this);
        return viewHolderImage;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryLog.d("SearchSuggestionTagDataAdapter", "onBindViewHolder  position is:" + position);
        if (viewHolder == null || mTags == null || mTags.isEmpty()) {
            return;
        }
        if (position < 0 || position >= mTags.size()){
            return;
        }
        // Stored as a string for onClick to parse back into the position.
        viewHolder.itemView.setTag(String.valueOf(position));
        String tag = mTags.get(position);
        if (viewHolder instanceof ViewHolderTag) {
            ViewHolderTag viewHolderImage = (ViewHolderTag) viewHolder;
            viewHolderImage.textView.setText(tag);
            viewHolderImage.textView.setVisibility(View.VISIBLE);
            viewHolderImage.textView.setAlpha(mSuggestTagAlphaValue);
            // 2 is the multi-line display mode, where tags are not hidden by width
            if (mActionType != 2) {
                viewHolderImage.textView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new TagOnGlobalLayoutListener(viewHolderImage.textView, viewHolderImage));
            }
        }
    }

    private class ViewHolderTag extends RecyclerView.ViewHolder {

        TextView textView;

        ViewHolderTag(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.suggestion_item_text);
        }
    }

    private class TagOnGlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        private TextView mTextView;

        private ViewHolderTag mViewHolderImage;

        TagOnGlobalLayoutListener(TextView textView, ViewHolderTag viewHolderImage) {
            mTextView = textView;
            mViewHolderImage = viewHolderImage;
        }

        @Override
        public void onGlobalLayout() {
            // Removed before measuring so it runs once per registration even though layouts
            // repeat.
            mTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            updateTagLayout(mViewHolderImage);
        }
    }

    @Override
    public int getItemCount() {
        GalleryLog.d("SearchSuggestionTagDataAdapter", "getLayoutItemSize start");
        // Outside mode 2 this caps the item count before width checks hide further chips.
        int suggetionTagMaxNumber = LayoutHelper.isPort() ? 5 : 7;
        if (mContext.isInMultiWindowMode()) {
            suggetionTagMaxNumber = 5;
        }
        int size = 0;
        if (mTags == null || mTags.isEmpty()) {
            GalleryLog.w("SearchSuggestionTagDataAdapter", "empty mTags");
        } else if (mActionType == 2) {
            size = mTags.size();
            GalleryLog.d("SearchSuggestionTagDataAdapter", "its support multi line display mode, return the tag size directly: " + size);
        } else {
            size = suggetionTagMaxNumber > mTags.size() ? mTags.size() : suggetionTagMaxNumber;
            GalleryLog.d("SearchSuggestionTagDataAdapter", "its fix mode, return the min(mTags.size(), suggetionTagMaxNumber)" + size);
        }
        GalleryLog.d("SearchSuggestionTagDataAdapter", "getLayoutItemSize size is:"
                + size);
        return size;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            GalleryLog.e("SearchSuggestionTagDataAdapter", "[onClick] View is null.");
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        // An unparsable tag yields position 0, which is then bounds-checked against mTags.
        int position = Utils.parseIntSafely((String) tag, 0);
        if (mTags.size() == 0 || position >= mTags.size()) {
            GalleryLog.w("SearchSuggestionTagDataAdapter", "mTags size is 0 or Index Out Of Bounds Exception");
            return;
        }
        String tagStr = mTags.get(position);
        if (mListener != null) {
            mListener.onTagClicked(tagStr, mActionType, position);
        }
    }

    // updateTagLayout in ViewHolderTag's view
    private void updateTagLayout(ViewHolderTag viewHolderImage) {
        Resources res = mContext.getResources();
        int position = viewHolderImage.getAdapterPosition();
        // A value of -1 means this position is not counted yet; otherwise its old width and slot
        // are removed so a rebind is not counted twice.
        int countedWidth = mVisibleTagWidths.get(position, -1);
        if (countedWidth >= 0) {
            mCurrentWidth -= countedWidth;
            mVisiableTagNum--;
            mVisibleTagWidths.delete(position);
        }
        // Uses the larger of the measured width and the minimum width.
        int textViewWidth = viewHolderImage.textView.getWidth() > viewHolderImage.textView
                .getMinimumWidth() ? viewHolderImage.textView.getWidth()
                : viewHolderImage.textView.getMinimumWidth();
        mCurrentWidth += textViewWidth;
        mWindowWidth = mWindowWidth <= 0 ? mContext.getWindow().getDecorView()
                .getMeasuredWidth() : mWindowWidth;
        // Available width is the window minus one dimension resource doubled, minus another
        // multiplied by the chips already visible. For example, with a 1080 window, 24 and 16 as
        // the dimensions and 3 visible chips, this gives 1080 - 48 - 48 = 984. A total of 950 plus
        // a new 60 chip is 1010, which exceeds 984, so the new chip is hidden.
        int viewWidth = mWindowWidth
                - res.getDimensionPixelSize(-2096955370)
                * 2
                - res.getDimensionPixelSize(-2096955371)
                * mVisiableTagNum;
        if (mCurrentWidth > viewWidth) {
            // A hidden chip's width is taken back out and it is not recorded, so later chips are
            // judged only against visible ones.
            mCurrentWidth -= textViewWidth;
            viewHolderImage.textView.setVisibility(View.GONE);
        } else {
            viewHolderImage.textView.setVisibility(View.VISIBLE);
            mVisiableTagNum++;
            mVisibleTagWidths.put(position, textViewWidth);
        }
    }

    public void updateWindowWidth(Activity activity) {
        if (activity == null) {
            GalleryLog.e("SearchSuggestionTagDataAdapter", "Activity is null.");
            return;
        }
        if (activity.isInMultiWindowMode()) {
            mWindowWidth = activity.getWindow().getDecorView().getMeasuredWidth();
        } else {
            mWindowWidth = LayoutHelper.isPort() ? GalleryUtils.getWidthPixels() :
                    GalleryUtils.getHeightPixels()
                            - LayoutHelper.getNavigationBarHeight();
        }
        // On notch devices in landscape, the head attach height is subtracted from the width.
        if (GalleryUtils.IS_NOTCH_PROP && !LayoutHelper.isPort()) {
            int headAttachHeight = UIUtils.getHeadAttachHeight(mContext);
            mWindowWidth = mWindowWidth - headAttachHeight;
        }
        // Resets the running totals, since the chips will be measured again against the new width.
        mCurrentWidth = 0;
        mVisiableTagNum = 0;
        mVisibleTagWidths.clear();
    }
}
