/*
 * Connection callback whose method may throw any checked Exception, which callers must handle.
 */
package com.huawei.gallery.feature.distributeshare;

public interface OnDataServiceConnectListener {
    public void onServiceConnected() throws Exception;
}
