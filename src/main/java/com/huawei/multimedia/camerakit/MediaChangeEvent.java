package com.huawei.multimedia.camerakit;

/**
 * The change event under the name the gallery's media library callers use.
 */
public class MediaChangeEvent extends ChangeEvent {
    public MediaChangeEvent(String type, String relativePath, int changeType) {
        super(type, relativePath, changeType);
    }
}
