/*
 * Manages the gallery's device-sharing popups through one shared instance: a guide bubble, a modal
 * dialog and short toasts about connecting to devices. The helper keeps at most one bubble and one
 * dialog in its fields. Showing a new one first dismisses the previous one, so only the latest
 * stays on screen. The disconnect dialog reports the confirmation and asks DeviceConnectHelper to
 * disconnect the chosen devices only when its positive button is pressed, and either button closes
 * it. Dialogs are shown through a wrapper that logs show failures instead of throwing them.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.TipsJumpHelper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.DialogUtils;

import java.util.List;
import java.util.Locale;

public class DistributedDialogHelper {

    public static final String SHOW_P2P_GUIDE_DIALOG = "show_p2p_guide_dialog";

    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("DistributedDialogHelper"));
    /**
     * Guards only the lazy creation of sInstance in getInstance.
     */
    private static final Object LOCK = new Object();

    private static DistributedDialogHelper sInstance;

    /**
     * Holds the most recently created bubble. It is dismissed but never set back to null, so
     * isBubbleShowing asks the window itself.
     */
    private BubblePopupWindow mBubblePopupWindow;

    /**
     * The single dialog this helper owns. dismissDialog sets it to null, and both dialog methods
     * dismiss the old one before they assign a new one.
     */
    private AlertDialog mDialog;

    /**
     * Creating the instance under LOCK makes concurrent first calls get the same object.
     */
    public static DistributedDialogHelper getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new DistributedDialogHelper();
            }
            return sInstance;
        }
    }

    /**
     * Any existing bubble is dismissed before the arguments are checked, so a call with a null
     * anchor or context still hides an old bubble. startLocation is passed straight to the arrow
     * position.
     */
    public void showP2pGuideBubble(View anchor, Context context, int startLocation) {
        if (mBubblePopupWindow != null) {
            mBubblePopupWindow.dismiss();
        }
        if (anchor == null || context == null) {
            return;
        }

        // The listeners read mBubblePopupWindow when clicked, so they dismiss whichever bubble is
        // current at that moment.
        View.OnClickListener jumpListener = v -> {
            TipsJumpHelper.jumpToTipsDetail(context, "SF-10044586_f106", 55);
            if (mBubblePopupWindow != null) {
                mBubblePopupWindow.dismiss();
            }
        };
        View.OnClickListener cancelListener = v -> {
            if (mBubblePopupWindow != null) {
                mBubblePopupWindow.dismiss();
            }
        };

        // The arrow points up only in portrait outside multi-window mode. Landscape or split
        // screen gives BOTTOM.
        boolean isArrowTop = LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode();
        HwBubbleLayout.ArrowDirection arrow = isArrowTop ? HwBubbleLayout.ArrowDirection.TOP
                : HwBubbleLayout.ArrowDirection.BOTTOM;

        BubblePopupWindow.Builder builder = new BubblePopupWindow.Builder(context).setAlpha(1.0f)
                .setTips(context.getString(R.string.p2p_guide_tips)).setArrowDirection(arrow)
                .setArrowStartLocation(startLocation);

        // Without tips support the bubble shows only the text and no buttons.
        if (TipsJumpHelper.supportTips(context)) {
            builder.setPositiveButton(context.getString(R.string.video_ai_story_learn_more), jumpListener)
                    .setNegativeButton(context.getString(R.string.button_got_it), cancelListener);
        }

        mBubblePopupWindow = builder.create();
        mBubblePopupWindow.show(anchor);
    }

    public boolean isBubbleShowing() {
        // Returns false when no bubble has been created yet.
        return mBubblePopupWindow == null ? false : mBubblePopupWindow.isShowing();
    }

    public void dismissBubble() {
        if (mBubblePopupWindow != null) {
            mBubblePopupWindow.dismiss();
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {
            DialogUtils.dismissDialogSafely(mDialog, null);
            // Clearing the field makes a second call do nothing.
            mDialog = null;
        }
    }

    /**
     * On a null context or list, or an empty list, the currently stored dialog is returned
     * untouched and may be null. Otherwise it is replaced by a new disconnect dialog.
     */
    public Dialog showFullConnectDialog(Context context, final List<String> chosenDevice) {
        if (context == null || chosenDevice == null) {
            LOG.e("show p2p guide fail : activity is null !");
            return mDialog;
        }

        if (ListUtil.isEmpty(chosenDevice)) {
            LOG.e("no chosen disconnected device");
            return mDialog;
        }

        ContextedUtils.hideToast(context);
        LOG.d("showFullConnectDialog");

        // Dismisses the old dialog before mDialog is overwritten, so it is not left on screen
        // without a reference.
        dismissDialog();

        // Both buttons dismiss the dialog first. Only the positive button then reports the
        // confirmation and disconnects the whole chosen list.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dismissDialog();
                ReporterUtils.DisConnect.CONFIRM.report(DistributedDeviceFactory.getInstance().getLocalDeviceId(),
                        chosenDevice);
                DeviceConnectHelper.getInstance().disConnectDevice(chosenDevice);
            } else {
                dismissDialog();
            }
        };

        // Only the first device is named. With three chosen ids, the message shows the first
        // device's name, while all three are reported and disconnected.
        String dialogMsg = context.getString(R.string.tips_disconnect_message,
                DeviceModel.getInstance().getDeviceName(chosenDevice.get(0)));

        // Not cancelable, so the dialog closes only through its two buttons or dismissDialog.
        mDialog = new AlertDialog.Builder(context).setTitle(R.string.tips_title).setCancelable(false)
                .setMessage(dialogMsg).setPositiveButton(R.string.distributed_disconnected, listener)
                .setNegativeButton(R.string.button_got_it, listener).create();

        showDialogSafely(mDialog);
        return mDialog;
    }

    /**
     * Shows msg as given in a non-cancelable dialog whose single button only dismisses it,
     * replacing any current dialog.
     */
    public void showNotificationDialog(Context context, String msg) {
        if (context == null) {
            return;
        }

        dismissDialog();

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            dismissDialog();
        };

        mDialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(msg)
                .setPositiveButton(R.string.button_got_it, listener).create();

        showDialogSafely(mDialog);
    }

    /**
     * A BadTokenException, for example when the window can no longer accept a dialog, is only
     * logged. The dialog then stays unshown while mDialog still refers to it.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            LOG.w("cause BadTokenException when show dialog");
        } catch (Exception e) {
            LOG.w("cause Exception when show dialog");
        }
    }

    /**
     * Formats the name with Locale.ROOT. Nothing is shown when the name lookup gives null or an
     * empty string.
     */
    public void showConnectFailToast(Context context, String deviceId) {
        if (context == null) {
            LOG.w("context is null");
            return;
        }

        String deviceName = DeviceModel.getInstance().getDeviceName(deviceId);
        if (!TextUtils.isEmpty(deviceName)) {
            ContextedUtils.showToastQuickly(context,
                    String.format(Locale.ROOT, context.getString(R.string.fail_to_connect_device), deviceName),
                    Toast.LENGTH_SHORT);
        } else {
            LOG.e("can not find device :" + deviceId);
        }
    }

    /**
     * Unlike showConnectFailToast, the name goes through getString's format arguments, which use
     * the default locale.
     */
    public void showConnectRepetitivelyToast(Context context, String deviceId) {
        if (context == null) {
            LOG.w("context is null");
            return;
        }

        String deviceName = DeviceModel.getInstance().getDeviceName(deviceId);
        if (!TextUtils.isEmpty(deviceName)) {
            ContextedUtils.showToastQuickly(context,
                    context.getString(R.string.in_connecting_msg, deviceName),
                    Toast.LENGTH_SHORT);
        } else {
            LOG.e("fail to show Connect Repetitively Toast :" + deviceId);
        }
    }
}
