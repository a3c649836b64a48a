/*
 * Switches an album between grid and timeline display when its action runs. doAction first resets
 * the sort type if the params allow sorting. It then updates the album's own view mode, saves the
 * mode per album path in shared preferences, notifies any switch listener passed in the params and
 * reports the new mode. The target mode is fixed at construction, so a given instance always
 * switches to the same mode.
 */
package com.huawei.gallery.app.action.modeswitch.presenter;

import android.app.Activity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.action.modeswitch.ViewModeConstants;
import com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.data.AlbumViewMode;
import com.huawei.gallery.presenter.SimpleActionPresenter;

public class ViewSwitchPresenter extends SimpleActionPresenter {
    private static final String TAG = LogTags.getAppTag(ViewSwitchPresenter.class.getSimpleName());
    /**
     * Compared only against ViewModeConstants.TIME_LINE_MODE; any other value takes the path that
     * looks up the saved sort type.
     */
    private int mNextViewMode;
    private MediaSet mMediaSet;
    private Activity mActivity;

    public ViewSwitchPresenter(GalleryApp galleryApp, ActionManager actionMgr, Activity activity,
            int nextViewMode, MediaSet mediaSet) {
        super(galleryApp, actionMgr);
        mNextViewMode = nextViewMode;
        mMediaSet = mediaSet;
        mActivity = activity;
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (params == null) {
            GalleryLog.error(TAG, "ViewSwitch");
            return false;
        }
        GalleryLog.debug(TAG, "ViewSwitch");
        // The params must carry a Boolean under this key, because the value is unboxed directly.
        boolean supportSort = (Boolean) params.get("is-support-sort");
        // This path string keys both the per-album sort lookup and the saved view mode.
        String albumPath = mMediaSet.getPath().toString();
        // reset sort type
        if (supportSort && mMediaSet instanceof GalleryMediaSetBase) {
            // Timeline mode forces sort type 0; any other mode looks up the album's sort type by
            // path and passes the album's default sort type.
            if (mNextViewMode == ViewModeConstants.TIME_LINE_MODE) {
                ((GalleryMediaSetBase) mMediaSet).setDataSortType(
                        0, true);
            } else {
                int defaultSortType = ((GalleryMediaSetBase) mMediaSet).getDefaultSortType();
                int sortAlbumFlag = PhotoSortUtils.getAlbumSortType(mActivity, albumPath,
                        defaultSortType);
                ((GalleryMediaSetBase) mMediaSet).setDataSortType(sortAlbumFlag, true);
            }
            GalleryLog.debug(TAG, "update sort type. mNextViewMode = " + mNextViewMode);
        }
        // update view mode
        if (mMediaSet instanceof AlbumViewMode) {
            ((AlbumViewMode) mMediaSet).updateViewMode(mNextViewMode);
            GalleryLog.debug(TAG, "updateViewMode ：" + mNextViewMode);
        }
        // Written even when the media set is not an AlbumViewMode, so the mode is stored for every
        // album path.
        SharePreferenceUtils.putInt(mActivity, ViewModeConstants.VIEW_MODE_PRE_FILE_NAME,
                albumPath, mNextViewMode);
        // update view
        ViewModeSwitchListener viewModeSwitchListener = (ViewModeSwitchListener) params
                .get("view-mode-switch-listener");
        // The listener is optional; without one the view is not refreshed here, but the mode is
        // still saved and reported.
        if (viewModeSwitchListener != null) {
            viewModeSwitchListener.onViewModeChanged(mNextViewMode);
        }
        JsonObject jsonParam = new JsonObject();
        jsonParam.addProperty("ViewMode", Integer.valueOf(mNextViewMode));
        ReportToBigDataUtils.report(544,
                jsonParam.toString());
        return true;
    }

}
