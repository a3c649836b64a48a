/*
 * Gathers the gallery's shared constants in one holder that cannot be instantiated: intent actions
 * and extra keys, content URIs, delays, cache and preload sizes, masks and shift counts, colors
 * and drawable ids. Most fields are compile-time constants that javac copies into each caller, so
 * changing one needs a rebuild of every user, and reading one does not initialize this class. The
 * rest are computed once during class initialization, in textual order, from system properties,
 * ProductShape queries, SystemPropertiesManager, PhotoRectifyPolicy and GallerySource. A field
 * read by a later initializer or static block must be assigned above it.
 */
package com.android.gallery3d.util;

import android.graphics.Point;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.data.GallerySource;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.Locale;

/**
 * define constant in Gallery
 */
public final class ConstantUtils {

    /**
     * private constructor
     */
    private ConstantUtils() {
    }

    /**
     * whether show Debug message
     */
    public static final boolean DBG          = TempUtil.DBG_LEVEL >= 1;
    /**
     * Verbose flag: true only when the debug level is 2 or more. Level 1 enables DBG alone, and
     * level 0 or below enables neither. Its value comes from a runtime property read, so it is not
     * a compile-time constant and is settled when the class initializes.
     */
    public static final boolean ISVDBG       = TempUtil.DBG_LEVEL >= 2;

    /**
     * invalid datetime
     */
    public static final long INVALID_DATETIME = -1;

    /**
     * in order to get the Debug message level
     */
    private static class TempUtil {
        /**
         * Read once when this nested holder initializes, which happens while ConstantUtils
         * initializes because DBG and ISVDBG reference it. The second argument, 0, is the fallback
         * level and leaves both flags false. A later change to the property has no effect until
         * the process starts again.
         */
        static final int DBG_LEVEL = SystemPropertiesEx.getInt("gallery-debugable", 0);
    }

    /**
     * thumbnail sizes
     */
    public static class ThumbnailConstants {
        /**
         * Width 512 and height 384, a 4:3 box. Every reader shares this one Point object, and
         * final binds only the reference, so a write to its x or y would be seen by all callers.
         */
        public static final Point MINI_SIZE = new Point(512, 384);
    }

    /**
     * to identity image or video column
     */
    public static final int MEDIA_TYPE_IMAGE_HW_PARTNER = 17;
    /**
     * Paired with the image value 17; the two must stay distinct for a column value to tell images
     * from videos.
     */
    public static final int MEDIA_TYPE_VIDEO_HW_PARTNER = 19;

    /**
     * DEBUG level here.
     */
    public static final int DBG_LEVEL_RATIO = 2;

    /**
     * some const for action bar
     */
    public static final int ACTIONBAR_MODE_NONE = 0;
    /**
     * Modes are plain ints compared for equality, and they are not contiguous: 5 and 9 have no
     * name here, search chip is 10 and immersive action is 22. Code must not loop over a range of
     * them or use them as array indices.
     */
    public static final int ACTIONBAR_MODE_TAB = 1;
    public static final int ACTIONBAR_MODE_ACTION = 2;
    public static final int ACTIONBAR_MODE_SELECT = 3;
    public static final int ACTIONBAR_MODE_CARD_ACTION = 4;
    public static final int ACTIONBAR_MODE_TITLE_SUBTITLE = 6;
    public static final int ACTIONBAR_MODE_DETAIL_ACTION = 7;
    public static final int ACTIONBAR_MODE_STANDARD_ACTION = 8;

    public static final int ACTIONBAR_MODE_SEARCH_CHIP = 10;

    public static final int IMMERSIVE_ACTIONBAR_MODE_ACTION = 22;

    /**
     * Math.max(4, 5) yields 5, the larger of the landscape and portrait limits declared further
     * down. As a method call it is not a compile-time constant, so it is evaluated at class
     * initialization and not inlined into callers.
     */
    public static final int MAX_ACTION_LAYOUT_NUM = Math.max(4, 5);

    public static final int ACTIONBAR_SYTLE_NORMAL = 0;
    /**
     * Styles are 0 for normal and 1 for white; any other value matches neither.
     */
    public static final int ACTIONBAR_SYTLE_WHITE = 1;

    public static final String ACTIONBAR_SUPPORT_MAPALBUM = "actionbar_support_mapalbum";

    /**
     * Tab indices run 0, 1, 2 and must stay below the tab count in use.
     */
    public static final int ALBUM_TAB_INDEX = 0;
    public static final int LIST_TAB_INDEX = 1;
    public static final int CLOUD_TAB_INDEX = 2;

    public static final int TAB_COUNT_DEFALUT = 3;
    /**
     * With a count of 2 only indices 0 and 1 exist, so the index-2 tab constant must not address a
     * tab in that layout. The default count of 3 covers all three indices.
     */
    public static final int TAB_COUNT_WITHOUT_PHOTOSHARE = 2;

    /**
     * background mask color
     */
    public static final int BACKGROUND_MASK_COLOR = 0xB3000000;

    public static final int NEGATIVE_ONE = -1;

    public static final int LODE_ACTIVE_TEXTURE_OVER_TIME = 2000;


    /**
     * Define number one here
     */
    public static final int NUMBER_ONE = 1;

    /**
     * Define number two here
     */
    public static final int NUMBER_TWO = 2;

    /**
     * Define number three here
     */
    public static final int NUMBER_THREE = 3;

    /**
     * Define number four here
     */
    public static final int NUMBER_FOUR = 4;

    /**
     * Define number five here
     */
    public static final int NUMBER_FIVE = 5;

    /**
     * Define number seven here
     */
    public static final int NUMBER_SEVEN = 7;

    /**
     * Define number eight here
     */
    public static final int NUMBER_EIGHT = 8;

    /**
     * Define number nine here
     */
    public static final int NUMBER_NINE = 9;

    /**
     * Define number six here
     */
    public static final int NUMBER_SIX = 6;

    /**
     * Define number TEN here
     */
    public static final int NUMBER_TEN = 10;

    /**
     * Define number TWELVE here
     */
    public static final int NUMBER_TWELVE = 12;

    /**
     * Define number THIRTY here
     */
    public static final int NUMBER_THIRTY = 30;

    /**
     * Define number THIRTY_ONE here
     */
    public static final int NUMBER_THIRTY_ONE = 31;

    /**
     * Define number THIRTY_TWO here
     */
    public static final int NUMBER_THIRTY_TWO = 32;

    /**
     * Define number THIRTY_SIX here
     */
    public static final int NUMBER_THIRTY_SIX = 36;

    /**
     * Define number SIXTEEN here
     */

