/*
 * Stand-in for the device framework's ActionBarEx (com.huawei.android.app), which reaches private
 * features of the window's action bar, here its split (bottom) toolbar. The platform's toolbar
 * cannot split, so the stand-in gives the window a bottom bar of its own (id android:id/split_action_bar,
 * as the device's) under the window's content, and moves the action bar's menu there while the split
 * is on; the bar takes no room while the menu is empty.
 */

package com.huawei.android.app;

import android.app.ActionBar;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import java.lang.reflect.Field;

/**
 * Split toolbar switch of an action bar.
 */
public class ActionBarEx {
    /**
     * Puts the action bar's menu into the bottom bar (isSplit) or back into the top bar.
     */
    public static void setDynamicSplitToolbar(ActionBar actionBar, boolean isSplit) {
        View container = getContainer(actionBar);
        if (container == null || !(container.getRootView() instanceof FrameLayout)) {
            return;
        }
        FrameLayout decor = (FrameLayout) container.getRootView();
        Toolbar toolbar = decor.findViewById(getAndroidId(decor, "action_bar"));
        int splitId = getAndroidId(decor, "split_action_bar");
        FrameLayout split = decor.findViewById(splitId);
        if (toolbar == null) {
            return;
        }
        if (isSplit && split == null) {
            split = new SplitBar(toolbar.getContext());
            split.setId(splitId);
            split.setBackground(container.getBackground());
            decor.addView(split, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        ActionMenuView menu = findMenu(isSplit ? toolbar : split);
        if (menu == null) {
            return;
        }
        if (isSplit) {
            // The toolbar's own layout params (they mark the menu as the toolbar's) go back with it.
            split.setTag(menu.getLayoutParams());
            toolbar.removeView(menu);
            int height = toolbar.getLayoutParams().height;
            split.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            split.removeView(menu);
            toolbar.addView(menu, (ViewGroup.LayoutParams) split.getTag());
        }
    }

    /**
     * The bottom bar under the window's content: it takes no room while its menu holds no items,
     * and the content above keeps clear of it.
     */
    private static final class SplitBar extends FrameLayout {
        SplitBar(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ActionMenuView menu = findMenu(this);
            if (menu == null || menu.getChildCount() == 0) {
                setMeasuredDimension(getMeasuredWidth(), 0);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            keepContentClear(getHeight());
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (changedView == this) {
                keepContentClear(visibility == GONE ? 0 : getHeight());
            }
        }

        private void keepContentClear(int height) {
            View content = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getChildAt(0) : null;
            if (content != null && content != this && content.getPaddingBottom() != height) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), height);
            }
        }
    }

    private static View getContainer(ActionBar actionBar) {
        if (actionBar == null) {
            return null;
        }
        try {
            Field field = actionBar.getClass().getDeclaredField("mContainerView");
            field.setAccessible(true);
            return (View) field.get(actionBar);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static ActionMenuView findMenu(ViewGroup group) {
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) group.getChildAt(i);
            }
        }
        return null;
    }

    private static int getAndroidId(View view, String name) {
        return view.getResources().getIdentifier(name, "id", "android");
    }
}
