/*
 * Connects operations run by MenuExecutor to the photo browser. It supplies the selected paths to
 * act on, records confirm-dialog results, decides what follows a confirmed action, and shows an
 * optional toast on completion. setOnCompleteToastContent stores the toast text before completion,
 * and onProgressComplete clears it, so each text is shown at most once. When the browser came from
 * the download list and delete was clicked, the extra action ends at once instead of sliding to
 * the next picture, and completion goes back.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.widget.Toast;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.util.ArrayList;

class PhotoBrowserMenuProgressListener extends MenuExecutor.SimpleProgressListener {
    final PhotoBrowser photoBrowser;
    /**
     * Toast text for the next completion; null means no toast.
     */
    private String reCoveryToastContent = null;

    PhotoBrowserMenuProgressListener(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void setOnCompleteToastContent(String value) {
        reCoveryToastContent = value;
    }

    @Override
    public void onProgressComplete(int result) {
        if (result == 1 && reCoveryToastContent != null) {
            ContextedUtils.showToastQuickly(photoBrowser.mActivity, reCoveryToastContent,
                    Toast.LENGTH_SHORT);
        }
        // Cleared whatever the result, so text set for one operation is never shown for a later
        // one.
        setOnCompleteToastContent(null);
        if (photoBrowser.mIsFromDownloadList && photoBrowser.mIsClickDel) {
            photoBrowser.mActivity.onBackPressed();
        }
    }

    @Override
    public void onConfirmDialogShown() {
        photoBrowser.mHandler.removeMessages(1);
    }

    @Override
    public ArrayList<Path> getExecutePath() {
        ArrayList<Path> ids = photoBrowser.mSelectionManager.getSelected(false);
        // An empty selection is returned as null, the same as no selection; a list of size 0 gives
        // null.
        return (ids != null && ids.size() > 0) ? ids : null;
    }

    @Override
    public void onConfirmDialogDismissed(boolean confirmed, boolean checkBox) {
        // The confirming flag is reset on every dismissal. Only a confirmed dialog sends a report,
        // with type 1 if the check box was ticked and 0 otherwise.
        photoBrowser.mIsConfirming = false;
        if (confirmed) {
            JsonObject json = new JsonObject();
            json.addProperty("type", (checkBox ? 1 : 0));
            ReportToBigDataUtils.report(107, json.toString());
        }
    }

    @Override
    public boolean excuteExtraAction(MenuExecutor.ExtraActionListener listener, int actionType,
            boolean isCheckBoxChecked) {
        if (listener == null) {
            GalleryLog.debug(PhotoBrowser.TAG, "MenuExecutor.ExtraActionListener is null");
            return false;
        }
        // A local-only recycle of a GalleryMediaItem skips the extra action, as a null listener
        // does. Returning true means the action was handled here, either by ending it at once or
        // by passing the listener to slideToNextPicture.
        if (RecycleUtils.isRecycleLocalOnly(isCheckBoxChecked, photoBrowser.mCurrentPhoto)
                && photoBrowser.mCurrentPhoto instanceof GalleryMediaItem) {
            GalleryLog.debug(PhotoBrowser.TAG, "recycle currentPhoto's local img with checkBox unChecked");
            return false;
        }
        if (photoBrowser.mIsFromDownloadList && photoBrowser.mIsClickDel) {
            listener.onExecuteExtraActionEnd();
            return true;
        }
        photoBrowser.slideToNextPicture(listener);
        return true;
    }

    @Override
    public boolean isHicloudAlbum() {
        return photoBrowser.isHicloudAlbum();
    }

    @Override
    public boolean isSyncedAlbum() {
        return photoBrowser.isSyncAlbum();
    }
}
