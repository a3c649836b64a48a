package com.android.gallery3d.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.gallery3d.R;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The app-wide helpers of the gallery: the application context and screen metrics, product and
 * version flags read from system properties, package and activity helpers, file, name and album
 * name rules, formats and small conversions.
 */
public final class GalleryUtils {
    /**
     * Whether the build is the Chinese (mainland) version.
     */
    public static final boolean IS_CHINESE_VERSION;

    public static final boolean IS_TAIWAN_VERSION;

    public static final boolean NOVA_BRAND = SystemPropertiesEx.getBoolean("ro.config.hw_novaThemeSupport", false);

    /**
     * The AI (natural language) search: the feature property and a Chinese UI.
     */
    public static final boolean EMUI_SEARCH_AI_ENABLE =
            SystemPropertiesEx.getBoolean("ro.feature.gallery.search_AI_enable", true)
                    && "zh".equals(Locale.getDefault().getLanguage());

    public static final boolean IS_R_VERSION_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    public static final boolean IS_S_VERSION_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    public static final boolean IS_SUPPORT_AI_PRODUCER =
            SystemPropertiesEx.getBoolean("hw_mc.gallery3d.ai_producer_enable", false);

    public static final boolean IS_SUPPORT_CLOUD_LOG_OUTPUT =
            SystemPropertiesEx.getBoolean("ro.feature.gallery.cloud_log", false);

    public static final boolean IS_SUPPORT_PHOTO_EDITOR_ILLUSION =
            SystemPropertiesEx.getBoolean("ro.feature.gallery.edit_illusion_enable", true);

    public static final boolean IS_SUPPORT_VIDEO_AI_STORY =
            SystemPropertiesEx.getBoolean("ro.feature.gallery.videoaistory", true);

    /**
     * Whether the screen has a notch (the notch size property is set).
     */
    public static final boolean IS_NOTCH_PROP = !TextUtils.isEmpty(SystemPropertiesEx.get("ro.config.hw_notch_size", ""));

    /**
     * A lite (low-end) product.
     */
    public static final boolean PRODUCT_LITE = SystemPropertiesEx.getBoolean("ro.build.hw_emui_lite.enable", false)
            || SystemPropertiesEx.getBoolean("hw_sc.platform.lite.enable", false);

    /**
     * Lite products that keep the lighter animations.
     */
    public static final boolean PRODUCT_LITE_ANIMATION = PRODUCT_LITE
            && !SystemPropertiesEx.getBoolean("ro.feature.gallery.lite_animation_disable", false);

    public static final String GMS_VERSION = SystemPropertiesEx.get("ro.com.google.gmsversion", "");

    public static final boolean IS_PRODUCT_JENNY;

    public static final boolean IS_PRODUCT_ABR;

    public static final boolean IS_PRODUCT_CET_AL60;

    public static final boolean IS_PRODUCT_TFH_AL60;

    /**
     * The media store's table of all files on the external volume.
     */
    public static final Uri EXTERNAL_FILE_URI = MediaStore.Files.getContentUri("external");

    private static final String TAG = "GalleryUtils";

    private static final String PRODUCT_NAME = SystemPropertiesEx.get("ro.product.name", "");

    private static final String PRODUCT_MODEL = Build.MODEL == null ? "" : Build.MODEL;

    private static final String PATH_BASE_ON_SYS = "/Android/";

    private static final String CHOOSE_COVER_PREFERENCE = "choose_cover_path";

    private static final String PICTURE_THRESHOLD_SCORE_RECORD = "picture-threshold-score-record";

    private static final String KEY_THRESHOLD_SCORE = "key-threshold-score";

    private static final int INVALID_PICTURE_PREFERRED_THRESHOLD = -1;

    private static final String FINGERPRINT_SLIDE_SWITCH = "fingerprint_slide_switch";

    private static final String PRESSURE_PREVIEW_SWITCH = "pressure_preview_switch";

    private static final String DISTRIBUTE_FLAG = "distribute_flag";

