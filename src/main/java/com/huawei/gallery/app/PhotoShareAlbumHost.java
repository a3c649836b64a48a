package com.huawei.gallery.app;

import android.os.Bundle;

import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.app.action.photosharedelete.presenter.PhotoShareDeletePresenter;
import com.huawei.gallery.app.action.photosharedelete.view.PhotoShareDeleteView;
import com.huawei.gallery.app.action.photosharemove.presenter.PhotoShareMovePresenter;
import com.huawei.gallery.app.action.photosharemove.view.PhotoShareMoveView;
import com.huawei.gallery.app.menus.PhotoShareAlbumMenusHelper;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * Grid view of a photo share album (PhotoShareAlbumActivity, view mode 0); its timeline view is
 * PhotoShareAlbumTimelineHost. As there, its menus and its delete follow the album's source type,
 * and the bar switches to the timeline.
 */
public class PhotoShareAlbumHost extends SlotAlbumHost {
    private static final String TAG = LogTags.getAppTag("PhotoShareAlbumHost");
    private static final int DEFAULT_SELECTION_MENU_NUM = 5;
    private static final int SOURCE_TYPE_CLOUD_VIDEO = 22;
    private static final Action[] DEFAULT_UNSELECT_MENUS_SHOW_DATE = new Action[]{Action.NONE, Action.GRID_SHOW_DATE};

    private int mSourceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addOtherAction();
    }

    @Override
    public void updateMediaSet() {
        super.updateMediaSet();
        // Type 22 albums also play their videos.
        mSourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        if (mSourceType == SOURCE_TYPE_CLOUD_VIDEO && mData != null) {
            mData.putBoolean("key_is_support_play_video", true);
        }
    }

    /**
     * A photo share album may always show its dates (the timeline), except on a TV.
     */
    @Override
    protected boolean isAlbumSupportViewModeSwitch() {
        return !ProductShape.isHomeVision();
    }

    @Override
    protected void createUnSelectedActionMode() {
        MergeCardActionMode mode = mActionBar.enterMergeCardActionMode(false).orElse(null);
        if (mode == null) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mode.setBothAction(Action.BACK, Action.NONE);
        mode.setMenu(1, DEFAULT_UNSELECT_MENUS_SHOW_DATE);
        if (mMediaSet != null) {
            mode.setTitle(mMediaSet.getName());
        }
        mode.show();
    }

    private void addOtherAction() {
        mActionManager.support(Action.PHOTOSHARE_DELETE, new PhotoShareDeletePresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, isSyncAlbum(), isHicloudAlbum()),
                new PhotoShareDeleteView(getActivity()), () -> {
                    // Items without a local file (types 12, 19, 20) and cloud videos (22) ask first.
                    boolean isNoLocalFile = mSourceType == 12 || mSourceType == 19 || mSourceType == 20;
                    if (isNoLocalFile || mSourceType == SOURCE_TYPE_CLOUD_VIDEO) {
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
        // The source type may be known only now: the menus follow it.
        refreshMenus();
        super.enterSelectionMode();
    }

    private void refreshMenus() {
        mDefaultMenuItemCount = mSourceType == SOURCE_TYPE_CLOUD_VIDEO
                ? DEFAULT_SELECTION_MENU_NUM : mDefaultMenuItemCount;
        Action[] menu = PhotoShareAlbumMenusHelper.createMenus(mActionBar, mSourceType).orElse(null);
        mMenus = menu == null ? mMenus : menu;
    }

    /**
     * The menus follow the source type, not the operations of the selected items.
     */
    @Override
    public void onOperationComputed(long opSupported) {
    }
}