    public static final int NUMBER_SIXTEEN = 16;

    /**
     * Define number 21 here
     */
    public static final int NUMBER_TWENTY_ONE = 21;
    /**
     * Define number 64 here
     */
    public static final int NUMBER_SIXTY_FOUR = 64;

    /**
     * Define number 128 here
     */
    public static final int NUMBER_HUNDRED_TWENTY_EIGHT = 128;

    /**
     * Define number 256 here
     */
    public static final int NUMBER_256 = 256;

    /**
     * Define number 512 here
     */
    public static final int NUMBER_512 = 512;

    /**
     * Define number 1000 here
     */
    public static final int NUMBER_1000 = 1000;

    /**
     * Define number zero here
     */
    public static final int NUMBER_ZERO = 0;

    /**
     * Same value as NUMBER_ONE under a separate name, so each can be read for its own meaning
     * while both compare equal to 1.
     */
    public static final int ONLY_ONE = 1;

    /**
     * powers of two
     */
    public static final int EIGHT_POWER_OF_TWO = 256;
    /**
     * The names give the exponent: 2 to the 8th is 256 and 2 to the 10th is 1024, the same as 1 <<
     * 8 and 1 << 10.
     */
    public static final int TEN_POWER_OF_TWO = 1024;

    /**
     * Define delay 20 here
     */
    public static final int DELAY_IMMEDIATE = 20;

    /**
     * define key filter tye
     */
    public static final String KEY_ACTIONBAR_FILTER_TYPE = "key_actionbar_filter_type";

    /**
     * Define delay 100 milli sec here, just one tenth of a second
     */
    public static final int DELAY_TENTH_SECOND = 100;

    /**
     * Define DELAY_QUARTER_SECOND ms here
     */
    public static final int DELAY_QUARTER_SECOND = 250;

    /**
     * Define half second here
     */
    public static final int DELAY_HALF_SECOND = 500;

    /**
     * Define one and a halve second here
     */
    public static final int DELAY_ONE_AND_HALF_SECOND = 1500;

    /**
     * Define number two as float here
     */
    public static final float NUMBER_TWO_IN_FLOAT = 2;

    /********************************Animation Duration*****************************************/
    /**
     * Define delay 1s here
     */
    public static final int DELAY_ONE_SECOND = 1000;

    /**
     * Define delay 2s here
     */
    public static final int DELAY_TWO_SECOND = 2000;

    /**
     * define delay time of head year view refresh
     */
    public static final int DELAY_YEAR_REFRESH = 400;

    /**
     * define delay time of blink
     */
    public static final int DELAY_BLINK = 350;
    /********************************Animation alpha factor*****************************************/
    public static final float ALBUM_COVER_ALPHA_CANT_SELECTED = 0.38f;
    /**
     * Alpha factors here lie between 0.0 and 1.0. At 1.0 the cover is drawn fully opaque, and at
     * 0.15 it is mostly transparent.
     */
    public static final float ALBUM_COVER_ALPHA_NORMAL = 1.0f;
    public static final float ALBUM_COVER_ALPHA = 0.15f;
    public static final float ALBUM_COVER_ALPHA_SELECTED = 0.5f;

    /********************************Grid alpha factor*****************************************/
    public static final float BUBBLE_ALPHA = 1.0f;

    /**
     * Top of the 8-bit alpha range, equal to 0xFF. A float factor maps onto it by multiplying and
     * casting: (int) (0.5f * 255) is 127 after truncation, and 1.0f gives exactly 255.
     */
    public static final int MAX_ALPHA_INT = 255;

    /********************************Common *****************************************/
    public static final int MAX_SELECT_MATERAILS_COUNT_FROM_GALLERY = 50;
    /**
     * Together with the maximum of 50 above, these bound how many materials can be chosen. A
     * minimum of 1 puts an empty choice below the bound.
     */
    public static final int MIN_SELECT_MATERAILS_COUNT_FROM_GALLERY = 1;

    /**
     * colors of checked frame and pressed cover
     */
    public static final int CHECKED_FRAME_COLOR = 0x80FFFFFF;
    /**
     * Read as ARGB ints, the top byte is alpha: 0x27 is 39 of 255, about 15% black, and the
     * checked frame's 0x80 is 128, about 50% white. Hex literals with the top bit set are negative
     * ints; for example 0x80FFFFFF equals -2130706433. Compare them as bit patterns, not by sign
     * or magnitude.
     */
    public static final int PRESSED_COVER_COLOR = 0x27000000;

    /**
     * 10 matches the default capacity of java.util.ArrayList, so passing it behaves like the
     * no-argument constructor.
     */
    public static final int DEFAULT_ARRAY_LIST_SIZE = 10;
    public static final int DEFAULT_LIST_CAPACITY = 10;
    /**
     * 16 matches the default initial capacity of java.util.HashMap. With the default 0.75 load
     * factor the threshold is 12, so the table resizes when the 13th entry is added.
     */
    public static final int DEFAULT_MAP_CAPACITY = 16;
    public static final String TYPE_FORM_NOTIFICATION = "type-notification";
    public static final String KEY_SHOW_PHOTOMORE_WHEN_OPEN = "show-photomore-when-open";

    /**
     * Holds the same text as DEMO_ALBUM_PATH, so the two names compare equal and either one serves
     * for a match.
     */
    public static final String DEMO_ALBUM_NAME_UTF8_CODE = "华为相册";
    /**
     * Differs from DEMO_ALBUM_OVERSEAS_PATH only by the leading '/'. Appending this form to a base
     * that already ends in '/' would produce a double slash.
     */
    public static final String DEMO_ALBUM_OVERSEAS = "/HUAWEI photos";
    public static final String DEMO_ALBUM_OVERSEAS_PATH = "HUAWEI photos";
    public static final String DEMO_ALBUM_PATH = "华为相册";

    /**
     * Action strings are compared exactly with an Intent's action. A single differing character
     * gives no match and raises no error.
     */
    public static final String GET_ALBUM_CONTENT = "android.intent.action.GET_ALBUM_CONTENT";
    public static final String ACTION_MAP_ALBUM = "com.huawei.gallery.action.MAP_ALBUM";
    public static final String ACTION_MAP_SLOT_ALBUM = "com.huawei.gallery.action.MAP_SLOT_ALBUM";
    public static final String KEY_INTENT_VIEW_TYPE = "viewtype";



