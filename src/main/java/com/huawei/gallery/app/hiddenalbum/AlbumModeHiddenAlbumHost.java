/*
 * Action-bar handling for a single hidden album. When nothing is selected it shows the album name
 * and an unhide action. Choosing unhide puts the selection manager into inverse mode, runs the
 * recovery with the shared progress listener and refreshes the adapter. Any other action goes to
 * the parent host.
 */
package com.huawei.gallery.app.hiddenalbum;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.app.TipsBubbleHelper;

public class AlbumModeHiddenAlbumHost extends HiddenAlbumHost {
    private static final String TAG = LogTags.getAppTag("AlbumModeHiddenAlbumHost");

    /**
     * With these two entries, setMenu receives 1 as its first argument.
     */
    private final Action[] mDefaultUnSelectMenus = {Action.NONE, Action.UNHIDDEN_ALBUM };

    @Override
    protected void createUnSelectedActionMode() {
        // Returns early, showing no menu, if the action bar cannot enter merge-card mode.
        MergeCardActionMode mode = getGalleryActionBar().enterMergeCardActionMode(false)
                .orElse(null);
        if (null == mode) {
            GalleryLog.error(TAG, "mode is null");
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mode.setTitle(mMediaSet.getName());
        mode.setMenu(mDefaultUnSelectMenus.length - 1, mDefaultUnSelectMenus);
        mode.show();
        TipsBubbleHelper.showInHiddenAlbum(getGalleryContext(), mode);
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.info(TAG, "action item click action = " + action);
        // If mSelectionManager is null, the unhide action falls through to the parent handler.
        if (action == Action.UNHIDDEN_ALBUM && mSelectionManager != null) {
            mSelectionManager.setInverse(true);
            GalleryLog.debug(TAG, "want unHide file");
            ReportToBigDataUtils.report(457);
            hiddenRecovery(mHideAlbumProgressListener);
            // Refreshes the grid right after the recovery call returns.
            mDataAdapter.notifyDataSetChanged();
        }  else {
            super.onActionItemClicked(action);
        }
    }
}
