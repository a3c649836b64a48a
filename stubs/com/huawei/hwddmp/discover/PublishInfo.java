/*
 * Stand-in for the device-to-device SDK's PublishInfo (com.huawei.hwddmp.discover): what the app
 * publishes through the discovery service, under an id it picks.
 */

package com.huawei.hwddmp.discover;

/**
 * A service publication with its id.
 */
public class PublishInfo {
    private final int mPublishId;

    public PublishInfo(int publishId) {
        mPublishId = publishId;
    }

    public int getPublishId() {
        return mPublishId;
    }
}
