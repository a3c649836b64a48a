/*
 * Returns a third-party app's pick request as an activity result. dataProcess resolves the
 * selected paths to media items, downloads those that are not yet local, and on completion runs a
 * job on the activity's one-job limiter that turns items and files into URIs. The job's completion
 * callback calls setResult. That method puts the URIs into the result intent and its clip data,
 * and adds the original-size choice and Meetime item info when the launch bundle asks for them. It
 * then finishes the activity and reports a usage event. Two flags read once in the constructor
 * steer both item resolution and the result.
 */
package com.huawei.gallery.app.materialselect.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MeetimeUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.util.PermissionManager;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdSelectModel extends BaseSelectModel {

    private static final String TAG = LogTags.getSelectTag("ThirdSelectModel");

    private boolean mIsFromMeetime;
    private boolean mIsNeedShowFullSize;
    private Bundle mData;

    public ThirdSelectModel(AbstractGalleryActivity activity, BaseSelectModelListener listener, Bundle data) {
        super(activity, listener);
        mData = data;
        // Both flags default to false when no bundle is given.
        mIsNeedShowFullSize = (mData != null) && mData.getBoolean("is_need_show_full_size", false);
        mIsFromMeetime = (mData != null) && mData.getBoolean("view_from_meetime", false);
    }

    @Override
    public void dataProcess(List<Path> selectedItems) {
        if (ListUtil.isEmpty(selectedItems)) {
            GalleryLog.debug(TAG, "startDownLoad : selectedItems = " + selectedItems);
            return;
        }

        final ArrayList<MediaItem> undownloadList = new ArrayList<MediaItem>(10);
        // Both the full-size option flag and the user's current choice are passed, so item
        // resolution follows the original-size setting.
        final List<MediaItem> mMediaItemList =
                SelectUtils.getMediaItemAndUndownloadList(mActivity, selectedItems, undownloadList,
                        mIsNeedShowFullSize, isCheckedFullSize(mActivity));
        // Download the MediaList
        mSelectDownloadManager.startDownload(
                undownloadList,
                (downloadList, downloadedFileMap, isSyncDownloadSupported) -> {
                    onDownloadFinished(downloadedFileMap, isSyncDownloadSupported, mMediaItemList);
                });
    }

    private void onDownloadFinished(final Map<String, String> downloadedFileMap, boolean isSyncDownloadSupported,
            final List<MediaItem> mMediaItemList) {
        // A null map ends the flow: no waiting view, no result, and the activity stays open.
        if (downloadedFileMap == null) {
            GalleryLog.error(TAG, "downloadedFileMap is null.");
            return;
        }
        if (isSyncDownloadSupported) {
            ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_download_fail_tips, Toast.LENGTH_SHORT);
        }
        // Cancels an earlier conversion, so only the latest download sets the result.
        if (mBaseSelectModelTask != null) {
            mBaseSelectModelTask.cancel();
        }
        if (mBaseSelectModelListener != null) {
            mBaseSelectModelListener.postToShowWaitingView();
        }
        mBaseSelectModelTask = mActivity.getOneJobLimiter().submit(new BaseJob<ArrayList<Uri>>() {
            public ArrayList<Uri> run(ThreadPool.JobContext jc) {
                if (jc == null || jc.isCancelled()) {
                    return new ArrayList<Uri>(0);
                }
                ArrayList<Uri> uris =
                        SelectUtils.handleDownloadedPath(mActivity, mMediaItemList, downloadedFileMap, jc);
                // Non-empty items that yield no URIs trigger the invalid-DRM-image toast, but the
                // empty list is still returned as the result.
                if ((uris.isEmpty()) && (!mMediaItemList.isEmpty())) {
                    ContextedUtils.showToastQuickly(mActivity, R.string.choose_invalid_drmimage_Toast, Toast.LENGTH_SHORT);
                }
                return uris;
            }

            public String workContent() {
                return "downloadFinish";
            }
        }, (future) -> {
            // A cancelled or missing future sets no result, so the activity is not finished here.
            if (future == null || future.isCancelled()) {
                GalleryLog.debug(TAG, "onDownloadFinished : future = " + future);
                return;
            }
            setResult(future.get(), mMediaItemList, downloadedFileMap);
        });
    }

    private void setResult(ArrayList<Uri> selectedPaths, List<MediaItem> mediaItems,
            Map<String, String> downloadedFileMap) {
        // On R and above without storage permission, the activity finishes without setResult, so
        // the caller receives the default cancelled result.
        if (GalleryUtils.IS_R_VERSION_AND_ABOVE
                && !PermissionManager.checkHasPermissions(mActivity, PermissionManager.getPermissionsStorage())) {
            GalleryLog.error(TAG, "no read external permission");
            Utils.safeFinishActivity(mActivity);
            return;
        }

        Intent intent = new Intent();
        Bundle bundles = new Bundle();
        bundles.putParcelableArrayList("select-item-list", selectedPaths);
        // Clip data is built from the same bundle that is then added as extras, so the URI list
        // travels both ways.
        SelectUtils.setClipDataForReturn(intent, bundles);
        intent.putExtras(bundles);
        // Stays true unless the full-size option was shown; for example, with the option hidden
        // the report always carries status 1.
        boolean value = true;
        if (mIsNeedShowFullSize) {
            value = isCheckedFullSize(mActivity);
            intent.putExtra("user_select_original_option", value);
        }

        if (mIsFromMeetime) {
            List<String> res = MeetimeUtils.getJsonList(selectedPaths, mediaItems, downloadedFileMap);
            intent.putStringArrayListExtra("selected-media-item-info", (ArrayList<String>) res);
            // Meetime callers also get per-item info built from the URIs, items and
            // downloaded-file map, plus a flag allowing the zoom-out animation.
            intent.putExtra("if-capture-gallery-zoom-out-animation-allowed", true);
        }
        mActivity.setResult(Activity.RESULT_OK, intent);
        Utils.safeFinishActivity(mActivity);

        // The usage report is sent after the result is set and finish is requested; status is 1 or
        // 0 for the original-size choice, and num is the URI count.
        JsonObject json = new JsonObject();
        json.addProperty("status", value ? 1 : 0);
        json.addProperty("num", selectedPaths.size());
        ReportToBigDataUtils.report(671, json.toString());
    }

    /**
     * Only ThirdSelectSlotAlbumActivity exposes the original-size checkbox; any other activity
     * counts as checked.
     */
    private boolean isCheckedFullSize(AbstractGalleryActivity activity) {
        if (activity instanceof ThirdSelectSlotAlbumActivity) {
            return ((ThirdSelectSlotAlbumActivity) activity).isCheckedFullSize();
        }
        return true;
    }
}
