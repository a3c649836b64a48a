/*
 * Shows the sort dialog in the given activity and forwards its selections to the presenter.
 * showSortDialog converts the stored sort type into the dialog's (list row, arrow) preselection,
 * builds a new SortDialog from string-array resources, and wires its listener to
 * onSortTypeChanged. setPresenter must have attached a PhotoSortPresenter, or selections are
 * dropped.
 */
package com.huawei.gallery.app.photosort.view;

import android.app.Activity;
import android.util.Pair;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.SortDialog;
import com.huawei.gallery.app.photosort.contract.Contract;
import com.huawei.gallery.app.photosort.presenter.PhotoSortPresenter;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.photos.R;

import java.util.Arrays;
import java.util.Optional;

public class PhotoSortView implements Contract.PhotoSortActionView {
    private static final String TAG = LogTags.getAppTag(PhotoSortView.class.getSimpleName());
    /**
     * Receives dialog selections; it is package-private and stays null until setPresenter accepts
     * a PhotoSortPresenter.
     */
    Contract.PhotoSortFeaturePresenter mPresenter;
    private Activity mActivity;
    private SortDialog mSortDialog;

    public PhotoSortView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void dismissSortDialog() {
        // Only the most recently shown dialog is referenced, and nothing happens if none has been
        // shown.
        Optional.ofNullable(mSortDialog).ifPresent(sortDialog -> sortDialog.dismissDialog());
    }

    @Override
    public void showSortDialog(int sortType) {
        // No dialog is built for a missing or finishing activity, so mSortDialog keeps its
        // previous value.
        if (mActivity == null || mActivity.isFinishing()) {
            GalleryLog.error(TAG, "isFinishing");
            return;
        }
        String[] itemData = mActivity.getResources().getStringArray(R.array.album_photo_sort_dialog_choice_items);
        String[] arrowData = mActivity.getResources().getStringArray(R.array.album_photo_sort_dialog_arrow);
        int listIndex = PhotoSortUtils.SortType.getListIndex(sortType);
        int arrowDirection = PhotoSortUtils.SortType.getArrowDirection(sortType);

        String titleName =  mActivity.getString(R.string.album_sort_type);
        String defaultName = mActivity.getString(R.string.album_photo_sort_dialog_item_back_to_default);
        SortDialog.PhotoSortDialogParam param = new SortDialog.PhotoSortDialogParam(titleName, defaultName,
                Arrays.asList(itemData), Arrays.asList(arrowData));
        // Each call replaces mSortDialog with a fresh dialog.
        mSortDialog = new SortDialog(mActivity, param, new SortDialog.PhotoSortDialogListener() {
            @Override
            public void onSelectChanged(Pair<Integer, Integer> selectInfo, int selectedIndex, boolean isBackToDefault) {
                Optional.ofNullable(mPresenter)
                        .ifPresent(presenter -> presenter.onSortTypeChanged(selectInfo, selectedIndex, isBackToDefault));
            }
        });
        // For sort type 3, the dialog opens on row 1 with UP_ARROW.
        mSortDialog.show(new Pair<>(listIndex, arrowDirection));
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        // Other presenter types are ignored, which leaves any earlier presenter in place.
        if (presenter instanceof PhotoSortPresenter) {
            mPresenter = (Contract.PhotoSortFeaturePresenter) presenter;
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }
}
