/*
 * Stand-in for the UI kit's HwSubTabWidget (com.huawei.uikit.hwsubtab.widget): a row of text
 * tabs of which one is selected, with a line under the selected one.
 */

package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs in a row. A tap selects a tab: the listener of the tab selected before hears it is
 * unselected and the new one's hears it is selected (a tap on the selected tab: reselected).
 */
public class HwSubTabWidget extends LinearLayout {
    private static final int ACTIVE_COLOR = Color.rgb(0x25, 0x6F, 0xFF);
    private static final int DEFAULT_COLOR = Color.argb(0x99, 0, 0, 0);

    private final HwSubTabViewContainer mContainer;
    private final LinearLayout mContentView;
    private final List<HwSubTab> mSubTabs = new ArrayList<>();
    private HwSubTab mSelected;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mContainer = new HwSubTabViewContainer(context);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(HORIZONTAL);
        mContainer.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(getContext(), text, null, null);
    }

    public HwSubTab newSubTab(CharSequence text, HwSubTabListener listener, Object tag) {
        return new HwSubTab(getContext(), text, listener, tag);
    }

    public void addSubTab(HwSubTab subTab, boolean setSelected) {
        addSubTab(subTab, mSubTabs.size(), setSelected);
    }

    public void addSubTab(HwSubTab subTab, int position, boolean setSelected) {
        mSubTabs.add(position, subTab);
        SubTabView tabView = getSubTabView(subTab);
        tabView.setText(subTab.getText());
        tabView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padding, padding, padding, padding);
        tabView.setFocusable(true);
        tabView.setOnClickListener(view -> tabView.selectTab());
        mContentView.addView(tabView, position);
        if (setSelected || mSelected == null) {
            selectSubTab(subTab);
        } else {
            updateTabViews();
        }
    }

    public void removeAllSubTabs() {
        mSubTabs.clear();
        mContentView.removeAllViews();
        mSelected = null;
    }

    public HwSubTab getSubTabAt(int position) {
        return position >= 0 && position < mSubTabs.size() ? mSubTabs.get(position) : null;
    }

    public HwSubTab getSelectedSubTab() {
        return mSelected;
    }

    public int getSelectedSubTabPostion() {
        return mSubTabs.indexOf(mSelected);
    }

    public void selectSubTab(HwSubTab subTab) {
        if (subTab == null || !mSubTabs.contains(subTab)) {
            return;
        }
        if (subTab == mSelected) {
            if (subTab.getCallback() != null) {
                subTab.getCallback().onSubTabReselected(subTab, null);
            }
            return;
        }
        HwSubTab previous = mSelected;
        mSelected = subTab;
        updateTabViews();
        if (previous != null && previous.getCallback() != null) {
            previous.getCallback().onSubTabUnselected(previous, null);
        }
        if (subTab.getCallback() != null) {
            subTab.getCallback().onSubTabSelected(subTab, null);
        }
    }

    /**
     * Marks the tab at position selected without telling the listeners (the pager moved).
     */
    public void setSubTabSelected(int position) {
        HwSubTab subTab = getSubTabAt(position);
        if (subTab != null) {
            mSelected = subTab;
            updateTabViews();
        }
    }

    /**
     * Follows the pager while it is dragged: the strip scrolls to keep the tab in view.
     */
    public void setSubTabScrollingOffsets(int position, float offset) {
        View tab = mContentView.getChildAt(position);
        if (tab != null) {
            mContainer.scrollTo((int) (tab.getLeft() + tab.getWidth() * offset) - mContainer.getWidth() / 2, 0);
        }
    }

    /**
     * Makes the view of a tab; subclasses return their own kind.
     */
    protected SubTabView getSubTabView(HwSubTab subTab) {
        return new SubTabView(getContext(), subTab);
    }

    /**
     * Scrolls the strip so that the tab is in view.
     */
    public void selectSubTabEx(HwSubTab subTab) {
        View tab = mContentView.getChildAt(mSubTabs.indexOf(subTab));
        if (tab != null) {
            mContainer.smoothScrollTo(tab.getLeft() - mContainer.getFadingMargin(), 0);
        }
    }

    /**
     * The colour of the glow drawn round a focused tab (0: none).
     */
    public int getFocusPathColor() {
        return ACTIVE_COLOR;
    }

    /**
     * The text colour of the selected tab while the row has focus (0: the usual colour).
     */
    protected int requestFocusedIndicatorColor() {
        return ACTIVE_COLOR;
    }

    public LinearLayout getSubTabContentView() {
        return mContentView;
    }

    public HwSubTabViewContainer getSubTabViewContainer() {
        return mContainer;
    }

    private void updateTabViews() {
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            View child = mContentView.getChildAt(i);
            boolean isSelected = mSubTabs.get(i) == mSelected;
            child.setSelected(isSelected);
            mContainer.getChildPaddingClient().setPadding(child, isSelected);
            int focusedColor = requestFocusedIndicatorColor();
            int activeColor = hasFocus() && focusedColor != 0 ? focusedColor : ACTIVE_COLOR;
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(isSelected ? activeColor : DEFAULT_COLOR);
            }
        }
    }

    /**
     * The view of one tab: its text; a tap selects the tab.
     */
    public class SubTabView extends TextView {
        private final HwSubTab mSubTab;

        protected SubTabView(Context context, HwSubTab subTab) {
            super(context);
            mSubTab = subTab;
        }

        public HwSubTab getSubTab() {
            return mSubTab;
        }

        protected void selectTab() {
            selectSubTab(mSubTab);
        }
    }
}
