/*
 * Adapts the sub-tab container for TV. It installs a padding client whose paddings come from the
 * start padding, fading margin and item margin. It plays a click sound whenever base key handling
 * consumes a key. canScroll reports scrolling when the first child plus padding overflows the
 * container, or when the container plus fading margin overflows its parent.
 */
package com.huawei.uikit.tv.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 适用于TV侧实现二级Tab的容器定制接口
 *
 */
public class HwSubTabViewContainer extends com.huawei.uikit.hwsubtab.widget.HwSubTabViewContainer {

    /**
     * 带属性的构造方法
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 默认样式
     */
    public HwSubTabViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 带属性的构造方法
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 带属性的构造方法
     *
     * @param context 上下文
     */
    public HwSubTabViewContainer(Context context) {
        super(context);
    }

    /**
     * Replaces the padding client with the TV variant defined in this class.
     */
    @Override
    protected void initChildPaddingClient() {
        setChildPaddingClient(new ChildPaddingTvClient());
    }

    /**
     * 按键处理方法
     *
     * @param keyEvent 按键事件
     * @return 是否处理
     */
    @Override
    public boolean executeKeyEvent(KeyEvent keyEvent) {
        // The click sound plays only when the base handling reports the key as consumed.
        boolean result = super.executeKeyEvent(keyEvent);
        if (result) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return result;
    }

    /**
     * TV侧扩展padding的适配器
     */
    public class ChildPaddingTvClient extends ChildPaddingClient {
        /**
         * Example for the headline with start padding 24, item margin 4 and fading margin 12:
         * padding becomes left 20, top 0, right 8, bottom 0.
         */
        @Override
        public void setHeadlinePadding(View view) {
            if (view == null) {
                return;
            }
            view.setPadding(getStartOriginPadding() - getSubTabItemMargin(),
                    0, getFadingMargin() - getSubTabItemMargin(), 0);
        }

        @Override
        public void setPadding(View view, boolean isChecked) {
            if (view == null) {
                return;
            }
            // A checked tab in an over-screen layout gets symmetric fading-margin padding; every
            // other tab gets symmetric start padding, both reduced by the item margin.
            if (isChecked && isOverScreen()) {
                int padding = getFadingMargin() - getSubTabItemMargin();
                view.setPadding(padding, 0, padding, 0);
            } else {
                int padding = getStartOriginPadding() - getSubTabItemMargin();
                view.setPadding(padding, 0, padding, 0);
            }
        }
    }

    @Override
    public boolean canScroll() {
        // Only the first child is measured; with no child or a parent that is not a ViewGroup, the
        // result is false. Example: width 500, child 480, paddings 16 and 16 gives 512 > 500, so
        // true.
        View child = getChildAt(0);
        ViewParent viewParent = getParent();
        if (child != null && viewParent instanceof ViewGroup) {
            int childSize = child.getMeasuredWidth();
            return getMeasuredWidth() < childSize + getPaddingStart() + getPaddingEnd()
                    || getMeasuredWidth() + getFadingMargin() > ((ViewGroup) viewParent).getMeasuredWidth();
        }
        return false;
    }
}
