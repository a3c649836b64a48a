/*
 * Answers feature questions about the external video editor package and launches its screens. The
 * new-editor support flag and the guide status are computed lazily by updateSupportVideoEditor and
 * cached in static fields. initSupportVideoEditor, isSupportNewVideoEditor and
 * getVideoEditorGuideStatus share one guard flag, so whichever runs first fills the cache. The
 * installed editor's version code is cached in the same way on first use by isVideoEditor. Stored
 * version numbers and font hash sets live in shared preferences under fixed file and key names.
 */
package com.huawei.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.collages.CollagesFeatureWrapper;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils.VideoEditorGuideStatus;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeClickUtils;

import java.util.Set;

/**
 * Utility class.
 *
 */
public class VideoEditorUtils {
    private static final String EDIT_ACTIVITY = "com.huawei.videoeditor.app.EditActivity";
    private static final String TAG = LogTags.getAppTag(VideoEditorUtils.class.getSimpleName());
    /**
     * Cached result of updateSupportVideoEditor; it only holds a real answer once
     * sHasInitializeSupportVideoEditor is true.
     */
    private static boolean sIsSupportNewVideoEditor;
    private static VideoEditorGuideStatus sVideoEditorGuideStatus;
    /**
     * Guard for the lazy computation. It is set after the first update and never cleared here, so
     * a later change in support needs an explicit updateSupportVideoEditor call.
     */
    private static boolean sHasInitializeSupportVideoEditor;
    private static final String ACTION_LAUNCHER_PETAL_CLIP = "com.huawei.videoeditor.action.LAUNCHER";
    private static final String ACTION_TEMPLATE = "com.huawei.videoeditor.action.STORY_TEMPLATE";
    private static final String VIDEO_EDITOR_FILE_NAME = "video_editor";
    private static final String VIDEO_EDITOR_VERSION_KEY = "video_editor_version";
    private static final String VIDEO_EDITOR_FONT_HASH = "font_hash";
    private static final String VIDEO_EDITOR_FONT_HASH_KEY = "font_hash_key";
    /**
     * Cached version code of the editor package. 0 means it has not been looked up yet, and -1
     * (INVALID_VERSION_NUM) is cached when the package is missing.
     */
    private static long sVideoEditorVersion = 0;
    private static final long VIDEO_EDITOR_VERSION_CRITICAL = 120000000;
    private static final long INVALID_VERSION_NUM = -1;

    private VideoEditorUtils() {
    }

    /**
     * Computes the cached values on the first call only; later calls do nothing, even when given a
     * different context.
     */
    public static void initSupportVideoEditor(Context context) {
        if (!sHasInitializeSupportVideoEditor) {
            updateSupportVideoEditor(context);
            sHasInitializeSupportVideoEditor = true;
        }
    }

    /**
     * Refreshes both cached values unconditionally. The new editor counts as supported only when
     * video segmentation is supported and the guide status is NONE, so any other guide status
     * turns the flag off.
     */
    public static void updateSupportVideoEditor(Context context) {
        sVideoEditorGuideStatus = VideoStoryUtils.getVideoEditorGuideStatus(context);
        sIsSupportNewVideoEditor = VideoStoryUtils.supportVideoSegment(context) &&
                sVideoEditorGuideStatus == VideoEditorGuideStatus.NONE;
    }

    /**
     * An installed lightweight editor rules out movie making before the system property is
     * consulted.
     */
    public static boolean isSupportMakeMovie() {
        if (isVideoEditorSuperLite()) {
            return false;
        }
        return SystemPropertiesManager.getInstance().isSupportMakeMovie();
    }

    /**
     * Uses the application context from GalleryUtils when nothing has initialized the cache yet.
     */
    public static boolean isSupportNewVideoEditor() {
        if (!sHasInitializeSupportVideoEditor) {
            updateSupportVideoEditor(GalleryUtils.getContext());
            sHasInitializeSupportVideoEditor = true;
        }
        return sIsSupportNewVideoEditor;
    }

    public static VideoEditorGuideStatus getVideoEditorGuideStatus() {
        if (!sHasInitializeSupportVideoEditor) {
            updateSupportVideoEditor(GalleryUtils.getContext());
            sHasInitializeSupportVideoEditor = true;
        }
        return sVideoEditorGuideStatus;
    }

    /**
     * The create menu needs the extension service switch on and either movie making or collages;
     * collages are checked only when movie making is unsupported.
     */
    public static boolean isSupportCreateMenu() {
        return GallerySettingsUtils.isExtensionServiceSwitchOn(GalleryUtils.getContext()) &&
                (isSupportMakeMovie() || CollagesFeatureWrapper
                        .newInstanceWithCurrentContext(GalleryUtils.getContext()).isSupported());
    }

