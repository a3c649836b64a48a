/*
 * Checks whether a video path is usable for vision processing and builds a URI string for it.
 * checkVideoData opens the file with MediaExtractor to read the first video track's frame rate,
 * then passes the duration to isDurationValid. checkVideoTypeData applies only path filters and a
 * wider duration range, without opening the file. A static AI engine version starts at 1 and is
 * replaced when initAiEngineVersion's service callback fires; isSupportForegroundDetect reads it.
 * getVideoPath returns "" on bad input or failure.
 */
package com.huawei.gallery.feature.galleryvision.utils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFileParseResult;
import com.huawei.gallery.util.File;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.image.detector.MultiDetector;

import java.io.IOException;

public class VisionVideoUtils {
    private static final String TAG = LogTags.getPhotoMore("VideoUtils");
    /**
     * Holds 1 until a vision service connection reports a parsed version; written from the
     * callback in initAiEngineVersion.
     */
    private static int sAiEngineVersion;

    static {
        sAiEngineVersion = 1;
    }

    public static VideoFileParseResult checkVideoData(String videoFileInfo, long duration, boolean isVideoDataCompatible) {
        if (TextUtils.isEmpty(videoFileInfo)) {
            GalleryLog.d(TAG, "videoFileInfo is null");
            return VideoFileParseResult.NULL_PATH;
        }
        // Default frame rate used when no video track can be read
        int frameRate = 30;
        boolean hasTrackVideo = false;
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            // An unreadable path throws IOException here, so frameRate keeps its default and
            // hasTrackVideo stays false.
            mediaExtractor.setDataSource(videoFileInfo);
            int numTracks = mediaExtractor.getTrackCount();
            GalleryLog.d(TAG, "numTracks:" + numTracks);
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mimeType = format.getString("mime");
                // Only the first track whose MIME type starts with "video/" is used; the loop
                // stops there.
                if (mimeType.startsWith("video/")) {
                    // If the format lacks a frame rate, getInteger throws before hasTrackVideo is
                    // set, and the generic catch below handles it.
                    frameRate = format.getInteger("frame-rate");
                    hasTrackVideo = true;
                    GalleryLog.d(TAG, "find video track frame rate:" + frameRate);
                    break;
                }
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "mediaextractor set data source failed");
        } catch (Exception e) {
            GalleryLog.e(TAG, "mediaextractor exception:");
        } finally {
            // Released in finally so the extractor is freed on success and on every caught
            // exception.
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
        // A ".jpg" path passes without a video track, and then the default 30 is checked. For
        // example, "a.jpg" with no readable track gives frameRate 30, which is valid, so the
        // duration decides. A video track at 120 fps gives NO_FRAME_RATE_VALID.
        if ((videoFileInfo.endsWith(".jpg") || hasTrackVideo) && isFrameRateValid(frameRate)) {
            return isDurationValid(duration, isVideoDataCompatible);
        }
        return VideoFileParseResult.NO_FRAME_RATE_VALID;
    }

    private static boolean isFrameRateValid(int frameRate) {
        // Accepts 1 through 61 inclusive, so 60 passes and 0 or 62 fail.
        return frameRate > 0 && frameRate <= 61;
    }

    public static boolean isSupportForegroundDetect() {
        // True only after initAiEngineVersion has stored a version of 2 or more.
        return sAiEngineVersion >= 2;
    }

    public static void initAiEngineVersion(final Context context) {
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                GalleryLog.d(VisionVideoUtils.TAG, "gallerymain onServiceConnect success");
                // The version string comes from a MultiDetector built on the same context, with 1
                // passed as the fallback.
                VisionVideoUtils.sAiEngineVersion = Utils.parseIntSafely(
                        new MultiDetector(context).getVersionInfo(), 1);
                GalleryLog.d(VisionVideoUtils.TAG, "currentAiEngine version:"
                        + VisionVideoUtils.sAiEngineVersion);
                // The service is torn down right after the version is read, so the connection
                // serves only this query.
                VisionBase.destroy();
            }

            @Override
            public void onServiceDisconnect() {
                GalleryLog.d(VisionVideoUtils.TAG, "gallerymain onServiceDisconnect failed");
            }
        });
    }

    /**
     * When mCheckData is true the lower bound is skipped. For example, duration 5000000 gives OK
     * with true and TOO_SHORT_DURATION with false. Both branches reject anything above 180999999.
     */
    public static VideoFileParseResult isDurationValid(long duration, boolean mCheckData) {
        if (mCheckData) {
            if (duration > 180999999) {
                return VideoFileParseResult.TOO_LONG_DURATION;
            }
            return VideoFileParseResult.OK;
        } else if (duration < 10000000) {
            return VideoFileParseResult.TOO_SHORT_DURATION;
        } else {
            if (duration > 180999999) {
                return VideoFileParseResult.TOO_LONG_DURATION;
            }
            return VideoFileParseResult.OK;
        }
    }

    /**
     * Returns true when the duration lies outside 10000000..180999999 inclusive. For example,
     * 200000000 gives true and 50000000 gives false.
     */
    public static boolean checkOnlySearchTypeDurationValid(long duration) {
        if (duration >= 10000000 && duration <= 180999999) {
            return false;
        }
        return true;
    }

    private static boolean checkTypeDurationValid(long duration) {
        // Accepts 10000000 through 600000000 inclusive, a wider upper bound than isDurationValid.
        if (duration < 10000000 || duration > 600000000) {
            return false;
        }
        return true;
    }

    public static VideoFileParseResult checkVideoTypeData(String videoFileInfo, long duration) {
        if (TextUtils.isEmpty(videoFileInfo)) {
            GalleryLog.d(TAG, "videoFileInfo is null");
            return VideoFileParseResult.NULL_PATH;
        } else if (videoFileInfo.startsWith("/storage/emulated/0/Pictures/Screenshots/")) {
            GalleryLog.d(TAG, "videoFileInfo is screenshot, not support");
            return VideoFileParseResult.INELIGIBLE_PATH;
        } else if (videoFileInfo.endsWith(".jpg")) {
            GalleryLog.d(TAG, "videoFileInfo is thumbnail from cloud, not support");
            return VideoFileParseResult.INELIGIBLE_PATH;
        } else if (checkTypeDurationValid(duration)) {
            return VideoFileParseResult.OK;
        } else {
            // Any failed duration check lands here, so 5000000 also yields TOO_LONG_DURATION.
            return VideoFileParseResult.TOO_LONG_DURATION;
        }
    }

    public static String getVideoPath(Context context, String mVideoPath) {
        if (context == null || TextUtils.isEmpty(mVideoPath)) {
            GalleryLog.d(TAG, "setVideoPath has null item, so return");
            return "";
        } else if (GalleryUtils.IS_CHINESE_VERSION) {
            // The path is appended as given after "/open_api/file/", with no FileProvider lookup
            // or permission grant.
            return "content://com.huawei.gallery.provider" + "/open_api/file/" + mVideoPath;
        } else {
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException when the file is
                // outside the provider's configured paths; that case returns "".
                Uri imageUri = FileProvider.getUriForFile(context, "com.android.gallery3d.provider", new File(mVideoPath));
                // Flag value 3 combines the read and write URI grant flags for the receiving
                // package.
                context.grantUriPermission("com.huawei.hiai", imageUri, 3);
                return imageUri.toString();
            } catch (IllegalArgumentException e) {
                GalleryLog.e(TAG, "get file uri failed");
                return "";
            } catch (Exception e) {
                GalleryLog.e(TAG, "getVideoPath exception");
                return "";
            }
        }
    }
}
