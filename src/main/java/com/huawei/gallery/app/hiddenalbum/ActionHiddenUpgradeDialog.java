/*
 * Drives a two-step prompt for switching hidden items to single-photo hiding. The dialog starts in
 * UPGRADE_STATE, and mShowState decides the positive button label and which views in the shared
 * layout are visible. The buttons run only the supplied listeners, so the state moves on only when
 * the owner calls onPositiveClick or onNegativeClick. A positive click in the upgrade state
 * rebuilds the dialog in CONFIRM_STATE. A second positive click turns on single-photo hiding,
 * reports the choice and opens ListAlbumHiddenActivity. Each state change must run
 * initDialogByState before initShowUIByState, because the second only touches views that the first
 * inflated.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.photos.R;

import java.util.Optional;

/**
 * This class is a dialog, which is used for prompting hidden album upgrade.
 *
 */
public class ActionHiddenUpgradeDialog {
    /**
     * Intent extra for hide single style change.
     */
    public static final String INTENT_HIDE_SINGLE = "hide_style_single";

    /**
     * Selects the step being shown: UPGRADE_STATE is the first screen and CONFIRM_STATE is the
     * follow-up reached through onPositiveClick.
     */
    public enum ShowState {
        /**
         * Default state, as UPGRADE style
         */
        UPGRADE_STATE,

        /**
         * CONFIRM state
         */
        CONFIRM_STATE
    }

    /**
     * Codes passed to reportUpgradeSingleTip: code 1 sends a report with no payload, while codes 2
     * and 3 send the tips report with a cancel or enable value.
     */
    private static final int UPGRADE_SINGLE_MENU_CLICK = 1;

    private static final int UPGRADE_SINGLE_TIP_CANCEL = 2;

    private static final int UPGRADE_SINGLE_TIP_CONTINUE = 3;

    /**
     * Values written under the "TIPS" key of the tips report payload.
     */
    private static final int CLICK_TYPE_CANCEL = 0;

    private static final int CLICK_TYPE_ENABLE = 1;

    /**
     * Used to build the dialog, inflate the layout, change the setting and start the next
     * activity, and set to null by clear().
     */
    private Context mContext;

    /**
     * Replaced by a new instance on every rebuild, so earlier references to the dialog are not
     * updated.
     */
    private AlertDialog mDialog;

    private View mView;

    /**
     * The view fields below keep their previous values if inflation returns null, and the
     * visibility helpers skip any that are null.
     */
    private ImageView mNewHiddenAlbumIv;

    private TextView mUpgradeTitleTv;

    private TextView mUpgradeContinueTitleTv;

    private TextView mUpgradeMessageTv;

    private TextView mUpgradeMessage1Tv;

    private TextView mUpgradeMessage2Tv;

    /**
     * Read when the dialog is built and when clicks are handled, and reset to UPGRADE_STATE by
     * show().
     */
    private ShowState mShowState;

    /**
     * The four listeners below are called through wrappers or handed to the builder, and any of
     * them may be null.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    private DialogInterface.OnClickListener mPositiveOnClickListener;

    private DialogInterface.OnClickListener mNegativeOnClickListener;

    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * Constructor function.
     *
     * @param context where the dialog shown
     * @param positiveOnClickListener positive button's onclick listener
     * @param negativeOnClickListener negative button's onclick listener
     */
    public ActionHiddenUpgradeDialog(Context context, DialogInterface.OnClickListener positiveOnClickListener,
            DialogInterface.OnClickListener negativeOnClickListener) {
        // Listeners are stored before initView, because the builder reads them during the first
        // build.
        mContext = context;
        mPositiveOnClickListener = positiveOnClickListener;
        mNegativeOnClickListener = negativeOnClickListener;
        mShowState = ShowState.UPGRADE_STATE;
        initView();
    }

    /**
     * Builds the dialog first and then adjusts the freshly inflated views, so the two calls cannot
     * be swapped.
     */
    private void initView() {
        initDialogByState();
        initShowUIByState();
    }

