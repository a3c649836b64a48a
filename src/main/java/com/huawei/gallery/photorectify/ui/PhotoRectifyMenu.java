/*
 * Shows a single toggle item that switches between a recover action and a rectify action. The icon
 * and label for each action come from a static table keyed by the Menu enum's ordinal.
 * onFinishInflate creates the item and adds it to the layout. After that, a click reports the
 * item's view id to the registered listener and then redraws the item as the other action when the
 * id matches one of the two ordinals. updateRectifyMenuShape lets outside code choose which action
 * is shown, and mCurrentViewId holds the ordinal of the action currently shown.
 */
package com.huawei.gallery.photorectify.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.category.CommonCategoryUtils;
import com.huawei.gallery.editor.category.CommonIconData;
import com.huawei.gallery.editor.category.CommonTextView;
import com.huawei.photos.R;

public class PhotoRectifyMenu extends LinearLayout implements View.OnClickListener {
    private static final int INVALID_VIEWID = -1;
    /**
     * SparseArray keeps its keys sorted, so keyAt(0) is RECOVER's ordinal 0 and keyAt(1) is
     * RECTIFY's ordinal 1. The index constants below rely on that order.
     */
    private static final SparseArray<CommonIconData> ICON_DATA_CONTAINER = new SparseArray<CommonIconData>() {
        {
            put(Menu.RECOVER.ordinal(), new CommonIconData(Menu.RECOVER.ordinal(),
                    R.drawable.ic_gallery_recover, R.string.photo_detect_recover));
            put(Menu.RECTIFY.ordinal(), new CommonIconData(Menu.RECTIFY.ordinal(),
                    R.drawable.ic_gallery_rectify, R.string.photo_detect_rectify));
        }
    };
    private static final int MENU_RECOVER_INDEX = 0;
    private static final int MENU_RECTIFY_INDEX = 1;
    private static final int MENU_SIZE_MAX = 1;
    private static final String TAG = LogTags.getEditorTag("PhotoRectifyMenu");
    /**
     * Ordinal of the action the item currently shows; it is set on inflation, on click and by
     * updateRectifyMenuShape.
     */
    private int mCurrentViewId;
    /**
     * The one item view, null until onFinishInflate runs; changeRectifyMenuShape does nothing
     * while it is null.
     */
    protected CommonTextView mEditorTextView;
    protected MenuClickListener mMenuClickListener;

    public enum Menu {
        RECOVER,
        RECTIFY
    }

    public interface MenuClickListener {
        void onRectifyMenuClicked(int id);
    }

    public PhotoRectifyMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoRectifyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoRectifyMenu(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        GalleryLog.debug(TAG, "into onFinishInflate:");
        super.onFinishInflate();
        // The item always starts with the recover icon and text.
        CommonIconData commonIconData = ICON_DATA_CONTAINER.get(ICON_DATA_CONTAINER.keyAt(MENU_RECOVER_INDEX));
        this.mEditorTextView = new CommonTextView(getContext());
        this.mEditorTextView.setId(CommonCategoryUtils.getViewId(MENU_RECOVER_INDEX));
        this.mEditorTextView.setAttributes(commonIconData, MENU_RECOVER_INDEX, 1, true, false);
        this.mEditorTextView.setOnClickListener(this);
        // Which branch runs depends on the id returned by CommonCategoryUtils.getViewId, and only
        // the rectify branch also marks this layout selected. An id matching neither ordinal
        // leaves mCurrentViewId at its default of 0.
        if (this.mEditorTextView.getId() == Menu.RECOVER.ordinal()) {
            this.mEditorTextView.setTag(Menu.RECOVER);
            this.mCurrentViewId = Menu.RECOVER.ordinal();
        } else if (this.mEditorTextView.getId() == Menu.RECTIFY.ordinal()) {
            this.mEditorTextView.setTag(Menu.RECTIFY);
            this.mCurrentViewId = Menu.RECTIFY.ordinal();
            setSelected(true);
        }
        addView(this.mEditorTextView);
        this.mEditorTextView.requestLayout();
    }

