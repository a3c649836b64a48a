package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.huawei.gallery.actionbar.listener.TabOrientationChangeListener;

/**
 * Base for tab bars: optional hooks default to doing nothing, and subclasses supply the rest.
 */
public abstract class TabController {
    final Activity mActivity;
    final ViewGroup mContentStub;
    OnTabSelectedChangedListener mOnTabSelectedChangedListener;
    OnTabLayoutChangedListener mOnTabLayoutChangedListener;

    public TabController(Activity activity, ViewGroup contentView) {
        mActivity = activity;
        mContentStub = contentView;
    }
    /**
     * Notified when the selection state of a tab item changes.
     */
    public interface OnTabSelectedChangedListener {
        /**
         * @param position where the tabItem selected state changed to be false
         */
        void onTabItemUnSelected(int position);
        /**
         * @param position where the tabItem selected state changed to be true
         */
        void onTabItemSelected(int position);
        /**
         * @param position where the tabItem selected state is true, and trigger again
         */
        void onTabItemReSelected(int position);
    }

    public interface OnTabLayoutChangedListener {
        /**
         * @param bottom new bottom padding of the tab layout
         */
        void onTabLayoutBottomPaddingChanged(int bottom);
    }

    public abstract void addMenu(CharSequence title, Drawable drawable, int id, Fragment fragment,
            Bundle args);

    /**
     * No-op by default; subclasses that react to the photo browser override it.
     */
    public void setPhotoBrowserStatus(boolean opened) {
    }

   /**
    * Default consumes no key event and leaves the status array untouched.
    */
   public boolean dispatchKeyEvent(KeyEvent event, boolean inPhotoBrowser,
            Boolean[] mAnimateTabLayoutStatus) {
        return false;
   }

    /**
     * Holds a single listener; a later call replaces the earlier one and null clears it.
     */
    public void setOnTabSelectedChangedListener(OnTabSelectedChangedListener listener) {
        mOnTabSelectedChangedListener = listener;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnTabLayoutChanged(OnTabLayoutChangedListener listener) {
        mOnTabLayoutChangedListener = listener;
    }

    public abstract void show();

    public abstract void hide();

    public abstract View getView();

    public abstract void setItemChecked(int positionId);

    public abstract void notifyDotMessage(int positionId, boolean visible);

    public abstract void updateAccessibilityFocusOrder();

    public abstract void addOrientationChangeListener(TabOrientationChangeListener listener);

    /**
     * No-op by default.
     */
    public void focusSelectedTab(int currentTab) {

    }

    public abstract void layoutTabLayout();

}
