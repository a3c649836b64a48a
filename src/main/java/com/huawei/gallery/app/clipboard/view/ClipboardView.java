/*
 * Picks and shows one of five toast messages for a finished copy, based on the copied count and
 * the list of unsupported items, and then logs a JSON event through ReportToBigDataUtils. The
 * event records which toast was shown and how many items were valid and how many were cloud items.
 * As a view, it only exposes the activity it was built with.
 */
package com.huawei.gallery.app.clipboard.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.clipboard.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

public class ClipboardView implements Contract.ClipboardActionView {
    private static final String TAG = LogTags.getClipboardTag("ClipboardView");
    /**
     * Toast ids are sent as the "Toast" field of the report, and each branch of showToast sends
     * one of them.
     */
    private static final int TOAST_ID_SUCCESS1 = 1;
    private static final int TOAST_ID_SUCCESS2 = 2;
    private static final int TOAST_ID_FAILED_UNSUPPORT_3G = 3;
    private static final int TOAST_ID_FAILED_500_LIMIT = 4;
    private static final int TOAST_ID_FAILED = 5;
    /**
     * The CloudItem field is 1 when every valid item is counted in cloudItems, 2 when none are or
     * when cloudItems is null, and 0 otherwise.
     */
    private static final int CLOUD_ITEM_ID_DEFAULT = 0;
    private static final int CLOUD_ITEM_ID_CLOUD = 1;
    private static final int CLOUD_ITEM_ID_LOCAL = 2;
    private Activity mActivity;

    public ClipboardView(Activity activity) {
        mActivity = activity;
    }

    /**
     * The branches are tested in order, so a count over 500 wins even when there are unsupported
     * items. For example, toastIndex 3 with 2 unsupported items gives SUCCESS2. Zero or a negative
     * count with no unsupported items falls through to the generic failure.
     */
    public static void showToast(int toastIndex, List<MediaItem> unsupportedCopyItems,
        List<MediaItem> allValidItems, List<MediaItem> cloudItems) {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.debug(TAG, "showToast GalleryContext is null");
            return;
        }
        // get unsupported items.
        if (unsupportedCopyItems == null) {
            // A null list is treated as empty so that the isEmpty checks below cannot throw.
            unsupportedCopyItems = new ArrayList<>(0);
        }
        // show toast.
        if (toastIndex > 500) {
            ContextedUtils.showCustomLocationToastQuickly(context,
                context.getString(R.string.copy_limit, 500),
                Gravity.NO_GRAVITY, 0);
            reportToBigData(TOAST_ID_FAILED_500_LIMIT, allValidItems, cloudItems);
        } else if (toastIndex > 0 && unsupportedCopyItems.isEmpty()) {
            ContextedUtils.showCustomLocationToastQuickly(context, R.string.copy_success,
                Gravity.NO_GRAVITY, 0);
            reportToBigData(TOAST_ID_SUCCESS1, allValidItems, cloudItems);
        } else if (toastIndex > 0 && !unsupportedCopyItems.isEmpty()) {
            // Both numbers go through plural resources: toastIndex for the copied part and the
            // unsupported size for the skipped part. This toast is centred horizontally, unlike
            // the others.
            ContextedUtils.showCustomLocationToastQuickly(context,
                context.getString(R.string.copy_success_toast2, context.getResources()
                    .getQuantityString(R.plurals.copy_success_toast2_1, toastIndex, toastIndex),
                    context.getResources().getQuantityString(R.plurals.copy_success_toast2_2,
                        unsupportedCopyItems.size(), unsupportedCopyItems.size())),
                Gravity.CENTER_HORIZONTAL, 0);
            reportToBigData(TOAST_ID_SUCCESS2, allValidItems, cloudItems);
        } else if (toastIndex == 0 && !unsupportedCopyItems.isEmpty()) {
            // The fixed byte count is formatted as a short, locale-aware size string and inserted
            // into the message.
            ContextedUtils
                .showCustomLocationToastQuickly(context,
                    context.getString(R.string.material_does_not_support,
                        Formatter.formatShortFileSize(context, 3000000000L)),
                    Gravity.NO_GRAVITY, 0);
            reportToBigData(TOAST_ID_FAILED_UNSUPPORT_3G, allValidItems, cloudItems);
        } else {
            ContextedUtils.showCustomLocationToastQuickly(context, R.string.copy_failed,
                Gravity.NO_GRAVITY, 0);
            reportToBigData(TOAST_ID_FAILED, allValidItems, cloudItems);
        }
    }

    /**
     * Worked values: 4 valid and 4 cloud give CloudItem 1. 4 valid and 0 cloud give 2. 4 valid and
     * 2 cloud give 0. 0 valid with a non-null cloud list give 0. A null cloud list always gives 2,
     * with Num2 left at 0.
     */
    private static void reportToBigData(int toast, List<MediaItem> allValidItems,
        List<MediaItem> cloudItems) {
        if (allValidItems == null) {
            GalleryLog.debug(TAG, "mAllValidItems is null");
            return;
        }
        int cloudItem = CLOUD_ITEM_ID_DEFAULT;
        int num1 = 0;
        int num2 = 0;
        if (cloudItems == null) {
            cloudItem = CLOUD_ITEM_ID_LOCAL;
            num1 = allValidItems.size();
        } else {
            // if item.number equal 0 , it is local.
            num1 = allValidItems.size();
            num2 = cloudItems.size();
            if (num1 != 0 && num1 == num2) {
                cloudItem = CLOUD_ITEM_ID_CLOUD;
            } else if (num1 != 0 && num2 == 0) {
                cloudItem = CLOUD_ITEM_ID_LOCAL;
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("CloudItem", cloudItem);
        content.addProperty("Toast", toast);
        content.addProperty("Num1", num1);
        content.addProperty("Num2", num2);
        // The JSON is sent as a string under the fixed event id 971.
        ReportToBigDataUtils.report(971, content.toString());
    }

    /**
     * The presenter is ignored, and the view keeps no reference to it.
     */
    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }
}
