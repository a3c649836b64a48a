/*
 * Shows one-time help bubbles, each a PopupWindow anchored to a view on the current screen. The
 * static show entry points first record the anchor view for a tip name in mViewMap, then submit a
 * BubbleJob to the app's thread pool. The job looks up the screen's tip queue in QUEUE_MAP and
 * calls showTip for the first eligible name. showTip checks the help_tips preferences, inflates
 * the layout from LAYOUT_MAP and posts to the anchor; the popup is built, positioned and shown
 * there only if the screen is still marked active. Afterwards the tip name is stored as shown, and
 * the screen code stays in mIsShowSet until that screen is set inactive.
 */
package com.huawei.gallery.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.HwBottomTabController;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

import huawei.android.widget.HwToolbarMenuView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * TipsBubbleHelper
 *
 */
public class TipsBubbleHelper {
    private static final String ALBUMS_SORT_TIP = "albumsSortTip";
    private static final String CHOOSE_MATERIAL_TIP = "ChooseMaterialTip";
    private static final String DISCOVER_FRAGMENT_TIP = "discoverFragmentTip";
    private static final String HIDDEN_ALBUM_FRAGMENT = "hiddenAlbumFragment";
    private static final String HIDDEN_ALBUM_TIP = "hiddenAlbumTip";
    private static final String HIGH_LIGHT_FRAGMENT = "highLightFragment";
    /**
     * help tips
     */
    public static final String HELP_TIPS = "help_tips";
    private static final String LIST_ALUBM_FRAGMENT = "listAlbumFragment";
    private static final String MATERIAL_SELECT_ACTIVITY = "materialSelectActivity";
    private static final String TAG = LogTags.getAppTag(TipsBubbleHelper.class.getSimpleName());
    private static final String TIME_BUCKET_FRAGMENT = "timeBucketFragment";
    /**
     * Built once when the class loads, so QUEUE_MAP reflects the device features as they were at
     * that moment.
     */
    private static final Map<String, Integer> LAYOUT_MAP = new LayoutMap();
    private static final Map<String, List<String>> QUEUE_MAP = new QueueMap();
    /**
     * Volatile so the double-checked lock in getInstance sees a fully constructed helper.
     */
    private static volatile TipsBubbleHelper sTipsBubbleHelper;

    private GalleryApp mGalleryApp;
    /**
     * Screen code to its active flag. A screen that was never set has no key, and any tips posted
     * for it are dropped.
     */
    private Map<String, Boolean> mIsActiveMap = new HashMap();
    /**
     * Screen codes that already showed a tip. showAllTips skips these until the matching
     * set-active call with false removes them.
     */
    private Set<String> mIsShowSet = new HashSet();
    /**
     * Tip name to its anchor view. A later add call for the same tip replaces the earlier anchor.
     */
    private Map<String, View> mViewMap = new HashMap();
    /**
     * The popup created most recently. The position helpers read its measured content size, and a
     * tap on a bubble dismisses it and clears this field.
     */
    private PopupWindow mWindowTips;

    private TipsBubbleHelper(GalleryApp app) {
        mGalleryApp = app;
    }

    /**
     * Only the first call's app is kept; later calls return the existing helper and ignore their
     * argument.
     */
    public static TipsBubbleHelper getInstance(GalleryApp app) {
        if (sTipsBubbleHelper == null) {
            synchronized (TipsBubbleHelper.class) {
                if (sTipsBubbleHelper == null) {
                    sTipsBubbleHelper = new TipsBubbleHelper(app);
                }
            }
        }
        return sTipsBubbleHelper;
    }

