package com.huawei.hwddmp.sessionservice;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwddmp.servicebus.IChannel;
import com.huawei.hwddmp.servicebus.SessionAttribute;

import java.util.List;

/**
 * A session provides the basic communication ability, called by the
 * application layer.
 * Session has its own session name, peer session name.
 */
public class SessionImpl implements Session {
    private static final String TAG = "SessionImpl";

    /**
     * Guards only dataCache; the other fields are read and written without a lock.
     */
    private final Object cacheLock = new Object();

    /**
     * Inclusive upper bound for sendMessage: 4096 bytes pass, 4097 bytes are rejected.
     */
    private static final int MAX_MESSAGE_LENGTH = 4096;

    /**
     * Inclusive upper bound for sendBytes: 4194304 = 4 * 1024 * 1024 bytes pass, one byte more is
     * rejected.
     */
    private static final int MAX_BYTES_LENGTH = 4194304;

    private Session.IDataCache dataCache = null;

    private int flags = 0;

    /**
     * Null until setChannel is called, and set back to null by close once the channel allows
     * removal. Every method checks it and returns a fallback value instead of throwing.
     */
    private IChannel channel = null;

    /**
     * Cleared together with channel in close, so no callback reaches the user after the session is
     * detached.
     */
    private ISessionListener userListener = null;

    private SessionAttribute attribute;

    private String appName;

    /**
     * Set a {@link IChannel} to the {@link SessionImpl}.
     *
     * @param channel the {@link IChannel} set to.
     */
    public void setChannel(IChannel channel) {
        this.channel = channel;
    }

    /**
     * Get an {@link IChannel} of the {@link SessionImpl}.
     *
     * @return an {@link IChannel} instance if successful, otherwise null.
     */
    public IChannel getChannel() {
        return channel;
    }

    /**
     * Set flags for this {@link SessionImpl} given by Application.
     *
     * @param flags the given flags.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
    
    /**
     * Get flags for this {@link SessionImpl} given by Application.
     *
     * @return the flags of the {@link SessionImpl}.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Get {@link SessionAttribute} of this {@link SessionImpl}.
     *
     * @return the {@link SessionAttribute} of this {@link SessionImpl}.
     */
    public SessionAttribute getAttribute() {
        return attribute;
    }

