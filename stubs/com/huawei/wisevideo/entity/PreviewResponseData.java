/*
 * Stand-in for the video SDK's play-info response (com.huawei.wisevideo.entity.PreviewResponseData).
 */

package com.huawei.wisevideo.entity;

/**
 * Return code, preview and total length (ms), play urls and DRM info of a play-info response.
 */
public class PreviewResponseData {
    private int retCode;

    private int preview;

    private int duration;

    private String playURLs;

    private DrmInfo drmInfo;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlayURLs() {
        return playURLs;
    }

    public void setPlayURLs(String playURLs) {
        this.playURLs = playURLs;
    }

    public void setDrmInfo(DrmInfo drmInfo) {
        this.drmInfo = drmInfo;
    }

    /**
     * True when the response carried DRM info.
     */
    public boolean isDrmInfo() {
        return drmInfo != null;
    }
}
