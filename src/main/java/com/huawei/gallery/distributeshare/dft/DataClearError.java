/*
 * Error record for a failed data clear. It keeps a scene code alongside the base event id and
 * error code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataClearError extends DistributedError {
    private final int mSceneCode;

    public DataClearError(int eventId, int errorCode, int sceneCode) {
        super(eventId, errorCode);
        mSceneCode = sceneCode;
    }

    public int getSceneCode() {
        return mSceneCode;
    }
}