    /**
     * Creates the AlertDialog, inflates the shared layout, caches its child views and makes the
     * window fullscreen and full size.
     */
    private void initDialogByState() {
        // A new AlertDialog is built for each state because the positive label is fixed at build
        // time. The click listeners are also read only here, so their setters take effect only on
        // the next rebuild. The cancel listener is read when the dialog is cancelled.
        mDialog = new AlertDialog.Builder(mContext).setOnCancelListener(di -> {
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(di);
                    }
                })
                .setPositiveButton(
                        mShowState == ShowState.UPGRADE_STATE ? R.string.hidden_album_new_upgrade
                                : R.string.hidden_album_upgrade_continue,
                        mPositiveOnClickListener).setNegativeButton(R.string.cancel, mNegativeOnClickListener)
                .create();
        // Like the cancel wrapper, this reads mDismissListener at dismiss time, so
        // setDismissListener works whenever it is called.
        mDialog.setOnDismissListener(di -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss(di);
            }
        });
        // Inflates with the dialog theme when the themed context is available, and otherwise falls
        // back to the plain context.
        ContextThemeWrapper themeWrapper = GalleryUtils.getHwThemeContext(mContext,
                "androidhwext:style/Theme.Emui.Dialog");
        if (themeWrapper != null) {
            mView = LayoutInflater.from(themeWrapper).inflate(getDialogViewLayout(), null);
        } else {
            mView = LayoutInflater.from(mContext).inflate(getDialogViewLayout(), null);
        }
        if (mView != null) {
            mNewHiddenAlbumIv = (ImageView) mView.findViewById(R.id.iv_new_hidden_album);
            mUpgradeTitleTv = (TextView) mView.findViewById(R.id.tv_upgrade_title);
            mUpgradeContinueTitleTv = (TextView) mView.findViewById(R.id.upgrade_continue_title);
            mUpgradeMessageTv = (TextView) mView.findViewById(R.id.tv_upgrade_message);
            mUpgradeMessage1Tv = (TextView) mView.findViewById(R.id.tv_upgrade_message1);
            mUpgradeMessage2Tv = (TextView) mView.findViewById(R.id.tv_upgrade_message2);
        }
        // getWindow() may return null, in which case the fullscreen flag and the MATCH_PARENT
        // layout are skipped.
        Optional.ofNullable(mDialog.getWindow()).ifPresent(window -> {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        });
        // The custom view is attached after create() and before show(), which AlertDialog accepts.
        mDialog.setView(mView);
    }

    /**
     * Upgrade shows the image, title and both extra messages. Confirm shows only the continue
     * title, and the shared message view gets different text in each state.
     */
    private void initShowUIByState() {
        if (mShowState == ShowState.UPGRADE_STATE) {
            setViewVisibleStatus(mNewHiddenAlbumIv, View.VISIBLE);
            setViewVisibleStatus(mUpgradeTitleTv, View.VISIBLE);
            setViewVisibleStatus(mUpgradeContinueTitleTv, View.GONE);
            setViewVisibleStatus(mUpgradeMessage1Tv, View.VISIBLE);
            setViewVisibleStatus(mUpgradeMessage2Tv, View.VISIBLE);
            setTextViewContent(mUpgradeMessageTv, R.string.hidden_album_upgrade_tip_first);
        } else {
            setViewVisibleStatus(mNewHiddenAlbumIv, View.GONE);
            setViewVisibleStatus(mUpgradeTitleTv, View.GONE);
            setViewVisibleStatus(mUpgradeContinueTitleTv, View.VISIBLE);
            setViewVisibleStatus(mUpgradeMessage1Tv, View.GONE);
            setViewVisibleStatus(mUpgradeMessage2Tv, View.GONE);
            setTextViewContent(mUpgradeMessageTv, R.string.hidden_album_continue_tip);
        }
    }

    /**
     * Show hidden album upgrade dialog
     */
    public void show() {
        // Dismisses a dialog already on screen so that only one is visible. For example, calling
        // show() while the confirm step is up rebuilds the dialog and shows the upgrade step
        // again.
        if (isShowing()) {
            mDialog.dismiss();
        }
        if (mShowState != ShowState.UPGRADE_STATE) {
            mShowState = ShowState.UPGRADE_STATE;
            initDialogByState();
            initShowUIByState();
        }
        mDialog.show();
        // Each call to show() sends a menu-click report, including repeated calls.
        reportUpgradeSingleTip(UPGRADE_SINGLE_MENU_CLICK);
    }

    /**
     * Positive click listener of upgrade style.
     *
     * @param positiveOnClickListener OnClickListener
     */
    public void setPositiveOnClickListener(DialogInterface.OnClickListener positiveOnClickListener) {
        mPositiveOnClickListener = positiveOnClickListener;
    }

    /**
     * Negative click listener of upgrade style.
     *
     * @param negativeOnClickListener OnClickListener
     */
    public void setNegativeOnClickListener(DialogInterface.OnClickListener negativeOnClickListener) {
        mNegativeOnClickListener = negativeOnClickListener;
    }

    /**
     * Dismiss listener of upgrade style.
     *
     * @param dismissListener OnDismissListener
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * In the upgrade state this builds and shows a new confirm dialog. The old AlertDialog is not
     * dismissed here, since a button click dismisses it by default. In the confirm state it
     * reports the enable choice, stores the setting and then launches the hidden list.
     */
    public void onPositiveClick() {
        if (mShowState == ShowState.UPGRADE_STATE) {
            mShowState = ShowState.CONFIRM_STATE;
            initDialogByState();
            initShowUIByState();
            mDialog.show();
        } else {
            reportUpgradeSingleTip(UPGRADE_SINGLE_TIP_CONTINUE);
            SettingsUtils.setSupportSinglePhotoHidden(mContext);
            processHideStyleChange();
        }
    }

    /**
     * Only a cancel in the confirm state is reported, and a cancel on the upgrade screen sends
     * nothing.
     */
    public void onNegativeClick() {
        if (mShowState == ShowState.CONFIRM_STATE) {
            reportUpgradeSingleTip(UPGRADE_SINGLE_TIP_CANCEL);
        }
    }

    /**
     * Drops every reference without dismissing the dialog. If the dialog is still on screen, its
     * cancel and dismiss wrappers then find null listeners and do nothing.
     */
    public void clear() {
        mContext = null;
        mShowState = null;
        mDialog = null;
        mView = null;
        mDismissListener = null;
        mPositiveOnClickListener = null;
        mNegativeOnClickListener = null;
        mOnCancelListener = null;
    }

    /**
     * Always sets the single-hide flag. media-path is added only when the context is a
     * GalleryContext, and the 32 is passed through to the data manager unchanged.
     */
    private void processHideStyleChange() {
        Bundle data = new Bundle();
        data.putBoolean(INTENT_HIDE_SINGLE, true);
        if (mContext instanceof GalleryContext) {
            DataManager manager = ((GalleryContext) mContext).getDataManager();
            data.putString("media-path", manager.getAllSeletNoVirtualPath(32));
        }
        Intent intent = new Intent(mContext, ListAlbumHiddenActivity.class);
        intent.putExtras(data);
        // Starts the activity through a helper that catches a SecurityException from the launch.
        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
    }

    /**
     * Null-tolerant setters, so views missing from the layout are skipped without error.
     */
    private void setViewVisibleStatus(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setTextViewContent(TextView textView, int stringId) {
        if (textView != null) {
            textView.setText(stringId);
        }
    }

    /**
     * Types 2 and 3 send the same report id and differ only in the payload. For example, type 3
     * sends {"TIPS":1} and type 2 sends {"TIPS":0}. Unknown types send nothing.
     */
    private void reportUpgradeSingleTip(int type) {
        JsonObject jsonObject = new JsonObject();
        switch (type) {
            case UPGRADE_SINGLE_MENU_CLICK:
                ReportToBigDataUtils.report(606);
                break;
            case UPGRADE_SINGLE_TIP_CANCEL:
                jsonObject.addProperty("TIPS", CLICK_TYPE_CANCEL);
                ReportToBigDataUtils.report(607, jsonObject.toString());
                break;
            case UPGRADE_SINGLE_TIP_CONTINUE:
                jsonObject.addProperty("TIPS", CLICK_TYPE_ENABLE);
                ReportToBigDataUtils.report(607, jsonObject.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Both states use this one layout and differ only through the visibility and text set in
     * initShowUIByState.
     */
    private int getDialogViewLayout() {
        return R.layout.hidden_album_switch_single_mode;
    }
}
