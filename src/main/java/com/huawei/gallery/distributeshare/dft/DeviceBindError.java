/*
 * Error record for a failed service bind. It adds the service type to the base event id and error
 * code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DeviceBindError extends DistributedError {
    private final int mServiceType;

    public DeviceBindError(int eventId, int errorCode, int serviceType) {
        super(eventId, errorCode);
        mServiceType = serviceType;
    }

    public int getServiceType() {
        return mServiceType;
    }
}
