/*
 * Handles the delete action for shared-photo albums. doAction reads the selection, source type,
 * media set and data loader from the action params. It packs them, with the album flags given at
 * construction, into a Bundle and asks the attached view to show the delete dialog. When the user
 * confirms, the view calls doDelete, which freezes the loader kept by the last doAction. setView
 * must run before doAction, or no dialog appears.
 */
package com.huawei.gallery.app.action.photosharedelete.presenter;

import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.action.photosharedelete.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.presenter.SimpleActionPresenter;

/**
 * PhotoShareDelete
 *
 */
public class PhotoShareDeletePresenter extends SimpleActionPresenter implements
        Contract.PhotoShareDeleteFeaturePresenter {
    private static final String TAG = LogTags.getAppTag("PhotoDownloadPresenter");
    /**
     * Set only when the view passed to setView implements the delete view interface; it stays null
     * otherwise, and doAction then shows nothing.
     */
    private Contract.PhotoShareDeleteActionView mDeleteActionView;
    /**
     * Kept from the most recent doAction so that doDelete, called later from the dialog, can reach
     * it.
     */
    private AlbumDataLoader mDataLoader;
    private boolean mIsSyncAlbum;
    private boolean mIsHicloudAlbum;

    public PhotoShareDeletePresenter(GalleryApp application, ActionManager actionManager,
            boolean isSyncAlbum, boolean isHicloudAlbum) {
        super(application, actionManager);
        mIsSyncAlbum = isSyncAlbum;
        mIsHicloudAlbum = isHicloudAlbum;
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (mView instanceof Contract.PhotoShareDeleteActionView) {
            mDeleteActionView = (Contract.PhotoShareDeleteActionView) mView;
        }
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        // A null params object is the only input rejected with false; missing entries are not
        // checked.
        if (params == null) {
            GalleryLog.error(TAG, "params is null");
            return false;
        }
        GalleryLog.debug(TAG, "doAction: PhotoShareDelete");
        mDataLoader = (AlbumDataLoader) params.get("aibumdataloader");
        SelectionManager selectionManager = (SelectionManager) params
                .get("selection-manager");
        // Unboxing throws NullPointerException if the source type entry is absent; the selection
        // manager and media set entries must also be present, since they are dereferenced below.
        int sourcetype = (Integer) params.get("photoshare-sourcetype");
        MediaSet mediaSet = (MediaSet) params.get("media-set-obj");

        Bundle bundle = new Bundle();
        bundle.putInt("key_recycle_selected_count", selectionManager.getSelectedCount());
        bundle.putInt("key_recycle_source_type", sourcetype);
        bundle.putBoolean("key_recycle_select_all", selectionManager.inSelectAllMode());
        // These fixed values mark the request as coming from an album list rather than the
        // single-photo page, and not as a video.
        bundle.putBoolean("key_recycle_is_photo_page", false);
        bundle.putBoolean("key_recycle_is_syncedalbum", mIsSyncAlbum);
        bundle.putBoolean("key_recycle_is_hicloudalbum", mIsHicloudAlbum);
        bundle.putBoolean("key_recycle_isVideo", false);
        bundle.putInt("key_recycle_album_type", mediaSet.getAlbumType());
        if (null != mDeleteActionView) {
            mDeleteActionView.showDeleteDialog(bundle);
        }
        // Returns true even when no view is attached and no dialog appeared.
        return true;
    }

    @Override
    public void doDelete() {
        // Does nothing if doAction has not run or its params carried no loader.
        if (mDataLoader != null) {
            mDataLoader.freeze();
            GalleryLog.debug(TAG, "doDelete");
        }
    }
}