    /**
     * The context is only checked for null. The answer comes from the template property, the EMUI
     * version check and the absence of the lightweight editor.
     */
    public static boolean isSupportTemplate(Context c) {
        if (c == null) {
            return false;
        }
        return SystemPropertiesManager.getInstance().isSupportVideoTemplate() &&
                EmuiHelper.isEmuiVersionHigher1100() && !isVideoEditorSuperLite();
    }

    /**
     * The editor counts as the lightweight variant when its package is installed but its edit
     * activity cannot be resolved; if the package is missing, the result is false.
     */
    public static boolean isVideoEditorSuperLite() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClassName("com.huawei.videoeditor", EDIT_ACTIVITY);

        return PhotoShareUtils.isAppExist(GalleryUtils.getContext(), "com.huawei.videoeditor") &&
                !GalleryUtils.isActivityAvailable(intent);
    }

    /**
     * Nothing starts when SafeClickUtils reports a fast repeat for this intent. A null activity
     * silently skips the launch, and a missing target is only logged.
     */
    public static void startStoryTemplateActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TEMPLATE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.huawei.videoeditor");
        if (SafeClickUtils.isFastDoubleClick(intent)) {
            return;
        }
        try {
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            GalleryLog.error(TAG, "start activity with tStoryTemplate failed. " + e.getMessage());
        }
    }

    /**
     * Unlike the template launcher, a failed launch here falls back to the album slot selection
     * screen.
     */
    public static void startPetalClipApp(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_LAUNCHER_PETAL_CLIP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.huawei.videoeditor");
        if (SafeClickUtils.isFastDoubleClick(intent)) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.error(TAG, "start Petal Clip App failed.");
            GalleryUtils.startSelectSlotAlbumActivity(activity);
        }
    }

    /**
     * Reads the version number stored in the video_editor preferences file, or returns
     * defaultValue when none is stored.
     */
    public static long getLocalVersionNum(Context context, long defaultValue) {
        return SharePreferenceUtils.getLong(context, VIDEO_EDITOR_FILE_NAME,
                VIDEO_EDITOR_VERSION_KEY, defaultValue);
    }

    public static void setLocalVersionNum(Context context, long versionNum) {
        SharePreferenceUtils.putLong(context, VIDEO_EDITOR_FILE_NAME,
                VIDEO_EDITOR_VERSION_KEY, versionNum);
    }

    /**
     * Returns the installed editor's long version code, or -1 when the context is null or the
     * package is not found.
     */
    public static long getVideoEditorVersionNum(Context context) {
        long versionNum = INVALID_VERSION_NUM;
        if (context == null) {
            GalleryLog.debug(TAG, "getVideoEditorVersion: context is null");
            return versionNum;
        }

        PackageInfo info = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            info = packageManager.getPackageInfo("com.huawei.videoeditor", 0);
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.debug(TAG, "getVideoEditorVersion: videoEditor Not Found");
        }
        if (info != null) {
            versionNum = info.getLongVersionCode();
        }
        GalleryLog.debug(TAG, "getVideoEditorVersionNum: versionNum = " + versionNum);
        return versionNum;
    }

    /**
     * The lookup runs only while the cache is 0, so after the first call the context is ignored.
     * The result is true only for an installed editor whose version code is below
     * VIDEO_EDITOR_VERSION_CRITICAL. A missing package caches -1, which gives false.
     */
    public static boolean isVideoEditor(Context context) {
        if (sVideoEditorVersion == 0) {
            sVideoEditorVersion = getVideoEditorVersionNum(context);
        }
        return (sVideoEditorVersion != INVALID_VERSION_NUM)
                && (sVideoEditorVersion < VIDEO_EDITOR_VERSION_CRITICAL);
    }

    /**
     * Returns the stored font hash set, or the given set when nothing is stored.
     */
    public static Set<String> getLocalVideoEditorFontHash(Context context, Set<String> set) {
        return SharePreferenceUtils.getStringSet(context, VIDEO_EDITOR_FONT_HASH,
                VIDEO_EDITOR_FONT_HASH_KEY, set);
    }

    public static void setLocalVideoEditorFontHash(Context context, Set<String> set) {
        SharePreferenceUtils.setStringSet(context, set, VIDEO_EDITOR_FONT_HASH,
                VIDEO_EDITOR_FONT_HASH_KEY);
    }
}
