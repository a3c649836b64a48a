/*
 * Supplies the UI side of the multi-screen action. It launches the external projection device
 * selector, and it shows a confirmation dialog before a push. The caller's Runnable runs only on
 * the positive button, and either button press is reported with its choice. mHasPopped persists
 * across calls, so once the dialog has been shown, later calls without forcepush do nothing.
 */
package com.huawei.gallery.multiscreen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.multiscreen.contract.Contract;
import com.huawei.photos.R;

public class MultiScreenView implements Contract.MultiScreenActionView {

    private static final String TAG = LogTags
            .getAppTag(MultiScreenView.class.getSimpleName());

    private Activity mActivity;
    /**
     * Set after the first dialog is shown and never reset, so without forcepush the dialog appears
     * at most once per view instance.
     */
    private boolean mHasPopped = false;

    public MultiScreenView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        // not used
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void showDeviceListDialog() {
        // The intent targets the selector in one specific package. NEW_TASK lets it start from
        // outside a task stack, and NO_USER_ACTION stops the current activity from getting its
        // user-leave hint.
        Intent intent = new Intent("com.huawei.desktop.projection.action.ACTION_DEVICE_SELECTOR");
        intent.setPackage("com.huawei.desktop.explorer");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("isOpenWirelessProjection", true);
        // Passes this app's package name so the selector can identify its caller.
        intent.putExtra("com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER", GalleryUtils.getAppPackageName());
        GalleryUtils.startActivityCatchSecurityEx(mActivity, intent);
    }

    @Override
    public void popPushCheckDialog(boolean forcepush, final Runnable runnable) {
        // forcepush bypasses the once-only guard. For example, a second call with forcepush false
        // returns here, while the same call with true shows the dialog again.
        if (!forcepush && mHasPopped) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.tips_title)
                .setMessage(R.string.dlna_grab_check_content).setCancelable(true)
                .setPositiveButton(R.string.paste_cancel_copy_continue, (di, which) -> {
                    // A null runnable is allowed; the choice is still reported.
                    if (null != runnable) {
                        runnable.run();
                    }
                    JsonObject object = new JsonObject();
                    // Both buttons report under event id 804 and differ only in DialogButton: 1
                    // for continue, 0 for cancel.
                    object.addProperty("DialogButton", Integer.valueOf(1));
                    ReportToBigDataUtils.report(804,
                            object.toString());
                })
                .setNegativeButton(R.string.cancel, (di, which) -> {
                    JsonObject object = new JsonObject();
                    object.addProperty("DialogButton", Integer.valueOf(0));
                    ReportToBigDataUtils.report(804,
                            object.toString());
                });

        if (dialog != null) {
            dialog.show();
        }
        // The flag is set when the dialog is shown, not on a button press. A back-press cancel
        // therefore still counts as popped but reports nothing.
        mHasPopped = true;
    }
}
