/*
 * Configures a text view as one item in a row or column of editor icons, using its position in the
 * list to choose fixed sizes, margins, padding, a top drawable and its label. Portrait layouts
 * spread items horizontally through left and right margins, swapped under right-to-left layout,
 * and landscape layouts stack them through top and bottom margins. The paint filter variant uses
 * its own portrait margin table but shares the landscape margin getters. A long press can show a
 * popup with an icon and description, which the shared touch listener hides when the finger lifts
 * or the gesture is cancelled.
 */
package com.huawei.gallery.editor.category;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.actionbar.view.CustomPopupWindow;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

public class CommonTextView extends TextView {
    private static final int MARGIN_RATION = 2;
    protected static final int TEXT_VIEW_WIDTH_DP = 62;
    /**
     * Minimum and maximum width are equal, so every item is held at exactly 62 dp wide.
     */
    protected static final int TEXT_VIEW_WIDTH_MIN = GalleryUtils.dpToPixel(62);
    protected static final int TEXT_VIEW_WIDTH_MAX = GalleryUtils.dpToPixel(62);
    protected static final int TEXT_VIEW_HEIGHT_PORT = GalleryUtils.dpToPixel(56);
    /**
     * The NO_TEXT heights are used when the item has no drawable, giving a shorter text-only item.
     */
    protected static final int NO_TEXT_VIEW_HEIGHT_PORT = GalleryUtils.dpToPixel(32);
    protected static final int NO_TEXT_VIEW_HEIGHT_PORT_DP = 32;
    protected static final int TEXT_VIEW_HEIGHT_LAND = GalleryUtils.dpToPixel(50);
    protected static final int NO_TEXT_VIEW_HEIGHT_LAND = GalleryUtils.dpToPixel(26);
    protected static final int NO_TEXT_VIEW_HEIGHT_LAND_DP = 26;
    protected static final int TEXT_VIEW_MARGIN_DP = 14;
    protected static final int TEXT_VIEW_DRAWABLE_TEXT_GAP_DP = 0;
    protected static final int TEXT_VIEW_DRAWABLE_PADDING_TOP_DP = 8;
    protected static final int TEXT_VIEW_DRAWABLE_PADDING_LEFT_DP = 4;
    protected static final int BRANCH_WIDTH_DP = 360;
    protected static final int TEXT_VIEW_EXTRA_PORT = GalleryUtils.dpToPixel(4);
    protected static final int TEXT_VIEW_EXTRA_LAND = GalleryUtils.dpToPixel(24);
    protected static final int TEXT_VIEW_EXTRA_PORT_WIDTH_ACTION = GalleryUtils.dpToPixel(76);
    protected static final int TEXT_VIEW_EXTRA_PORT_WIDTH_NEW_ACTION = GalleryUtils.dpToPixel(18);
    protected static final int TEXT_VIEW_EXTRA_LAND_WIDTH_ACTION = GalleryUtils.dpToPixel(64);
    protected static final int TEXT_VIEW_INTERVAL_LAND = GalleryUtils.dpToPixel(8);
    protected static final int TEXT_VIEW_INTERVAL_PORT = GalleryUtils.dpToPixel(0);
    protected static final int TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_LAST_RIGHT_PORT = GalleryUtils.dpToPixel(76);
    protected static final int TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_FIRST_LEFT_PORT = GalleryUtils.dpToPixel(76);
    protected static final int TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_OTHER_LEFT_PORT = GalleryUtils.dpToPixel(18);
    protected static final int TEXT_VIEW_FOR_BRUSH_INTERVAL_LAST_RIGHT_PORT = GalleryUtils.dpToPixel(46);
    protected static final int TEXT_VIEW_FOR_BRUSH_INTERVAL_FIRST_LEFT_PORT = GalleryUtils.dpToPixel(46);
    protected static final int TEXT_VIEW_DRAWABLE_TEXT_GAP = GalleryUtils.dpToPixel(0);
    protected static final int TEXT_VIEW_DRAWABLE_PADDING_TOP = GalleryUtils.dpToPixel(8);
    protected static final int TEXT_VIEW_DRAWABLE_PADDING_LEFT = GalleryUtils.dpToPixel(4);
    protected static final int S_PADDING_ZERO = 0;
    /**
     * Set by the long-click listener and cleared by the touch listener, so the popup is hidden
     * only after a long press really opened it.
     */
    CustomPopupWindow mCustomPopupWindow;
    boolean isMInLongClickState = false;

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTextView(Context context) {
        this(context, null);
    }