    private static final String HEIF_MIME_TYPE = "image/heif";

    private static final String HEIC_MIME_TYPE = "image/heic";

    private static final String GIF_MIME_TYPE = "image/gif";

    private static final String MAGAZINE_UNLOCK_DIR = "/Huawei/MagazineUnlock/";

    /**
     * A magazine (lock screen) picture counts as new for a day after it arrives.
     */
    private static final long NEW_MAGAZINE_PERIOD_MS = 24L * 60 * 60 * 1000;

    private static final String SELECT_SLOT_ALBUM_ACTIVITY = "com.huawei.gallery.app.SelectSlotAlbumActivity";

    private static final String GEO_URI_FORMAT = "geo:%f,%f?q=%f,%f";

    /**
     * Characters that may not stand in a file or album name.
     */
    private static final Pattern INVALID_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\u0000-\\u001f]");

    private static final int MAX_NAME_BYTES = 255;

    private static final int MAX_SEARCH_NAME_LENGTH = 100;

    /**
     * Screens at least this wide (in pixels, portrait) count as high resolution.
     */
    private static final int HIGH_RESOLUTION_WIDTH = 1440;

    private static final float NOVA_ROUNDED_DP = 8f;

    private static final double LOCATION_EPSILON = 0.0000001d;

    private static final int SPECIAL_TYPE_FOV_ORIGINAL = 53;

    private static final int SPECIAL_TYPE_FOV_WIDE = 54;

    private static final int SEE_TO_VIEW_NONE = 0;

    private static final String[] MAP_PACKAGES = {
        "com.autonavi.minimap", "com.baidu.BaiduMap", "com.google.android.apps.maps", "com.huawei.maps.app"
    };

    private static volatile Context sContext;

    private static float sPixelDensity = -1f;

    private static float sScaledDensity = -1f;

    private static int sWidthPixels;

    private static int sHeightPixels;

    private static volatile List<String> sStorageRoots = Collections.emptyList();

    static {
        String region = SystemPropertiesEx.get("ro.product.locale.region", "");
        IS_CHINESE_VERSION = "CN".equalsIgnoreCase(region);
        IS_TAIWAN_VERSION = "TW".equalsIgnoreCase(region);
        IS_PRODUCT_JENNY = PRODUCT_NAME.startsWith("JNY");
        IS_PRODUCT_ABR = PRODUCT_MODEL.startsWith("ABR");
        IS_PRODUCT_CET_AL60 = PRODUCT_MODEL.startsWith("CET-AL60");
        IS_PRODUCT_TFH_AL60 = PRODUCT_MODEL.startsWith("TFH-AL60");
    }

    private GalleryUtils() {
    }

    /**
     * Where a map opens a location.
     */
    public enum MapsVendor {
        DEFAULT_MAPS
    }

    /**
     * Device shapes and states that screens lay out for (see ProductShape.judgeDeviceStatus).
     */
    public enum DeviceStatus {
        PHONE_PORT_STATUS,
        PHONE_LAND_STATUS,
        PAD_PORT_STATUS,
        PAD_LAND_STATUS,
        PAD_LAND_MULTI_WINDOW_STATUS,
        TAHITI_FOLD_PORT_STATUS,
        TAHITI_FOLD_LAND_STATUS,
        TAHITI_UNFOLD_MULTI_WINDOW_STATUS,
        TAHITI_UNFOLD_SINGLE_WINDOW_STATUS,
        TAHITI_UNFOLD_STATUS
    }

    /**
     * Keeps the application context and reads the screen metrics; the application calls it at start
     * (and again when the window size changes).
     */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        DisplayMetrics metrics = new DisplayMetrics();
        Object windowManager = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager instanceof WindowManager) {
            ((WindowManager) windowManager).getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        sPixelDensity = metrics.density;
        sScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        sWidthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
        sHeightPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
        initializeStorageVolume(sContext);
    }

    /**
     * The application context (null before {@link #initialize}).
     */
    public static Context getContext() {
        return sContext;
    }

    public static String getString(int resId) {
        return sContext == null ? "" : sContext.getString(resId);
    }

    public static int getColor(int resId) {
        return sContext == null ? 0 : sContext.getColor(resId);
    }

    public static String getAppPackageName() {
        return sContext == null ? "com.huawei.photos" : sContext.getPackageName();
    }

    /**
     * The short side of the screen in pixels.
     */
    public static int getWidthPixels() {
        return sWidthPixels;
    }

    /**
     * The long side of the screen in pixels.
     */
    public static int getHeightPixels() {
        return sHeightPixels;
    }

    public static boolean isHighResolution() {
        return sWidthPixels >= HIGH_RESOLUTION_WIDTH;
    }

    public static int dpToPixel(int dp) {
        return Math.round(getPixelDensity() * dp);
    }

    public static int dpToPixel(float dp) {
        return Math.round(getPixelDensity() * dp);
    }

    public static int spToPixel(float sp) {
        float scaled = sScaledDensity > 0 ? sScaledDensity : getPixelDensity();
        return Math.round(scaled * sp);
    }

    public static int spToPixel(int sp) {
        return spToPixel((float) sp);
    }

    private static float getPixelDensity() {
        if (sPixelDensity > 0) {
            return sPixelDensity;
        }
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * True when the current language is written right to left.
     */
    public static boolean isLayoutRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean checkLayoutRTL(Context context) {
        if (context == null) {
            return isLayoutRTL();
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The height of the system navigation bar (0 when the system has none).
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height of one line of text drawn with the paint.
     */
    public static int getFontHeightOfPaint(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The corner radius of the Nova theme's rounded thumbnails, in pixels.
     */
    public static float getNovaRoundedValue(Context context) {
        Context ctx = context != null ? context : sContext;
        float density = ctx != null ? ctx.getResources().getDisplayMetrics().density : getPixelDensity();
        return NOVA_ROUNDED_DP * density;
    }

    /**
     * Throws when called on the main (render) thread: the caller queries the database.
     */
    public static void assertNotInRenderThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new AssertionError("should not run in render thread");
        }
    }

    /**
     * The media store bucket id of a directory path (the hash of its lower-case form).
     */
    public static int getBucketId(String path) {
        return path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode();
    }

    public static String getBucketIdByString(String path) {
        return String.valueOf(getBucketId(path));
    }

    /**
     * The name without its extension ("a.b.jpg" gives "a.b").
     */
    public static String getTitleFromDisplayName(String displayName) {
        if (displayName == null) {
            return null;
        }
        int index = displayName.lastIndexOf('.');
        return index > 0 ? displayName.substring(0, index) : displayName;
    }

    /**
     * The extension of the name, with or without its dot; "" when it has none.
     */
    public static String getSuffixFromDisplayName(String displayName, boolean doNeedDot) {
        if (displayName == null) {
            return "";
        }
        int index = displayName.lastIndexOf('.');
        if (index < 0 || index < displayName.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return doNeedDot ? displayName.substring(index) : displayName.substring(index + 1);
    }

    /**
     * The file name part of a path.
     */
    public static String getDisplayNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * The system folder under a storage root where apps keep their data ("/Android/").
     */
    public static String getPathBaseOnSys() {
        return PATH_BASE_ON_SYS;
    }

    /**
     * Creates the directory with its parents; the directory, or null when it can't be made.
     */
    public static File mkdirs(File dir) {
        if (dir == null) {
            return null;
        }
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        GalleryLog.warning(TAG, "mkdirs fail");
        return null;
    }

    /**
     * Bytes free for the app on the storage that holds the path (0 when it can't be read).
     */
    public static long getAvailableSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, "getAvailableSpace fail: " + e.getMessage());
            return 0;
        }
    }

    public static boolean hasSpaceForSize(long size, String path) {
        return getAvailableSpace(path) > size;
    }

    /**
     * Reads the mounted storage roots (internal first, then SD cards and USB drives).
     */
    public static void initializeStorageVolume(Context context) {
        List<String> roots = new ArrayList<>();
        Object service = context == null ? null : context.getSystemService(Context.STORAGE_SERVICE);
        if (service instanceof StorageManager) {
            for (StorageVolume volume : ((StorageManager) service).getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    roots.add(volume.isPrimary() ? 0 : roots.size(), dir.getPath());
                }
            }
        }
        if (roots.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory().getPath());
        }
        sStorageRoots = Collections.unmodifiableList(roots);
    }

    /**
     * The path relative to a storage root ("/DCIM/Camera") on every mounted storage.
     */
    public static List<String> getAllStoragePathByRelativePath(String relativePath) {
        List<String> paths = new ArrayList<>();
        if (relativePath == null) {
            return paths;
        }
        for (String root : sStorageRoots) {
            paths.add(root + relativePath);
        }
        return paths;
    }

    /**
     * The media store bucket ids of the relative path on every mounted storage.
     */
    public static List<String> getAllStoragePathBucketIdByRelativePath(String relativePath) {
        List<String> ids = new ArrayList<>();
        for (String path : getAllStoragePathByRelativePath(relativePath)) {
            ids.add(String.valueOf(getBucketId(path)));
        }
        return ids;
    }

    /**
     * Puts the image's width and height (from its header) into the values.
     */
    public static void resolveWidthAndHeight(ContentValues values, String filePath) {
        if (values == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        values.put("width", Math.max(options.outWidth, 0));
        values.put("height", Math.max(options.outHeight, 0));
    }

    public static boolean isHeifImage(MediaItem item) {
        return item != null && isHeifImage(item.getMimeType());
    }

    public static boolean isMimeGif(MediaItem item) {
        return item != null && GIF_MIME_TYPE.equalsIgnoreCase(item.getMimeType());
    }

    /**
     * The name a rename dialog offers: the display name without its extension.
     */
    public static String getMediaItemName(MediaItem item) {
        if (item == null) {
            return "";
        }
        String name = item.getDisplayName() != null ? item.getDisplayName() : item.getName();
        return name == null ? "" : getTitleFromDisplayName(name);
    }

    /**
     * A lock screen magazine picture that arrived within the last day (marked "new").
     */
    public static boolean isNewMagazine(MediaItem item) {
        if (item == null || item.getFilePath() == null || !item.getFilePath().contains(MAGAZINE_UNLOCK_DIR)) {
            return false;
        }
        long modifiedMs = item.getDateModifiedInSec() * 1000L;
        return System.currentTimeMillis() - modifiedMs < NEW_MAGAZINE_PERIOD_MS;
    }

    /**
     * Whether a grid item gets the dark shade along its bottom, which keeps what is drawn there
     * readable: the video and burst badges, and in selection mode the preview button.
     */
    public static boolean needdrawBottomBackgroundColor(MediaItem item, SelectionManager selectionManager) {
        if (item == null) {
            return false;
        }
        if (item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO || item.isBurstCover()) {
            return true;
        }
        return selectionManager != null && selectionManager.inSelectionMode();
    }

    /**
     * Prints the picture through the system print service.
     */
    public static void printSelectedImage(Context context, MediaItem item) {
        if (item == null) {
            return;
        }
        printSelectedImage(context, Collections.singletonList(item));
    }

    public static void printSelectedImage(Context context, List<MediaItem> items) {
        if (context == null || items == null) {
            return;
        }
        androidx.print.PrintHelper helper = new androidx.print.PrintHelper(context);
        helper.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT);
        for (MediaItem item : items) {
            Uri uri = item.getContentUri().orElse(item.getFilePath() == null ? null
                    : Uri.fromFile(new File(item.getFilePath())));
            if (uri == null) {
                continue;
            }
            try {
                helper.printBitmap(getTitleFromDisplayName(String.valueOf(item.getDisplayName())), uri);
            } catch (java.io.FileNotFoundException e) {
                GalleryLog.warning(TAG, "print: file not found");
            }
        }
    }

    /**
     * The layout of a group title of the time line.
     */
    public static int getTitleLayoutId() {
        return R.layout.time_bucket_title_view;
    }

    /**
     * The group title layout of the time line grid (the same title row).
     */
    public static int getTimeBucketGridTitleLayoutId() {
        return getTitleLayoutId();
    }

    /**
     * Opens the screen that picks photos and videos for a new video.
     */
    public static void startSelectSlotAlbumActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        startActivityCatchSecurityEx(activity, new Intent().setClassName(activity, SELECT_SLOT_ALBUM_ACTIVITY));
    }

    public static boolean isHeifImage(String mimeType) {
        return HEIF_MIME_TYPE.equalsIgnoreCase(mimeType) || HEIC_MIME_TYPE.equalsIgnoreCase(mimeType);
    }

    /**
     * Whether the special file type marks a wide field-of-view photo (or its original).
     */
    public static boolean isFovModeTypePhoto(int specialFileType) {
        return specialFileType == SPECIAL_TYPE_FOV_ORIGINAL || specialFileType == SPECIAL_TYPE_FOV_WIDE;
    }

    /**
     * Whether the uri points at an item of another device (it carries the distribute flag).
     */
    public static boolean isDistributeUri(Uri uri) {
        return "1".equals(Utils.getSafeUriParameter(uri, DISTRIBUTE_FLAG));
    }

    /**
     * A valid location: both numbers set, in range and not both zero.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return false;
        }
        return !(isDoubleValueEquals(latitude, 0d) && isDoubleValueEquals(longitude, 0d));
    }

    public static boolean isDoubleValueEquals(double a, double b) {
        return Math.abs(a - b) < LOCATION_EPSILON;
    }

    public static long getLongValue(Long value) {
        return value == null ? 0L : value;
    }

    public static int getIntValue(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * The two arrays one after the other (either may be null).
     */
    public static String[] arraysCombine(String[] first, String[] second) {
        if (first == null) {
            return second == null ? new String[0] : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static boolean listIsEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Reads a little-endian int of length bytes (at most 4) from data at offset.
     */
    public static int littleEdianByteArrayToInt(byte[] data, int offset, int length) {
        int result = 0;
        int count = Math.min(length, Integer.BYTES);
        for (int i = count - 1; i >= 0; i--) {
            result = (result << Byte.SIZE) | (data[offset + i] & 0xff);
        }
        return result;
    }

    public static byte[] getLittleEndianBytes(int value) {
        return ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * A percentage such as "10%" in the user's locale with the given fraction digits.
     */
    public static String getPercentString(float percent, int fractionDigits) {
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(percent / 100f);
    }

    public static NumberFormat getPercentFormat(int fractionDigits) {
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(fractionDigits);
        return format;
    }

    /**
     * A count in the user's locale (digits and grouping).
     */
    public static String getValueFormat(int value) {
        return NumberFormat.getInstance().format(value);
    }

    /**
     * A video duration in seconds as "m:ss" or "h:mm:ss".
     */
    public static String formatDuration(Context context, int durationInSec) {
        return android.text.format.DateUtils.formatElapsedTime(Math.max(durationInSec, 0));
    }

    /**
     * The date in the user's short date format.
     */
    public static String getSettingFormatShortDateDependLocal(Context context, long timeInMs) {
        return DateFormat.getDateFormat(context).format(new Date(timeInMs));
    }

    /**
     * The time of day in the user's 12/24 hour setting.
     */
    public static String getSettingFormatOnlyTime(Context context, long timeInMs) {
        return DateFormat.getTimeFormat(context).format(new Date(timeInMs));
    }

    /**
     * Replaces the placeholder in the text with the word set in bold.
     */
    public static void setPermissionsBold(SpannableStringBuilder builder, String placeHolder, String word) {
        if (builder == null || TextUtils.isEmpty(placeHolder) || word == null) {
            return;
        }
        int start = builder.toString().indexOf(placeHolder);
        if (start < 0) {
            return;
        }
        builder.replace(start, start + placeHolder.length(), word);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colours the text as a warning (for confirmations that delete or remove).
     */
    public static void setTextColor(TextView view, Resources resources) {
        if (view == null || resources == null) {
            return;
        }
        view.setTextColor(resources.getColor(R.color.emui_functional_red, null));
    }

    /**
     * An edit text for a name dialog: single line, limited to what a file name can hold.
     */
    public static Optional<EditText> createEditText(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_NAME_BYTES)});
        return Optional.of(editText);
    }

    /**
     * A file name the file system takes: not empty, no forbidden characters, not only dots, and at
     * most 255 bytes; a toast tells the user what is wrong.
     */
    public static boolean isFileNameValid(Context context, String name) {
        int error = checkName(name);
        if (error != 0 && context != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
        return error == 0;
    }

    /**
     * The same rules for an album (folder) name.
     */
    public static boolean isAlbumNameValid(Context context, String name) {
        return isFileNameValid(context, name);
    }

    /**
     * A search text: no forbidden characters and not too long.
     */
    public static boolean isSearchNameValid(Context context, String name) {
        if (name == null || name.length() > MAX_SEARCH_NAME_LENGTH) {
            return false;
        }
        boolean isValid = !INVALID_NAME_CHARS.matcher(name).find();
        if (!isValid && context != null) {
            Toast.makeText(context, R.string.name_invalid_char_toast, Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private static int checkName(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            return R.string.name_empty_toast;
        }
        if (INVALID_NAME_CHARS.matcher(trimmed).find() || trimmed.matches("\\.+")) {
            return R.string.name_invalid_char_toast;
        }
        if (trimmed.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > MAX_NAME_BYTES) {
            return R.string.name_too_long_toast;
        }
        return 0;
    }

    /**
     * The name, or the name with the lowest free " (n)" suffix when it is among the excluded names
     * or equals the previous name.
     */
    public static String getDefaultAlbumName(String name, Set<String> excludeNames, String previousName) {
        if (name == null) {
            return null;
        }
        String candidate = name;
        int index = 1;
        while ((excludeNames != null && excludeNames.contains(candidate)) || candidate.equals(previousName)) {
            candidate = String.format(Locale.ROOT, "%s (%d)", name, index++);
        }
        return candidate;
    }

    /**
     * The name a new album is offered with: the given name (or "New album"), numbered " (n)" while a
     * folder of that name already stands in Pictures on a mounted storage.
     */
    public static String getDefaultAlbumName(Context context, String name) {
        String base = name;
        if (TextUtils.isEmpty(base)) {
            base = context == null ? "" : context.getString(R.string.new_album);
        }
        Set<String> usedNames = new java.util.HashSet<>();
        for (String dir : getAllStoragePathByRelativePath("/" + Environment.DIRECTORY_PICTURES)) {
            String[] children = new File(dir).list();
            if (children != null) {
                Collections.addAll(usedNames, children);
            }
        }
        return getDefaultAlbumName(base, usedNames, null);
    }

    /**
     * The album name to keep: the name itself when it is a valid folder name, else the default new
     * album name.
     */
    public static String getDefaultAlbumName(String name) {
        if (checkName(name) == 0) {
            return name;
        }
        return sContext == null ? name : sContext.getString(R.string.new_album);
    }

    /**
     * The album name a cover was chosen for (key: the people group id or tag).
     */
    public static String getChooseCoverPath(String key, Context context) {
        if (context == null || key == null) {
            return null;
        }
        return context.getSharedPreferences(CHOOSE_COVER_PREFERENCE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setChooseCoverPath(String key, String path, Context context) {
        if (context == null || key == null) {
            return;
        }
        context.getSharedPreferences(CHOOSE_COVER_PREFERENCE, Context.MODE_PRIVATE).edit().putString(key, path).apply();
    }

    public static void clearChooseCoverPath(String key, Context context) {
        if (context == null || key == null) {
            return;
        }
        context.getSharedPreferences(CHOOSE_COVER_PREFERENCE, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * The score a picture needs to count as preferred, as the rating service last saved it; -1
     * when there is none.
     */
    public static int getPicturePreferredThreshold() {
        if (sContext == null) {
            return INVALID_PICTURE_PREFERRED_THRESHOLD;
        }
        return SharePreferenceUtils.getInt(sContext, PICTURE_THRESHOLD_SCORE_RECORD, KEY_THRESHOLD_SCORE,
                INVALID_PICTURE_PREFERRED_THRESHOLD);
    }

    // ---- product and system state ----

    public static boolean isDevVersion() {
        return !"user".equals(Build.TYPE);
    }

    public static boolean isProductLiteSupportDiscoverTab() {
        return PRODUCT_LITE && SystemPropertiesEx.getBoolean("ro.config.hw_lite_discover_enable", false);
    }

    /**
     * Lite products leave out the discover tab unless their property enables it.
     */
    public static boolean shouldTrimDiscoverTab(Context context) {
        return PRODUCT_LITE && !isProductLiteSupportDiscoverTab();
    }

    /**
     * The display engine sharpens what is seen (the see-to-view solution property is set).
     */
    public static boolean isSeeToViewSolution() {
        return SystemPropertiesEx.getInt("hw_mc.gallery3d.see_to_view_solution", SEE_TO_VIEW_NONE) != SEE_TO_VIEW_NONE;
    }

    /**
     * Whether photos may be zoomed to twice their full size (not on lite products).
     */
    public static boolean supportScale2X() {
        return !PRODUCT_LITE;
    }

    public static boolean useOptimizedScale() {
        return SystemPropertiesEx.getBoolean("hw_mc.gallery3d.photo_scale_max_optimization", false);
    }

    /**
     * A docomo (Japan) build.
     */
    public static boolean isDcoProduct() {
        return SystemPropertiesEx.get("ro.product.custom", "").contains("docomo");
    }

    public static boolean isCetOverseasProduct() {
        return PRODUCT_MODEL.startsWith("CET") && !IS_CHINESE_VERSION;
    }

    public static boolean isSupportRotation() {
        return SystemPropertiesEx.getBoolean("ro.config.support_rotation_set", true);
    }

    /**
     * Whether the product turns pages with air gestures (swing).
     */
    public static boolean isProductSupportSwing() {
        return SystemPropertiesEx.getInt("ro.config.swing_enabled", 0) == 1;
    }

    /**
     * Whether auto-rotation is on, which swing mode follows.
     */
    public static boolean isSwitchStateSupportSwing(Activity activity) {
        return isAlwaysRotation(activity);
    }

    /**
     * Whether the user has screen auto-rotation on.
     */
    public static boolean isAlwaysRotation(Activity activity) {
        if (activity == null) {
            return false;
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Whether the product may reach the network for this (a demo or restricted build may not).
     */
    public static boolean forbidWithNetwork() {
        return "demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.vendor", ""))
                || "demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.country", ""));
    }

    public static boolean isOwnerUser() {
        return Process.myUserHandle().equals(UserHandle.getUserHandleForUid(0));
    }

    public static boolean isDeviceProvisioned(Context context) {
        if (context == null) {
            return true;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) != 0;
    }

    public static boolean isKeyguardLocked(Context context) {
        Object service = context == null ? null : context.getSystemService(Context.KEYGUARD_SERVICE);
        return service instanceof KeyguardManager && ((KeyguardManager) service).isKeyguardLocked();
    }

    /**
     * Whether one of the app's activities is in front.
     */
    public static boolean isGalleryAtForeground(Context context) {
        Object service = context == null ? null : context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) service).getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getProcessName() {
        return android.app.Application.getProcessName();
    }

    // ---- packages and activities ----

    public static boolean isPackageExist(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * The installed version code of the package; -1 when it is not installed.
     */
    public static long getPackageVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.getLongVersionCode();
    }

    /**
     * The installed version name of the package; "" when it is not installed.
     */
    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether an installed activity answers the intent.
     */
    public static boolean isActivityAvailable(Intent intent) {
        if (sContext == null || intent == null) {
            return false;
        }
        return !sContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Whether another app can edit pictures (an ACTION_EDIT handler for images besides the gallery).
     */
    public static boolean hasMoreEditorForPic(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setType("image/*");
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && !context.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityLiving(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Starts the activity; a refused start (no handler, no permission) is logged, not thrown.
     */
    public static void startActivityCatchSecurityEx(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "startActivity fail: " + e.getClass().getSimpleName());
        }
    }

    public static void startActivityCatchSecurityEx(Context context, Intent intent, Bundle options) {
        if (context == null || intent == null) {
            return;
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "startActivity fail: " + e.getClass().getSimpleName());
        }
    }

    public static void startActivityForResultCatchSecurityEx(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "startActivityForResult fail: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Opens the location in a map app.
     */
    public static void showOnMap(Context context, double latitude, double longitude) {
        showOnMap(context, latitude, longitude, MapsVendor.DEFAULT_MAPS);
    }

    public static void showOnMap(Context context, double latitude, double longitude, MapsVendor vendor) {
        String uri = String.format(Locale.ENGLISH, GEO_URI_FORMAT, latitude, longitude, latitude, longitude);
        startActivityCatchSecurityEx(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Whether a map app is installed.
     */
    public static boolean isAnyMapAvailable(Context context) {
        for (String packageName : MAP_PACKAGES) {
            if (isPackageExist(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the system's pressure (3D touch) preview switch in the app's settings.
     */
    public static void updateSupportPressurePreview(Activity activity) {
        if (activity == null) {
            return;
        }
        int value = Settings.System.getInt(activity.getContentResolver(), PRESSURE_PREVIEW_SWITCH, 0);
        SharePreferenceUtils.putInt(activity, PRESSURE_PREVIEW_SWITCH, value);
    }

    /**
     * The system's fingerprint slide switch (0 off, 1 on).
     */
    public static int getFingerprintSlideSwitchStatus(Context context) {
        if (context == null) {
            return 0;
        }
        return Settings.System.getInt(context.getContentResolver(), FINGERPRINT_SLIDE_SWITCH, 0);
    }

    public static void triggerFingerprintSlideSwitch(Context context, int value) {
        if (context == null) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), FINGERPRINT_SLIDE_SWITCH, value);
        } catch (SecurityException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "set fingerprint slide switch fail: " + e.getClass().getSimpleName());
        }
    }

    /**
     * The fragment added under the tag (after a restore).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getContentFragment(FragmentManager manager, String tag) {
        if (manager == null) {
            return null;
        }
        return (T) manager.findFragmentByTag(tag);
    }

    /**
     * The context in the named theme ("package:style/Name"), or null when the theme is not there.
     */
    public static ContextThemeWrapper getHwThemeContext(Context context, String themeName) {
        if (context == null) {
            return null;
        }
        int themeId = context.getResources().getIdentifier(themeName, null, null);
        if (themeId == 0) {
            GalleryLog.debug(TAG, "theme not found: " + themeName);
            return null;
        }
        return new ContextThemeWrapper(context, themeId);
    }

    /**
     * A blurred copy of the bitmap: scaled down by scale, box-blurred by radius, scaled back.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius, float scale) {
        if (source == null || source.isRecycled() || scale <= 0 || scale > 1) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, Math.round(radius * scale));
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true),
                0, 0, null);
        return result;
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean isHorizontal) {
        int lines = isHorizontal ? height : width;
        int length = isHorizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[isHorizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0;
                int rr = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[isHorizontal ? l * width + i : i * width + l] =
                        ((a / count) << 24) | ((rr / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