    /**
     * getDiscoverFragmentView
     *
     * @param baseContainerManager baseContainerManager
     * @return Optional<View>
     */
    public static Optional<View> getDiscoverFragmentView(ActionBarBaseContainerManager baseContainerManager) {
        if (baseContainerManager == null) {
            GalleryLog.info(TAG, "actionBarBaseContainerManager");
            return Optional.empty();
        }
        View customView = null;
        // Only a bottom tab controller is searched. Any other controller leaves customView null,
        // which yields an empty Optional.
        if (baseContainerManager.getTabController().orElse(null) instanceof HwBottomTabController) {
            HwBottomTabController tabController = (HwBottomTabController) baseContainerManager.getTabController().orElse(
                null);
            if (tabController == null) {
                GalleryLog.info(TAG, "tabController");
                return Optional.empty();
            }
            ViewGroup navigationView = tabController.getBottomNavigationView();
            if (navigationView != null) {
                // The anchor is the last child of the bottom navigation bar. For an empty bar this
                // is getChildAt(-1), which returns null and gives an empty result.
                customView = navigationView.getChildAt(navigationView.getChildCount() - 1);
            }
        }
        return Optional.ofNullable(customView);
    }

    /**
     * getAlbumMenuView
     *
     * @param actionBar actionBar
     * @return Optional<View>
     */
    public static Optional<View> getAlbumMenuView(ActionBar actionBar) {
        View view = null;
        if (actionBar == null) {
            GalleryLog.info(TAG, "actionbar");
            return Optional.empty();
        }
        // instanceof is also false for null, so a missing custom view returns empty here too.
        if (!(actionBar.getCustomView() instanceof ViewGroup)) {
            return Optional.empty();
        }
        ViewGroup viewGroup = null;
        ViewGroup parent = (ViewGroup) actionBar.getCustomView();
        if (parent == null) {
            GalleryLog.info(TAG, "getCustomView");
            return Optional.empty();
        }
        // The custom view's parent is treated as the toolbar. Its first HwToolbarMenuView child is
        // found, and that child's second child becomes the anchor.
        if (parent.getParent() instanceof ViewGroup) {
            ViewGroup hwToolBar = (ViewGroup) parent.getParent();
            if (hwToolBar == null) {
                GalleryLog.info(TAG, "hwToolbar");
                return Optional.empty();
            }
            int childCount = hwToolBar.getChildCount();
            for (int number = 0; number < childCount; number++) {
                if (hwToolBar.getChildAt(number) instanceof HwToolbarMenuView) {
                    viewGroup = (ViewGroup) hwToolBar.getChildAt(number);
                    break;
                }
            }
            if (viewGroup != null) {
                // getChildAt returns null when the menu view has fewer than two children, which
                // gives an empty result.
                view = viewGroup.getChildAt(1);
            }
            return Optional.ofNullable(view);
        }
        return Optional.ofNullable(view);
    }

    /**
     * dismissTips
     */
    public void dismissTips() {
        // Only dismisses. The reference is kept until a tap on the bubble clears it or a newer
        // popup replaces it.
        if (mWindowTips != null) {
            mWindowTips.dismiss();
        }
    }

    /**
     * addSortTipsView
     *
     * @param actionBar actionBar
     */
    public void addSortTipsView(ActionBar actionBar) {
        View albumSortView = getAlbumMenuView(actionBar).orElse(null);
        // When no anchor is found, the sort tip keeps whatever anchor was recorded earlier.
        if (albumSortView == null) {
            return;
        }
        setView(ALBUMS_SORT_TIP, albumSortView);
    }

    /**
     * addHiddenTipsView
     *
     * @param actionMode actionMode
     */
    public void addHiddenTipsView(ActionMode actionMode) {
        if (actionMode == null) {
            GalleryLog.debug(TAG, "invalid action mode");
            return;
        }

        ViewGroup mainView = actionMode.getMainView();
        if (mainView == null) {
            GalleryLog.debug(TAG, "invalid main view");
            return;
        }

        // The anchor is a sibling of the main view, found by scanning the parent's children.
        if (!(mainView.getParent() instanceof ViewGroup)) {
            return;
        }

        ViewGroup rootView = (ViewGroup) mainView.getParent();
        if (rootView == null) {
            GalleryLog.debug(TAG, "invalid view parent");
            return;
        }

        View leftView = null;
        int count = rootView.getChildCount();
        // The first ImageButton in child order wins; later ones are ignored.
        for (int i = 0; i < count; i++) {
            if (rootView.getChildAt(i) instanceof ImageButton) {
                leftView = rootView.getChildAt(i);
                break;
            }
        }

        if (leftView == null) {
            GalleryLog.debug(TAG, "left View is null");
            return;
        }

        setView(HIDDEN_ALBUM_TIP, leftView);
    }

