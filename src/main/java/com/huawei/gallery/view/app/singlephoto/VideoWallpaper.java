/*
 * Decides whether a gallery video may be set as a video wallpaper by checking it against standards
 * loaded once per process. initVideoWallpaper fills the shared static instance, either by parsing
 * JSON kept by WallpaperUtils or by querying a content provider and storing the string it reads.
 * isMediaItemQualified triggers that load on first use. It then checks the mime type, file size in
 * MB, duration, track mime types and pixel height and width against the lists and Range fields,
 * which Gson fills from JSON.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.commonutils.GsonUtil;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.gallery.wallpaper.WallpaperUtils;
import com.huawei.gson.Gson;

import java.io.IOException;
import java.util.List;

public class VideoWallpaper {
    private static final String TAG = LogTags.getAppTag(VideoWallpaper.class.getSimpleName());

    private static final String WALLPAPER_URI =
            "content://com.huawei.android.thememanager.videostandards.provider/standards";

    /**
     * Squared to give bytes per MB (1,048,576), the divisor for the file size check.
     */
    private static final int BIT_SIZE = 1024;

    /**
     * Turns whole seconds into milliseconds so the duration can be compared with videoDuration.
     */
    private static final int TIME_SIZE = 1000;

    /**
     * Stays null when loading or parsing fails, and then every item is judged unqualified.
     */
    private static VideoWallpaper sVideoWallpaper;

    /**
     * Volatile so the unlocked check in isMediaItemQualified sees the value written inside the
     * synchronized init. It is set even when loading failed, so the process never retries.
     */
    private static volatile boolean sIsInitVideoWallpaper = false;

    private boolean videoWallpaperEnabled;

    private List<String> contentType;

    private List<String> videoMime;

    /**
     * In whole MB; a max of -1 means there is no upper bound.
     */
    private Range fileSize;

    /**
     * In milliseconds; max has no -1 sentinel, so it is always enforced.
     */
    private Range videoDuration;

    /**
     * In pixels, applied to height and width alike.
     */
    private Range videoSize;

    /**
     * getter of videoWallpaperEnabled, which is defined var
     *
     * @return videoWallpaperEnabled
     */
    public boolean isVideoWallpaperEnabled() {
        return videoWallpaperEnabled;
    }

    /**
     * getter of contentType, which is defined var
     *
     * @return contentType
     */
    public List<String> getContentType() {
        return contentType;
    }

    /**
     * getter of videoMime, which is defined var
     *
     * @return videoMime
     */
    public List<String> getVideoMime() {
        return videoMime;
    }

    /**
     * getter of fileSize, which is defined var
     *
     * @return fileSize
     */
    public Range getFileSize() {
        return fileSize;
    }

    /**
     * getter of videoDuration, which is defined var
     *
     * @return videoDuration
     */
    public Range getVideoDuration() {
        return videoDuration;
    }

    /**
     * getter of videoSize, which is defined var
     *
     * @return videoSize
     */
    public Range getVideoSize() {
        return videoSize;
    }

    /**
     * judge a media item is Qualified for video wallpaper.
     *
     * @param item a media item
     * @return whether the media item is Qualified
     */
    public static boolean isMediaItemQualified(final MediaItem item) {
        // Cheap unlocked check; initVideoWallpaper checks the flag again under its lock.
        if (!sIsInitVideoWallpaper) {
            initVideoWallpaper();
        }
        if (sVideoWallpaper == null) {
            return false;
        }

        // judge whether item is a video
        if (!sVideoWallpaper.isVideoWallpaperEnabled()) {
            return false;
        }
        if (!(item instanceof IVideo)) {
            return false;
        }
        // judge the type of file
        String mimeType = item.getMimeType();
        if (!sVideoWallpaper.getContentType().contains(mimeType)) {
            return false;
        }
        // judge the size of file
        long sizeMB = ((IVideo) item).getSize() / (BIT_SIZE * BIT_SIZE);
        if (sizeMB < sVideoWallpaper.getFileSize().getMin()) {
            return false;
        }
        // -1 disables the upper size limit.
        if (sVideoWallpaper.getFileSize().getMax() != -1) {
            if (sizeMB > sVideoWallpaper.getFileSize().getMax()) {
                return false;
            }
        }

        // judge the time of file
        int videoTime = ((IVideo) item).getDurationInSec() * TIME_SIZE;
        if (videoTime < sVideoWallpaper.getVideoDuration().getMin()) {
            return false;
        }
        if (videoTime > sVideoWallpaper.getVideoDuration().getMax()) {
            return false;
        }

        // judge the video mime
        List<String> mime = sVideoWallpaper.getVideoMime();
        String videoPath = item.getFilePath();
        // Opens the file itself, so it comes after the cheaper metadata checks that can reject
        // early.
        if (!isVideoMimeQualified(videoPath, mime)) {
            return false;
        }

        // judge the video size
        int height = item.getHeight();
        int width = item.getWidth();
        // The same min and max bound both dimensions, so a 1080x1920 video needs both values
        // inside the range.
        if (height < sVideoWallpaper.getVideoSize().getMin()) {
            return false;
        }
        if (sVideoWallpaper.getVideoSize().getMax() != -1) {
            if (height > sVideoWallpaper.getVideoSize().getMax()) {
                return false;
            }
        }
        if (width < sVideoWallpaper.getVideoSize().getMin()) {
            return false;
        }
        if (sVideoWallpaper.getVideoSize().getMax() != -1) {
            if (width > sVideoWallpaper.getVideoSize().getMax()) {
                return false;
            }
        }
        return true;
    }

    /**
     * judge a video mime
     *
     * @param path a video path
     * @param videoMime a video mime
     * @return whether the video mime is Qualified
     */
    private static boolean isVideoMimeQualified(String path, List<String> videoMime) {
        int numTracks;
        // Stays false if no track mime type is listed or if the extractor throws, so unreadable
        // files are unqualified.
        boolean isVideoMimeQualified = false;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            numTracks = extractor.getTrackCount();
            GalleryLog.debug(TAG, "numTracks:" + numTracks);
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (videoMime.contains(mime)) {
                    isVideoMimeQualified = true;
                    break;
                }
            }
        } catch (IOException ex) {
            GalleryLog.error(TAG, "mediaextractor set data source failed");
        } catch (Exception ex) {
            GalleryLog.error(TAG, "mediaextractor exception:");
        } finally {
            // Releasing in finally frees the native extractor on both the success path and the
            // failure path.
            if (extractor != null) {
                extractor.release();
            }
        }
        return isVideoMimeQualified;
    }

    /**
     * query the video wallpaper standards, once
     */
    public static synchronized void initVideoWallpaper() {
        // Repeats the check under the lock, so threads that wait here do not load the standards
        // again.
        if (sIsInitVideoWallpaper) {
            return;
        }
        VideoWallpaper videoWallpaper;
        // When the theme version has changed, the stored JSON may be outdated, so the provider is
        // queried again.
        if (WallpaperUtils.isThemeVersionChanged(GalleryUtils.getContext())) {
            videoWallpaper = queryVideoWallPaper();
        } else {
            String wallpaperParaLocal = WallpaperUtils.getLocalThemeVideo(GalleryUtils.getContext(), "");
            if (TextUtils.isEmpty(wallpaperParaLocal)) {
                videoWallpaper = queryVideoWallPaper();
            } else {
                // A parse failure gives an empty Optional, which leaves the instance null.
                videoWallpaper = GsonUtil.convertToObject(VideoWallpaper.class, wallpaperParaLocal).orElse(null);
            }
        }
        sIsInitVideoWallpaper = true;
        sVideoWallpaper = videoWallpaper;
    }

    private static VideoWallpaper queryVideoWallPaper() {
        String[] columnNames = null;
        Uri videoWallpaperUri = Uri.parse(WALLPAPER_URI);
        // Returns null without querying if the URI fails the SafetyVerifyUtils check.
        if (!SafetyVerifyUtils.isProviderUriLegal(videoWallpaperUri, GalleryUtils.getContext())) {
            return null;
        }
        VideoWallpaper videoWallpaper;
        try (Cursor cursor = GalleryDatabaseUtils.query(videoWallpaperUri,
                new String[]{"id", "standards_string"}, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                columnNames = cursor.getColumnNames();
            }
            Gson gson = new Gson();
            // Stores the raw string before parsing, so a later init with an unchanged theme
            // version can read it locally instead of querying.
            WallpaperUtils.setLocalThemeVideo(GalleryUtils.getContext(), columnNames[0]);
            // Need to parse columnName[0] which is defined string
            videoWallpaper = gson.fromJson(columnNames[0], VideoWallpaper.class);
        } catch (NullPointerException ex) {
            GalleryLog.debug(TAG, "queryVideoWallPaper() This is a NullPointerException");
            return null;
        } catch (Exception ex) {
            GalleryLog.debug(TAG, "queryVideoWallPaper() This is a Exception");
            return null;
        }
        return videoWallpaper;
    }

    /**
     * Immutable bounds pair; Gson fills min and max by field name from the JSON standards.
     */
    protected static class Range {
        private final int min;

        private final int max;

        public Range(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
