package com.android.gallery3d.util.cloudconfig.data;

/**
 * Who asks for a config: the device and the app (sent as JSON).
 */
public class Client {
    private Device device;

    private App app;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }
}
