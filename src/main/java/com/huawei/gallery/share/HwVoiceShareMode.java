/*
 * Holds two process-wide flags, select mode and support for voice photo selection, in one shared
 * instance that is created at class load; both start false and change only through their setters.
 */
package com.huawei.gallery.share;

public class HwVoiceShareMode {
    private static HwVoiceShareMode sInstance = new HwVoiceShareMode();
    private boolean mIsSelectMode = false;
    private boolean mIsSupportVoiceSelectPhotos = false;

    public static HwVoiceShareMode getInstance() {
        return sInstance;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
    }

    public boolean isSupportVoiceSelectPhotos() {
        return mIsSupportVoiceSelectPhotos;
    }

    public void setSupportVoiceSelectPhotos(boolean isSupported) {
        mIsSupportVoiceSelectPhotos = isSupported;
    }
}
