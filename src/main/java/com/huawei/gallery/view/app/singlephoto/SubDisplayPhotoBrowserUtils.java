/*
 * Helpers for a gallery view that send usage events to ReportToBigDataUtils as one-property JSON
 * objects. They also open the camera on display 0, using the secure camera while the keyguard is
 * locked, and relaunch HwCameraPhotoActivity on display 0 with the current item and playback
 * state. restartGallery writes the is_continue_from_sub_display extra, which
 * isContinueFromSubDisplay and isContinueWhenKeyGuardLock later read from the started activity's
 * intent. The launching and checking methods log and return early on null input, and the checks
 * return false in that case.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.HwCameraPhotoActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.commonutils.BundleUtils;

public class SubDisplayPhotoBrowserUtils {
    public static final String CURRENT_ITEM_MEDIA_TYPE = "current_item_media_type";
    public static final String CURRENT_ITEM_URI = "current_item_uri";
    public static final String IS_CONTINUE_AND_PLAYING_VIDEO = "isContinueAndPlayingVideo";
    public static final String IS_CONTINUE_FROM_SUB_TO_MAIN = "is_continue_from_sub_display";
    public static final float SUB_DISPLAY_WIDTH = 227.0f;
    public static final float VIDEO_DISPLAY_AREA_WIDTH = 171.0f;
    private static final String BACK_TYPE = "backType";
    private static final int BACK_TYPE_BACK_PRESS = 1;
    private static final int BACK_TYPE_PULL_DOWN = 0;
    private static final String BALI_SUB_SCREEN_SECURITY_CAMERA_STRING = "bali_sub_screen_security_camera_string";
    private static final String BALI_SUB_SCREEN_START_TIME = "bali_sub_screen_start_time";
    private static final String CAMERA_ACTIVITY = "com.huawei.camera.controller.CameraActivity";
    private static final int DOUBLE_CLICK_ZOOM_IN = 0;
    private static final int DOUBLE_CLICK_ZOOM_OUT = 1;
    private static final String MEDIA_TYPE = "mediaType";
    private static final int MEDIA_TYPE_PHOTO = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;
    private static final String OUTER_TO_INNER = "outerToInner";
    private static final String PLAY_TYPE = "playType";
    private static final int PLAY_TYPE_PAUSE = 1;
    private static final int PLAY_TYPE_PLAY = 0;
    private static final String SECURE_CAMERA_ACTIVITY = "com.huawei.camera.controller.SecureCameraActivity";
    private static final String SECURE_CAMERA_ACTIVITY_ACTION = "android.media.action.STILL_IMAGE_CAMERA_SECURE";
    private static final String SECURE_GALLERY_BACK_TO_CAMERA = "secure_gallery_back_to_camera";
    private static final String TAG = LogTags.getAppTag("SubDisplayPhotoBrowserUtils");
    private static final String ZOOM_TYPE = "zoomType";

    private SubDisplayPhotoBrowserUtils() {
    }

    /**
     * Reports a left or right slide as event 2200, with mediaType 1 for video and 0 for photo, for
     * example {"mediaType":1}.
     */
    public static void reportSlideLeftOrRight(boolean isVideo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(MEDIA_TYPE, Integer.valueOf(isVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_PHOTO));
        ReportToBigDataUtils.report(2200, jsonObject.toString());
    }

    /**
     * Reports a double-tap zoom as event 2201, with zoomType 0 when zooming in and 1 otherwise.
     */
    public static void reportZoomType(boolean isZoomIn) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(ZOOM_TYPE, Integer.valueOf(isZoomIn ? MEDIA_TYPE_PHOTO : MEDIA_TYPE_VIDEO));
        ReportToBigDataUtils.report(2201, jsonObject.toString());
    }

    /**
     * Reports play or pause as event 2203, with playType 0 for play and 1 for pause.
     */
    public static void reportPlayType(boolean isPlay) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(PLAY_TYPE, Integer.valueOf(isPlay ? MEDIA_TYPE_PHOTO : MEDIA_TYPE_VIDEO));
        ReportToBigDataUtils.report(2203, jsonObject.toString());
    }

    /**
     * Reports continuing the viewing as event 2204, with mediaType 1 for video and 0 for photo.
     */
    public static void reportContinueFromSubToMain(boolean isVideo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(MEDIA_TYPE, Integer.valueOf(isVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_PHOTO));
        ReportToBigDataUtils.report(2204, jsonObject.toString());
    }

    /**
     * Reports how the user left as event 2205, with backType 0 for pull-down and 1 otherwise,
     * matching BACK_TYPE_PULL_DOWN and BACK_TYPE_BACK_PRESS.
     */
    public static void reportBackType(boolean isPullDown) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(BACK_TYPE, Integer.valueOf(isPullDown ? MEDIA_TYPE_PHOTO : MEDIA_TYPE_VIDEO));
        ReportToBigDataUtils.report(2205, jsonObject.toString());
    }

    /**
     * Opens the camera on display 0, choosing the secure camera while the keyguard is locked, then
     * reports the back type in both cases; a null activity returns before anything is reported.
     */
    public static void jumperToCamera(Activity activity, boolean isPullDown) {
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null");
            return;
        }
        if (GalleryUtils.isKeyguardLocked(activity)) {
            jumperToSecureCamera(activity);
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.camera", CAMERA_ACTIVITY));
            intent.addFlags(335577088);
            // Both camera paths set outerToInner on the launch intent.
            intent.putExtra(OUTER_TO_INNER, true);
            ActivityOptions makeBasic = ActivityOptions.makeBasic();
            // Display id 0 is passed through the MEDIA_TYPE_PHOTO constant, whose value is 0.
            makeBasic.setLaunchDisplayId(MEDIA_TYPE_PHOTO);
            GalleryUtils.startActivityCatchSecurityEx(activity, intent, makeBasic.toBundle());
            GalleryLog.debug(TAG, "jumperToCamera");
        }
        reportBackType(isPullDown);
    }

    /**
     * Starts the secure camera with the secure still-image action. It forwards start-taken-time
     * (default 0) and security_camera_launcher_time from this activity's intent as the
     * bali_sub_screen_* extras.
     */
    private static void jumperToSecureCamera(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "jumperToSecureCamera: activity is null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(activity.getIntent());
        long startTakenTime = BundleUtils.getLong(safeIntent.getExtras(), "start-taken-time", 0);
        String launcherTime = BundleUtils.getString(safeIntent.getExtras(), "security_camera_launcher_time");
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE").addFlags(880803840).setComponent(new ComponentName("com.huawei.camera", SECURE_CAMERA_ACTIVITY)).putExtra(BALI_SUB_SCREEN_START_TIME, startTakenTime).putExtra(BALI_SUB_SCREEN_SECURITY_CAMERA_STRING, launcherTime).putExtra(OUTER_TO_INNER, true).putExtra(SECURE_GALLERY_BACK_TO_CAMERA, true);
        ActivityOptions makeBasic = ActivityOptions.makeBasic();
        makeBasic.setLaunchDisplayId(MEDIA_TYPE_PHOTO);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent, makeBasic.toBundle());
        GalleryLog.debug(TAG, "jumperToSecureCamera");
    }

    /**
     * Reopens the current item in HwCameraPhotoActivity on display 0 and finishes this activity;
     * nothing happens when current_item_uri is missing or empty.
     */
    public static void restartGallery(Activity activity, SafeIntent safeIntent, boolean isPlayingVideo) {
        if (activity == null || safeIntent == null) {
            GalleryLog.error(TAG, "activity is null or oldIntent is null");
            return;
        }
        String itemUri = BundleUtils.getString(safeIntent.getExtras(), CURRENT_ITEM_URI);
        if (TextUtils.isEmpty(itemUri)) {
            GalleryLog.error(TAG, "itemPath is null or itemPath length equals 0");
            return;
        }
        // The camera timing extras and the video position (default 0) are carried over unchanged
        // from the old intent into the new one.
        long startTakenTime = BundleUtils.getLong(safeIntent.getExtras(), "start-taken-time", 0);
        String launcherTime = BundleUtils.getString(safeIntent.getExtras(), "security_camera_launcher_time");
        long videoPlayProgress = BundleUtils.getLong(safeIntent.getExtras(), "videoPlayProgress", 0L);
        Intent intent = new Intent(activity, HwCameraPhotoActivity.class);
        intent.setData(Uri.parse(itemUri));
        intent.putExtra("start-taken-time", startTakenTime);
        intent.putExtra("security_camera_launcher_time", launcherTime);
        intent.putExtra("videoPlayProgress", videoPlayProgress);
        intent.setAction("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA");
        intent.putExtra("local-merge-camera-album", true);
        // isContinueFromSubDisplay reads this flag back on the new activity, and
        // isContinueAndPlayingVideo carries whether video was playing.
        intent.putExtra(IS_CONTINUE_FROM_SUB_TO_MAIN, true);
        intent.putExtra(IS_CONTINUE_AND_PLAYING_VIDEO, isPlayingVideo);
        // The activity is finished before the new one is started, yet it is still used as the
        // starting context.
        activity.finish();
        ActivityOptions makeBasic = ActivityOptions.makeBasic();
        makeBasic.setLaunchDisplayId(MEDIA_TYPE_PHOTO);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent, makeBasic.toBundle());
        GalleryLog.debug(TAG, "restartGallery：isPlayingVideo" + isPlayingVideo);
    }

    /**
     * Returns the is_continue_from_sub_display extra, or false when the extra is absent or the
     * intent is null.
     */
    public static boolean isContinueFromSubDisplay(Intent intent) {
        if (intent == null) {
            GalleryLog.error(TAG, "intent is null");
            return false;
        }
        boolean booleanExtra = intent.getBooleanExtra(IS_CONTINUE_FROM_SUB_TO_MAIN, false);
        GalleryLog.debug(TAG, "isContinueFromSubDisplay = " + booleanExtra);
        return booleanExtra;
    }

    public static boolean isContinueWhenKeyGuardLock(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "isContinueWhenKeyGuardLock: activity is null");
            return false;
        }
        // True only when the intent carries the continue flag and the keyguard is locked; the
        // keyguard is not queried when the flag is false.
        boolean isContinue = isContinueFromSubDisplay(activity.getIntent()) && GalleryUtils.isKeyguardLocked(activity);
        GalleryLog.debug(TAG, "isContinueWhenKeyGuardLock = " + isContinue);
        return isContinue;
    }
}