    /**
     * Binary class names put '$' before the nested class, the form Class.forName accepts. Writing
     * '.' there would make the lookup throw ClassNotFoundException.
     */
    public static final String MEDIA_STORE_COLUMNS = "android.provider.MediaStore$MediaColumns";
    public static final String MEDIA_STORE_EX_COLUMNS = "com.huawei.android.provider.MediaStoreEx$MediaColumns";
    /**
     * Column names must match the provider's column text exactly, including case and underscores.
     */
    public static final String IMAGE_COLUMN_SPECIAL_FILE_OFFSET = "special_file_offset";
    public static final String IMAGE_COLUMN_SPECIAL_FILE_TYPE = "special_file_type";
    public static final String KEY_IS_GIF = "is_gif";

    /**
     * Codes are matched for equality against a special file type value, and they are sparse: 11,
     * 16, 20, 50, 51, 53, 54. A range check such as between 50 and 54 would also admit 52, which
     * has no name here.
     */
    public static final int SPECIAL_FILE_TYPE_3D_MODEL = 16;
    public static final int SPECIAL_FILE_TYPE_PANORAMA_3D = 20;
    public static final int SPECIAL_FILE_TYPE_PANORAMA_3D_APK = 11;
    public static final int SPECIAL_FILE_TYPE_AUTO_BEAUTY = 51;
    public static final int SPECIAL_FILE_TYPE_LIVE_PHOTO = 50;
    public static final int SPECIAL_FILE_TYPE_FOV_ORG = 53;
    public static final int SPECIAL_FILE_TYPE_FOV_WIDE = 54;

    /**
     * video people numbers limits
     */
    public static final int VIDEO_PEOPLE_LIMIT = 5;

    /**
     * byte masks
     **/
    public static final int BYTE_MASK_CODE_LOW_2 = 0x00FF;
    /**
     * Masks keep the low bits: 0x00FF keeps 8 and 0xFFFF keeps 16. For example, 0x12345 & 0xFFFF
     * is 0x2345.
     */
    public static final int BYTE_MASK_CODE_LOW_4 = 0xFFFF;
    /**
     * The L suffix makes this a long that keeps the low 32 bits. An int literal 0xFFFFFFFF would
     * be -1 and would sign-extend to all 64 bits when widened. Masking an int this way reads it as
     * unsigned: -1 & 0xFFFFFFFFL is 4294967295.
     */
    public static final long BYTE_MASK_CODE_LOW_8 = 0xFFFFFFFFL;

    /**
     * Shift counts for packing and unpacking bit fields, used with the masks above: (0x1234 >> 8)
     * & 0x00FF gives 0x12, the second byte. Java uses only the low 5 bits of an int shift count,
     * so a count means what it says only below 32; all of these are.
     */
    public static final int SHIFT_BIT_8 = 8;
    public static final int SHIFT_BIT_11 = 11;
    public static final int SHIFT_BIT_13 = 13;
    public static final int SHIFT_BIT_14 = 14;
    public static final int SHIFT_BIT_16 = 16;
    public static final int SHIFT_BIT_17 = 17;
    public static final int SHIFT_BIT_18 = 18;
    public static final int SHIFT_BIT_19 = 19;
    public static final int SHIFT_BIT_20 = 20;
    public static final int SHIFT_BIT_21 = 21;
    public static final int SHIFT_BIT_22 = 22;
    public static final int SHIFT_BIT_23 = 23;
    public static final int SHIFT_BIT_24 = 24;
    public static final int SHIFT_BIT_25 = 25;
    public static final int SHIFT_BIT_26 = 26;
    public static final int SHIFT_BIT_27 = 27;
    public static final int SHIFT_BIT_28 = 28;

    public static final int EXCLUDE_GROUP_TYPE = 1;
    public static final int SIMILAR_GROUP_TYPE = 2;

    public static final int CHECK_SIMILAR_ALBUM_TIP_SOURCE = 1;
    public static final int CHECK_SIMILAR_ALBUM_MENU_SOURCE = 2;

    public static final int TAHITI_CONSTANT_ONE = 1024;
    public static final int TAHITI_CONSTANT_TWO = 384;
    public static final int TAHITI_CONSTANT_THREE = 768;
    public static final int TAHITI_CONSTANT_FOUR = 256;

    /**
     * facard special item
     */
    public static final String FACARD = "facard";

    /**
     * suffix special
     */
    public static final String SUFFIX_NO_MEDIA = ".nomedia";
    /**
     * Each suffix carries its leading dot, so an endsWith check or a concatenation needs no extra
     * '.'.
     */
    public static final String SUFFIX_EMPTY_SHOW = ".emptyshow";
    public static final String SUFFIX_EMPTY_IN = ".empty_in";
    public static final String SUFFIX_EMPTY_OUT = ".empty_out";
    public static final String SUFFIX_OUTSIDE = ".outside";
    public static final String SUFFIX_INSIDE = ".inside";
    public static final String SUFFIX_HIDDEN = ".hidden";

    /**
     * show the default delay time
     */
    public static final int DELAY_THIRTY_SECOND = 30000;
    /**
     * Delays are in milliseconds, each a whole number of seconds: 15000 is 15 s, 10000 is 10 s,
     * 5000 is 5 s and 3000 is 3 s.
     */
    public static final int DELAY_FIFTEEN_SECOND = 15000;
    public static final int DELAY_TEN_SECOND = 10000;
    public static final int DELAY_FIVE_SECOND = 5000;
    public static final int DELAY_THREE_SECOND = 3000;

    /**
     * 900000 ms is 15 minutes: 15 * 60 * 1000.
     */
    public static final int QUARTER_HOUR = 900000;

    /**
     * bluetooth received files directory
     * */
    public static final String BLUETOOTH = "/bluetooth";

    /**
     * defined the path to save beam data.
     * */
    public static final String BEAM = "/beam";

    /**
     * huawei share dir
     */
    public static final String HUAWEI_SHARE = "/" + SystemPropertiesManager.getInstance().getFolderPrefix() + " Share";

    public static final String ACTION_VIEW_PHOTO_FROM_SEARCH
            = "com.huawei.gallery.action.VIEW_PHOTO_FROM_SEARCH";

    /**
     * Holds 150, one hundredth of DELAY_FIFTEEN_SECOND's 15000. Read in milliseconds like its
     * neighbours, it is 0.15 s.
     */
    public static final int DELAY_SECOND_FIFTEEN = 150;

    // default item thumbnail size.
    public static final int SLOT_ALBUM_SIZE = 128;

    /*
       extra define
    */
    public static final String CLUSTER_TYPE = "cluster_type";
    public static final String KEY_GRID_TIMELINE_MODE = "key_grid_timeline_mode";
    public static final String KEY_NORMAL_TIME_BUCKET_MODE = "key_normal_time_bucket_mode";
    public static final String HOME = "home";
    public static final String WLAN_DIRECT = "/WLAN Direct";

