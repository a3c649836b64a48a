package com.huawei.hwddmp.sessionservice;

/**
 * SessionImpl calls onMessageReceived and onBytesReceived only with non-null, non-empty arrays,
 * and onDataAvailable only when the bus version is 1.
 */
public interface ISessionListener {

    /**
     * This function will be called at server side when a new session is opened
     * from a remote device.
     * @param session The instance of {@link Session}
     * @return 0 means accept this session, otherwise means decline
     */
    int onSessionOpened(final Session session);

    /**
     * This function will be called when a session is closed.
     *
     * @param session The instance of {@link Session}.
     */
    void onSessionClosed(final Session session);

    /**
     * Receive a message from the peer device.
     *
     * @param session The instance of {@link Session}.
     * @param message The message received.
     */
    void onMessageReceived(final Session session, byte[] message);

    /**
     * Receive bytes from the peer device.
     *
     * @param session The instance of {@link Session}.
     * @param data The bytes received.
     */
    void onBytesReceived(final Session session, byte[] data);

    /**
     * Receive stream data from the peer device.
     * @param session The instance of {@link Session}.
     * @param status The connection status, 0: normal, 1: abnormal
     * @return false if user won't handle this event, otherwise return true
     */
    boolean onDataAvailable(final Session session, int status);

}