    /**
     * addDiscoverTipsView
     *
     * @param baseContainerManager baseContainerManager
     */
    public void addDiscoverTipsView(ActionBarBaseContainerManager baseContainerManager) {
        View discoverView = getDiscoverFragmentView(baseContainerManager).orElse(null);
        if (discoverView == null) {
            return;
        }
        setView(DISCOVER_FRAGMENT_TIP, discoverView);
    }

    /**
     * addChooseTipsView
     *
     * @param dockBarCount dockBarCount
     */
    public void addChooseTipsView(View dockBarCount) {
        // The view may come from findViewById and be null, in which case no anchor is recorded.
        if (dockBarCount != null) {
            setView(CHOOSE_MATERIAL_TIP, dockBarCount);
        }
    }

    /**
     * showInTimeBucket
     *
     * @param galleryContext context
     * @param galleryActionBar galleryActionBar
     */
    public static void showInTimeBucket(GalleryContext galleryContext, GalleryActionBar galleryActionBar) {
        if (galleryContext == null || galleryActionBar == null) {
            GalleryLog.debug(TAG, "invalid context or action bar");
            return;
        }
        // The anchor has to be recorded before showAllTips, because the job's showTip reads
        // mViewMap to find it.
        TipsBubbleHelper tipsBubbleHelper = getInstance(galleryContext.getGalleryApplication());
        tipsBubbleHelper.addDiscoverTipsView(galleryActionBar.getActionBarBaseContainerManager());
        tipsBubbleHelper.showAllTips(galleryContext, TIME_BUCKET_FRAGMENT, false);
    }

    /**
     * showInListAlbumSet
     *
     * @param isEmptyAlbum isEmptyAlbum
     * @param galleryContext context
     * @param activity activity
     * @param galleryActionBar galleryActionBar
     */
    public static void showInListAlbumSet(boolean isEmptyAlbum, GalleryContext galleryContext,
        FragmentActivity activity, GalleryActionBar galleryActionBar) {
        if (galleryContext == null || activity == null || galleryActionBar == null) {
            GalleryLog.debug(TAG, "invalid context or activity or galleryActionBar");
            return;
        }

        if (activity.getActionBar() == null) {
            GalleryLog.debug(TAG, "invalid action bar");
            return;
        }

        if (galleryActionBar.getActionBarBaseContainerManager() == null) {
            GalleryLog.debug(TAG, "invalid actionBarBaseContainerManager");
            return;
        }

        TipsBubbleHelper tipsBubbleHelper = getInstance(galleryContext.getGalleryApplication());
        tipsBubbleHelper.addSortTipsView(activity.getActionBar());
        tipsBubbleHelper.addDiscoverTipsView(galleryActionBar.getActionBarBaseContainerManager());
        // isEmptyAlbum lets the job skip the sort tip and move on to the next queued tip.
        tipsBubbleHelper.showAllTips(galleryContext, LIST_ALUBM_FRAGMENT, isEmptyAlbum);
    }

    /**
     * showInHighLights
     *
     * @param galleryContext context
     * @param galleryActionBar galleryActionBar
     */
    public static void showInHighLights(GalleryContext galleryContext, GalleryActionBar galleryActionBar) {
        if (galleryContext == null || galleryActionBar == null) {
            GalleryLog.debug(TAG, "invalid context or action bar");
            return;
        }
        TipsBubbleHelper tipsBubbleHelper = getInstance(galleryContext.getGalleryApplication());
        tipsBubbleHelper.addDiscoverTipsView(galleryActionBar.getActionBarBaseContainerManager());
        tipsBubbleHelper.showAllTips(galleryContext, HIGH_LIGHT_FRAGMENT, false);
    }

    /**
     * showInHiddenAlbum
     *
     * @param galleryContext context
     * @param actionMode actionMode
     */
    public static void showInHiddenAlbum(GalleryContext galleryContext, MergeCardActionMode actionMode) {
        if (galleryContext == null || actionMode == null) {
            GalleryLog.debug(TAG, "invalid context or mode");
            return;
        }
        TipsBubbleHelper tipsBubbleHelper = getInstance(galleryContext.getGalleryApplication());
        tipsBubbleHelper.addHiddenTipsView(actionMode);
        tipsBubbleHelper.showAllTips(galleryContext, HIDDEN_ALBUM_FRAGMENT, false);
    }