    public static final String FACE_SET_KEY = "face_set_key";

    public static final String CHOOSE_COVER_PATH = "FOR_PEOPLE_COVER";

    public static final String HAS_LOCATION_ITEM = "HAS_LOCATION_ITEM";

    public static final String ACTION_VIEW_FROM_GLOBAL_SEARCH = "com.huawei.search.action.VIEW_FROM_GLOBAL_SEARCH";

    public static final String GALLERY_SETTINGS = "gallery_settings";
    public static final String GLOBAL_SEARCH_PRIMARY_KEY = "global_search_primary_key";
    public static final String GLOBAL_SEARCH_MEDIA_SET_PATH = "global_search_all_primary_key";
    public static final String GLOBAL_SEARCH_MEDIA_TYPE = "global_search_media_type";
    public static final int DEFAULT_FACE_SET_PRELOAD_COUNT = 15;
    public static final String KEY_IS_FROM_HUAWEI_SHARE = "is-from-huawei-share";
    public static final String KEY_IS_ONLY_PREVIEW = "is-only-preview";
    public static final String KEY_REAL_TIME_SEARCH_TEXT = "real_time_search_text";
    public static final String KEY_REAL_TIME_USING_SEARCH_DATA = "real_time_search_using_search_data";
    public static final String KEY_BACK_TO_CAMERA_NEED_ALPHA_ANIMATION = "no-camera-back-animation";

    public static final String SHORT_CUT_NEWEST_PHOTO = "hwgallery.intent.action.SHORT_CUT_NEWEST_PHOTO";
    public static final String SHORT_CUT_FAVORITE = "hwgallery.intent.action.SHORT_CUT_FAVORITE";

    /**
     * Crop intent action. It pairs with the crop extra keys declared further down, such as outputX
     * and aspectX, and with the 'crop' extra.
     */
    public static final String ACTION_CROP = "com.android.camera.action.CROP";
    public static final String EXTRA_CROP = "crop";
    public static final String CAMERA_ENTER_MODE = "camera_to_gallery_mode";
    public static final String KEY_CAMERA_TO_GALLERY_TIME = "camera_to_gallery_time";
    public static final String KEY_SECURITY_CAMERA_LAUNCHER_TIME = "security_camera_launcher_time";
    public static final String KEY_CLICKED_POSITION = "search-clicked-position";

    public static final String KEY_FROM_SHORT_CUT = "from-shortcut";
    public static final String KEY_FROM_NOTIFICATION = "from-notification";
    public static final String KEY_FROM_FAVORITE_SHORT_CUT = "from-favorite-shortcut";
    public static final String KEY_FROM_FEATURED_HIGHLIGHTS = "from-featured-highlights";
    public static final String KEY_FROM_MEMORY_HIGHLIGHTS = "from-memory-highlights";
    public static final String KEY_FROM_SINGLE_PHOTO_ACTIVITY = "key_from_single_photo_activity";
    public static final String KEY_RECREATE_SINGLE_PHOTO_ACTIVITY = "recreate_single_photo_activity";
    public static final String KEY_FROM_CHOOSE_ACTIVITY = "from_choose_activity";
    public static final String KEY_DESTINATION_FILE_PATH = "destination-file-path";
    public static final String KEY_START_TAKEN_TIME = "start-taken-time";
    /**
     * Same string as KEY_IS_FROM_FA_CARD, so a value stored under either name is read back under
     * the other.
     */
    public static final String KEY_FROM_FA_CARD = "is_from_fa_card";
    public static final String KEY_STORY_ID = "key_story_id";
    public static final String KEY_IS_FROM_FA_CARD = "is_from_fa_card";

    /**
     * The loader cache beside it is 192, exactly twice this window of 96.
     */
    public static final int ONLY_SUPPORT_DAY_MODE_SLIDING_WINDOW_SIZE = 96;
    public static final int ONLY_SUPPORT_DAY_MODE_DATA_LOADER_CACHE_SIZE = 192;

    public static final String KEY_PHOTOMORE_FROM_VIDEO_STORY = "photomore-from-video-story";
    public static final String KEY_SELECTED_COUNT = "selected-count";

    /**
     * Key styles vary, camelCase here and hyphenated or underscored elsewhere. Keys match only by
     * exact text, so copy the literal rather than retyping it.
     */
    public static final String KEY_FROM_LAUNCHER = "fromLauncher";
    public static final String KEY_FROM_HANDOFF = "from-handoff";
    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    public static final String KEY_FROM_SEARCH = "from-search";
    public static final String KEY_NOT_NEED_ICON = "not_need_icon";

    public static final String KEY_LOCAL_CAMERA_VIDEO_ALBUM = "only-local-camera-video-album";
    public static final String KEY_FROM_VOICE_SEARCH = "key_from_voice_search";

    public static final String KEY_ALBUM_RELATIVE_BUCKET_ID = "album_relative_bucket_id";
    public static final String KEY_SOURCE_RELATIVE_BUCKET_ID = "key-source-relative-bucketid";

    public static final String KEY_RETURN_URIS_FOR_VIDEOEDIT = "return-uris-for-videoedit";

    /**
     * hiboard
     */
    public static final String KEY_FROM_HIBOARD = "from-hiboard";
    public static final String KEY_SCENE = "scene";

    public static final String KEY_KEEP_FROM_CAMERA = "keep-from-camera";
    public static final String KEY_DEVICE_INFO = "key_device_info";

    public static final String SHOW_HIDDEN_ALBUMS = "show_hidden_albums";
    public static final String USE_DISCOVER_RECORD = "use-discover-record";
    public static final String KEY_HAS_STARTED_USE_DISCOVER = "key-has-started-to-use-discover-with-turing";
    /**
     * The product is 2,592,000,000 ms, 30 days. The int part 30 * 24 * 60 * 60 is 2,592,000, and
     * the trailing 1000L promotes the last multiplication to long. With an int 1000 the result
     * would pass 2,147,483,647 and wrap to -1,702,967,296.
     */
    public static final long ONE_MONTH_MILLISECONDS = 30 * 24 * 60 * 60 * 1000L; // one month

    public static final String PREVIEW_MEDIA_TYPE = "media_type";
    public static final String PREVIEW_MEDIA_ROTATION = "media_rotation";
    public static final String PREVIEW_LOADING_LOADING_TEXT_FLAG = "loading_text_flag";

