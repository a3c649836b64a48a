/*
 * Carries files rather than bytes over a session channel: the byte and encryption operations only
 * log and return -1 or 0, while sendFile drives a dfile client (HmtpClient) toward the peer and
 * startFileServer runs a dfile server (HmtpServer) on the local address. Connection details arrive
 * as a JSON property string, usually through a Parcel, and unpackChannelProp spreads them into
 * fields. Each start method blocks on a shared condition variable until the matching listener's
 * onStarted opens it, and only a successful start marks the channel alive. A semaphore of
 * in-flight sends lets close defer teardown until finish callbacks drain it.
 */
package com.huawei.hwddmp.servicebus;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwddmp.dfilesdk.HmtpClient;
import com.huawei.hwddmp.dfilesdk.HmtpClientStatesListener;
import com.huawei.hwddmp.dfilesdk.HmtpServer;
import com.huawei.hwddmp.dfilesdk.HmtpServerStatesListener;
import com.huawei.hwddmp.sessionservice.IFileReceiveListener;
import com.huawei.hwddmp.sessionservice.IFileSendListener;
import com.huawei.hwddmp.sessionservice.NearbyInterface;
import com.huawei.hwddmp.sessionservice.SessionImpl;
import com.huawei.hwddmp.sessionservice.SessionManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class FileChannel implements Parcelable, IChannel {

    private static final String TAG = "FileChannel";

    /**
     * Timeout in milliseconds, used both for waiting on startCv after starting the client or
     * server and for the tryAcquire in onUploadOneFileFinished.
     */
    private static final int MAX_DFILE_TIMEOUT = 2000;

    /**
     * Values compared against the optional CONN_TYPE property in unpackChannelProp; only WIFI_P2P
     * changes wifiBand.
     */
    private static final int WIFI_AP = 0;
    private static final int WIFI_P2P = 1;

    private int busVersion;
    /**
     * Bit set passed to the dfile client and server start calls: bit 0 is WIFI_BAND_5G when the
     * peer reports no 2.4G band, bit 1 is set for a P2P connection, so a 5G P2P link gives 1 | 2 =
     * 3.
     */
    private int wifiBand = 0;

    private String peerCert;

    private static final int WIFI_BAND_24G = 0;
    private static final int WIFI_BAND_5G = 1;

    /**
     * Set only by the listeners' onStarted callbacks on success and cleared by the matching stop
     * method, so they tell the start methods whether the dfile side is already running.
     */
    private AtomicBoolean isSendStarted = new AtomicBoolean(false);
    private AtomicBoolean isRecvStarted = new AtomicBoolean(false);

    /**
     * Shared by startFileClient and startFileServer; both are synchronized on this instance, so
     * only one start waits on it at a time, and either listener's onStarted opens it whether the
     * start worked or not.
     */
    private ConditionVariable startCv = new ConditionVariable(false);
    private ConditionVariable stopCv = new ConditionVariable(false);

    private static final int DEFAULT_DFILE_KEY_LEN = 16;

    // basic session info
    private long channelId = -1;
    /**
     * JSON string holding peer and local connection details; it is written to and read from the
     * Parcel and parsed by unpackChannelProp.
     */
    private String channelProp = null;
    /**
     * -1 marks an id that has not been set or, for channelId, a channel whose peer side was closed
     * by closePeerDFile.
     */
    private long peerChannelId = -1;
    private String peerDeviceId = null;
    private String peerPkgName = null;
    // event object name
    private String peerBusName = null;
    private int peerUid = -1;
    private int peerPid = -1;
    private String myBusName = null;
    private String groupId = null;
    // enryption info and socket info
    private byte[] sessionKey = null;
    // connection info
    private boolean serverSide = false;
    private  int routeType = 0;
    private String peerIp = null;
    /**
     * -1 means no peer port yet; startFileClient refuses to start while it is still -1.
     */
    private int peerPort = -1;
    private String myIp = null;
    private int myPort = -1;
    /**
     * aliveState becomes true only after the dfile client or server has started, and enableState
     * can only change while alive, so a channel that never started cannot be enabled or sent on.
     */
    private AtomicBoolean aliveState = new AtomicBoolean(false);
    private AtomicBoolean enableState = new AtomicBoolean(false);
    /**
     * Counts sends handed to the dfile client whose finish callback has not yet consumed a permit.
     * It is released once per file handed to sendFile and acquired once per
     * onUploadOneFileFinished. While it holds permits, close() only disables the channel and
     * canRemoveFromMap() returns false.
     */
    private Semaphore sendExecTimes = new Semaphore(0, true);
    // data processor
    private HmtpServer dfileServer = null;
    private HmtpClient dfileClient = null;
    private String rootDir = null;
    private FileSendStateListener fileSendListener = null;
    private FileReceiveStateListener fileRecvListener = null;
    /**
     * Holds the id reported by whichever dfile side started last; each stop method resets it to
     * -1.
     */
    private int dfileId = -1;

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    public void setPeerChannelId(long id) {
        this.peerChannelId = id;
    }

    public long getPeerChannelId() {
        return peerChannelId;
    }

    public void setDFileId(int id) {
        this.dfileId = id;
    }

    public int getDFileId() {
        return this.dfileId;
    }

    public void setChannelProp(String channelProp) {
        this.channelProp = channelProp;
    }
    @Override
    public int getChannelType() {
        return 3;
    }

    @Override
    public String getMyBusName() {
        return myBusName;
    }

    @Override
    public String getPeerBusName() {
        return peerBusName;
    }

    @Override
    public String getPeerPkgName() {
        return peerPkgName;
    }

    @Override
    public String getPeerDeviceId() {
        return peerDeviceId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getBusVersion() {
        return busVersion;
    }

    public void setSessionKey(byte[] key) {
        this.sessionKey = key;
    }

    public byte[] getSessionKey() {
        return this.sessionKey;
    }

    @Override
    public int getRouteType() {
        return routeType;
    }

    @Override
    public int getPeerUid() {
        return peerUid;
    }

    @Override
    public int getPeerPid() {
        return peerPid;
    }

    @Override
    public String getPeerCert() {
        return peerCert;
    }

    @Override
    public String getPeerIp() {
        return peerIp;
    }

    public int getPeerPort() {
        return peerPort;
    }

    @Override
    public String getMyIp() {
        return myIp;
    }

    public void setMyPort(int port) {
        this.myPort = port;
    }

    public int getMyPort() {
        return myPort;
    }

    public void setRootDir(String dir) {
        rootDir = dir;
    }

    @Override
    public String getRootDir() {
        return rootDir;
    }

    /**
     * A null listener is ignored and leaves any earlier wrapper in place; a non-null one is
     * wrapped so the dfile server callbacks can forward results to it.
     */
    public void setFileReceiveListener(IFileReceiveListener listener) {
        if (listener == null) {
            return;
        }
        this.fileRecvListener = new FileReceiveStateListener(listener);
    }

    /**
     * Both a listener and a non-empty directory are required, because startFileServer refuses to
     * start without a receive listener and a root directory.
     */
    @Override
    public boolean setFileReceiveListener(IFileReceiveListener listener, String dir) {
        if (listener == null || TextUtils.isEmpty(dir)) {
            Log.e(TAG, "setFileReceiveListener failed: invalid param");
            return false;
        }

        setFileReceiveListener(listener);
        setRootDir(dir);

        return true;
    }

    /**
     * Returns the caller's listener unwrapped, not the internal FileReceiveStateListener.
     */
    @Override
    public IFileReceiveListener getFileReceiveListener() {
        if (fileRecvListener == null) {
            return null;
        }
        return fileRecvListener.getUserFileReceiveListener();
    }

    @Override
    public boolean setFileSendListener(IFileSendListener listener) {
        if (listener == null) {
            Log.e(TAG, "setFileSendListener failed: invalid param");
            return false;
        }
        this.fileSendListener = new FileSendStateListener(listener);
        return true;
    }

    @Override
    public IFileSendListener getFileSendListener() {
        if (fileSendListener == null) {
            return null;
        }
        return fileSendListener.getUserFileSendListener();
    }

    /**
     * Returns 0 only when the channel is alive and was not already enabled; a second call in a
     * row, or any call before a dfile side has started, returns -1.
     */
    @Override
    public int enable() {
        if (!isAlive()) {
            return -1;
        }
        if (enableState.getAndSet(true)) {
            return -1;
        }
        return 0;
    }

    /**
     * Mirror of enable: 0 only on a true-to-false change of an alive channel. close uses this to
     * stop new sends while earlier ones finish.
     */
    @Override
    public int disable() {
        if (!isAlive()) {
            return -1;
        }
        if (!enableState.getAndSet(false)) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "[FileChannel]" + "channelId=" + getChannelId() + " " + "serverSide=" + isServerSide();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only four values are written; the peer and connection fields travel inside channelProp and
     * are rebuilt on the reading side by unpackChannelProp.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }

        out.writeLong(channelId);
        out.writeInt(serverSide ? 1 : 0);
        out.writeByteArray(sessionKey);
        out.writeString(channelProp);
    }

    /**
     * read channel attributes value from a parcel
     *
     * @param inParcel
     */
    public void readFromParcel(Parcel inParcel) {
        if (inParcel == null) {
            return;
        }

        channelId = inParcel.readLong();
        serverSide = (inParcel.readInt() != 0);
        sessionKey = inParcel.createByteArray();
        channelProp = inParcel.readString();
        unpackChannelProp();
    }

    /**
     * Every key read with getLong, getString or getInt is required: a missing or mistyped one
     * throws JSONException, returning -1 with the fields before it already assigned. PEER_CERT,
     * WIFIBand_24G and CONN_TYPE are optional.
     */
    public int unpackChannelProp() {
        if (TextUtils.isEmpty(channelProp)) {
            Log.e(TAG, "unpackChannelProp: invalid channelProp");
            return -1;
        }

        try {
            JSONObject tmpJson = new JSONObject(channelProp);
            peerChannelId = tmpJson.getLong("PEER_CHANNEL_ID");
            peerDeviceId = tmpJson.getString("PEER_DEVICE_ID");
            peerPkgName = tmpJson.getString("PEER_PKG_NAME");
            peerBusName = tmpJson.getString("PEER_BUS_NAME");
            peerUid = tmpJson.getInt("PEER_UID");
            peerPid = tmpJson.getInt("PEER_PID");
            peerCert = tmpJson.optString("PEER_CERT", "");
            myBusName = tmpJson.getString("MY_BUS_NAME");
            groupId = tmpJson.getString("GROUP_ID");
            busVersion = tmpJson.getInt("BUS_VERSION");
            routeType = tmpJson.getInt("ROUTE_TYPE");
            peerIp = tmpJson.getString("PEER_IP");
            peerPort = tmpJson.getInt("PEER_PORT");
            myIp= tmpJson.getString("MY_IP");
            // The band flag defaults to true, so only an explicit false selects the 5G bit.
            if (!tmpJson.optBoolean("WIFIBand_24G", true)) {
                wifiBand = WIFI_BAND_5G;
            }
            if (tmpJson.optInt("CONN_TYPE", WIFI_AP) == WIFI_P2P) {
                wifiBand |= (1 << 1);
            }
        } catch (JSONException e) {
            Log.e(TAG, "unpackChannelProp:" + e.getMessage());
            return -1;
        }
        return 0;
    }

    /**
     * required overriding Parcelable.Creator
     */
    public static final Creator<FileChannel> CREATOR = new Creator<FileChannel>() {

        /**
         * Create a FileChannel from the Parcel
         *
         * @param source The Parcel to read the object's data from
         * @return a new FileChannel created from the Parcel
         */
        public FileChannel createFromParcel(Parcel source) {
            // Built with the no-argument constructor and then filled from the parcel, so the
            // channel starts not alive and not enabled.
            FileChannel fileChannel = new FileChannel();
            fileChannel.readFromParcel(source);

            return fileChannel;
        }

        /**
         * Create a new array of FileChannel
         *
         * @param size length of the array
         * @return FileChannel[]
         */
        public FileChannel[] newArray(int size) {
            return new FileChannel[size];
        }
    };

    @Override
    public int send(byte[] buf, int offset, int count, int timeout) {
        Log.e(TAG, "send: Unsupported Operation");
        return -1;
    }

    @Override
    public int recv(byte[] buf, int offset, int out) {
        Log.e(TAG, "recv: Unsupported Operation");
        return -1;
    }

    /**
     * Always 12 nonce bytes plus 16 MAC bytes, so 28, even though encrypt and decrypt here are
     * stubs.
     */
    @Override
    public int getEncryptOverhead() {
        return getGcmNonceLength() + getGcmMacLength();
    }

    @Override
    public int encrypt(byte[] plain, int plainOffset, int plainLength,
                       byte[] cipher, int cipherOffset, int cipherLength) {
        Log.e(TAG, "encrypt: Unsupported Operation");
        return 0;
    }

    @Override
    public int decrypt(byte[] cipher, int cipherOffset, int cipherLength,
                       byte[] plain, int plainOffset, int plainLength) {
        Log.e(TAG, "decrypt: Unsupported Operation");
        return 0;
    }

    /**
     * If any send permits remain, the channel is only disabled and 0 is returned; the real
     * teardown then happens from notifyFileSendResult once permits reach zero. Otherwise the alive
     * flag is cleared atomically so only one caller proceeds, and a channel that was never alive
     * or is already closed returns -1.
     */
    @Override
    public int close(boolean closeFlag) {
        Log.i(TAG, "close " + channelId);
        int ret = 0;
        int times = sendExecTimes.availablePermits();
        Log.i(TAG, "current sendExecTimes=" + times);
        if (times > 0) {
            Log.i(TAG, "maybe file is sending " + channelId);
            disable();
            return ret;
        }

        // set status to unavailable state
        boolean oldState = aliveState.getAndSet(false);
        // already close
        if (!oldState) {
            Log.i(TAG, "already closed");
            return -1;
        }
        // unavailable
        enableState.set(false);

        // The peer is notified before the local dfile sides stop, and closePeerDFile also resets
        // channelId to -1.
        if (closeFlag) {
            closePeerDFile();
        }
        closeDFile();
        // The key bytes are overwritten with zeros before the reference is dropped, so copies that
        // share this array also see zeros.
        clearSessionKey();
        return ret;
    }

    private void closeDFile() {
        stopFileServer();
        stopFileClient();
    }

    private void clearSessionKey() {
        if (sessionKey != null) {
            Arrays.fill(sessionKey, (byte)0);
            sessionKey = null;
        }
    }

    /**
     * A missing NearbyInterface instance is only logged, yet channelId is still reset to -1 in
     * both branches.
     */
    private void closePeerDFile() {
        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            Log.e(TAG, "close: get serverManager failed");
        } else {
            serverManager.closeFileChannel(this);
        }
        channelId = -1;
    }

    @Override
    public boolean isAlive() {
        return aliveState.get();
    }

    @Override
    public boolean isEnabled() {
        return enableState.get();
    }

    /**
     * True once no send permits remain, either because every finish callback consumed one or
     * because setRemoveCondition or onError drained them.
     */
    @Override
    public boolean canRemoveFromMap() {
        int times = sendExecTimes.availablePermits();
        return times <= 0;
    }

    /**
     * Dropping all permits makes canRemoveFromMap true and lets a later close go through its full
     * teardown even with sends outstanding.
     */
    @Override
    public void setRemoveCondition() {
        Log.i(TAG, "maybe wifi link is shutdown, close session immediately");
        sendExecTimes.drainPermits();
    }

    @Override
    public void setContext(Context context) {
        Log.d(TAG, "setContext: Unsupported Operation");
    }

    @Override
    public int setWifiLowLatencyMode(boolean enable) {
        Log.e(TAG, "setWifiLowLatencyMode: Unsupported Operation");
        return 0;
    }

    public void setServerSide(boolean serverSide) {
        this.serverSide = serverSide;
    }

    @Override
    public boolean isServerSide() {
        return this.serverSide;
    }

    @Override
    public int sendBytes(byte[] message) {
        Log.e(TAG, "sendBytes: Unsupported Operation");
        return -1;
    }

    @Override
    public int sendBytes(byte[] message, int offset, int length) {
        Log.e(TAG, "sendBytes: Unsupported Operation");
        return -1;
    }

    @Override
    public int sendMessage(byte[] msg, boolean stream) {
        Log.e(TAG, "sendBytes: Unsupported Operation");
        return -1;
    }

    @Override
    public int onDataAvailable(SessionImpl session) {
        Log.e(TAG, "sendBytes: Unsupported Operation");
        return -1;
    }

    @Override
    public int onDataAvailable(SessionImpl session, byte[] msg) {
        Log.e(TAG, "sendBytes: Unsupported Operation");
        return -1;
    }

    /**
     * The channel must be enabled first; the client is started lazily if it is not running. The
     * permit is released before handing the file over, so the finish callback finds a permit
     * waiting for it.
     */
    public synchronized int sendFile(String sourcePath, String targetDirectory, int delay) {
        if (!isEnabled()) {
            Log.e(TAG, "send: already disabled");
            return -1;
        }

        if (startFileClient() < 0) {
            return -1;
        }

        // increase the send times
        sendExecTimes.release();
        dfileClient.sendFile(sourcePath, targetDirectory, delay);

        return 0;
    }

    @Override
    public synchronized int sendFile(List<String> files, List<String> targetDirectorys) {
        if (files == null || targetDirectorys == null) {
            Log.e(TAG, "sendFile: invalid source or dest file list");
            return -1;
        }

        if (files.size() <= 0 || targetDirectorys.size() <= 0 || files.size() != targetDirectorys.size()) {
            Log.e(TAG, "sendFile: invalid file list size");
            return -1;
        }

        if (files.size() > 500) {
            Log.e(TAG, "sendFile: A maximum of 500 files can be sent at a time");
            return -1;
        }

        if (!isEnabled()) {
            Log.e(TAG, "send: already disabled");
            return -1;
        }

        if (startFileClient() < 0) {
            return -1;
        }

        // increase the send times
        sendExecTimes.release(files.size());
        dfileClient.sendFiles(files, targetDirectorys);

        return 0;
    }

    /**
     * Takes the first 16 bytes of the session key; a 32-byte key yields its first half. A missing
     * or shorter key gives an empty array, which both start methods treat as failure.
     */
    private byte[] getSessionKeyForDfile() {
        byte[] dfileKey;
        if ((sessionKey == null) || (sessionKey.length < DEFAULT_DFILE_KEY_LEN)) {
            return new byte[0];
        }
        dfileKey = new byte[DEFAULT_DFILE_KEY_LEN];
        System.arraycopy(sessionKey, 0, dfileKey, 0, DEFAULT_DFILE_KEY_LEN);
        return dfileKey;
    }

    /**
     * Start the dfile client and wait until it reports that it has started.
     */
    public synchronized int startFileClient() {
        Log.i(TAG, "startFileClient");
        if (isSendStarted.get()) {
            Log.i(TAG, "dfile client has been started");
            return 0;
        }

        if (TextUtils.isEmpty(peerIp) || (peerPort == -1) || (fileSendListener == null)) {
            Log.e(TAG, "invalid param for start file client");
            return -1;
        }

        // Closed before starting so a signal left over from an earlier start cannot let block
        // return before this start reports.
        startCv.close();

        // start a dfile client
        byte[] dfileSessionKey = getSessionKeyForDfile();
        if (dfileSessionKey.length == 0) {
            Log.e(TAG, "invalid session key for dfileClient");
            return -1;
        }

        dfileClient = new HmtpClient(peerIp, peerPort, dfileSessionKey);
        dfileClient.start(fileSendListener, wifiBand);

        if (!isSendStarted.get()) {
            startCv.block(MAX_DFILE_TIMEOUT);
        }
        if (!isSendStarted.get()) {
            Log.e(TAG, "failed to start dfile client");
            dfileClient.stop();
            return -1;
        }

        Log.i(TAG, "success to start dfile client");
        // Marking the channel alive here is what makes enable, and through it sendFile, usable.
        setDFileId(dfileClient.getDFileId());
        aliveState.set(true);
        return 0;
    }

    /**
     * Does nothing unless a client exists and reported a successful start.
     */
    public synchronized void stopFileClient() {
        Log.i(TAG, "stopFileClient");
        if (dfileClient == null || (!isSendStarted.get())) {
            Log.i(TAG, "DFile Client is null or already stopped");
            return;
        }

        dfileClient.stop();
        isSendStarted.set(false);
        setDFileId(-1);
    }

    /**
     * Start the dfile server and wait until it reports that it has started.
     */
    public synchronized int startFileServer() {
        Log.i(TAG, "startFileServer");
        if (isRecvStarted.get()) {
            Log.i(TAG, "dfile server has been started");
            return myPort;
        }

        if (TextUtils.isEmpty(myIp) || fileRecvListener == null || TextUtils.isEmpty(rootDir)) {
            Log.e(TAG, "invalid param for start file server");
            return -1;
        }

        startCv.close();

        // start a dfile server
        byte[] dfileSessionKey = getSessionKeyForDfile();
        if (dfileSessionKey.length == 0) {
            Log.e(TAG, "invalid session key for dfileClient");
            return -1;
        }

        dfileServer = new HmtpServer(myIp, dfileSessionKey);
        dfileServer.setRootDir(rootDir);
        dfileServer.start(rootDir, fileRecvListener, wifiBand);

        if (!isRecvStarted.get()) {
            startCv.block(MAX_DFILE_TIMEOUT);
        }
        if (!isRecvStarted.get()) {
            Log.e(TAG, "failed to start dfile server, isRecvStarted=" + isRecvStarted.get());
            return -1;
        }

        setDFileId(dfileServer.getDFileId());
        // The port is read from the server after it starts, so callers get the port it actually
        // bound rather than any earlier setMyPort value.
        setMyPort(dfileServer.getServerPort());
        Log.i(TAG, "success to start dfile server, isRecvStarted=" + isRecvStarted.get());
        aliveState.set(true);
        return myPort;
    }

    public synchronized void stopFileServer() {
        Log.i(TAG, "stopFileServer");
        if (dfileServer == null || (!isRecvStarted.get())) {
            Log.i(TAG, "DFile Server is null or already stopped");
            return;
        }

        dfileServer.stop();
        isRecvStarted.set(false);
        setDFileId(-1);
    }

    private int getGcmMacLength() {
        return 16;
    }

    private int getGcmNonceLength() {
        return 12;
    }

    private class FileSendStateListener implements HmtpClientStatesListener {
        private IFileSendListener fileListener = null;

        FileSendStateListener(IFileSendListener listener) {
            fileListener = listener;
        }

        public IFileSendListener getUserFileSendListener() {
            return fileListener;
        }

        /**
         * A non-zero result leaves isSendStarted false, and startCv is opened either way so the
         * waiting start call can see the failure without waiting the full timeout.
         */
        @Override
        public void onStarted(int result, String errstring) {
            Log.i(TAG, "[DfileState] DFileClient start code = " + result + ", errMessage: " + errstring);
            if (result != 0) {
                Log.i(TAG, "DFileClient start fail! errCode:" + result);
            } else {
                isSendStarted.set(true);
                Log.i(TAG, "DFileClient start success");
            }

            startCv.open();
        }

        @Override
        public void onStopped(int reason, String reason_str) {
            Log.i(TAG, "[DfileState] DFileClient stopped code = " + reason + ", errMessage: " + reason_str);
        }
        @Override
        public void onUploadOneFileStart(String srcPath, String dstPath) {
            Log.i(TAG, "[DfileState] DFileClient send file start");
        }

        @Override
        public void onUploadOneFileProgress(String srcPath, long complete, long total) {
            Log.i(TAG, "[DfileState] DFileClient onUploadOneFileProgress");
        }

        /**
         * A permit must be taken before the result is reported; if none arrives within
         * MAX_DFILE_TIMEOUT, for instance after onError or setRemoveCondition drained them, or the
         * wait is interrupted, the result is not passed on to the caller's listener.
         */
        @Override
        public void onUploadOneFileFinished(int retCode, String srcPath, String localPath) {
            Log.i(TAG, "[DfileState] onUploadOneFileFinished localPath " + localPath);
            try {
                boolean ret = sendExecTimes.tryAcquire(MAX_DFILE_TIMEOUT, TimeUnit.MILLISECONDS);
                if (!ret) {
                    Log.i(TAG, "[DfileState] no file sent, maybe occures error");
                    return;
                }
                Log.i(TAG, "[DfileState] localPath " + localPath);
            } catch (InterruptedException e) {
                Log.e(TAG, "[DfileState] notifyFileSendResult: InterruptedException");
                return;
            }
            notifyFileSendResult(retCode, localPath);
        }

        /**
         * Clears all outstanding permits and reports one failure with an empty path, which also
         * allows notifyFileSendResult to close a disabled session.
         */
        @Override
        public void onError(int module, int errorCode) {
            Log.e(TAG, "DFileClient onError:period=" + module + " ,errorcode = " + errorCode);
            sendExecTimes.drainPermits();
            notifyFileSendResult(-1, "");
        }

        @Override
        public void onReceiveTarPath(String targetPath) {
        }

        @Override
        public void onReceiveFile(String filePath) {
        }

        @Override
        public void onProgress(long arg0) {
        }

        /**
         * Reports to the caller's listener only if the session for channelId still exists. When
         * the last permit is gone and close had already disabled the channel, it finishes the
         * deferred close through the session manager.
         */
        private void notifyFileSendResult(int sendRet, String srcPath) {
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl uchannel = sessionManager.getSession(channelId);
            if (uchannel != null && fileListener != null) {
                fileListener.onSendFileFinished(uchannel, sendRet, srcPath);
            }
            if (sendExecTimes.availablePermits() <= 0 && !isEnabled()) {
                sessionManager.closeSession(channelId, false, true, true);
            }
        }
    }

    private class FileReceiveStateListener implements HmtpServerStatesListener {
        private IFileReceiveListener fileListener = null;

        FileReceiveStateListener(IFileReceiveListener listener) {
            fileListener = listener;
        }

        public IFileReceiveListener getUserFileReceiveListener() {
            return fileListener;
        }

        /**
         * Mirrors the client listener: only a zero result sets isRecvStarted, and startCv is
         * opened in both cases.
         */
        @Override
        public void onStarted(int result, String errstring) {
            Log.d(TAG, "[DfileState] DfileServer start code = " + result + ", errMessage: " + errstring);
            if (result != 0) {
                Log.i(TAG, "DfileServer start fail! errCode:" + result);
            } else {
                isRecvStarted.set(true);
                Log.i(TAG, "DfileServer start success");
            }

            startCv.open();
        }

        @Override
        public void onStopped(int reason, String reason_str) {
            Log.i(TAG, "stopDfile finished");
        }

        /**
         * Any server error closes the whole session for this channelId through the session
         * manager.
         */
        @Override
        public void onError(int module, int errorCode) {
            Log.e(TAG, "DFile Server occures error, code = " + errorCode);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.closeSession(channelId, false, true, true);
        }

        @Override
        public void onReceiveTarPath(String targetPath) {
        }

        @Override
        public void onReceiveFile(String filePath) {
        }

        /**
         * Returns the name unchanged, so received files keep their sent names.
         */
        @Override
        public String onRenameFile(String originalName) {
            return originalName;
        }

        @Override
        public void onFileTransProgress(String filename, long rsize, long total) {
        }

        @Override
        public void onFileListReceived(String[] strings) {

        }

        /**
         * Forwards the received paths only when the session still exists and a listener was set;
         * no state here changes.
         */
        @Override
        public void onFileReceiveFinished(String[] outStrings) {
            Log.i(TAG, "DFile Server recv files successfully");
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl uchannel = sessionManager.getSession(channelId);
            if (uchannel != null && fileListener != null) {
                fileListener.onReceiveFileFinished(uchannel, outStrings);
            }
        }

        @Override
        public void onProgress(long arg0) {
        }
    }

}
