package com.huawei.gallery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;
import com.huawei.util.VideoEditorUtils;

/**
 * Hands videos to the separate video editor app, and when it is missing offers to fetch it from
 * the app market.
 */
public final class VideoEditorController {
    private static final String TAG = LogTags.getAppTag("VideoEditorController");
    private static final String VIDEO_EDITOR_PACKAGE = "com.huawei.videoeditor";
    private static final String ACTION_EDIT_PLAYER = "com.huawei.videoeditor.action.EDIT_PLAYER";
    private static final String ACTION_APP_MARKET = "com.huawei.appmarket.intent.action.AppDetail";
    private static final String APP_MARKET_PACKAGE = "com.huawei.appmarket";
    private static final String APP_MARKET_EXTRA_PACKAGE = "APP_PACKAGENAME";
    private static final String MARKET_URI = "market://details?id=";
    private static final String EXTRA_FILE_PATH = "video_path";

    private VideoEditorController() {
    }

    /**
     * Whether the installed editor is older than the one the editing entries need.
     */
    public static boolean isLessThanPetalClipMinVersionCode(Context context) {
        return VideoEditorUtils.isVideoEditor(context);
    }

    /**
     * When the editor is not installed, asks whether to download it (in a dialog over the activity
     * that context is) and returns true (the caller then stops); otherwise returns false. from
     * names the entry, for the log.
     */
    public static boolean showDownloadVideoEditorDialog(Context context, String from) {
        if (context == null || VideoEditorUtils.getVideoEditorVersionNum(context) > 0) {
            return false;
        }
        GalleryLog.info(TAG, "video editor missing, entry: " + from);
        new AlertDialog.Builder(context)
                .setMessage(R.string.video_editor_download_message)
                .setPositiveButton(R.string.video_editor_download, (dialog, which) -> downloadVideoEditor(context))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    public static void downloadVideoEditor(Context context) {
        downloadApp(context, VIDEO_EDITOR_PACKAGE);
    }

    /**
     * Opens the app market page of the package: the device's market first, any market otherwise.
     */
    public static void downloadApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        Intent intent = new Intent(ACTION_APP_MARKET).setPackage(APP_MARKET_PACKAGE)
                .putExtra(APP_MARKET_EXTRA_PACKAGE, packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(market);
            } catch (ActivityNotFoundException ex) {
                GalleryLog.error(TAG, "no app market for " + packageName);
            }
        }
    }

    /**
     * Opens the video in the editor; its result comes back with requestCode.
     */
    public static boolean editVideo(Activity activity, String filePath, int requestCode) {
        if (activity == null || filePath == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_EDIT_PLAYER).setPackage(VIDEO_EDITOR_PACKAGE)
                .putExtra(EXTRA_FILE_PATH, filePath);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            GalleryLog.error(TAG, "video editor can not be started");
            downloadVideoEditor(activity);
            return false;
        }
    }
}
