/*
 * Wraps one MediaMetadataRetriever for metadata and frames and, unless the file is opened for
 * frames only, makes a single MediaExtractor pass that copies the video and audio track formats
 * into two lists. init must come first, and because it releases any earlier file, one instance
 * holds at most one file at a time. Until init succeeds, the metadata getters give 0 or null, the
 * format getters null or -1, and getBmpFrame throws. The public methods that touch the retriever
 * or the lists are synchronized on the instance, so release can not run while another thread reads
 * a frame.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.huawei.wisevideo.entity.BmpFrameParam;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the facts of one video file (duration, size, bitrate, codecs, audio format, frame rate)
 * and extracts frames from it as bitmaps. The retriever gives metadata and frames; the extractor
 * gives the track formats.
 */
public class VideoInfoUtil {
    private static final String TAG = "VideoInfoUtil";

    /**
     * Open mode in which only frames are taken, so the track formats are not read.
     */
    private static final int OPEN_FRAMES_ONLY = 1;

    private final Context context;

    private MediaMetadataRetriever retriever;

    /**
     * Video track formats in extractor order; the getters read only the first one.
     */
    private final List<MediaFormat> videoFormats = new ArrayList<>();

    /**
     * Audio formats in extractor order; streamIndex counts only these, so with tracks video,
     * audio, audio, index 1 is the third track.
     */
    private final List<MediaFormat> audioFormats = new ArrayList<>();

    public VideoInfoUtil(Context context) {
        this.context = context;
    }

    /**
     * Opens the file for metadata, frames and track formats.
     */
    public void init(String filePath) throws IOException {
        init(filePath, 0);
    }