    public static final String KEY_PREVIEW_MODE = "preview_mode";
    public static final String KEY_PREVIEW_NO_BAR = "preview_photo_no_bar";

    public static final String LAST_SHOW_RELATION_TIME = "last_show_relation_dialog_time";
    public static final String LAST_SHOW_RELATION_BUBBLE_TIME = "last_show_relation_bubble_time";

    /**
     * facescan
     */
    public static final String GALLERY_FACE_FLAG = "face_flag";
    public static final int FIRST_GROW_NUM = 8;
    public static final String KEY_JUMP_SOURCE = "jump-source";
    public static final String KEY_ITEM_ROTATE = "key_item_rotate";

    public static final String SCREEN_SHOTS_EDIT_ACTION = "com.huawei.gallery.action.SCREENSHOTEDIT";
    public static final String IS_SCREEN_SHOT_EDIT_KEY = "is-screen-shot-edit";
    public static final String IS_EXCLUDE_VIRTUAL_KEY = "is_exclude_virtual";

    public static final String CAMERA = "Camera";
    /**
     * Fully qualified class name held as a string; an explicit intent built from it needs both
     * this text and the package name to match the installed component.
     */
    public static final String CAMERA_PARAM_SERVICE = "com.huawei.camera.controller.ShareParameterService";

    public static final String CAMERA_PACKAGE_NAME = "com.huawei.camera";

    public static final String SELECT_SLOT_ALBUM_ACTION = "com.huawei.gallery3d.action.GET_CONTENT";
    public static final String ACTION_ACCESS_GALLERY = "com.huawei.gallery.action.ACCESS_HWGALLERY";

    public static final String VALUE_CROP_WALLPAPER = "wallpaper";

    /**
     * Angles in degrees, all multiples of 45. Since 360 is a full turn, (270 + 90) % DEGREE_360
     * brings a rotation back to 0.
     */
    public static final int DEGREE_90 = 90;
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_270 = 270;
    public static final int DEGREE_360 = 360;
    public static final int DEGREE_45 = 45;
    public static final int DEGREE_0 = 0;
    /**
     * These are direction flags 2 and 1, not signs. Multiplying by NEGATIVE doubles a value
     * instead of flipping it, so compare against them and do not use them as factors.
     */
    public static final int NEGATIVE = 2;
    public static final int POSITIVE = 1;

    public static final int MIDDLE_CARD_SIZE = 512;

    /**
     * Twice MIDDLE_CARD_SIZE: 1024 against 512.
     */
    public static final int LARGE_CARD_SIZE = 1024;

    /*
    constant
    */
    public static final String MODE_SLIDE = "slide";
    public static final String MODE_THUMBNAIL = "thumbnail";

    /**
     * constant for intent extra
     */
    public static final String KEY_VALUE = "keyValue";
    /**
     * Extra keys of the crop contract used with ACTION_CROP. The X and Y keys go in pairs; for
     * example, aspectX 1 with aspectY 1 asks for a square.
     */
    public static final String KEY_SCALE = "scale";
    public static final String KEY_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
    public static final String KEY_SPOTLIGHT_X = "spotlightX";
    public static final String KEY_SPOTLIGHT_Y = "spotlightY";
    public static final String KEY_OUTPUT_X = "outputX";
    public static final String KEY_OUTPUT_Y = "outputY";
    public static final String KEY_ASPECT_X = "aspectX";
    public static final String KEY_ASPECT_Y = "aspectY";
    public static final String KEY_FIXED_X = "fixedX";
    public static final String KEY_FIXED_Y = "fixedY";

    /*
    wallpaper
    */
    public static final String THEME_BOTH = "both";
    public static final String UNLOCK = "unlock";

    /**
     * whether support set as album cover
     */
    public static final String KEY_CHANGE_ALBUM_COVER_FOR_ALBUM_LIST = "change_album_cover_for_album_list";
    /**
     * whether support multipick
     */
    public static final String KEY_SUPPORT_MULTIPICK_ITEMS = "support-multipick-items";
    /**
     * multipick
     */

    public static final String KEY_RETURN_URIS_FOR_MULTIPICK = "return-uris-for-multipick";
    public static final String KEY_CHOOSED_ALBUM_PATH = "choosed_album_path";
    public static final String KEY_EDIT_HAS_RESULT = "editor_photo_has_result";
    public static final String KEY_VIDEOEDIT_SELECTED_ITEM_LIST = "video-edit-select-item-list";
    public static final String KEY_VIDEOEDIT_CURRENT_ITEM_POSITION = "video-edit-current-item-position";
    public static final String KEY_IS_FINISH_WHEN_NO_ITEM = "is-finish-when-no-items";
    public static final String KEY_MEDIA_SET_PROXY_BITMAP = "media-set-bitmap";

    public static final String KEY_NO_PAGE_HISTORY = "key-no-page-history";
    public static final String KEY_HAS_STARTED_ANNUAL_DELICACY_STATUS
            = "key_has_started_annual_delicacy_status";
    public static final String ANNUAL_DELICACY_STATUS
            = "annual_delicacy_status";

    public static final String KEY_IS_FROM_SEARCH = "key_is_from_search";
    public static final String KEY_IS_MYFAVORITE = "is_my_favorite";

    /********************************************************************************/

    /**
     * int flag
     */
    public static final int KEY_SINGLE_SELECT = -1;
    /**
     * Sits beside KEY_SINGLE_SELECT's -1, a sentinel no real count can equal, so single-select
     * mode never collides with a positive maximum such as 20.
     */
    public static final int KEY_MAX_SELECT_DEFAULT = 20;
    /**
     * Held as a double, so a float score compared with it is widened first. 0.55f widens to about
     * 0.550000011920929, slightly above 0.55, so a float equal to 0.55f passes a greater-than
     * test.
     */
    public static final double PEOPLE_ALBUM_SIMILAR_DEGREE = 0.55;

    /**
     * sources of portrait album rename
     */
    public static final int PORTRIAT_ALBUM_RENAME_SOURCE_ALBUM_PAGE = 1;
    /**
     * Rename sources run 1 to 4 with no 0, so an int that was never set matches none of them.
     */
    public static final int PORTRIAT_ALBUM_RENAME_SOURCE_ALBUM_DETAIL = 2;
    public static final int PORTRIAT_ALBUM_RENAME_SOURCE_ALBUM_PLUGIN = 3;
    public static final int PORTRIAT_ALBUM_RENAME_SOURCE_ALBUM_EDIT = 4;

    public static final int MAX_MENU_COUNT = 5;
    public static final int MAX_TV_MENU_COUNT = 6;

