/*
 * Provides a TV sub-tab widget whose tab views draw an animated focus outline. The outline shows
 * only while the view has focus, its window has focus and the widget's focus path color is
 * nonzero. Each tab tracks view focus and window focus in two flags. The animation starts or stops
 * only when the combined state flips, and each flag is compared before it is overwritten. The
 * focused indicator color is forced to 0.
 */
package com.huawei.uikit.tv.hwsubtab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.huawei.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.tv.effect.FocusAnimation;

/**
 *适用于TV侧的二级tab
 *
 */
public class HwSubTabWidget extends com.huawei.uikit.hwsubtab.widget.HwSubTabWidget {
    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * Factory hook that supplies the TV tab view in place of the base one.
     */
    @Override
    protected HwSubTabWidget.SubTabView getSubTabView(HwSubTab subTab) {
        return new SubTabView(getContext(), subTab);
    }

    protected class SubTabView extends com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView {

        /**
         * 构造方法
         *
         * @param context 上下文
         * @param tab 对应的HwSubTab对象
         */
        protected SubTabView(Context context, HwSubTab tab) {
            super(context, tab);
        }

        /**
         * Like the fields below, these initializers run after the super constructor returns,
         * despite being declared after the constructor. Path and rect are refilled on each focused
         * draw.
         */
        private Path focusPath = new Path();

        private Rect focusRect = new Rect();

        private FocusAnimation focusAnimation = new FocusAnimation(getContext(), this);

        /**
         * Last seen view focus; with windowFocused it forms the combined state that
         * isStateDifferent compares against.
         */
        private boolean focused;

        private boolean windowFocused;

        /**
         * Returning false lets alpha be applied without an offscreen layer.
         */
        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The outline is drawn after the children so it sits on top of them.
            super.dispatchDraw(canvas);
            int color = HwSubTabWidget.this.getFocusPathColor();
            if (hasFocus() && color != 0 && hasWindowFocus()) {
                HwFocusAnimatorUtil.resetOutlinePath(getContext(), getOutlineProvider(), this, focusRect, focusPath);
                focusAnimation.drawFocusAnimation(canvas, focusPath, focusRect, color);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Applied to the parent and, when one exists, to the grandparent.
            HwFocusAnimatorUtil.disableViewClipChildren(getParent());
            if (getParent() != null) {
                HwFocusAnimatorUtil.disableViewClipChildren(getParent().getParent());
            }
            // Flags are re-read on attach, and the animation is started or stopped to match.
            focused = hasFocus();
            windowFocused = hasWindowFocus();
            updateFocusAnimation(focused && windowFocused);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (focusAnimation != null) {
                focusAnimation.stopAnimation();
            }
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            // Comparison must use the old flag, so focused is updated only afterward. When the
            // state differs, windowFocused must be true, so gainFocus equals the new combined
            // state.
            if (isStateDifferent(gainFocus, windowFocused)) {
                updateFocusAnimation(gainFocus);
            }
            focused = gainFocus;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            // Example: focused true, windowFocused false, new window focus true gives current 0
            // and changed 1, so the animation starts.
            if (isStateDifferent(focused, hasWindowFocus)) {
                updateFocusAnimation(hasWindowFocus);
            }
            windowFocused = hasWindowFocus;
        }

        private boolean isStateDifferent(boolean currentFocus, boolean currentWindowFocus) {
            int current = focused && windowFocused ? 1 : 0;
            int changed = currentFocus && currentWindowFocus ? 1 : 0;
            // Equivalent to current != changed.
            if ((current != 0 && changed == 0) || (current == 0 && changed != 0)) {
                return true;
            }
            return false;
        }

        private void updateFocusAnimation(boolean isInvalidate) {
            int pathColor = HwSubTabWidget.this.getFocusPathColor();
            // A zero path color stops the animation even when the view and window have focus.
            if (isInvalidate && pathColor != 0) {
                focusAnimation.startAnimation();
            } else {
                focusAnimation.stopAnimation();
            }
        }

        /**
         * 选中指定的tab
         */
        @Override
        protected void selectTab() {
            // Both selection calls run in this order for the tab's own subtab.
            HwSubTabWidget.this.selectSubTab(getSubTab());
            HwSubTabWidget.this.selectSubTabEx(getSubTab());
        }
    }

    @Override
    protected int requestFocusedIndicatorColor() {
        return 0;
    }
}