    /**
     * showInMaterialSelect
     *
     * @param galleryContext context
     * @param dockBarView dockBarView
     * @param recyclerMap map
     */
    public static void showInMaterialSelect(GalleryContext galleryContext, View dockBarView, Map recyclerMap) {
        if (galleryContext == null || dockBarView == null || recyclerMap == null) {
            GalleryLog.debug(TAG, "invalid context or mode or recyclerAdapter");
            return;
        }

        // An empty map means nothing to choose from, so no tip is queued.
        if (recyclerMap.isEmpty()) {
            return;
        }
        TipsBubbleHelper tipsBubbleHelper = getInstance(galleryContext.getGalleryApplication());
        tipsBubbleHelper.addChooseTipsView(dockBarView.findViewById(R.id.selected_media_set));
        tipsBubbleHelper.showAllTips(galleryContext, MATERIAL_SELECT_ACTIVITY, false);
    }

    /**
     * Deactivating also drops the screen from mIsShowSet, so the next visit can queue a tip again.
     * The flag itself is read inside showTip's posted block.
     */
    public void setHiddenAlbumActive(boolean active) {
        if (!active) {
            mIsShowSet.remove(HIDDEN_ALBUM_FRAGMENT);
        }
        mIsActiveMap.put(HIDDEN_ALBUM_FRAGMENT, active);
    }

    /**
     * Same pattern as setHiddenAlbumActive, for the material select screen.
     */
    public void setMaterialSelectActive(boolean active) {
        if (!active) {
            mIsShowSet.remove(MATERIAL_SELECT_ACTIVITY);
        }
        mIsActiveMap.put(MATERIAL_SELECT_ACTIVITY, active);
    }

    /**
     * Same pattern, for the highlights screen.
     */
    public void setHighLightsActive(boolean active) {
        if (!active) {
            mIsShowSet.remove(HIGH_LIGHT_FRAGMENT);
        }
        mIsActiveMap.put(HIGH_LIGHT_FRAGMENT, active);
    }

    /**
     * Same pattern, for the album list screen.
     */
    public void setListAlbumSetActive(boolean active) {
        if (!active) {
            mIsShowSet.remove(LIST_ALUBM_FRAGMENT);
        }
        mIsActiveMap.put(LIST_ALUBM_FRAGMENT, active);

    }

    /**
     * Same pattern, for the time bucket screen.
     */
    public void setTimeBucketActive(boolean active) {
        if (!active) {
            mIsShowSet.remove(TIME_BUCKET_FRAGMENT);
        }
        mIsActiveMap.put(TIME_BUCKET_FRAGMENT, active);
    }

    private void setView(String tipType, View targetView) {
        mViewMap.put(tipType, targetView);
    }

    /**
     * Runs on the caller's thread. The queue lookup and the inflation move to the thread pool
     * through BubbleJob.
     */
    private void showAllTips(GalleryContext context, String tipType, boolean isEmptyAlbum) {
        // Once a screen has shown a tip during its active period, it gets no further job.
        if (mIsShowSet.contains(tipType)) {
            GalleryLog.info(TAG, tipType + " not in ShowSet");
            return;
        }
        if (mGalleryApp == null) {
            GalleryLog.debug(TAG, "invalid mGalleryApp");
            return;
        }
        mGalleryApp.getThreadPool().submit(new BubbleJob(context, tipType, isEmptyAlbum));
    }

