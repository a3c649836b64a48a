/*
 * Builds log tag strings for the gallery app from a fixed "Gallery2" root plus a per-feature
 * suffix, with an optional caller suffix on the end. Each one-argument public getter passes its
 * feature constant and the caller's suffix to the private two-argument getAppTag, which joins them
 * with an underscore. The no-argument getters return a feature constant unchanged. All state is
 * static final strings, so calls need no order and share nothing mutable.
 */
package com.android.gallery3d.util;

import android.text.TextUtils;

/**
 * LogTags provide common tags.
 *
 */
public class LogTags {
    /**
     * Root of every tag below, directly or through FEATURE_CLOUD, so a log filter on "Gallery2"
     * matches output from all features.
     */
    private static final String APP_TAG = "Gallery2";
    private static final String LOCAL_FEATURE_SEARCH = APP_TAG + "_LocalSearch";
    private static final String FEATURE_COMMON = APP_TAG + "_Common";
    private static final String FEATURE_MNOTE_DETAIL = APP_TAG + "_MnoteDetail";
    private static final String FEATURE_SYNC_DATA = APP_TAG + "_MediaSync";
    private static final String FEATURE_MAP = APP_TAG + "_Map";
    private static final String FEATURE_GEO = APP_TAG + "_Geo";
    private static final String FEATURE_SEARCH = APP_TAG + "_Search";
    private static final String DISTRIBUTE_FEATURE_SEARCH = APP_TAG + "_DistributeSearch";
    private static final String FEATURE_CALC_MD5 = APP_TAG + "_CalcMd5";
    /**
     * Lowercase "_cloud", unlike most other suffixes. Case-sensitive filters must match it
     * exactly.
     */
    private static final String FEATURE_CLOUD = APP_TAG + "_cloud";
    /**
     * Built on FEATURE_CLOUD, not APP_TAG, giving "Gallery2_cloud_face". A prefix filter on
     * "Gallery2_cloud" therefore also catches the general, share and smart tags.
     */
    private static final String FEATURE_CLOUD_FACE = FEATURE_CLOUD + "_face";
    private static final String FEATURE_CLOUD_GENERAL = FEATURE_CLOUD + "_general";
    /**
     * Although it sits among the cloud tags, this one starts from APP_TAG, giving
     * "Gallery2_hdc_general", with no "cloud" segment.
     */
    private static final String FEATURE_HDC_GENERAL = APP_TAG + "_hdc_general";
    private static final String FEATURE_CLOUD_SHARE = FEATURE_CLOUD + "_share";
    private static final String FEATURE_CLOUD_SMART = FEATURE_CLOUD + "_smart";
    /**
     * Yields "Gallery2_MediaSync_hdc", which starts with FEATURE_SYNC_DATA's text. A prefix filter
     * on the sync tag therefore also shows hdc output.
     */
    private static final String FEATURE_HDC = APP_TAG + "_MediaSync_hdc";
    /**
     * Starts from APP_TAG rather than FEATURE_CLOUD, so it reads "Gallery2_download" and is not
     * caught by a "Gallery2_cloud" prefix filter.
     */
    private static final String FEATURE_CLOUD_DOWNLOAD = APP_TAG + "_download";
    private static final String FEATURE_HDC_DOWNLOAD = APP_TAG + "_hdc_download";
    private static final String FEATURE_CLOUD_DOWNLOAD_LIST = APP_TAG + "_download_list";
    private static final String FEATURE_HDC_DOWNLOAD_LIST = APP_TAG + "_hdc_download_list";
    private static final String FEATURE_SHORTCUT = APP_TAG + "_Shortcut";
    private static final String FEATURE_MUL_SCRN = APP_TAG + "_MulScreen";
    private static final String FEATURE_BURST = APP_TAG + "_Burst";
    private static final String FEATURE_RECYCLE = APP_TAG + "_Recycle";
    private static final String FEATURE_SELECT = APP_TAG + "_Select";
    private static final String FEATURE_LIVEPHOTO = APP_TAG + "_LivePhoto";
    private static final String FEATURE_STORY = APP_TAG + "_Story";
    private static final String FEATURE_STORY_PIPELINE = APP_TAG + "_StoryPipeline";
    private static final String FEATURE_PEOPLE = APP_TAG + "_People";
    private static final String FEATURE_REFOCUS_PHOTO = APP_TAG + "_Refocus";
    private static final String FEATURE_EDITOR = APP_TAG + "_Editor";
    private static final String FEATURE_FYUSE3D = APP_TAG + "_Fyuse3D";
    private static final String FEATURE_CLOUD_CLASSIFY = APP_TAG + "_CloudClassify";
    private static final String FEATURE_LOCAL_CLASSIFY = APP_TAG + "_LocalClassify";
    private static final String FEATURE_3D_MODEL = APP_TAG + "_3DModel";
    private static final String FEATURE_CROP = APP_TAG + "_Crop";
    private static final String FEATURE_LOCAL_CLEAN = APP_TAG + "_LocalClean";
    private static final String FEATURE_MERGE_CLASSIFY_DATA = APP_TAG + "_Merge";
    private static final String FEATURE_LISTALBUMSET = APP_TAG + "_ListAlbumSet";
    private static final String FEATURE_PHOTOMORE = APP_TAG + "_Photomore";
    private static final String FEATURE_GARBAGE = APP_TAG + "_Garbage";
    private static final String FEATURE_DISTRIBUTE_SHARED = APP_TAG + "_DistributeShared";
    private static final String FEATURE_HW_PARTNER = APP_TAG + "_HwPartner";
    private static final String FEATURE_HITOUCH = APP_TAG + "_HiTouch";

