/*
 * Timeline view of a photo-share album, built on the generic album timeline host. Each time the
 * media set is updated, it classifies that set into a source type. That type drives the selection
 * menus, the menu count, and whether delete opens a dialog instead of running with parameters.
 * Besides the hide-date view switch, onCreate registers delete and move actions with the action
 * manager. The delete and view-switch suppliers read fields only when the action runs.
 */
package com.huawei.gallery.app;

import android.os.Bundle;

import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.app.action.modeswitch.presenter.ViewSwitchPresenter;
import com.huawei.gallery.app.action.photosharedelete.presenter.PhotoShareDeletePresenter;
import com.huawei.gallery.app.action.photosharedelete.view.PhotoShareDeleteView;
import com.huawei.gallery.app.action.photosharemove.presenter.PhotoShareMovePresenter;
import com.huawei.gallery.app.action.photosharemove.view.PhotoShareMoveView;
import com.huawei.gallery.app.menus.PhotoShareAlbumMenusHelper;
import com.huawei.gallery.app.timebucket.TimeBucketHelper;

import java.util.Optional;

public class PhotoShareAlbumTimelineHost extends SlotAlbumTimelineHost {
    private static final String TAG = LogTags.getAppTag("PhotoShareAlbumTimelineHost");
    private static final int DEFAULT_SELECTION_MENU_NUM = 5;
    private static final Action[] DEFAULT_UNSELECT_MENUS_HIDE_DATE = new Action[]{Action.NONE, Action.GRID_HIDE_DATE};

    /**
     * Result of DataSourceTypeUtils.identifySourceType for the current media set; stays 0 until
     * updateMediaSet() runs.
     */
    private int mSourceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A starting menu that refreshMenus() replaces whenever the helper returns a menu for the
        // source type.
        mMenus = HWPARTNER_ALBUM_CREATE_MENU;
        addOtherAction();
    }

    @Override
    public void updateMediaSet() {
        super.updateMediaSet();
        mSourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        // Source type 22 is the only type that marks video playback as supported in the shared
        // data.
        if (mSourceType == 22 && mData != null) {
            mData.putBoolean("key_is_support_play_video", true);
        }
    }

    @Override
    protected void createUnSelectedActionMode() {
        MergeCardActionMode mergeCardActionMode = mActionBar.enterMergeCardActionMode(false).orElse(null);
        // Without a merge-card action mode there is no toolbar to fill, so nothing is shown.
        if (mergeCardActionMode == null) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mergeCardActionMode.setMenu(1, DEFAULT_UNSELECT_MENUS_HIDE_DATE);
        mergeCardActionMode.setTitle(mMediaSet.getName());
        mergeCardActionMode.show();
    }

    @Override
    protected void addAction() {
        mActionManager.support(Action.GRID_HIDE_DATE, new ViewSwitchPresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, mActivity, 0, mMediaSet),
                null, () -> {
                    ActionManager.Params params = mActionManager.params();
                    params.with("view-mode-switch-listener", mViewModeSwitchListener);
                    // The view switch receives the host's view-mode listener, with sorting turned
                    // off.
                    params.with("is-support-sort", false);
                    return Optional.ofNullable(params);
                });
        GalleryLog.debug(TAG, "addAction");
    }

    private void addOtherAction() {
        mActionManager.support(Action.PHOTOSHARE_DELETE, new PhotoShareDeletePresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, isSyncAlbum(), isHicloudAlbum()),
                new PhotoShareDeleteView(getActivity()), () -> {
                    // Types 12, 19, 20 and 22 open the delete dialog and give the presenter an
                    // empty Optional; any other type passes the selection, media set, type and
                    // data loader.
                    boolean isNoLocalFile = mSourceType == 12
                            || mSourceType == 19
                            || mSourceType == 20;
                    if (isNoLocalFile || mSourceType == 22) {
                        prepareShowDeleteDialog();
                        return Optional.empty();
                    }
                    ActionManager.Params params = mActionManager.params();
                    params.with("selection-manager", mSelectionManager);
                    params.with("media-set-obj", mMediaSet);
                    params.with("photoshare-sourcetype", mSourceType);
                    params.with("aibumdataloader", mDataLoader);
                    return Optional.of(params);
                });
        // The move view receives mSourceType as it stands at registration in onCreate, so a later
        // updateMediaSet() does not change the value it was given.
        mActionManager.support(Action.PHOTOSHARE_MOVE, new PhotoShareMovePresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, mSelectionManager, mMediaSet),
                new PhotoShareMoveView(mActivity, mSourceType));
        GalleryLog.debug(TAG, "addOtherAction");
    }

    @Override
    protected void onInflateMenu() {
        refreshMenus();
    }

    @Override
    protected void enterSelectionMode() {
        // Menus are rebuilt from the current source type before the base class enters selection
        // mode.
        refreshMenus();
        super.enterSelectionMode();
    }

    private void refreshMenus() {
        // Type 22 forces the count to DEFAULT_SELECTION_MENU_NUM; other types keep the current
        // count.
        mDefaultMenuItemCount = mSourceType == 22
                ? DEFAULT_SELECTION_MENU_NUM : mDefaultMenuItemCount;
        Action[] menu = PhotoShareAlbumMenusHelper.createMenus(mActionBar, mSourceType).orElse(null);
        // An empty helper result keeps the previous menu rather than clearing it.
        mMenus = menu == null ? mMenus : menu;
        GalleryLog.debug(TAG, "refreshMenus");
    }

    @Override
    protected void updateMenu(SelectionMode optionMode) {
        // The selection toolbar is sized with the fixed count of five, independent of
        // mDefaultMenuItemCount.
        TimeBucketHelper.updateMenu(optionMode, DEFAULT_SELECTION_MENU_NUM, mMenus);
    }

    @Override
    public void onOperationComputed(long result) {
    }
}