    public static final String HW_INTERNAL_APP_PACKAGE_NAME = "com.huawei.android.internal.app";

    public static final String REPORT_ALBUM_TAB_VALUE = "albumTab";
    public static final String REPORT_HIGHLIGHTS_TAB_VALUE = "highlightsTab";
    public static final String REPORT_TIME_BUCKET_TAB_VALUE = "timeBucketTab";
    public static final String REPORT_DISCOVERY_TAB_VALUE = "discoveryTab";

    /**
     * Unlike the sibling actions, this one has '_' instead of '.' between 'action' and 'VIEW'.
     * Senders and intent filters must use this exact text to match.
     */
    public static final String ACTION_VIEW_FROM_VIDEO_STORY_NOTIFICATION
            = "com.huawei.gallery.action_VIEW_FROM_VIDEO_STORY_NOTIFICATION";

    public static final String ACTION_VIEW_PHOTO_FROM_CAMERA
            = "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";

    public static final String GET_HIGHLIGHTS_CONTENT
            = "hwgallery.intent.action.GET_HIGHLIGHTS_CONTENT";

    public static final String GET_PHOTOSHARE_CONTENT
            = "hwgallery.intent.action.GET_PHOTOSHARE_CONTENT";

    public static final String KEY_MEDIA_ITEM_FILE_PATH = "media-item-file-path";

    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String IS_PHOTOSHARE_CHECK_SIMILAR_KEY = "is_photoshare_check_similar";
    public static final String KEY_ACTION_PARAM_IS_NEED_PERSISTENCE = "is-need-persistence";
    public static final String KEY_ACTION_PARAM_IS_SUPPORT_SORT = "is-support-sort";
    public static final String KEY_ACTION_PARAM_ADAPTER = "adapter";
    public static final String KEY_ACTION_PARAM_ALBUMDATALOADER = "aibumdataloader";
    public static final String KEY_ACTION_PARAM_VIEW_MODE_SWITCH_LISTENER = "view-mode-switch-listener";
    public static final String KEY_ACTION_PARAM_PHOTOSHARE_SOURCETYPE = "photoshare-sourcetype";

    public static final String GET_TIME_BUCKET_CONTENT
            = "hwgallery.intent.action.GET_TIME_BUCKET_CONTENT";
    public static final String KEY_IS_GROUP = "name-group";
    public static final String KEY_MEDIA_ITEM_ID = "media-item-id";
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SUPPORT_RENAME = "support-rename";
    public static final String KEY_MEDIA_COUNT = "media-count";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    public static final String KEY_PASTE_SOURCE_PATH = "paste-sourcepath";
    public static final String KEY_PASTE_GET_DIRECTORY = "paste-getdirectory";
    public static final String KEY_RETURN_DATA = "return-data";
    public static final String KEY_PASTE_UPDATE_PATH = "paste-updatepath";

    public static final String KEY_START_TO_END_DATE = "KEY_START_TO_END_DATE";

    public static final int MAX_RECYCLE_VIEWS = 20;
    /**
     * camera directory, configurable by system property
     */
    public static final String CAMERA_PATH = SystemPropertiesEx.get("ro.hwcamera.directory", "/DCIM/Camera");

    public static final String ACTION_SEARCH_MAIN = "com.huawei.gallery.action.SEARCH_MAIN";

    /**
     * Each Uri is parsed once at class initialization and shared; android.net.Uri is immutable, so
     * callers can hold these references without copying.
     */
    public static final Uri SETTIGNS_URI
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/settings/gallery");
    public static final Uri RELOAD_URI_ALBUMSET
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/albumset");
    public static final Uri RELOAD_URI_ALBUM
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/album");
    public static final Uri MYFAVORITE_URI
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/myfavorite");
    public static final Uri MOVE_OUT_IN_URI
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/moveoutin");
    public static final Uri RELOAD_URI_KIDS_ALBUM
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/kids_album");
    /**
     * The discover URIs share the /reload/discover/ prefix across location, searchtime and cover.
     * A ContentObserver registered on that parent with notifyForDescendants set receives changes
     * on all three.
     */
    public static final Uri RELOAD_DISCOVER_LOCATION
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/discover/location");
    public static final Uri RELOAD_DISCOVER_SEARCH_TIME
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/discover/searchtime");
    public static final Uri RELOAD_URI_SEARCH_RESULT
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/search_result");
    public static final Uri RELOAD_URI_SEARCH_SUGGESTION
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/search_suggestion");
    public static final Uri RELOAD_DISCOVER_COVER
            = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/discover/cover");

    /**
     * max recycled views, larger on tablets and large foldables
     */
    public static final int MAX_RECYCLE_SLOT_VIEW = SystemPropertiesManager
                                                            .getInstance().isLiteProduct() ? 36 :
            (ProductShape.isTablet() || ProductShape.isLargeFoldableProduct()) ? 128 : 64;
    /**
     * 16 on tablets or large foldables, otherwise 8. Unlike the slot limit there is no
     * lite-product branch, so a lite device gets 8 unless it is also a tablet or large foldable.
     */
    public static final int MAX_SYS_RECYCLE_VIEWS = (ProductShape.isTablet()
            || ProductShape.isLargeFoldableProduct()) ? 16 : 8;
    public static final String KEY_MEDIA_ITEM_IS_VIDEO = "media-item-is-video";
    public static final String KEY_MEDIA_ITEM_LENGTH = "media-item-length";

    public static final int ICON_SD = R.drawable.ic_gallery_frame_overlay_sd;
    public static final int ICON_VIDEO = R.drawable.ic_gallery_frame_overlay_video;
    public static final int ICON_REFOCUS_PHOTO = R.drawable.ic_gallery_info_aperture;
    public static final int ICON_LIVE_PHOTO = R.drawable.ic_camera_livephoto_actionbar;
    /**
     * The only drawable here taken from a method call instead of R. It is resolved during class
     * initialization, to whatever id the rectify feature instance returns at that moment.
     */
    public static final int ICON_RECTIFY = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance()
            .getPhotoRectifySlotResId();
    public static final int ICON_AUTO_BEAUTY = R.drawable.btn_ai_photography;
    public static final int ICON_HW_BURST = R.drawable.ic_gallery_info_burst;
    public static final int ICON_3D_PANORAMA = R.drawable.ic_unlock_3d;
    public static final int ICON_VOICE_IMAGE = R.drawable.ic_gallery_info_soundphoto;
    public static final int ICON_FAVORITE = R.drawable.ic_gallery_public_albums_favorite;