    private void showTip(GalleryContext context, String tipName, String tipType) {
        // Mode 0 is private mode. Each tip name is a boolean key that becomes true once that tip
        // has been shown.
        SharedPreferences helpInfos = GalleryUtils.getContext().getSharedPreferences(HELP_TIPS, 0);
        if (helpInfos.getBoolean(tipName, false)) {
            return;
        }

        GalleryLog.info(TAG, "show " + tipName);
        Integer layoutResource = LAYOUT_MAP.get(tipName);
        // The anchor and the layout are both keyed by tip name. If either is missing, for example
        // a tip whose anchor was never recorded, nothing is shown.
        View achorView = mViewMap.get(tipName);
        if (achorView == null || layoutResource == null) {
            GalleryLog.info(TAG, "achorView layoutResource is null");
            return;
        }
        // Inflated on the job's thread; only the window work below is posted to the anchor's UI
        // thread.
        View tipView = View.inflate(mGalleryApp.getAndroidContext(), layoutResource, null);
        tipView.setOnClickListener(new View.OnClickListener() {
            // A tap on the bubble dismisses whatever popup mWindowTips currently holds and clears
            // the reference.
            @Override
            public void onClick(View view) {
                if (mWindowTips != null) {
                    mWindowTips.dismiss();
                    mWindowTips = null;
                }
            }
        });

        // View.post runs the block on the UI thread, after attachment if the anchor is not
        // attached yet, so the active flag is read at that later moment.
        achorView.post(() -> {
            // containsKey is checked first because get on an unknown screen returns null, and
            // unboxing that null in the negation would throw.
            if (!mIsActiveMap.containsKey(tipType) || !mIsActiveMap.get(tipType)) {
                GalleryLog.debug(TAG, "mIsActiveMap");
                return;
            }
            // Two shows queued before either post ran (the day and month loads both finish) both
            // passed the preference check; the tip that the first post showed is not shown again.
            if (helpInfos.getBoolean(tipName, false)) {
                return;
            }
            if (DISCOVER_FRAGMENT_TIP.equals(tipName)) {
                updateTipsContent(context, tipView, achorView);
            }
            // The max width and the measure have to come before getPosition. It reads the popup's
            // measured size through getWindowWidth and getWindowHeight, and both are 0 if the view
            // was never measured.
            setTipsMaxWidth(tipView);
            tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // -2 is WRAP_CONTENT for both sizes; false means the popup takes no focus.
            mWindowTips = new PopupWindow(tipView, -2, -2, false);
            mWindowTips.setTouchable(true);
            mWindowTips.setOutsideTouchable(true);
            // A transparent background together with outside-touchable lets a touch outside the
            // bubble dismiss it.
            mWindowTips.setBackgroundDrawable(new ColorDrawable(0));
            showDropDown(achorView, getPosition(achorView, tipName));
            // These run after showDropDown even if it caught an exception, so a failed show is
            // still recorded as shown.
            mIsShowSet.add(tipType);
            helpInfos.edit().putBoolean(tipName, true).apply();
        });
    }

