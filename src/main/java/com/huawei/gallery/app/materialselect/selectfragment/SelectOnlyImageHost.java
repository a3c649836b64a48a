/*
 * Opens the image picker for the select screen: jumpToAlbumPicker reads flags from the inherited
 * mData bundle, builds a media path and starts GalleryPickerActivity for a result, with
 * distribution turned off.
 */
package com.huawei.gallery.app.materialselect.selectfragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.picker.GalleryPickerActivity;

/**
 * 选择仅限图片逻辑
 * Select only image logic implementation
 *
 */
public class SelectOnlyImageHost extends SelectSlotAlbumHost {
    private static final String TAG = LogTags.getAppTag("SelectPhotoFragment");

    @Override
    protected void jumpToAlbumPicker() {
        FragmentActivity activity = getActivity();
        // Without an activity or mData the jump is dropped with only a debug log, since both are
        // needed to build and start the intent.
        if (activity == null) {
            GalleryLog.debug(TAG, "jumpToAlbumPicker : activity is null");
            return;
        }
        if (mData == null) {
            GalleryLog.debug(TAG, "jumpToAlbumPicker : mData is null");
            return;
        }

        // The media type passed to DataManager switches from 8 to 12 when the caller asked for
        // local-only content.
        int mediaType = 8;
        boolean isLocalOnly = mData.getBoolean(Intent.EXTRA_LOCAL_ONLY, false);
        if (isLocalOnly) {
            mediaType = 12;
        }

        Bundle extras = new Bundle();
        // Virtual albums stay in the path unless the caller sets this flag to false.
        boolean isSupportVirtual = mData.getBoolean("get-album-include-virtual", true);
        extras.putString("media-path",
                isSupportVirtual ? DataManager.getAllSeletionPath(mediaType)
                : DataManager.getAllSeletNoVirtualPath(mediaType));
        extras.putBoolean(SelectUtils.IS_SUPPORT_DISTRIBUTE, false);
        extras.putBoolean(SelectUtils.IS_NEED_SHOW_STATUS_BAR_IN_LAND, mIsNeedShowStatusBarInLand);

        Intent intent = new Intent(activity, GalleryPickerActivity.class);
        intent.putExtras(extras);
        // Started through the activity, so the result is delivered to the activity's
        // onActivityResult with request code GALLERY_PICKER_CODE.
        activity.startActivityForResult(intent, SelectUtils.GALLERY_PICKER_CODE);
    }

}
