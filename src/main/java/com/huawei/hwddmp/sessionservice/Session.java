package com.huawei.hwddmp.sessionservice;

import java.util.List;

/**
 * SessionImpl answers every query with a fallback when no channel is attached: -1 for numbers,
 * null for names and the certificate, "" for IP addresses and false for booleans.
 */
public interface Session {

    /**
     * The session type to create a communication channel.
     * Byte type
     */
    int TYPE_BYTES = 2;

    /**
     * The session type to create a communication channel. File type
     */
    int TYPE_FILE = 4;

    /**
     * The session type to create a communication channel. Messaage type
     */
    int TYPE_MESSAGE = 1;

    /**
     * Get the channel id of the session.
     *
     * @return The channel id.
     */
    long getChannelId();

    /**
     * Get the name of my Session.
     *
     * @return the name of my session.
     */
    String getMySessionName();

    /**
     * Get the name of the peer session.
     *
     * @return the name of the peer session.
     */
    String getPeerSessionName();

    /**
     * Get the peer device ID of the session.
     *
     * @return the peer device id of the session.
     */
    String getPeerDeviceId();

    /**
     * Get the group ID of the session's group.
     *
     * @return the group id of the session.
     */
    String getGroupId();

    /**
     * Get the bus center version.
     *
     * @return the bus center version.
     */
    int getBusVersion();

    /**
     * Get the route type of the session.
     *
     * @return the route type of the session.
     */
    int getRouteType();

    /**
     * Get the user ID in peer device.
     *
     * @return the user id in peer device.
     */
    int getPeerUid();

    /**
     * Get the process ID in peer device.
     *
     * @return the process id in peer device.
     */
    int getPeerPid();

    /**
     * Get the peer certificate information in peer device.
     *
     * @return the certificate information of the peer device.
     */
    String getPeerCert();

    /**
     * Get the flags when create the session.
     *
     * @return the flags of the session.
     */
    int getFlags();

    /**
     * Indicates whether or not this session's connection is available.
     *
     * @return true if the connection is not closed, otherwise false.
     */
    boolean isAlive();

    /**
     * Read data from the connection.
     *
     * @param buf buffer of the data to read.
     * @param offset offset of the buffer.
     * @param size size of the data to read.
     *
     * @return the size of data read actually. -1 if failed.
     */
    int recv(byte[] buf, int offset, int size);

    /**
     * Send data to the peer.
     *
     * @param buf buffer of the data to send.
     * @param offset offset of the buffer.
     * @param size size of the data to send.
     *
     * @return the size of data send actually. -1 if failed.
     */
    int send(byte[] buf, int offset, int size);

    /**
     * Indicate this session side is server or client.
     *
     * @return true if this side is server, otherwise false.
     */
    boolean isServerSide();

    /**
     * Set a listener to receive files from the peer.
     *
     * @param receiveListener the callback of this operation.
     * @param filePath the path to save files.
     *
     * @return true if successful, otherwise false.
     */
    boolean setFileReceiveListener(IFileReceiveListener receiveListener, String filePath);

    /**
     * Set a listener to send files to the peer.
     *
     * @param sendListener the callback of this operation.
     *
     * @return true if successful, otherwise false.
     */
    boolean setFileSendListener(IFileSendListener sendListener);

    /**
     * Send bytes to peer device. This function will return immediately. If
     * return true, the {@link ISessionListener#onBytesReceived(Session, byte[])}
     * will be called at the peer side, otherwise this bytes are not sent.
     *
     * @param bytes the bytes to be sent.
     *
     * @return 0 if successful, otherwise failed. Failure reasons: the session
     *         isn't alive or the data is too long.
     */
    int sendBytes(byte[] bytes);

    /**
     * Send message to peer device.
     *
     * @param message the message to be sent.
     *
     * @return 0 if successful, otherwise failed. Failure reasons: the session
     *         isn't alive or the data is too long.
     */
    int sendMessage(byte[] message);

    /**
     * Send message to peer device.
     *
     * @param message the message to be sent.
     * @param enableEncrypt indicate if need to encrypt data.
     *
     * @return 0 if successful, otherwise failed. Failure reasons: the session
     *         isn't alive or the data is too long.
     */
    int sendMessage(byte[] message, boolean enableEncrypt);

    /**
     * Send files to peer device.
     *
     * @param sFileList A list of the complete path names of the files to send.
     * @param dFileList A list of the complete path names of the destination files.
     *
     * @return 0 if successful, otherwise failed.
     */
    int sendFile(List<String> sFileList, List<String> dFileList);

    /**
     * Get the encrypt overhead of one packet data.
     *
     * @return overhead if successful, otherwise -1.
     */
    int getEncryptOverhead();

    /**
     * Encrypt plain data to encrypted data.
     *
     * @param plainData the input data to encrypt.
     * @param plainDataOffset offset of the input data.
     * @param plainDataLength input data length .
     * @param encryptedData buffer to receive the encrypted data.
     * @param encryptedDataOffset destination offset of the buffer.
     *
     * @return length of encrypted data if successful, otherwise a negative value.
     */
    int encrypt(byte[] plainData, int plainDataOffset, int plainDataLength, byte[] encryptedData,
            int encryptedDataOffset);

    /**
     * Set wifi to low latency mode.
     * @param enable true to enable wifi low latency mode, false to disable it.
     * @return 0 if successful, otherwise failed.
     */
    int setWifiLowLatencyMode(boolean enable);

    /**
     * Decrypt encrypted data into plain data.
     *
     * @param encryptedData the input encrypted data.
     * @param encryptedDataOffset offset of the input encrypted data.
     * @param encryptedDataLength length of the encrypted data.
     * @param plainData buffer to receive the decrypted data.
     * @param plainDataOffset destination offset.
     *
     * @return length of decrypted data if successful, otherwise a negative value.
     */
    int decrypt(byte[] encryptedData, int encryptedDataOffset, int encryptedDataLength, byte[] plainData,
            int plainDataOffset);

    /**
     * Get the IP of the peer device.
     *
     * @return IP address.
     */
    String getPeerIp();

    /**
     * Get the IP of the local device.
     *
     * @return IP address.
     */
    String getMyIp();

    /**
     *  {@hide}
     */
    public interface IDataCache {

    }

    /**
     * Get the data cache of this channel.
     * @return the cached data
     */
    public IDataCache getDataCache();

    /**
     * Set a data cache for this channel.
     * @param cache the data to be cached
     */
    public void setDataCache(IDataCache cache);

}
