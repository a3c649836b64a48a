/*
 * Builds and sends analytics events for gallery actions: each public reporter packs its values
 * into a Gson JsonObject and hands an event offset and the JSON text to report or reportBeta,
 * which send through HiViewEx when the BuildEx SDK level is 25 or more and through Reporter
 * otherwise. initialize stores the Context that every send passes along, so it belongs before the
 * first report. Menu actions flow through three chained switch methods, each taking the actions
 * the previous one did not handle. Sync reporters that need database counts wrap their queries in
 * a HeavenReportJob and run it on the GalleryAppImpl thread pool. A static map folds detailed HDC
 * sync failure scenes into the smaller set of scene codes sent with sync results.
 */
package com.android.gallery3d.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonPhotoModeAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.SelectionManager;
import com.google.gson.JsonObject;
import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.bd.Reporter;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.hiddenalbum.HiddenPrivacyCardActivity;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.refocus.RefocusPolicy;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.print.PrintHelper;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ReportToBigDataUtils {
    /**
     * Event ids in this block are offsets, not final codes: on the newer send path report and
     * reportBeta add BASE_EVENT_ID to them, while the older Reporter path receives the offset
     * unchanged.
     */
    public static final int ABOUT_PAGE_ID = 608;
    public static final int ACCEPT_SHARED_PHOTO_ID = 173;
    public static final int ACTIONBAR_CLICK_ID = 178;
    public static final int ACTION_CANCEAL_ALBUM_COVER_ID = 1031;
    public static final int ACTION_COLLAGE_ID = 143;
    public static final int ACTION_COPY_ID = 22;
    public static final int ACTION_DELETE_ID = 23;
    public static final int ACTION_DETAILS_ID = 31;
    public static final int ACTION_EDIT_ID = 24;
    public static final String ACTION_EXTENSION_SERVICE = "Click";
    public static final int ACTION_FAVORIT_ID = 33;
    public static final int ACTION_GALLERYSETTING_ID = 34;
    public static final int ACTION_HIDDEN_ID = 455;
    public static final int ACTION_MEMO_ID = 61;
    public static final int ACTION_MORE_EDIT_ID = 49;
    public static final int ACTION_MOVE_ID = 21;
    public static final int ACTION_PRINT_ID = 25;
    public static final int ACTION_RENAME_ID = 26;
    public static final int ACTION_ROTATE_LEFT_RIGHT_ID = 29;
    public static final int ACTION_SETAS_ID = 27;
    public static final int ACTION_SETAS_WALLPAPER_BLUR_ID = 403;
    public static final int ACTION_SETAS_WALLPAPER_CLOSE_ID = 404;
    public static final int ACTION_SETAS_WALLPAPER_CONTACT_ID = 28;
    public static final int ACTION_SETAS_WALLPAPER_SCROLL_ID = 402;
    public static final int ACTION_SET_AS_ALBUM_COVER_ID = 1030;
    private static final int ACTION_SET_DESKTOP_WALLPAPER_ID = 1027;
    public static final int ACTION_SHARE_FOOD_ID = 86;
    public static final int ACTION_SHARE_ID = 20;
    public static final int ACTION_SHARE_MAKEUP_ID = 141;
    public static final int ACTION_SHOW_ON_MAP_ID = 30;
    public static final int ACTION_SLIDESHOW_ID = 32;
    public static final int ACTION_UNHIDE_ID = 457;
    public static final int ADD_MEMO_COMPLETED_ID = 105;
    public static final int ADD_PHOTO_TOSHARED_ALBUM_ID = 183;
    public static final int AIP_BUILDING_ADJUST_ID = 960;
    public static final int AIP_CANCEL_SAVE_TO_GIF = 587;
    public static final int AIP_CANCEL_SAVE_TO_VIDEO = 588;
    public static final int AIP_DOC_ADJUST_OK = 582;
    public static final int AIP_DOC_RECTIFY = 581;
    public static final int AIP_EDIT_OPTIONS = 580;
    public static final int AIP_PHOTOEDIT_ID = 1001;
    public static final int AIP_REMOVE_PASSERSBY_RESULT = 490;
    public static final int AIP_SAVE_TO_GIF = 585;
    public static final int AIP_SAVE_TO_VIDEO = 586;
    public static final int AIP_SET_AS_COVER = 583;
    public static final int AIP_SHADOW_REMOVE_ID = 453;
    public static final int AIP_SKIP_TO_COMMON_EDIT_TIPS = 584;
    public static final int AI_STORY_GENERATE_ID = 338;
    public static final int AI_STORY_PEOPLE_COUNT_ID = 340;
    public static final int ALBUM_CHOOSE_PHOTO = 228;
    public static final int ALBUM_COMBINE_ID = 191;
    private static final int ALBUM_CURRENT_UX_STYLE = 462;
    public static final int ALBUM_LIST_CHANGE_COVER_ID = 529;
    public static final int ALBUM_LIST_RESTORE_COVER_ID = 1032;
    public static final int ALBUM_MOVEOUT_ID = 192;
    public static final int ALBUM_MOVE_ID = 142;
    public static final int ALBUM_SORT_TYPE_ID = 464;
    /**
     * Codes returned by getAlbumType and sent as the type field of the album sync event; 4 covers
     * every album whose path matches none of the three listed paths.
     */
    private static final int ALBUM_TYPE_BLUETOOTH = 2;
    private static final int ALBUM_TYPE_HUAWEI_SHARE = 1;
    private static final int ALBUM_TYPE_OTHER = 4;
    private static final int ALBUM_TYPE_SCREENSHOTS_PATH = 3;
    private static final int ALBUM_UX_STYLE_SWITCH = 461;
    private static final int ALBUM_UX_STYLE_SWITCH_NEW = 465;
    public static final int ALLFOCUS_SAVEAS_ID = 42;
    public static final int ALL_PHOTO_VIDEO_COUNT_ID = 341;
    public static final int ANALYZE_VIDEO_COUNT_ID = 342;
    public static final int AUTO_BEAUTY_BACK_STATE = 304;
    public static final int AUTO_BEAUTY_SWITCH_STATE = 303;
    public static final int BALI_BACK_TO_CAMERA_FROM_MAIN = 2205;
    public static final int BALI_CONTINUE_FROM_SUB_TO_MAIN = 2204;
    public static final int BALI_DOUBLE_ZOOM = 2201;
    public static final int BALI_PLAY_OR_PAUSE_VIDEO = 2203;
    public static final int BALI_PULL_DOWN = 2202;
    public static final int BALI_SLIDE_LEFT_OR_RIGHT = 2200;
    public static final int BASE_CARD_CHOOSE = 632;
    /**
     * Added to every offset on the newer send path; for example ACTION_SHARE_ID 20 goes out as
     * 990920020 and SYNC_NUM_INFO 2401 as 990922401.
     */
    public static final int BASE_EVENT_ID = 990920000;
    public static final int BURST_SAVEAS_ID = 41;
    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_CONFIRM = 1;
    public static final int CAMERA_ALBUM_FILTER_ID = 54;
    public static final int CANCEL_DETAIL_ID = 99;
    public static final int CANCLE_SHARED_PHOTO_ID = 174;
    public static final int CHARACTER_CARD_CHOOSE = 625;
    public static final int CHARACTER_CARD_CHOOSE_CONFIRM = 626;
    public static final int CHECK_BARCODE_INFO = 190;
    public static final int CINEMA_GRAPH_PHOTO_MORE = 900;
    public static final int CINEMA_GRAPH_SELECTED = 901;
    public static final int CINEMA_GRAPH_TOAST = 902;
    public static final int CLICKMAPOVERLAY_ID = 16;
    public static final int CLICK_CANCEL_PULL_BACK = 380;
    public static final int CLICK_FEATURED_HIGH_LIGHT = 660;
    public static final int CLICK_FILTER_SMALL_IMAGE_OPTION = 610;
    public static final int CLICK_FILTER_SMALL_IMAGE_SIZE = 611;
    private static final int CLICK_LEARN_ABOUT_SYNC = 2414;
    public static final int CLICK_PHOTOBUTTON_ID = 40;
    public static final int CLICK_PULL_BACK_ACTION = 384;
    public static final int CLICK_PULL_BACK_ACTION_CONFORM = 385;
    public static final int CLICK_PULL_BACK_ALBUM_FOR_GRAY_ALBUM = 382;
    public static final int CLICK_PULL_BACK_ALBUM_FOR_GRAY_ALBUM_CONFORM = 383;
    public static final int CLICK_SEARCH_NAVIGATION_HISTORY = 324;
    public static final int CLICK_SEARCH_NAVIGATION_ITEM = 320;
    public static final int CLICK_SEARCH_NAVIGATION_LOCATION = 321;
    public static final int CLICK_SEARCH_NAVIGATION_PORTRAIT = 322;
    public static final int CLICK_SEARCH_NAVIGATION_TAG = 323;
    public static final int CLICK_SEARCH_SUGGESTION_CHIP = 472;
    public static final int CLICK_SEARCH_SUGGESTION_TAG = 210;
    public static final int CLICK_SEE_PULL_BACK_ALBUM = 381;
    public static final int CLICK_SLIDE_SHOW_OPTION = 412;
    public static final int CLICK_TO_DISCOVER_ID = 159;
    public static final int CLOUD_ACTION_AT_PHOTO_PAGE_ID = 91;
    public static final int CLOUD_ADD_PICTURES_ID = 74;
    public static final int CLOUD_ALBUM_DELETE_ID = 67;
    public static final int CLOUD_ALBUM_DETAIL_ID = 66;
    public static final int CLOUD_ALBUM_DOWNLOAD_ID = 73;
    public static final int CLOUD_ALBUM_INVITE_TYPE_ID = 75;
    public static final int CLOUD_ALBUM_MEMBER_ID = 68;
    public static final int CLOUD_ALBUM_REFRESH_ID = 65;
    public static final int CLOUD_ALBUM_RENAME_ID = 72;
    public static final int CLOUD_CANCEL_RECEIVE_ID = 70;
    public static final int CLOUD_CANCEL_SHARE_ID = 71;
    public static final int CLOUD_CATEGORY_ALL_DEALL_ID = 95;
    public static final int CLOUD_CATEGORY_COMBINE_ID = 84;
    public static final int CLOUD_CATEGORY_LONG_TAP_MANAGE_ID = 94;
    public static final int CLOUD_CATEGORY_MOVEOUT_ID = 83;
    public static final int CLOUD_CATEGORY_RENAME_ID = 85;
    public static final int CLOUD_CATEGORY_SWITCH_ID = 97;
    public static final int CLOUD_DOWNLOAD_PIC_ALBUM_PAGE_ID = 69;
    public static final int CLOUD_ENTER_PHOTOVIEW_ID = 92;
    public static final int CLOUD_FAMILY_ALBUM_CREATE_ID = 89;
    public static final int CLOUD_FAMILY_ALBUM_ENTER_FROM_SOCIAL_ID = 88;
    public static final int CLOUD_INVITE_BY_CONTACT_ID = 76;
    public static final int CLOUD_MEMBER_UPLOAD_SWITCH_ID = 93;
    public static final int CLOUD_NEW_ALBUM_ID = 64;
    public static final int CLOUD_NOT_FOOD_ID = 137;
    public static final int CLOUD_NOT_THIS_PERSON_ID = 138;
    public static final int CLOUD_SELECT_ACTION_AT_ALBUM_PAGE_ID = 90;
    private static final int CLOUD_SYNC_ALBUM = 2408;
    private static final int CLOUD_SYNC_ALL = 2407;
    private static final int CLOUD_SYNC_STATE = 2406;
    private static final int CLOUD_SYNC_UPGRADE_SPACE = 2403;
    public static final int CLOUD_UPLOAD_DOWNLOAD_PAGE_ID = 77;
    public static final int COLLAGES_APPLY_START_ID = 533;
    public static final int COLLAGES_BACK_ID = 543;
    public static final int COLLAGES_BOLDER_ID = 535;
    public static final int COLLAGES_CANCEL_ID = 534;
    public static final int COLLAGES_DRAG_ID = 540;
    public static final int COLLAGES_MENU_CLICK_ID = 530;
    public static final int COLLAGES_MIRROR_ID = 539;
    public static final int COLLAGES_MODEL_ID = 536;
    public static final int COLLAGES_ROTATE_ID = 537;
    public static final int COLLAGES_SAVE_ID = 542;
    public static final int COLLAGES_SCALE_ID = 538;
    public static final int COLLAGES_SWAP_ID = 541;
    public static final int COME_TO_MULTIWINDOW_MODE = 509;
    private static final int COMPLEXITY_TIME = 25;
    public static final int COPY_TO_CLIPBOARD = 970;
    public static final int COPY_TO_CLIPBOARD_RESULT = 971;
    public static final int CREATE_ALBUM_ID = 17;
    public static final int CREATE_NEW_SHAREED_ALBUM_ID = 157;
    public static final int CREATE_VIDEO_ADD_MATERIAL_ID = 357;
    public static final int CREATE_VIDEO_ID = 354;
    public static final int CREATE_VIDEO_START_MAKE_ID = 356;
    public static final int CREATION_MENU_CHOOSE_ID = 532;
    public static final int CUVA_HDR_PICTURE_ID = 1041;
    private static final int DATA_SYNC_POWER_EXHAUSTED = 2418;
    public static final int DEFAULT_SORT_ID = 459;
    public static final int DEFAULT_SORT_RESULT_ID = 460;
    public static final int DELETE_ALL_PHOTO_ID = 545;
    public static final int DELETE_ITEM_COMPLETED_ID = 107;
    public static final int DELETE_LOCAL_PHOTO_ID = 153;
    public static final int DELETE_NONE_SYSTEM_ALBUM = 314;
    public static final int DELETE_THIRD_PARTY_GARBAGE_ALBUM = 237;
    public static final int DETAIL_INFO_SCROLL_ID = 63;
    public static final int DIACOVER_CAT_ID = 169;
    public static final int DIACOVER_DOCUMENT_ID = 171;
    public static final int DIACOVER_DOG_ID = 170;
    public static final int DIACOVER_SHARE_ID = 172;
    public static final String DIALOG_CANCEL = "CANCEL";
    public static final String DIALOG_OK = "OK";
    public static final int DISCOVERY_CLICK_PETAL_CLIP = 647;
    public static final int DISCOVERY_UPDATE_PETAL_CLIP = 648;
    public static final int DISCOVER_ALBUM_NEEDED_SYNC_ID = 149;
    public static final int DISCOVER_AUTO_SYNC_ID = 148;
    public static final int DISCOVER_CLASSIFY_ID = 166;
    public static final int DISCOVER_CLICK_MORE = 313;
    public static final int DISCOVER_CLOUD_ALBUM_ID = 146;
    public static final int DISCOVER_DISCOVER_ID = 175;
    public static final int DISCOVER_EDIT_USER_ACCOUNT_ID = 145;
    public static final int DISCOVER_FIGURE_ID = 164;
    public static final int DISCOVER_LOCATION_ID = 165;
    public static final int DISCOVER_MENU_ID = 162;
    public static final int DISCOVER_NEW_SHARE_ID = 161;
    public static final int DISCOVER_SCENERY_ID = 167;
    public static final int DISCOVER_SET_SMART_CLASSIFY_SWITCH_ID = 147;
    public static final int DISCOVER_STORY_ID = 184;
    public static final int DISCOVER_STORY_SET_ID = 189;
    public static final int DISCOVER_TEMPLATE_CREATE = 600;
    public static final int DISCVOER_FOOD_ID = 168;
    public static final int DISPLAYLOCATION_ID = 3;
    public static final int DISPLAYTIME_ID = 2;
    public static final int DISTRIBUTE_DEVICE_OFFLINE = 567;
    public static final int DISTRIBUTE_P2P_CLICK_ID = 565;
    public static final int DISTRIBUTE_P2P_CONNECT_ID = 566;
    public static final int DISTRIBUTE_P2P_DISCONNECT_ID = 568;
    public static final int DISTRIBUTE_PROJECTION_ID = 556;
    public static final int DISTRIBUTE_SAVE_FILE_ID = 557;
    public static final int DISTRIBUTE_SHARE_CANCEL_SAVE_ID = 559;
    public static final int DISTRIBUTE_SHARE_CONTINUE_SAVE_ID = 560;
    public static final int DISTRIBUTE_SHARE_DEVICE_CONNECT_ID = 551;
    public static final int DISTRIBUTE_SHARE_DEVICE_COUNT_ID = 552;
    public static final int DISTRIBUTE_SHARE_DEVICE_INFO_ID = 553;
    public static final int DISTRIBUTE_SHARE_ENTER_ID = 550;
    public static final int DISTRIBUTE_SHARE_PHOTO_COUNT_ID = 554;
    public static final int DISTRIBUTE_SHARE_SAVE_RESULT_ID = 558;
    public static final int DLNA_GRAB_CHECK_DIALOG_ID = 804;
    public static final int DOUBLE_FINGER_ROTATE_RELEASE = 650;
    public static final int DOUBLE_FINGER_ROTATE_START = 649;
    private static final int DOWNLOAD_FILE = 2415;
    public static final String DOWNLOAD_FILE_FAILED = "failed";
    private static final int DOWNLOAD_FILE_RESULT = 2416;
    public static final String DOWNLOAD_FILE_SUCCESS = "success";
    public static final int DOWNLOAD_ORIGINAL_PICTURE_ID = 182;
    public static final int DOWNLOAD_VIDEOEDITOR_APK_ID = 102;
    public static final int DOWNLOAD_VIDEO_EDITOR = 469;
    public static final int DO_FREESHARE_ID = 51;
    public static final int DRAG_DIR = 401;
    public static final int DRAG_DOWNLIAD_CANCLE = 392;
    public static final int DRAG_DOWNLIAD_ITEM = 391;
    public static final int DRAG_DOWNLIAD_START = 393;
    public static final int DRAG_INTO_ALBUM_TYPE = 408;
    public static final int DRAG_ITEM_ERROR = 390;
    public static final int DRAG_ITEM_SUCCESS = 389;
    public static final int DRAG_SORT_ID = 18;
    public static final int DRAG_TYPE = 400;
    public static final int DUALCAMERA_FILTER_ID = 44;
    public static final int DUALCAMERA_SAVEAS_ID = 43;
    /**
     * Values of the PicStatus field in the AIP reporters: DYNAMIC when the caller flags a dynamic
     * photo, STATIC otherwise.
     */
    private static final String DYNAMIC = "dynamic";
    public static final int EACH_CLASSIFY_NUM_ID = 194;
    public static final int EDITOR_ADJUST_PROGRESS_ID = 121;
    public static final int EDITOR_BARDIAN_FILTER_ACTION_COMPLETE_ID = 135;
    public static final int EDITOR_BARDIAN_FILTER_ACTION_ID = 134;
    public static final int EDITOR_BARDIAN_FILTER_SAVE_TIPS_ID = 136;
    public static final int EDITOR_BEAUTY_PROGRESS_ID = 123;
    public static final int EDITOR_BEAUTY_TYPE_ID = 122;
    public static final int EDITOR_BORDER_SAVE_TYPE_ID = 493;
    public static final int EDITOR_BORDER_TYPE_ID = 492;
    public static final int EDITOR_BRUSH_COLOR_ID = 128;
    public static final int EDITOR_BRUSH_STROKE_ID = 129;
    public static final int EDITOR_BRUSH_TYPE_ID = 127;
    public static final int EDITOR_CLOSE_ID = 109;
    public static final int EDITOR_COMPARE_ORIGIN_ID = 98;
    public static final int EDITOR_FILTER_PREVIEW_ID = 115;
    public static final int EDITOR_FILTER_PROGRESS_ID = 116;
    public static final int EDITOR_FILTER_SHOW_HIDE_BAR_ID = 117;
    public static final int EDITOR_ILLUSION_PROGRESS_ID = 120;
    public static final int EDITOR_ILLUSION_STYLE_CHANGE_ID = 119;
    public static final int EDITOR_LABEL_FONT_COLOR_ID = 131;
    public static final int EDITOR_LABEL_FONT_TYPE_ID = 132;
    public static final int EDITOR_LABEL_TYPE_ID = 130;
    public static final int EDITOR_MAKEUP_ACTION_ID = 144;
    public static final int EDITOR_MENU_BORDER_ID = 491;
    public static final int EDITOR_MOSAIC_BRUSH_ERASER_ID = 126;
    public static final int EDITOR_MOSAIC_STROKE_ID = 125;
    public static final int EDITOR_MOSAIC_TYPE_ID = 124;
    public static final int EDITOR_OK_ID = 110;
    public static final int EDITOR_REDO_ID = 112;
    public static final int EDITOR_ROTATE_ACTION_ID = 114;
    public static final int EDITOR_SAVE_TIPS_ID = 133;
    public static final int EDITOR_SPLASH_ERASER_SIZE_ID = 118;
    public static final int EDITOR_STATE_CLICK_ID = 113;
    public static final int EDITOR_UNDO_ID = 111;
    public static final int EDITQUALITY_ID = 4;
    public static final int EMPTY_PHOTO_ALBUM_GUIDE = 219;
    public static final int ENABLE_VOICE_SHARE_PHOTO = 386;
    public static final int ENDS_MAX_NUM = 50;
    public static final double ENDS_PERCENT = 0.2;
    public static final int ENTERMAPVIEW_ID = 14;
    public static final int ENTER_CREATE_ID = 350;
    public static final int ENTER_OLD_HAUNT_ALBUM_FROM = 2006;
    public static final int ENTER_PHOTOVIEW_ID = 36;
    public static final int ENTER_PHOTO_MODE = 311;
    public static final int ENTER_PREVIOUS_YEAR_ALBUM_FROM = 2016;
    public static final int ENTER_SEARCH_INPUT_ID = 203;
    public static final int ENTER_SLOTVIEW_ID = 35;
    public static final int ENTER_STORY_ALBUM_DETAIL = 810;
    public static final int ENTER_STORY_ALBUM_FROM = 206;
    public static final int ENTER_SYSTEM_ALBUM = 238;
    public static final int ENTER_VIDEO_EDITOR_ID = 80;
    public static final int ENTER_VOICE_SEARCH = 232;
    public static final int EVENT_UPGRADE_SINGLE_MENU_CLICK = 606;
    public static final int EVENT_UPGRADE_SINGLE_TIP = 607;
    public static final int EXIT_GALLERYVIEW_ID = 37;
    public static final int EXTENSION_SERVICE_ID = 689;
    public static final int EXTENSION_SERVICE_SWITCH_OFF = 0;
    public static final int EXTENSION_SERVICE_SWITCH_ON = 1;
    public static final int FA_APP_LOCK_SETTING_ID = 639;
    public static final int FA_ENTER_GALLERY_ID = 636;
    public static final int FA_PHOTO_BACK_ID = 641;
    public static final int FA_REFRESH_INTERVAL_CLICK_ID = 637;
    public static final int FA_REFRESH_INTERVAL_SETTING_ID = 638;
    public static final int FA_SHOW_ALBUM_NAME_SETTING_ID = 640;
    public static final int FA_SHOW_SUBPORTRAIT_SETTING_ID = 643;
    public static final int FINE_LOCATION_DIALOG_CLICK_ID = 668;
    public static final int FINE_LOCATION_DIALOG_ID = 667;
    public static final int FINGERPRINT_SLIDE_PICTURES_ID = 81;
    public static final int FIRSTPAGE_NETWORK_ID = 8;
    public static final int FIRST_USE_RET = -1;
    public static final int FIT1TO1_ID = 10;
    private static final int FOV_SWITCH_COST = 454;
    public static final int GALLERY_ALBUM_PICKER = 761;
    public static final int GALLERY_INIT_OR_TIMEBUCKET_ID = 177;
    public static final int GALLERY_KEYBORAD_SEARCH_ID = 334;
    public static final int GALLERY_RECYCLE_BEHAVIOR_ID = 328;
    private static final int GALLERY_SYNC_PAGE = 2405;
    public static final int GALLEY_FILE_COUNT_STATISTICS = 590;
    public static final int GALLEY_FILE_SIZE_STATISTICS = 597;
    public static final int GALLEY_IMAGE_RESOLUTION_STATISTICS = 599;
    public static final int GALLEY_VIDEO_RESOLUTION_STATISTICS = 598;
    public static final int GENERATE_NEW_STORY_ALBUM = 240;
    public static final int GOTOCAMERA_ID = 11;
    public static final int GO_TO_HIVISION = 239;
    public static final int GO_TO_PHOTOMORE_INFO = 301;
    public static final int GRID_TIMELINE_SWITCH = 544;
    private static final int HDC_CLICK_SETTING = 2413;
    private static final int HDC_SYNC_ALBUM = 2412;
    private static final int HDC_SYNC_ALL = 2411;
    private static final int HDC_SYNC_CLEAR_SPACE = 2404;
    private static final int HDC_SYNC_RESULT = 2417;
    private static final int HDC_SYNC_STATE = 2410;
    public static final int HIDDEN_ALBUM_SWITCH_VIEW_MODE = 510;
    public static final int HIDDEN_DIALOG_CHECK_BOX_ID = 456;
    public static final int HIDDEN_DIALOG_CLICK_SURE_ID = 468;
    public static final int HIDE_ALBUM_ID = 821;
    public static final int HIDE_PRIVACYCARD_ID = 691;
    public static final int HIGHLIGHT_EXPORT_VIDEO = 2101;
    public static final int HIGHLIGHT_EXPORT_VIDEO_RESULT = 2103;
    public static final int HIGHLIGHT_PREVIEW_VIDEO = 2102;
    public static final int HUAWEI_SELECTED_ID = 198;
    public static final int IMMERSIVE_VIDEO_TYPE = 634;
    public static final int INTELLIGENT_CROP_ID = 79;
    public static final int JUMP_TO_EDIT_NAME_PAGE = 229;
    public static final int JUMP_TO_PHOTOMORE_CLICK_BUTTOM = 302;
    public static final String KEY_ENTER_FROM = "key-enter-from";
    public static final int LIST_ALBUM_SET_REORDER_ID = 211;
    public static final int LIST_OF_PERSONAL_INFO_ID = 612;
    public static final int LOCAL_CLEAN_CLICK = 231;
    public static final int LOCAL_CLEAN_DIALOG_CONFIRM_TOAST_ID = 399;
    public static final int LOCAL_CLEAN_DIALOG_SCENE_TYPE_LOW_POWER = 1;
    public static final int LOCAL_CLEAN_DIALOG_SCENE_TYPE_MOBILE_DATA_CONFIRM = 3;
    public static final int LOCAL_CLEAN_DIALOG_SCENE_TYPE_MOBILE_DATA_TIPS = 2;
    public static final int LOCAL_CLEAN_ID = 205;
    public static final int LOCAL_CLEAN_LEVEL_TOO_LOW_TOAST_ID = 646;
    public static final int LOCAL_MAGAZINE_SOURCE_ID = 47;
    /**
     * String codes sent by reportToBigDataShare in its From field and returned by getMediaType;
     * "2" marks distributed or remote media and "1" everything else.
     */
    public static final String LOCAL_MEDIA = "1";
    public static final int LOCAL_MEDIA_INT = 1;
    public static final int LOCATION_ALBUM_CITY_AND_COUNTY = 678;
    public static final int LOCATION_ALBUM_PROPORTION = 677;
    public static final int LOCATION_ALBUM_RESULT = 679;
    public static final int LOCATION_ALBUM_TYPE = 680;
    public static final int MAPVIEW_NETWORK_ID = 9;
    public static final int MAP_AND_TIMELINE_ID = 38;
    public static final int MATERIAL_SELECT_DELETE = 602;
    public static final int MATERIAL_SELECT_ENTER_MATERIAL_EDIT = 603;
    public static final int MATERIAL_SELECT_START_CREATE = 601;
    private static final int MAX_DEPTH = 5;
    public static final int MOBILE_DATA_SYNC_SWITCH_ID = 411;
    public static final int MORE_PHOTO_ALBUM_SET = 225;
    public static final int MOVE_IN_OUT_ID = 19;
    public static final int MOVE_STORY_ALBUM_PIC_ID = 195;
    public static final String MSG_PACKAGE = "HwPermissionManager";
    public static final int MULTI_SCREEN_ACTION_ID = 100;
    public static final int MULTI_SEARCH_BY_DELETE_CHIP = 327;
    public static final int MULTI_SEARCH_BY_MANUAL_INPUT = 326;
    public static final int NEW_ALBUM_ADD_TYPE_ID = 101;
    public static final int NEW_STORY_ALBUM = 226;
    public static final int NEW_STORY_ALBUM_INFO_ID = 207;
    private static final int NORMAL = 20;
    public static final int NOT_ENOUGH_DAYS_RET = -2;
    public static final int OFFLINE_AUTO_DELETE_ID = 181;
    public static final int OLD_STORY_ALBUM = 224;
    public static final int OPEN_FREESHARE_ID = 50;
    public static final int PEOPLE_ALBUM_ENTER_VIDEO = 236;
    public static final String PEOPLE_ALBUM_RENAME_CONTENT = "PeopleAlbumRename";
    public static final int PEOPLE_ALBUM_RENAME_ID = 402;
    public static final int PHOTOEDIT_ID = 1;
    public static final int PHOTOPAGE_MOREMENU_ID = 140;
    public static final int PHOTOPAGE_SELECT_SHARE_TARGET_ID = 155;
    public static final int PHOTOPAGE_SHARE_ALBUM_ID = 156;
    public static final int PHOTOPAGE_SHARE_ID = 154;
    public static final int PHOTOPAGE_SHOW_FOOTBAR_ID = 139;
    public static final int PHOTO_ALBUM_SET_DELET_ITEM = 235;
    public static final int PHOTO_BROWSE_SLIDE = 903;
    public static final int PHOTO_DELETE_IMMEDIATE_ID = 217;
    public static final int PHOTO_ISONLOADING_ID = 215;
    /**
     * Type codes for reportForCommentAction: PHOTO_MEDIA_INT is the default and VIDEO_MEDIA_INT
     * replaces it when the item's media type is 4.
     */
    public static final int PHOTO_MEDIA_INT = 1;
    public static final int PHOTO_MODE_DETAIL = 312;
    public static final int PHOTO_ONDOUBLETAP_ID = 214;
    public static final int PHOTO_ONSCALE_ID = 213;
    public static final int PHOTO_PULL_BACK_ANIMATION_ID = 450;
    public static final int PHOTO_SHARE_CREATE_NEW_SHARE = 220;
    public static final int PHOTO_SHARE_IMMEDIATE_ID = 216;
    public static final int PHOTO_SHARE_PROPLE_ALBUM_SET = 230;
    public static final int PHOTO_SHARE_SETTINGS_ENTER = 218;
    public static final int PHOTO_SHARE_USER_GUIDE_NETWORK = 227;
    public static final int PHOTO_SORT_DIALOG_CLICK_EVENT = 604;
    public static final int PHOTO_SORT_DIALOG_RESTORE_DEFAULT = 605;
    public static final int PHOTO_SORT_SORT_TYPE = 5004;
    public static final int PLAY_LIVE_PHOTO_ID = 200;
    public static final int PLAY_PANORAMA_3D_PHOTO_ID = 201;
    public static final int POP_VIEW_ACTION = 5001;
    public static final int POP_VIEW_CLICK_MORE_ACTION = 5003;
    public static final int POP_VIEW_COUNT_WHEN_EXIT = 5000;
    public static final int POP_VIEW_DIALOG_ACTION = 5002;
    public static final int PORTRAIT_ALBUM_RENAME_ID = 212;
    public static final int PORTRAIT_STORY_GENERATE_ID = 197;
    public static final int PORTRIAT_NOTTHISPERSON_MOVE_ID = 193;
    public static final String POSITION_CLOUD = "cloud";
    public static final String POSITION_LOCAL = "local";
    public static final int PRESSURE_IMAGEZOOM_ID = 59;
    public static final int PRESSURE_MONTHVIEWZOOM_ID = 60;
    public static final int PRODUCT_COOL_START_COST_TIME = 723;
    public static final int QRCODE_CLICK_ID = 62;
    public static final int REALTIME_SEARCH_COLLAPSE = 563;
    public static final int REALTIME_SEARCH_MORE = 564;
    public static final int REALTIME_SEARCH_SUGGEST_TAG = 562;
    public static final int RECYCLE_ALBUM_OPERATE_ID = 199;
    private static final int RECYCLE_DELETE_ID = 463;
    public static final int RELATION_CONFIRM_TIP_ID = 683;
    public static final int RELATION_FILL_BUBBLE_TIPS = 665;
    public static final String REMOTE_MEDIA = "2";
    public static final int REMOTE_MEDIA_INT = 2;
    public static final int REMOVE_ENTER = 394;
    public static final int REMOVE_FINISH = 396;
    public static final int REMOVE_MAGAZINE_SOURCE_ID = 48;
    public static final int REMOVE_PEOPLE_ABLUM = 666;
    public static final int REMOVE_STROKE_CHANGE = 395;
    public static final int REMOVE_TYPE = 397;
    private static final int RENAME_DIALOG_SOURCE_ID = 681;
    public static final int RENAME_ITEM_COMPLETED_ID = 106;
    public static final int ROTATEPHOTO_ID = 6;
    public static final int SCREENSHOTS_PHOTOEDIT_ID = 55;
    private static final int SCREEN_SHOTS_VIDEOS_DEL = 349;
    private static final int SCREEN_SHOTS_VIDEOS_EDIT = 345;
    private static final int SCREEN_SHOTS_VIDEOS_MYFAVORITE = 348;
    private static final int SCREEN_SHOTS_VIDEOS_NOT_MYFAVORITE = 347;
    private static final int SCREEN_SHOTS_VIDEOS_SHARE = 346;
    public static final int SEARCH_CLICK_GENERALIZATION_SUGGESTION = 476;
    public static final int SEARCH_CLICK_VIDEO_TO_PHOTO_BROWSER = 471;
    public static final int SEARCH_ENTER_GENERALIZATION = 474;
    public static final int SEARCH_GENERALIZATION_RESULT = 475;
    public static final int SEARCH_ID = 202;
    public static final int SEARCH_INDEXS_BUILD = 477;
    public static final int SELECT_ALL_ID = 561;
    public static final int SELECT_SLIDE_SHOW_PLAY_INTERVAL = 413;
    public static final int SELECT_SLOT_ALBUM = 760;
    public static final int SELECT_SLOT_ALBUM_APPLY = 762;
    public static final int SET_HIDDEN_ALBUM_PATH_ID = 78;
    public static final int SET_UNSET_HIDDEN_ALBUM_ID = 108;
    public static final int SHARE_ALBUM_SWITCH = 546;
    public static final int SHARE_TO_APP_NAME_ID = 103;
    public static final int SHARE_VOICEIMAGE_AS_VIDEO_ID = 52;
    public static final int SHOW_ON_THIRD_PART_MAP = 803;
    public static final int SIMILAR_ALBUM_CANCEL_ID = 663;
    private static final int SIMILAR_ALBUM_CHECK_CONFIRM_ID = 664;
    private static final int SIMILAR_ALBUM_CHECK_ID = 682;
    public static final int SINGLE_COLOR_FILTER_ID = 82;
    public static final int SLIDE_SELECT_ID = 176;
    public static final int SLIDE_TODISCOVER_ID = 160;
    public static final int SLOTALBUM_DISCOVER_ID = 158;
    public static final int SLOTALBUM_TO_CLOUDALBUN_ID = 163;
    public static final int SLOT_PLAY_RATE = 473;
    public static final int SLOT_SCROLL_ID = 15;
    private static final int SLOW_MOTION_COUNT = 344;
    private static final int SMART_GALLERY_QUERY_ID = 410;
    public static final int SORT_ALBUM_ID = 458;
    public static final int SORT_PICTURES_ID = 58;
    public static final int START_DRAG_ITEM = 388;
    private static final int STATEMENTS_TIME = 51;
    private static final String STATIC = "static";
    public static final int STICKER_ID = 800;
    public static final int STORY_ALBUM_ADD_PIC_ID = 208;
    public static final int STORY_ALBUM_CHANGE_COVER_ID = 494;
    public static final int STORY_ALBUM_GROWING = 1200;
    public static final int STORY_ALBUM_HOLIDAY_NAME = 221;
    public static final int STORY_ALBUM_SCREENSHOT_SHARE_ID = 430;
    public static final int STORY_ALBUM_SELECT_STYLE_ID = 209;
    public static final int STORY_ALBUM_SHARE_SELECT = 688;
    public static final int STORY_DELETE_ID = 186;
    public static final int STORY_ENTER_VIDEO = 188;
    public static final int STORY_GENERATE_GAPDAYS = 241;
    public static final int STORY_GENERATE_GAPDAYS_ID = 196;
    public static final int STORY_MOVE_OUT_ID = 187;
    public static final int STORY_RENAME_ID = 185;
    public static final int STORY_RENAME_NEGATIVE_ID = 152;
    public static final int STORY_RENAME_POSITIVE_ID = 151;
    public static final int SWIPE_IMAGES_ID = 96;
    public static final int SWIPE_TO_BROWSE_FEATURED_HIGH_LIGHT = 661;
    public static final String SWITCH_OFF = "Off";
    public static final String SWITCH_ON = "On";
    public static final int SWITCH_TAB_ID = 39;
    private static final int SYNC_CONTINUE = 2409;
    private static final int SYNC_NUM_INFO = 2401;
    /**
     * Minimum spacing in milliseconds between two sync count reports, compared against
     * System.currentTimeMillis in reportSyncNumInfo; 604800000 ms is 7 × 24 × 3600 × 1000, that is
     * seven days.
     */
    private static final long SYNC_NUM_INFO_GAP_TIME = 604800000;
    /**
     * Preference key holding the wall-clock time of the last sync count report; it is written only
     * inside the background job, after the event has been sent.
     */
    private static final String SYNC_NUM_INFO_GAP_TIME_KEY = "sync_num_info_gap_time_key";
    private static final int SYNC_RESULT = 2402;
    public static final int SYNC_RESULT_SCENE_ACCOUNT_ERROR = 4;
    public static final int SYNC_RESULT_SCENE_LOW_POWER = 3;
    public static final int SYNC_RESULT_SCENE_NORMAL = 0;
    public static final int SYNC_RESULT_SCENE_NO_NETWORK = 2;
    public static final int SYNC_RESULT_SCENE_NO_WIFI = 1;
    public static final int SYNC_RESULT_SCENE_POWER_TOO_MUCH = 5;
    /**
     * Values of the type field in sync events: reporters taking an isSecondFolderType flag send
     * SYNC_TYPE_HDC when it is true and SYNC_TYPE_CLOUD otherwise.
     */
    public static final int SYNC_TYPE_CLOUD = 1;
    public static final int SYNC_TYPE_HDC = 2;
    public static final int SYSTEM_ALBUM_TYPE = 310;
    public static final int TAKEPHOTO_ID = 12;
    public static final int TEXT_SEARCH_RESULT_ID = 204;
    public static final int THIRD_PARTY_CHANGE_ALBUM_ICON = 674;
    public static final int THIRD_PARTY_CLICK_CAMERA_ITEM = 669;
    public static final int THIRD_PARTY_CLICK_PREVIEW_ICON = 672;
    public static final int THIRD_PARTY_CLICK_SEND_BUTTON = 671;
    public static final int THIRD_PARTY_ORIGINAL_CHECKBOX = 670;
    public static final int THIRD_PARTY_PHOTO_EDIT = 675;
    public static final int THIRD_PARTY_PHOTO_VIDEO_CONFLICT = 676;
    public static final int THIRD_PARTY_SDK_LIST_PAGE_ID = 609;
    public static final int THIRD_PARTY_SINGLE_CLICK_PREVIEW = 673;
    public static final int TIMEBUCKET_CHANGE_ID = 179;
    public static final int TIMEBUCKET_DISCOVER_ID = 151;
    public static final int TIMEBUCKET_SCROLLOVER_ID = 150;
    public static final int TIMEBUCKET_SHARE_ID = 180;
    private static final int TIME_LAPSE_COUNT = 343;
    /**
     * AlbumType labels produced by getCurrentCloudAlbumType from a cloud album's numeric type and
     * its receiver count.
     */
    private static final String TYPE_AUTO_UPLOAD = "AutoUpload";
    /**
     * TYPE_ENTER_FROM_STATUSBAR doubles as the EnterType that reportCloudUploadDownloadPage sends
     * when the caller gives no origin.
     */
    public static final String TYPE_ENTER_FROM_MENU = "Menu";
    public static final String TYPE_ENTER_FROM_STATUSBAR = "StatusBar";
    public static final String TYPE_ENTER_FROM_TIMEBUCKET = "TimeBucket";
    private static final String TYPE_HAVE_NOT_SHARED = "NoShared";
    private static final String TYPE_HAVE_SHARED = "HaveShared";
    private static final String TYPE_RECEIVED = "ReceivedShare";
    public static final int USENETWORK_ID = 7;
    public static final int USE_HIDDEN_ALBUM_ID = 45;
    public static final int USE_MAGAZINE_MANAGER_ID = 46;
    public static final int VIDEOEDITOR_DJAPP_ID = 10801;
    public static final int VIDEO_FOREGROUND_OPERATION_ID = 339;
    public static final int VIDEO_MEDIA_INT = 2;
    public static final int VIDEO_STORY_CLICK_ID = 337;
    public static final int VIDEO_STORY_PLAY_ID = 336;
    public static final int VIDEO_STORY_VIEW_ID = 335;
    public static final int VIEWPHOTO_ID = 5;
    public static final int VOICE_SEARCH_DELET_TIP = 234;
    public static final int VOICE_SEARCH_PICTURE = 233;
    public static final int VOICE_SEARCH_RESULT_SUCCESS = 325;
    public static final int VOICE_SHARE_PHOTO_RESULT = 387;
    public static final int WALLPAPER_ACTION_FROM_LAUNCHER_ID = 104;
    public static final int WECHAT_VIDEO_COMPRESS_ID = 53;
    public static final int WEEK_EXTENSION_SERVICE_ID = 690;
    public static final int WEEK_MONTH_ID = 13;
    public static final int WIDGET_ACTION_ID = 56;
    public static final int WIDGET_DIALOG_PICK_ID = 57;
    static final String TAG = LogTags.getAppTag(ReportToBigDataUtils.class.getSimpleName());
    /**
     * Gate checked at the start of report(int), report(int, String) and reportBeta; when false
     * those calls return before building any event, and every reporter in this class sends through
     * one of them.
     */
    private static boolean isSupportBigData = true;
    /**
     * Application Context stored by initialize and passed to each send and to GallerySettings when
     * reading the slideshow interval; it stays null until initialize runs.
     */
    private static Context sContext;
    /**
     * Passed as the last argument of Reporter.e on the older send path, which is taken only when a
     * message is present; it starts equal to NORMAL.
     */
    private static int sNormal = 20;
    // Maps an HDC sync result scene to the scene code reported with the sync result
    private static final Map<Integer, Integer> HDC_SYNC_RESULT_MAP = new HashMap<Integer, Integer>() {
        {
            // Several unrelated failures, such as low battery, Wi-Fi errors, background stops and
            // low memory, collapse onto SYNC_HDC_ERROR, while CANCEL_BY_USER, ON_MANUAL_STOP and
            // CANCEL_SYNC all become SYNC_MANUALLY_PAUSE, so the reported scene no longer tells
            // these apart.
            put(HdcSyncResultScene.RETRY_OPEN_FAIL_ERROR, HdcSyncResultScene.SYNC_NO_NETWORK);
            put(HdcSyncResultScene.CANCEL_BY_USER, HdcSyncResultScene.SYNC_MANUALLY_PAUSE);
            put(HdcSyncResultScene.DRIVER_PERMISSION_DENY, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.MEMORY_NOT_ENOUGH_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.BATTERY_LOW_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.BATTERY_CHANGING_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.CALL_ERROR, HdcSyncResultScene.SYNC_CALL_ERROR);
            put(HdcSyncResultScene.WIFI_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.LARGE_MEMORY_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.LOW_MEM_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.INNER_LOW_STORAGE_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.CLEAN_LOW_STORAGE_90PER_ERROR, HdcSyncResultScene.SYNC_LOW_SPACE);
            put(HdcSyncResultScene.CAN_NOT_FIND_FILE, HdcSyncResultScene.SYNC_FILE_NOT_FIND);
            put(HdcSyncResultScene.LOW_STORAGE_90, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.SYNC_OFF, HdcSyncResultScene.SYNC_CLOSE_BY_USER);
            put(HdcSyncResultScene.MODEM_OFF, HdcSyncResultScene.SYNC_WIFI_DISCONNECT);
            put(HdcSyncResultScene.QUIT_WIFI, HdcSyncResultScene.SYNC_WIFI_DISCONNECT);
            put(HdcSyncResultScene.ONLY_SYNC_ON_WIFI, HdcSyncResultScene.SYNC_OPERATING_IN_STOP_SYNC_WIFI_NETWORK);
            put(HdcSyncResultScene.ON_BACKGROUND, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.ON_MANUAL_STOP, HdcSyncResultScene.SYNC_MANUALLY_PAUSE);
            put(HdcSyncResultScene.ON_MEMORY_LOW, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.NETWORK_CHANGE, HdcSyncResultScene.SYNC_OPERATING_IN_STOP_SYNC_WIFI_NETWORK);
            put(HdcSyncResultScene.ON_MAINCLOUDAB_CHANGE, HdcSyncResultScene.SYNC_USER_ACCOUNT_CHANGED);
            put(HdcSyncResultScene.ON_ACCOUNT_LOG_OFF, HdcSyncResultScene.SYNC_NO_USER_ACCOUNT);
            put(HdcSyncResultScene.ON_MEMORY_LESS, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.ANALYZE_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.OPEN_FILE_ERROR, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.NO_FILE_EXCEPTION, HdcSyncResultScene.SYNC_FILE_NOT_FIND);
            put(HdcSyncResultScene.QUERY_TIMESTAMP_ERROR, HdcSyncResultScene.SYNC_QUERY_TIMESTAMP_FAILED);
            put(HdcSyncResultScene.CANCEL_SYNC, HdcSyncResultScene.SYNC_MANUALLY_PAUSE);
            put(HdcSyncResultScene.STORAGE_LIMIT, HdcSyncResultScene.SYNC_LOW_SPACE);
            put(HdcSyncResultScene.DDR_LOW_LOCK, HdcSyncResultScene.SYNC_HDC_ERROR);
            put(HdcSyncResultScene.NO_AB_ALIVE, HdcSyncResultScene.SYNC_HDC_ERROR);
        }
    };

    /**
     * Private so the class is used only through its static members; all of its state lives in
     * static fields.
     */
    private ReportToBigDataUtils() {
    }

    /**
     * Stores the Context used by every later send; a second call replaces the stored value, and
     * reports made before the first call pass a null Context along.
     */
    public static void initialize(Context context) {
        sContext = context;
    }

    /**
     * Sends one event with an optional JSON payload. With SDK level 25 or more the id becomes
     * BASE_EVENT_ID + event; an empty or null message yields a bare HiEventEx, while any other
     * text is turned into an event by HiViewEx.byJson. Below level 25 the raw offset goes to
     * Reporter, and Reporter.e is used only when a message is present. Example: event 23 with a
     * DeleteItem payload on level 25 is sent as 990920023 carrying that JSON.
     */
    public static void report(int event, String message) {
        if (!isSupportBigData) {
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT >= 25) {
            // TextUtils.isEmpty treats null and "" alike, so callers may pass either to send an
            // event without payload.
            HiEventEx hiEvent = TextUtils.isEmpty(message)
                    ? new HiEventEx(BASE_EVENT_ID + event)
                    : HiViewEx.byJson(BASE_EVENT_ID + event, message);
            HiViewEx.report(hiEvent.putAppInfo(sContext));
        } else {
            // The older path keeps the offset unmodified; BASE_EVENT_ID is applied only in the
            // branch above.
            if (TextUtils.isEmpty(message)) {
                Reporter.c(sContext, event);
            } else {
                Reporter.e(sContext, event, message, sNormal);
            }
        }
    }

    /**
     * Builds a payload with the package name, equal to MSG_PACKAGE, and num, but attaches it only
     * when the context is a HiddenPrivacyCardActivity; any other non-null context sends the bare
     * event and num is dropped. A null context logs and sends nothing.
     */
    public static void reportByActivity(int event, Context context, int num) {
        if (context == null) {
            GalleryLog.debug(TAG, "construct context is null");
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("Pkg", "HwPermissionManager");
        json.addProperty("Num", num);
        if (context instanceof HiddenPrivacyCardActivity) {
            report(event, json.toString());
        } else {
            report(event);
        }
    }

    /**
     * Payload-free variant of report with the same gate and SDK split, so an offset sent here
     * reaches the same API call as report(int, String) with an empty message.
     */
    public static void report(int event) {
        if (!isSupportBigData) {
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT >= 25) {
            HiViewEx.report(new HiEventEx(BASE_EVENT_ID + event).putAppInfo(sContext));
        } else {
            Reporter.c(sContext, event);
        }
    }

    /**
     * Like report with a message, but on level 25 or more the text always goes through
     * HiViewEx.byJson, even when empty, and below that Reporter.beta is called. A
     * NoSuchMethodError from that call is caught and logged, so on a Reporter without beta the
     * event is lost instead of the error reaching the caller.
     */
    public static void reportBeta(int event, String message) {
        if (!isSupportBigData) {
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT >= 25) {
            HiViewEx.report(HiViewEx.byJson(BASE_EVENT_ID + event, message).putAppInfo(sContext));
        } else {
            try {
                Reporter.beta(sContext, event, message);
            } catch (NoSuchMethodError noSuchMethodError) {
                GalleryLog.warning(TAG, "reportBeta error, there maybe no beta interface");
            }
        }
    }

    /**
     * Sends ACTION_PRINT_ID with the menu item, a choose status and print support. Coming from the
     * photo view always counts as Single; elsewhere processChosedStatus decides, so three selected
     * items give Multi and no active selection gives an empty string. PrintType is 1 when
     * PrintHelper, built on GalleryUtils.getContext rather than sContext, reports support, else 0.
     */
    private static void reportPrintBigData(String item, SelectionManager selectionManager) {
        String chooseStatus = "FromPhotoView".equals(item) ? "Single" : processChosedStatus(selectionManager);
        boolean isSupportPrint = new PrintHelper(GalleryUtils.getContext()).isSupportPrint();
        JsonObject bundleJson = new JsonObject();
        bundleJson.addProperty("PrintItem", item);
        bundleJson.addProperty("ChooseStatus", chooseStatus);
        bundleJson.addProperty("PrintType", isSupportPrint ? 1 : 0);
        report(ACTION_PRINT_ID, bundleJson.toString());
    }

    /**
     * Entry point for menu actions: this switch handles share, move, copy, delete, edit, print and
     * desktop wallpaper and passes any other action to reportActionForFragmentOther, which passes
     * its leftovers on to reportAction. Actions none of the three stages know produce no event. A
     * null item stops the chain before any JSON is built; action must be non-null, because
     * switching on a null enum throws NullPointerException.
     */
    public static void reportActionForFragment(String item, Action action, SelectionManager selectionManager) {
        if (item == null) {
            return;
        }
        JsonObject json = new JsonObject();
        switch (action) {
            // The shared json object is filled by reportToBigDataShare, which adds the keys and
            // sends.
            case SHARE:
                reportToBigDataShare(item, selectionManager, json);
                break;
            case MOVE:
                json.addProperty("MoveItem", item);
                report(ACTION_MOVE_ID, json.toString());
                break;
            case COPY:
                json.addProperty("CopyItem", item);
                report(ACTION_COPY_ID, json.toString());
                break;
            case DEL:
                json.addProperty("DeleteItem", item);
                report(ACTION_DELETE_ID, json.toString());
                break;
            case EDIT:
                json.addProperty("EditItem", item);
                report(ACTION_EDIT_ID, json.toString());
                break;
            case PRINT:
                reportPrintBigData(item, selectionManager);
                break;
            // The only case here that ignores item; the wallpaper event carries no payload.
            case SET_DESKTOP_WALLPAPER:
                report(ACTION_SET_DESKTOP_WALLPAPER_ID);
                break;
            default:
                reportActionForFragmentOther(item, action);
                return;
        }
    }

    /**
     * Second stage of the menu dispatch; both rotate directions share one event offset and the
     * RotateItem key, so the direction is not part of the payload.
     */
    private static void reportActionForFragmentOther(String item, Action action) {
        if (item == null) {
            return;
        }
        JsonObject json = new JsonObject();
        switch (action) {
            case RENAME:
                json.addProperty("RenameItem", item);
                report(ACTION_RENAME_ID, json.toString());
                break;
            case SETAS:
                json.addProperty("SetAsItem", item);
                report(ACTION_SETAS_ID, json.toString());
                break;
            case ROTATE_LEFT:
            case ROTATE_RIGHT:
                json.addProperty("RotateItem", item);
                report(ACTION_ROTATE_LEFT_RIGHT_ID, json.toString());
                break;
            case SHOW_ON_MAP:
                json.addProperty("MapItem", item);
                report(ACTION_SHOW_ON_MAP_ID, json.toString());
                break;
            default:
                reportAction(item, action);
                break;
        }
    }

    /**
     * Adds ShareItem and From to the caller's JSON: From is REMOTE_MEDIA ("2") when the
     * selection's source set is distributed and LOCAL_MEDIA ("1") otherwise, including when no
     * SelectionManager is given.
     */
    private static void reportToBigDataShare(String item, SelectionManager selectionManger, JsonObject json) {
        String typeTag = isDistributedMediaSet(selectionManger) ? REMOTE_MEDIA : LOCAL_MEDIA;
        json.addProperty("ShareItem", item);
        json.addProperty("From", typeTag);
        report(ACTION_SHARE_ID, json.toString());
    }

    /**
     * Asks the distribute-share feature about the selection's source set; a null SelectionManager
     * and a null Boolean answer both count as not distributed, and checking ret for null before
     * returning it avoids an unboxing NullPointerException.
     */
    private static boolean isDistributedMediaSet(SelectionManager selectionManger) {
        if (selectionManger == null) {
            return false;
        }
        Boolean ret = DistributeSharePolicy.getDistributeShareFeatureInstance()
                .isDistributedMediaSet(selectionManger.getSourceMediaSet());
        return ret != null && ret;
    }

    /**
     * Last stage of the menu dispatch. SLIDESHOW also reads the configured play interval through
     * sContext. The favorite cases ignore item and send fixed strings: MYFAVORITE sends
     * CancelFavorite and NOT_MYFAVORITE sends SetFavorite. SETTINGS reports under
     * PHOTO_SHARE_SETTINGS_ENTER rather than an ACTION_ offset.
     */
    private static void reportAction(String item, Action action) {
        if (item == null) {
            return;
        }
        JsonObject json = new JsonObject();
        switch (action) {
            case DETAIL:
                json.addProperty("DetailItem", item);
                report(ACTION_DETAILS_ID, json.toString());
                break;
            case SLIDESHOW:
                json.addProperty("SlideShowItem", item);
                json.addProperty("interval", GallerySettings.getSlideShowPlayInterval(sContext));
                report(ACTION_SLIDESHOW_ID, json.toString());
                break;
            case MYFAVORITE:
                json.addProperty("FavoriteItem", "CancelFavorite");
                report(ACTION_FAVORIT_ID, json.toString());
                break;
            case NOT_MYFAVORITE:
                json.addProperty("FavoriteItem", "SetFavorite");
                report(ACTION_FAVORIT_ID, json.toString());
                break;
            case SETTINGS:
                json.addProperty("GallerySettings", item);
                report(PHOTO_SHARE_SETTINGS_ENTER, json.toString());
                break;
            case MORE_EDIT:
                json.addProperty("MoreEditItem", item);
                report(ACTION_MORE_EDIT_ID, json.toString());
                break;
            case COLLAGE:
                json.addProperty("CollageAction", item);
                report(ACTION_COLLAGE_ID, json.toString());
                break;
            // Actions unknown to all three stages end here and send nothing.
            default:
                break;
        }
    }

    /**
     * Returns an empty string unless a selection is active; then exactly one selected item gives
     * Single and any other count, zero included, gives Multi.
     */
    private static String processChosedStatus(final SelectionManager selectionManger) {
        String status = "";
        if (selectionManger != null && selectionManger.inSelectionMode()) {
            status = selectionManger.getSelectedCount() == 1 ? "Single" : "Multi";
        }
        return status;
    }

    /**
     * Sends DUALCAMERA_FILTER_ID only when the refocus feature maps filterId to a wide-aperture
     * filter type; an empty Optional sends nothing.
     */
    public static void reportBigDataForUsedFilter(int filterId) {
        Optional<String> type = RefocusPolicy.getRefocusFeatureInstance().findWideApertureFilterType(filterId);
        if (type.isPresent()) {
            JsonObject json = new JsonObject();
            json.addProperty("DualCameraFilter", type.get());
            report(DUALCAMERA_FILTER_ID, json.toString());
        }
    }

    /**
     * Maps the album's numeric type to a label: 1 gives AutoUpload, 2 gives HaveShared when the
     * receiver count is above zero and NoShared otherwise, 3 gives ReceivedShare, and any other
     * value an empty string. Example: type 2 with 0 receivers gives NoShared. The album must be
     * non-null; reportCloudOperationWithAlbumType checks that before calling.
     */
    private static String getCurrentCloudAlbumType(MediaSet album) {
        String type;
        int albumType = album.getAlbumType();
        if (albumType == 1) {
            type = TYPE_AUTO_UPLOAD;
        } else if (albumType == 2) {
            type = album.getAlbumInfo().getReceiverCount() > 0 ? TYPE_HAVE_SHARED : TYPE_HAVE_NOT_SHARED;
        } else if (albumType != 3) {
            type = "";
        } else {
            type = TYPE_RECEIVED;
        }
        return type;
    }

    /**
     * Sends the caller's reportId with the album's cloud type label; a null album sends nothing,
     * which also keeps getCurrentCloudAlbumType from dereferencing null.
     */
    public static void reportCloudOperationWithAlbumType(int reportId, MediaSet album) {
        if (album == null) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("AlbumType", getCurrentCloudAlbumType(album));
        report(reportId, json.toString());
    }

    /**
     * A null origin is sent as StatusBar. type 1 becomes Download and 2 Upload; any other value
     * leaves PageType empty, and the event is still sent.
     */
    public static void reportCloudUploadDownloadPage(String fromWhere, int type) {
        String position = fromWhere == null ? TYPE_ENTER_FROM_STATUSBAR : fromWhere;
        String pageType = "";
        if (type == 1) {
            pageType = "Download";
        } else if (type == 2) {
            pageType = "Upload";
        }
        JsonObject json = new JsonObject();
        json.addProperty("EnterType", position);
        json.addProperty("PageType", pageType);
        report(CLOUD_UPLOAD_DOWNLOAD_PAGE_ID, json.toString());
    }

    /**
     * Both values are sent unchanged; IsFamilyShare goes out as a JSON boolean rather than 1 or 0.
     */
    public static void reportAddCloudPicturesWithCount(int picCount, boolean isFamilyAlbum) {
        JsonObject json = new JsonObject();
        json.addProperty("AddPicCount", picCount);
        json.addProperty("IsFamilyShare", isFamilyAlbum);
        report(CLOUD_ADD_PICTURES_ID, json.toString());
    }

    public static void reportGotoCloudAlbumMember(boolean isFamilyAlbum) {
        JsonObject json = new JsonObject();
        json.addProperty("IsFamilyShare", isFamilyAlbum);
        report(CLOUD_ALBUM_MEMBER_ID, json.toString());
    }

    /**
     * Only some actions are reported: the first case group also sends the item count, the second
     * sends the action name and family flag without a count, and every other ordinal sends
     * nothing. Since the cases compare ordinals, reordering or inserting Action constants changes
     * which actions match.
     */
    public static void reportCloudSelectActionAtAlbumPage(Action action, int itemCount, boolean isFamilyShare) {
        JsonObject json = new JsonObject();
        // Cases are ordinals of the Action constants
        switch (action.ordinal()) {
            case 9:
            case 63:
            case 59:
                json.addProperty("Action", action.toString());
                json.addProperty("Count", itemCount);
                json.addProperty("IsFamilyShare", isFamilyShare);
                report(CLOUD_SELECT_ACTION_AT_ALBUM_PAGE_ID, json.toString());
                break;
            case 34:
            case 35:
                json.addProperty("Action", action.toString());
                json.addProperty("IsFamilyShare", isFamilyShare);
                report(CLOUD_SELECT_ACTION_AT_ALBUM_PAGE_ID, json.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the album-page variant, every action is reported here, named by its toString.
     */
    public static void reportCloudActionAtPhotoPage(Action action, boolean isFamilyShare) {
        JsonObject json = new JsonObject();
        json.addProperty("Action", action.toString());
        json.addProperty("IsFamilyShare", isFamilyShare);
        report(CLOUD_ACTION_AT_PHOTO_PAGE_ID, json.toString());
    }

    /**
     * Sends through reportBeta rather than report; a null path logs an error and sends nothing.
     */
    public static void reportForHiddenAlbumPath(String path) {
        if (path != null) {
            JsonObject json = new JsonObject();
            json.addProperty("SetHiddenAlbum", path);
            reportBeta(SET_HIDDEN_ALBUM_PATH_ID, json.toString());
        } else {
            GalleryLog.error(TAG, " reportForHiddenAlbumPath failed for null albumPath");
        }
    }

    public static void reportForFingerprintToSlidingPictures() {
        report(FINGERPRINT_SLIDE_PICTURES_ID);
    }

    /**
     * The caller supplies the complete JSON text, which reportBeta forwards unchanged.
     */
    public static void reportForAlbumMovePath(String json) {
        reportBeta(ALBUM_MOVE_ID, json);
    }

    /**
     * moveFlag is read as two bits: bit 0 (value 1) for local deletion and bit 1 (value 2) for
     * cloud deletion. Only when both are set, as in moveFlag 3, does DELETE_ALL_PHOTO_ID go out;
     * 0, 1 and 2 all send DELETE_LOCAL_PHOTO_ID. The string becomes the value under the matching
     * key, and null sends nothing.
     */
    public static void reportForDeleteLocalOrAll(int moveFlag, String deleteMergeCloud) {
        if (deleteMergeCloud == null) {
            GalleryLog.error(TAG, " reportForDeleteLocalOrAll failed for null callerName");
            return;
        }
        boolean isDeleteInLocal =
                (((moveFlag & 1) == 0) ? false : true);
        boolean isDeleteInCloud = ((moveFlag & 2) != 0);
        if (isDeleteInLocal && isDeleteInCloud) {
            JsonObject json = new JsonObject();
            json.addProperty("DeleteAllPhoto", deleteMergeCloud);
            report(DELETE_ALL_PHOTO_ID, json.toString());
            GalleryLog.info("ReportToBigDataUtils", "delete photo in local and cloud");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("DeleteLocalPhoto", deleteMergeCloud);
            report(DELETE_LOCAL_PHOTO_ID, json.toString());
            GalleryLog.info("ReportToBigDataUtils", "only delete photo in local");
        }
    }

    /**
     * Routes a discover-page tap to an event by comparing albumSet.entry with the DiscoverAlbumSet
     * constants in order; the first match wins and unmatched entries only log. For CATEGORY and
     * PHOTOMODE the sub set at pickAlbumIndex supplies the details, and an empty Optional there
     * leads to a log line or to no event.
     */
    public static void reportForDiscoverAlbumSet(final DiscoverHeadDataLoader.AlbumSet albumSet, int pickAlbumIndex) {
        if (albumSet == null) {
            GalleryLog.error(TAG, "reportForDiscoverAlbumSet failed for null albumSet");
            return;
        }
        if (DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE.equals(albumSet.entry)) {
            report(DISCOVER_FIGURE_ID);
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PLACE.equals(albumSet.entry)) {
            report(DISCOVER_LOCATION_ID);
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_CATEGORY.equals(albumSet.entry)
                || DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_STORY.equals(albumSet.entry)
                || DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_PEOPLE.equals(albumSet.entry)) {
            report(JUMP_TO_PHOTOMORE_CLICK_BUTTOM);
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.CATEGORY.equals(albumSet.entry)) {
            // The sub set's path string is matched against three exact category paths; a missing
            // set or path leaves strCategoryType null, which none of the equals calls match, so
            // that case only logs.
            Optional<MediaSet> optional = albumSet.getSubMediaSet(pickAlbumIndex);
            MediaSet album = optional.orElse(null);
            String strCategoryType = album != null && album.getPath() != null
                    ? album.getPath().toString()
                    : null;
            if ("/gallery/album/category/things/2".equals(strCategoryType)) {
                report(DISCOVER_SCENERY_ID);
            } else if ("/gallery/album/category/things/1".equals(strCategoryType)) {
                report(DISCVOER_FOOD_ID);
            } else if ("/gallery/album/category/things/3".equals(strCategoryType)) {
                report(DIACOVER_DOCUMENT_ID);
            } else {
                GalleryLog.info(TAG, "no classify things");
            }
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.STORY.equals(albumSet.entry)) {
            report(DISCOVER_STORY_ID);
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMODE.equals(albumSet.entry)) {
            // PHOTOMODE sends two events: the entry event always, then the detail event only when
            // the picked set carries a non-empty mode detail.
            report(ENTER_PHOTO_MODE);
            reportPhotoModeDetail(albumSet, pickAlbumIndex);
        } else {
            GalleryLog.info(TAG, "no discover album set mode");
        }
    }

    /**
     * Overload without an index: STORY sends DISCOVER_STORY_SET_ID instead of DISCOVER_STORY_ID,
     * PHOTOMORE_STORY sends the same jump event as the indexed overload, and every other entry
     * only logs.
     */
    public static void reportForDiscoverAlbumSet(final DiscoverHeadDataLoader.AlbumSet albumSet) {
        if (albumSet == null) {
            GalleryLog.error(TAG, " reportForDiscoverAlbumSet failed for null context albumSet");
            return;
        }
        if (DiscoverHeadDataLoader.DiscoverAlbumSet.STORY.equals(albumSet.entry)) {
            report(DISCOVER_STORY_SET_ID);
        } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_STORY.equals(albumSet.entry)) {
            report(JUMP_TO_PHOTOMORE_CLICK_BUTTOM);
        } else {
            GalleryLog.info(TAG, "no discover album set story");
        }
    }

    /**
     * Sends the picked sub set's photo mode detail; a set that is not a
     * GalleryCommonPhotoModeAlbum, a missing set (instanceof is false for null) and a null or
     * empty detail all send nothing.
     */
    private static void reportPhotoModeDetail(final DiscoverHeadDataLoader.AlbumSet albumSet, int pickAlbumIndex) {
        Optional<MediaSet> set = albumSet.getSubMediaSet(pickAlbumIndex);
        MediaSet album = set.orElse(null);
        if (album instanceof GalleryCommonPhotoModeAlbum) {
            final String photoModeDetail = ((GalleryCommonPhotoModeAlbum) album).getPhotoModeDetail();
            if (TextUtils.isEmpty(photoModeDetail)) {
                return;
            }
            JsonObject json = new JsonObject();
            json.addProperty("PhotoMode", photoModeDetail);
            report(PHOTO_MODE_DETAIL, json.toString());
        }
    }

    /**
     * The argument is stored as a plain string value under one key rather than forwarded as the
     * payload; null sends nothing.
     */
    public static void reportForThirdPartyGarbageAlbumDelete(String json) {
        if (json != null) {
            JsonObject obj = new JsonObject();
            obj.addProperty("delete_3rd_party_garbage_album_path", json);
            report(DELETE_THIRD_PARTY_GARBAGE_ALBUM, obj.toString());
        }
    }

    /**
     * A null name logs an error and sends nothing.
     */
    public static void reportForClickSystemAlbumName(String albumName) {
        if (albumName != null) {
            JsonObject json = new JsonObject();
            json.addProperty("click_system_album_name", albumName);
            report(ENTER_SYSTEM_ALBUM, json.toString());
        } else {
            GalleryLog.error(TAG, " reportForClickSystemAlbumName failed for null albumName");
        }
    }

    public static void reportForPhotoMoreInfo() {
        report(GO_TO_PHOTOMORE_INFO);
    }

    /**
     * Reads four counts through VideoAiStoryColumn and VideoAiStoryAestheticColumn on the calling
     * thread and sends them in one AI_STORY_GENERATE_ID event. Both video counts pass true, the
     * flag that reportAllPhotoVideoCount pairs with Position local.
     */
    public static void reportAiStoryGenerate(final Context context) {
        GalleryLog.debug(TAG, "reportAiStoryGenerate msg.");
        int aiStoryCount
                = VideoAiStoryColumn.getAiStoryCount(context);
        int aestheticStoryCount
                = VideoAiStoryAestheticColumn.getTotalAestheticStoryCount(context);
        int totalVideoCount = VideoAiStoryColumn.getAllVideoCount(context, true);
        int alreadyAnalyzeCount = VideoAiStoryColumn.getAnalyzeVideoCount(context, true);
        // This hand-built string only feeds the debug log; the event itself carries the JsonObject
        // built below.
        String msg = "{AiStoryVideoCount:" + aiStoryCount + ",AestheticStoryCount:"
                + aestheticStoryCount + ",AnalyzeVideoCount:" + alreadyAnalyzeCount
                + ",AllVideoCount:" + totalVideoCount + "}";
        GalleryLog.debug(TAG, "ReportMsg:" + msg);
        JsonObject json = new JsonObject();
        json.addProperty("AiStoryVideoCount", aiStoryCount);
        json.addProperty("AestheticStoryCount", aestheticStoryCount);
        json.addProperty("AnalyzeVideoCount", alreadyAnalyzeCount);
        json.addProperty("AllVideoCount", totalVideoCount);
        report(AI_STORY_GENERATE_ID, json.toString());
    }

    /**
     * Sends ALL_PHOTO_VIDEO_COUNT_ID twice, first with the count for false labelled cloud, then
     * with the count for true labelled local; the bare blocks only scope each pass's variables.
     * The queries run on the calling thread.
     */
    public static void reportAllPhotoVideoCount(final Context context) {
        GalleryLog.debug(TAG, "reportAllPhotoVideoCount msg.");
        {
            int totalCloudCount = VideoAiStoryColumn.getAllVideoCount(context, false);
            String cloudMsg = "{Position:cloud,AllVideoCount:" + totalCloudCount + "}";
            GalleryLog.debug(TAG, "ReportMsg:" + cloudMsg);
            JsonObject cloudJson = new JsonObject();
            cloudJson.addProperty("Position", POSITION_CLOUD);
            cloudJson.addProperty("AllVideoCount", totalCloudCount);
            report(ALL_PHOTO_VIDEO_COUNT_ID, cloudJson.toString());
        }
        {
            int totalLocalCount = VideoAiStoryColumn.getAllVideoCount(context, true);
            String localMsg = "{Position:local,AllVideoCount:" + totalLocalCount + "}";
            GalleryLog.debug(TAG, "ReportMsg:" + localMsg);
            JsonObject localJson = new JsonObject();
            localJson.addProperty("Position", POSITION_LOCAL);
            localJson.addProperty("AllVideoCount", totalLocalCount);
            report(ALL_PHOTO_VIDEO_COUNT_ID, localJson.toString());
        }
    }

    /**
     * Same two-event pattern for analysed videos: the false count labelled cloud first, then the
     * true count labelled local.
     */
    public static void reportAnalyzeVideoCount(final Context context) {
        GalleryLog.debug(TAG, "reportAnalyzeVideoCount msg.");
        {
            int cloudVideoCount = VideoAiStoryColumn.getAnalyzeVideoCount(context, false);
            String cloudMsg = "{Position:cloud,AnalyzeVideoCount:" + cloudVideoCount + "}";
            GalleryLog.debug(TAG, "ReportMsg:" + cloudMsg);
            JsonObject json = new JsonObject();
            json.addProperty("Position", POSITION_CLOUD);
            json.addProperty("AnalyzeVideoCount", cloudVideoCount);
            report(ANALYZE_VIDEO_COUNT_ID, json.toString());
        }
        {
            int localVideoCount = VideoAiStoryColumn.getAnalyzeVideoCount(context, true);
            String localMsg = "{Position:local,AnalyzeVideoCount:" + localVideoCount + "}";
            GalleryLog.debug(TAG, "ReportMsg:" + localMsg);
            JsonObject json = new JsonObject();
            json.addProperty("Position", POSITION_LOCAL);
            json.addProperty("AnalyzeVideoCount", localVideoCount);
            report(ANALYZE_VIDEO_COUNT_ID, json.toString());
        }
    }

    /**
     * Maps five actions to screenshot-specific offsets with no payload; any other action only
     * logs. screenShotsReport calls it once a path is known to lie in a screenshots folder.
     */
    public static void reportActionForScreenShots(Action action) {
        switch (action) {
            case EDIT:
                report(SCREEN_SHOTS_VIDEOS_EDIT);
                break;
            case SHARE:
                report(SCREEN_SHOTS_VIDEOS_SHARE);
                break;
            case MYFAVORITE:
                report(SCREEN_SHOTS_VIDEOS_MYFAVORITE);
                break;
            case NOT_MYFAVORITE:
                report(SCREEN_SHOTS_VIDEOS_NOT_MYFAVORITE);
                break;
            case DEL:
                report(SCREEN_SHOTS_VIDEOS_DEL);
                break;
            default:
                GalleryLog.debug(TAG, "Action is not need to report big data");
                break;
        }
    }

    /**
     * The three drag reporters send through reportSafely, so a RuntimeException while sending is
     * logged instead of reaching the drag handling that called them.
     */
    public static void reportDragMode(int dragType) {
        JsonObject json = new JsonObject();
        json.addProperty("DragType", dragType);
        reportSafely(DRAG_TYPE, json.toString());
    }

    public static void reportDragIntoAlbumType(int type) {
        JsonObject json = new JsonObject();
        json.addProperty("MediaSetType", type);
        reportSafely(DRAG_INTO_ALBUM_TYPE, json.toString());
    }

    /**
     * dragContent is sent as given; a null value becomes a JSON null, since Gson's addProperty
     * stores null strings that way.
     */
    public static void reportDragDirection(int dir, int swipeType, String dragContent) {
        JsonObject json = new JsonObject();
        json.addProperty("DragDir", dir);
        json.addProperty("mode", swipeType);
        json.addProperty("content", dragContent);
        reportSafely(DRAG_DIR, json.toString());
    }

    /**
     * Wraps report and catches only RuntimeException, logging the event offset; Errors still
     * propagate. The other reporters call report directly, so their send failures reach their
     * callers.
     */
    private static void reportSafely(int eventCode, final String json) {
        try {
            report(eventCode, json);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "reportSafely RuntimeException " + "id : " + eventCode);
        }
    }

    /**
     * Records one smart gallery query with caller package, API name, cost and result code, all
     * sent unchanged.
     */
    public static void reportSmartGallery(String packageName, String apiName,
                                          int cost, int result) {
        JsonObject smartGallery = new JsonObject();
        smartGallery.addProperty("packageName", packageName);
        smartGallery.addProperty("apiName", apiName);
        smartGallery.addProperty("costTime", cost);
        smartGallery.addProperty("result", result);
        report(SMART_GALLERY_QUERY_ID, smartGallery.toString());
    }

    /**
     * Passes the caller's id and JSON straight to report, so id must be an offset like the
     * constants here; BASE_EVENT_ID is still added on the newer path.
     */
    public static void reportFullClone(int id, final String json) {
        report(id, json);
    }

    /**
     * From is 1 when count is zero or negative and 2 for any positive count; the count itself is
     * not sent. Example: 0 results gives From 1, 12 results gives From 2.
     */
    public static void reportSearch(int count) {
        if (count <= 0) {
            JsonObject json = new JsonObject();
            json.addProperty("From", 1);
            report(SEARCH_ID, json.toString());
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("From", 2);
            report(SEARCH_ID, json.toString());
        }
    }

    /**
     * Status carries the negation of isCheck, so a checked box is sent as false and an unchecked
     * one as true.
     */
    public static void reportHideDialogCheckBoxStatus(boolean isCheck) {
        JsonObject hideCheckBoxData = new JsonObject();
        hideCheckBoxData.addProperty("Status", !isCheck);
        report(HIDDEN_DIALOG_CHECK_BOX_ID, hideCheckBoxData.toString());
    }

    /**
     * PicStatus is dynamic or static from the flag; smartEditType and isTip are sent unchanged,
     * the latter as a JSON boolean.
     */
    public static void reportAipEditOptions(boolean isDynamicPhoto,
                                            String smartEditType, boolean isTip) {
        String type = isDynamicPhoto ? DYNAMIC : STATIC;
        JsonObject json = new JsonObject();
        json.addProperty("PicStatus", type);
        json.addProperty("SmartEditType", smartEditType);
        json.addProperty("Toast", isTip);
        report(AIP_EDIT_OPTIONS, json.toString());
    }

    public static void reportAipSetAsCover(int chooseButton) {
        JsonObject json = new JsonObject();
        json.addProperty("Choose", chooseButton);
        report(AIP_SET_AS_COVER, json.toString());
    }

    public static void reportAipSkipToCommonEditTips(int choice, int tips) {
        JsonObject json = new JsonObject();
        json.addProperty("Choice", choice);
        json.addProperty("Tips", tips);
        report(AIP_SKIP_TO_COMMON_EDIT_TIPS, json.toString());
    }

    public static void reportAipDocAdjust() {
        report(AIP_DOC_ADJUST_OK);
    }

    /**
     * Translates the delete code into a result value: 0 gives 2, 1 gives 1, and any other value,
     * such as -1 or 5, gives 3.
     */
    public static void reportAipShadowRemove(int delete) {
        JsonObject shadowRemove = new JsonObject();
        if (delete == 0) {
            shadowRemove.addProperty("result", 2);
        } else if (delete == 1) {
            shadowRemove.addProperty("result", 1);
        } else {
            shadowRemove.addProperty("result", 3);
        }
        report(AIP_SHADOW_REMOVE_ID, shadowRemove.toString());
    }

    /**
     * toast is 0 only when tip is 0; every other value, negative ones included, is sent as 1.
     */
    public static void reportAipBuildingAdjust(int tip) {
        JsonObject json = new JsonObject();
        if (tip == 0) {
            json.addProperty("toast", 0);
        } else {
            json.addProperty("toast", 1);
        }
        report(AIP_BUILDING_ADJUST_ID, json.toString());
    }

    /**
     * For static photos the chooseButton argument is overwritten with 0 before sending, so only
     * dynamic photos report the caller's choice; example: static with chooseButton 1 sends Choose
     * 0. The event goes out under AIP_PHOTOEDIT_ID.
     */
    public static void reportAipSave(boolean isDynamicPhoto,
                                     String saveMode, int chooseButton) {
        String type = isDynamicPhoto ? DYNAMIC : STATIC;
        if (!isDynamicPhoto) {
            chooseButton = 0;
        }
        JsonObject json = new JsonObject();
        json.addProperty("PicStatus", type);
        json.addProperty("content", saveMode);
        json.addProperty("Choose", chooseButton);
        report(AIP_PHOTOEDIT_ID, json.toString());
    }

    /**
     * Sends under ACTION_EDIT_ID, the same offset as the EDIT menu case, but adds PicStatus,
     * halfFoldState and whatever ReportToBigDataFromCamera.setFileNameProperty derives from path.
     * halfFoldState is 0 when folded and 1 otherwise.
     */
    public static void reportAipEdit(String editItem, boolean isDynamicPhoto,
                                     String path, boolean isFolded) {
        int type;
        String photoType = isDynamicPhoto ? DYNAMIC : STATIC;
        JsonObject json = new JsonObject();
        json.addProperty("EditItem", editItem);
        json.addProperty("PicStatus", photoType);
        type = isFolded ? 0 : 1;
        json.addProperty("halfFoldState", type);
        ReportToBigDataFromCamera.setFileNameProperty(json, path);
        report(ACTION_EDIT_ID,json.toString());
    }

    public static void reportAipDocRectify(String name) {
        JsonObject json = new JsonObject();
        json.addProperty("DocCorrection", name);
        report(AIP_DOC_RECTIFY, json.toString());
    }

    /**
     * The Size field carries the time argument unchanged; no unit conversion happens here, and the
     * video variant below does the same.
     */
    public static void reportAipSaveToGif(String name, long time) {
        JsonObject json = new JsonObject();
        json.addProperty("EditItem", name);
        json.addProperty("Size", time);
        report(AIP_SAVE_TO_GIF, json.toString());
    }

    public static void reportAipSaveToVideo(String name, long time) {
        JsonObject json = new JsonObject();
        json.addProperty("EditItem", name);
        json.addProperty("Size", time);
        report(AIP_SAVE_TO_VIDEO, json.toString());
    }

    /**
     * Progress goes out as text with a percent sign, so pct 45 becomes "45%"; values outside 0 to
     * 100 are not clamped. The video variant below follows the same rule.
     */
    public static void reportAipCancelSaveToGif(int pct) {
        String progress = pct + "%";
        JsonObject json = new JsonObject();
        json.addProperty("Pct", progress);
        report(AIP_CANCEL_SAVE_TO_GIF, json.toString());
    }

    public static void reportAipCancelSaveToVideo(int pct) {
        String progress = pct + "%";
        JsonObject json = new JsonObject();
        json.addProperty("Pct", progress);
        report(AIP_CANCEL_SAVE_TO_VIDEO, json.toString());
    }

    public static void reportFovSwitchCost(int to, long time) {
        JsonObject json = new JsonObject();
        json.addProperty("FovSwitchTo", to);
        json.addProperty("cost", time);
        report(FOV_SWITCH_COST, json.toString());
    }

    /**
     * Uses ALBUM_UX_STYLE_SWITCH_NEW with the key TYPE, while reportAlbumCurrentUxStyle below
     * sends the current style under Style.
     */
    public static void reportSwitchAlbumUxStyle(String style) {
        JsonObject json = new JsonObject();
        json.addProperty("TYPE", style);
        report(ALBUM_UX_STYLE_SWITCH_NEW, json.toString());
    }

    public static void reportAlbumCurrentUxStyle(String style) {
        JsonObject json = new JsonObject();
        json.addProperty("Style", style);
        report(ALBUM_CURRENT_UX_STYLE, json.toString());
    }

    /**
     * Click and save reporters share the BorderType key and differ only in their event offset.
     */
    public static void reportClickBorderType(int type) {
        JsonObject json = new JsonObject();
        json.addProperty("BorderType", type);
        report(EDITOR_BORDER_TYPE_ID, json.toString());
    }

    public static void reportSaveBorderType(int type) {
        JsonObject json = new JsonObject();
        json.addProperty("BorderType", type);
        report(EDITOR_BORDER_SAVE_TYPE_ID, json.toString());
    }

    /**
     * Sends both counts under RECYCLE_DELETE_ID as given; neither is checked or derived here.
     */
    public static void reportBatchDeleteThoroughCount(int all, int cloud) {
        JsonObject json = new JsonObject();
        json.addProperty("DeleteAllFiles", all);
        json.addProperty("DeleteCloudFiles", cloud);
        report(RECYCLE_DELETE_ID, json.toString());
    }

    /**
     * Classifies the item for the slide event: media type 4 gives video and is tested first, so it
     * wins over special file type 50, which gives livephoto; everything else is photo. A null item
     * logs and sends nothing. halfFoldState uses the same 0 folded, 1 unfolded encoding as
     * reportAipEdit.
     */
    public static void reportPhotoSlide(MediaItem item, long duration,
                                        boolean isFolded) {
        if (item == null) {
            GalleryLog.error(TAG, "reportPhotoSlide: item is null");
            return;
        }
        JsonObject json = new JsonObject();
        String type = "photo";
        if (item.getMediaType() == 4) {
            type = "video";
        } else if (item.getSpecialFileType() == 50) {
            type = "livephoto";
        }
        json.addProperty("type", type);
        json.addProperty("duration", duration);
        int foldState = isFolded ? 0 : 1;
        json.addProperty("halfFoldState", foldState);
        report(PHOTO_BROWSE_SLIDE, json.toString());
    }

    /**
     * Reports the action only for files inside a Pictures/Screenshots folder of an inner or outer
     * storage: each storage root is joined with that suffix and tested as a path prefix, and the
     * first match reports once and stops. Null action or path, or no matching storage, sends
     * nothing. Example: with root /sd, the path /sd/Pictures/Screenshots/a.png matches.
     */
    public static void screenShotsReport(Action action, String path) {
        if (action == null || path == null) {
            return;
        }
        for (final GalleryStorage storage
                : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            String filePath = storage.getPath();
            if (path.startsWith(filePath.concat("/Pictures/Screenshots"))) {
                reportActionForScreenShots(action);
                return;
            }
        }
    }

    /**
     * Sends the item's raw media type as result; a null item sends nothing.
     */
    public static void reportToBigDataForSearchResultClickItem(MediaItem item) {
        if (item != null) {
            JsonObject json = new JsonObject();
            json.addProperty("result", item.getMediaType());
            report(SEARCH_CLICK_VIDEO_TO_PHOTO_BROWSER, json.toString());
        }
    }

    public static void reportLocationResultToBigData(int result) {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        report(LOCATION_ALBUM_RESULT, json.toString());
    }

    public static void reportLocationStoryTypeToBigData(int type) {
        JsonObject json = new JsonObject();
        json.addProperty("story_type", type);
        report(LOCATION_ALBUM_TYPE, json.toString());
    }

    /**
     * The rename dialog source and the similar album check source share the from key and differ
     * only in event offset.
     */
    public static void reportPeopleAblumRenameSource(int fromType) {
        JsonObject json = new JsonObject();
        json.addProperty("from", fromType);
        report(RENAME_DIALOG_SOURCE_ID, json.toString());
    }

    public static void reportSimilarAlbumCheckSource(int fromType) {
        JsonObject json = new JsonObject();
        json.addProperty("from", fromType);
        report(SIMILAR_ALBUM_CHECK_ID, json.toString());
    }

    /**
     * A null or empty peopleType is sent as the string 0, so the type field is always present; the
     * event goes out under PHOTO_SHARE_PROPLE_ALBUM_SET.
     */
    public static void reportPeopleAblumRenameConfirm(int fromType,
                                                      String peopleType, int faceNums) {
        JsonObject json = new JsonObject();
        json.addProperty("from", fromType);
        String type = TextUtils.isEmpty(peopleType) ? "0" : peopleType;
        json.addProperty("type", type);
        json.addProperty("num", faceNums);
        report(PHOTO_SHARE_PROPLE_ALBUM_SET, json.toString());
    }

    /**
     * Same empty-to-0 rule for similarType; the three counts are sent under photo_num,
     * UN_photo_num and total_picture_num without checking how they relate.
     */
    public static void reportSimilarAlbumConfirm(String similarType, int contactsNums,
                                                 int strangerNums, int allFaceNums) {
        JsonObject json = new JsonObject();
        String type = TextUtils.isEmpty(similarType) ? "0" : similarType;
        json.addProperty("type", type);
        json.addProperty("photo_num", contactsNums);
        json.addProperty("UN_photo_num", strangerNums);
        json.addProperty("total_picture_num", allFaceNums);
        report(SIMILAR_ALBUM_CHECK_CONFIRM_ID, json.toString());
    }

    public static void reportHideAlbumType(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        report(HIDE_ALBUM_ID, json.toString());
    }
    /**
     * The switch state is sent as 1 or 0 rather than as a JSON boolean.
     */
    public static void reportShareAlbumSwitch(boolean status) {
        JsonObject shareAlbumSwitch = new JsonObject();
        shareAlbumSwitch.addProperty("status", status ? 1 : 0);
        report(SHARE_ALBUM_SWITCH, shareAlbumSwitch.toString());
    }

    /**
     * Unit of background reporting: a lambda whose report body runs on a pool thread, so any
     * database query inside it stays off the caller's thread.
     */
    interface HeavenReportJob {
        void report();
    }

    /**
     * Submits job to the GalleryAppImpl thread pool. The job is dropped with a log when it is null
     * or when GalleryUtils.getContext is null or not a GalleryAppImpl, and it does nothing if its
     * job context is already cancelled when it runs. The result of submit is not kept, so callers
     * cannot wait for or observe the report.
     */
    private static void doHeavenReportInThreadPool(HeavenReportJob job) {
        if (job == null) {
            return;
        }
        final Context appContext = GalleryUtils.getContext();
        if (appContext == null || !(appContext instanceof GalleryAppImpl)) {
            GalleryLog.error(TAG, "doHeavenReport context is null");
            return;
        }
        ((GalleryAppImpl) appContext).getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                if (jc.isCancelled()) {
                    GalleryLog.warning(TAG, "doHeavenReport job cancel");
                    return null;
                }
                job.report();
                return null;
            }
        });
    }

    /**
     * Sends four sync counts at most once per SYNC_NUM_INFO_GAP_TIME. The gap is checked on the
     * calling thread, but the new timestamp is stored only inside the job after sending, so a
     * dropped or cancelled job keeps the old time and the next call tries again. Example: last
     * report at T, a call at T plus 3 days returns early, one at T plus 8 days queues the job.
     * With no stored time the default 0 lets the first call through.
     */
    public static void reportSyncNumInfo() {
        long lastReportTime = SharePreferenceUtils.getLong(GalleryUtils.getContext(), SYNC_NUM_INFO_GAP_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastReportTime < SYNC_NUM_INFO_GAP_TIME) {
            return;
        }
        final HeavenReportJob job = () -> {
            final String syncedItemClause = PhotoShareUtils.SYNCED_ITEM_CLAUSE;
            final JsonObject json = new JsonObject();
            // The four counts cross two conditions: an empty or null uniqueId against
            // PhotoShareUtils.SYNCED_ITEM_CLAUSE, and hdc_unique_id at most 0 against above 0;
            // num1 and num3 take the first condition, num2 and num4 the synced clause.
            int num1 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "(uniqueId IS NULL OR uniqueId = '') AND hdc_unique_id <= 0", null);
            int num2 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, syncedItemClause + " AND hdc_unique_id <= 0", null);
            int num3 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "(uniqueId IS NULL OR uniqueId = '') AND hdc_unique_id > 0", null);
            int num4 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, syncedItemClause + " AND hdc_unique_id > 0", null);
            json.addProperty("num1", num1);
            json.addProperty("num2", num2);
            json.addProperty("num3", num3);
            json.addProperty("num4", num4);
            report(SYNC_NUM_INFO, json.toString());
            SharePreferenceUtils.putLong(GalleryUtils.getContext(), SYNC_NUM_INFO_GAP_TIME_KEY, System.currentTimeMillis());
        };
        doHeavenReportInThreadPool(job);
    }

    /**
     * Queues a job that counts rows with media_type 1 and 3, rows matching the synced clause and
     * rows with a positive hdc_unique_id, then sends them with scene, cost, sync type and
     * first-sync flag. The counts are taken when the job runs, not when this method is called.
     */
    public static void reportSyncResult(int type, boolean isSyncFirst, int resultScene, long costTime) {
        final HeavenReportJob job = () -> {
            final JsonObject json = new JsonObject();
            int photoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 1", null);
            int videoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 3", null);
            int num1 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, PhotoShareUtils.SYNCED_ITEM_CLAUSE, null);
            int num2 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "hdc_unique_id > 0", null);
            json.addProperty("scene", resultScene);
            json.addProperty("photo", photoCount);
            json.addProperty("video", videoCount);
            json.addProperty("num1", num1);
            json.addProperty("num2", num2);
            json.addProperty("time", costTime);
            json.addProperty("type", type);
            // isfirst uses 1 for a first sync and 2 otherwise, so a missing value can never be
            // confused with false.
            json.addProperty("isfirst", isSyncFirst ? 1 : 2);
            report(SYNC_RESULT, json.toString());
        };
        doHeavenReportInThreadPool(job);
    }

    /**
     * Translates the scene through HDC_SYNC_RESULT_MAP before reporting; an unknown scene is
     * logged and sent unchanged. The result always goes out as SYNC_TYPE_HDC with isSyncFirst
     * false. Example: CANCEL_BY_USER becomes SYNC_MANUALLY_PAUSE.
     */
    public static void reportHdcSyncResult(int hdcSyncResultScene, long costTime) {
        if (HDC_SYNC_RESULT_MAP.containsKey(hdcSyncResultScene)) {
            hdcSyncResultScene = HDC_SYNC_RESULT_MAP.get(hdcSyncResultScene);
        } else {
            GalleryLog.debug(TAG, "reportHdcSyncResult errorCode map does not match.");
        }
        reportSyncResult(SYNC_TYPE_HDC, false, hdcSyncResultScene, costTime);
    }

    /**
     * Both space-full reporters share reportSyncSpaceFull and differ only in the event offset they
     * pass.
     */
    public static void reportCloudSyncUpgradeSpace() {
        reportSyncSpaceFull(CLOUD_SYNC_UPGRADE_SPACE);
    }

    public static void reportHdcSyncClearSpace() {
        reportSyncSpaceFull(HDC_SYNC_CLEAR_SPACE);
    }

    /**
     * Queues the same four counts as reportSyncResult, without scene, timing or type, under the
     * caller's event offset.
     */
    private static void reportSyncSpaceFull(int eventId) {
        final HeavenReportJob job = () -> {
            int photoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 1", null);
            int videoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 3", null);
            int num1 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, PhotoShareUtils.SYNCED_ITEM_CLAUSE, null);
            int num2 = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "hdc_unique_id > 0", null);
            JsonObject json = new JsonObject();
            json.addProperty("photo", photoCount);
            json.addProperty("video", videoCount);
            json.addProperty("num1", num1);
            json.addProperty("num2", num2);
            report(eventId, json.toString());
        };
        doHeavenReportInThreadPool(job);
    }

    public static void reportEnterGallerySync() {
        report(GALLERY_SYNC_PAGE);
    }

    public static void reportCloudSyncState(boolean isOn) {
        JsonObject json = new JsonObject();
        json.addProperty("state", isOn ? 1 : 0);
        report(CLOUD_SYNC_STATE, json.toString());
    }

    /**
     * state carries the sync count here, not an on/off value; reportHdcSyncAll uses the key the
     * same way.
     */
    public static void reportCloudSyncAll(int syncCount) {
        JsonObject json = new JsonObject();
        json.addProperty("state", syncCount);
        report(CLOUD_SYNC_ALL, json.toString());
    }

    /**
     * Counts photos and videos of one album by binding its relative bucket id as a query argument,
     * then sends them with the album's path class. A null album or an empty bucket id logs and
     * sends nothing; the check runs before queuing, so the job never sees an empty id. isHdc picks
     * HDC_SYNC_ALBUM over CLOUD_SYNC_ALBUM.
     */
    public static void reportSyncAlbumOn(final GalleryEntityAlbum album, final boolean isHdc) {
        if (album == null) {
            GalleryLog.error(TAG, "reportSyncAlbumOn album is null");
            return;
        }
        final String relativeBucketId = album.getRelativeBucketId();
        if (TextUtils.isEmpty(relativeBucketId)) {
            GalleryLog.error(TAG, "reportSyncAlbumOn relativeBucketId is null");
            return;
        }
        final HeavenReportJob job = () -> {
            int photoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 1 AND relative_bucket_id=?", new String[]{relativeBucketId});
            int videoCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, "media_type = 3 AND relative_bucket_id=?", new String[]{relativeBucketId});
            final JsonObject json = new JsonObject();
            json.addProperty("type", getAlbumType(album));
            json.addProperty("photo", photoCount);
            json.addProperty("video", videoCount);
            report(isHdc ? HDC_SYNC_ALBUM : CLOUD_SYNC_ALBUM, json.toString());
        };
        doHeavenReportInThreadPool(job);
    }

    /**
     * Classifies by exact lPath match: the ConstantUtils share path gives 1, /bluetooth 2,
     * /Pictures/Screenshots 3, and anything else, null included, 4.
     */
    private static int getAlbumType(GalleryEntityAlbum album) {
        int albumType;
        String lPath = album.getLPath();
        if (ConstantUtils.HUAWEI_SHARE.equals(lPath)) {
            albumType = ALBUM_TYPE_HUAWEI_SHARE;
        } else if ("/bluetooth".equals(lPath)) {
            albumType = ALBUM_TYPE_BLUETOOTH;
        } else if ("/Pictures/Screenshots".equals(lPath)) {
            albumType = ALBUM_TYPE_SCREENSHOTS_PATH;
        } else {
            albumType = ALBUM_TYPE_OTHER;
        }
        return albumType;
    }

    public static void reportSyncContinue() {
        report(SYNC_CONTINUE);
    }

    public static void reportHdcSyncState(boolean status) {
        final JsonObject json = new JsonObject();
        json.addProperty("state", status ? 1 : 0);
        report(HDC_SYNC_STATE, json.toString());
    }

    public static void reportHdcSyncAll(int syncCount) {
        final JsonObject json = new JsonObject();
        json.addProperty("state", syncCount);
        report(HDC_SYNC_ALL, json.toString());
    }

    public static void reportClickHdcSetting() {
        report(HDC_CLICK_SETTING);
    }

    /**
     * isSecondFolderType selects SYNC_TYPE_HDC (2), otherwise SYNC_TYPE_CLOUD (1); the two
     * download reporters below apply the same rule.
     */
    public static void reportClickLearnAboutSync(boolean isSecondFolderType) {
        final JsonObject json = new JsonObject();
        json.addProperty("type", isSecondFolderType ? SYNC_TYPE_HDC : SYNC_TYPE_CLOUD);
        report(CLICK_LEARN_ABOUT_SYNC, json.toString());
    }

    public static void reportDownloadFile(boolean isSecondFolderType) {
        final JsonObject json = new JsonObject();
        json.addProperty("type", isSecondFolderType ? SYNC_TYPE_HDC : SYNC_TYPE_CLOUD);
        report(DOWNLOAD_FILE, json.toString());
    }

    /**
     * result is sent as given beside the same type rule; nothing here restricts it to particular
     * strings.
     */
    public static void reportDownloadFileResult(boolean isSecondFolderType, String result) {
        final JsonObject json = new JsonObject();
        json.addProperty("result", result);
        json.addProperty("type", isSecondFolderType ? SYNC_TYPE_HDC : SYNC_TYPE_CLOUD);
        report(DOWNLOAD_FILE_RESULT, json.toString());
    }

    /**
     * Differs from the two-argument overload: the scene is sent raw under Reason as
     * HDC_SYNC_RESULT, with no map lookup, no database counts and no thread pool.
     */
    public static void reportHdcSyncResult(int resultScene) {
        final JsonObject json = new JsonObject();
        json.addProperty("Reason", resultScene);
        report(HDC_SYNC_RESULT, json.toString());
    }

    public static void reportToBigForDataSyncPower(int type) {
        JsonObject dataSyncPower = new JsonObject();
        dataSyncPower.addProperty("type", type);
        report(DATA_SYNC_POWER_EXHAUSTED, dataSyncPower.toString());
    }

    /**
     * Sends the caller's actionId with type 2 when the media type is 4 and 1 for anything else; a
     * null item logs and sends nothing.
     */
    public static void reportForCommentAction(final MediaItem item, int actionId){
        if (item == null) {
            GalleryLog.error(TAG, "reportForCommentAction failed, item is null.");
            return;
        }
        int type = PHOTO_MEDIA_INT;
        if (item.getMediaType() == 4) {
            type = VIDEO_MEDIA_INT;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("type", type);
        ReportToBigDataUtils.report(actionId, json.toString());
    }

    /**
     * Returns REMOTE_MEDIA for RemoteMedia instances and LOCAL_MEDIA otherwise, including for
     * null, since instanceof is false for null.
     */
    public static String getMediaType(MediaItem mediaItem) {
        return mediaItem instanceof RemoteMedia ? REMOTE_MEDIA : LOCAL_MEDIA;
    }
}
