package com.huawei.hitouch.database;

/**
 * Media item that carries a HiTouch recognition state as JSON.
 */
public interface HiTouchRecognizeImage {
    /**
     * getRecognizeImageState
     *
     * @return the recognition state JSON
     */
    String getRecognizeImageState();

    /**
     * setRecognizeImageState
     *
     * @param state the recognition state JSON
     */
    void setRecognizeImageState(String state);
}
