package com.huawei.multimedia.camerakit;

/**
 * ChangeEvent
 */
public class ChangeEvent {
    private String mediaType;

    private String albumName;

    private int changeType;

    /**
     * ChangeEvent
     *
     * @param type type
     * @param relativePath relativePath
     * @param changeType changeType
     */
    public ChangeEvent(String type, String relativePath, int changeType) {
        this.mediaType = type;
        this.albumName = relativePath;
        this.changeType = changeType;
    }

    /**
     * getMediaType
     *
     * @return the type of media
     */
    public String getMediaType() {
        return mediaType;
    }
}