    private void updateTipsContent(GalleryContext context, View tipView, View achorView) {
        // Only an Activity context with vertical tabs gets its arrow moved; otherwise the layout's
        // own arrow settings remain.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        if (!LayoutHelper.isTabVertical(activity)) {
            return;
        }
        HwBubbleLayout bubbleLayout = tipView.findViewById(R.id.tips_bubble_layout);
        if (bubbleLayout == null) {
            return;
        }
        boolean isRtl = tipView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // arrow start location: 2 from the end in RTL, 1 from the start otherwise
        bubbleLayout.setArrowStartLocation(isRtl ? 2 : 1);
        int arrowWidth = activity.getResources().getDimensionPixelOffset(R.dimen.hwbubblelayout_default_arrow_width);
        // Centres the arrow on the anchor. For an anchor 200 px wide, a bubble radius of 24 and an
        // arrow width of 30, the position is 100 - 24 - 15 = 61.
        bubbleLayout.setArrowPosition(achorView.getWidth() / 2 - bubbleLayout.getBubbleRadius() - arrowWidth / 2);
    }

    private void setTipsMaxWidth(View tipView) {
        TextView textView = (TextView) tipView.findViewById(R.id.help_tip_content);
        int width = LayoutHelper.getScreenWidth();
        if (FontScaleUtils.isScaleHitLimit(GalleryUtils.getContext())) {
            // At the font scale limit the text may use four fifths of the screen: a 1080 px screen
            // gives 864 minus dimen_8dp, and the font size is then adjusted.
            textView.setMaxWidth(((width * 4) / 5) - getPixel(R.dimen.dimen_8dp));
            FontScaleUtils.adjustFontSize(GalleryUtils.getContext(), textView);
        } else {
            // Otherwise the limit is two thirds of the screen minus two dimen_16dp margins: a 1080
            // px screen gives 720 minus twice that dimension.
            textView.setMaxWidth(((width * 2) / 3) - (getPixel(R.dimen.dimen_16dp) * 2));
        }
    }

    private void showDropDown(View achorView, int[] offset) {
        // Failures, such as the anchor's window token no longer being valid, are logged and
        // swallowed, so the caller carries on.
        try {
            mWindowTips.showAsDropDown(achorView, offset[0], offset[1]);
        } catch (WindowManager.BadTokenException badToken) {
            GalleryLog.debug(TAG, "achorView BadTokenException");
        } catch (WindowManager.InvalidDisplayException invalidDisplay) {
            GalleryLog.debug(TAG, "achorView InvalidDisplayException");
        } catch (Exception exception) {
            GalleryLog.debug(TAG, "achorView Exception");
        }
    }

    /**
     * Each result is the x and y offset passed to showAsDropDown, which otherwise places the popup
     * just below the anchor. Unknown tips get no offset.
     */
    private int[] getPosition(View achorView, String tipName) {
        switch (tipName) {
            case CHOOSE_MATERIAL_TIP:
                return getChooseMaterialTipsPosition(achorView);
            case DISCOVER_FRAGMENT_TIP:
                return getDisvoverTipsPosition(achorView);
            case ALBUMS_SORT_TIP:
                return getAlbumSortTipsPosition(achorView);
            case HIDDEN_ALBUM_TIP:
                return getHiddenAlbumTipsPosition(achorView);
            default:
                return new int[]{0, 0};
        }
    }

    private int[] getChooseMaterialTipsPosition(View achorView) {
        int measuredHeight;
        if (GalleryUtils.isLayoutRTL()) {
            int diff = getPixel(R.dimen.emui_dimens_max_start);
            int height = getPixel(R.dimen.select_dock_bar_height);
            int measuredWidth = getWindowWidth() - getPixel(R.dimen.dimen_30dp);
            int screenWidth = LayoutHelper.getScreenWidth();
            int y = -achorView.getMeasuredHeight();
            measuredHeight = getWindowHeight();
            // RTL mirrors the LTR x against the screen width, with the popup width less dimen_30dp
            // taken off.
            return new int[]{((-diff) - (height / 2)) - measuredWidth + screenWidth,
                (y - measuredHeight) - getPixel(R.dimen.dimen_8dp)};
        }
        // y subtracts both the anchor height and the popup height, then dimen_8dp, so the popup's
        // bottom sits dimen_8dp above the anchor's top.
        return new int[]{(getPixel(R.dimen.emui_dimens_max_start) + (getPixel(R.dimen.select_dock_bar_height) / 2))
            - getPixel(R.dimen.dimen_30dp),
            (-achorView.getMeasuredHeight()) - getWindowHeight() - getPixel(R.dimen.dimen_8dp)};
    }

    private int[] getHiddenAlbumTipsPosition(View achorView) {
        if (GalleryUtils.isLayoutRTL()) {
            int measuredWidth = getWindowWidth();
            int windowWidth = getPixel(R.dimen.dimen_30dp);
            // RTL shifts left by the popup width plus dimen_30dp.
            return new int[]{(-measuredWidth) - windowWidth, -getPixel(R.dimen.dimen_8dp)};
        }
        int measuredWidth = achorView.getMeasuredWidth();
        // LTR starts the popup at the anchor's right edge, raised by dimen_8dp.
        return new int[]{measuredWidth, -getPixel(R.dimen.dimen_8dp)};
    }

    private int[] getAlbumSortTipsPosition(View achorView) {
        int[] location = new int[2];
        achorView.getLocationOnScreen(location);
        int width = achorView.getMeasuredWidth();
        // localX is the anchor's centre on screen. windowX is where the point dimen_28dp in from
        // the popup's right edge would fall with no offset.
        int localX = location[0] + (width / 2);
        int windowX = (location[0] + getWindowWidth()) - getPixel(R.dimen.dimen_28dp);
        if (GalleryUtils.isLayoutRTL()) {
            int rtlLocalX = (localX - windowX) + getWindowWidth();
            int arrowOffset = getPixel(R.dimen.dimen_28dp);
            // This simplifies to half the anchor width minus dimen_28dp, so the point dimen_28dp
            // in from the popup's left edge sits at the anchor's centre.
            return new int[]{rtlLocalX - (arrowOffset * 2), 0};
        }
        // The result lines that point up with the anchor's centre. For an anchor width of 100, a
        // popup width of 400 and dimen_28dp at 84, x = 50 - 400 + 84 = -266.
        return new int[]{localX - windowX, 0};
    }

    private int[] getDisvoverTipsPosition(View achorView) {
        int width;
        int height;
        int targetLocalX;
        int targetWindowX;
        int[] location = new int[2];
        achorView.getLocationOnScreen(location);
        width = achorView.getMeasuredWidth();
        height = achorView.getMeasuredHeight();
        targetLocalX = location[0] + (width / 2);
        int targetLocalY = location[1] + getPixel(R.dimen.dimen_8dp);
        targetWindowX = (location[0] + getWindowWidth()) - getPixel(R.dimen.dimen_30dp);
        // The two dimen_8dp terms cancel, so y works out to -(anchor height + popup height),
        // placing the popup's bottom on the anchor's top.
        int targetWindowY = ((location[1] + height) + getWindowHeight()) + getPixel(R.dimen.dimen_8dp);
        if (GalleryUtils.isLayoutRTL()) {
            int localOffset = targetLocalX - targetWindowX;
            int offsetX = getWindowWidth();
            int offsetY = getPixel(R.dimen.dimen_30dp);
            // This simplifies to half the anchor width minus dimen_30dp, putting the point
            // dimen_30dp in from the popup's left edge at the anchor's centre.
            return new int[] {localOffset + (offsetX - (offsetY * 2)), targetLocalY - targetWindowY};
        }
        // x is half the anchor width minus the popup width plus dimen_30dp, which puts the point
        // dimen_30dp in from the popup's right edge at the anchor's centre.
        return new int[] {targetLocalX - targetWindowX, targetLocalY - targetWindowY};
    }

    private int getPixel(int dimenId) {
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        return GalleryUtils.getContext().getResources().getDimensionPixelOffset(dimenId);
    }

    private int getWindowHeight() {
        // Valid only after showTip has created mWindowTips and measured its content.
        return mWindowTips.getContentView().getMeasuredHeight();
    }

    private int getWindowWidth() {
        return mWindowTips.getContentView().getMeasuredWidth();
    }

    /**
     * Runs on the app thread pool and tries only the first eligible tip in the screen's queue.
     */
    private class BubbleJob extends BaseJob<String> {
        private String fragmentCode;
        private final GalleryContext mContext;
        private boolean isShowEmptyAlbum;

        private BubbleJob(GalleryContext context, String tipType, boolean isEmptyAlbum) {
            mContext = context;
            fragmentCode = tipType;
            isShowEmptyAlbum = isEmptyAlbum;
        }

        @Override
        public String run(ThreadPool.JobContext jc) {
            // A screen without a queue, such as the hidden album screen without hide-photos
            // support, shows nothing.
            List<String> tipNames = QUEUE_MAP.get(fragmentCode);
            if (tipNames == null) {
                GalleryLog.debug(TAG, "queue is null");
                return "";
            }

            for (int i = 0; i < tipNames.size(); i++) {
                String tipName = tipNames.get(i);
                // With the album list queue of sort then discover, an empty album skips the sort
                // tip and tries discover; otherwise the sort tip is tried. If the queue holds only
                // the sort tip, an empty album gets no tip. The loop breaks even when showTip
                // returns early, so a job tries at most one tip.
                if (!TextUtils.equals(tipName, ALBUMS_SORT_TIP) || !isShowEmptyAlbum) {
                    showTip(mContext, tipName, fragmentCode);
                    break;
                }
                GalleryLog.debug(TAG, "empty");
            }
            return "";
        }

        @Override
        public String workContent() {
            return "BubbleJob";
        }
    }
}
