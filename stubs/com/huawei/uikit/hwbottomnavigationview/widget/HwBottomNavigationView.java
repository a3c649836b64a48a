/*
 * Stand-in for the UI kit's HwBottomNavigationView (com.huawei.uikit.hwbottomnavigationview.widget):
 * a LinearLayout of tab items (icon over title) of which one is checked.
 */

package com.huawei.uikit.hwbottomnavigationview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.huawei.photos.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * Bottom navigation bar: each added menu becomes an item with an icon over its title; a tap
 * checks the item and tells the listener (selected, or reselected when it was checked already).
 * Subclasses make their own item views in createNewItem.
 */
public class HwBottomNavigationView extends LinearLayout {
    /**
     * Told when an item is checked, unchecked or tapped again.
     */
    public interface BottomNavListener {
        void onBottomNavItemSelected(MenuItem item, int position);

        void onBottomNavItemUnselected(MenuItem item, int position);

        void onBottomNavItemReselected(MenuItem item, int position);
    }

    private static final int ACTIVE_COLOR = Color.rgb(0x25, 0x6F, 0xFF);
    private static final int DEFAULT_COLOR = Color.rgb(0x66, 0x66, 0x66);

    protected final Context mContext;
    protected final Resources mResources;
    protected final Menu mMenu;
    protected final MeasureSize mMeasureSize = new MeasureSize();
    protected BottomNavListener mListener;
    protected int mMenuSize;
    protected int mActiveColor = ACTIVE_COLOR;
    protected int mDefaultColor = DEFAULT_COLOR;
    protected int mIconFocusActiveColor = ACTIVE_COLOR;
    protected int mIconFocusDefaultColor = Color.WHITE;
    protected int mTitleActiveColor = ACTIVE_COLOR;
    protected int mTitleDefaultColor = DEFAULT_COLOR;
    protected int mMessageBgColor = Color.RED;
    private int mFocusPathColor = Color.WHITE;
    private int mCheckedIndex = -1;

    public HwBottomNavigationView(Context context) {
        this(context, null);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResources = context.getResources();
        mMenu = new PopupMenu(context, this).getMenu();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setBottomNavListener(BottomNavListener listener) {
        mListener = listener;
    }

    public boolean addMenu(CharSequence title, Drawable icon) {
        return addMenu(title, icon, false);
    }

    /**
     * Adds an item; immersive items use white text.
     */
    public boolean addMenu(CharSequence title, Drawable icon, boolean immersive) {
        MenuItem item = mMenu.add(Menu.NONE, mMenuSize, mMenuSize, title);
        item.setIcon(icon);
        createNewItem(item, mMenuSize, immersive);
        mMenuSize++;
        return true;
    }

    /**
     * Removes every item and its view.
     */
    public void removeMenuItems() {
        mMenu.clear();
        removeAllViews();
        mMenuSize = 0;
        mCheckedIndex = -1;
    }

    protected void createNewItem(MenuItem item, int id, boolean immersive) {
        addView(createItemView(item, immersive), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private View createItemView(MenuItem item, boolean immersive) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        itemView.setPadding(padding, padding, padding, padding);
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.top_icon);
        icon.setImageDrawable(item.getIcon());
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
        View dot = new View(context);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(mMessageBgColor);
        dot.setBackground(dotShape);
        dot.setVisibility(GONE);
        int dotSize = iconSize / 4;
        iconFrame.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame);
        HwTextView title = new HwTextView(context);
        title.setId(R.id.content);
        title.setText(item.getTitle());
        title.setTextColor(immersive ? Color.WHITE : DEFAULT_COLOR);
        itemView.addView(title);
        itemView.setTag(dot);
        int index = item.getItemId();
        itemView.setOnClickListener(view -> onItemClicked(index));
        return itemView;
    }