    /**
     * Opens a file path or a content uri. A previous file is released first. Mode 1 opens it for
     * frames only.
     */
    public synchronized void init(String filePath, int openMode) throws IOException {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("file path is empty");
        }
        // Runs before the open, so a failed open leaves the instance empty instead of holding the
        // old file.
        release();
        Uri uri = Uri.parse(filePath);
        // A plain path has no scheme and goes to the path overload; only content uris need the
        // context.
        boolean isContent = "content".equals(uri.getScheme());
        MediaMetadataRetriever newRetriever = new MediaMetadataRetriever();
        try {
            if (isContent) {
                newRetriever.setDataSource(context, uri);
            } else {
                newRetriever.setDataSource(filePath);
            }
        } catch (RuntimeException e) {
            // The half-opened retriever is released before the error becomes the checked
            // IOException that callers handle.
            newRetriever.release();
            throw new IOException("can not open " + filePath, e);
        }
        retriever = newRetriever;
        // In frames-only mode the lists stay empty after release, so the codec, channel,
        // sample-rate and frame-rate getters report nothing.
        if (openMode != OPEN_FRAMES_ONLY) {
            readTrackFormats(filePath, uri, isContent);
        }
        Logger.i(TAG, "init " + filePath + " mode " + openMode);
    }

    private void readTrackFormats(String filePath, Uri uri, boolean isContent) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (isContent) {
                extractor.setDataSource(context, uri, null);
            } else {
                extractor.setDataSource(filePath);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Tracks without a mime type are left out of both lists.
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/")) {
                    videoFormats.add(format);
                } else if (mime.startsWith("audio/")) {
                    audioFormats.add(format);
                } else {
                    Logger.d(TAG, "skip track " + mime);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Only logged, so init still succeeds, and the lists keep any formats added before the
            // failure.
            Logger.w(TAG, "read track formats failed: " + e.getMessage());
        } finally {
            // The extractor is needed only for this pass and is released on every path.
            extractor.release();
        }
    }

    public synchronized void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Logger.w(TAG, "release failed: " + e.getMessage());
            }
            retriever = null;
        }
        videoFormats.clear();
        audioFormats.clear();
    }

    /**
     * A frame near timeMs; mode 1 takes the closest frame, any other mode the closest key frame.
     * Rotation is applied by the retriever, so a frame that should not be rotated is turned back.
     */
    public synchronized Bitmap getBmpFrame(int pixelFormat, long timeMs, boolean rotate, int mode) {
        if (retriever == null) {
            throw new IllegalStateException("not initialized");
        }
        // Any mode other than 1 falls back to the nearest key frame, which may lie some way from
        // the asked time.
        int option = mode == 1 ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
        // The retriever takes microseconds: 1500 ms becomes 1500000, and negative times are
        // clamped, so -5 and 0 both ask for the start.
        Bitmap frame = retriever.getFrameAtTime(Math.max(timeMs, 0) * 1000L, option);
        // Null frames, and frames where rotate is true, are returned just as the retriever made
        // them.
        if (frame == null || rotate) {
            return frame;
        }
        int rotation = getRotation();
        if (rotation == 0) {
            return frame;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Turning by minus the stored rotation undoes it; with rotation 90 the frame is turned 90
        // degrees back.
        matrix.postRotate(-rotation);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
    }

    /**
     * A frame as the parameters describe, scaled to their width and height when both are set.
     */
    public Bitmap getBmpFrame(BmpFrameParam param) {
        Bitmap frame = getBmpFrame(param.getPixelFormat(), param.getTimeMs(), param.isRotate(), param.getMode());
        // Scaling happens only when both target sides are positive and differ from the frame; a
        // zero width or height keeps the frame's size.
        if (frame == null || param.getWidth() <= 0 || param.getHeight() <= 0
            || (frame.getWidth() == param.getWidth() && frame.getHeight() == param.getHeight())) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, param.getWidth(), param.getHeight(), true);
    }

    private int getRotation() {
        // 0 when the file has no rotation tag or the tag is not a number.
        return parseInt(extract(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
    }

    public synchronized String getVideoCodecName() {
        return videoFormats.isEmpty() ? null : codecName(videoFormats.get(0));
    }

    public synchronized String getAudioCodecName(int streamIndex) {
        MediaFormat format = audioFormat(streamIndex);
        return format == null ? null : codecName(format);
    }

    public synchronized int getAudioChannels(int streamIndex) {
        return intOf(audioFormat(streamIndex), MediaFormat.KEY_CHANNEL_COUNT);
    }

    public synchronized int getAudioSampleRateInHertz(int streamIndex) {
        return intOf(audioFormat(streamIndex), MediaFormat.KEY_SAMPLE_RATE);
    }

    public synchronized int getBitrate() {
        return parseInt(extract(MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);
    }

    public synchronized int getVideoStreamFPS() {
        // -1 when no video track was read or its format has no frame rate.
        return videoFormats.isEmpty() ? -1 : intOf(videoFormats.get(0), MediaFormat.KEY_FRAME_RATE);
    }

    /**
     * Duration in milliseconds, 0 when unknown.
     */
    public synchronized long getDuration() {
        String value = extract(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized int getVideoSourceWidth() {
        return parseInt(extract(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
    }

    public synchronized int getVideoSourceHeight() {
        return parseInt(extract(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
    }

    private MediaFormat audioFormat(int streamIndex) {
        return streamIndex >= 0 && streamIndex < audioFormats.size() ? audioFormats.get(streamIndex) : null;
    }

    private String extract(int key) {
        return retriever == null ? null : retriever.extractMetadata(key);
    }

    /**
     * "video/hevc" gives "hevc", "audio/mp4a-latm" gives "mp4a-latm".
     */
    private static String codecName(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        int slash = mime.indexOf('/');
        // A mime type without a slash is returned whole.
        return slash >= 0 ? mime.substring(slash + 1) : mime;
    }

    private static int intOf(MediaFormat format, String key) {
        // -1 covers both a missing format (bad index, frames-only mode, no file) and a missing
        // key.
        if (format == null || !format.containsKey(key)) {
            return -1;
        }
        return format.getInteger(key);
    }

    private static int parseInt(String value, int def) {
        try {
            // Whitespace around the number is trimmed; null or text that is not a number gives the
            // default.
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
