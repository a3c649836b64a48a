package com.huawei.himovie.fastpreviewframe.api.bean;

import android.net.Uri;

import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;

/**
 * videoEntity The entity class of Video_Player.
 */
public class VideoInfo {
    /**
     * suffix has no setter of its own. It is derived only in setPath.
     */
    private Uri uri;

    private long duration;

    private String path;

    private String suffix;

    private String extInfo;

    private boolean isSlowVideo;

    private SlowMotionPosition slowMotionPosition;

    private long startPosition;

    private int width;

    private int height;

    private int fps;

    private int resolution;

    private long historyPosition;

    private String codec;

    public long getHistoryPosition() {
        return historyPosition;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * set resolution
     *
     * @param resolution resolution
     */
    public void setResolution(int resolution) {
        // Zero is ignored, so once a resolution is set it cannot be cleared back to 0.
        if (resolution != 0) {
            this.resolution = resolution;
        }
    }

    public long getStartPosition() {
        return startPosition;
    }

    /**
     * set start position
     *
     * @param startPosition startPosition
     */
    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * set Ext Info
     *
     * @param extInfo extInfo
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * set History Position
     *
     * @param historyPosition the latest position.
     */
    public void setHistoryPosition(long historyPosition) {
        this.historyPosition = historyPosition;
    }

    public SlowMotionPosition getSlowMotionPosition() {
        return slowMotionPosition;
    }

    /**
     * set height
     *
     * @param height height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    /**
     * set fps
     *
     * @param fps fps
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * set width
     *
     * @param width width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * set Slow Motion Position
     *
     * @param slowMotionPosition slowMotionPosition
     */
    public void setSlowMotionPosition(SlowMotionPosition slowMotionPosition) {
        this.slowMotionPosition = slowMotionPosition;
    }

    public long getDuration() {
        return duration;
    }

    public String getCodec() {
        return codec;
    }

    /**
     * set codec
     *
     * @param codec codec
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * set Duration
     *
     * @param duration duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * set path
     *
     * @param path path
     */
    public void setPath(String path) {
        // The suffix is reset first so that a null or empty path, or one without a dot, leaves it
        // empty rather than keeping the previous file's suffix.
        suffix = "";

        if (!StringUtils.isEmpty(path)) {
            // Takes the text after the last dot. "/a/b.clip.mp4" gives "mp4", and a path ending in
            // a dot gives "". A dot only in a directory, as in "/d.x/f", gives "x/f".
            int index = path.lastIndexOf(".");
            if (index != -1) {
                suffix = path.substring(index + 1);
            }
        }
        // The path is stored as given, including null.
        this.path = path;
    }

    /**
     * set Uri
     *
     * @param uri uri
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSlowVideo() {
        return isSlowVideo;
    }

    /**
     * set is slow video
     *
     * @param slowVideo boolean value
     */
    public void setSlowVideo(boolean slowVideo) {
        isSlowVideo = slowVideo;
    }
}
