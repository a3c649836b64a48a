/*
 * Shows the privacy-card album as a grid in which items can be selected and passed to the hide
 * dialog. onCreate builds the grid adapter when the loader is a CommonAlbumDataLoader and sets the
 * privacy scene. onOperationComputed and updateMenu supply the select-all and hide-card actions in
 * selection mode. Outside selection mode the bar shows only placeholder NONE actions.
 * onItemSelected handles HIDDENCARD here and passes every other action to SlotAlbumHost.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;

public class HiddenPrivacyCardHost extends SlotAlbumHost {

    private static final int MENU_LENGTH = 4;

    private static final String TAG = LogTags.getAppTag(HiddenPrivacyCardHost.class.getSimpleName());

    /**
     * The selection menu holds select-all and the hide-card action handled in onItemSelected.
     */
    private final Action[] mSelectMenus = new Action[] {
            Action.ALL,
            Action.HIDDENCARD
    };
    /**
     * Both entries are NONE, so the bar outside selection mode shows a title without working
     * actions.
     */
    private final Action[] mDefaultUnSelectMenus = new Action[] {
            Action.NONE,
            Action.NONE
    };

    @Override
    public void onCreate(final Bundle data) {
        GalleryLog.debug(TAG, "onCreate");
        super.onCreate(data);
        // As in HiddenAlbumHost, the adapter exists only for a CommonAlbumDataLoader, because its
        // constructor takes that type.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            GalleryLog.debug(TAG, "mDataLoader is true");
            mDataAdapter = new GridAlbumDataAdapter(mActivity, mSelectionManager, (CommonAlbumDataLoader) mDataLoader);
            mDataAdapter.setOnItemClickListener(this);
            mDataAdapter.setGridAlbumItemClickListener(this);
        } else {
            GalleryLog.debug(TAG, "mDataLoader is not instanceof CommonAlbumDataLoader");
        }
        mScene = Scene.PRIVACY_ALBUM_SET;
    }

    @Override
    public void onOperationComputed(final long supportedOperation) {
        // The operation mask is ignored; only the selection state picks the menu array.
        if (this.mSelectionManager.inSelectionMode()) {
            this.mMenus = this.mSelectMenus;
        } else {
            this.mMenus = this.mDefaultUnSelectMenus;
        }
    }

    @Override
    protected void createUnSelectedActionMode() {
        // If merge-card mode cannot be entered, the bar is left unchanged and the method returns.
        final MergeCardActionMode mergeCardActionMode =
                getGalleryActionBar().enterMergeCardActionMode(false).orElse(null);
        if (mergeCardActionMode == null) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mergeCardActionMode.setTitle(mMediaSet.getName());
        // Passes one less than the array length, which is 1 here.
        mergeCardActionMode.setMenu(mDefaultUnSelectMenus.length - 1, mDefaultUnSelectMenus);
        mergeCardActionMode.show();
    }

    @Override
    protected void updateMenu(final SelectionMode selectMode) {
        if (selectMode == null) {
            GalleryLog.debug(TAG, "HiddenPrivacyCardHost updateMenu null");
            return;
        }
        // Math.min(4, 2) gives 2, so both ALL and HIDDENCARD are shown.
        selectMode.setMenu(Math.min(4, mSelectMenus.length), this.mSelectMenus);
    }

    @Override
    public boolean onItemSelected(final Action action) {
        switch (action) {
            case HIDDENCARD:
                GalleryLog.debug(TAG, "want hidden card file");
                // Opens the hide dialog for the current filter type with no extra callback, then
                // asks the adapter to redraw; returning true marks the action as handled.
                mActionHelper.createHideDialog(mFilterType, null);
                mDataAdapter.notifyDataSetChanged();
                return true;
            default:
                return super.onItemSelected(action);
        }
    }
}