    /**
     * Uses isAction and noTopOrNoBottomMargin both true, so the outermost items get the full
     * action-sized edge margin.
     */
    public void setAttributes(CommonIconData viewAttrData, int viewIndex, int viewCount) {
        setAttributes(viewAttrData, viewIndex, viewCount, true, true);
    }

    /**
     * @param viewAttrData 控件属性
     * @param viewIndex 数组index
     * @param viewCount 数组总数量
     * @param isAction margin设置
     * @param noTopOrNoBottomMargin margin设置
     */
    public void setAttributes(CommonIconData viewAttrData, int viewIndex, int viewCount, boolean isAction,
                              boolean noTopOrNoBottomMargin) {
        // A null entry leaves the view untouched, with no layout params or id applied.
        if (viewAttrData == null) {
            return;
        }
        LinearLayout.LayoutParams textViewLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setMaxWidth(TEXT_VIEW_WIDTH_MAX);
        setMinWidth(TEXT_VIEW_WIDTH_MIN);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // Portrait Screen
            setMaxHeight(TEXT_VIEW_HEIGHT_PORT);
            setMinHeight(TEXT_VIEW_HEIGHT_PORT);
            // A drawable id of 0 marks a text-only item, so the portrait height is overridden with
            // the shorter value set just above.
            if (viewAttrData.getDrawableId() == 0) {
                setMaxHeight(NO_TEXT_VIEW_HEIGHT_PORT);
                setMinHeight(NO_TEXT_VIEW_HEIGHT_PORT);
            }

            int left_margin = getLeftMargin(viewIndex, viewCount, isAction, noTopOrNoBottomMargin);
            int right_margin = getRightMargin(viewIndex, viewCount, isAction, noTopOrNoBottomMargin);
            // Under right-to-left layout the first item sits at the right edge, so its edge margin
            // moves to the right side, and the last item's moves to the left.
            if (GalleryUtils.isLayoutRTL()) {
                int temp = left_margin;
                left_margin = right_margin;
                right_margin = temp;
            }
            textViewLayoutParams.setMargins(left_margin, GalleryUtils.dpToPixel(MARGIN_RATION), right_margin, 0);
        } else {
            // Landscape needs no RTL swap because items stack vertically and margins go on the top
            // and bottom only.
            setMaxHeight(viewAttrData.getDrawableId() == 0 ? NO_TEXT_VIEW_HEIGHT_LAND : TEXT_VIEW_HEIGHT_LAND);
            setMinHeight(viewAttrData.getDrawableId() == 0 ? NO_TEXT_VIEW_HEIGHT_LAND : TEXT_VIEW_HEIGHT_LAND);
            int top_margin = getTopMargin(viewIndex, viewCount, isAction,  noTopOrNoBottomMargin);
            int bottom_margin = getBottomMargin(viewIndex, viewCount, isAction, noTopOrNoBottomMargin);

            textViewLayoutParams.setMargins(0, top_margin, 0, bottom_margin);
        }
        setLayoutParams(textViewLayoutParams);
        setGravity(Gravity.CENTER);

        setId(viewAttrData.getViewId());

