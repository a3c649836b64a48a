/*
 * Shows single photos from the keyguard (lock screen) collection in a detail view with a back
 * action, a remove action, a like/not-like pair and two plugin-driven extra buttons. The inherited
 * mIsShowBars flag drives the bars: showBars, hideBars and onResume switch the status bar, the
 * navigation bar flags and colours, the pager background and the action bar together. A
 * PhotoFragmentPluginManager is created in onCreate and gets the first chance at action clicks,
 * extra-button clicks and back presses. Clicking an extra button that a plugin handles enters
 * plugin mode, which disables the extra buttons until onLeavePluginMode rebuilds the action bar.
 * Each change of current photo refreshes the like actions and the extra buttons from the item's
 * type and extra tag.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.gallery3d.data.keyguard.KeyguardItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.util.KeyguardUtil;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;

import java.util.Locale;

public class KeyguardPhotoBrowser extends AbsPhotoBrowser implements View.OnClickListener,
                                                                     PhotoFragmentPluginManager.PluginHost {
    private static final String TAG = LogTags.getAppTag(KeyguardPhotoBrowser.class.getSimpleName());
    private PhotoFragmentPluginManager mPluginManager;
    /**
     * Handed to the plugin manager in onCreate; when a plugin's progress starts it drops any
     * pending message 1 on the inherited handler, as hideBars, onClick and the confirm dialog also
     * do.
     */
    protected final ActionBarProgressActionListener mActionProgressActionListener = new ActionBarProgressActionListener() {

        @Override
        public void onStart() {
            if (mHandler != null) {
                mHandler.removeMessages(1);
            }
        }

        @Override
        public void onEnd() {
        }
    };
    /**
     * Set when a plugin consumes an extra-button click and cleared in onLeavePluginMode; while
     * true, isExtraButtonEnable is false, so the extra buttons are neither refreshed nor answer
     * clicks.
     */
    private boolean mIsInPluginMode = false;

    public KeyguardPhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model,
            ViewGroup rootPane) {
        super(activity, model, rootPane);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceControllerUtils.traceBegin("KeyguardPhotoBrowser.onCreate.mPluginManager");
        // Must run after super.onCreate, because init takes the browser root view and the activity
        // that the base class sets up; onResume, onPause, onDestroy and every click path use
        // mPluginManager without a null check.
        mPluginManager = new PhotoFragmentPluginManager();
        mPluginManager.init(getPhotoBrowserRoot(), mActivity, this, mActionProgressActionListener);
        TraceControllerUtils.traceEnd();
    }

    @Override
    public void createActionBar(boolean isSetNavigationBar) {
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
        // When hosted by a fragment, the fragment requests the window features and gets the
        // navigation-bar flag; otherwise the activity requests them and the bars are shown
        // directly.
        if (mOnPhotoBrowserQuitListener instanceof AbstractGalleryFragment) {
            ((AbstractGalleryFragment) mOnPhotoBrowserQuitListener).requestFeature(getFeatureFlag(),
                    isSetNavigationBar);
        } else {
            mActivity.requestFeature(getFeatureFlag());
            showBars(false);
        }
        DetailActionMode mode = mActionBar.enterDetailActionMode(false).orElse(null);
        // Back on the left and no right action; menu slot 1 holds REMOVE, which
        // onActionItemClicked turns into a confirmed delete.
        mode.setBothAction(Action.BACK, Action.NONE);
        mode.setMenu(1, Action.REMOVE);
        mode.show();
        // In multi-window mode the mode is always laid out as portrait; otherwise it follows
        // LayoutHelper.isPort().
        mode.onConfigurationChanged(MultiWindowStatusHolder.isInMultiMaintained() ? true : LayoutHelper
                .isPort());
        mode.hideRightAction(false);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (mActionBar != null) {
            ActionBarStateBase baseMode = mActionBar.getCurrentMode();
            if (baseMode instanceof DetailActionMode) {
                DetailActionMode mode = (DetailActionMode) baseMode;
                int screenOrientation = config.orientation;
                // Only ORIENTATION_PORTRAIT counts as portrait, so landscape and undefined
                // orientations both pass false.
                mode.onConfigurationChanged(screenOrientation == Configuration.ORIENTATION_PORTRAIT);
            }
        }

        // While the bars are hidden the status bar is hidden again after the configuration change,
        // keeping the state that hideBars set.
        if (!mIsShowBars) {
            UIUtils.hideStatusBar(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPluginManager.onResume();

        // Reapplies the window state for the current mIsShowBars value without changing the flag,
        // using the same steps as showBars and hideBars, since showBars and hideBars return early
        // when the flag already matches.
        if (mIsShowBars) {
            setViewPagerBackgroundColor(true);
            int bgColor = UIUtils.getStatusBarColor(mActivity.getWindow());
            UIUtils.processStatusBarInPort(mActivity);
            setNavigationFlag(false);
            UIUtils.setNavigationBarColor(mActivity.getWindow(), bgColor);
            if (mActionBar.getCurrentMode() instanceof DetailActionMode) {
                ((DetailActionMode) mActionBar.getCurrentMode()).setActionBarVisible(true, true,
                        true);
            }

            mActionBar.setActionBarVisible(true);
            mActionBar.setMenuVisible(true);
        } else {
            UIUtils.hideStatusBar(mActivity);
            setNavigationFlag(true);
            UIUtils.setNavigationBarColor(mActivity.getWindow(), Color.TRANSPARENT);
            ActionBarStateBase baseMode = mActionBar.getCurrentMode();
            if (baseMode instanceof DetailActionMode) {
                mActionBar.hideHeadActionContainer();
                ((DetailActionMode) baseMode).setActionBarVisible(false, false, false);
                mActionBar.setActionPanelVisible(false);
                mActionBar.setMenuVisible(false);
            } else {
                mActionBar.setActionBarVisible(false);
            }

        }
        // Runs after the bars are set up, so the like actions and extra buttons match the current
        // photo in the mode that is now visible.
        updateMenuOperations();
        updateExtraButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPluginManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPluginManager.onDestroy();
    }

    @Override
    public void onActionItemClicked(Action action) {
        // A null action is ignored, and an action the plugin manager intercepts never reaches the
        // switch below.
        if (action == null || mPluginManager.onInterceptActionItemClick(action)) {
            return;
        }

        final MediaItem currentPhoto = mCurrentPhoto;
        if (currentPhoto == null) {
            return;
        }
        final Path path = currentPhoto.getPath();
        switch (action) {
            case REMOVE: {
                String confirmMsg = mActivity.getResources().getString(
                        R.string.remove_single_file);
                // The selection is cleared and then only the current path is toggled, so the menu
                // executor acts on exactly this one photo.
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(path);
                mMenuExecutor.onMenuClicked(action, null, confirmMsg, mConfirmDialogListener);
                break;
            }
            case KEYGUARD_LIKE:
            case KEYGUARD_NOT_LIKE: {
                handleFavoriteAction(action, path);
                break;
            }
            case BACK: {
                onBackPressed();
                break;
            }
            default: {
                // Any action other than REMOVE, the two like actions and BACK throws, so adding an
                // action to the bar means adding a case here.
                throw new IllegalArgumentException("undefined action : " + action.name());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mPluginManager.onBackPressed()) {
            return true;
        }
        // The plugin manager can consume back first, for example to leave a plugin screen, before
        // the base browser handles it.
        return super.onBackPressed();
    }

    @Override
    protected boolean onFingerprintKeyActivated() {
        return true;
    }

    @Override
    protected boolean updateCurrentPhoto(MediaItem item) {
        // Both branches refresh the menu and the extra buttons, so the bar also follows the item
        // when the base class reports no change; only the return value differs.
        if (super.updateCurrentPhoto(item)) {
            updateMenuOperations();
            updateExtraButton();
            return true;
        } else {
            updateMenuOperations();
            updateExtraButton();
        }
        return false;
    }

    private void updateExtraButton() {
        GalleryActionBar actionBar = mActionBar;
        if (actionBar == null) {
            return;
        }

        ActionBarStateBase current = actionBar.getCurrentMode();
        // Requires the detail mode and an enabled state (a current photo and not in plugin mode);
        // otherwise the buttons keep their previous listeners and visibility.
        if (!(current instanceof DetailActionMode) || !isExtraButtonEnable()) {
            return;
        }

        DetailActionMode mode = ((DetailActionMode) current);
        PhotoExtraButton button0 = mode.getExtraButton();
        PhotoExtraButton button1 = mode.getExtraButton1();

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);

        // Each button is shown only when the plugin manager reports that it filled that button in
        // for the current photo; otherwise it is GONE and takes no space.
        button0.setVisibility(mPluginManager.updatePhotoExtraButton(button0, mCurrentPhoto) ? View.VISIBLE
                : View.GONE);
        button1.setVisibility(mPluginManager.updatePhotoExtraButton(button1, mCurrentPhoto) ? View.VISIBLE
                : View.GONE);
    }

    private boolean isExtraButtonEnable() {
        return mCurrentPhoto != null && !mIsInPluginMode;
    }

    private void updateMenuOperations() {
        MediaItem item = mCurrentPhoto;
        if (item == null || mActionBar == null) {
            return;
        }
        if (!(item instanceof KeyguardItem)) {
            return;
        }

        ActionBarStateBase current = mActionBar.getCurrentMode();
        if (current == null) {
            return;
        }
        int type = ((KeyguardItem) item).getType();
        // Only type 0 items can be liked: both actions are enabled and the shown one follows bit
        // value 4 of the extra tag. Any other type gets the non-favourite arrangement with both
        // actions disabled.
        if (type == 0) {
            current.setActionEnable(true, Action.ACTION_ID_KEYGUARD_LIKE);
            current.setActionEnable(true, Action.ACTION_ID_KEYGUARD_NOT_LIKE);
            boolean isFavorite = (item.getExtraTag() & 4)
                    != 0;
            if (isFavorite) {
                current.changeAction(Action.ACTION_ID_KEYGUARD_NOT_LIKE,
                        Action.ACTION_ID_KEYGUARD_LIKE);
            } else {
                current.changeAction(Action.ACTION_ID_KEYGUARD_LIKE,
                        Action.ACTION_ID_KEYGUARD_NOT_LIKE);
            }
        } else {
            current.changeAction(Action.ACTION_ID_KEYGUARD_LIKE,
                    Action.ACTION_ID_KEYGUARD_NOT_LIKE);
            current.setActionEnable(false, Action.ACTION_ID_KEYGUARD_LIKE);
            current.setActionEnable(false, Action.ACTION_ID_KEYGUARD_NOT_LIKE);
        }
    }

    @Override
    protected boolean toggleBars() {
        // Details take priority: while they are shown a tap only closes them and leaves the bars
        // as they are; with no current photo nothing changes and false is returned.
        if (mCurrentPhoto == null) {
            return false;
        } else if (mIsShowDetails) {
            hideDetails();
        } else {
            if (mIsShowBars) {
                hideBars(false);
            } else {
                showBars();
            }
        }
        return true;
    }

    @Override
    protected void showBars(boolean isSetNavigationBar) {
        // Returns early when the bars are already shown, so repeated calls do not repeat the
        // window changes.
        if (mIsShowBars) {
            return;
        }
        mIsShowBars = true;
        updateExtraButton();

        // The status bar colour is read before processStatusBarInPort runs and is then given to
        // the navigation bar, so both bars share one colour.
        int bgColor = UIUtils.getStatusBarColor(mActivity.getWindow());
        UIUtils.processStatusBarInPort(mActivity);
        setNavigationFlag(false);
        UIUtils.setNavigationBarColor(mActivity.getWindow(), bgColor);
        setViewPagerBackgroundColor(true);
        if (mActionBar.getCurrentMode() instanceof DetailActionMode) {
            ((DetailActionMode) mActionBar.getCurrentMode()).setActionBarVisible(true,
                    true, true);
        }
        mActionBar.setActionBarVisible(true);
        mActionBar.setMenuVisible(true);
    }

    @Override
    protected void hideBars(boolean isSetNavigationBar) {
        if (!mIsShowBars) {
            return;
        }
        mIsShowBars = false;
        mActionBar.setActionBarVisible(false);
        // Pending message 1 is dropped once the bars are hidden, as in the other places that touch
        // mHandler.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
        UIUtils.hideStatusBar(mActivity);
        setNavigationFlag(true);
        UIUtils.setNavigationBarColor(mActivity.getWindow(), Color.TRANSPARENT);
        ActionBarStateBase baseMode = mActionBar.getCurrentMode();
        setViewPagerBackgroundColor(false);

        if (baseMode instanceof DetailActionMode) {
            mActionBar.hideHeadActionContainer();
            ((DetailActionMode) baseMode).setActionBarVisible(false, false, false);
            mActionBar.setActionPanelVisible(false);
            mActionBar.setMenuVisible(false);
        } else {
            mActionBar.setActionBarVisible(false);
        }
    }

    private void handleFavoriteAction(Action action, final Path path) {
        // KEYGUARD_LIKE makes the same changeAction call as a non-favourite item in
        // updateMenuOperations, and NOT_LIKE the same call as a favourite one, so the bar switches
        // before the menu executor runs.
        if (Action.KEYGUARD_LIKE.equalAction(action)) {
            mActionBar.getCurrentMode().changeAction(Action.ACTION_ID_KEYGUARD_LIKE,
                    Action.ACTION_ID_KEYGUARD_NOT_LIKE);
        } else {
            mActionBar.getCurrentMode().changeAction(Action.ACTION_ID_KEYGUARD_NOT_LIKE,
                    Action.ACTION_ID_KEYGUARD_LIKE);
            if (shouldShowToast()) {
                ContextedUtils.showToastQuickly(mActivity,
                        R.string.emui30_keyguard_cover_like_toast, Toast.LENGTH_SHORT);
            }
        }
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(path);
        // Passes two false flags instead of a confirm message and listener, unlike REMOVE.
        mMenuExecutor.onMenuClicked(action, null, false, false);
    }

    private boolean shouldShowToast() {
        if (KeyguardUtil.isSupportMgCopyright()) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        int showNum = 0;
        try {
            // If reading the count throws, it stays 0, so the hint is shown and the stored value
            // is replaced by 1.
            showNum = sp.getInt("key-show-like-toast-num", 0);
        } catch (Throwable e) {
            GalleryLog.d(TAG, "shouldShowToast error");
        }
        // The stored count allows three hints: values 0, 1 and 2 return true and store 1, 2 and 3;
        // once it reads 3 the method returns false and writes nothing. commit writes the
        // preference synchronously.
        if (showNum < 3) {
            sp.edit().putInt("key-show-like-toast-num", showNum + 1).commit();
            return true;
        } else {
            return false;
        }
    }

    private MenuExecutor.ProgressListener mConfirmDialogListener = new MenuExecutor.SimpleProgressListener() {
        @Override
        public void onConfirmDialogShown() {
            // Pending message 1 is dropped while the remove confirmation dialog is open.
            mHandler.removeMessages(1);
        }

        @Override
        public void onConfirmDialogDismissed(boolean confirmed) {
        }

        @Override
        public void onProgressExecuteSuccess(String filePath) {
            // Runs per removed file: the path is resolved through the data manager, and only a
            // KeyguardItem is reported.
            MediaObject obj = mActivity.getDataManager().getMediaObject(filePath).orElse(null);
            if (!(obj instanceof KeyguardItem)) {
                return;
            }
            int type = ((KeyguardItem) obj).getType();
            // Type 0 is reported as "UnlockMagazine" and any other type as "Local", giving for
            // example {RemoveMagazine:Local} under report id 48; Locale.ROOT keeps the format the
            // same whatever the device language.
            String typeString = type == 0 ? "UnlockMagazine"
                    : "Local";
            ReportToBigDataUtils.report(
                    48,
                    String.format(Locale.ROOT, "{RemoveMagazine:%s}", typeString));
        }
    };

    @Override
    public void onClick(View v) {
        if (!isExtraButtonEnable()) {
            return;
        }
        // Plugin mode starts only when the plugin manager consumes the click; an unhandled click
        // leaves the extra buttons active.
        if (mPluginManager.onEventsHappens(mCurrentPhoto, v)) {
            mHandler.removeMessages(1);
            mIsInPluginMode = true;
        }
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        return mActionBar;
    }

    @Override
    public void onLeavePluginMode(int requestCode, Intent data) {
        mIsInPluginMode = false;
        // Leaving plugin mode rebuilds the action bar through the inherited no-argument
        // createActionBar, because the plugin may have changed what the bar shows.
        createActionBar();
    }

    public void setNavigationFlag(boolean show) {
        Window win = mActivity.getWindow();
        final WindowManager.LayoutParams params = win.getAttributes();
        // true adds FLAG_TRANSLUCENT_NAVIGATION and false removes it; setAttributes writes the
        // changed flags back so the window uses them. Hidden bars pass true together with a
        // transparent navigation bar colour, and shown bars pass false.
        if (show) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        win.setAttributes(params);
    }
}
