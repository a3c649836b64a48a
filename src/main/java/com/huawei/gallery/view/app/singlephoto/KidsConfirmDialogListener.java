/*
 * Listens to the menu executor on behalf of a KidsPhotoBrowser during its delete flow. It supplies
 * the browser's current selection as the paths to act on, or null when nothing is selected. It
 * stores a toast text that is shown once when the operation finishes with result 1, and reports
 * confirmed dialogs. After the extra action runs it slides the browser to a neighbouring picture.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

class KidsConfirmDialogListener extends MenuExecutor.SimpleProgressListener {
    final KidsPhotoBrowser browser;
    /**
     * Set through setOnCompleteToastContent and always cleared after a completion, so a text is
     * used for one operation only.
     */
    private String reCoveryToastContent = null;

    KidsConfirmDialogListener(KidsPhotoBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void setOnCompleteToastContent(String toastContent) {
        this.reCoveryToastContent = toastContent;
    }

    @Override
    public void onProgressComplete(int result) {
        if (result == 1) {
            if (this.reCoveryToastContent != null) {
                ContextedUtils.showToastQuickly(this.browser.mActivity, this.reCoveryToastContent, 0);
            }
        }
        setOnCompleteToastContent(null);
    }

    @Override
    public void onConfirmDialogShown() {
        // Drops pending handler message 1; hideBars in the browser also clears this message.
        this.browser.mHandler.removeMessages(1);
    }

    @Override
    public ArrayList<Path> getExecutePath() {
        ArrayList<Path> selectedList = this.browser.mSelectionManager.getSelected(false);
        // An empty list is reported as null, the same as a missing one.
        boolean isNull = selectedList == null || selectedList.size() <= 0;
        if (isNull) {
            return null;
        }
        return selectedList;
    }

    @Override
    public void onConfirmDialogDismissed(boolean confirmed, boolean isFromHotService) {
        if (confirmed) {
            JsonObject jsonObject = new JsonObject();
            // Type is 1 when the dialog came from the hot service, otherwise 0.
            jsonObject.addProperty("type", Integer.valueOf(isFromHotService ? 1 : 0));
            ReportToBigDataUtils.report(107, jsonObject.toString());
        }
    }

    @Override
    public boolean excuteExtraAction(MenuExecutor.ExtraActionListener listener, int actionId, boolean isAll) {
        // Advances the pager before notifying the listener, so the next photo is already shown
        // when the extra action ends; the result is true even without a listener.
        this.browser.slideToNextPicture();
        if (listener == null) {
            return true;
        }
        listener.onExecuteExtraActionEnd();
        return true;
    }
}
