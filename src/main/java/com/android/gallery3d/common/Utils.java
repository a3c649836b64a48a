package com.android.gallery3d.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers used all over the app: safe parsing, closing, clamping, waiting, thread checks,
 * time and number math.
 */
public final class Utils {
    private static final String TAG = "Utils";

    private static final float FLOAT_EPSILON = 0.000001f;

    /**
     * Two aspect ratios count as equal for the notch offset within this difference.
     */
    private static final float NOTCH_RATIO_TOLERANCE = 0.01f;

    /**
     * An image whose aspect ratio is this close (relatively) to the view's is cropped to fill it.
     */
    private static final float CENTER_CROP_RATIO_TOLERANCE = 0.05f;

    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;

    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;

    private static final long[] CRC_TABLE = new long[256];

    private static final int SECONDS_PER_MINUTE = 60;

    private static final int SECONDS_PER_HOUR = 3600;

    private static final String FORMAT_CLOCK = "hh:mm:ss";

    private static final String COLLAGE_DIR = "/Pictures/Collages";

    private static final int MEDIA_TYPE_VIDEO = 4;

    static {
        for (int i = 0; i < CRC_TABLE.length; i++) {
            long part = i;
            for (int j = 0; j < 8; j++) {
                long x = ((int) part & 1) != 0 ? POLY64REV : 0;
                part = (part >> 1) ^ x;
            }
            CRC_TABLE[i] = part;
        }
    }

    private Utils() {
    }

