package com.huawei.multimedia.camerakit;

/**
 * The change event under the name the gallery's media library callers use.
 */
public class en extends ChangeEvent {
    public en(String type, String relativePath, int changeType) {
        super(type, relativePath, changeType);
    }
}
