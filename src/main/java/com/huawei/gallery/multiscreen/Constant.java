/*
 * Shared constants for the multiscreen package: a device-selector intent action, a package name,
 * JSON field keys, extra keys, device-state codes and default values.
 */
package com.huawei.gallery.multiscreen;

public interface Constant {
    String ACTION_DEVICE_SELECTOR = "com.huawei.desktop.projection.action.ACTION_DEVICE_SELECTOR";

    /**
     * The default int and long values are both -1, and the default string is empty.
     */
    int DEFAULT_INT_VALUE = -1;

    /**
     * The device-state codes run from 0 to 3 in this order: idle, connecting, connected,
     * disconnecting.
     */
    int DEVICE_STATE_CONNECTED = 2;
    int DEVICE_STATE_CONNECTING = 1;
    int DEVICE_STATE_DIS_CONNECTING = 3;
    int DEVICE_STATE_IDLE = 0;

    String PC_EXPLORER_PKG_NAME = "com.huawei.desktop.explorer";

    String DEFAULT_STRING_VALUE = "";

    long DEFAULT_LONG_VALUE = -1L;

    /**
     * These are field names for JSON objects, so changing one changes the wire format.
     */
    String JSON_KEY_DEVICE_TYPE = "deviceType";
    String JSON_KEY_CONNECT_SOURCE = "connectSource";
    String JSON_KEY_PACKAGE_NAME = "appPackageName";
    String JSON_KEY_ERROR_CODE = "errorCode";
    String JSON_KEY_PROCESS_STATE = "processState";
    String JSON_KEY_BR_MAC = "brMac";
    String JSON_KEY_DEVICE_ID = "deviceId";
    String JSON_KEY_IS_TRANSFER = "isAppTransfer";
    String JSON_KEY_EVENT_TIME = "eventTime";
    String KEY_DEVICE_SELECTOR_CALLER = "com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER";
    String KEY_IS_OPEN_PROJECTION = "isOpenWirelessProjection";
}
