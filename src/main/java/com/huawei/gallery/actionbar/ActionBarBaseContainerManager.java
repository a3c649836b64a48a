/*
 * Abstract base for action bar controllers that switch the bar between modes such as tab, title,
 * custom and merge-card layouts. The constructor fetches the ActionBarViewModel scoped to the
 * given activity, so every manager built for the same activity shares one mode holder. Subclasses
 * implement most operations; the few concrete methods give defaults: an empty animator, zero ids,
 * false for key events and no-ops for tab focus and photo-browser status. A main-thread Handler
 * and the action bar type are kept as protected state for subclasses.
 */
package com.huawei.gallery.actionbar;

import android.animation.Animator;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Optional;

/**
 * the base action bar controller which provides modes to control . e.g : TabBar confirmation bar
 * and operation bar etc..
 *
 */
public abstract class ActionBarBaseContainerManager {
    /**
     * Values accepted by setActionbarType; mActionBarType starts as NORMAL_ACTIONBAR until a
     * caller changes it.
     */
    public static final int NORMAL_ACTIONBAR = 0;
    public static final int APP_BAR = 1;
    public static final int HW_TOOL_BAR = 2;
    /**
     * Shared with other components of the same activity because it comes from an activity-scoped
     * provider.
     */
    protected final ActionBarViewModel mViewModel;
    protected final FragmentActivity mActivity;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int mActionBarType = NORMAL_ACTIONBAR;

    public ActionBarBaseContainerManager(FragmentActivity activity) {
        mActivity = activity;
        // ViewModelProvider returns the instance already stored for this activity if one exists
        // and creates it only on first request.
        mViewModel = new ViewModelProvider(mActivity).get(ActionBarViewModel.class);
    }

    /**
     * Empty by default; subclasses that animate the head bar return an Animator for the requested
     * visibility.
     */
    public Optional<Animator> getHeadBarAnimator(boolean isViewable) {
        return Optional.empty();
    }

    /**
     * set action bar type
     * 0 represent normal action bar
     * 1 represent app bar
     * 2 represent hw tool bar
     *
     * @param type the action bar type
     */
    public void setActionbarType(int type) {
        // The value is stored without a range check, so any int outside 0 to 2 is kept as given.
        mActionBarType = type;
    }

    public final int getActionbarType() {
        return mActionBarType;
    }

    /**
     * Both id getters return 0 here; subclasses that host fragments override them.
     */
    public int getFragmentHookId() {
        return 0;
    }

    public int getFragmentRootViewId() {
        return 0;
    }

    public abstract int getStyle();

    public abstract void setStandardTitleMode();

    public abstract void setStatusNaviBarColorMode(StatusNaviBarColorController.MODE mode);

    public abstract void setTabMode();

    public abstract void setHeadBarVisible(boolean value);

    public abstract void setOptionMenuVisible(boolean value);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onLandScapeChange();

    public abstract int getActionBarHeight();

    public abstract View getHeadContainer();

    public abstract Optional<Drawable> getHeadBarBackgroundDrawable();

    public abstract Optional<TabController> getTabController();

    public abstract Bundle saveState();

    public abstract void resumeState(Bundle outstate);

    public abstract void setActionBarAlpha(int alpha);

    public abstract void setCustomMode();

    public abstract void setMergeCardMode();

    public abstract void setCustomView(View view);

    public abstract void setDefaultBackground(Drawable drawable);

    public abstract void setTitle(CharSequence title);

    public abstract void setClipModeSearch();

    public abstract void hideHeadActionContainer();

    public abstract void cancelAlphaAnimation();

    /**
     * start and end are the alpha values of the animation, which runs for durationMillis and
     * reports to animationListener.
     */
    public abstract void startAlphaAnimation(float start,
                                             float end, int durationMillis, Animation.AnimationListener animationListener);

    public abstract void setDynamicSplitToolbar(boolean isDynamicToolbar);

    public abstract void setActionEnable(boolean enabled, int id);

    public abstract void changeAction(int oldIndex, int newIndex);

    public abstract void setActions(int priority, Action[] actions);

    /**
     * No-op by default; only subclasses with tabs need to act on it.
     */
    public void focusSelectedTab(int index) {
    }

    public void setPhotoBrowserStatus(boolean isPhotoBrowser) {
    }

    public abstract Optional<View> getToolbarMenuView();

    public abstract void onPrepareOptionsMenu(Menu menu);

    public abstract void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener);

    public abstract void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener);

    public abstract void addListener(OnMenuVisibleChangedListener listener);

    public abstract void removeListener(OnMenuVisibleChangedListener listener);

    public abstract void setActionPanelVisible(boolean isVisible);

    public abstract boolean isActionPanelVisible();

    public abstract void setActionBar(Toolbar toolbar, int totalHeight);

    /**
     * Returns false and leaves isConsumed untouched here; the array parameter lets an override
     * report consumption separately from its return value.
     */
    public boolean dispatchKeyEvent(KeyEvent event, boolean isControlDown, Boolean[] isConsumed) {
        return false;
    }

    public abstract boolean isBurstMode();

    public abstract void appBarToHwToolbar();

    public abstract void hwToolbarToAppBar();

    /**
     * Callback for subclasses to notify registered listeners when the options menu is shown or
     * hidden.
     */
    public interface OnMenuVisibleChangedListener {
        void onMenuVisibleChanged(boolean isVisible);
    }

}