    /**
     * "Gallery2_Clone" is distinct from FEATURE_FULL_CLONE's "Gallery2_FullClone". Neither string
     * is a prefix of the other.
     */
    private static final String FEATURE_GALLERY_CLONE = APP_TAG + "_Clone";

    // Clipboard
    private static final String FEATURE_CLIPBOARD = APP_TAG + "_Clipboard";

    // FreeShare
    private static final String FEATURE_FREE_SHARE = APP_TAG + "_FreeShare";

    // FullClone
    private static final String FEATURE_FULL_CLONE = APP_TAG + "_FullClone";

    // powerKit
    private static final String FEATURE_POWER_KIT = APP_TAG + "_powerKit";

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private LogTags() {
    }

    /**
     * Uses FEATURE_COMMON, not the bare APP_TAG. getAppTag("Player") gives
     * "Gallery2_Common_Player", and getAppTag(null) gives "Gallery2_Common". No public method
     * returns plain "Gallery2".
     */
    public static String getAppTag(String appendTag) {
        return getAppTag(FEATURE_COMMON, appendTag);
    }

    public static String getLocalSearchTag(String appendTag) {
        return getAppTag(LOCAL_FEATURE_SEARCH, appendTag);
    }

    public static String getDistributeSearchTag(String appendTag) {
        return getAppTag(DISTRIBUTE_FEATURE_SEARCH, appendTag);
    }

    public static String getSearchTag(String appendTag) {
        return getAppTag(FEATURE_SEARCH, appendTag);
    }

    public static String getGeoTag(String appendTag) {
        return getAppTag(FEATURE_GEO, appendTag);
    }

    public static String getSyncTag(String appendTag) {
        return getAppTag(FEATURE_SYNC_DATA, appendTag);
    }

    public static String getEditorTag(String appendTag) {
        return getAppTag(FEATURE_EDITOR, appendTag);
    }

    /**
     * Two methods follow with no blank line between them. Story and story-pipeline use separate
     * constants, so "Gallery2_Story" is a prefix of "Gallery2_StoryPipeline".
     */
    public static String getStoryTag(String appendTag) {
        return getAppTag(FEATURE_STORY, appendTag);
    }
    public static String getStoryPipelineTag(String appendTag) {
        return getAppTag(FEATURE_STORY_PIPELINE, appendTag);
    }

    public static String getPeopleTag(String appendTag) {
        return getAppTag(FEATURE_PEOPLE, appendTag);
    }

    public static String getRefocusTag(String appendTag) {
        return getAppTag(FEATURE_REFOCUS_PHOTO, appendTag);
    }

    public static String get3dModelTag(String appendTag) {
        return getAppTag(FEATURE_3D_MODEL, appendTag);
    }

    public static String getCropTag(String appendTag) {
        return getAppTag(FEATURE_CROP, appendTag);
    }

    public static String getMapTag(String appendTag) {
        return getAppTag(FEATURE_MAP, appendTag);
    }

    public static String getLocalClassifyTag(String appendTag) {
        return getAppTag(FEATURE_LOCAL_CLASSIFY, appendTag);
    }

