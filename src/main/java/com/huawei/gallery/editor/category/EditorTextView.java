/*
 * Lays out a single editor toolbar button, with an optional icon drawn above wrapping text, sized
 * and spaced for the current orientation. The full setAttributes picks heights by whether the data
 * has a drawable and mirrors horizontal margins for right-to-left layouts. setAttributesForNoText
 * makes a compact icon item whose width shrinks to fit the 360dp strip. The three-argument
 * setAttributes instead gives every item a fixed share of that strip and centres the strip on
 * screen through margins on the first and last items. Each path then applies the gravity, id, text
 * style, drawable and text from the EditorIconData.
 */
package com.huawei.gallery.editor.category;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.editor.utils.EditorConstant;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;

public class EditorTextView extends CommonTextView {

    /**
     * Pixel values are computed once when the class loads, from the density in effect at that
     * time.
     */
    private static final int SUB_MENU_LENGTH = GalleryUtils.dpToPixel(360);

    private static final int SUB_MENU_LENGTH_LAND_WHEN_HAVE_ACTIONBAR =
            GalleryUtils.dpToPixel(304);

    private static final int SUB_MENU_ITEM_WIDTH = GalleryUtils.dpToPixel(60);

    private static final int SUB_MENU_MARGIN = GalleryUtils.dpToPixel(24);

    private static final int SUB_MENU_LENGTH_DP = 360;

    private static final int SUB_MENU_LENGTH_LAND_WHEN_HAVE_ACTIONBAR_DP = 304;

    private static final int SUB_MENU_ITEM_WIDTH_DP = 60;

    private static final int SUB_MENU_MARGIN_DP = 24;

    private static final int CONSTANT_ELEVEN = 11;

    private static final int CONSTANT_NINE = 9;
    private static final int CONSTANT_TWO = 2;

    public EditorTextView(Context context) {
        this(context, null);
    }