    // cached item count.
    public static final int MONTH_DATA_LOADER_CACHE_SIZE = 3 * (ProductShape.isLargeFoldableProduct() ? 1024 : 384);
    public static final int NORMAL_MUCH_COUNT = 5000;
    /**
     * Blank final assigned in the static block below. Javac rejects reading a blank final by
     * simple name before it is definitely assigned, so that block must stay above
     * YEAR_DATA_LOADER_CACHE_SIZE.
     */
    public static final int DATA_LOADER_CACHE_SIZE;

    static {
        // 384 on most devices, 1024 on large foldables. The month cache above repeats this
        // expression instead of reading this field, which is not yet assigned at that point. It
        // gives 3 * 384 = 1152, or 3 * 1024 = 3072.
        DATA_LOADER_CACHE_SIZE = ProductShape.isLargeFoldableProduct() ? 1024 : 384;
    }

    /**
     * Nine times the base size: 9 * 384 = 3456, or 9 * 1024 = 9216 on large foldables.
     */
    public static final int YEAR_DATA_LOADER_CACHE_SIZE = 9 * DATA_LOADER_CACHE_SIZE;

    // sliding window size.
    public static final int SLIDING_WINDOW_CACHE_SIZE;

    static {
        // 256, or 768 on large foldables. Both are smaller than the matching loader cache of 384
        // or 1024, by ratios of 2:3 and 3:4.
        SLIDING_WINDOW_CACHE_SIZE = ProductShape.isLargeFoldableProduct() ? 768 : 256;
    }

    // time bucket data paths
    public static final String TIMEBUCKET_SOURCE_DATA_PATH
            = GallerySource.CodePath.GALLERY_TIMEGROUP_ALBUM.getPath();
    /**
     * Like the path above it, taken from a GallerySource enum entry at class initialization, so it
     * equals whatever getPath returns then.
     */
    public static final String TIMEBUCKET_MONTH_SOURCE_DATA_PATH
            = GallerySource.CodePath.GALLERY_TIMEGROUP_MONTH_ALBUM.getPath();
    public static final String TIMEBUCKET_YEAR_SOURCE_DATA_PATH
            = GallerySource.CodePath.GALLERY_TIMEGROUP_YEAR_ALBUM.getPath();

    /**
     * 5 actions in portrait and 4 in landscape; MAX_ACTION_LAYOUT_NUM equals the larger.
     */
    public static final int MAX_ACTION_LAYOUT_NUM_PORT = 5;
    public static final int MAX_ACTION_LAYOUT_NUM_LAND = 4;
    public static final String HIAI_PACKAGE = "com.huawei.hiai";
    public static final String HW_NEARBY_PACKAGE_NAME = "com.huawei.nearby";


     //language
    public static final Locale UR_LOCALE = new Locale("ur", "");
    /**
     * Locale.equals compares language, country and variant. A device locale with a region set is
     * therefore not equal to these country-less locales; compare getLanguage() values instead.
     */
    public static final Locale AR_LOCALE = new Locale("ar", "");
    public static final Locale NE_LOCALE = new Locale("ne", "");
    public static final Locale BN_LOCALE = new Locale("bn", "");


    public static final String KEY_IS_NEED_ALBUM_ANIMATOR = "key_is_need_album_animator";
    public static final String KEY_IS_NEED_SHOW_TIME_LABELS = "key_is_need_show_time_labels";
    public static final String KEY_RETURN_INDEX_HINT = "return-index-hint";
    public static final String KEY_IS_LOCAL_SOURCE = "KEY_IS_LOCAL_SOURCE";

    public static final String KEY_TIME_BUCKET_SUPPORT_VOICE_SEARCH = "time_bucket_support_voice_search";

    public static final String KEY_START_POSITION = "start_position";
    public static final String KEY_GET_ALBUM = "get-album";
    public static final String KEY_GET_ALBUM_MULTIPLE = "get-album-multiple";

    public static final String KEY_GET_ALBUM_INCLUDE_VIRTUAL = "get-album-include-virtual";

    public static final String KEY_GET_TITLE = "get-title";
    public static final String KEY_GET_CONTENT = "get-content";
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_LOCAL_MERGE_CAMERA_ALBUM = "local-merge-camera-album";
    public static final String KEY_LOCAL_ONLY = "local-only";
    public static final String KEY_ALBUM_PATH = "album-path";
    public static final String KEY_ALBUMS_PATH = "albums-path";
    public static final String KEY_ALBUM_URI = "album-uri";
    public static final String KEY_ALBUM_NAME = "album-name";
    public static final String KEY_EXCLUDE_PATH = "exclude-path";
    public static final String KEY_ALBUM_NAME_ID = "album-id";
    public static final String KEY_TITLE_CONSISTS_OF_COUNT = "key-title-consist-of-count";
    public static final String KEY_IS_PICK_ALBUM = "is-pick-album";
    public static final String KEY_IS_PICK_GROUP = "is-pick-group";
    public static final String KEY_IS_TEMP_CARD = "key_is_temp_card";
    public static final String KEY_SEARCH_DATA = "search-data";
    public static final String LIST_ALBUM_RECORD = "list-album-record";

    public static final String KEY_MEDIA_ITEM_THUMB_TYPE = "media-item-thumb-type";

    public static final String KEY_SET_AS_WALLPAPER = "set-as-wallpaper";
    public static final String KEY_IS_KIDSMODE = "is-kids-mode";
    public static final String KEY_SET_THEME = "set-as-theme";
    public static final String KEY_NAME_EDIT = "name-edit";

    public static final String KEY_TO_SIMPLE_EDITOR = "to-simple-editor";

    public static final String KEY_SUPPORT_GLOBEL = "KEY_SUPPORT_GLOBEL";

    public static final int BLUR_RADIUS = 20;
    public static final String KEY_SELECT_ITEM_LIST = "select-item-list";
    public static final String KEY_CAMERA_LOCATION = "key-camera-location";

    public static final String KEY_OPEN_ANIMATION_RECT = "open-animation-rect";
    public static final String KEY_UNLOCK_WALLPAPER = "unlock-wallpaper";
    public static final String KEY_SHOW_PHOTO_WITH_ANIM = "show-photo-with-anim";
    public static final String KEY_IS_SECURE_CAMERA_ALBUM = "is-secure-camera-album";
    public static final String KEY_IS_CHOOSE_COVER = "is-choose-cover";
    public static final String KEY_MIN_SELECT_COUNT = "min-select-count";
    public static final String KEY_MAX_SELECT_COUNT = "max-select-count";
    public static final String KEY_IS_SINGLE_PHOTO_MODE = "is-single-photo-mode";
    public static final String KEY_IS_SUPPORT_PLAY_VIDEO = "key_is_support_play_video";
    public static final String KEY_ORNAMENT = "key-ornament";

