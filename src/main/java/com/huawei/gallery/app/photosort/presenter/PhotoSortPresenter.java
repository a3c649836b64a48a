/*
 * Presents the per-album sort choice. doAction records whether changes should be persisted and
 * asks the attached sort view to show its dialog, preselected with the current sort type. When the
 * dialog reports a selection, onSortTypeChanged maps it to a sort type, reports it, optionally
 * stores it in preferences under the album's path key, caches it, and re-sorts the data loader and
 * adapter. The cached mCurrentSortType links the two calls, and setView must attach a
 * PhotoSortActionView before doAction can show anything.
 */
package com.huawei.gallery.app.photosort.presenter;

import android.util.Pair;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.photosort.contract.Contract;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;

import java.util.Optional;

public class PhotoSortPresenter extends SimpleActionPresenter implements Contract.PhotoSortFeaturePresenter {
    private static final String TAG = LogTags.getAppTag(PhotoSortPresenter.class.getSimpleName());
    private static final int INVALID_VALUE = -1;

    private AlbumDataLoader mDataLoader;
    private GridAlbumDataAdapter mAdapter;
    private Contract.PhotoSortActionView mPhotoSortActionView;
    private MediaSet mMediaSet;
    private String mMediaSetPath;
    /**
     * Set on every doAction from its params; when false, selections change the current sort
     * without being written to preferences.
     */
    private boolean mIsNeedPersistence = true;
    /**
     * Stays INVALID_VALUE until the first doAction reads the stored type or a selection sets it.
     */
    private int mCurrentSortType = INVALID_VALUE;

    public PhotoSortPresenter(GalleryApp application, ActionManager actionManager, AlbumDataLoader dataLoader,
            GridAlbumDataAdapter adapter, MediaSet mediaSet) {
        super(application, actionManager);
        mDataLoader = dataLoader;
        mAdapter = adapter;
        mMediaSet = mediaSet;
        // The derived path is the preferences key for this album's sort type; mediaSet must be
        // non-null here.
        mMediaSetPath = AlbumCoverUtils.getAlbumCoverPath(mediaSet, mediaSet.getPath().toString());
    }

    @Override
    public void onSortTypeChanged(Pair<Integer, Integer> lastSelectedInfo, int selectedIndex, boolean isBackToDefault) {
        if (lastSelectedInfo == null) {
            GalleryLog.error(TAG, "lastSelectedInfo is null");
            return;
        }
        // Media sets that are not GalleryMediaSetBase fall back to sort type 0.
        int defaultSortType = mMediaSet instanceof GalleryMediaSetBase
                ? ((GalleryMediaSetBase) mMediaSet).getDefaultSortType() : 0;
        int listIndex = PhotoSortUtils.SortType.getListIndex(defaultSortType);
        // Back to default is ignored when the last selection already sits on the default's list
        // row with the down arrow. For example, default 0 gives row 0, so a last selection of (0,
        // 0) returns without reporting or storing.
        if (isBackToDefault && lastSelectedInfo.first == listIndex && lastSelectedInfo.second == 0) {
            return;
        }

        int sortType;
        if (isBackToDefault) {
            ReportToBigDataUtils.report(605);
            sortType = defaultSortType;
        } else {
            sortType = PhotoSortUtils.getCurrentSortType(lastSelectedInfo, selectedIndex);
            PhotoSortUtils.reportSortType(sortType);
        }
        if (mIsNeedPersistence) {
            PhotoSortUtils.setAlbumSortType(mView.getActivity(), mMediaSetPath, sortType);
        }
        mCurrentSortType = sortType;

        GalleryLog.info(TAG, "onSelectChanged:sortType = " + sortType);
        // Only a CommonAlbumDataLoader is re-sorted; for other loaders the new type is still
        // cached and stored, but the grid is not updated.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            ((CommonAlbumDataLoader) mDataLoader).setDataSortType(sortType);
            mAdapter.updateSortType(sortType, true);
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (mView instanceof Contract.PhotoSortActionView) {
            mPhotoSortActionView = (Contract.PhotoSortActionView) mView;
        }
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (params == null) {
            GalleryLog.error(TAG, "params is null");
            return false;
        }
        // params must carry a Boolean under this key.
        mIsNeedPersistence = (boolean) params.get("is-need-persistence");
        Optional.ofNullable(mPhotoSortActionView).ifPresent(photoSortActionView -> {
            // The first call loads the stored type, falling back to the media set's default, and
            // later calls reuse the cached value.
            if (mCurrentSortType == INVALID_VALUE) {
                int defaultSortType = mMediaSet instanceof GalleryMediaSetBase
                        ? ((GalleryMediaSetBase)mMediaSet).getDefaultSortType() : 0;
                mCurrentSortType = PhotoSortUtils.getAlbumSortType(mView.getActivity(), mMediaSetPath, defaultSortType);
            }
            photoSortActionView.showSortDialog(mCurrentSortType);
        });
        ReportToBigDataUtils.report(5004);
        return true;
    }
}
