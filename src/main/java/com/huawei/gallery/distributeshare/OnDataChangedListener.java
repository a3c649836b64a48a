package com.huawei.gallery.distributeshare;

/**
 * SdkListenerHolder implements this and passes each call on to every listener registered with it.
 */
public interface OnDataChangedListener {
    /**
     * Called when distributed data changes.
     */
    public void onDataChanged(int typeId, String deviceId, String data);
}
