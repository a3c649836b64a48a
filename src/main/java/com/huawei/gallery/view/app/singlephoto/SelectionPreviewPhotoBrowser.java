package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.ChooseAlbumCoverHost;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.contracts.PhotoBrowserContract;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The photo browser opened from a grid that is in selection mode. It keeps the selection bar: the
 * title counts the selected items (in an ordered picker it gives the current photo's place in the
 * selection order), back leaves the preview, and the right action selects or deselects the photo
 * shown; in a single pick it is OK, which picks the photo shown for the screen that asked. The
 * hosts hand it their own selection manager through createSelectionManager, so a choice made here
 * is the grid's choice.
 */
public class SelectionPreviewPhotoBrowser extends AbsPhotoBrowser {
    private static final String TAG = LogTags.getAppTag("SelectionPreviewPhotoBrowser");

    private final AbstractGalleryFragment mFragment;

    private boolean mIsOrderedSelectPicker;

    public SelectionPreviewPhotoBrowser(AbstractGalleryFragment fragment, AbstractGalleryActivity activity,
            PhotoBrowserContract.Model model, ViewGroup root) {
        super(activity, model, root);
        mFragment = fragment;
    }

    /**
     * In an ordered picker the items are handed on in the order they were selected.
     */
    public void setIsOrderedSelectPicker(boolean isOrderedSelectPicker) {
        mIsOrderedSelectPicker = isOrderedSelectPicker;
    }

    @Override
    public void createActionBar(boolean isAnimate) {
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.TRANSPARENT);
        if (mFragment != null) {
            mFragment.requestFeature(getFeatureFlag(), isAnimate);
        } else {
            mActivity.requestFeature(getFeatureFlag());
        }
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
        SelectionMode mode = mActionBar.enterSelectionMode(false).orElse(null);
        if (mode == null) {
            return;
        }
        updateSelectionMode(mode);
        mode.show();
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (action == Action.BACK) {
            onBackPressed();
            return;
        }
        if (action == Action.ALL || action == Action.DEALL) {
            toggleCurrentPhoto();
            return;
        }
        if (action == Action.OK && mCurrentPhoto != null) {
            pickCurrentPhoto();
            return;
        }
        GalleryLog.debug(TAG, "action not handled in preview: " + action);
    }

    @Override
    public void onPhotoChanged(int index) {
        super.onPhotoChanged(index);
        refreshSelectionMode();
    }

    /**
     * Selects the photo shown if it is not selected, otherwise deselects it.
     */
    private void toggleCurrentPhoto() {
        MediaItem item = mCurrentPhoto;
        if (item == null || mSelectionManager == null) {
            return;
        }
        Path path = item.getPath();
        if (!mSelectionManager.inSelectionMode()) {
            mSelectionManager.enterSelectionMode();
        }
        mSelectionManager.toggle(path);
        refreshSelectionMode();
    }

    /**
     * Hands the photo shown back as the pick: through the picker screen's own result (its model),
     * else through the album screen's OK; the cover chooser closes with the photo's path as its
     * result's "media-path".
     */
    private void pickCurrentPhoto() {
        ArrayList<Path> picked = new ArrayList<>(Collections.singletonList(mCurrentPhoto.getPath()));
        if (mActivity instanceof BaseSelectActivity) {
            ((BaseSelectActivity) mActivity).doDataProcessAndSetResult(picked);
        } else if (mFragment instanceof SlotAlbumHost) {
            ((SlotAlbumHost) mFragment).processOkClick(picked);
        } else if (mFragment instanceof ChooseAlbumCoverHost) {
            mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("media-path", picked.get(0).toString()));
            Utils.safeFinishActivity(mActivity);
        }
    }

    private void refreshSelectionMode() {
        if (mActionBar == null || !(mActionBar.getCurrentMode() instanceof SelectionMode)) {
            return;
        }
        updateSelectionMode((SelectionMode) mActionBar.getCurrentMode());
    }

    /**
     * Back on the left; on the right, deselect for a selected photo and select for another one.
     */
    private void updateSelectionMode(SelectionMode mode) {
        if (mSelectionManager != null && mSelectionManager.inSingleMode()) {
            mode.setBothAction(Action.BACK, Action.OK);
            mode.setCount(null);
            return;
        }
        boolean isSelected = mCurrentPhoto != null && mSelectionManager != null
                && mSelectionManager.isItemSelected(mCurrentPhoto.getPath());
        mode.setBothAction(Action.BACK, isSelected ? Action.DEALL : Action.ALL);
        int count = mSelectionManager == null ? 0 : mSelectionManager.getSelectedCount();
        if (mIsOrderedSelectPicker && isSelected) {
            count = mSelectionManager.getSelectedPosition(mCurrentPhoto.getPath());
        }
        mode.setCount(count);
    }
}
