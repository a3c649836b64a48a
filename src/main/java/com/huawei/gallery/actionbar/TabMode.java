/*
 * Action bar state for the tabbed layout. It passes tab operations to the TabController that
 * initContainer gets from the container manager. Every forwarding method does nothing when there
 * is no controller, which includes calls made before initContainer. It also remembers the last
 * title so that resume can show it again.
 */
package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.util.LogTags;

public class TabMode extends ActionBarStateBase {
    private static final String TAG = LogTags.getAppTag("TabMode");
    /**
     * Stays null until setTitle runs; resume shows it again only when it is non-empty.
     */
    String mTitle = null;

    TabController mTabController;

    @Override
    void initContainer(Activity activity, ActionBarBaseContainerManager containerMgr,
            GalleryActionBar.OnChangeListener changeListener) {
        super.initContainer(activity, containerMgr, changeListener);
        // An empty Optional leaves the controller null, so every caller below checks it before
        // use.
        mTabController = containerMgr.getTabController().orElse(null);
    }

    public void setItemChecked(int positionId) {
        if (mTabController != null) {
            mTabController.setItemChecked(positionId);
        }
    }

    public void notifyDotMessage(int positionId, boolean visible) {
        if (mTabController != null) {
            mTabController.notifyDotMessage(positionId, visible);
        }
    }

    /**
     * Selection state of a tab
     */
    public interface TabState {
        // TabState is SELECTED
        boolean isSelected();
    }

    /**
     * These listener types extend the controller's own interfaces, so callers' listeners go to the
     * controller unchanged.
     */
    public interface OnTabSelectedChangedListener extends TabController.OnTabSelectedChangedListener {
        void onTabItemUnSelected(int position);

        void onTabItemSelected(int position);

        void onTabItemReSelected(int position);
   }
    public interface OnTabLayoutChangedListener extends TabController.OnTabLayoutChangedListener {
        void onTabLayoutBottomPaddingChanged(int bottom);
    }
    public void setOnTabSelectedChangedListener(OnTabSelectedChangedListener listener) {
        if (mTabController != null) {
            mTabController.setOnTabSelectedChangedListener(listener);
        }
    }

    public void setOnTabLayoutChanged(
            OnTabLayoutChangedListener listener) {
        if (mTabController != null) {
            mTabController.setOnTabLayoutChanged(listener);
        }
    }

    public void setTitle(CharSequence title, int positionId) {
        // The title must not be null, because toString is called on it directly.
        mTitle = title.toString();
        mContainerMgr.setTitle(title);
        // Setting a title also checks the tab at positionId, which keeps the heading and the
        // highlighted tab in step.
        setItemChecked(positionId);
    }

    public void addMenu(CharSequence title, Drawable drawable, int id, Fragment fragment,
            Bundle args) {
        if (mTabController != null) {
            mTabController.addMenu(title, drawable, id, fragment, args);
        }
    }

    public void updateAccessibilityFocusOrder() {
        if (mTabController != null) {
            mTabController.updateAccessibilityFocusOrder();
        }
    }

    @Override
    protected void showHeadView() {
        // The container switches to tab mode first, and the tab bar is shown after that.
        mContainerMgr.setTabMode();
        if (mTabController != null) {
            mTabController.show();
        }
    }

    @Override
    protected void resume(Bundle bundle) {
        super.resume(bundle);
        // An empty stored title is skipped, so resume never blanks a title set elsewhere.
        if (mTitle != null && !"".equals(mTitle)) {
            mContainerMgr.setTitle(mTitle);
        }
    }

    public void layoutTabLayout() {
        if (mTabController != null) {
            mTabController.layoutTabLayout();
        }
    }

    @Override
    public int getMode() {
        return 1;
    }
}
