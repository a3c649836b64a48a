/*
 * Decides whether a gallery video may go to on-device AI analysis, and builds the path handed to
 * that engine. Static checks read the first video track's frame rate through MediaExtractor and
 * compare durations against fixed windows, and each returns a VideoFileParseResult code. A lazily
 * created singleton caches the engine version and whether video detection is available. Both keep
 * their defaults (version 1, unsupported) until initAiEngineVersion or
 * initWhetherSupportVideoDetect runs, and the two static feature gates at the end read that cached
 * flag.
 */
package com.huawei.gallery.feature.galleryvision.utils;

import android.content.Context;
import android.content.Intent;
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
import com.huawei.hiai.vision.image.detector.MultiDetector;
import com.huawei.hiai.vision.video.VideoMultiDetector;
import com.huawei.util.SystemPropertiesManager;

import java.io.IOException;

public class VisionVideoHelper {
    private static final String TAG = LogTags.getPhotoMore("VisionVideoUtils");

    /**
     * Versions are compared with >=, so any reported version of 2 or more enables foreground
     * detection.
     */
    private static final int VERSION_SUPPORT_CV_AND_BACKGROUND_AI_STORY = 1;
    private static final int VERSION_SUPPORT_FOREGROUND_AI_STORY = 2;

    /**
     * MAX_VIDEO_DURATION applies to foreground checks and also bounds
     * checkOnlySearchTypeDurationValid. When the background flag is set,
     * MAX_VIDEO_DURATION_BACKGROUND is the only limit.
     */
    private static final int MIN_VIDEO_DURATION = 10000000; // 10s
    private static final int MAX_VIDEO_DURATION = 180999999; // 181s
    public static final int MIN_TYPE_VIDEO_DURATION = 10000000; //10s
    private static final int MAX_TYPE_VIDEO_DURATION = 600000000; // 10min
    private static final int MAX_VIDEO_DURATION_BACKGROUND = 1200999999; // about 20min
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * The upper frame-rate bound is inclusive, so 61 passes and 62 fails; zero or negative rates
     * fail too.
     */
    private static final int MAX_FRAME_RATE = 61;
    private static final String END_WITH_JPG = ".jpg";
    private static final String SCREEN_SHOTS_VIDEOS_PREFIX = "/storage/emulated/0/Pictures/Screenshots/";

    private static VisionVideoHelper sInstance;
    /**
     * Read by isSupportForegroundDetect and overwritten by initAiEngineVersion.
     */
    private int mAiEngineVersion = VERSION_SUPPORT_CV_AND_BACKGROUND_AI_STORY;
    private boolean mIsSupportVideoDetect = false;

    private VisionVideoHelper() { }

