/*
 * Lays out the menu's entries as a row of focusable items for a TV-style navigation bar, each item
 * drawing its icon above its title. createNewItem builds one item per menu entry, copies the
 * parent's colours into it and attaches one shared click listener. onMeasure checks whether any
 * title is truncated; if so it switches every item to a taller size and a wider focus frame, and
 * sizes the bar as item height times item count plus padding on both sides. Each item records its
 * own focus and window focus, and swaps to focus colours and draws an animated rounded halo only
 * while it holds both. A click silently unchecks the other items and toggles the clicked one
 * through updateItemChecked, which reports changes to mListener.
 */
package com.huawei.uikit.tv.hwbottomnavigationview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.uikit.hwbottomnavigationview.widget.ComplexDrawable;
import com.huawei.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.tv.effect.FocusAnimation;
import com.huawei.uikit.tv.hwbottomnavigationview.R;

/**
 * 导航栏控件(对应TV版本的样式)
 *
 */
public class HwBottomNavigationView extends com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView {
    /**
     * Log tag, used only for the warning in createNewItem.
     */
    private static final String TAG = "HwBottomNavigationView";

    // 存在文本被截断的item时的item尺寸(dp)
    private static final int ITEM_HEIGHT_EXPANDED = 124;

    // 默认item尺寸(dp)
    private static final int ITEM_HEIGHT = 96;

    // item点击事件监听器
    private ItemClickListener clickListener;

    // 标识menu中是否存在文本被压缩显示的item
    private boolean hasExpandedItem;

    // 导航item当前的尺寸(px)
    private int itemHeight;

    // item水平方向的padding值
    private int horizontalPadding;

    // 视图控件左右间距(24)
    private static final int PADDING_DP = 24;

    /**
     * Multiplies horizontalPadding in onMeasure so the measured width covers both the left and
     * right padding.
     */
    private static final int DOUBLE_SIZE = 2;

    /**
     * Screen density taken from mResources in initView; onMeasure uses it to turn the dp item
     * heights into pixels.
     */
    private float density;