    public EditorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateDrawable(int drawableId) {
        // Only the top slot gets a drawable, so the icon sits above the text.
        setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources()
                .getDrawable(drawableId), null, null);
    }

    /**
     * The first and last boolean flags are passed on to the margin helpers; the margins come from
     * index and count.
     */
    public void setAttributes(EditorIconData data, int index, int count, boolean startSeparate,
            boolean endSeparate) {
        if (data == null) {
            return;
        }
        int leftMargin;
        int rightMargin;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setMaxWidth(EditorConstant.TOOL_BAR_HEIGHT_PORT);
        setMinWidth(EditorConstant.TOOL_BAR_HEIGHT_PORT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMaxHeight(TEXT_VIEW_HEIGHT_PORT);
            setMinHeight(TEXT_VIEW_HEIGHT_PORT);
            // With no drawable, the pure-text height replaces the height just set.
            if (data.getDrawableId() == 0) {
                setMaxHeight(NO_TEXT_VIEW_HEIGHT_PORT);
                setMinHeight(NO_TEXT_VIEW_HEIGHT_PORT);
            }
            leftMargin = getLeftMargin(index, count, startSeparate, endSeparate);
            rightMargin = getRightMargin(index, count, startSeparate, endSeparate);

            // Net effect: left-to-right gets left margin L and right margin R, while right-to-left
            // gets them mirrored. After the swap and the reversed setMargins arguments, LTR turns
            // L and R back into left L and right R.
            if (!GalleryUtils.isLayoutRTL()) {
                int tmp = leftMargin;
                leftMargin = rightMargin;
                rightMargin = tmp;
            }

            params.setMargins(rightMargin, GalleryUtils.dpToPixel(2), leftMargin, 0);
        } else {
            // In landscape the items stack vertically, so the helpers' top and bottom margins are
            // stored in the left and right variables.
            setMaxHeight(data.getDrawableId() == 0 ? NO_TEXT_VIEW_HEIGHT_LAND
                    : TEXT_VIEW_HEIGHT_LAND);
            setMinHeight(data.getDrawableId() == 0 ? NO_TEXT_VIEW_HEIGHT_LAND
                    : TEXT_VIEW_HEIGHT_LAND);
            leftMargin = getTopMargin(index, count, startSeparate, endSeparate);
            rightMargin = getBottomMargin(index, count, startSeparate, endSeparate);
            params.setMargins(0, leftMargin, 0, rightMargin);
        }
        setLayoutParams(params);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setId(data.getViewId());
        setPadding(TEXT_VIEW_DRAWABLE_PADDING_LEFT, TEXT_VIEW_DRAWABLE_PADDING_TOP,
                TEXT_VIEW_DRAWABLE_PADDING_LEFT, TEXT_VIEW_DRAWABLE_PADDING_TOP);
        // The pure-text style is applied after the base style so that it overrides it.
        setTextAppearance(getContext(), R.style.EditTextViewStyle);
        if (data.getDrawableId() == 0) {
            setTextAppearance(getContext(), R.style.EditTextViewStylePureText);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(data.getDrawableId());
            setCompoundDrawablePadding(TEXT_VIEW_DRAWABLE_TEXT_GAP);
            setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        // Text id 0 means the text constructor of EditorIconData was used, so the literal string
        // is shown instead.
        if (data.getTextId() == 0) {
            setText(data.getText());
        } else {
            setText(data.getTextId());
        }
        setSingleLine(false);
    }

    /**
     * Always sets the drawable, so data must carry a non-zero drawable id; count must be positive,
     * since portrait divides by it.
     */
    public void setAttributesForNoText(EditorIconData data, int index, int count,
            boolean startSeparate, boolean endSeparate) {
        if (data == null) {
            return;
        }
        int iconSize = GalleryUtils.dpToPixel(62);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setMaxWidth(iconSize);
        setMinWidth(iconSize);
        int leftMargin = 0;
        int rightMargin = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int topMargin = 0;
            int bottomMargin = 0;
            // Example at density 1: count 5 gives 360/5 - 14 = 58, below 62, so the item shrinks
            // to 58; count 4 gives 76 and keeps 62.
            int width = GalleryUtils.dpToPixel(SUB_MENU_LENGTH_DP) / count
                    - GalleryUtils.dpToPixel(14);
            if (getMaxWidth() > width) {
                setMaxWidth(width);
                setMinWidth(width);
            }
            setMaxHeight(GalleryUtils.dpToPixel(32));
            setMinHeight(GalleryUtils.dpToPixel(32));
            rightMargin = GalleryUtils.dpToPixel(14);

            // Moves the 14dp gap from the right to the left side in right-to-left layouts.
            if (GalleryUtils.isLayoutRTL()) {
                int tmp = leftMargin;
                leftMargin = rightMargin;
                rightMargin = tmp;
            }

            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            setPadding(GalleryUtils.dpToPixel(4), GalleryUtils.dpToPixel(8),
                    GalleryUtils.dpToPixel(4), 0);
        } else {
            setMaxHeight(GalleryUtils.dpToPixel(26));
            setMinHeight(GalleryUtils.dpToPixel(26));
            // The top margin is computed from index shifted back by count + 1, and the bottom gets
            // the fixed landscape interval.
            leftMargin = getTopMargin(index - count - 1, count, startSeparate, endSeparate);
            rightMargin = TEXT_VIEW_INTERVAL_LAND;
            params.setMargins(0, leftMargin, 0, rightMargin);
            setPadding(GalleryUtils.dpToPixel(4), 0, GalleryUtils.dpToPixel(4), 0);
        }
        setLayoutParams(params);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setId(data.getViewId());
        setTextAppearance(getContext(), R.style.EditTextViewStyle);
        Drawable drawable = getContext().getResources().getDrawable(data.getDrawableId());
        setCompoundDrawablePadding(TEXT_VIEW_DRAWABLE_TEXT_GAP);
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        setSingleLine(false);
    }

    /**
     * Sizing comes entirely from setEditorTextViewParams; the content steps match those of the
     * five-argument overload.
     */
    public void setAttributes(EditorIconData data, int index, int count) {
        if (data == null) {
            return;
        }
        setEditorTextViewParams(index, count);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setId(data.getViewId());
        setPadding(TEXT_VIEW_DRAWABLE_PADDING_LEFT, TEXT_VIEW_DRAWABLE_PADDING_TOP,
                TEXT_VIEW_DRAWABLE_PADDING_LEFT, TEXT_VIEW_DRAWABLE_PADDING_TOP);
        setTextAppearance(getContext(), R.style.EditTextViewStyle);
        if (data.getDrawableId() == 0) {
            setTextAppearance(getContext(), R.style.EditTextViewStylePureText);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(data.getDrawableId());
            setCompoundDrawablePadding(TEXT_VIEW_DRAWABLE_TEXT_GAP);
            setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        if (data.getTextId() == 0) {
            setText(data.getText());
        } else {
            setText(data.getTextId());
        }
        setSingleLine(false);
    }

    private void setEditorTextViewParams(int index, int count) {
        LinearLayout.LayoutParams params;
        if (LayoutHelper.isPort()) {
            // Integer math in pixels: at density 1, 360 / 11 = 32, times 2 gives a width of 64.
            int editorItemWidth = SUB_MENU_LENGTH / CONSTANT_ELEVEN * CONSTANT_TWO;
            params = new LinearLayout.LayoutParams(editorItemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            setMaxHeight(SUB_MENU_ITEM_WIDTH);
            setMinHeight(SUB_MENU_ITEM_WIDTH);
            // Half the screen width left over by the 360dp strip; as start and end margins on the
            // outer items, it centres the row.
            int padding = (LayoutHelper.getScreenWidth() - SUB_MENU_LENGTH) / 2;

            // Only the first item gets the start margin and only the last gets the end margin; a
            // single item gets both.
            if (index == 0) {
                params.setMarginStart(padding);
            }
            if (index == count - 1) {
                params.setMarginEnd(padding);
            }
        } else {
            int topMargin = 0;
            int height = 0;
            // A visible action bar (non-zero height) gives a 304dp strip split in ninths, e.g. 304
            // / 9 * 2 = 66 at density 1.
            if (UIUtils.getActionBarHeight(getContext()) != 0) {
                height = SUB_MENU_LENGTH_LAND_WHEN_HAVE_ACTIONBAR / CONSTANT_NINE * CONSTANT_TWO;
            } else {
                // Without an action bar: (360 - 24) / 11 * 2 = 60 at density 1, and only the first
                // item is pushed down by the top margin.
                height = (SUB_MENU_LENGTH - SUB_MENU_MARGIN) / CONSTANT_ELEVEN * CONSTANT_TWO;
                topMargin = LayoutHelper.getScreenWidth() - SUB_MENU_LENGTH + SUB_MENU_MARGIN;
            }

            params = new LinearLayout.LayoutParams(SUB_MENU_ITEM_WIDTH, height);
            if (index == 0) {
                params.topMargin = topMargin;
            }
        }
        setLayoutParams(params);
    }
}
