/*
 * Callback interface invoked once the cloud service has been bound.
 */
package com.huawei.gallery.photoshare.cloudsdk;

public interface CloudServiceOnBindListener {
    void onBindCloudService();
}
