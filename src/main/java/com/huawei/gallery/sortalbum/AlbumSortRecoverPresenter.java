/*
 * Offers, through a confirmation dialog, to discard the custom album ordering and go back to the
 * default sort. doAction takes the album set data loader from the params under DATA_LOADER and
 * then shows the dialog, so the restore listener can rely on that loader. Confirming posts work to
 * the handler. That work freezes the loader, deletes rows through the sort URI, clears the
 * in-memory sort map and notifies album observers. It then removes the saved sort keys of the
 * normal, more and other sections and unfreezes the loader. Each button sends a result event:
 * Status 1 for restore, 0 for cancel.
 */
package com.huawei.gallery.sortalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

public class AlbumSortRecoverPresenter extends SimpleActionPresenter {
    public static final String DATA_LOADER = "data_loader";
    private static final String TAG = "AlbumSortRecoverPresenter";
    private GridAlbumSetDataLoader mAlbumSetDataLoader;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * The reset runs on the given handler rather than inside the dialog callback; it reads
     * mAlbumSetDataLoader at that time, so doAction must already have set it.
     */
    private DialogInterface.OnClickListener mRestoreClickListener = (dialog, which) ->
            mHandler.post(() -> {
                JsonObject reportInfo = new JsonObject();
                reportInfo.addProperty("Status", 1);
                report(reportInfo);
                // Every change below happens between freeze and unfreeze on the same loader.
                mAlbumSetDataLoader.freeze();
                GalleryDatabaseUtils.delete(mActivity.getContentResolver(), AlbumSortHelper.URI_SORT,
                        "gallery_album_sort", null);
                AlbumSortHelper.clearMap();
                GalleryDatabaseUtils.getContentResolver().notifyChange(GalleryAlbum.URI, null);
                // Keys are ALBUM_SORT_KEY, "_" and a section id, e.g. album_sort_key_0 for
                // NORMAL_ALBUM_SECTION.
                SharePreferenceUtils.remove(mActivity, AlbumSortActionMode.ALBUM_SORT_KEY + "_" +
                        AlbumSortActionMode.NORMAL_ALBUM_SECTION);
                SharePreferenceUtils.remove(mActivity, AlbumSortActionMode.ALBUM_SORT_KEY + "_" +
                        AlbumSortActionMode.MORE_ALBUM_SECTION);
                SharePreferenceUtils.remove(mActivity, AlbumSortActionMode.ALBUM_SORT_KEY + "_" +
                        AlbumSortActionMode.OTHER_ALBUM_SECTION);
                mAlbumSetDataLoader.unfreeze();
            });
    private DialogInterface.OnClickListener mCancelClickListener = (dialog, which) -> {
        JsonObject reportInfo = new JsonObject();
        reportInfo.addProperty("Status", 0);
        report(reportInfo);
    };

    public AlbumSortRecoverPresenter(GalleryApp app, ActionManager manager, FragmentActivity activity,
            Handler handler) {
        super(app, manager);
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Restore and cancel share this event id and differ only in their Status value.
     */
    private static void report(JsonObject raw) {
        ReportToBigDataUtils.report(ReportToBigDataUtils.DEFAULT_SORT_RESULT_ID, raw.toString());
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        // Null params log an error and return false without showing the dialog.
        if (params == null) {
            GalleryLog.error(TAG, "params is null");
            return false;
        }
        // The DATA_LOADER entry is cast to GridAlbumSetDataLoader before the dialog opens.
        mAlbumSetDataLoader = (GridAlbumSetDataLoader) params.get(DATA_LOADER);
        showResetDefaultSortDialog();
        return true;
    }

    private void showResetDefaultSortDialog() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.default_sort_description)
                .setNegativeButton(R.string.cancel, mCancelClickListener)
                .setPositiveButton(R.string.toolbarbutton_recover, mRestoreClickListener)
                .create().show();
    }
}