    /**
     * add for screenshot screenrecord
     */
    public static final String SCREENSHOTS = "Screenshots";
    /**
     * Starts with '/' and ends with the SCREENSHOTS segment, so any path ending in
     * SCREENSHOTS_PATH also ends in SCREENSHOTS.
     */
    public static final String SCREENSHOTS_PATH = "/Pictures/Screenshots";

    public static final String PICTURES_COOPER_PATH = "/Pictures/Cooper";
    public static final String PICTURES_VIDEOEDITOR_PATH = "/Pictures/VideoEditor";

    //for path
    public static final String MEDIAPATH_SUFFIX_FOR_SPECIAL_MEDIAITEM = "from-video-edit";

    public static final String KEY_VIEW_FROM_NOTEPAD = "view_from_notepad";
    public static final String KEY_VIEW_FROM_MEETIME = "view_from_meetime";

    public static final String KEY_CURRENT_ONLINE_DEVICE_LIST = "key_current_online_device_list";

    public static final String KEY_IS_LOCAL_DEVICE = "is_local_device";
    public static final String JSON_KEY_DEVICE_ID = "json_key_device_id";
    public static final String JSON_KEY_DEVICE_NAME = "json_key_device_name";

    public static final String KEY_INIT_VISIBLE_MAP_RECT = "KEY_INIT_VISIBLE_MAP_RECT";
    public static final String KEY_INIT_ACTIONBAR_TO_MAP_ALBUM = "KEY_INIT_ACTIONBAR_TO_MAP_ALBUM";
    public static final String KEY_INIT_VISIBLE_MAP_FOR_PATH = "KEY_INIT_VISIBLE_MAP_FOR_PATH";
    public static final String KEY_INIT_VISIBLE_MAP_FOR_ALL_FROM_PHOTO_PAGE
            = "KEY_INIT_VISIBLE_MAP_FOR_ALL_FROM_PHOTO_PAGE";
    public static final String KEY_INIT_VISIBLE_MAP_FOR_ALL = "KEY_INIT_VISIBLE_MAP_FOR_ALL";
    public static final String KEY_INIT_VISIBLE_MAP_NO_PIC = "KEY_INIT_VISIBLE_MAP_NO_PIC";
    public static final String KEY_IS_SHOW_ADDR = "is_show_addr";

    // remote gallery search
    public static final String KEY_SEARCH_MORE_PARAM = "search-more-param";
    public static final String KEY_NEED_LAZY_LOAD = "need-lazy-load";
    public static final String KEY_DOWNLOADED_LIST = "key-downloaded-list";

    public static final String KEY_VIEW_AS_URI_IMAGE = "view-as-uri-image";

    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";

    public static final String IS_ORIGIN = "is-origin";
    public static final String IS_SEND_MSG = "is-send-msg";

    /**
     * 50 ms, one twentieth of 1000 ms.
     */
    public static final int DELAY_TWENTIETH_SECOND = 50;

    /**
     * search result view types
     */
    public static final int SEARCH_RESULT_VIEW_TYPE_INVALID = -1;
    /**
     * -1 marks an invalid type. The real types 0, 1 and 2 are contiguous, so a value v is one of
     * them exactly when 0 <= v <= 2.
     */
    public static final int SEARCH_RESULT_VIEW_TYPE_TITLE = 0;
    public static final int SEARCH_RESULT_VIEW_TYPE_IMAGE = 1;
    public static final int SEARCH_RESULT_VIEW_TYPE_FOOTER = 2;

    public static final int GRID_ADAPTER_HEAD_VIEW_HOLDER_COUNT = 1;
    public static final int GRID_ADAPTER_CHILD_HEAD_VIEW_HOLDER_COUNT = 0;

    /**
     * Always-true predicate padded with spaces on both sides, so more clauses can be appended to
     * it. For example, SQL_CONDITION_TRUE + "AND x = ?" gives ' 1 = 1 AND x = ?'.
     */
    public static final String SQL_CONDITION_TRUE = " 1 = 1 ";

    public static final int TABLET_MAX_PRELOAD_COUNT_ALBUM = 8;
    /**
     * Blank final assigned in the second static block from the TAH, TABLET and NORMAL album counts
     * declared next to it.
     */
    public static final int MAX_PRELOAD_COUNT_ALBUM;

    public static final int NORMAL_MAX_PRELOAD_COUNT = 32;
    public static final int HVISION_MAX_PRELOAD_COUNT = 6;

    public static final int TABLET_MAX_PRELOAD_COUNT = 48;
    public static final int LITE_MAX_PRELOAD_COUNT = 18;
    /**
     * Blank final assigned in the static block below. The counts its chain reads are compile-time
     * constants, so their textual position does not affect initialization.
     */
    public static final int MAX_PRELOAD_COUNT;

    public static final int NORMAL_MAX_PRELOAD_COUNT_ALBUM = 5;
    public static final int TAH_MAX_PRELOAD_COUNT = 88;
    public static final int TAH_MAX_PRELOAD_COUNT_ALBUM = 11;

    static {
        // Checks run in order and the first match wins. Lite products get 18 even if they are also
        // tablets or foldables; then large foldables get 88, tablets 48, devices where
        // ProductShape.isHomeVision() is true 6, and all others 32.
        MAX_PRELOAD_COUNT = SystemPropertiesManager.getInstance().isLiteProduct() ? LITE_MAX_PRELOAD_COUNT
                : ProductShape.isLargeFoldableProduct() ? TAH_MAX_PRELOAD_COUNT
                : ProductShape.isTablet() ? TABLET_MAX_PRELOAD_COUNT
                : ProductShape.isHomeVision() ? HVISION_MAX_PRELOAD_COUNT : NORMAL_MAX_PRELOAD_COUNT;
    }

    static {
        // This chain has no lite check: large foldables get 11, tablets 8, and every other device
        // 5, including lite products and those where isHomeVision() is true.
        MAX_PRELOAD_COUNT_ALBUM = ProductShape.isLargeFoldableProduct() ? TAH_MAX_PRELOAD_COUNT_ALBUM
                : ProductShape.isTablet() ? TABLET_MAX_PRELOAD_COUNT_ALBUM : NORMAL_MAX_PRELOAD_COUNT_ALBUM;
    }

    public static final String KEY_PHOTO_MORE_SINGEL_ITEM_ID = "KEY_PHOTO_MORE_SINGEL_ITEM_ID";
}