    private void onItemClicked(int index) {
        if (index == mCheckedIndex) {
            if (mListener != null) {
                mListener.onBottomNavItemReselected(mMenu.getItem(index), index);
            }
            return;
        }
        setItemChecked(index);
    }

    /**
     * Checks the item at this position and unchecks the previous one, telling the listener.
     */
    public void setItemChecked(int index) {
        if (index < 0 || index >= getChildCount() || index == mCheckedIndex) {
            return;
        }
        int previous = mCheckedIndex;
        mCheckedIndex = index;
        updateItemColors();
        if (mListener != null) {
            if (previous >= 0 && previous < mMenu.size()) {
                mListener.onBottomNavItemUnselected(mMenu.getItem(previous), previous);
            }
            mListener.onBottomNavItemSelected(mMenu.getItem(index), index);
        }
    }

    /**
     * Unchecks the item at this position when it is the checked one.
     */
    public void setItemUnchecked(int index) {
        if (index != mCheckedIndex) {
            return;
        }
        mCheckedIndex = -1;
        updateItemColors();
        if (mListener != null) {
            mListener.onBottomNavItemUnselected(mMenu.getItem(index), index);
        }
    }

    private void updateItemColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View title = getChildAt(i).findViewById(R.id.content);
            if (title instanceof HwTextView) {
                ((HwTextView) title).setTextColor(i == mCheckedIndex ? mTitleActiveColor : mTitleDefaultColor);
            }
            getChildAt(i).setSelected(i == mCheckedIndex);
        }
    }

    /**
     * Shows or hides the red dot of the item at this position.
     */
    public void notifyDotMessage(int index, boolean isShow) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        Object dot = getChildAt(index).getTag();
        if (dot instanceof View) {
            ((View) dot).setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public boolean isHasMessage(int index) {
        Object dot = index < 0 || index >= getChildCount() ? null : getChildAt(index).getTag();
        return dot instanceof View && ((View) dot).getVisibility() == VISIBLE;
    }

    public void replaceMenuItem(int titleResId, Drawable drawable, int index, boolean immersive) {
        replaceMenuItem(titleResId == 0 ? null : mResources.getText(titleResId), drawable, index, immersive);
    }

    /**
     * Gives the item at this position a new title and icon; null keeps the current one.
     */
    public void replaceMenuItem(CharSequence title, Drawable drawable, int index, boolean immersive) {
        if (index < 0 || index >= mMenuSize) {
            return;
        }
        MenuItem item = mMenu.getItem(index);
        if (title != null) {
            item.setTitle(title);
        }
        if (drawable != null) {
            item.setIcon(drawable);
        }
        View title1 = getChildAt(index).findViewById(R.id.content);
        if (title1 instanceof HwTextView) {
            ((HwTextView) title1).setText(item.getTitle());
        }
        View icon = getChildAt(index).findViewById(R.id.top_icon);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(item.getIcon());
        }
    }

    public void setTitle(int index, int titleResId, boolean immersive) {
        replaceMenuItem(titleResId, null, index, immersive);
    }

    public void setTitle(int index, CharSequence title, boolean immersive) {
        replaceMenuItem(title, null, index, immersive);
    }

    public void replaceSingleImage(Drawable drawable, int index, boolean immersive) {
        replaceMenuItem((CharSequence) null, drawable, index, immersive);
    }

    public void setSelectItemEnabled(int index, boolean enabled) {
        if (index >= 0 && index < getChildCount()) {
            getChildAt(index).setEnabled(enabled);
        }
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }

    public void setIconFocusActiveColor(int color) {
        mIconFocusActiveColor = color;
    }

    public void setIconFocusDefaultColor(int color) {
        mIconFocusDefaultColor = color;
    }

    public void setMessageBgColor(int color) {
        mMessageBgColor = color;
    }

    public void setTitleActiveColor(int color) {
        mTitleActiveColor = color;
        updateItemColors();
    }

    public void setTitleDefaultColor(int color) {
        mTitleDefaultColor = color;
        updateItemColors();
    }

    /**
     * The stand-in draws all items in the bar's colors; per-item colors are kept by subclasses.
     */
    public void setItemActiveColor(int color, int position) {
    }

    public void setItemDefaultColor(int color, int position) {
    }

    public void setItemIconFocusActiveColor(int color, int position) {
    }

    public void setItemIconFocusDefaultColor(int color, int position) {
    }

    public void setItemTitleActiveColor(int color, int position) {
    }

    public void setItemTitleDefaultColor(int color, int position) {
    }

    /**
     * Column layout, blur and the scroll-to-top hint are effects of the device kit that the
     * stand-in does not draw.
     */
    public void configureColumn(int itemsPerColumn, int columnNum, float startIcon) {
    }

    public void setColumnEnabled(boolean enable) {
    }

    public void setBlurEnable(boolean enable) {
    }

    public void setBlurColor(int color) {
    }

    public void setBlurType(int type) {
    }

    public void setPortLayout(boolean disableLandLayout) {
    }

    public void notifyScrollToTop(View view) {
    }

    public int getFocusPathColor() {
        return mFocusPathColor;
    }

    /**
     * Shares the width of widthMeasureSpec evenly among the items and measures them; size gets
     * that width and the tallest item's height plus the vertical padding.
     */
    protected void measureOnPortraitByAverageWidth(int widthMeasureSpec, int heightMeasureSpec, MeasureSize size) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int itemWidth = count == 0 ? 0 : (width - getPaddingLeft() - getPaddingRight()) / count;
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        size.setWidth(width);
        size.setHeight(height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Width and height a measure pass settles on.
     */
    protected static class MeasureSize {
        private int mWidth;
        private int mHeight;

        public void init() {
            mWidth = 0;
            mHeight = 0;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            mHeight = height;
        }
    }

    /**
     * Base of the item views that subclasses make: the menu item, its views, colors and checked
     * state. The subclass inflates the views and sets the fields.
     */
    protected static class BottomNavigationItemView extends LinearLayout {
        protected final Context mContext;
        protected MenuItem mItem;
        protected HwTextView mContent;
        protected ImageView mTopImage;
        protected ImageView mStartImage;
        protected ImageView mSingleImage;
        protected LinearLayout mContainer;
        protected Paint mPaint;
        protected boolean mIsChecked;
        protected boolean mIsSingleImage;
        protected boolean mIsTint;
        protected int mActiveColor = ACTIVE_COLOR;
        protected int mDefaultColor = DEFAULT_COLOR;
        protected int mMsgBgColor = Color.RED;
        protected int mPortMinHeight;
        protected int mStepGranularity;
        protected int mPortTextSize;
        protected int mMinTextSize;
        private final int mIndex;

        public BottomNavigationItemView(Context context, boolean immersive, int index) {
            super(context);
            mContext = context;
            mIsTint = immersive;
            mIndex = index;
        }

        public int getItemIndex() {
            return mIndex;
        }

        public boolean getIsChecked() {
            return mIsChecked;
        }

        public void setChecked(boolean checked, boolean animate) {
            mIsChecked = checked;
            setSelected(checked);
        }

        protected BottomNavigationItemView setActiveColor(int color) {
            mActiveColor = color;
            return this;
        }

        protected BottomNavigationItemView setDefaultColor(int color) {
            mDefaultColor = color;
            return this;
        }

        protected BottomNavigationItemView setIconFocusActiveColor(int color) {
            return this;
        }

        protected BottomNavigationItemView setIconFocusDefaultColor(int color) {
            return this;
        }

        protected BottomNavigationItemView setTitleActiveColor(int color) {
            return this;
        }

        protected BottomNavigationItemView setTitleDefaultColor(int color) {
            return this;
        }

        public BottomNavigationItemView setMsgBgColor(int color) {
            mMsgBgColor = color;
            return this;
        }
    }
}
