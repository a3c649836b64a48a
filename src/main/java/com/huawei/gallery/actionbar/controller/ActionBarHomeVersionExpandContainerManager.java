/*
 * Expanded home-version header that inflates a layout with a tab row, a custom view hook and an
 * optional settings button straight into root. In this variant the header toggles between the tab
 * row and the custom hook instead of a title row. The tab row's HwSubTabController receives key
 * events first, and tab focus and photo-browser state are forwarded to it. Title, custom mode,
 * head-bar fade and toolbar switching are turned into no-ops or empty results. The inherited menu
 * manager and mIsViewAttached guard still apply, so initView must run before the tab toggles have
 * any effect.
 */
package com.huawei.gallery.actionbar.controller;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.HwSubTabController;
import com.huawei.gallery.actionbar.TabController;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.photos.R;
import com.huawei.uikit.tv.hwimagebutton.widget.HwImageButton;

import java.util.Optional;

public class ActionBarHomeVersionExpandContainerManager extends
        ActionBarHomeVersionContainerManager {

    private static final String TAG = LogTags
            .getAppTag("ActionBarHomeVersionExpandContainerManager");

    /**
     * Row hosting the tabs; it is visible only while tab mode is active.
     */
    ViewGroup mTabModeView;

    /**
     * Created in initView, so it is null until then; each method that uses it checks for null.
     */
    private TabController mTabController;

    private HwImageButton mSettingButton;

    public ActionBarHomeVersionExpandContainerManager(FragmentActivity activity, View root) {
        super(activity, root);
    }

    /**
     * Unlike the parent class, this inflates into root itself and assumes the inflater service is
     * a LayoutInflater.
     */
    @Override
    public void initView(final Activity activity, ViewGroup root) {
        if (activity == null || root == null) {
            GalleryLog.error(TAG, "initView failed. Exception Operation.");
            return;
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater
                .inflate(R.layout.homeversion_expand_actionbar_layout, root, true);

        mCustomViewHook = contentView.findViewById(R.id.custom_view_hook);
        mTabModeView = contentView.findViewById(R.id.tab_mode);
        // The controller is given the same tab_mode view that mTabModeView refers to.
        mTabController = new HwSubTabController(activity,
                (ViewGroup) contentView.findViewById(R.id.tab_mode));
        mSettingButton = contentView.findViewById(R.id.set_button);
        // The settings button may be absent from the layout, so the listener is only attached if
        // the button is found.
        if (mSettingButton != null) {
            mSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvFeatureWrapper.startTvSettingActivity(activity);
                }
            });
        }
        mMenuManager.initView();
        mIsViewAttached = true;
    }

    /**
     * Returns false for a null event or array. Otherwise the tab controller may consume the event
     * first, and only unconsumed events reach the parent class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event, boolean photoBrowserStatus,
                                    Boolean[] pendingIntent) {
        if (event == null || pendingIntent == null) {
            GalleryLog.debug(TAG, "dispatchKeyEvent input args illegal");
            return false;
        }
        if (mTabController != null
                && mTabController.dispatchKeyEvent(event, photoBrowserStatus, pendingIntent)) {
            GalleryLog.debug(TAG,
                    "dispatchKeyEvent ContainerManager consume. event is " +
                            event.getKeyCode());
            return true;
        }
        return super.dispatchKeyEvent(event, photoBrowserStatus, pendingIntent);
    }

    /**
     * showTab and hideTab make the tab row and the custom hook mutually exclusive; both do nothing
     * before initView.
     */
    void showTab() {
        if (!mIsViewAttached) {
            return;
        }
        mTabModeView.setVisibility(View.VISIBLE);
        mCustomViewHook.setVisibility(View.GONE);
    }

    void hideTab() {
        if (!mIsViewAttached) {
            return;
        }
        mTabModeView.setVisibility(View.GONE);
        mCustomViewHook.setVisibility(View.VISIBLE);
    }

    @Override
    public Optional<TabController> getTabController() {
        return Optional.ofNullable(mTabController);
    }

    /**
     * Tab mode is the only mode that shows the tab row; merge-card, clip search, toolbar switch
     * and standard title mode all fall back to the custom hook.
     */
    @Override
    public void setTabMode() {
        showTab();
    }

    @Override
    public void setMergeCardMode() {
        hideTab();
    }

    @Override
    public void setClipModeSearch() {
        hideTab();
    }

    @Override
    public void appBarToHwToolbar() {
        hideTab();
    }

    @Override
    public void setStandardTitleMode() {
        hideTab();
    }

    /**
     * Hiding the tabs first ensures that the new custom view is visible in place of the tab row.
     */
    @Override
    public void setCustomView(View customView) {
        if (!mIsViewAttached) {
            return;
        }
        hideTab();
        mCustomViewHook.removeAllViews();
        mCustomViewHook.addView(customView);
    }

    @Override
    public void focusSelectedTab(int tabInDex) {
        if (mTabController != null) {
            mTabController.focusSelectedTab(tabInDex);
        }
    }

    @Override
    public void setPhotoBrowserStatus(boolean isOpen) {
        if (mTabController != null) {
            mTabController.setPhotoBrowserStatus(isOpen);
        }
    }

    /**
     * This variant never fades the header, so callers get no animator.
     */
    @Override
    public Optional<Animator> getHeadBarAnimator(boolean visible) {
        return Optional.empty();
    }

    @Override
    public void hwToolbarToAppBar() {
        //do nothing
    }

    @Override
    public void setCustomMode() {
        // do nothing
    }

    @Override
    public void setTitle(CharSequence title) {
        // do nothing
    }

    @Override
    public int getFragmentHookId() {
        // A hook id of 0 identifies no view, while fragments use gallery_main_root as their root
        // view.
        return 0;
    }

    @Override
    public int getFragmentRootViewId() {
        return R.id.gallery_main_root;
    }
}
