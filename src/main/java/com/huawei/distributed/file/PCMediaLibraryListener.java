package com.huawei.distributed.file;

/**
 * Callbacks for device online and offline events and for starting or stopping the media library
 * service, each scoped by ServiceType and returning a boolean status.
 */
public interface PCMediaLibraryListener {
    /**
     * 本地设备上线
     *
     * @param udid 本地设备Udid
     */
    public boolean localDeviceOnline(ServiceType serviceType, String udid, byte [] accountHash);

    /**
     * 本地设备下线
     *
     * @param udid 本地设备Udid
     */
    public boolean localDeviceOffline(ServiceType serviceType, String udid);

    /**
     * 远端设备上线
     *
     * @param udid 远端设备Udid
     */
    public boolean remoteDeviceOnline(ServiceType serviceType, String udid, byte [] accountHash);

    /**
     * 远端设备下线
     *
     * @param udid 远端设备Udid
     */
    public boolean remoteDeviceOffline(ServiceType serviceType, String udid);

    public boolean startMediaLibraryService(ServiceType serviceType);

    public boolean stopMediaLibraryService(ServiceType serviceType);
}