    public void changeRectifyMenuShape(int viewId) {
        GalleryLog.debug(TAG, "into changeRectifyMenuShape:" + viewId);
        if (this.mEditorTextView == null) {
            GalleryLog.debug(TAG, "no TextView.");
            return;
        }
        CommonIconData commonIconData;
        // A viewId matching neither ordinal changes no icon or id; only the text appearance below
        // is reapplied.
        if (viewId == Menu.RECOVER.ordinal()) {
            GalleryLog.debug(TAG, "is RECOVER:");
            commonIconData = ICON_DATA_CONTAINER.get(ICON_DATA_CONTAINER.keyAt(MENU_RECOVER_INDEX));
            this.mEditorTextView.setId(CommonCategoryUtils.getViewId(MENU_RECOVER_INDEX));
            this.mEditorTextView.setAttributes(commonIconData, MENU_RECOVER_INDEX, 1, true, false);
            this.mEditorTextView.setSimpleActionItem(commonIconData.getDrawableId(),
                    commonIconData.getTextId());
        } else if (viewId == Menu.RECTIFY.ordinal()) {
            GalleryLog.debug(TAG, "is RECTIFY:");
            commonIconData = ICON_DATA_CONTAINER.get(ICON_DATA_CONTAINER.keyAt(MENU_RECTIFY_INDEX));
            this.mEditorTextView.setId(CommonCategoryUtils.getViewId(MENU_RECTIFY_INDEX));
            this.mEditorTextView.setAttributes(commonIconData, MENU_RECTIFY_INDEX, 1, true, false);
            this.mEditorTextView.setSimpleActionItem(commonIconData.getDrawableId(),
                    commonIconData.getTextId());
        }
        // Runs for every viewId that gets past the null check, including ids that match neither
        // ordinal.
        this.mEditorTextView.setTextAppearance(R.style.RectifyMenuStyle);
    }

    public void updateRectifyMenuShape(int viewId) {
        // -1 is ignored, so neither mCurrentViewId nor the item changes.
        if (viewId == INVALID_VIEWID) {
            GalleryLog.debug(TAG, "invalid viewId.");
            return;
        }
        this.mCurrentViewId = viewId;
        changeRectifyMenuShape(viewId);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            GalleryLog.error(TAG, "view is null.");
            return;
        }
        // Without a listener the click is dropped entirely, and the view is not even marked
        // selected.
        if (this.mMenuClickListener == null) {
            GalleryLog.debug(TAG, "no MenuClickListener.");
            return;
        }
        int clickedViewId = v.getId();
        v.setSelected(true);
        // The listener sees the clicked id before the item flips, so it learns which action was
        // chosen, not the one shown next.
        this.mMenuClickListener.onRectifyMenuClicked(clickedViewId);
        // The shown action flips: clicking id 0 (RECOVER) sets mCurrentViewId to 1 and redraws the
        // item as rectify, and clicking 1 does the reverse. Any other id keeps the current value.
        if (clickedViewId == Menu.RECOVER.ordinal()) {
            GalleryLog.debug(TAG, "clicked is RECOVER:");
            this.mCurrentViewId = Menu.RECTIFY.ordinal();
        } else if (clickedViewId == Menu.RECTIFY.ordinal()) {
            GalleryLog.debug(TAG, "clicked is RECTIFY:");
            this.mCurrentViewId = Menu.RECOVER.ordinal();
        }
        changeRectifyMenuShape(this.mCurrentViewId);
    }

    /**
     * A null listener is accepted and makes later clicks do nothing.
     */
    public void setMenuClickListener(MenuClickListener listener) {
        GalleryLog.debug(TAG, "into setMenuClickListener:" + listener);
        this.mMenuClickListener = listener;
    }
}