        setPadding(TEXT_VIEW_DRAWABLE_PADDING_LEFT, TEXT_VIEW_DRAWABLE_PADDING_TOP, TEXT_VIEW_DRAWABLE_PADDING_LEFT,
                TEXT_VIEW_DRAWABLE_PADDING_TOP);
        // The base style is always applied first, and text-only items then layer the pure text
        // style over it.
        setTextAppearance(getContext(), R.style.EditTextViewStyle);
        if (viewAttrData.getDrawableId() == 0) {
            setTextAppearance(getContext(), R.style.CommonTextViewStylePureText);
        } else {
            Drawable tempDrawable = getContext().getResources().getDrawable(viewAttrData.getDrawableId());
            setCompoundDrawablePadding(TEXT_VIEW_DRAWABLE_TEXT_GAP);
            setCompoundDrawablesWithIntrinsicBounds(null, tempDrawable, null, null);
        }
        // A text id of 0 means no string resource, so the literal text from the data object is
        // shown instead.
        if (viewAttrData.getTextId() == 0) {
            setText(viewAttrData.getText());
        } else {
            setText(viewAttrData.getTextId());
        }
        setSingleLine(false);
    }

    public void setSimpleActionItem(int iconResId, int descriptionResId) {
        // When the font scale is below the limit, no long-click popup is attached and the view
        // keeps whatever listeners it had.
        if (FontScaleUtils.isScaleBelowLimit(getContext())) {
            return;
        }
        // Returning true consumes the long press so no regular click follows; the flag lets the
        // touch listener know a popup is up.
        setOnLongClickListener(v -> {
            mCustomPopupWindow = new CustomPopupWindow();
            mCustomPopupWindow.show(getContext(), getRootView(),
                    getContext().getText(descriptionResId), getContext().getDrawable(iconResId));
            isMInLongClickState = true;
            return true;
        });
        setOnTouchListener(listener);
    }

    /**
     * Always returns false, so hiding the popup never blocks the view's normal click and
     * long-click handling of the same event.
     */
    private View.OnTouchListener listener = (v, event) -> {
        if (event == null) {
            return false;
        }
        if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) && isMInLongClickState) {
            if (mCustomPopupWindow != null) {
                mCustomPopupWindow.hide();
            }
            isMInLongClickState = false;
        }
        return false;
    };

    /**
     * Only the first item gets a left margin, made of the edge extra minus the base extra when the
     * flag is false; for example isAction true and the flag false gives 76 dp minus 4 dp, about 72
     * dp in pixels, while isAction false and the flag false gives 0.
     */
    protected int getLeftMargin(int viewIndex, int viewCount, boolean isAction, boolean noTopOrNoBottomMargin) {
        if (viewIndex == 0) {
            return (isAction ? TEXT_VIEW_EXTRA_PORT_WIDTH_ACTION : TEXT_VIEW_EXTRA_PORT)
                    - (noTopOrNoBottomMargin ? 0 : TEXT_VIEW_EXTRA_PORT);
        }
        return 0;
    }

    /**
     * Items other than the last get the 0 dp portrait interval; with viewCount 5, only index 4
     * gets the edge extra, and a viewCount of 0 matches no non-negative index.
     */
    protected int getRightMargin(int viewIndex, int viewCount, boolean isAction, boolean noTopOrNoBottomMargin) {
        int right = TEXT_VIEW_INTERVAL_PORT;
        if (viewIndex == viewCount - 1) {
            right = (isAction ? TEXT_VIEW_EXTRA_PORT_WIDTH_ACTION : TEXT_VIEW_EXTRA_PORT)
                    - (noTopOrNoBottomMargin ? 0 : TEXT_VIEW_EXTRA_PORT);
        }
        return right;
    }

    protected int getTopMargin(int viewIndex, int viewCount, boolean isAction, boolean noTopOrNoBottomMargin) {
        // A negative index gives the 32 dp text-only height as the top margin, reduced by 24 dp
        // when the flag is false, leaving about 8 dp.
        if (viewIndex < 0) {
            return NO_TEXT_VIEW_HEIGHT_PORT - (noTopOrNoBottomMargin ? 0 : TEXT_VIEW_EXTRA_LAND);
        }
        if (viewIndex == 0) {
            return (isAction ? TEXT_VIEW_EXTRA_LAND_WIDTH_ACTION : TEXT_VIEW_EXTRA_LAND)
                    - (noTopOrNoBottomMargin ? 0 : TEXT_VIEW_EXTRA_LAND);
        }
        return 0;
    }

    /**
     * Items that are not last are spaced by 8 dp below, and the last one gets the edge extra, such
     * as 64 dp with isAction true and the flag true.
     */
    protected int getBottomMargin(int viewIndex, int viewCount, boolean isAction, boolean noTopOrNoBottomMargin) {
        int bottom = TEXT_VIEW_INTERVAL_LAND;
        if (viewIndex == viewCount - 1) {
            bottom = (isAction ? TEXT_VIEW_EXTRA_LAND_WIDTH_ACTION : TEXT_VIEW_EXTRA_LAND)
                    - (noTopOrNoBottomMargin ? 0 : TEXT_VIEW_EXTRA_LAND);
        }
        return bottom;
    }

    /**
     * Swaps only the top compound drawable, clearing the other three sides; padding, text and
     * margins stay as set earlier.
     */
    public void updateDrawable(int drawableId) {
        setCompoundDrawablesWithIntrinsicBounds(null, this.getContext().getResources().getDrawable(drawableId),
                null, null);
    }

    /**
     * The drawable, text and RTL handling match setAttributes, but portrait margins come from the
     * paint filter table and the height does not shrink for text-only items.
     */
    public void setAttributesForPaintFilter(CommonIconData viewAttrData, int viewIndex, int viewCount,
                                             boolean isAction, boolean noTopOrNoBottomMargin) {
        if (viewAttrData == null) {
            return;
        }
        LinearLayout.LayoutParams textViewLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // Portrait Screen
            setMaxHeight(TEXT_VIEW_HEIGHT_PORT);
            setMinHeight(TEXT_VIEW_HEIGHT_PORT);

            int left_margin = getLeftMarginForPaintFilter(viewIndex);
            int right_margin = getRightMarginForPaintFilter(viewIndex, viewCount);
            if (GalleryUtils.isLayoutRTL()) {
                int temp = left_margin;
                left_margin = right_margin;
                right_margin = temp;
            }
            // Gives every item 1 dp above and below instead of the 2 dp top margin used by
            // setAttributes.
            textViewLayoutParams.setMargins(left_margin, GalleryUtils.dpToPixel(1),
                                            right_margin, GalleryUtils.dpToPixel(1));
        } else {
            int top_margin = 0;
            int bottom_margin = 0;
            setMaxHeight(TEXT_VIEW_HEIGHT_LAND);
            setMinHeight(TEXT_VIEW_HEIGHT_LAND);

            top_margin = getTopMargin(viewIndex, viewCount, isAction, noTopOrNoBottomMargin);
            bottom_margin = getBottomMargin(viewIndex, viewCount, isAction, noTopOrNoBottomMargin);
            textViewLayoutParams.setMargins(0, top_margin, 0, bottom_margin);
        }
        setLayoutParams(textViewLayoutParams);
        setGravity(Gravity.CENTER);

        setId(viewAttrData.getViewId());

        // Vertical padding is zero here, unlike the 8 dp top and bottom padding in setAttributes.
        setPadding(TEXT_VIEW_DRAWABLE_PADDING_LEFT, S_PADDING_ZERO,
                TEXT_VIEW_DRAWABLE_PADDING_LEFT, S_PADDING_ZERO);
        setTextAppearance(getContext(), R.style.EditTextViewStyle);
        // Only a positive drawable id adds an icon, and no pure-text style is applied when it is
        // absent.
        if (viewAttrData.getDrawableId() > 0) {
            Drawable tempDrawable = getContext().getResources().getDrawable(viewAttrData.getDrawableId());
            setCompoundDrawablePadding(TEXT_VIEW_DRAWABLE_TEXT_GAP);
            setCompoundDrawablesWithIntrinsicBounds(null, tempDrawable, null, null);
        }
        if (viewAttrData.getTextId() == 0) {
            this.setText(viewAttrData.getText());
        } else {
            setText(viewAttrData.getTextId());
        }
        setSingleLine(false);
    }

    /**
     * The first item gets 76 dp on its left and every other item 18 dp, so each non-first item
     * also carries spacing before it.
     */
    private int getLeftMarginForPaintFilter(int viewIndex) {
        return viewIndex == 0 ? TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_FIRST_LEFT_PORT
                : TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_OTHER_LEFT_PORT;
    }

    /**
     * Only the last item gets the 76 dp edge on its right, and the others get the 0 dp portrait
     * interval, relying on the 18 dp left margins for spacing.
     */
    private int getRightMarginForPaintFilter(int viewIndex, int viewCount) {
        return viewIndex == viewCount - 1 ? TEXT_VIEW_FOR_PAINT_FILTER_INTERVAL_LAST_RIGHT_PORT
                : TEXT_VIEW_INTERVAL_PORT;
    }
}
