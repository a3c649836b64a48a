/*
 * Shows the data-sync album list, in which each album row carries a switch, on top of the
 * hidden-album list fragment. initData keeps the launch bundle and resolves the media set.
 * createDataAdapter passes that bundle and a tips listener to the upload adapter, and a tap on a
 * row flips that row's switch. While the fragment is resumed, BucketHelper excludes the camera
 * path and the hidden-album folder and uses non-common album titles; onPause restores both.
 * Status-bar visibility and top padding depend on whether system settings opened the screen, the
 * device shape, the orientation and multi-window mode.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Switch;

import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.rights.DataSyncTipsActivity;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class ListSetAlbumUploadFragment extends ListSetAlbumHiddenFragment {

    private static final String TAG = LogTags.getAppTag(ListSetAlbumUploadFragment.class.getSimpleName());

    private Bundle mData;

    /**
     * True when the launch bundle carries "key-from-sys-settings"; it switches setWindowPadding to
     * the tablet-or-portrait rule.
     */
    private boolean mIsFromSysSettings;

    /**
     * The adapter calls this with the index of the tapped tip; it opens the data-sync tips screen
     * through a call that catches security exceptions, then reports which tip was clicked.
     */
    private ListSetAlbumUploadDataAdapter.BubbleTipsListener mTipsListener = tipsIndex -> {
        Intent intent = new Intent(mContext, DataSyncTipsActivity.class);
        GalleryUtils.startActivityCatchSecurityEx(getActivity(), intent);
        ReportToBigDataUtils.reportClickLearnAboutSync(tipsIndex);
    };

    @Override
    protected int getTitle() {
        return R.string.mecloud_gallery_data_sync;
    }

    @Override
    protected void initData(Bundle data) {
        // With no bundle, mData stays null and mMediaSet keeps its earlier value, and
        // createDataAdapter later hands that null bundle to the adapter.
        if (data == null) {
            GalleryLog.error(TAG, "data is null");
            return;
        }
        mData = data;
        DataManager dataManager = getGalleryContext().getDataManager();
        // Uses the "media-path" extra when present, otherwise the data manager's top set path for
        // the given flag; a path that does not resolve leaves mMediaSet null.
        mMediaSet = dataManager.getMediaSet(data.getString(
                "media-path", dataManager.getTopSetPath(67108864))).orElse(null);
        mIsFromSysSettings = data.getBoolean("key-from-sys-settings", false);
    }

    @Override
    protected void initMenus() {
        // The menu array is set only when HdcUtils.isSmartStoreBind() is true; otherwise mMenus
        // keeps whatever the parent assigned.
        if (!HdcUtils.isSmartStoreBind()) {
            return;
        }
        mMenus = new Action[] { Action.NONE, Action.LINK_TO_SMART_LIFE };
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "id = " + action);
        switch (action) {
            case LINK_TO_SMART_LIFE: {
                HdcUtils.jumpToHomeStorage(getActivity(), "0x04");
                ReportToBigDataUtils.reportClickHdcSetting();
                break;
            }
            // Every other action, including the NONE placeholder, is ignored.
            default:
        }
    }

    @Override
    protected ListSetAlbumHiddenDataAdapter createDataAdapter() {
        return new ListSetAlbumUploadDataAdapter(getActivity(),
                mAlbumSetDataLoader, mAlbumSetList, mData, mTipsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so the exclusion holds while this list is shown; onPause clears
        // it with an empty id and restores common titles, so the two calls must stay paired.
        BucketHelper.setExcludeBucketId(
                ConstantUtils.CAMERA_PATH, "/Pictures/hiddenAlbum");
        BucketHelper.setCommonAlbumTitle(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BucketHelper.setExcludeBucketId("");
        BucketHelper.setCommonAlbumTitle(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        // Functional (virtual) album rows hold their toggle under switchSyncButton and normal
        // albums under switchButton; flipping the found switch makes a tap anywhere on the row act
        // like a tap on the switch.
        Switch switchView = mAlbumSetDataLoader.getMediaSet(position) instanceof VirtualFunctionalAlbum
                ? (Switch) view.findViewById(R.id.switchSyncButton) : (Switch) view.findViewById(R.id.switchButton);
        switchView.setChecked(!switchView.isChecked());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the status-bar and padding rules after a rotation or a window-size change.
        setWindowPadding(mRequestedFeature);
    }

    @Override
    protected void setWindowPadding(int requestedFeature, View layoutView, int spaceFeature) {
        super.setWindowPadding(requestedFeature, layoutView, spaceFeature);
        // When system settings opened the screen, the status bar shows on tablets or in portrait;
        // otherwise it shows only in portrait outside multi-window mode. In every other case the
        // bar is hidden and the top padding leaves out its height.
        if (mIsFromSysSettings) {
            // 系统设置跳转时，平板或者竖屏的时候，状态栏不隐藏
            if (ProductShape.isTabletProduct(getContext()) || LayoutHelper.isPort()) {
                UIUtils.showStatusBar(getActivity());
                adjustPaddingTop(layoutView, true);
            } else {
                UIUtils.hideStatusBar(getActivity());
                adjustPaddingTop(layoutView, false);
            }
        } else {
            if (LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
                UIUtils.showStatusBar(getActivity());
                adjustPaddingTop(layoutView, true);
            } else {
                UIUtils.hideStatusBar(getActivity());
                adjustPaddingTop(layoutView, false);
            }
        }
    }

    private void adjustPaddingTop(View layoutView, boolean isStatus) {
        Context context = getContext();
        if (context == null || layoutView == null) {
            return;
        }
        int actionBarHeight = UIUtils.getActionBarHeight(context);
        int paddingLeft = layoutView.getPaddingLeft();
        int paddingRight = layoutView.getPaddingRight();
        int paddingBottom = layoutView.getPaddingBottom();
        // The old top padding is discarded: the top becomes the action-bar height, plus the
        // status-bar height when the bar is shown, so a 56 px action bar and a 24 px status bar
        // give 80 px; left, right and bottom padding are kept.
        int paddingTop = actionBarHeight;
        if (isStatus) {
            paddingTop += UIUtils.getStatusBarHeight(context);
        }
        layoutView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
