/*
 * Offers a one-entry chooser for editing a video in an external editor app. If the editor's
 * package is installed, choosing the entry opens the editor with a view intent that carries the
 * video's path and content URI; otherwise it opens the app market's detail page for that package.
 * Each jump reports a statistics event whose "to" value is 1 for the editor and 0 for the market.
 * The class holds no state, and one lazily created instance serves all callers.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.ui.CustomChooserHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.photos.R;

import java.util.ArrayList;

/**
 * Diversion to video edit app.
 *
 */

public class VideoEditDiversion {
    private static final String TAG = LogTags.getAppTag("VideoEditDiversion");

    private static final String PACKAGE_NAME_DJI = "com.dji.light";
    private static final Uri DJ_URI = Uri.parse("scheme://pull.app/editor?type=110");
    private static final String DJ_EXTRA_NAME = "from";
    private static final String DJ_EXTRA_VALUE = "huawei";
    private static final String MEDIA_PATH_LIST_KEY = "HW_MEDIA_PATH_LIST";
    private static final String MEDIA_URI_LIST_KEY = "HW_MEDIA_URI_LIST";

    private static final String ACTION_HUAWEI_APPMARKET = "com.huawei.appmarket.intent.action.AppDetail";
    private static final String HW_APPMARKET_EXTRA_NAME = "APP_PACKAGENAME";
    private static final String PACK_NAME_HUAWEI_APPMARK = "com.huawei.appmarket";

    private VideoEditDiversion() {
    }

    /**
     * The holder class loads on the first call, so the instance is created then, under the
     * class-loading lock.
     */
    public static VideoEditDiversion getInstance() {
        return Inner.sInstance;
    }

    private static class Inner {
        private static VideoEditDiversion sInstance = new VideoEditDiversion();
    }

    /**
     * Start a dialog to select whether to go to edit video.
     *  @param context activity context.
     * @param filePath video file path.
     * @param uri The mediastore uri of the currently playing video.
     */
    public void startVideoMoreEditChooseDialog(Context context, String filePath, Uri uri) {
        // With a null context or URI no chooser is shown.
        if (context == null || uri == null) {
            GalleryLog.debug(TAG, "Failed to create the dialog box.");
            return;
        }
        CustomChooserHelper chooserHelper = CustomChooserHelper.getInstance();
        // Both branches use the same label and icon; only the action run on selection differs.
        if (Utils.isPackagesExist(context, PACKAGE_NAME_DJI)) {
            chooserHelper.createCustomChooser(context, GalleryUtils.getString(R.string.dj_app_name),
                    R.drawable.q_cut_icon, () -> jumpToDjApp(context, filePath, uri));
        } else {
            chooserHelper.createCustomChooser(context, GalleryUtils.getString(R.string.dj_app_name),
                    R.drawable.q_cut_icon, () -> jumpToHwAppMarket(context));
        }
    }

    /**
     * Start DJ to edit video.
     *
     * @param context activity context.
     * @param filePath video file path.
     * @param uri The mediastore uri of the currently playing video.
     */
    private void jumpToDjApp(Context context, String filePath, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(DJ_URI);
        // Mark requests from Huawei Gallery.
        intent.putExtra(DJ_EXTRA_NAME, DJ_EXTRA_VALUE);
        // NEW_TASK lets the start succeed even when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path and the URI are each sent as a one-element string list.
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(filePath);
        intent.putStringArrayListExtra(MEDIA_PATH_LIST_KEY, pathList);
        ArrayList<String> uriList = new ArrayList<String>();
        // uri was checked for null in startVideoMoreEditChooseDialog, which builds the only path
        // to this call.
        uriList.add(uri.toString());
        intent.putStringArrayListExtra(MEDIA_URI_LIST_KEY, uriList);
        try {
            JsonObject json = new JsonObject();
            json.addProperty("to", 1);
            // The report is sent before the start, so it is logged even when the start then fails.
            ReportToBigDataUtils.report(10801, json.toString());
            context.startActivity(intent);
        } catch (SecurityException securityException) {
            GalleryLog.error(TAG, "the target app has no permission of media");
        } catch (ActivityNotFoundException e) {
            GalleryLog.error(TAG, "the target activity is not found: " + e.getMessage());
            jumpToHwAppMarket(context);
        } catch (Exception ex) {
            GalleryLog.error(TAG, "start activity failed");
        }
    }

    /**
     * Start HwAppMarket.
     *
     * @param context The activity context.
     */
    private void jumpToHwAppMarket(Context context) {
        // Reports "to" as 0 before starting, whether or not the market can be opened.
        JsonObject json = new JsonObject();
        json.addProperty("to", 0);
        ReportToBigDataUtils.report(10801, json.toString());
        Intent intent = new Intent(ACTION_HUAWEI_APPMARKET);
        intent.putExtra(HW_APPMARKET_EXTRA_NAME, PACKAGE_NAME_DJI);
        // The intent is bound to the market's package, and the editor's package name travels in an
        // extra.
        intent.setPackage(PACK_NAME_HUAWEI_APPMARK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }
}