    /**
     * getCloudFaceTag("Sync") traces to getAppTag("Gallery2_cloud_face", "Sync") and returns
     * "Gallery2_cloud_face_Sync".
     */
    public static String getCloudFaceTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_FACE, appendTag);
    }

    public static String getCloudTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD, appendTag);
    }

    public static String getHdcTag(String appendTag) {
        return getAppTag(FEATURE_HDC, appendTag);
    }

    public static String getCloudGeneralTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_GENERAL, appendTag);
    }

    public static String getHdcGeneralTag(String appendTag) {
        return getAppTag(FEATURE_HDC_GENERAL, appendTag);
    }

    public static String getCloudShareTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_SHARE, appendTag);
    }

    public static String getCloudSmartTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_SMART, appendTag);
    }

    /**
     * getCloudDownloadTag("x") returns "Gallery2_download_x". Its list counterpart starts with the
     * same text ("Gallery2_download_list"), so the two can look alike in filtered logs.
     */
    public static String getCloudDownloadTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_DOWNLOAD, appendTag);
    }

    public static String getHdcDownloadTag(String appendTag) {
        return getAppTag(FEATURE_HDC_DOWNLOAD, appendTag);
    }

    public static String getCloudDownloadListTag(String appendTag) {
        return getAppTag(FEATURE_CLOUD_DOWNLOAD_LIST, appendTag);
    }

    public static String getHdcDownloadListTag(String appendTag) {
        return getAppTag(FEATURE_HDC_DOWNLOAD_LIST, appendTag);
    }

    public static String getShortcutTag(String appendTag) {
        return getAppTag(FEATURE_SHORTCUT, appendTag);
    }

    /**
     * Unlike most getters here, this name lacks a "Tag" suffix, as do getBurst, getRecycle,
     * getListAlbumSet and getPhotoMore. They behave the same way.
     */
    public static String getMultiScreen(String appendTag) {
        return getAppTag(FEATURE_MUL_SCRN, appendTag);
    }

    public static String getBurst(String appendTag) {
        return getAppTag(FEATURE_BURST, appendTag);
    }

    public static String getRecycle(String appendTag) {
        return getAppTag(FEATURE_RECYCLE, appendTag);
    }

    public static String getLocalCleanTag(String appendTag) {
        return getAppTag(FEATURE_LOCAL_CLEAN, appendTag);
    }

    public static String getMnoteDetailTag(String appendTag) {
        return getAppTag(FEATURE_MNOTE_DETAIL, appendTag);
    }

    public static String getMergeTag(String appendTag) {
        return getAppTag(FEATURE_MERGE_CLASSIFY_DATA, appendTag);
    }

    public static String getListAlbumSet(String appendTag) {
        return getAppTag(FEATURE_LISTALBUMSET, appendTag);
    }

    public static String getPhotoMore(String appendTag) {
        return getAppTag(FEATURE_PHOTOMORE, appendTag);
    }

    public static String getGalleryCloneTag(String appendTag) {
        return getAppTag(FEATURE_GALLERY_CLONE, appendTag);
    }

    public static String getGarbageAlbumTag(String appendTag) {
        return getAppTag(FEATURE_GARBAGE, appendTag);
    }

    public static String getPowerKitTag(String appendTag) {
        return getAppTag(FEATURE_POWER_KIT, appendTag);
    }

    public static String getDistributeSharedTag(String appendTag) {
        return getAppTag(FEATURE_DISTRIBUTE_SHARED, appendTag);
    }

    /**
     * Shares its name with the public one-argument getAppTag. Java picks between them by argument
     * count. Callers outside the class can only reach the one-argument form, which is fixed to
     * FEATURE_COMMON.
     */
    private static String getAppTag(String featureTag, String appendTag) {
        // TextUtils.isEmpty is true for both null and "", so either one returns featureTag alone,
        // with no trailing underscore. getSyncTag("") returns "Gallery2_MediaSync", and
        // getSyncTag("Worker") returns "Gallery2_MediaSync_Worker". A suffix of " " is not empty,
        // and gives "Gallery2_MediaSync_ ".
        return !TextUtils.isEmpty(appendTag) ? featureTag + "_" + appendTag : featureTag;
    }

    public static String getHwPartnerTag(String appendTag) {
        return getAppTag(FEATURE_HW_PARTNER,appendTag);
    }

    /**
     * Uses FEATURE_FULL_CLONE ("Gallery2_FullClone"), not FEATURE_GALLERY_CLONE, which
     * getGalleryCloneTag uses.
     */
    public static String getGalleryFullCloneTag(String appendTag) {
        return getAppTag(FEATURE_FULL_CLONE, appendTag);
    }

    public static String getSelectTag(String appendTag) {
        return getAppTag(FEATURE_SELECT, appendTag);
    }

    public static String getLivePhotoTag(String appendTag) {
        return getAppTag(FEATURE_LIVEPHOTO, appendTag);
    }

    public static String getClipboardTag(String appendTag) {
        return getAppTag(FEATURE_CLIPBOARD, appendTag);
    }

    public static String getHiTouchTag(String appendTag) {
        return getAppTag(FEATURE_HITOUCH, appendTag);
    }

    /**
     * FEATURE_CALC_MD5 has only this no-argument getter, so its tag cannot carry a caller suffix.
     */
    public static String getCalcMd5Tag(){
        return FEATURE_CALC_MD5;
    }

    /**
     * Returns the same string as getEditorTag(null) or getEditorTag(""), namely "Gallery2_Editor",
     * without going through the join.
     */
    public static String getEditorTag(){
        return FEATURE_EDITOR;
    }

    public static String getGeoTag(){
        return FEATURE_GEO;
    }

    public static String getSearchTag(){
        return FEATURE_SEARCH;
    }

    /**
     * Like the other no-argument getters, this returns the constant itself. getSyncTag() equals
     * getSyncTag(null).
     */
    public static String getSyncTag(){
        return FEATURE_SYNC_DATA;
    }
}