    /**
     * Closes the given stream, cursor, database, client ... and logs instead of throwing.
     */
    public static void closeSilently(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            GalleryLog.warning(TAG, "close fail: " + e.getClass().getSimpleName());
        }
    }

    public static int parseIntSafely(String content, int defaultValue) {
        return parseIntSafely(content, 10, defaultValue);
    }

    /**
     * Parses content in the given radix; the default when it is null or not a number.
     */
    public static int parseIntSafely(String content, int radix, int defaultValue) {
        if (content == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(content.trim(), radix);
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "parseIntSafely NumberFormatException: " + content);
            return defaultValue;
        }
    }

    public static long parseLongSafely(String content, long defaultValue) {
        if (content == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(content.trim());
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "parseLongSafely NumberFormatException: " + content);
            return defaultValue;
        }
    }

    public static float parseFloatSafely(String content, float defaultValue) {
        if (content == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(content.trim());
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "parseFloatSafely NumberFormatException: " + content);
            return defaultValue;
        }
    }

    public static double parseDoubleSafely(String content, double defaultValue) {
        if (content == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(content.trim());
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "parseDoubleSafely NumberFormatException: " + content);
            return defaultValue;
        }
    }

    /**
     * A query parameter of the uri, or null when the uri has none or can't have any (opaque).
     */
    public static String getSafeUriParameter(Uri uri, String key) {
        if (uri == null || key == null) {
            return null;
        }
        try {
            return uri.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            GalleryLog.warning(TAG, "getSafeUriParameter not a hierarchical uri");
            return null;
        }
    }

    public static boolean getSafeBooleanUriParameter(Uri uri, String key, boolean defaultValue) {
        if (uri == null || key == null) {
            return defaultValue;
        }
        try {
            return uri.getBooleanQueryParameter(key, defaultValue);
        } catch (UnsupportedOperationException e) {
            GalleryLog.warning(TAG, "getSafeBooleanUriParameter not a hierarchical uri");
            return defaultValue;
        }
    }

    /**
     * Finishes the activity unless it is gone or already finishing.
     */
    public static void safeFinishActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.finish();
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "finish activity fail: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Creates and shows the dialog; empty when the window can't take it (activity gone).
     */
    public static Optional<AlertDialog> safeShowDialog(AlertDialog.Builder builder) {
        if (builder == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(builder.show());
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "show dialog fail: " + e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    public static long clamp(long value, long min, long max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * The string itself, or "" for null.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean equal(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    /**
     * True when two aspect ratios are the same within the notch tolerance.
     */
    public static boolean equalForNotch(float ratio1, float ratio2) {
        return Math.abs(ratio1 - ratio2) < NOTCH_RATIO_TOLERANCE;
    }

    /**
     * True when the index lies inside the list.
     */
    public static boolean isInRange(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs, with the calling stack, slow (database) work called on the main thread. The work goes
     * on: the pre-boot receiver opens the gallery database on the main thread by design.
     */
    public static void assertNotMainThreadRunning() {
        if (isMainThread()) {
            GalleryLog.error(TAG, "time consuming operation, should not run in main thread", new Throwable());
        }
    }

    public static void assertNotMainThreadRunning(Uri uri) {
        if (isMainThread()) {
            GalleryLog.error(TAG, "time consuming operation, should not run in main thread: " + uri, new Throwable());
        }
    }

    /**
     * Waits on the object's monitor (the caller holds it); an interrupt just ends the wait.
     */
    public static void waitWithoutInterrupt(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            GalleryLog.warning(TAG, "unexpected interrupt: " + object);
        }
    }

    public static void waitWithoutInterrupt(Object object, long timeoutMs) {
        try {
            object.wait(timeoutMs);
        } catch (InterruptedException e) {
            GalleryLog.warning(TAG, "unexpected interrupt: " + object);
        }
    }

    /**
     * Pauses a batch loop for up to the given time on the object's monitor (woken by a notify).
     */
    public static void sleepOnObjectForBatch(Object object, long timeoutMs) {
        synchronized (object) {
            waitWithoutInterrupt(object, timeoutMs);
        }
    }

    /**
     * Whole days from startTime to endTime (negative when endTime is earlier); with isCalendarDay
     * the days are counted between the local calendar dates, else in spans of 24 hours.
     */
    public static int severalDaysFromNow(long startTime, long endTime, boolean isCalendarDay) {
        if (!isCalendarDay) {
            return (int) TimeUnit.MILLISECONDS.toDays(endTime - startTime);
        }
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long startDay = Math.floorDiv(startTime + zone.getOffset(startTime), TimeUnit.DAYS.toMillis(1));
        long endDay = Math.floorDiv(endTime + zone.getOffset(endTime), TimeUnit.DAYS.toMillis(1));
        return (int) (endDay - startDay);
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whole days (spans of 24 hours) between two times, whichever is earlier.
     */
    public static int getGapDays(long time, long otherTime) {
        return Math.abs(severalDaysFromNow(otherTime, time, false));
    }

    /**
     * The description that the cloud keeps in a file's expand data (JSON); empty where there is
     * none or the data is no JSON.
     */
    public static String parseExpand(String expandString) {
        if (TextUtils.isEmpty(expandString)) {
            return "";
        }
        try {
            return new JSONObject(expandString).optString("description", "");
        } catch (JSONException e) {
            GalleryLog.warning(TAG, "expand is no json");
            return "";
        }
    }

    /**
     * True when the image's aspect ratio is so close to the view's that it is cropped to fill it.
     */
    public static boolean needCenterCrop(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return false;
        }
        if ((srcWidth > srcHeight) != (dstWidth > dstHeight)) {
            return false;
        }
        float srcRatio = (float) srcWidth / srcHeight;
        float dstRatio = (float) dstWidth / dstHeight;
        return !equal(srcRatio, dstRatio) && Math.abs(srcRatio - dstRatio) / dstRatio < CENTER_CROP_RATIO_TOLERANCE;
    }

    /**
     * The mean of the last scroll steps.
     */
    public static int averageConsumedY(int[] consumedY) {
        if (consumedY == null || consumedY.length == 0) {
            return 0;
        }
        long sum = 0;
        for (int value : consumedY) {
            sum += value;
        }
        return (int) (sum / consumedY.length);
    }

    /**
     * Damps an over-scroll step: the further past the edge (overScroll), the smaller the step.
     */
    public static int getElasticInterpolation(int delta, int overScroll, int coefficient) {
        if (coefficient <= 0) {
            return delta;
        }
        return (int) (delta * (float) coefficient / (coefficient + Math.abs(overScroll)));
    }

    public static boolean isPackagesExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The part of source after the first occurrence of mark; source itself when mark is absent.
     */
    public static String getSubstringAfterString(String source, String mark) {
        if (source == null || TextUtils.isEmpty(mark)) {
            return source;
        }
        int index = source.indexOf(mark);
        return index < 0 ? source : source.substring(index + mark.length());
    }

    /**
     * Formats a duration in seconds: "hh:mm:ss" as a clock, else as spoken units (1 hour, 2
     * minutes, 3 seconds) in the context's language.
     */
    public static String getFormatTime(int durationInSec, Context context, String format) {
        int seconds = Math.max(0, durationInSec);
        int hours = seconds / SECONDS_PER_HOUR;
        int minutes = (seconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        int secs = seconds % SECONDS_PER_MINUTE;
        if (FORMAT_CLOCK.equals(format)) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        }
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        MeasureFormat measureFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE);
        if (hours > 0) {
            return measureFormat.formatMeasures(new Measure(hours, MeasureUnit.HOUR),
                    new Measure(minutes, MeasureUnit.MINUTE), new Measure(secs, MeasureUnit.SECOND));
        }
        if (minutes > 0) {
            return measureFormat.formatMeasures(new Measure(minutes, MeasureUnit.MINUTE),
                    new Measure(secs, MeasureUnit.SECOND));
        }
        return measureFormat.formatMeasures(new Measure(secs, MeasureUnit.SECOND));
    }

    /**
     * Reads a shown duration ("m:ss" or "h:mm:ss") back into seconds; 0 when it is not one.
     */
    public static int convertDisplayTimeToDuration(String displayTime) {
        if (TextUtils.isEmpty(displayTime)) {
            return 0;
        }
        String[] parts = displayTime.trim().split(":");
        int seconds = 0;
        for (String part : parts) {
            int value = parseIntSafely(part, -1);
            if (value < 0) {
                return 0;
            }
            seconds = seconds * SECONDS_PER_MINUTE + value;
        }
        return seconds;
    }

    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > (1 << 30)) {
            throw new IllegalArgumentException("n is invalid: " + n);
        }
        return n == 1 ? 1 : Integer.highestOneBit(n - 1) << 1;
    }

    public static int floorLog2(float value) {
        int i = 0;
        while (i < 31 && (1 << i) <= value) {
            i++;
        }
        return i - 1;
    }

    /**
     * A 64-bit CRC of the string's UTF-8 bytes (a stable cache key).
     */
    public static long crc64Long(String in) {
        if (in == null || in.length() == 0) {
            return 0;
        }
        byte[] buffer = in.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        long crc = INITIALCRC;
        for (byte b : buffer) {
            crc = CRC_TABLE[(((int) crc) ^ b) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    /**
     * The exception's class and message, for logs.
     */
    public static String getExceptionMessage(Exception e) {
        if (e == null) {
            return "";
        }
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * A new file path for a saved collage, under Pictures/Collages of the primary storage.
     */
    public static String getCollageFileSavePath() {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory().getPath()
                + COLLAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            GalleryLog.warning(TAG, "mkdirs fail for collage dir");
        }
        String name = "Collage_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT)
                .format(new java.util.Date()) + ".jpg";
        return new java.io.File(dir, name).getPath();
    }

    /**
     * The shown duration ("m:ss" or "h:mm:ss") of a video item; empty for other items.
     */
    public static Optional<String> getVideoDuration(Context context, MediaItem item) {
        if (item == null || item.getMediaType() != MEDIA_TYPE_VIDEO) {
            return Optional.empty();
        }
        return Optional.of(android.text.format.DateUtils.formatElapsedTime(Math.max(item.getDurationInSec(), 0)));
    }

    /**
     * The duration label of a grid item, when the item is a video.
     */
    public static Optional<TextView> getDurationView(View itemView, MediaItem item, int durationViewId) {
        if (itemView == null || item == null || item.getMediaType() != MEDIA_TYPE_VIDEO) {
            return Optional.empty();
        }
        View view = itemView.findViewById(durationViewId);
        return view instanceof TextView ? Optional.of((TextView) view) : Optional.empty();
    }

    /**
     * Shows the video's duration on its grid item (with the frame behind it), or hides the duration
     * for other items; the frame, which also holds the selection marks, stays as it is.
     */
    public static void showDurationView(View itemView, MediaItem item, View topFrame, int durationViewId) {
        if (itemView == null) {
            return;
        }
        View view = itemView.findViewById(durationViewId);
        Optional<String> duration = getVideoDuration(itemView.getContext(), item);
        int visibility = duration.isPresent() ? View.VISIBLE : View.GONE;
        if (view instanceof TextView) {
            ((TextView) view).setText(duration.orElse(""));
            view.setVisibility(visibility);
        }
        if (topFrame != null && duration.isPresent()) {
            topFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the photos picked for an album into it: the user chooses copy or move, the picked
     * items ("select-item-list" URIs of the picker's result) are turned into paths and the
     * executor pastes them into the album's folder ("key-pastestate" 1 copies, 2 moves).
     */
    public static void copyOrMovePhotos(CopyOrMovePhotosParameters parameters, String bucketPath,
            String albumName, boolean isAlbumEmpty) {
        Activity activity = parameters == null ? null : parameters.getActivity();
        Intent data = parameters == null ? null : parameters.getData();
        MenuExecutor menuExecutor = parameters == null ? null : parameters.getMenuExecutor();
        if (activity == null || data == null || menuExecutor == null || TextUtils.isEmpty(bucketPath)) {
            GalleryLog.warning(TAG, "copyOrMovePhotos: nothing to paste");
            return;
        }
        ArrayList<Uri> uris = data.getParcelableArrayListExtra("select-item-list");
        ArrayList<Path> paths = new ArrayList<>();
        if (uris != null && activity.getApplication() instanceof GalleryApp) {
            GalleryApp app = (GalleryApp) activity.getApplication();
            for (Uri uri : uris) {
                Path path = app.getDataManager().findPathByUri(uri, null);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            GalleryLog.warning(TAG, "copyOrMovePhotos: no picked item found");
            return;
        }
        GalleryLog.debug(TAG, "copyOrMovePhotos: " + paths.size() + " items, album empty " + isAlbumEmpty);
        String[] choices = {activity.getString(R.string.action_copy), activity.getString(R.string.action_move)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(albumName)
                .setItems(choices, (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("key-targetpath", PhotoShareDataUtils.getRelativePath(bucketPath));
                    bundle.putInt("key-pastestate", which == 0 ? 1 : 2);
                    menuExecutor.startAction(parameters.getListener(), MenuExecutorFactoryUtils.Style.PASTE_STYLE,
                            paths, bundle, new MenuActionParams(R.id.action_paste, R.string.paste, false, true));
                })
                .setNegativeButton(android.R.string.cancel, null);
        safeShowDialog(builder);
    }
}
