package com.huawei.gallery.ablumlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.facebook.drawee.view.DraweeView;
import com.huawei.gallery.app.timeline.view.DaySlotSpec;
import com.huawei.gallery.app.timeline.view.MonthSlotSpec;
import com.huawei.gallery.app.timeline.view.YearSlotSpec;
import com.huawei.gallery.view.config.SlotSpec;

/**
 * Holder of one row of the album lists: finds the row's views by id once and keeps them, and
 * sets their text, visibility, padding and background. The type names which kind of row it is
 * (-1 until set).
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mType = -1;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * Inflates the layout into a row of the parent.
     */
    public static ViewHolder createViewHolder(ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The view with this id in the row, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return getView(viewId);
    }

    public Button getButton(int viewId) {
        return getView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Shows the view or removes it from the layout.
     */
    public void setVisible(int viewId, boolean isVisible) {
        setVisible(viewId, isVisible ? View.VISIBLE : View.GONE);
    }

    public void setVisible(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows the view or takes it out of the layout (as when one of two alternative layouts is
     * shown); returns this holder, so calls can be chained.
     */
    public ViewHolder setViewIsShow(int viewId, boolean isShow) {
        setVisible(viewId, isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setBackgroundRes(int viewId, int backgroundResId) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Sets the top and bottom padding; with a large font the view is also made at least minHeight
     * high plus that padding, so the bigger text keeps room.
     */
    public void setVerticalPadding(boolean isLargeFont, int viewId, int minHeight, int top, int bottom) {
        View view = getView(viewId);
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
        view.setMinimumHeight(isLargeFont ? minHeight + top + bottom : 0);
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * The side in pixels of one cell of the time line in the given mode: the screen width shared
     * by the mode's columns. Thumbnails of a cell spanning n columns are asked for at n times it.
     */
    public int getThumbSize(TimeBucketPageViewMode mode) {
        Context context = itemView.getContext();
        SlotSpec spec;
        if (mode == TimeBucketPageViewMode.YEAR) {
            spec = YearSlotSpec.getInstance(context);
        } else if (mode == TimeBucketPageViewMode.MONTH) {
            spec = MonthSlotSpec.getInstance(context);
        } else {
            spec = DaySlotSpec.getInstance(context);
        }
        int columns = spec != null && context instanceof Activity ? spec.getSlotCount((Activity) context) : 1;
        return Math.max(1, context.getResources().getDisplayMetrics().widthPixels / Math.max(1, columns));
    }

    /**
     * Empties the row for reuse: texts, images and covers of the views found so far.
     */
    public void clear() {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.valueAt(i);
            if (view instanceof DraweeView) {
                ((DraweeView<?>) view).setController(null);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof TextView && !(view instanceof Button)) {
                ((TextView) view).setText(null);
            }
        }
    }
}
