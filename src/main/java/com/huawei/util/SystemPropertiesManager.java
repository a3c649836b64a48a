/*
 * Gives typed, lazily cached access to device system properties and a few related platform checks
 * for the gallery. The constructor registers every known key with a default value in one of three
 * maps (boolean, integer, string) but reads nothing from the system. The first getter call for a
 * key reads the real value through SystemPropertiesEx (or a system-feature query, or
 * /proc/cpuinfo), stores it in the key's PropertiesData and clears its init flag. Later calls
 * return the stored value, so a property changed after its first read is not seen for the life of
 * the process. Public methods wrap these private getters, sometimes combining several flags with
 * locale, product-shape or version checks, and callers reach them through the synchronized
 * getInstance singleton.
 */
package com.huawei.util;

import android.os.Build;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.util.FileInputStream;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertiesManager {
    public static final int THREE_NUMBER = 3;
    private static final String TAG = LogTags.getAppTag("SystemPropertiesManager");
    private static final String FOLDER_PREFIX = "hw.system.folderPrefix";
    private static final String IS_SUPPORT_PLATFORM_LITE = "ro.build.hw_emui_lite.enable";
    private static final String IS_SUPPORT_PLATFORM_LITE_2 = "hw_sc.platform.lite.enable";
    private static final String LITE_ANIMATION_DISABLE = "ro.feature.gallery.lite_animation_disable";
    private static final String IS_SUPPORT_CLOUD_FACE_LOG_OUTPUT = "ro.feature.gallery.cloud_face_log";
    private static final String IS_SUPPORT_CLOUD_LOG_OUTPUT = "ro.feature.gallery.cloud_log";
    private static final String IS_SUPPORT_VIBRATION = "hw_mc.hwgallery.vibrator_optimize_enable";
    private static final String SEE_TO_VIEW_SOLUTION = "hw_mc.gallery3d.see_to_view_solution";
    private static final String CORE_POOL_SIZE = "ro.feature.gallery.thread_pool_num";
    private static final String MAX_POOL_SIZE = "ro.feature.gallery.thread_pool_max_num";
    private static final String NAVBAR_SUPPORT_SLIDE = "ro.config.navbar_support_slide";
    private static final String SUPPORT_ROTATION_SET = "ro.config.support_rotation_set";
    private static final String NOTCH_SIZE = "ro.config.hw_notch_size";
    private static final String IS_SUPPORT_CLOUDPLAY = "gallery.cloudVideo.player";
    private static final String PRODUCT_LOCAL_REGION = "ro.product.locale.region";
    private static final String PRODUCT_NAME = "ro.product.name";
    private static final String PRODUCT_CUSTOM = "ro.product.custom";
    private static final String DEMO_VENDOR = "ro.hw.vendor";
    private static final String DEMO_COUNTRY = "ro.hw.country";
    private static final String GMS_VERSION = "ro.com.google.gmsversion";
    private static final String CHARACTERISTICS = "ro.build.characteristics";
    private static final String IS_SUPPORT_ECOTA_FORBID_WALLPAPER_CHANGE = "hw.mc.ecota.change_wallpaper_disable";
    private static final String CHIP_TYPE = "ro.board.chiptype";
    private static final String CHIP_SET = "ro.hardware";
    /**
     * This key is not a system property. It only names the cache slot in mStringPropertiesMap for
     * the value parsed from /proc/cpuinfo.
     */
    private static final String CHIP_SET_FROM_CPU_INFO = "hardware_in_cpu_info";
    private static final String IS_MULTI_SCREEN_SUPPORTED = "ro.config.hw_multiscreen";
    private static final String IS_SUPPORT_FULL_THUMB_LITE = "hw_mc.gallery.lite_with_full_thumb";
    private static final String DEBUG_TIMEBUCKET_LOG = "ro.feature.gallery.time.bucket.log";
    private static final String IS_SUPORT_CLASSIFY_ALBUM = "ro.feature.gallery.classify_album_enable";
    private static final String IS_SUPORT_PRELOAD_ALL_TAB_DATA = "ro.feature.gallery.preload_all_tab";
    private static final String IS_SUPORT_PRELOAD_THUMB = "hw_mc.hwgallery.preload.thumb";
    private static final String IS_SUPPORT_MAKE_MOVIE = "ro.feature.gallery.make_movie";
    private static final String IS_SUPPORT_VIDEO_TEMPLATE = "hw_mc.gallery.video_template";
    private static final String IS_SPOTLIGHT_HIGHLIGHTREEL_UI_HIDE =
            "hw_mc.gallery.spotlight_highlight_reel_ui_hide";
    private static final String IS_SUPPORT_DISPLAY_ENGINE = "ro.feature.gallery.display_engine";
    private static final String IS_SUPPORT_SWITCH_LOG_OUTPUT = "hw_mc.gallery.switch_log_output";
    private static final String IS_SUPPORT_GALLERY_CODE_RISK_CHECK = "hw_mc.gallery.code_risk_check";
    private static final String DOUBLE_FINGER_ROTATE_ANGLE_THRESHOLD = "hw_mc.gallery.rotate_angle_threshold";
    private static final String SYSTEM_FONT_TYPE = "hw_sc.platform.used_font_type";
    private static final String IS_BRAND_CUST = "hw_sc.product.useBrandCust";
    private static final String BRAND_TEL = "hw_sc.product.brandCustSvcTel";
    /**
     * This value is used twice: as the registered default for BRAND_TEL, and as the value
     * getBrandTel returns when brand customization is off.
     */
    private static final String DEFAULT_BRAND_TEL = "555010";
    private static final String IS_SUPPORT_CINEMA_GRAPH = "hw_mc.hwgallery.cinemagraph";
    private static final String IS_SUPPORT_COPY_TO_CLIPBOARD = "hw_mc.multidevice.distruibutepasteboard_enable";
    private static final String HBC_COUNTRY = "hbc.country";
    private static final String CONFIG_OPTB = "ro.config.hw_optb";
    private static final String CHINA_AREA_CODE = "156";
    private static final String LITE_SA_TRIGGER_OPTIMISE =
            "hw_mc.hwgallery.lite_semantic_analysis_trigger_optimise";
    private static final String EMUI_SEARCH_ENABLE = "ro.feature.gallery.search_enable";
    private static final String EMUI_SEARCH_AI_ENABLE = "ro.feature.gallery.search_AI_enable";
    private static final String IS_SUPPORT_SELECTED_PHOTOS = "ro.feature.gallery.selected_photos_enable";
    private static final String IS_SUPPORT_PHOTO_MORE = "ro.feature.gallery.photomore_enable";
    private static final String IS_SUPPORT_VIDEO_AI_STORY = "ro.feature.gallery.videoaistory";
    private static final String IS_SUPPORT_PHOTO_EDITOR_ILLUSION = "ro.feature.gallery.edit_illusion_enable";
    private static final String IS_RECYCLE_CLEAN_IN_TEN_DAYS = "ro.feature.gallery.recent_delete_reserve_10";
    private static final String PRODUCT_LITE_IS_STORY_ENABLE = "ro.config.hw_lite_story_enable";
    private static final String PRODUCT_LITE_IS_DISCOVER_ENABLE = "ro.config.hw_lite_discover_enable";
    private static final String IS_FEATURES_NOT_DISPLAY_TIME_AND_LOCATION = "ro.config.not_merge_time_location";
    private static final String IS_HIDE_SCROLLBUTTON = "ro.config.hw_hide_scroll_btn";
    private static final String IS_DISABLE_HIDE_PHOTOS = "hw.mc.gallery.disable_single_photo_hidden";
    private static final String FIXED_WALLPAPER_ENANBLED = "ro.config.enable_fixedwallpaper";
    private static final String IS_FEATURES_NEED_PRESERVED = "ro.features_preserved_6.0";
    private static final String ANIMATION_STYLE = "ro.feature.animation.style";
    private static final String ANIMATION_SUPER_LITE = "supersimple";
    private static final String IS_SUPPORT_DRAG_DROP = "hw_mc.multidevice.hwdragdrop_enable";
    private static final String IS_CAMERA_SERVICE_DISABLE = "config.disable_cameraservice";
    /**
     * This name is passed to PackageManagerEx.hasHwSystemFeature as a system feature name, not
     * read as a system property.
     */
    private static final String IS_HMW_PRODUCT = "com.huawei.hardware.screen.type.eink";
    private static final String IS_STORY_DISABLE = "ro.config.gallery_story_disable";
    private static final String IS_STORY_ALBUM6_ENABLE = "hw_mc.hwgallery.story_album6_enable";
    private static final String IS_SUPPORT_SOFT_LIGHT_ANIMATION = "hw_sc.softlight_animation.style";
    private static final String IS_SWING_FACE_DISABLED = "hw.swing.face_rotate_disabled";
    private static final String PHOTO_SCALE_MAX_OPTIMIZATION = "hw_mc.gallery3d.photo_scale_max_optimization";
    private static final String DEBUG_HW_GALLERY_HPROF = "debug_hw_gallery_hprof";
    private static final String IS_SUPORT_PHOTO_EXTENDED_MENU_ENABLE =
            "ro.feature.gallery.photo_extended_menu_enable";
    private static final String CV_THERMAL_TYPE_PROPERTIES = "hw_mc.thermal.bg_ctrl_type_for_photos";
    /**
     * isCvStrictThermalType is true only when the thermal property reads exactly this value. The
     * registered default is 0, so it is false when the property is unset.
     */
    private static final int CV_STRICT_THERMAL_TYPE = 8;
    private static final String IS_SUPORT_CHANGE_MONTH_VIEW = "ro.feature.gallery.change_month_view";
    private static final String IS_SUPORT_XYEAR_MONTH_VIEW = "hw_mc.gallery.support_year";
    private static final String IS_SUPPORT_SHARE_SWITCH = "hw.mc.gallery.share.switch";
    private static final String IS_SUPPORT_AI_PRODUCER = "hw_mc.gallery3d.ai_producer_enable";
    private static final String IS_SUPPORT_AI_PRODUCER_2 = "hw_mc.gallery3d.ai_producer2_enable";
    private static final String IS_SUPPORT_AIP_RPRF = "hw_mc.hwgallery.removepassersby_removereflection_support";
    private static final String IS_SUPPORT_AIP_LPIS = "hw_mc.hwgallery.livephoto_imageselect_support";
    private static final String IS_DM_PRODUCT = "ro.config.isDmProduct";
    private static final String PLATFORM = "ro.board.platform";
    /**
     * These two are the fallbacks for the thread pool size properties when they are unset. Callers
     * get 10 and 16.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = 10;
    private static final int DEFAULT_MAX_POOL_SIZE = 16;
    private static final String IS_MEDIA_LIBRARY_ENABLED = "hw_mc.gallery.medialibrary_enable";
    private static final String IS_SUPPORT_HDC_VIDEO_PLAY =
            "hw_mc.gallery.hdc_video_play_enable";
    private static final String GALLERY_NEED_USB_DEBUG = "gallery_need_usb_debug";
    private static final String BETA_USER_TYPE = "ro.logsystem.usertype";
    private static final String SWING_ENABLED = "ro.config.swing_enabled";
    private static final String IS_PRODUCT_SUPPORT_MULTIWINDOW = "ro.config.hw_multiwindow_optimization";
    private static final String IS_COOPER_INVISIBLE = "ro.feature.gallery.cooper_invisible";
    private static final String SHOW_NAVBAR_BOOTTOM_LAND = "ro.config.navbar_force_bottom";
    private static final String FOLDABLE = "ro.config.hw_fold_disp";
    private static final String FOLDABLE_SIZE = "persist.sys.fold.disp.size";
    private static final String DELETE_MODEL_INFO = "ro.config.delete_msg";
    private static final String NOVA_BRAND = "ro.config.hw_novaThemeSupport";
    private static final String HW_ORIENTATION = "ro.panel.hw_orientation";
    private static final String FOV_MODE_PROPERTIES = "hw_mc.hwgallery.wideFOV";
    private static final String IS_SUPPORT_SUPPORT_SHOW_PROGRESSBAR = "ro.feature.gallery.slide_show_enable";
    private static final String IS_SUPPORT_VIDEO_SEMANTIC = "hw_mc.hwgallery.videosemantic";
    private static final String IS_DOUBLE_FINGER_ROTATE_ENABLE_STATUE = "hw_mc.gallery.double_finger_rotate_enable_state";

    /**
     * isFoldable reads the fold properties below this EMUI SDK level and asks
     * HwFoldScreenManagerEx at or above it.
     */
    private static final int EMUI_API_LEVEL_TEN_ZERO_ONE = 22;

    /**
     * Each map is keyed by property name and filled only in the constructor. Any key a getter
     * looks up must be registered in an init method, otherwise get returns null and the following
     * field access throws NullPointerException.
     */
    private ConcurrentHashMap<String, PropertiesData<Boolean>> mBooleanPropertiesMap
            = new ConcurrentHashMap<String, PropertiesData<Boolean>>();
    private ConcurrentHashMap<String, PropertiesData<Integer>> mIntegerPropertiesMap
            = new ConcurrentHashMap<String, PropertiesData<Integer>>();
    private ConcurrentHashMap<String, PropertiesData<String>> mStringPropertiesMap
            = new ConcurrentHashMap<String, PropertiesData<String>>();
    /**
     * This holds the single shared instance. It is created on the first getInstance call under the
     * class lock.
     */
    private static SystemPropertiesManager sSystemPropertiesManager;

    /**
     * Registers defaults only, with no I/O. Each real property read is deferred to the first
     * getter call for that key.
     */
    private SystemPropertiesManager() {
        initBooleanProperties();
        initIntegerProperties();
        initStringProperties();
    }

    /**
     * Registration is split by default value; the value used when a property is unset is the
     * PropertiesData default given here.
     */
    private void initBooleanProperties() {
        initDefaultFalseProperties();
        initDefaultTrueProperties();
    }

    /**
     * Registers flags that fall back to false when unset. The exception is
     * IS_SUPPORT_SHARE_SWITCH, which is registered here with a default of true.
     */
    private void initDefaultFalseProperties() {
        mBooleanPropertiesMap.put(PHOTO_SCALE_MAX_OPTIMIZATION, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_DM_PRODUCT, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_AI_PRODUCER, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_AI_PRODUCER_2, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(DEBUG_HW_GALLERY_HPROF, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_PLATFORM_LITE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_PLATFORM_LITE_2, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(LITE_ANIMATION_DISABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(PRODUCT_LITE_IS_STORY_ENABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_STORY_DISABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(PRODUCT_LITE_IS_DISCOVER_ENABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_RECYCLE_CLEAN_IN_TEN_DAYS, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(DEBUG_TIMEBUCKET_LOG, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_CLOUD_LOG_OUTPUT, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_CLOUD_FACE_LOG_OUTPUT, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_PRODUCT_SUPPORT_MULTIWINDOW, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_FEATURES_NEED_PRESERVED, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_FEATURES_NOT_DISPLAY_TIME_AND_LOCATION, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_HIDE_SCROLLBUTTON, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SWING_FACE_DISABLED, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(DELETE_MODEL_INFO, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(NOVA_BRAND, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_COOPER_INVISIBLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(SHOW_NAVBAR_BOOTTOM_LAND, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(NAVBAR_SUPPORT_SLIDE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_CLOUDPLAY, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_MULTI_SCREEN_SUPPORTED, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_ECOTA_FORBID_WALLPAPER_CHANGE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_DISABLE_HIDE_PHOTOS, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_FULL_THUMB_LITE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_SWITCH_LOG_OUTPUT, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_BRAND_CUST, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_CINEMA_GRAPH, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_COPY_TO_CLIPBOARD, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_AIP_RPRF, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(LITE_SA_TRIGGER_OPTIMISE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_CAMERA_SERVICE_DISABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_HMW_PRODUCT, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_SHARE_SWITCH, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_DRAG_DROP, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_STORY_ALBUM6_ENABLE, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_MEDIA_LIBRARY_ENABLED, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_HDC_VIDEO_PLAY, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(GALLERY_NEED_USB_DEBUG, new PropertiesData<Boolean>(false));
        mBooleanPropertiesMap.put(IS_SUPPORT_SOFT_LIGHT_ANIMATION, new PropertiesData<Boolean>(false));
    }

    /**
     * Registers flags that fall back to true when their property is unset.
     */
    private void initDefaultTrueProperties() {
        mBooleanPropertiesMap.put(EMUI_SEARCH_ENABLE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(EMUI_SEARCH_AI_ENABLE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_PHOTO_MORE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_SELECTED_PHOTOS, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_VIDEO_AI_STORY, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_PHOTO_EXTENDED_MENU_ENABLE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_PHOTO_EDITOR_ILLUSION, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_CHANGE_MONTH_VIEW, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_XYEAR_MONTH_VIEW, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_CLASSIFY_ALBUM, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_PRELOAD_ALL_TAB_DATA, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_DISPLAY_ENGINE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_MAKE_MOVIE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(FIXED_WALLPAPER_ENANBLED, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(SUPPORT_ROTATION_SET, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPORT_PRELOAD_THUMB, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_VIDEO_TEMPLATE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SPOTLIGHT_HIGHLIGHTREEL_UI_HIDE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_GALLERY_CODE_RISK_CHECK, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_SUPPORT_SHOW_PROGRESSBAR, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_VIDEO_SEMANTIC, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_DOUBLE_FINGER_ROTATE_ENABLE_STATUE, new PropertiesData<Boolean>(true));
        mBooleanPropertiesMap.put(IS_SUPPORT_AIP_LPIS, new PropertiesData<Boolean>(true));
    }

    /**
     * Registers integer properties with their fallbacks. Several callers compare the result to a
     * fixed value rather than using it directly.
     */
    private void initIntegerProperties() {
        mIntegerPropertiesMap.put(CORE_POOL_SIZE, new PropertiesData<Integer>(DEFAULT_CORE_POOL_SIZE));
        mIntegerPropertiesMap.put(MAX_POOL_SIZE, new PropertiesData<Integer>(DEFAULT_MAX_POOL_SIZE));
        mIntegerPropertiesMap.put(SEE_TO_VIEW_SOLUTION, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(BETA_USER_TYPE, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(SWING_ENABLED, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(IS_SUPPORT_VIBRATION, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(HW_ORIENTATION, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(FOV_MODE_PROPERTIES, new PropertiesData<Integer>(0));
        mIntegerPropertiesMap.put(SYSTEM_FONT_TYPE, new PropertiesData<Integer>(1));
        // The default 30 lies inside the 0 to 45 range that getDoubleFingerRotateAngleThreshold
        // clamps to.
        mIntegerPropertiesMap.put(DOUBLE_FINGER_ROTATE_ANGLE_THRESHOLD, new PropertiesData<Integer>(30));
        mIntegerPropertiesMap.put(CV_THERMAL_TYPE_PROPERTIES, new PropertiesData<Integer>(0));
    }

    /**
     * Registers string properties with fallbacks. Most are empty, so prefix, equality and contains
     * checks on them fail when the property is unset.
     */
    private void initStringProperties() {
        mStringPropertiesMap.put(HBC_COUNTRY, new PropertiesData<String>(""));
        mStringPropertiesMap.put(PRODUCT_LOCAL_REGION, new PropertiesData<String>(""));
        mStringPropertiesMap.put(DEMO_VENDOR, new PropertiesData<String>(""));
        mStringPropertiesMap.put(DEMO_COUNTRY, new PropertiesData<String>(""));
        mStringPropertiesMap.put(PRODUCT_NAME, new PropertiesData<String>("unknown"));
        mStringPropertiesMap.put(PRODUCT_CUSTOM, new PropertiesData<String>("NULL"));
        mStringPropertiesMap.put(NOTCH_SIZE, new PropertiesData<String>(""));
        mStringPropertiesMap.put(GMS_VERSION, new PropertiesData<String>(""));
        mStringPropertiesMap.put(CHARACTERISTICS, new PropertiesData<String>(""));
        mStringPropertiesMap.put(CHIP_TYPE, new PropertiesData<String>(""));
        mStringPropertiesMap.put(CHIP_SET, new PropertiesData<String>(""));
        mStringPropertiesMap.put(FOLDABLE, new PropertiesData<String>(""));
        mStringPropertiesMap.put(FOLDABLE_SIZE, new PropertiesData<String>(""));
        mStringPropertiesMap.put(ANIMATION_STYLE, new PropertiesData<String>("default"));
        mStringPropertiesMap.put(PLATFORM, new PropertiesData<String>(""));
        mStringPropertiesMap.put(FOLDER_PREFIX, new PropertiesData<String>("Huawei"));
        mStringPropertiesMap.put(BRAND_TEL, new PropertiesData<String>(DEFAULT_BRAND_TEL));
        mStringPropertiesMap.put(CONFIG_OPTB, new PropertiesData<String>("0"));
        // The empty default here is never returned: getHardwareFromCpuInfo writes content directly
        // and does not consult defaultValue.
        mStringPropertiesMap.put(CHIP_SET_FROM_CPU_INFO, new PropertiesData<String>(""));
    }

    /**
     * Reads the property once through SystemPropertiesEx with the registered default, caches it in
     * the entry and returns the cached value afterwards. For example, the first isLiteProduct call
     * reads the lite key, and later calls only touch the map.
     */
    private boolean getBooleanProperties(String key) {
        PropertiesData<Boolean> content = mBooleanPropertiesMap.get(key);
        if (content.isNeedInit) {
            content.content = SystemPropertiesEx.getBoolean(key, content.defaultValue);
            content.isNeedInit = false;
        }
        // If the cached value is null, the registered default is returned instead, so the unboxing
        // to boolean cannot fail.
        return content.content == null ? content.defaultValue : content.content;
    }

    /**
     * Like getBooleanProperties, but it asks the package manager whether a system feature is
     * present. The NoSuchMethodError catch covers platforms where that method is absent; there the
     * value is logged and cached as false, whatever the registered default.
     */
    private boolean getBooleanPropertiesBySystemFeature(String key) {
        PropertiesData<Boolean> content = mBooleanPropertiesMap.get(key);
        if (content.isNeedInit) {
            boolean value = false;
            try {
                value = PackageManagerEx.hasHwSystemFeature(key);
            } catch (NoSuchMethodError e) {
                GalleryLog.error(TAG, "NoSuchSystemFeature " + key + " " + e);
            }
            // The result is cached even after a failure, so the feature query runs at most once
            // per key.
            content.content = value;
            content.isNeedInit = false;
        }
        return content.content == null ? content.defaultValue : content.content;
    }

    /**
     * Same one-time read and cache as the boolean getter, using SystemPropertiesEx.getInt with the
     * registered default. The result is unboxed on return.
     */
    private int getIntegerProperties(String key) {
        PropertiesData<Integer> content = mIntegerPropertiesMap.get(key);
        if (content.isNeedInit) {
            content.content = SystemPropertiesEx.getInt(key, content.defaultValue);
            content.isNeedInit = false;
        }
        return content.content;
    }

    /**
     * Same one-time read and cache, using SystemPropertiesEx.get with the registered default
     * string.
     */
    private String getStringProperties(String key) {
        PropertiesData<String> content = mStringPropertiesMap.get(key);
        if (content.isNeedInit) {
            content.content = SystemPropertiesEx.get(key, content.defaultValue);
            content.isNeedInit = false;
        }
        return content.content;
    }

    // Takes the value of the last line of /proc/cpuinfo if it is the Hardware entry, else Build.HARDWARE.
    private String getHardwareFromCpuInfo() {
        // The parsed hardware name is cached in the CHIP_SET_FROM_CPU_INFO entry, so the file is
        // read at most once.
        PropertiesData<String> content = mStringPropertiesMap.get(CHIP_SET_FROM_CPU_INFO);
        if (content.isNeedInit) {
            FileInputStream is = null;
            InputStreamReader ir = null;
            BufferedReader br = null;
            // Starting from an empty string means an empty file yields no match, and the code
            // falls back to Build.HARDWARE.
            String lastLine = "";
            try {
                is = new FileInputStream("/proc/cpuinfo");
                ir = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(ir);
                String line;
                // The loop reads to the end of the file, keeping only the final line.
                while ((line = br.readLine()) != null) {
                    lastLine = line;
                }
                // The check is a case-sensitive contains on the last line only. A Hardware entry
                // anywhere else in the file is ignored.
                if (lastLine.contains("Hardware")) {
                    // The line is split at the first colon followed by whitespace, at most into
                    // two parts. For example, "Hardware\t: abc" splits into "Hardware\t" and
                    // "abc", and "abc" is stored.
                    content.content = lastLine.split(":\\s+", 2)[1];
                } else {
                    content.content = Build.HARDWARE;
                }
            } catch (FileNotFoundException e) {
                GalleryLog.error(TAG, "getHardwareFromCpuInfo error because file not found.");
            } catch (IOException e) {
                GalleryLog.error(TAG, "getHardwareFromCpuInfo error because of IOException.");
            } finally {
                // Closing is done in finally, so the file handle is released whether reading
                // succeeds or throws.
                Utils.closeSilently(ir);
                Utils.closeSilently(br);
                Utils.closeSilently(is);
            }
            // The flag is cleared even when an exception was caught. On failure, content keeps its
            // prior value (null on first use) and the file is not read again.
            content.isNeedInit = false;
        }
        return content.content;
    }

    /**
     * Synchronization on the class makes the null check and the creation atomic, so concurrent
     * first callers share one instance. The constructor does no I/O, so holding the lock is brief.
     */
    public synchronized static SystemPropertiesManager getInstance() {
        if (sSystemPropertiesManager == null) {
            sSystemPropertiesManager = new SystemPropertiesManager();
        }
        return sSystemPropertiesManager;
    }

    public boolean isScaleMaxOptimized() {
        return getBooleanProperties(PHOTO_SCALE_MAX_OPTIMIZATION);
    }

    public boolean isDmProduct() {
        return getBooleanProperties(IS_DM_PRODUCT);
    }

    public boolean isSupportAiProducer() {
        return getBooleanProperties(IS_SUPPORT_AI_PRODUCER);
    }

    public boolean isSupportAiProducer2() {
        return getBooleanProperties(IS_SUPPORT_AI_PRODUCER_2);
    }

    public boolean isSupportAipRemovePasserReflect() {
        return getBooleanProperties(IS_SUPPORT_AIP_RPRF);
    }

    public boolean isSupportAipLivePhotoImageSelect() {
        return getBooleanProperties(IS_SUPPORT_AIP_LPIS);
    }

    public boolean isDebugGalleryHprof() {
        return getBooleanProperties(DEBUG_HW_GALLERY_HPROF);
    }

    /**
     * True if either lite key is set. Because || short-circuits, the second key is not read or
     * cached while the first one is true.
     */
    public boolean isLiteProduct() {
        return getBooleanProperties(IS_SUPPORT_PLATFORM_LITE)
                || getBooleanProperties(IS_SUPPORT_PLATFORM_LITE_2);
    }

    public boolean disableLiteAnimation() {
        return getBooleanProperties(LITE_ANIMATION_DISABLE);
    }

    /**
     * The soft-light flag is consulted only on lite products.
     */
    public boolean isLiteAndSupportSoftLightAnim() {
        return isLiteProduct() && getBooleanProperties(IS_SUPPORT_SOFT_LIGHT_ANIMATION);
    }

    /**
     * Search needs the property to be enabled and GalleryUtils.IS_TAIWAN_VERSION to be false. With
     * the default true and that flag false, this returns true.
     */
    public boolean isSearchEnable() {
        if (getBooleanProperties(EMUI_SEARCH_ENABLE) && !GalleryUtils.IS_TAIWAN_VERSION) {
            return true;
        }
        return false;
    }

    /**
     * The locale language is checked on every call and is not cached, so a change of default
     * locale takes effect immediately. The property itself is cached after its first read.
     */
    public boolean isSearchAiEnable() {
        if (getBooleanProperties(EMUI_SEARCH_AI_ENABLE)
                && "zh".equals(Locale.getDefault().getLanguage())) {
            return true;
        }
        return false;
    }

    public boolean isLiteProductStoryEnable() {
        return getBooleanProperties(PRODUCT_LITE_IS_STORY_ENABLE);
    }

    /**
     * Stories are on unless the product is lite without the lite-story flag, or the disable flag
     * is set. For example, lite=true with liteStory=false gives false; non-lite with
     * disabled=false gives true.
     */
    public boolean isStoryEnable() {
        return (!isLiteProduct() || isLiteProductStoryEnable()) && !isStoryDisabled();
    }

    public boolean isStoryDisabled() {
        return getBooleanProperties(IS_STORY_DISABLE);
    }

    public boolean isLiteProductDiscoverEnable() {
        return getBooleanProperties(PRODUCT_LITE_IS_DISCOVER_ENABLE);
    }

    public boolean isSupportPhotoMore() {
        return getBooleanProperties(IS_SUPPORT_PHOTO_MORE);
    }

    public boolean isSupportSelectedPhotos() {
        return getBooleanProperties(IS_SUPPORT_SELECTED_PHOTOS);
    }

    public boolean isSupportRecycleTenDays() {
        return getBooleanProperties(IS_RECYCLE_CLEAN_IN_TEN_DAYS);
    }

    public boolean isSupportVideoAiStory() {
        return getBooleanProperties(IS_SUPPORT_VIDEO_AI_STORY);
    }

    public boolean isSupportExtendedMenu() {
        return getBooleanProperties(IS_SUPORT_PHOTO_EXTENDED_MENU_ENABLE);
    }

    public boolean isSupportEditIllusion() {
        return getBooleanProperties(IS_SUPPORT_PHOTO_EDITOR_ILLUSION);
    }

    public boolean isSupportMonthView() {
        return getBooleanProperties(IS_SUPORT_CHANGE_MONTH_VIEW);
    }

    /**
     * The year view requires the month view as well, so turning off the month-view property also
     * turns off this result.
     */
    public boolean isSupportYearView() {
        return isSupportMonthView() && getBooleanProperties(IS_SUPORT_XYEAR_MONTH_VIEW);
    }

    /**
     * These literals equal the values of IS_SUPORT_CHANGE_MONTH_VIEW and
     * IS_SUPORT_XYEAR_MONTH_VIEW, so they share those cache entries. The result is true if either
     * flag is set.
     */
    public boolean isSupportMulti() {
        return getBooleanProperties("ro.feature.gallery.change_month_view")
                || getBooleanProperties("hw_mc.gallery.support_year");
    }

    public boolean isSupportTimeBucketLog() {
        return getBooleanProperties(DEBUG_TIMEBUCKET_LOG);
    }

    public boolean isSupportClassifyAlbum() {
        return getBooleanProperties(IS_SUPORT_CLASSIFY_ALBUM);
    }

    public boolean isSupportPreloadAllTabData() {
        return getBooleanProperties(IS_SUPORT_PRELOAD_ALL_TAB_DATA);
    }

    public boolean isSupportPreloadThumb() {
        return getBooleanProperties(IS_SUPORT_PRELOAD_THUMB);
    }

    public boolean isSupportMakeMovie() {
        return getBooleanProperties(IS_SUPPORT_MAKE_MOVIE);
    }

    /**
     * On home-vision product shapes this returns false without reading or caching the property.
     */
    public boolean isSupportDisplayEngine() {
        return ProductShape.isHomeVision() ? false : getBooleanProperties(IS_SUPPORT_DISPLAY_ENGINE);
    }

    public boolean isSupportCloudLogOutput() {
        return getBooleanProperties(IS_SUPPORT_CLOUD_LOG_OUTPUT);
    }

    public boolean isSupportCloudFaceLogOutput() {
        return getBooleanProperties(IS_SUPPORT_CLOUD_FACE_LOG_OUTPUT);
    }

    public boolean isSupportMultiWindow() {
        return getBooleanProperties(IS_PRODUCT_SUPPORT_MULTIWINDOW);
    }

    public boolean isSupportFixedWallpaper() {
        return getBooleanProperties(FIXED_WALLPAPER_ENANBLED);
    }

    public boolean isNeedPreserved() {
        return getBooleanProperties(IS_FEATURES_NEED_PRESERVED);
    }

    public boolean notDisplayTimeAndLocation() {
        return getBooleanProperties(IS_FEATURES_NOT_DISPLAY_TIME_AND_LOCATION);
    }

    public boolean isSupportSlideShow() {
        return getBooleanProperties(IS_SUPPORT_SUPPORT_SHOW_PROGRESSBAR);
    }

    public boolean isSupportHideScrollButton() {
        return getBooleanProperties(IS_HIDE_SCROLLBUTTON);
    }

    public boolean isSwingFaceDisabled() {
        return getBooleanProperties(IS_SWING_FACE_DISABLED);
    }

    public boolean isSupportDeleteModelInfo() {
        return getBooleanProperties(DELETE_MODEL_INFO);
    }

    public boolean isNovaBrand() {
        return getBooleanProperties(NOVA_BRAND);
    }

    public boolean isCooperInvisible() {
        return getBooleanProperties(IS_COOPER_INVISIBLE);
    }

    public boolean isNavbarBottomLandShow() {
        return getBooleanProperties(SHOW_NAVBAR_BOOTTOM_LAND);
    }

    public int getCorePoolSize() {
        return getIntegerProperties(CORE_POOL_SIZE);
    }

    public int getMaxPoolSize() {
        return getIntegerProperties(MAX_POOL_SIZE);
    }

    public int getSeeToViewSolution() {
        return getIntegerProperties(SEE_TO_VIEW_SOLUTION);
    }

    /**
     * True only when the user-type property reads exactly 3. The default 0 gives false.
     */
    public boolean isBetaVersion() {
        return getIntegerProperties(BETA_USER_TYPE) == 3;
    }

    public int getSwingValue() {
        return getIntegerProperties(SWING_ENABLED);
    }

    /**
     * True only when the property reads exactly 1. The default 0 and any other value give false.
     */
    public boolean isSupportVibration() {
        return getIntegerProperties(IS_SUPPORT_VIBRATION) == 1;
    }

    public String getProductRegion() {
        return getStringProperties(PRODUCT_LOCAL_REGION);
    }

    public String getVersionChannel() {
        return getStringProperties(HBC_COUNTRY);
    }

    /**
     * Either property matches "demo" ignoring case, so for example "DEMO" in the country property
     * alone is enough.
     */
    public boolean isDemoVendorOrCountryVersion() {
        return "demo".equalsIgnoreCase(getStringProperties(DEMO_VENDOR))
                || "demo".equalsIgnoreCase(getStringProperties(DEMO_COUNTRY));
    }

    public String getProductName() {
        return getStringProperties(PRODUCT_NAME);
    }

    public String getProductCustom() {
        return getStringProperties(PRODUCT_CUSTOM);
    }

    public String getNotchSize() {
        return getStringProperties(NOTCH_SIZE);
    }

    public String getGmsVersion() {
        return getStringProperties(GMS_VERSION);
    }

    public String getCharacteristics() {
        return getStringProperties(CHARACTERISTICS);
    }

    public String getChipType() {
        return getStringProperties(CHIP_TYPE);
    }

    public String getChipSet() {
        return getStringProperties(CHIP_SET);
    }

    /**
     * Delegates to the cached /proc/cpuinfo parse. This may return null if the file could not be
     * read.
     */
    public String getChipSetFromCpuInfo() {
        return getHardwareFromCpuInfo();
    }

    public boolean isSupportNavBarSlide() {
        return getBooleanProperties(NAVBAR_SUPPORT_SLIDE);
    }

    public boolean isSupportRotationSet() {
        return getBooleanProperties(SUPPORT_ROTATION_SET);
    }

    public int getPanelOrientation() {
        return getIntegerProperties(HW_ORIENTATION);
    }

    public int getFovProperties() {
        return getIntegerProperties(FOV_MODE_PROPERTIES);
    }

    public boolean isSupportCloudVideoPlay() {
        return getBooleanProperties(IS_SUPPORT_CLOUDPLAY);
    }

    /**
     * Below the API level, a device counts as foldable when either fold property is non-empty;
     * both default to empty, which means not foldable. At or above the level, the fold screen
     * manager decides and neither property is read.
     */
    public boolean isFoldable() {
        if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_API_LEVEL_TEN_ZERO_ONE) {
            return !TextUtils.isEmpty(getStringProperties(FOLDABLE))
                    || !TextUtils.isEmpty(getStringProperties(FOLDABLE_SIZE));
        } else {
            return HwFoldScreenManagerEx.isFoldable();
        }
    }

    /**
     * Returns the raw fold property string, which is empty when unset.
     */
    public String getFoldable() {
        return getStringProperties(FOLDABLE);
    }

    public boolean isMultiScreenSupported() {
        return getBooleanProperties(IS_MULTI_SCREEN_SUPPORTED);
    }

    /**
     * Home-vision shapes always return false. Otherwise, because && binds tighter than ||, the
     * result is settings support, or else (EMUI above 11.0.0 and the disable flag not set).
     */
    public boolean isSupportHidePhotos() {
        if (ProductShape.isHomeVision()) {
            return false;
        }
        return SettingsUtils.isSupportSinglePhotoHidden(GalleryUtils.getContext())
                || EmuiHelper.isEmuiVersionHigher1100()
                && !getBooleanProperties(IS_DISABLE_HIDE_PHOTOS);
    }

    public boolean isEcotaForbidWallPaperChange() {
        return getBooleanProperties(IS_SUPPORT_ECOTA_FORBID_WALLPAPER_CHANGE);
    }

    /**
     * This is a substring match on the product custom property. The default "NULL" does not
     * contain the literal, so an unset property gives false.
     */
    public boolean isDocomoFeatureEnabled() {
        return getProductCustom().contains("docomo");
    }

    public boolean isSupportVideoTemplate() {
        return getBooleanProperties(IS_SUPPORT_VIDEO_TEMPLATE);
    }

    /**
     * All three checks must pass: the hide property (default true), a product that does not
     * support AI stories, and EMUI above 11.0.0.
     */
    public boolean isHideSpotlightHighlightreelUi() {
        return getBooleanProperties(IS_SPOTLIGHT_HIGHLIGHTREEL_UI_HIDE)
                && !ProductShape.isSupportAiStoryProduct() && EmuiHelper.isEmuiVersionHigher1100();
    }

    public boolean isSupportFullThumbLite() {
        return getBooleanProperties(IS_SUPPORT_FULL_THUMB_LITE);
    }

    public boolean isSupportSwitchLogOutput() {
        return getBooleanProperties(IS_SUPPORT_SWITCH_LOG_OUTPUT);
    }

    /**
     * This needs an exact, case-sensitive match with ANIMATION_SUPER_LITE. The default "default"
     * gives false.
     */
    public boolean isSuperLiteAnimation() {
        return ANIMATION_SUPER_LITE.equals(getStringProperties(ANIMATION_STYLE));
    }

    /**
     * This is a case-sensitive prefix test on the board platform. The empty default gives false.
     */
    public boolean isMtkPlatform() {
        return getStringProperties(PLATFORM).startsWith("mt");
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the prefix test independent of the user's locale. A
     * chipset value starting with any mix of upper and lower case in that prefix matches.
     */
    public boolean isQcomPlatform() {
        return getChipSet().toLowerCase(Locale.ENGLISH).startsWith("qcom");
    }

    /**
     * The property defaults to true, so in practice the developer-version check decides unless the
     * property turns the feature off.
     */
    public boolean isSupportCodeRiskCheck() {
        return getBooleanProperties(IS_SUPPORT_GALLERY_CODE_RISK_CHECK) && GalleryUtils.isDevVersion();
    }

    /**
     * Clamps the property into 0 to 45. For example, 60 becomes 45, -5 becomes 0, and the default
     * 30 stays 30.
     */
    public int getDoubleFingerRotateAngleThreshold() {
        return Math.max(0, Math.min(45, getIntegerProperties(DOUBLE_FINGER_ROTATE_ANGLE_THRESHOLD)));
    }

    public boolean getDoubleFingerRotateEnableState() {
        return getBooleanProperties(IS_DOUBLE_FINGER_ROTATE_ENABLE_STATUE);
    }

    public boolean isBrandCust() {
        return getBooleanProperties(IS_BRAND_CUST);
    }

    public int getSystemFontType() {
        return getIntegerProperties(SYSTEM_FONT_TYPE);
    }

    /**
     * The property is read only under brand customization. Otherwise the same literal that is
     * registered as FOLDER_PREFIX's default is returned.
     */
    public String getFolderPrefix() {
        if (isBrandCust()) {
            return getStringProperties(FOLDER_PREFIX);
        }
        return "Huawei";
    }

    /**
     * The property is read only under brand customization. Otherwise DEFAULT_BRAND_TEL is returned
     * without touching the cache.
     */
    public String getBrandTel() {
        if (isBrandCust()) {
            return getStringProperties(BRAND_TEL);
        }
        return DEFAULT_BRAND_TEL;
    }

    public boolean isSupportCinemaGraph() {
        return getBooleanProperties(IS_SUPPORT_CINEMA_GRAPH);
    }

    public boolean isSupportVideoSemantic() {
        return getBooleanProperties(IS_SUPPORT_VIDEO_SEMANTIC);
    }

    public boolean isSupportCopyToClipboard() {
        return getBooleanProperties(IS_SUPPORT_COPY_TO_CLIPBOARD);
    }

    /**
     * This is an exact string compare with CHINA_AREA_CODE. The registered default "0" gives
     * false.
     */
    public boolean isChinaArea() {
        return getStringProperties(CONFIG_OPTB).equals(CHINA_AREA_CODE);
    }

    /**
     * The optimise flag only counts on lite products.
     */
    public boolean isLiteSemanticAnalysisTriggerOptimised() {
        return isLiteProduct() && getBooleanProperties(LITE_SA_TRIGGER_OPTIMISE);
    }

    /**
     * The result inverts the disable flag, so the camera counts as enabled when the property is
     * unset (default false).
     */
    public boolean isCameraEnable() {
        return !getBooleanProperties(IS_CAMERA_SERVICE_DISABLE);
    }

    /**
     * This goes through the system-feature query, so a missing feature API yields false, cached.
     */
    public boolean isHMWProduct() {
        return getBooleanPropertiesBySystemFeature(IS_HMW_PRODUCT);
    }

    public boolean isSupportShareSwitch() {
        return getBooleanProperties(IS_SUPPORT_SHARE_SWITCH);
    }

    public boolean isSupportDragDrop() {
        return getBooleanProperties(IS_SUPPORT_DRAG_DROP);
    }

    public boolean isStoryAlbum6Enable() {
        return getBooleanProperties(IS_STORY_ALBUM6_ENABLE);
    }

    /**
     * Uses an exact integer match against CV_STRICT_THERMAL_TYPE. Other thermal values, including
     * the default 0, give false.
     */
    public boolean isCvStrictThermalType() {
        return getIntegerProperties(CV_THERMAL_TYPE_PROPERTIES) == CV_STRICT_THERMAL_TYPE;
    }

    public boolean isMediaLibraryEnabled() {
        return getBooleanProperties(IS_MEDIA_LIBRARY_ENABLED);
    }

    public boolean isSupportHdcVideoPlay() {
        return getBooleanProperties(IS_SUPPORT_HDC_VIDEO_PLAY);
    }

    public boolean isNeedUsbDebug() {
        return getBooleanProperties(GALLERY_NEED_USB_DEBUG);
    }

    /**
     * One cache slot per key. isNeedInit is true until the first read, and content is null until
     * then. The getters write these fields directly, and no lock is taken around that write.
     */
    private static class PropertiesData<T> {
        private T content;
        private boolean isNeedInit = true;
        private T defaultValue;

        PropertiesData(T defaultValue) {
            this.defaultValue = defaultValue;
        }

    }
}
