/*
 * Hides the single item shown on the photo page after the user confirms, or at once when the
 * hide-tips setting is off. doAction calls onHide, which selects only this item, puts the details
 * the hide dialog needs into a Bundle, and then either calls doHideAction directly or shows the
 * dialog from HideUtils. doHideAction hands the item's path to the MenuExecutor as a hide action.
 * The mIsConfirmHide flag is shared by these steps and blocks a second hide request while one is
 * pending. The lifecycle callbacks do nothing.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.burst.BurstPolicy;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.photos.R;

import java.util.ArrayList;

public class HideActionExecutor implements ActionExecutor {
    private static final String TAG = "HideActionExecutor";
    /**
     * True from the moment onHide starts a request until the dialog is dismissed, no dialog could
     * be built, or doHideAction runs; while true, onHide returns at once.
     */
    private boolean mIsConfirmHide;

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public ActionType getProcessAction() {
        return ActionType.HIDE;
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onConfigurationChanged() {
        // do nothing
    }

    @Override
    public boolean doAction(ActionContext actionContext) {
        onHide(actionContext);
        return true;
    }

    @Override
    public void onPhotoChange(ActionContext actionContext) {
        // do nothing
    }

    private void onHide(ActionContext actionContext) {
        if (mIsConfirmHide) {
            GalleryLog.debug(TAG, "cant hide");
            return;
        }
        MediaItem mediaItem = actionContext.getActionItem();
        SelectionManager selectionManager = actionContext.getSelectionManager();
        // Clearing the selection before toggling leaves this item as the only change, so the count
        // and select-all values written below describe just this item.
        selectionManager.deSelectAll();
        selectionManager.toggle(mediaItem.getPath());
        mIsConfirmHide = true;
        final Bundle extraBundle = new Bundle();
        extraBundle.putInt("key_hide_selected_count", selectionManager.getSelectedCount());
        extraBundle.putBoolean("key_hide_select_all", selectionManager.inSelectAllMode());
        extraBundle.putBoolean("key_hide_is_photo_page", true);
        // Set true only when getMediaType returns 4; any other type writes false.
        extraBundle.putBoolean("key_hide_isVideo", mediaItem.getMediaType() == 4);
        extraBundle.putInt("hideFlag", 1);
        // For a burst cover, the number of items in its burst set is added. The context is cast to
        // AbstractGalleryActivity to reach its DataManager, so it must be one.
        if (mediaItem.isBurstCover()) {
            extraBundle.putInt("key_hide_burst_cover_count", BurstPolicy.getBurstFeatureInstance()
                    .getMediaItemCount(((AbstractGalleryActivity) actionContext.getContext()).getDataManager(),
                            mediaItem.getBurstSetPath()));
        }
        MenuExecutor menuExecutor = actionContext.getMenuExecutor();
        Context context = actionContext.getContext();
        // The setting defaults to true, so the tips dialog is shown unless the setting has been
        // stored as false.
        if (!GallerySettings.getBoolean(context, "key-show-hide-tips", true)) {
            doHideAction(menuExecutor, extraBundle, mediaItem);
            return;
        }
        showHideTips(menuExecutor, context, extraBundle, mediaItem);
    }

    private void showHideTips(MenuExecutor menuExecutor, Context context, Bundle extraBundle, MediaItem mediaItem) {
        // Only the positive button starts the hide; any other button just closes the dialog, and
        // the dismiss listener then clears the pending flag.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doHideAction(menuExecutor, extraBundle, mediaItem);
                ReportToBigDataUtils.report(468);
            }
        };
        AlertDialog dialog = HideUtils.getInstance().getHideAlertDialog(context, positiveListener,
                extraBundle).orElse(null);
        if (dialog != null) {
            dialog.show();
            // Runs on every close, including after the positive button. It reports the setting as
            // read at dismiss time and clears the flag so the next hide request is accepted.
            dialog.setOnDismissListener(listener -> {
                ReportToBigDataUtils
                        .reportHideDialogCheckBoxStatus(GallerySettings.getBoolean(context, "key-show-hide-tips", true));
                mIsConfirmHide = false;
            });
        } else {
            // Without a dialog nothing would ever clear the flag, so it is cleared here and later
            // hide requests are not blocked.
            mIsConfirmHide = false;
        }
    }

    private void doHideAction(MenuExecutor menuExecutor, Bundle bundle, MediaItem mediaItem) {
        GalleryLog.debug(TAG, "want hide file" + mediaItem.getPath());
        // Cleared here as well because the direct path from onHide never shows a dialog, so no
        // dismiss listener would reset it.
        mIsConfirmHide = false;
        ArrayList<Path> selectedMediaItems = new ArrayList<>();
        selectedMediaItems.add(mediaItem.getPath());
        // The target path is added to the same Bundle that carries the dialog extras, and the
        // whole Bundle goes to startAction.
        bundle.putString("key-targetpath", "/Pictures/hiddenAlbum");
        menuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, selectedMediaItems, bundle,
                new MenuActionParams(R.id.action_hide, R.string.hidden, 0, false, true));
    }
}
