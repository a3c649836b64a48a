/*
 * Turns a gallery selection into input for a video editor. dataProcess passes the selected paths
 * to onMovie, which checks that the editor is supported and that the count is within the limit,
 * separates the items that still need downloading, and starts the download. When the download
 * reports back, a job on the activity's one-job limiter converts the items and downloaded files
 * into URIs, and its completion callback passes them to jumpToVideoEditor. That method merges them
 * into any list the editor already held, then either returns the list as the activity result and
 * finishes, or opens the editor with it.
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
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSlotAlbumModel extends BaseSelectModel {

    private static final String TAG = LogTags.getSelectTag("SelectSlotAlbumModel");

    /**
     * Launch bundle that supplies the count limit, the result-mode flag, the media path and the
     * editor's existing selection; dataProcess passes it to onMovie, which stops if it is null.
     */
    private Bundle mData;

    public SelectSlotAlbumModel(AbstractGalleryActivity activity, BaseSelectModelListener listener, Bundle data) {
        super(activity, listener);
        mData = data;
    }

    @Override
    public void dataProcess(List<Path> selectedItems) {
        // An empty selection does nothing: no download starts, no result is set and the activity
        // stays open.
        if (ListUtil.isEmpty(selectedItems)) {
            GalleryLog.debug(TAG, "returnUrisForVideoEdit : selectedItems = " + selectedItems);
            return;
        }

        onMovie(mData, selectedItems, selectedItems.size());
    }

    public void onMovie(Bundle data, List<Path> selectedItems, int count) {
        // Without the new editor only the guide dialog appears, and the count check and download
        // are skipped.
        if (!VideoEditorUtils.isSupportNewVideoEditor()) {
            VideoStoryUtils.showVideoEditorGuideDialog(mActivity);
            return;
        }

        // Check whether it is selected too much
        if (data == null) {
            GalleryLog.debug(TAG, "onMovie failed, invalid mData.");
            return;
        }
        // The limit comes from the caller's bundle, with 50 as the default. For example, with no
        // "max-select-count" and 51 items, the toast reports 50 and nothing is downloaded; exactly
        // 50 items pass.
        int suportedCount = data.getInt("max-select-count", 50); // 50 for slot select
        if (count > suportedCount) {
            String message = mActivity.getResources().getString(R.string.selected_material_exceed_number, suportedCount);
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Passed in empty and then handed to the download manager, so whatever the helper adds
        // here is what gets downloaded; 10 is only a starting capacity.
        ArrayList<MediaItem> undownloadList = new ArrayList<MediaItem>(10);
        final List<MediaItem> selectedList = SelectUtils.getMediaItemAndUndownloadList(mActivity, selectedItems,
                undownloadList);
        mSelectDownloadManager.startDownload(
                undownloadList,
                (downloadList, downloadedFileMap, isSyncDownloadSupported) -> {
                    // The callback captures this call's bundle and item list, so the later merge
                    // uses data as passed to onMovie, which a direct caller may set differently
                    // from mData.
                    selectSlotDownloadFinish(downloadedFileMap, isSyncDownloadSupported, selectedList, data);
                });
    }

    /**
     * Runs the URI conversion for one finished download and hands the result on; a null map or
     * activity ends the flow with no result and no waiting view.
     */
    private void selectSlotDownloadFinish(final Map<String, String> downloadedFileMap, boolean isSyncDownloadSupported,
            final List<MediaItem> mMediaItemList, final Bundle data) {
        if (downloadedFileMap == null || mActivity == null) {
            GalleryLog.error(TAG, " doDownLoadFinishTask failed. downloadedFileMap = " + downloadedFileMap);
            return;
        }
        // A download-failure tip is shown, but processing continues with whatever files the map
        // holds.
        if (isSyncDownloadSupported) {
            ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_download_fail_tips, Toast.LENGTH_SHORT);
        }
        // Cancels any earlier conversion, so only the latest download's URIs reach
        // jumpToVideoEditor.
        if (mBaseSelectModelTask != null) {
            mBaseSelectModelTask.cancel();
        }
        if (mBaseSelectModelListener != null) {
            mBaseSelectModelListener.postToShowWaitingView();
        }
        mBaseSelectModelTask = mActivity.getOneJobLimiter().submit(new BaseJob<ArrayList<Uri>>() {
            public ArrayList<Uri> run(ThreadPool.JobContext jc) {
                // A job cancelled before it starts yields an empty list; the completion callback
                // also checks the future's cancelled state.
                if (jc == null || jc.isCancelled()) {
                    return new ArrayList<Uri>(0);
                }
                return SelectUtils.handleDownloadedVideoEditPath(mMediaItemList, downloadedFileMap, jc);
            }

            public String workContent() {
                return "downloadFinish";
            }
        }, (Future<ArrayList<Uri>> future) -> {
            if (future == null || future.isCancelled()) {
                GalleryLog.debug(TAG, "selectSlotDownloadFinish : future = " + future);
                return;
            }
            jumpToVideoEditor(future.get(), data);
        });
    }

    private void jumpToVideoEditor(ArrayList<Uri> urisPath, Bundle data) {
        if (data == null) {
            GalleryLog.debug(TAG, "jumpToVideoEditor : data is null");
            return;
        }

        if (mActivity == null) {
            return;
        }
        final Intent intent = mActivity.getIntent();
        // A caller can set "is_cancel_video_edit" on the activity's intent to drop the result:
        // nothing is set and the activity is not finished.
        if (intent != null && intent.getBooleanExtra("is_cancel_video_edit", false)) {
            return;
        }

        // The key contains a space as written and must match the sender's key exactly. In both
        // branches the new URIs are first merged with the editor's list.
        if (BundleUtils.getBoolean(data, "is_need_set_result_and finish", false)) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<Uri> tempPaths = mergeSelectedListFromVideoEditor(urisPath, data);
            bundle.putParcelableArrayList("select-item-list", tempPaths);
            resultIntent.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
            Utils.safeFinishActivity(mActivity);
        } else {
            ArrayList<Uri> tempPaths = mergeSelectedListFromVideoEditor(urisPath, data);
            VideoEditorJumper.jumpToVideoEditor(mActivity, tempPaths, "UserSelection",
                    data.getString("media-path"));
        }
    }

    /**
     * Builds the final list. It returns the new URIs unchanged for the new editor, when the bundle
     * has no editor list, or on an index error; otherwise it inserts them after the editor's
     * current item.
     */
    private ArrayList<Uri> mergeSelectedListFromVideoEditor(ArrayList<Uri> urisPath, Bundle data) {
        try {
            // A fresh empty intent is checked here, so none of the activity's own intent extras
            // are seen.
            Intent intent = new Intent();
            boolean isNewVideoEditor = VideoEditorJumper.isNewVideoEditor(intent, mActivity);
            if (isNewVideoEditor) {
                return urisPath;
            }

            SafeBundle safeBundle = new SafeBundle(data);
            ArrayList<String> pathListFromVideoEditors = safeBundle
                    .getStringArrayList("video-edit-select-item-list");
            if (pathListFromVideoEditors == null || pathListFromVideoEditors.isEmpty()) {
                GalleryLog.debug(TAG, "pathListFromVideoEditors = " + pathListFromVideoEditors);
                return urisPath;
            }
            // A missing position becomes -1, which makes insertPos 0 and puts the new URIs first.
            // With three existing paths, position 0 gives insertPos 1, so they go between the
            // first and second; position 10 is clamped to 3, so they are appended.
            int mCurrentItemPosition = safeBundle.containsKey("video-edit-current-item-position") ?
                    safeBundle.getInt("video-edit-current-item-position") :
                    -1;
            // Insert the new items right after the current item.
            int insertPos = mCurrentItemPosition + 1;
            if (insertPos < 0) {
                insertPos = 0;
            } else if (insertPos > pathListFromVideoEditors.size()) {
                insertPos = pathListFromVideoEditors.size();
            }
            List<Uri> urisList = new ArrayList<Uri>(pathListFromVideoEditors.size());
            for (String pathFromVideoEditor : pathListFromVideoEditors) {
                if (pathFromVideoEditor != null) {
                    // Each whole path is URI-encoded before parsing, so '/' is escaped as well;
                    // null entries are skipped, which can shorten the list.
                    urisList.add(Uri.parse(Uri.encode(pathFromVideoEditor)));
                } else {
                    GalleryLog.debug(TAG, "pathListFromVideoEditors : path is null");
                }
            }
            List<Uri> sourceSelectedFrames = VideoEditorJumper.fileUri2VideoEdit(urisList);
            // Clamped again because the converted list may be shorter than the path list, and
            // addAll with an index past the end would throw.
            insertPos = Math.min(insertPos, sourceSelectedFrames.size());
            sourceSelectedFrames.addAll(insertPos, urisPath);
            GalleryLog.debug(TAG, "Insert position = " + insertPos + " size = " + sourceSelectedFrames.size());
            // An ArrayList is needed for putParcelableArrayList and the jumper, so other List
            // types are copied.
            if (sourceSelectedFrames instanceof ArrayList<?>) {
                return (ArrayList<Uri>) sourceSelectedFrames;
            } else {
                return new ArrayList<Uri>(sourceSelectedFrames);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "mergeSelectedListFromVideoEditor : exception");
            return urisPath;
        }
    }
}