    /**
     * Set {@link SessionAttribute} to this {@link SessionImpl}.
     *
     * @param attribute the {@link SessionAttribute} of this {@link SessionImpl}.
     */
    public void setAttribute(SessionAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Set server's and client's package name for this {@link SessionImpl}.
     *
     * @param appName the application's name.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Get application's name for this {@link SessionImpl}.
     *
     * @return application's name.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Set a {@link ISessionListener} to the {@link SessionImpl}.
     *
     * @param listener the {@link ISessionListener} set to.
     */
    public void setListener(ISessionListener listener) {
        this.userListener = listener;
    }

    /**
     * Check if a {@link SessionImpl} is enabled.
     *
     * @return true if {@link SessionImpl} is enabled, otherwise false.
     */
    public boolean isEnabled() {
        if (channel == null) {
            Log.e(TAG, "isEnabled: channel is null");
            return false;
        }
        return channel.isEnabled();
    }

    /**
     * Get Channel Id.
     * @return channel id if OK, otherwise -1.
     */
    public long getChannelId() {
        if (channel == null) {
            Log.e(TAG, "getChannelId: channel is null");
            return -1;
        }
        return channel.getChannelId();
    }

    /**
     * Get name of the current session, which sends data to remote device.
     *
     * @return the name of the current session.
     */
    public String getMySessionName() {
        if (channel == null) {
            Log.e(TAG, "getMySessionName: channel is null");
            return null;
        }
        return channel.getMyBusName();
    }

    /**
     * Get name of the peer session, which receive data from remote device.
     */
    public String getPeerSessionName() {
        if (channel == null) {
            Log.e(TAG, "getPeerSessionName: channel is null");
            return null;
        }
        return channel.getPeerBusName();
    }

    /**
     * Get peer device ID of the session.
     *
     * @return the peer device ID of the session.
     */
    public String getPeerDeviceId() {
        if (channel == null) {
            Log.e(TAG, "getPeerDeviceId: channel is null");
            return null;
        }
        return channel.getPeerDeviceId();
    }

    /**
     * Get group ID of the session.
     *
     * @return the group ID of the session.
     */
    public String getGroupId() {
        if (channel == null) {
            Log.e(TAG, "getGroupId: channel is null");
            return null;
        }
        return channel.getGroupId();
    }

    /**
     * Get the bus center version of the session
     *
     * @return the bus center version of the session.
     */
    public int getBusVersion() {
        if (channel == null) {
            Log.e(TAG, "getBusVersion: channel is null");
            return -1;
        }
        return channel.getBusVersion();
    }

    /**
     * Get the route type of this {@link SessionImpl}.
     *
     * @return the route type of this {@link SessionImpl}.
     */
    public int getRouteType() {
        if (channel == null) {
            Log.e(TAG, "getRouteType: channel is null");
            return -1;
        }
        return channel.getRouteType();
    }

    /**
     * Get peer UID of this {@link SessionImpl}.
     *
     * @return the peer UID of this {@link SessionImpl}.
     */
    public int getPeerUid() {
        if (channel == null) {
            Log.e(TAG, "getPeerUid: channel is null");
            return -1;
        }
        return channel.getPeerUid();
    }

    /**
     * Get peer PID of this {@link SessionImpl}.
     *
     * @return the peer PID of this {@link SessionImpl}.
     */
    public int getPeerPid() {
        if (channel == null) {
            Log.e(TAG, "getPeerPid: channel is null");
            return -1;
        }
        return channel.getPeerPid();
    }

    /**
     * Get peer certification of this {@link SessionImpl}.
     *
     * @return the peer certification of this {@link SessionImpl}.
     */
    public String getPeerCert() {
        if (channel == null) {
            Log.e(TAG, "getPeerCert: channel is null");
            return null;
        }
        return channel.getPeerCert();
    }

    /**
     * Get peer IP of the session.
     *
     * @return the peer IP of the session.
     */
    @Override
    public String getPeerIp() {
        // Returns "" rather than null when no channel is attached, unlike the name getters above.
        String peerIp = "";
        if (channel == null) {
            Log.e(TAG, "getPeerIP: channel is null");
        } else {
            peerIp = channel.getPeerIp();
        }
        return peerIp;
    }

    /**
     * Get the local device IP.
     *
     * @return String the local device IP.
     */
    @Override
    public String getMyIp() {
        String myIp = "";
        if (channel == null) {
            Log.e(TAG, "getMyIP: channel is null");
        } else {
            myIp = channel.getMyIp();
        }
        return myIp;
    }

    /**
     * Write length of bytes to the peer device.
     *
     * @param buffer the bytes to be sent.
     * @param offset offset of the bytes to be sent.
     * @param bytesOfNeedSend length of the bytes to be sent.
     *
     * @return length of bytes that are sent, -1 if failed.
     */
    public int send(byte[] buffer, int offset, int bytesOfNeedSend) {
        if (channel == null) {
            Log.e(TAG, "send: channel is null");
            return -1;
        }

        return channel.send(buffer, offset, bytesOfNeedSend, Session.TYPE_BYTES);
    }

    /**
     * Receive some bytes no more than bytesOfNeedReceive.
     *
     * @param buffer buffer to receive.
     * @param offset offset of the buffer.
     * @param bytesOfNeedReceive bytes need to receive.
     *
     * @return bytes actual to receive.
     */
    public int recv(byte[] buffer, int offset, int bytesOfNeedReceive) {
        if (channel == null) {
            Log.e(TAG, "recv: channel is null");
            return -1;
        }
        return channel.recv(buffer, offset, bytesOfNeedReceive);
    }

    /**
     * Check if this {@link SessionImpl} is initiated at server.
     *
     * @return true if this {@link SessionImpl} is initiated at server,
     *         otherwise false.
     */
    public boolean isServerSide() {
        if (channel == null) {
            Log.e(TAG, "isServerSide: channel is null");
            return false;
        }
        return channel.isServerSide();
    }

    /**
     * Check if the {@link SessionImpl} is alive.
     *
     * @return true if the {@link SessionImpl} is alive, otherwise false.
     */
    public boolean isAlive() {
        if (channel == null) {
            Log.e(TAG, "isAlive: channel is null");
            return false;
        }
        return channel.isAlive();
    }

    /**
     * Get the channel type of this {@link SessionImpl}.
     *
     * @return an int type data to indicate the channel type of this {@link SessionImpl}.
     */
    public int getChannelType() {
        if (channel == null) {
            Log.e(TAG, "getChannelType: channel is null");
            return 0;
        }
        return channel.getChannelType();
    }

    /**
     * Change {@link SessionImpl} from enable state to disable.
     */
    protected void close(boolean peerLost, boolean isStop, boolean isDie) {
        // peerLost suppresses the user's onSessionClosed call. isStop is passed to channel.close,
        // and isDie marks the channel for removal first.
        Log.i(TAG, "close silent=" + peerLost + toString());
        if (null != channel) {
            int ret = channel.disable();
            // The listener is told only when disable() returns 0. It runs before channel.close,
            // while channel is still attached, so the listener can still read names and ids
            // through this session.
            if (!peerLost && ret == 0) {
                onSessionClosed();
            }
            if (isDie) {
                channel.setRemoveCondition();
            }
            channel.close(isStop);
        }

        // Both references are kept unless the channel reports that it can be removed, so enable()
        // still has a channel to work on.
        if (null != channel && channel.canRemoveFromMap()) {
            channel = null;
            this.userListener = null;
        }
    }

    /**
     * Change a {@link SessionImpl} from disable state to enable.
     *
     * @return 0 if the {@link SessionImpl} is enable, otherwise return -1.
     */
    protected int enable() {
        if (channel == null) {
            Log.e(TAG, "enable: channel is null");
            return -1;
        }
        return channel.enable();
    }

    /**
     * Set a {@link IFileReceiveListener} to receive file from the peer device.
     *
     * @param listener the {@link IFileReceiveListener} instance set.
     * @param sdPath the path to save files received in sdcard.
     *
     * @return true if successful, otherwise false.
     */
    @Override
    public boolean setFileReceiveListener(IFileReceiveListener listener, String sdPath) {
        if (channel == null) {
            Log.e(TAG, "setFileReceiveListener: channel is null");
            return false;
        }

        return channel.setFileReceiveListener(listener, sdPath);
    }

    /**
     * Set a {@link IFileSendListener} to send files to peer device.
     * @param listener the {@link IFileSendListener} instance set.
     *
     * @return true if successful, otherwise false.
     */
    @Override
    public boolean setFileSendListener(IFileSendListener listener) {
        if (channel == null) {
            Log.e(TAG, "setFileSendListener: channel is null");
            return false;
        }

        return channel.setFileSendListener(listener);
    }

    /**
     * Send bytes to the peer device.
     *
     * @param bytes bytes to send.
     *
     * @return -1 if the data is invalid or there is no channel.
     */
    @Override
    public int sendBytes(byte[] bytes) {
        // Input is checked before the channel, so bad input returns -1 even when a channel is
        // attached.
        if (bytes == null || bytes.length == 0 || bytes.length > MAX_BYTES_LENGTH) {
            Log.e(TAG, "sendBytes: invalid param");
            return -1;
        }
        if (channel == null) {
            Log.e(TAG, "sendBytes: channel is null");
            return -1;
        }

        return channel.sendBytes(bytes);
    }

    /**
     * Send message to the peer device.
     * @param data data to send.
     * @param enableEncrypt is messages encrypted.
     * @return -1 if the data is invalid or there is no channel.
     */
    public int sendMessage(byte[] data, boolean enableEncrypt) {
        // Example: a 4097-byte array returns -1 here whether or not a channel is attached.
        if ((data == null) || (data.length == 0) || (data.length > MAX_MESSAGE_LENGTH)) {
            Log.e(TAG, "sendMessage: invalid param");
            return -1;
        }
        if (channel == null) {
            Log.e(TAG, "sendMessage: channel is null");
            return -1;
        }

        return channel.sendMessage(data, enableEncrypt);
    }

    /**
     * Send message to the peer device.
     *
     * @param bytes data to send.
     *
     * @return -1 if the data is invalid or there is no channel.
     */
    @Override
    public int sendMessage(byte[] bytes) {
        // The one-argument form always requests encryption.
        return sendMessage(bytes, true);
    }

    /**
     * Send files to the peer device.
     *
     * @param sFileList source files to send.
     * @param dFileList destination files to send.
     *
     * @return -1 if there is no channel.
     */
    @Override
    public int sendFile(List<String> sFileList, List<String> dFileList) {
        if (channel == null) {
            Log.e(TAG, "sendFile: channel is null");
            return -1;
        }

        return channel.sendFile(sFileList, dFileList);
    }

    /**
     * Callback function for data available.
     *
     * @param status status of the channel.
     *
     * @return 0 if read data successful, otherwise return -1.
     */
    public int onDataAvailable(int status) {
        // Version 1 hands the event, with status unchanged, to the user listener. With no channel
        // getBusVersion returns -1, so the other branch runs and returns -1.
        if (this.getBusVersion() == 1) {
            if (userListener == null) {
                Log.e(TAG, "onDataAvailable: no listener" + toString());
                return -1;
            }
            if (!userListener.onDataAvailable(this, status)) {
                Log.e(TAG, "onDataAvailable: failed" + toString());
                return -1;
            }

            return 0;
        }
        // For other versions a non-zero status is treated as failure before the channel is used.
        if (status != 0) {
            Log.e(TAG, "onDataAvailable: status=" + status + toString());
            return -1;
        }
        if (channel == null) {
            Log.e(TAG, "onDataAvailable: channel is null" + toString());
            return -1;
        }
        return channel.onDataAvailable(this);
    }

    /**
     * Hands received data to the channel.
     */
    public int onDataAvailable(byte[] data) {
        // Null or empty data never reaches the channel.
        if (data == null || data.length == 0) {
            Log.e(TAG, "onDataAvailable: empty data");
            return -1;
        }
        if (channel == null) {
            Log.e(TAG, "onDataAvailable: channel is null" + toString());
            return -1;
        }
        return channel.onDataAvailable(this, data);
    }

    /**
     * This is called by channel if it closed.
     *
     * @return 0 if the listener was notified, otherwise return -1.
     */
    private int onSessionClosed() {
        // Called only from close, and there only when the peer was not lost.
        if (userListener == null) {
            Log.e(TAG, "onSessionClosed: no listener" + toString());
            return -1;
        }
        Log.i(TAG, "onSessionClosed: " + toString());
        userListener.onSessionClosed(this);
        return 0;
    }

    /**
     * Called if message is received.
     * @param data the message data.
     * @return 0 if successful, or return -1.
     */
    public int onMessageReceived(byte[] data) {
        // Empty messages are dropped here, so the listener only ever sees non-empty data.
        if (data == null || data.length == 0) {
            Log.e(TAG, "onMessageReceived: empty data");
            return -1;
        }
        if (userListener == null) {
            Log.e(TAG, "onMessageReceived: no listener" + toString());
            return -1;
        }
        Log.d(TAG, "onMessageReceived: length=" + data.length + toString());
        userListener.onMessageReceived(this, data);
        return 0;
    }

    /**
     * Called if bytes is received.
     * @param data the bytes data.
     * @return 0 if successful, or return -1.
     */
    public int onBytesReceived(byte[] data) {
        if (data == null || data.length == 0) {
            Log.e(TAG, "onBytesReceived: empty data");
            return -1;
        }
        if (userListener == null) {
            Log.e(TAG, "onBytesReceived: no listener" + toString());
            return -1;
        }
        Log.d(TAG, "onBytesReceived: length=" + data.length + toString());
        userListener.onBytesReceived(this, data);
        return 0;
    }

    /**
     * The lock makes a cache set on one thread visible to readers on another.
     */
    public IDataCache getDataCache() {
        synchronized (cacheLock) {
            return dataCache;
        }
    }

    public void setDataCache(IDataCache dataCache) {
        synchronized (cacheLock) {
            this.dataCache = dataCache;
        }
    }

    public int getEncryptOverhead() {
        if (channel == null) {
            Log.e(TAG, "getEncryptOverhead: channel is null");
            return -1;
        }
        return channel.getEncryptOverhead();
    }

    public int encrypt(byte[] plainData, int plainDataOffset, int plainDataLength, byte[] encryptedData,
            int encryptedDataOffset) {
        if (channel == null) {
            Log.e(TAG, "encrypt: channel is null");
            return -1;
        }
        return channel.encrypt(plainData, plainDataOffset, plainDataLength, encryptedData, encryptedDataOffset, -1);
    }

    public int decrypt(byte[] encryptedData, int encryptedDataOffset, int encryptedDataLength, byte[] plainData,
            int plainDataOffset) {
        if (channel == null) {
            Log.e(TAG, "decrypt: channel is null");
            return -1;
        }
        return channel.decrypt(encryptedData, encryptedDataOffset, encryptedDataLength, plainData, plainDataOffset, -1);
    }

    /**
     * Get a string of {Session}.
     * @return {Session} string.
     */
    @Override
    public String toString() {
        // Used in many log lines, including after close has cleared channel, so it must not throw
        // when channel is null.
        if (channel == null) {
            return "[Session]null";
        }
        return channel.toString();
    }

    public int setWifiLowLatencyMode(boolean enable) {
        if (channel == null) {
            Log.e(TAG, "setWifiLowLatencyMode: channel is null");
            return -1;
        }

        return channel.setWifiLowLatencyMode(enable);
    }

    /**
     * Match if session matches.
     *
     * @param sessionName
     *            the name of the session to match.
     * @param peerSessionName
     *            the peer name of the session to match.
     * @param peerDeviceId
     *            the peer device id of the session to match.
     * @param groupId
     *            the group id of the session to match.
     * @param attribute
     *            the {@link SessionAttribute} of the session to match.
     *
     * @return true if match, otherwise false.
     */
    public boolean match(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
            SessionAttribute attribute) {
        // Unlike PendingSession.match, null or empty arguments never match here. A session without
        // a channel never matches either, because the name getters then return null.
        if (TextUtils.isEmpty(sessionName) || !sessionName.equals(getMySessionName())) {
            return false;
        }
        if (TextUtils.isEmpty(peerSessionName) || !peerSessionName.equals(getPeerSessionName())) {
            return false;
        }
        if (TextUtils.isEmpty(peerDeviceId) || !peerDeviceId.equals(getPeerDeviceId())) {
            return false;
        }
        if (TextUtils.isEmpty(groupId) || !groupId.equals(getGroupId())) {
            return false;
        }
        // isEqual is called on the argument, so a null argument is rejected here first.
        if (attribute == null) {
            Log.e(TAG, "attribute is null");
            return false;
        } else {
            return attribute.isEqual(this.attribute);
        }
    }
}
