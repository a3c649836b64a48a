/*
 * Static JNI entry points into the databus_session native library, which is loaded once when the
 * class initialises. Listener methods take the handle returned by createListenerNative, and socket
 * methods take raw file descriptors.
 */
package com.huawei.hwddmp.servicebus;

public class DataBusSessionNative {
    static {
        System.loadLibrary("databus_session");
    }

    public static native long createListenerNative(Object listenerObj, String localIp, int port, String deviceId);

    public static native void freeListenerNative(long handle);

    /**
     * BaseListener passes its trigger mode here as families and treats a return of 0 as success.
     */
    public static native int addTriggerNative(long handle, int fd, int families);

    public static native int modTriggerNative(long handle, int fd, int families);

    public static native int delTriggerNative(long handle, int fd);

    public static native void closeFdNative(int fd);

    public static native void shutdownFdNative(int fd);

    public static native int openFdNative(String localIp, int localPort, String localDeviceId, String remoteDeviceId);

    public static native int getListenPortNative(long handle);

    /**
     * DirectChannel passes a timeout of 0. It treats a negative result as an error and 0 as the
     * end of available data.
     */
    public static native long recvDataNative(int fd, byte[] data, long offset, long dataLen, int timeoutMs);

    /**
     * DirectChannel calls this under its send lock and counts any result other than dataLen as a
     * failure.
     */
    public static native long sendDataNative(int fd, byte[] data, long offset, long dataLen, int timeoutMs);

    public static native int setKeepAliveNative(int fd, int keepAliveTimeout);

    public static native int setTcpPropNative(int fd, int optName, int optVal);

    public static native int dupFdNative(int fd);

    public static final int PROP_USER_TIMEOUT = 0x1;
    public static final int PROP_WAIT_CONNECT = 0x3;
    public static final int PROP_GET_SO_ERROR = 0x4;
}
