/*
 * Builds, lays out and tracks a bottom tab bar for a gallery activity, and passes tab selection
 * events on to the base controller's listeners. show() creates a CustomBottomNavigationView once,
 * adds it to the content stub and registers two layout listeners. One listener fires on every
 * layout and reports real orientation changes. The other listener runs once per re-layout: it
 * finds the system navigation bar view and publishes that bar's geometry into the activity-scoped
 * SystemUiViewModel. The constructor observes that model, so each new navigation bar state calls
 * updateBottomNavigationView again, which sets the bottom padding and places the bar on the start
 * edge or along the bottom, clear of the navigation bar and screen cutouts.
 */
package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.listener.TabOrientationChangeListener;
import com.huawei.gallery.actionbar.view.CustomBottomNavigationView;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.view.NavBarState;
import com.huawei.gallery.viewmodel.SystemUiViewModel;
import com.huawei.photos.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwbottomnavigationview.widget.HwBottomNavigationView;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HwBottomTabController extends TabController {
    /**
     * The tag is static because the static layout helpers below log with it as well.
     */
    static final String TAG = LogTags.getAppTag(HwBottomTabController.class.getSimpleName());
    /**
     * Receives each real orientation change of the bar. addOrientationChangeListener keeps this
     * list free of nulls and duplicates.
     */
    private final List<TabOrientationChangeListener> mListeners = new ArrayList();
    /**
     * The framework's navigation bar background view. It is looked up on a layout pass and stays
     * set once found, after which initKeyNavigationBar returns early.
     */
    private View mKeyNavigationBar;
    HwBottomNavigationView mBottomNavigationView = null;
    /**
     * Index of the last item the bar reported as selected, or -1 before any selection.
     * setItemChecked skips positions equal to it.
     */
    int mCurrentIndex = -1;
    /**
     * Starts at -1, which matches no orientation the layout helpers set (0 or 1). The first layout
     * therefore always notifies the listeners.
     */
    private int mOrientation = -1;
    private SystemUiViewModel mSystemUiViewModel;
    /**
     * Stays registered for the whole life of the bar and runs on every layout pass.
     * notifyTabOrientationChanged filters these calls down to real changes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mTabLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            HwBottomTabController.this.notifyTabOrientationChanged();
        }
    };
    /**
     * Runs once per registration because it removes itself. updateBottomNavigationView removes and
     * re-adds it, so each re-layout reports the padding one more time.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // The navigation bar lookup comes before the null check, so it is retried on each pass
            // until the bar view is found.
            HwBottomTabController.this.initKeyNavigationBar();
            if (HwBottomTabController.this.mBottomNavigationView == null) {
                return;
            }
            GalleryLog.debug(HwBottomTabController.TAG, "onGlobalLayout");
            HwBottomTabController.this.mBottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The padding is read back from the view, where updateTabBottomPadding wrote it. It is
            // reported as 0 unless isChangePadding holds. For example, in portrait on a full
            // display outside multi-window, 0 is reported whatever the view's padding is.
            int paddingBottom = HwBottomTabController.this.mBottomNavigationView.getPaddingBottom();
            if (!HwBottomTabController.this.isChangePadding()) {
                paddingBottom = 0;
            }
            GalleryLog.debug(HwBottomTabController.TAG, "onGlobalLayout bottom padding: " + paddingBottom + ", orientation: " + HwBottomTabController.this.mBottomNavigationView.getOrientation() + ", width: " + HwBottomTabController.this.mBottomNavigationView.getWidth());
            // The value goes both to a shared LayoutHelper setting and to the layout listener, so
            // both see the same number.
            LayoutHelper.setBottomNaviBottomPadding(paddingBottom);
            if (HwBottomTabController.this.mOnTabLayoutChangedListener != null) {
                HwBottomTabController.this.mOnTabLayoutChangedListener.onTabLayoutBottomPaddingChanged(paddingBottom);
            }
        }
    };

    public HwBottomTabController(FragmentActivity fragmentActivity, ViewGroup viewGroup) {
        super(fragmentActivity, viewGroup);
        // The view model is scoped to the activity, so it is the same instance that
        // updateTabBottomPadding and the showTab helpers fetch through ViewModelProvider. This is
        // how updateNavBarState's data reaches the layout code.
        this.mSystemUiViewModel = new ViewModelProvider(fragmentActivity).get(SystemUiViewModel.class);
        // The observer is tied to the activity lifecycle. Before show() creates the bar, each
        // update only logs an error, because the view is still null.
        this.mSystemUiViewModel.getNavBarStateLive().observe(fragmentActivity, navBarState -> updateBottomNavigationView());
    }

    private void notifyTabOrientationChanged() {
        if (this.mBottomNavigationView != null) {
            int orientation = this.mBottomNavigationView.getOrientation();
            // Listeners hear about a change only when the bar's orientation differs from the last
            // value reported, not on every layout.
            if (orientation != this.mOrientation) {
                this.mOrientation = orientation;
                for (TabOrientationChangeListener tabOrientationChangeListener : this.mListeners) {
                    TraceControllerUtils.beginSection("onTabOrientationChanged");
                    // The Optional wrapper also tolerates null entries, even though
                    // addOrientationChangeListener never stores one.
                    Optional.ofNullable(tabOrientationChangeListener).ifPresent(
                            listener -> listener.onTabOrientationChanged(this.mOrientation));
                    TraceControllerUtils.endSection();
                }
            }
        }
    }

    public HwBottomNavigationView getBottomNavigationView() {
        return this.mBottomNavigationView;
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void setItemChecked(int positionId) {
        HwBottomNavigationView hwBottomNavigationView = this.mBottomNavigationView;
        // mCurrentIndex changes only in the selection callback, not here. A request for the index
        // the bar itself last reported as selected is skipped.
        if (hwBottomNavigationView != null && this.mCurrentIndex != positionId) {
            hwBottomNavigationView.setItemChecked(positionId);
        }
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void notifyDotMessage(int positionId, boolean visible) {
        HwBottomNavigationView hwBottomNavigationView = this.mBottomNavigationView;
        if (hwBottomNavigationView != null) {
            hwBottomNavigationView.notifyDotMessage(positionId, visible);
        }
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void addMenu(CharSequence title, Drawable drawable, int id, Fragment fragment, Bundle bundle) {
        HwBottomNavigationView hwBottomNavigationView = this.mBottomNavigationView;
        if (hwBottomNavigationView != null) {
            hwBottomNavigationView.addMenu(title, drawable, false);
        }
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void addOrientationChangeListener(TabOrientationChangeListener tabOrientationChangeListener) {
        if (tabOrientationChangeListener != null && !this.mListeners.contains(tabOrientationChangeListener)) {
            this.mListeners.add(tabOrientationChangeListener);
        }
    }

    /**
     * Matches the tab's visible label against the localized tab strings to pick a fixed view id.
     * An empty or unmatched label gives -1. For example, a label equal to the album string gives
     * id_tag_tab_albums.
     */
    private int getBottomViewId(String title) {
        if (TextUtils.isEmpty(title)) {
            GalleryLog.debug(TAG, "title is empty.");
            return -1;
        } else if (title.equals(GalleryUtils.getString(R.string.tab_photo))) {
            return R.id.id_tag_tab_photos;
        } else {
            if (title.equals(GalleryUtils.getString(R.string.album))) {
                return R.id.id_tag_tab_albums;
            }
            if (title.equals(GalleryUtils.getString(R.string.highlights_album_title_short))) {
                return R.id.id_tag_tab_highlights;
            }
            if (title.equals(GalleryUtils.getString(R.string.tab_discover))) {
                return R.id.id_tag_tab_discover;
            }
            return -1;
        }
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void updateAccessibilityFocusOrder() {
        if (this.mBottomNavigationView == null) {
            GalleryLog.debug(TAG, "mBottomNavigationView is null");
            return;
        }
        // Expects every child to hold an HwTextView with id content, whose label drives the id
        // assignment.
        int childCount = this.mBottomNavigationView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.mBottomNavigationView.getChildAt(i);
            // Ids must be assigned for all children first, because the second loop points each
            // child at its neighbour's id.
            childAt.setId(getBottomViewId(((HwTextView) childAt.findViewById(R.id.content)).getText().toString()));
        }
        // Builds a forward chain for accessibility traversal: with four children, lastIndex is 3,
        // and child 0 precedes 1, 1 precedes 2, and 2 precedes 3. A child whose label matched no
        // tab gets -1 as its id.
        int lastIndex = childCount - 1;
        for (int i = 0; i < lastIndex; i++) {
            this.mBottomNavigationView.getChildAt(i).setAccessibilityTraversalBefore(this.mBottomNavigationView.getChildAt(i + 1).getId());
        }
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public View getView() {
        return this.mBottomNavigationView;
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void layoutTabLayout() {
        updateBottomNavigationView();
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void show() {
        // Without the content stub there is nowhere to attach the bar, so nothing is created or
        // shown.
        if (this.mContentStub == null) {
            GalleryLog.error(TAG, "mContentStub is null");
            return;
        }
        TraceControllerUtils.beginSection("HwBottomTabController.show");
        // The bar is created only on the first call. Later calls skip to the re-layout and
        // visibility steps below.
        if (this.mBottomNavigationView == null) {
            this.mBottomNavigationView = new CustomBottomNavigationView(this.mActivity, this.mGlobalLayoutListener);
            // These RelativeLayout params are the type the showTab helpers check for. With any
            // other params type they leave the layout as it is.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.mContentStub.addView(this.mBottomNavigationView, layoutParams);
            this.mBottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
            this.mBottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(this.mTabLayoutListener);
            if (!ProductShape.isHomeVision()) {
                BackgroundUtils.setDefaultBackgroundColor(this.mBottomNavigationView);
            }
            this.mBottomNavigationView.setBottomNavListener(new HwBottomNavigationView.BottomNavListener() {
                @Override // com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView.BottomNavListener
                public void onBottomNavItemSelected(MenuItem menuItem, int index) {
                    TabController.OnTabSelectedChangedListener onTabSelectedChangedListener = HwBottomTabController.this.mOnTabSelectedChangedListener;
                    if (onTabSelectedChangedListener != null) {
                        onTabSelectedChangedListener.onTabItemSelected(index);
                    }
                    // The index is recorded after the listener has been notified, so the listener
                    // still sees the old mCurrentIndex through this controller.
                    HwBottomTabController.this.mCurrentIndex = index;
                }

                @Override // com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView.BottomNavListener
                public void onBottomNavItemReselected(MenuItem menuItem, int index) {
                    TabController.OnTabSelectedChangedListener onTabSelectedChangedListener = HwBottomTabController.this.mOnTabSelectedChangedListener;
                    if (onTabSelectedChangedListener != null) {
                        onTabSelectedChangedListener.onTabItemReSelected(index);
                    }
                }

                @Override // com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView.BottomNavListener
                public void onBottomNavItemUnselected(MenuItem menuItem, int index) {
                    TabController.OnTabSelectedChangedListener onTabSelectedChangedListener = HwBottomTabController.this.mOnTabSelectedChangedListener;
                    if (onTabSelectedChangedListener != null) {
                        onTabSelectedChangedListener.onTabItemUnSelected(index);
                    }
                }
            });
        }
        // Runs on every call, so showing again after hide() also refreshes padding and placement
        // for the current window state.
        updateBottomNavigationView();
        this.mBottomNavigationView.setVisibility(View.VISIBLE);
        GalleryLog.debug(TAG, "BottomNavigationView show");
        TraceControllerUtils.endSection();
    }

    /**
     * Called from each pass of mGlobalLayoutListener. Because it returns early once the view is
     * found, at most one listener is ever attached to the navigation bar.
     */
    final void initKeyNavigationBar() {
        if (this.mKeyNavigationBar != null || this.mActivity == null) {
            GalleryLog.error(TAG, "mKeyNavigationBar is not null or mActivity is null");
            return;
        }
        this.mKeyNavigationBar = this.mActivity.findViewById(android.R.id.navigationBarBackground);
        // The view can be missing on a given pass. mKeyNavigationBar then stays null and the next
        // layout pass tries again.
        if (this.mKeyNavigationBar == null) {
            GalleryLog.error(TAG, "mKeyNavigationBar is null");
        } else {
            this.mKeyNavigationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public final void onGlobalLayout() {
                    // Each layout of the system bar republishes its state, which reaches the
                    // constructor's observer and re-lays out the tab bar.
                    HwBottomTabController.this.updateNavBarState();
                }
            });
        }
    }

    private void updateNavBarState() {
        // A full-width navigation bar sits at the bottom (direction 0), otherwise at the side (direction 1).
        int i;
        if (this.mKeyNavigationBar.getLayoutParams().width == -1) {
            i = 0;
        } else {
            i = 1;
        }
        // Visibility and pixel size are taken straight from the view. Later code uses height when
        // the bar is at the bottom and width when it is at the side.
        NavBarState navBarState = new NavBarState(this.mKeyNavigationBar.getVisibility(), i, this.mKeyNavigationBar.getWidth(), this.mKeyNavigationBar.getHeight());
        this.mSystemUiViewModel.setNavBarState(navBarState);
    }

    @Override // com.huawei.gallery.actionbar.TabController
    public void hide() {
        HwBottomNavigationView hwBottomNavigationView = this.mBottomNavigationView;
        if (hwBottomNavigationView != null) {
            hwBottomNavigationView.setVisibility(View.INVISIBLE);
            GalleryLog.debug(TAG, "BottomNavigationView hide");
        }
    }

    private static void updateBottomPadding(View view, int paddingBottom) {
        // Changes only the bottom padding and keeps the other three sides as they are.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    private void updateBottomNavigationView() {
        updateBottomNavigationView(this.mBottomNavigationView, this.mActivity, this.mGlobalLayoutListener);
    }

    /**
     * Static so it can be applied to any bar and activity, with the layout listener supplied by
     * the caller. Padding is set before placement, and gravity 17 centres the items both ways.
     */
    public static void updateBottomNavigationView(HwBottomNavigationView hwBottomNavigationView, Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (hwBottomNavigationView == null || activity == null) {
            GalleryLog.error(TAG, "updateBottomNavigationView: invalid input");
            return;
        }
        updateTabBottomPadding(hwBottomNavigationView, activity);
        if (LayoutHelper.isTabVertical(activity)) {
            showTabVertically(hwBottomNavigationView, activity);
        } else {
            showTabHorizontally(hwBottomNavigationView, activity);
        }
        hwBottomNavigationView.setVerticalGravity(17);
        hwBottomNavigationView.setHorizontalGravity(17);
        // Removing before adding keeps the listener registered exactly once. It also re-arms the
        // listener after it has removed itself, so the next layout pass reports the new padding.
        hwBottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        hwBottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private static void updateTabBottomPadding(HwBottomNavigationView hwBottomNavigationView, Activity activity) {
        // In floating or split windows, or without a FragmentActivity to get the view model from,
        // the bar gets no bottom padding.
        if (MultiWindowStatusHolder.isInSuspensionWindowMode() || MultiWindowStatusHolder.isInMultiWindowMode() || !(activity instanceof FragmentActivity)) {
            GalleryLog.debug(TAG, "is in suspension or multi window mode");
            updateBottomPadding(hwBottomNavigationView, 0);
            return;
        }
        SystemUiViewModel systemUiViewModel = new ViewModelProvider((FragmentActivity) activity).get(SystemUiViewModel.class);
        NavBarState navBarState = systemUiViewModel.getNavBarState();
        // Falls back to the system navigation bar height when no measured state has been published
        // yet or a gesture tip is showing.
        if (NavBarState.INVALID.equals(navBarState) || LayoutHelper.isGestureTipShowing()) {
            int navigationBarHeight = GalleryUtils.getNavigationBarHeight(activity);
            GalleryLog.debug(TAG, "navBarHeight = " + navigationBarHeight);
            // The height is kept only when the tablet-landscape footer rule and a visible
            // navigation bar both hold, or when a gesture tip is showing. Otherwise it becomes 0
            // and the bottom cutout size is used instead. For example, with invalid state, no tip
            // and the product rule false, the padding is the bottom cutout size.
            if (!ProductShape.isShowNavBarFootWhenTabletProductLand(activity) || !LayoutHelper.isNavigationBarShow()) {
                if (!LayoutHelper.isGestureTipShowing()) {
                    navigationBarHeight = 0;
                }
            }
            if (navigationBarHeight == 0) {
                navigationBarHeight = NotchScreenManager.getInstance().getBottomCutOutSize();
            }
            updateBottomPadding(hwBottomNavigationView, navigationBarHeight);
            return;
        }
        // Only a visible bar lying along the bottom adds height. A side bar or a hidden bar gives
        // 0 here.
        int barHeight = (navBarState.visibility == View.VISIBLE && navBarState.direction == NavBarState.HORIZONTAL) ? navBarState.height : 0;
        if (barHeight == 0) {
            // With no bottom bar, padding is the navigation bar height while touch exploration is
            // on, and the bottom cutout size otherwise.
            updateBottomPadding(hwBottomNavigationView, AccessibilityUtils.isTouchExplorationEnabled(activity) ? GalleryUtils.getNavigationBarHeight(activity) : NotchScreenManager.getInstance().getBottomCutOutSize());
            return;
        }
        updateBottomPadding(hwBottomNavigationView, barHeight);
    }

    /**
     * Places the bar along the start edge at full height. The bottom margin clears a visible
     * bottom navigation bar or, failing that, the bottom cutout. The orientation is set to 1,
     * which notifyTabOrientationChanged then reports.
     */
    private static void showTabVertically(HwBottomNavigationView hwBottomNavigationView, Activity activity) {
        ViewGroup.LayoutParams layoutParams = hwBottomNavigationView.getLayoutParams();
        if ((layoutParams instanceof RelativeLayout.LayoutParams) && (activity instanceof FragmentActivity)) {
            NavBarState navBarState = new ViewModelProvider((FragmentActivity) activity).get(SystemUiViewModel.class).getNavBarState();
            int bottomMargin = 0;
            // The measured height is used only when the state is valid, no gesture tip is showing,
            // and the bar is visible and horizontal.
            if (!NavBarState.INVALID.equals(navBarState) && !LayoutHelper.isGestureTipShowing() && navBarState.visibility == View.VISIBLE && navBarState.direction == NavBarState.HORIZONTAL) {
                bottomMargin = navBarState.height;
            }
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            if (bottomMargin == 0) {
                bottomMargin = NotchScreenManager.getInstance().getBottomCutOutSize();
            }
            relativeParams.bottomMargin = bottomMargin;
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            relativeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            relativeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            hwBottomNavigationView.setLayoutParams(relativeParams);
            hwBottomNavigationView.setOrientation(1);
        }
    }

    /**
     * Places the bar along the bottom at full width, with an end margin that clears a visible side
     * navigation bar or the cutout on the end side. The orientation is set to 0.
     */
    private static void showTabHorizontally(HwBottomNavigationView hwBottomNavigationView, Activity activity) {
        ViewGroup.LayoutParams layoutParams = hwBottomNavigationView.getLayoutParams();
        if ((layoutParams instanceof RelativeLayout.LayoutParams) && (activity instanceof FragmentActivity)) {
            NavBarState navBarState = new ViewModelProvider((FragmentActivity) activity).get(SystemUiViewModel.class).getNavBarState();
            int endMargin = 0;
            if (!NavBarState.INVALID.equals(navBarState) && !LayoutHelper.isGestureTipShowing() && navBarState.visibility == View.VISIBLE && navBarState.direction == NavBarState.VERTICAL) {
                endMargin = navBarState.width;
            }
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            // Under right-to-left layout the end edge is the left, so the left cutout applies. For
            // example, with RTL and no side bar, the end margin equals getLeftCutOutSize().
            if (hwBottomNavigationView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                if (endMargin == 0) {
                    endMargin = NotchScreenManager.getInstance().getLeftCutOutSize();
                }
                relativeParams.setMarginEnd(endMargin);
            } else {
                if (endMargin == 0) {
                    endMargin = NotchScreenManager.getInstance().getRightCutOutSize();
                }
                relativeParams.setMarginEnd(endMargin);
            }
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            relativeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            hwBottomNavigationView.setLayoutParams(relativeParams);
            hwBottomNavigationView.setOrientation(0);
        }
    }

    final boolean isChangePadding() {
        // True in multi-window, or in landscape (configuration orientation 2) on a display that is
        // not full. For example, a phone in landscape on a non-full display keeps its measured
        // padding, while the same phone in portrait reports 0.
        return MultiWindowStatusHolder.isInMultiWindowMode() || (!ProductShape.isFullDisplay() && this.mActivity.getResources().getConfiguration().orientation == 2);
    }
}
