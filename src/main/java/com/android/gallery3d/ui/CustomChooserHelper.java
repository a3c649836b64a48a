package com.android.gallery3d.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

/**
 * Shows a chooser with an entry of the gallery's own (an icon and a name) that runs the caller's
 * action when it is picked, such as "edit in the DJ video app".
 */
public final class CustomChooserHelper {
    private static final String TAG = LogTags.getAppTag("CustomChooserHelper");

    /**
     * The DJ video editor with its templates, and the app market that offers it.
     */
    private static final String PACKAGE_NAME_DJI = "com.dji.light";
    private static final String PACKAGE_NAME_APPMARKET = "com.huawei.appmarket";

    private static final int ICON_PADDING = 32;

    private static final CustomChooserHelper INSTANCE = new CustomChooserHelper();

    private CustomChooserHelper() {
    }

    public static CustomChooserHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when the DJ templates can be reached: the DJ app is there, or the market to get it.
     */
    public static boolean isExistDjTemplate() {
        Context context = GalleryUtils.getContext();
        return context != null && (Utils.isPackagesExist(context, PACKAGE_NAME_DJI)
                || Utils.isPackagesExist(context, PACKAGE_NAME_APPMARKET));
    }

    /**
     * Shows the chooser with one entry; picking it closes the chooser and runs the action.
     */
    public void createCustomChooser(Context context, String label, int iconResId, Runnable action) {
        if (context == null || action == null) {
            GalleryLog.error(TAG, "no context or action for the chooser");
            return;
        }
        TextView entry = new TextView(context);
        entry.setText(label);
        entry.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        entry.setCompoundDrawablePadding(ICON_PADDING);
        entry.setPadding(ICON_PADDING * 2, ICON_PADDING, ICON_PADDING * 2, ICON_PADDING);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(entry).create();
        entry.setOnClickListener(view -> {
            dialog.dismiss();
            action.run();
        });
        dialog.show();
    }
}