    public HwBottomNavigationView(Context context) {
        super(context);
        initView();
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor after the superclass constructor has run. Each dp value becomes
     * pixels by adding 0.5 before the int cast, so it rounds to the nearest pixel: at density 1.5,
     * 24 dp gives 36.5 and becomes 36 px, and 96 dp gives exactly 144 px. hasExpandedItem starts
     * false so the first measure pass looks for truncated titles.
     */
    private void initView() {
        DisplayMetrics dm = mResources.getDisplayMetrics();
        density = dm.density;
        horizontalPadding = (int)(PADDING_DP * density + 0.5f);
        itemHeight = (int)(ITEM_HEIGHT * density + 0.5f);
        hasExpandedItem = false;
    }

    /**
     * Builds the view for one menu entry and adds it at the end of the children, so child index
     * and menu index stay in step as long as entries are added in order. A null entry is logged
     * and skipped. The click listener is created on first use and then shared by every item, so it
     * keeps a single lastClickedItem. Colours are copied from the parent's fields at creation
     * time, and each item is built with immersive set to false whatever the argument is.
     */
    @Override
    protected void createNewItem(MenuItem menuItem, int id, boolean immersive) {
        if (menuItem == null) {
            Log.w(TAG, "createNewItem: Param menuItem is null");
            return;
        }

        if (clickListener == null) {
            clickListener = new ItemClickListener();
        }

        BottomNavItem itemView = new BottomNavItem(mContext, menuItem, false, id);
        itemView.setClickable(true);
        itemView.setIconFocusActiveColor(mIconFocusActiveColor);
        itemView.setIconFocusDefaultColor(mIconFocusDefaultColor);
        itemView.setActiveColor(mActiveColor);
        itemView.setDefaultColor(mDefaultColor);
        itemView.setTitleActiveColor(mTitleActiveColor);
        itemView.setTitleDefaultColor(mTitleDefaultColor);
        itemView.setMsgBgColor(mMessageBgColor);
        itemView.setOnClickListener(clickListener);

        itemView.setFocusable(true);

        // Only the entry with index 0 asks for focus, so the first item starts with focus.
        if (id == 0) {
            itemView.requestFocus();
        }

        addView(itemView);
    }

    /**
     * An empty bar measures to the full spec width and zero height. Otherwise, items are measured
     * until one reports a truncated title, and hasExpandedItem then stays true (skipping the
     * probe) until an item's window visibility changes. Example at density 2 with 4 items and no
     * truncation: itemHeight = 192, padding = 48, width = 192*4 + 2*48 = 864 px; when expanded,
     * itemHeight = 248 and width = 1088 px. viewWidth is used only in the empty case.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int len = getChildCount();
        if (len == 0) {
            setMeasuredDimension(viewWidth, 0);
            return;
        }

        for (int i = 0; i < len; i++) {
            if (hasExpandedItem) {
                break;
            }

            final View item = getChildAt(i);
            if (item instanceof BottomNavItem) {
                // Each item is measured with the parent's own specs so that isTextTruncated can
                // compare the title width with the measured width of the text view.
                item.measure(widthMeasureSpec, heightMeasureSpec);
                if (((BottomNavItem) item).isTextTruncated()) {
                    hasExpandedItem = true;
                    break;
                }
            }
        }

        // Recomputed on every pass, so the height can go back to 96 dp once the latch has been
        // cleared and no title is truncated any more.
        itemHeight = hasExpandedItem ? (int)(ITEM_HEIGHT_EXPANDED * density + 0.5f)
                : (int)(ITEM_HEIGHT * density + 0.5f);

        // Every item gets the same flag, so dispatchDraw uses the wider focus offsets on all of
        // them or on none.
        for (int i = 0; i < len; i++) {
            final View item = getChildAt(i);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setExpanded(hasExpandedItem);
            }
        }

        // mMeasureSize is reset before the exact bar width is set. measureOnPortraitByAverageWidth
        // then fills in the final width and height, and both are passed on as EXACTLY specs.
        mMeasureSize.init();
        // Padding is set again on every measure, so any padding set from outside is overwritten by
        // the 24 dp horizontal value and zero vertical padding.
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mMeasureSize.setWidth(itemHeight * len + DOUBLE_SIZE * horizontalPadding);
        final int widthMeasure = MeasureSpec.makeMeasureSpec(mMeasureSize.getWidth(), MeasureSpec.EXACTLY);
        measureOnPortraitByAverageWidth(widthMeasure, heightMeasureSpec, mMeasureSize);
        final int newWidthMeasure = MeasureSpec.makeMeasureSpec(mMeasureSize.getWidth(), MeasureSpec.EXACTLY);
        final int newHeightMeasure = MeasureSpec.makeMeasureSpec(mMeasureSize.getHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasure, newHeightMeasure);
    }

    /**
     * The menu entry and the child view are both looked up by the same index, which relies on
     * children being in menu order. A title resource id of 0 leaves the title unchanged, because 0
     * is never a valid resource id, and a null drawable keeps the current icon. The item is then
     * fully refreshed with the given tint flag.
     */
    @Override
    public void replaceMenuItem(int menuItemID, Drawable drawable, int id, boolean immersive) {
        // 对应menuItem不存在时直接返回
        if (id < 0 || id >= mMenuSize) {
            return;
        }

        final MenuItem newMenuItem = mMenu.getItem(id);
        final View item = getChildAt(id);
        if (item instanceof BottomNavItem) {
            final BottomNavItem itemView = (BottomNavItem) item;

            if (menuItemID != 0) {
                newMenuItem.setTitle(menuItemID);
            }

            if (drawable != null) {
                newMenuItem.setIcon(drawable);
            }

            itemView.replaceMenuItem(newMenuItem, immersive);
        }
    }

    /**
     * Same as the resource-id overload, except that a null title, rather than 0, leaves the
     * existing title in place.
     */
    @Override
    public void replaceMenuItem(CharSequence menuItemTitle, Drawable drawable, int id, boolean immersive) {
        // 对应menuItem不存在时直接返回
        if (id < 0 || id >= mMenuSize) {
            return;
        }

        final MenuItem newMenuItem = mMenu.getItem(id);
        final View item = getChildAt(id);
        if (item instanceof BottomNavItem) {
            final BottomNavItem itemView = (BottomNavItem) item;

            if (menuItemTitle != null) {
                newMenuItem.setTitle(menuItemTitle);
            }

            if (drawable != null) {
                newMenuItem.setIcon(drawable);
            }

            itemView.replaceMenuItem(newMenuItem, immersive);
        }
    }

    /**
     * 设置指定菜单项的标题
     *
     */
    @Override
    public void setTitle(int id, int menuItemID, boolean immersive) {
        // 对应menuItem不存在时直接返回
        if (id < 0 || id >= mMenuSize) {
            return;
        }

        // Like replaceMenuItem, but the icon is not touched. The item is still rebuilt, so the
        // immersive flag also updates whether the icons are tinted.
        final MenuItem newMenuItem = mMenu.getItem(id);
        final View item = getChildAt(id);
        if (item instanceof BottomNavItem) {
            final BottomNavItem itemView = (BottomNavItem) item;

            if (menuItemID != 0) {
                newMenuItem.setTitle(menuItemID);
            }

            itemView.replaceMenuItem(newMenuItem, immersive);
        }
    }

    /**
     * 设置指定菜单项的标题
     *
     */
    @Override
    public void setTitle(int id, CharSequence menuItemTitle, boolean immersive) {
        // 对应menuItem不存在时直接返回
        if (id < 0 || id >= mMenuSize) {
            return;
        }

        // Same as the resource-id setTitle; a null title keeps the current one while the item is
        // still refreshed.
        final MenuItem newMenuItem = mMenu.getItem(id);
        final View item = getChildAt(id);
        if (item instanceof BottomNavItem) {
            final BottomNavItem itemView = (BottomNavItem) item;

            if (menuItemTitle != null) {
                newMenuItem.setTitle(menuItemTitle);
            }

            itemView.replaceMenuItem(newMenuItem, immersive);
        }
    }

    /**
     * Always returns false. In this class setMessageBgColor and notifyDotMessage do nothing, so
     * message dots are not tracked here.
     */
    @Override
    public boolean isHasMessage(int id) {
        return false;
    }

    /**
     * 设置控件亮色/暗色模式下的导航Item的激活态顶部图标渐变色
     *
     */
    @Override
    public void setActiveColor(int color) {
        // Loops up to mMenuSize and leaves each bounds check to the per-item setter. An index with
        // no child yields null from getChildAt, which fails the instanceof test and is skipped.
        for (int i = 0; i < mMenuSize; i++) {
            setItemActiveColor(color, i);
        }
    }

    /**
     * 设置控件亮色/暗色模式下的导航Item的默认态的顶部图标渐变色
     *
     */
    @Override
    public void setDefaultColor(int color) {
        for (int i = 0; i < mMenuSize; i++) {
            setItemDefaultColor(color, i);
        }
    }

    /**
     * 设置控件亮色/暗色模式下顶部图标在获焦状态下的激活态渐变色
     *
     */
    @Override
    public void setIconFocusActiveColor(int color) {
        for (int i = 0; i < mMenuSize; i++) {
            setItemIconFocusActiveColor(color, i);
        }
    }

    /**
     * 设置控件亮色/暗色模式下顶部图标在获焦状态下的默认态渐变色
     *
     */
    @Override
    public void setIconFocusDefaultColor(int color) {
        for (int i = 0; i < mMenuSize; i++) {
            setItemIconFocusDefaultColor(color, i);
        }
    }

    /**
     * Does nothing in this style, like configureColumn, notifyDotMessage and the blur and layout
     * setters further down.
     */
    @Override
    public void setMessageBgColor(int color) {
    }

    @Override
    public void configureColumn(int itemsPerColumn, int columnNum, float startIcon) {
    }

    @Override
    public void notifyDotMessage(int id, boolean isShow) {
    }

    /**
     * 设置指定position的item激活态顶部图标渐变色
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemActiveColor(int color, int position) {
        // Indices outside [0, mMenuSize) are ignored without any error.
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setActiveColor(color);
            }
        }
    }

    /**
     * 设置指定图标为选中状态
     *
     * @param position item索引值
     */
    @Override
    public void setItemChecked(int position) {
        // The range is checked against getChildCount rather than mMenuSize. Unlike a click, this
        // does not uncheck the other items. mListener is told only when the item was previously
        // unchecked.
        final int itemCount = getChildCount();
        if (position >= 0 && position < itemCount) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                updateItemChecked((BottomNavItem) item, false, true);
            }
        }
    }

    /**
     * 设置指定position的item默认态顶部图标渐变色
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemDefaultColor(int color, int position) {
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setDefaultColor(color);
            }
        }
    }

    /**
     * 设置指定position的item获焦态顶部图标激活态渐变色
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemIconFocusActiveColor(int color, int position) {
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setIconFocusActiveColor(color);
            }
        }
    }

    /**
     * 设置指定position的item获焦态顶部图标默认态渐变色
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemIconFocusDefaultColor(int color, int position) {
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setIconFocusDefaultColor(color);
            }
        }
    }

    /**
     * 设置指定position的item激活态图标下的文字颜色值
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemTitleActiveColor(int color, int position) {
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setTitleActiveColor(color);
            }
        }
    }

    /**
     * 设置指定position的item默认态图标下的文字颜色值
     *
     * @param color 颜色值
     * @param position item索引值
     */
    @Override
    public void setItemTitleDefaultColor(int color, int position) {
        if (position >= 0 && position < mMenuSize) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                ((BottomNavItem) item).setTitleDefaultColor(color);
            }
        }
    }

    /**
     * 设置指定图标为非选中状态
     *
     * @param position item索引值
     */
    @Override
    public void setItemUnchecked(int position) {
        // This mirrors setItemChecked: the item is forced unchecked, and mListener hears
        // onBottomNavItemUnselected only if the item had been checked.
        final int itemCount = getChildCount();
        if (position >= 0 && position < itemCount) {
            final View item = this.getChildAt(position);
            if (item instanceof BottomNavItem) {
                updateItemChecked((BottomNavItem) item, false, false);
            }
        }
    }

    @Override
    public void notifyScrollToTop(View view) {
    }

    @Override
    public void replaceSingleImage(Drawable drawable, int id, boolean immersive) {
    }

    /**
     * 设置指定item的是否响应点击事件
     *
     * @param position 指定item索引值
     * @param enabled 指定状态
     */
    @Override
    public void setSelectItemEnabled(int position, boolean enabled) {
        // Enabling or disabling goes through BottomNavItem.setEnabled, which also dims the icon
        // and the title.
        if (position < 0 || position >= mMenuSize) {
            return;
        }

        final View view = getChildAt(position);
        if (view instanceof BottomNavItem) {
            ((BottomNavItem) view).setEnabled(enabled);
        }
    }

    @Override
    public void setBlurEnable(boolean enable) {
    }

    @Override
    public void setBlurColor(int color) {
    }

    @Override
    public void setBlurType(int type) {
    }

    @Override
    public void setPortLayout(boolean disableLandLayout) {
    }

    /**
     * 设置控件亮色/暗色模式下的导航Item的激活态图标下文字颜色值
     *
     */
    @Override
    public void setTitleActiveColor(int color) {
        for (int i = 0; i < mMenuSize; i++) {
            setItemTitleActiveColor(color, i);
        }
    }

    /**
     * 设置控件亮色/暗色模式下的导航Item的默认态图标下文字颜色值
     *
     */
    @Override
    public void setTitleDefaultColor(int color) {
        for (int i = 0; i < mMenuSize; i++) {
            setItemTitleDefaultColor(color, i);
        }
    }

    @Override
    public void setColumnEnabled(boolean enable) {
    }

    /**
     * Two modes. When reClick is true, the item's state is flipped and mListener always hears the
     * new state; targetChecked is not read in this case. Otherwise the item is set to
     * targetChecked and mListener is told only on an actual change. For example, calling
     * setItemChecked on an item that is already checked notifies nobody. The previous state is
     * read before setChecked changes it, which is what makes the change test possible.
     */
    private void updateItemChecked(BottomNavItem itemView, boolean reClick, boolean targetChecked) {
        // Both the callback's index and the MenuItem passed to it come from the index the item was
        // built with.
        final int id = itemView.getItemIndex();
        final boolean isChecked = itemView.getIsChecked();
        if (reClick) {
            if (isChecked) {
                itemView.setChecked(false, false);
                if (mListener != null) {
                    mListener.onBottomNavItemUnselected(mMenu.getItem(id), id);
                }
            } else {
                itemView.setChecked(true, false);
                if (mListener != null) {
                    mListener.onBottomNavItemSelected(mMenu.getItem(id), id);
                }
            }
        } else if (targetChecked) {
            itemView.setChecked(true, false);
            if (!isChecked && mListener != null) {
                mListener.onBottomNavItemSelected(mMenu.getItem(id), id);
            }
        } else {
            itemView.setChecked(false, false);
            if (isChecked && mListener != null) {
                mListener.onBottomNavItemUnselected(mMenu.getItem(id), id);
            }
        }
    }

    /**
     * 导航item，实现焦点框和文字颜色的变化
     *
     */
    class BottomNavItem extends BottomNavigationItemView {
        // 焦点框左右位置(dp)
        private static final int FOCUS_LEFT_DP = 28;
        /**
         * The frame is always 40 dp wide (68-28 and 82-42), the same as its 40 dp height (52-12).
         * The expanded pair moves the frame 14 dp to the right for the taller, wider item.
         */
        private static final int FOCUS_RIGHT_DP = 68;
        private static final int FOCUS_LEFT_EXPANDED_DP = 42;
        private static final int FOCUS_RIGHT_EXPANDED_DP = 82;

        // 焦点框上边位置(dp)
        private static final int FOCUS_TOP_DP = 12;

        // 焦点框下边位置(dp)
        private static final int FOCUS_BOTTOM_DP = 52;

        /**
         * FULL_ALPHA and OPAQUE_ALPHA restore an enabled item; HALF_ALPHA rounds the disabled
         * drawable alpha in setEnabled.
         */
        private static final float FULL_ALPHA = 1.0f;
        private static final float HALF_ALPHA = 0.5f;
        private static final int OPAQUE_ALPHA = 255;

        // 最小文字大小
        private static final int MIN_TEXT_SIZE = 14;

        /**
         * Set as the top icon's background only while the item shows the focused state.
         */
        private Drawable focusBackground;

        // 获焦时icon的激活态颜色
        private int iconFocusActiveColor;

        // 获焦时icon的默认态颜色
        private int iconFocusDefaultColor;

        // 未点击状态下的字体颜色
        private int titleDefaultColor;

        // 点击时的字体颜色
        private int titleActiveColor;

        // 失焦时icon的默认态颜色
        private int storedDefaultColor;

        // 失焦时icon的激活态颜色
        private int storedActiveColor;

        // 动画
        private FocusAnimation focusAnimation;

        // 焦点框路径（圆角矩形）
        private Path focusPath = new Path();

        // 上次绘制的焦点框区域
        private Rect lastFocusRect;

        // 焦点框路径的外扩间距
        private int focusPathPadding;

        // 焦点框左侧的坐标
        private int focusLeft;

        // 焦点框上侧的坐标
        private int focusTop;

        // 焦点框右侧的坐标
        private int focusRight;

        // 焦点框底部的坐标
        private int focusBottom;

        // 初始化icon横版样式图标
        private ItemComplexDrawable mLandComplexDrawable;

        // 初始化icon竖版样式图标
        private ItemComplexDrawable mPortComplexDrawable;

        // item当前的绘图样式图标
        private ItemComplexDrawable mCurrentDrawable;

        // Item获得焦点
        private boolean focused;

        // 父窗口获得焦点
        private boolean windowFocused;

        // 是否使用加宽的焦点框
        private boolean expanded;

        // 失效的透明度
        private float disabledAlpha;

        /**
         * Inflates the item layout into this view and binds the superclass view fields that the
         * rest of the item uses. The icon, the text sizing and the focus frame geometry are all
         * set up here. The initial updateTextAndIcon call needs mItem, the drawables and the views
         * to be in place already, which is why it comes after them.
         */
        BottomNavItem(Context context, MenuItem item, boolean immersive, int id) {
            super(context, immersive, id);

            this.mItem = item;
            inflate(mContext, R.layout.hwbottomnavigationview_item_layout, this);

            mContent = (HwTextView) findViewById(R.id.content);
            mTopImage = (ImageView) findViewById(R.id.top_icon);
            mStartImage = (ImageView) findViewById(R.id.start_icon);
            mSingleImage = (ImageView) findViewById(R.id.single_icon);
            mContainer = (LinearLayout) findViewById(R.id.container);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);

            // 竖版图标显示
            setOrientation(LinearLayout.VERTICAL);

            // 生成icon的样式
            mLandComplexDrawable = new ItemComplexDrawable(mContext, mItem.getIcon());
            // Two separate drawables are built from the same icon, so each image view gets its own
            // instance with its own colours and state.
            mPortComplexDrawable = new ItemComplexDrawable(mContext, mItem.getIcon());

            // 初始化横版的icon样式
            mStartImage.setImageDrawable(mLandComplexDrawable);

            // 初始化竖版的icon样式
            mTopImage.setImageDrawable(mPortComplexDrawable);

            // 焦点框的样式赋值
            focusBackground = HwBottomNavigationView.this.mResources
                .getDrawable(R.drawable.hwbottomnavigationview_focus_round_dark);

            // 禁用态透明度
            disabledAlpha = HwBottomNavigationView.this.mResources.getFloat(R.dimen.emui_disabled_alpha);

            // The density check prevents a division by zero. mPortTextSize converts pixels back to
            // dp; for example, 28 px at density 2 gives 14. When the check fails, these fields
            // keep whatever values the superclass gave them.
            float density = HwBottomNavigationView.this.mResources.getDisplayMetrics().density;
            if (density > 0) {
                mStepGranularity = HwBottomNavigationView.this.mResources
                    .getInteger(R.integer.hwbottomnavigationview_text_stepgranularity);
                mPortTextSize = (int) (HwBottomNavigationView.this.mResources
                    .getDimensionPixelSize(R.dimen.emui_text_size_subtitle3) / density);
                mMinTextSize = MIN_TEXT_SIZE;
            }

            // 第一次进入显示
            updateTextAndIcon(true, true);

            // 焦点动画
            focusAnimation = new FocusAnimation(getContext(), this);

            // 获取焦点框距离边距的间隔像素大小
            focusPathPadding = HwFocusAnimatorUtil.getFocusedPathPadding(getContext());
            // The frame uses the system display metrics rather than this view's resources. For
            // example, 28 dp at density 2 gives 56.5 and becomes 56 px. The left and right edges
            // are worked out again in dispatchDraw.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            focusLeft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOCUS_LEFT_DP, dm)
                + 0.5f);
            focusTop = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOCUS_TOP_DP, dm)
                + 0.5f);
            focusRight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOCUS_RIGHT_DP, dm)
                + 0.5f);
            focusBottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOCUS_BOTTOM_DP, dm)
                + 0.5f);
            // Stays false until the parent's onMeasure calls setExpanded.
            expanded = false;
        }

        /**
         * 改变图标颜色变化样式
         *
         * @param hasFocus 有无焦点
         */
        private void applyFocusState(boolean hasFocus) {
            // 有焦点时使用获焦颜色和焦点背景
            if (hasFocus) {
                // The current colours switch to the focus colours. The non-focus colours survive
                // in storedDefaultColor and storedActiveColor so they can be put back when focus
                // leaves.
                mDefaultColor = iconFocusDefaultColor;
                mActiveColor = iconFocusActiveColor;
                mTopImage.setBackground(focusBackground);

                // Do not play focus animation when focus path(halo) is transparent
                if (HwBottomNavigationView.this.getFocusPathColor() != 0) {
                    focusAnimation.startAnimation();
                }
            } else {
                // 返回样式配置的自定义颜色
                mDefaultColor = storedDefaultColor;
                // The colours saved by setActiveColor and setDefaultColor come back, and
                // background resource 0 clears the focus background.
                mActiveColor = storedActiveColor;
                mTopImage.setBackgroundResource(0);
                focusAnimation.stopAnimation();
            }
            // Colours are refreshed without rebuilding the layout. The icons change colour only
            // when mIsTint is set, while the title colour is always applied.
            updateTextAndIcon(false, true);

            // A marquee runs only while the item is focused; setSelected is needed because a
            // TextView marquee scrolls only when the view is selected or focused.
            mContent.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : null);
            mContent.setSelected(hasFocus);
        }

        /**
         * 替换item对应的菜单项并刷新显示
         *
         * @param menuItem 新的菜单项
         * @param immersive 是否对图标着色
         */
        private void replaceMenuItem(MenuItem menuItem, boolean immersive) {
            // Leaves single-image mode and shows the container and the top icon. The immersive
            // flag becomes mIsTint, which decides whether later colour updates tint the icons.
            mIsSingleImage = false;
            mIsTint = immersive;
            mSingleImage.setVisibility(GONE);
            mContainer.setVisibility(VISIBLE);
            mTopImage.setVisibility(VISIBLE);

            // 修改样式
            mItem = menuItem;
            // The item is pinned to the top of its LinearLayout parent; setLayoutParams triggers a
            // new layout pass.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams1 = ((LinearLayout.LayoutParams) layoutParams);
                layoutParams1.gravity = Gravity.TOP;
                setLayoutParams(layoutParams1);
            }

            // 更换图标
            mLandComplexDrawable.setSrcDrawable(mItem.getIcon());
            // Both drawables take the new icon. The full refresh that follows reapplies the title
            // and the checked state.
            mPortComplexDrawable.setSrcDrawable(mItem.getIcon());
            updateTextAndIcon(true, true);
        }

        /**
         * 颜色变化
         *
         * @param firstTime 是否重置布局并刷新文字和图标状态
         * @param needDraw 是否刷新颜色
         */
        private void updateTextAndIcon(boolean firstTime, boolean needDraw) {
            // The full reset puts the item back in vertical form: top icon shown, start icon
            // hidden, title centred and taken from mItem. The checked state is applied without
            // animation.
            if (firstTime) {
                // 1. 重置横版属性 2. 恢复默认值
                setGravity(Gravity.NO_GRAVITY);
                setMinimumHeight(mPortMinHeight);

                mTopImage.setVisibility(VISIBLE);
                mStartImage.setVisibility(GONE);
                mContent.setGravity(Gravity.CENTER_HORIZONTAL);

                // 使用竖版图标
                mCurrentDrawable = mPortComplexDrawable;

                // 设置控件Content的文字显示内容
                mContent.setText(mItem.getTitle());
                mCurrentDrawable.setState(mIsChecked, false);
            }

            // Colours go to both drawables, so switching between them later keeps them consistent.
            // The title colour follows mIsChecked.
            if (needDraw) {
                if (mIsTint) {
                    mLandComplexDrawable.setActiveColor(mActiveColor);
                    mLandComplexDrawable.setDefaultColor(mDefaultColor);
                    mPortComplexDrawable.setActiveColor(mActiveColor);
                    mPortComplexDrawable.setDefaultColor(mDefaultColor);
                }

                mContent.setTextColor(mIsChecked ? titleActiveColor : titleDefaultColor);
            }
        }

        /**
         * Returning false lets the framework apply this view's alpha without an offscreen buffer.
         */
        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        /**
         * Children are drawn first so the halo appears on top of them. The halo is drawn only when
         * this item has focus, the window has focus, and the parent's path colour is not zero.
         * Example at density 2 with focusPathPadding 4, not expanded: left 56, right 136, top 24
         * and bottom 104 give the rect (52, 20, 140, 108), which is 88 px square. The radius is
         * 80/2 + 4 = 44, so the frame is drawn as a circle.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // 绘制焦点
            int pathColor = HwBottomNavigationView.this.getFocusPathColor();
            if (!hasFocus() || pathColor == 0 || !hasWindowFocus()) {
                return;
            }

            int hLeft;
            int hRight;
            if (expanded) {
                hLeft = FOCUS_LEFT_EXPANDED_DP;
                hRight = FOCUS_RIGHT_EXPANDED_DP;
            } else {
                hLeft = FOCUS_LEFT_DP;
                hRight = FOCUS_RIGHT_DP;
            }

            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            focusLeft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hLeft, dm) + 0.5f);
            focusRight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hRight, dm) + 0.5f);
            Rect focusRect = new Rect(focusLeft - focusPathPadding, focusTop - focusPathPadding,
                                      focusRight + focusPathPadding, focusBottom + focusPathPadding);
            // The path is rebuilt only when the rect's coordinates change. On the first draw
            // lastFocusRect is null, so the rect counts as changed and the path is built.
            if (!focusRect.equals(lastFocusRect)) {
                float radius = (focusBottom - focusTop) / 2.0f + focusPathPadding;
                focusPath.reset();
                focusPath.addRoundRect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom,
                                       radius, radius, Path.Direction.CW);
                lastFocusRect = focusRect;
            }
            focusAnimation.drawFocusAnimation(canvas, focusPath, lastFocusRect, pathColor);
        }

        /**
         * The cached flags are seeded from the real state before anything else. isFocusChanged
         * compares against these flags, so the colours and background have to match them from the
         * moment the item is attached.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            focused = hasFocus();
            windowFocused = hasWindowFocus();
            applyFocusState(focused && windowFocused);
        }

        /**
         * Stops any running halo animation so it does not go on after the view is removed; the
         * null check covers the case where the animation was never created.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            // 停止焦点动画
            if (focusAnimation != null) {
                focusAnimation.stopAnimation();
            }
        }

        /**
         * Item焦点变化
         *
         * @param hasFocus 是否有焦点
         * @param direction 焦点在哪个方向变化
         * @param previouslyFocusedRect 之前获焦的区域
         */
        @Override
        protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
            // Acts only when the combined state (item focus and window focus) flips, comparing
            // against the old cached value before focused is updated. A flip here means
            // windowFocused is true, so hasFocus equals the new combined state. While the window
            // is unfocused, item focus changes do nothing.
            if (isFocusChanged(hasFocus, windowFocused)) {
                applyFocusState(hasFocus);
            }
            focused = hasFocus;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            // Same rule as onFocusChanged: a flip here means focused is true, so hasWindowFocus
            // equals the new combined state.
            if (isFocusChanged(focused, hasWindowFocus)) {
                applyFocusState(hasWindowFocus);
            }
            windowFocused = hasWindowFocus;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // Whenever any item's window visibility changes, the parent's truncation latch is
            // cleared, so the next onMeasure checks the titles again.
            HwBottomNavigationView.this.hasExpandedItem = false;
        }

        /**
         * item是否被选中
         *
         * @param checked 是否被选中
         * @param animate 是否加动画效果
         */
        @Override
        public void setChecked(boolean checked, boolean animate) {
            // Setting the same state again returns early, so the drawable and colours are not
            // touched. The drawable switches to the portrait one, and ItemComplexDrawable.setState
            // sets its radius from the new state.
            if (checked == this.mIsChecked) {
                return;
            }
            this.mIsChecked = checked;

            // 使用竖版图标并刷新选中状态和文字颜色
            mCurrentDrawable = mPortComplexDrawable;
            mCurrentDrawable.setState(mIsChecked, animate);
            mContent.setTextColor(mIsChecked ? titleActiveColor : titleDefaultColor);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Skipped while the drawable or text view is not set yet. Disabled alpha is
            // disabledAlpha * 255 + 0.5, truncated; for example, 0.38 gives 97.4 and becomes 97.
            // The text view takes the float directly.
            if (mCurrentDrawable != null && mContent != null) {
                if (enabled) {
                    mCurrentDrawable.setAlpha(OPAQUE_ALPHA);
                    mContent.setAlpha(FULL_ALPHA);
                } else {
                    mCurrentDrawable.setAlpha((int) (disabledAlpha * OPAQUE_ALPHA + HALF_ALPHA));
                    mContent.setAlpha(disabledAlpha);
                }
            }
            super.setEnabled(enabled);
        }

        /**
         * Compares the candidate combined focus state with the cached one; callers update the
         * cached flag only after this comparison.
         */
        private boolean isFocusChanged(boolean hasFocus, boolean hasWindowFocus) {
            return (hasFocus && hasWindowFocus) != (focused && windowFocused);
        }

        /**
         * 设置BottomNavigationItem的对应状态的选中的颜色
         *
         * @param color 颜色
         */
        @Override
        protected BottomNavItem setActiveColor(int color) {
            // The colour is also kept in storedActiveColor so applyFocusState can restore it after
            // losing focus. It replaces mActiveColor even on a focused item, so that item shows it
            // until focus changes.
            mActiveColor = color;
            storedActiveColor = mActiveColor;
            updateTextAndIcon(false, true);
            return this;
        }

        /**
         * 设置BottomNavigationItem的对应状态的默认的颜色
         *
         * @param color 颜色
         */
        @Override
        protected BottomNavItem setDefaultColor(int color) {
            mDefaultColor = color;

            // 保存失焦时的默认色
            storedDefaultColor = mDefaultColor;
            updateTextAndIcon(false, true);
            return this;
        }

        /**
         * The new focus colour is applied at once only if this view itself is focused; otherwise
         * it is stored until applyFocusState uses it.
         */
        @Override
        protected BottomNavItem setIconFocusActiveColor(int iconFocusActiveColor) {
            this.iconFocusActiveColor = iconFocusActiveColor;
            if (isFocused()) {
                mActiveColor = this.iconFocusActiveColor;
                updateTextAndIcon(false, true);
            }
            return this;
        }

        @Override
        protected BottomNavItem setIconFocusDefaultColor(int iconFocusDefaultColor) {
            this.iconFocusDefaultColor = iconFocusDefaultColor;
            if (isFocused()) {
                mDefaultColor = this.iconFocusDefaultColor;
                updateTextAndIcon(false, true);
            }
            return this;
        }

        /**
         * Only the title colour for the current checked state is applied now; the other is used on
         * the next change.
         */
        @Override
        protected BottomNavItem setTitleActiveColor(int color) {
            titleActiveColor = color;
            updateTextAndIcon(false, true);
            return this;
        }

        @Override
        protected BottomNavItem setTitleDefaultColor(int color) {
            titleDefaultColor = color;

            updateTextAndIcon(false, true);
            return this;
        }

        /**
         * Only stores the flag; dispatchDraw reads it on the next draw.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Measures the whole title with the text view's paint and compares it with the text view's
         * measured width. For example, a title 210 px wide in a 180 px view returns true. A width
         * of zero or less, as when the view has not been measured yet, returns false.
         */
        public boolean isTextTruncated() {
            final int viewWidth = mContent.getMeasuredWidth();
            if (viewWidth <= 0) {
                return false;
            }

            final String title = mContent.getText().toString();
            final int textWidth = (int) mContent.getPaint().measureText(title);
            return (textWidth > viewWidth);
        }
    }

    class ItemComplexDrawable extends ComplexDrawable {
        private static final int RECT_INSET_DIVISOR = 3;

        ItemComplexDrawable(Context context, Drawable srcDrawable) {
            super(context, srcDrawable);
        }

        ItemComplexDrawable(Context context, Drawable srcDrawable, int iconBounds) {
            super(context, srcDrawable, iconBounds);
        }

        /**
         * The icon rect keeps mIconBounds as its size and is shifted by a third of it on both
         * axes; for example, bounds 48 give an offset of 16 and Rect(16, 16, 64, 64).
         */
        @Override
        protected void initDrawableRect() {
            final int start = mIconBounds / RECT_INSET_DIVISOR;
            mDrawableRect = new Rect(start, start, mIconBounds + start, mIconBounds + start);
        }

        /**
         * A checked item's radius is the parent's current itemHeight in pixels, such as 192 at
         * density 2, and an unchecked item's radius is 0. Until itemHeight is positive the
         * fallback is mIconBounds * 1.42; for example, 48 gives 68.16, which becomes 68. The anim
         * argument is not used here.
         */
        @Override
        protected void setState(boolean isChecked, boolean anim) {
            // 已计算item尺寸时以其为半径
            if (itemHeight > 0) {
                // 选中和未选中绘制不同的样式
                setRadius(isChecked ? itemHeight : 0);
            } else {
                setRadius(isChecked ? (int) (mIconBounds * 1.42f) : 0);
            }
        }
    }

    /**
     * A single instance is shared by all items, so its state describes the whole bar.
     */
    class ItemClickListener implements View.OnClickListener {
        /**
         * The most recently clicked item; it is only used inside onClick.
         */
        private BottomNavItem lastClickedItem;

        @Override
        public void onClick(View view) {
            if (view instanceof BottomNavItem) {
                // 记录最近一次点击的
                lastClickedItem = (BottomNavItem) view;
                // The other items are unchecked without telling the listener, whose callbacks run
                // actions. The clicked item is passed as a re-click, so it toggles and the listener
                // is told every time.
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    if (child instanceof BottomNavItem && child != lastClickedItem) {
                        ((BottomNavItem) child).setChecked(false, false);
                    }
                }
                // Because reClick is true, clicking an item that is already checked unchecks it,
                // and since the others were just unchecked, no item is left checked.
                updateItemChecked(lastClickedItem, true, !lastClickedItem.getIsChecked());
            }
        }
    }
}
