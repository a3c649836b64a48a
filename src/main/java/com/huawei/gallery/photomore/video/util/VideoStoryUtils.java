/*
 * Helpers that hand off to an external video editor app and a tips app through intents, plus
 * checks that decide whether those apps can be used. The support checks resolve intents through
 * the package manager. The guide status compares the editor's installed version code with a base
 * version, and the guide dialog turns a status into a download or upgrade prompt. The launch
 * methods fill intents with extras under keys declared here. A static flag about the tips app's
 * install state is only set and read through its accessor pair.
 */
package com.huawei.gallery.photomore.video.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.os.BuildEx;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;

public class VideoStoryUtils {
    public static final String CURRENT_POSITION = "current_position";
    private static final int EMUI_VERSION_11_0 = 25;
    public static final String HAS_FOCUS = "hasFocus";
    private static final String HUAWEI_TIPS_ACTION = "com.huawei.android.tips.ACTION_FEATURE_ID";
    private static final String HUAWEI_TIPS_PACKAGE = "com.huawei.android.tips";
    private static final String HUAWEI_TIPS_PACKAGE_NEW = "com.huawei.tipsove";
    private static final String INPUT_FILE_PATH = "input-file-path";
    public static final String MATERIAL_DURATION = "material_duration";
    public static final String MATERIAL_INDEX = "material_index";
    public static final String MATERIAL_MEDIA_INFO = "media_info_from_gallery";
    public static final String MATERIAL_PATH = "material_path";
    public static final String MATERIAL_START_TIME = "material_start_time";
    public static final String MEDIA_ITEM_PATH = "mediaItem_path";
    private static final String OUTPUT_FILE_PATH = "output-file-path";
    private static final String PROJECT_ID = "project-id";
    private static final String PROJECT_RESOURCE_TITLE = "project-resource-title";
    private static final String PROJECT_TITLE = "project-title";
    public static final String SEGMENTS_DURATION = "segments_duration";
    public static final String START_TIME = "start_time";
    public static final String TEMPLATE_CATEGORY_EN = "template_category_en";
    public static final String TEMPLATE_NAME_EN = "template_name_en";
    public static final String TEMPLATE_PATH = "template_path";
    public static final String TEMPLATE_TYPE = "template_type";
    private static final String TAG = LogTags.getPhotoMore("VideoStoryUtils");
    /**
     * Only stored and returned by its setter and getter; nothing else in this class reads it.
     */
    private static boolean sIsTipsInstallStateChanged = false;
    /**
     * Ignores which button was pressed and starts the editor download with the context from
     * GalleryUtils, not with the dialog's context.
     */
    private static final DialogInterface.OnClickListener DIALOG_LISTENER = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            VideoEditorController.downloadVideoEditor(GalleryUtils.getContext());
        }
    };
    private static final long VIDEO_EDITOR_BASE_VERSION = 90105307L;
    private static final String VIDEO_EIDT_ACTION = "com.huawei.videoeditor.action.EDIT_PLAYER";
    private static final String VIDEO_EIDT_CATEGORY = "com.huawei.videoeditor.category.VIDEO";
    public static final String VIDEO_EIDT_PACKAGE = "com.huawei.videoeditor";
    public static final String VIDEO_EDIT_MATERIAL_EDIT_ACTION = "com.huawei.videoeditor.action.MATERIAL_EDIT";
    public static final String VIDEO_EDIT_MATERIAL_EDIT_CATEGORY = "android.intent.category.DEFAULT";
    public static final String VIDEO_EDIT_START_EDIT_ACTION = "com.huawei.videoeditor.action.STORY";
    public static final String VIDEO_EDIT_START_EDIT_CATEGORY = "android.intent.category.DEFAULT";
    private static final String VIDEO_SEGMENTS = "video-segments";

    /**
     * Result of getVideoEditorGuideStatus: DOWNLOAD for a version code of zero or less, UPGRADE
     * below the base version, and NONE otherwise.
     */
    public enum VideoEditorGuideStatus {
        DOWNLOAD,
        UPGRADE,
        NONE
    }

    private VideoStoryUtils() {
    }

    public static void setTipsInstallStateChanged(boolean changed) {
        sIsTipsInstallStateChanged = changed;
    }

    public static boolean getTipsInstallStateChanged() {
        return sIsTipsInstallStateChanged;
    }

    public static boolean supportVideoSegment(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "there is no context used to check package");
            return false;
        } else if (SystemPropertiesManager.getInstance().isCooperInvisible()) {
            GalleryLog.debug(TAG, "cooper is invisible");
            return false;
        } else {
            // True when at least one activity resolves the edit-player action; no package is set,
            // so any app that handles the action counts.
            return !context.getPackageManager().queryIntentActivities(new Intent(VIDEO_EIDT_ACTION), 0).isEmpty();
        }
    }

    public static VideoEditorGuideStatus getVideoEditorGuideStatus(Context context) {
        long versionCode = GalleryUtils.getPackageVersionCode(context, VIDEO_EIDT_PACKAGE);
        if (versionCode <= 0) {
            return VideoEditorGuideStatus.DOWNLOAD;
        }
        // Example: 90105306 gives UPGRADE, while 90105307 or higher gives NONE.
        if (versionCode < VIDEO_EDITOR_BASE_VERSION) {
            return VideoEditorGuideStatus.UPGRADE;
        }
        return VideoEditorGuideStatus.NONE;
    }

    public static void showVideoEditorGuideDialog(Context context) {
        if (context != null) {
            int messageId;
            // The status is read from VideoEditorUtils, not from getVideoEditorGuideStatus in this
            // class; NONE or any other value falls to default and shows no dialog.
            switch (VideoEditorUtils.getVideoEditorGuideStatus()) {
                case UPGRADE:
                    messageId = BrandCustUtils.getStringId(R.string.smart_video_upgrade_videoeditor_tips);
                    break;
                case DOWNLOAD:
                    messageId = BrandCustUtils.getStringId(R.string.smart_video_download_videoeditor_tips);
                    break;
                default:
                    return;
            }
            // The cancel button has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.photoshare_download_short, DIALOG_LISTENER).setNegativeButton(R.string.cancel, null).show();
        }
    }

    public static void startPlayVideo(Context context, String path, ArrayList<Point> pointList, int titleSrcId) {
        if (context == null) {
            GalleryLog.debug(TAG, "there is no context used to start video editor player");
            return;
        }
        VideoEditorJumper.markPoint("start play video");
        Resources res = context.getResources();
        // Builds package:entry from the title resource, so the receiver gets both the localized
        // title and its resource name; an ID that is not a resource makes these calls throw
        // Resources.NotFoundException.
        String resourceTitle = res.getResourcePackageName(titleSrcId) + ":" + res.getResourceEntryName(titleSrcId);
        GalleryLog.debug(TAG, "video title: " + resourceTitle);
        ArrayList<Uri> uriList = new ArrayList(1);
        uriList.add(Uri.parse("file://" + path));
        // The intent is explicit to the editor package with a wildcard MIME type, and pointList is
        // passed unchanged as the segment list.
        GalleryUtils.startActivityCatchSecurityEx(context, new Intent(VIDEO_EIDT_ACTION).addCategory(VIDEO_EIDT_CATEGORY).setPackage(VIDEO_EIDT_PACKAGE).setType("*/*").putExtra(PROJECT_TITLE, res.getString(titleSrcId)).putExtra(PROJECT_RESOURCE_TITLE, resourceTitle).putParcelableArrayListExtra(INPUT_FILE_PATH, uriList).putParcelableArrayListExtra(VIDEO_SEGMENTS, pointList));
    }

    public static boolean supportHuaweiTips(Context context, String featureId) {
        if (context == null) {
            GalleryLog.debug(TAG, "there is no context used to check package");
            return false;
        }
        // Extras take no part in intent resolution, so featureId does not change the result; only
        // the action and the package from getTipsPackageName do.
        return !context.getPackageManager().queryIntentActivities(new Intent(HUAWEI_TIPS_ACTION).putExtra("featureId", featureId).setPackage(getTipsPackageName()), 0).isEmpty();
    }

    public static void startHuaweiTips(Context context, String featureId) {
        if (context == null) {
            GalleryLog.debug(TAG, "there is no context used to start huawei tips app.");
            return;
        }
        // setFlags replaces any flags already on the intent with this single value.
        GalleryUtils.startActivityCatchSecurityEx(context, new Intent(HUAWEI_TIPS_ACTION).setPackage(getTipsPackageName()).putExtra("featureId", featureId).setFlags(268435456));
    }

    public static String getTipsPackageName() {
        boolean useOVEApp = true;
        // The literal 25 matches EMUI_VERSION_11_0. Example: SDK 24 gives the old tips package,
        // SDK 25 on a non-Chinese build gives the new one, and SDK 25 on a Chinese build gives the
        // old one.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25 || GalleryUtils.IS_CHINESE_VERSION) {
            useOVEApp = false;
        }
        return useOVEApp ? HUAWEI_TIPS_PACKAGE_NEW : HUAWEI_TIPS_PACKAGE;
    }
}