    /**
     * Synchronized so that concurrent first calls create a single instance, which holds only the
     * cached engine capabilities.
     */
    public static synchronized VisionVideoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VisionVideoHelper();
        }
        return sInstance;
    }

    /**
     * Returns NULL_PATH for an empty path. It returns NO_FRAME_RATE_VALID when no video track was
     * read (unless the path ends in .jpg) or when the rate is outside 1..61, and otherwise the
     * duration verdict. needCheckDuration is passed as the background flag, so true applies only
     * the ceiling of about twenty minutes.
     */
    public static VideoFileParseResult checkVideoData(String path, long duration, boolean needCheckDuration) {
        if (TextUtils.isEmpty(path)) {
            GalleryLog.debug(TAG, "videoFileInfo is null");
            return VideoFileParseResult.NULL_PATH;
        }
        // This default keeps a .jpg path with no readable video track at 30 fps, so it passes the
        // frame-rate check and goes on to the duration check.
        int frameRate = DEFAULT_FRAME_RATE;
        boolean isVideo = false;
        MediaExtractor player = null;
        try {
            player = new MediaExtractor();
            player.setDataSource(path);
            int numTracks = player.getTrackCount();
            GalleryLog.debug(TAG, "numTracks:" + numTracks);
            for (int nTrack = 0; nTrack < numTracks; ++nTrack) {
                MediaFormat format = player.getTrackFormat(nTrack);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                // Only the first video track counts. If its format lacks a frame rate, getInteger
                // throws before isVideo is set, so the file is treated as having no video track.
                if (mimeType.startsWith("video/")) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    isVideo = true;
                    GalleryLog.debug(TAG, "find video track frame rate:" + frameRate);
                    break;
                }
            }
        } catch (IOException e) {
            isVideo = false;
            GalleryLog.error(TAG, "mediaextractor set data source failed");
        } catch (Exception e) {
            GalleryLog.error(TAG, "mediaextractor exception:");
        } finally {
            // Runs on every path, failures included, so the native extractor is always freed.
            if (player != null) {
                player.release();
            }
        }
        // Example: a .jpg with no video track passes here with the default 30 fps, while an .mp4
        // whose extractor failed returns NO_FRAME_RATE_VALID.
        if (!(isVideo || path.endsWith(END_WITH_JPG))) {
            return VideoFileParseResult.NO_FRAME_RATE_VALID;
        } else if (!isFrameRateValid(frameRate)) {
            return VideoFileParseResult.NO_FRAME_RATE_VALID;
        }

        return isDurationValid(duration, needCheckDuration);
    }

    public boolean isSupportForegroundDetect() {
        return mAiEngineVersion >= VERSION_SUPPORT_FOREGROUND_AI_STORY;
    }

    public boolean isSupportVideoDetect() {
        GalleryLog.info(TAG, "whether support VideoDetect:" + mIsSupportVideoDetect);
        return mIsSupportVideoDetect;
    }

    public void initAiEngineVersion(Context context) {
        MultiDetector multiDetector = new MultiDetector(context);
        String version = multiDetector.getVersionInfo();
        multiDetector.release();
        // Falls back to version 1 through the default passed to parseIntSafely. The call below
        // then refreshes the video-detection flag, so this one call initializes both cached
        // values.
        mAiEngineVersion = Utils.parseIntSafely(version, VERSION_SUPPORT_CV_AND_BACKGROUND_AI_STORY);
        GalleryLog.debug(TAG, "currentAiEngine version:" + mAiEngineVersion);
        initWhetherSupportVideoDetect(context);
    }

    public void initWhetherSupportVideoDetect(Context context) {
        VideoMultiDetector videoMultiDetector = new VideoMultiDetector(context);
        int availability = videoMultiDetector.getAvailability();
        // An availability code of 0 is treated as supported; any other code disables video
        // detection.
        mIsSupportVideoDetect = availability == 0 ? true : false;
        GalleryLog.debug(TAG, "support VideoDetect:" + mIsSupportVideoDetect);
        videoMultiDetector.release();
    }

    /**
     * With the flag set, only durations above 1200999999 fail, and there is no minimum, so 0 is
     * OK. Without it the window is 10000000..180999999 inclusive: 9999999 gives TOO_SHORT_DURATION
     * and 181000000 gives TOO_LONG_DURATION.
     */
    public static VideoFileParseResult isDurationValid(long duration, boolean isBackgroundService) {
        if (isBackgroundService) {
            if (duration > MAX_VIDEO_DURATION_BACKGROUND) {
                return VideoFileParseResult.TOO_LONG_DURATION;
            }
        } else  {
            if (duration < MIN_VIDEO_DURATION) {
                return VideoFileParseResult.TOO_SHORT_DURATION;
            } else if (duration > MAX_VIDEO_DURATION) {
                return VideoFileParseResult.TOO_LONG_DURATION;
            }
        }
        return VideoFileParseResult.OK;
    }

    private static boolean isFrameRateValid(int frameRate) {
        return frameRate > 0 && frameRate <= MAX_FRAME_RATE;
    }

    /**
     * check the data valid for video type search
     */
    public static VideoFileParseResult checkVideoTypeData(String path, long duration) {
        if (TextUtils.isEmpty(path)) {
            GalleryLog.debug(TAG, "videoFileInfo is null");
            return VideoFileParseResult.NULL_PATH;
        }

        // screenshot videos are not supported
        if(path.startsWith(SCREEN_SHOTS_VIDEOS_PREFIX)) {
            GalleryLog.debug(TAG, "videoFileInfo is screenshot, not support");
            return VideoFileParseResult.INELIGIBLE_PATH;
        } else if(path.endsWith(END_WITH_JPG)) {
            GalleryLog.debug(TAG, "videoFileInfo is thumbnail from cloud, not support");
            return VideoFileParseResult.INELIGIBLE_PATH;
        }
        // Accepts 10000000..600000000 inclusive, a higher ceiling than the foreground limit used
        // by checkVideoData.
        return checkTypeDurationValid(duration) ? VideoFileParseResult.OK
                : VideoFileParseResult.TOO_LONG_DURATION;
    }

    private static boolean checkTypeDurationValid(long duration) {
        return duration >= MIN_TYPE_VIDEO_DURATION && duration <= MAX_TYPE_VIDEO_DURATION;
    }

    // true if the duration is shorter than the type minimum or longer than the ai story maximum
    public static boolean checkOnlySearchTypeDurationValid(long duration) {
        // Example: 5000000 and 200000000 both return true, and 60000000 returns false.
        return duration < MIN_TYPE_VIDEO_DURATION || duration > MAX_VIDEO_DURATION;
    }

    /**
     * get video path for videoStory
     */
    public static String getVideoPath(Context context, String videoPath) {
        // An empty string signals failure to the caller, here and after both catch blocks below.
        if (context == null || TextUtils.isEmpty(videoPath)) {
            GalleryLog.debug(TAG, "setVideoPath has null item, so return");
            return "";
        }
        // On this build the raw file path is appended to a fixed content URI, with no FileProvider
        // lookup and no permission grant.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            return "content://com.huawei.gallery.provider/open_api/file/" + videoPath;
        }

        try {
            final String authority = "com.android.gallery3d.provider";
            final File file = new File(videoPath);
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured roots, and the first catch logs that. The grant that follows
            // lets the engine package open the URI for reading and writing.
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            context.grantUriPermission("com.huawei.hiai", uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return uri.toString();
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "get file uri failed");
        } catch (Exception e) {
            GalleryLog.error(TAG, "getVideoPath exception");
        }
        return "";
    }

    /**
     * True if need to show the entry of video story in galley vision.
     *
     * @return if true show the entry of video
     */
    public static boolean isSupportVideoAiStoryUiEntry() {
        // Also false until the singleton's video-detect flag has been initialized, because that
        // flag defaults to false.
        return !SystemPropertiesManager.getInstance().isHideSpotlightHighlightreelUi()
                && SystemPropertiesManager.getInstance().isSupportVideoAiStory()
                && VisionVideoHelper.getInstance().isSupportVideoDetect();
    }

    /**
     * True if this feature is supported
     *
     * @return true if video ai story analysis is supported
     */
    public static boolean isSupportVideoAiStoryAnalyze() {
        // The same test as the UI entry check, minus the hide-UI system property.
        return SystemPropertiesManager.getInstance().isSupportVideoAiStory()
                && VisionVideoHelper.getInstance().isSupportVideoDetect();
    }
}
