package com.huawei.hwddmp.dfilesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HMTP server module.
 *
 */
public class HmtpServer {
    /**
     * Header for log
     */
    private static final String TAG = "DFileServer";

    /**
     * Mask for one byte
     */
    private static final int BYTE_MASK = 0xff;

    /**
     * Handle bit of byte
     */
    private static final int BYTE_BIT_LEN = 8;

    /**
     * Four byte a int
     */
    private static final int INT_BYTE_NUM = 4;

    /**
     * HMTP stream number
     */
    private static final int STREAM_NUMBER = 2;

    /**
     * Start HMTP server by msg
     */
    private static final int MSG_START_HMTP_SERVER = 2;

    /**
     * Stop HMTP server by msg
     */
    private static final int MSG_STOP_HMTP_SERVER = 3;

    /**
     * mDfileId
     */
    private int mDfileId = -1;

    /**
     * Server status
     */
    private boolean mIsRunning = false;

    /**
     * mIsStarted
     */
    private boolean mIsStarted = false;

    /**
     * mIsStopped
     */
    private boolean mIsStopped = false;

    private AtomicBoolean mIsStoppedNative = new AtomicBoolean(false);

    /**
     * Callback for HMTP
     */
    private HmtpStateCallback mHmtpStateCallback = null;

    /**
     * Callback for HMTP server
     */
    private HmtpServerStatesListener mHmtpServerStateListener = null;

    /**
     * Server IP
     */
    private String mServerIp = null;

    /**
     * Server port
     */
    private int mServerPort = -1;

    /**
     * Security string
     */
    private byte[] mSessionKey = null;

    /**
     * Root directory
     */
    private String mRootDir;

    /**
     * Private handler thread
     */
    private final HandlerThread mHandlerThread;

    /**
     * Private handler for server
     */
    private final HmtpServerHandler mHandler;

    /**
     * Constructor
     *
     * @param serverIp server IP
     * @param sessionKey security string
     */
    public HmtpServer(String serverIp, byte[] sessionKey) {
        HmtpSdkLog.d(TAG, "DfileServer entered.");

        mServerIp = serverIp;
        mSessionKey = sessionKey;

        // The thread is started before getLooper(), which blocks until the looper exists and
        // returns null only if the thread is not alive.
        mHandlerThread = new HandlerThread("DFileServerHandler");
        mHandlerThread.start();

        // Get looper from handler thread, handle msg in handler thread
        Looper looper = mHandlerThread.getLooper();
        // Get the Handler that will be used to post msg into the thread
        if (looper != null) {
            mHandler = new HmtpServerHandler(looper);
            // The native library is loaded only when a handler exists. With a null looper,
            // mHandler stays null and stop() returns without posting.
            if (!HmtpNativeInterface.loadJni()) {
                HmtpSdkLog.e(TAG, "load jni faild.");
            }
        } else {
            mHandler = null;
        }
    }

    /**
     * Private handler of HMTP server module
     */
    private class HmtpServerHandler extends Handler {
        /**
         * Constructor
         *
         * @param looper Looper
         */
        private HmtpServerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handle msg delivered to this module
         *
         * @param msg msg
         */
        @Override
        public void handleMessage(Message msg) {
            // Messages other than stop are dropped until a native start has produced a
            // non-negative id, so anything else handled before that is lost.
            if (mDfileId < 0 && msg.what != MSG_STOP_HMTP_SERVER) {
                HmtpSdkLog.e(TAG, "can not handle message, mDfileId is " + mDfileId);
                return;
            }

            switch (msg.what) {
                case MSG_START_HMTP_SERVER: {
                    // Runs on the handler thread and reads mHmtpStateCallback, which
                    // setHmtpStateCallback assigns before posting this message.
                    setStateCallback(mDfileId, mHmtpStateCallback);
                    break;
                }

                case MSG_STOP_HMTP_SERVER: {
                    // Stopping ends with the handler thread quitting, so messages posted after
                    // this are not handled.
                    stopDfileServer(mDfileId);
                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Send msg to message queue
         *
         * @param msgWhat msg ID
         * @param extra Extra param
         */
        public void sendMessage(int msgWhat, Object extra) {
            // A zero delay queues the message behind any already pending, so start and stop are
            // handled in posting order.
            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.obj = extra;
            sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Start HMTP server
     *
     * @param rootDir root dir
     * @param listener HmtpServerStatesListener
     * @param wifiBandwidth The wifi Bandwidth
     */
    public void start(String rootDir, HmtpServerStatesListener listener, int wifiBandwidth) {
        HmtpSdkLog.d(TAG, "startServer");
        // A second call only logs and leaves the running server untouched. The flag is cleared
        // only by a stop handled on the handler thread.
        if (!mIsStarted) {
            // A null root fails before the native server is created, so mDfileId keeps its
            // previous value.
            if (rootDir == null) {
                HmtpSdkLog.e(TAG, "start() rootDir == null");
                setStart(false);
                return;
            }
            // A failed bandwidth setting is only logged, and start goes on.
            if (hmtpServerSetWifiBand(wifiBandwidth) != 0) {
                HmtpSdkLog.e(TAG, "set wifi band fail");
            }
            // The native id must be assigned first, because the root path, callback registration
            // and port lookup all pass mDfileId.
            mDfileId = hmtpServerNative(mServerIp, mSessionKey);
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "start() create server failed, mDfileId is " + mDfileId);
                setStart(false);
                return;
            }
            mRootDir = rootDir;
            setRootDir(rootDir);
            HmtpSdkLog.d(TAG, "startServer rootDir is " + mRootDir);
            setHmtpStateCallback(listener);
            setServerPort(getServerPortNative(mDfileId));
            setStart(true);
            setRunning(true);
        } else {
            HmtpSdkLog.e(TAG, "server start again while server has already started");
        }
    }

    /**
     * Start HMTP server
     *
     * @param listener HmtpServerStatesListener
     */
    public void start(HmtpServerStatesListener listener) {
        HmtpSdkLog.d(TAG, "startServer");
        if (!mIsStarted) {
            // This overload sets no root directory and no bandwidth. Otherwise the order matches
            // the other start().
            mDfileId = hmtpServerNative(mServerIp, mSessionKey);
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "start() create server failed, mDfileId is " + mDfileId);
                setStart(false);
                return;
            }
            setHmtpStateCallback(listener);
            setServerPort(getServerPortNative(mDfileId));
            setStart(true);
            setRunning(true);
        } else {
            HmtpSdkLog.e(TAG, "server start again while server has already started");
        }
    }

    /**
     * Stop HMTP server
     */
    public void stop() {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "server stop mHandler null");
            return;
        }
        Message wMessage = Message.obtain();
        wMessage.what = MSG_STOP_HMTP_SERVER;
        // Stop is carried out on the handler thread, so it follows any callback registration still
        // pending in the queue.
        mHandler.sendMessage(wMessage);
    }

    /**
     * Set server port
     *
     * @param serverPort port to be set
     */
    public void setServerPort(int serverPort) {
        mServerPort = serverPort;
    }

    /**
     * Get server port
     *
     * @return int server port
     */
    public int getServerPort() {
        return mServerPort;
    }

    /**
     * Set root dir
     *
     * @param rootDir root directory
     * @return boolean true when set successfully and false otherwise
     */
    public boolean setRootDir(String rootDir) {
        // Only a native result of 0 counts as success. The call passes whatever mDfileId holds,
        // which is -1 before start.
        return hmtpServerSetRootPathNative(mDfileId, rootDir) == 0 ? true : false;
    }

    /**
     * Set root dir type
     *
     * @param rootDir root directory
     * @param type root directory type
     * @param num root directory num
     * @return boolean true when set successfully and false otherwise
     */
    public boolean setRootDirWithType(List<String> rootDir, int[] type, int num) {
        return hmtpServerSetRootPathWithTypeNative(mDfileId, rootDir, type, num) == 0 ? true : false;
    }

    /**
     * Get HMTP server ID
     *
     * @return HMTP server ID
     */
    public int getDFileId() {
        return mDfileId;
    }

    /**
     * Check if HMTP server is running
     *
     * @return true if running
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private static int byte2Int(byte[] byteArray) {
        BigInteger bigInt = BigInteger.valueOf(0x00L);
        long temp = 0L;
        for (int i = 0; i < INT_BYTE_NUM; i++) {
            bigInt = bigInt.shiftLeft(BYTE_BIT_LEN);
            temp = byteArray[i] & BYTE_MASK;
            bigInt = bigInt.or(BigInteger.valueOf(temp));
        }

        return bigInt.intValue();
    }

    /**
     * Set HMTP server
     *
     * @param listener Callback for HMTP server
     */
    private void setHmtpStateCallback(HmtpServerStatesListener listener) {
        /* save Listener object */
        mHmtpServerStateListener = listener;
        /* create call back object */
        mHmtpStateCallback = createHmtpStateCallbackServer(mHmtpServerStateListener);
        /* set call back server */
        Message wMessage = Message.obtain();
        wMessage.what = MSG_START_HMTP_SERVER;
        // mHmtpStateCallback is assigned above before posting, because the handler thread reads
        // the field when it handles this message. Expects mHandler to be non-null, meaning the
        // constructor got a looper.
        mHandler.sendMessage(wMessage);
    }

    /**
     * Create HMTP server callback object
     */
    private HmtpStateCallback createHmtpStateCallbackServer(final HmtpServerStatesListener listener) {
        // Forwards native events to the listener and ignores upload start and finish. The listener
        // is used without a null check, so it must be non-null once events arrive.
        return new HmtpStateCallback() {
            @Override
            public void onUploadOneFileStart(String tarPath, String destPath) {
                // do nothing
            }

            @Override
            public void onUploadOneFileFinished(int result, String tarPath, String destPath) {
                // do nothing
            }

            @Override
            public void onProgress(long progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onError(int type, int error) {
                HmtpSdkLog.d(TAG, "onError.");
                listener.onError(type, error);
            }

            @Override
            public void onRecvTarPath(String tarPath) {
                listener.onReceiveTarPath(tarPath);
            }

            @Override
            public void onRecvFile(String tarPath) {
                HmtpSdkLog.d(TAG, "onReceiveFile.");
                listener.onReceiveFile(tarPath);
            }

            @Override
            public void onStarted(int dfileId, String serverIp) {
                listener.onStarted(dfileId, serverIp);
            }

            @Override
            public void onStopped(int dfileId, String serverIp) {
                HmtpSdkLog.e(TAG, "ready to close server socket");
                listener.onStopped(dfileId, serverIp);
            }

            @Override
            public void onUploadOneFileProgress(String tarPath, long progress, long totalLength) {
                listener.onFileTransProgress(tarPath, progress, totalLength);
            }

            @Override
            public String onRenameFile(String fileName) {
                // The listener's return value goes back to the native side unchanged.
                return listener.onRenameFile(fileName);
            }

            @Override
            public void onFileListReceived(String[] fileList) {
                listener.onFileListReceived(fileList);
            }

            @Override
            public void onFileReceiveFinished(String[] filePaths) {
                listener.onFileReceiveFinished(filePaths);
            }
        };
    }

    public void setRateLimit(int rateLimit) {
        // Not supported, does nothing.
    }

    /**
     * Stop HMTP server
     *
     * @param dfileId HMTP server id
     */
    private void stopDfileServer(int dfileId) {
        if (mIsStarted) {
            // setStop(true) must come after setRunning(false). Once stopped, setRunning ignores
            // every call, so mIsRunning stays false from here on.
            setRunning(false);
            setStart(false);
            setStop(true);
            if (dfileId < 0) {
                HmtpSdkLog.e(TAG, "setStateCallback failed, mDfileId is " + dfileId);
                releaseResource();
                return;
            }
            hmtpServerStopNative(dfileId);
            // A port of -1 marks that no server is listening, matching the field's initial value.
            setServerPort(-1);
            HmtpSdkLog.i(TAG, "stop dftp server successfully");
        }
        // Runs even when the server was never started, so any stop handled here ends the handler
        // thread.
        releaseResource();
    }

    private void releaseResource() {
        if (mHandlerThread == null) {
            return;
        }
        // quit() discards pending messages and returns false if the looper was already quitting.
        boolean isSuccessful = mHandlerThread.quit();
        if (!isSuccessful) {
            HmtpSdkLog.e(TAG, "stop handler failed");
        }
    }

    private void setRunning(boolean running) {
        // Once stopped, this is a no-op, so isRunning() stays false even if start() is called
        // again.
        if (!mIsStopped) {
            HmtpSdkLog.d(TAG, "setRunning running = " + running);
            mIsRunning = running;
        }
    }

    /**
     * set start
     */
    private void setStart(boolean started) {
        mIsStarted = started;
    }

    /**
     * set stop
     */
    private void setStop(boolean stopped) {
        mIsStopped = stopped;
    }

    /**
     * Set call back
     *
     * @param dfileId HMTP server ID
     * @param callback state callback
     */
    private void setStateCallback(int dfileId, HmtpStateCallback callback) {
        HmtpSdkLog.i(TAG, "setStateCallback");
        // A negative id means no native server exists, so registration is skipped.
        if (dfileId < 0) {
            HmtpSdkLog.e(TAG, "setStateCallback failed, mDfileId is " + dfileId);
            return;
        }
        hmtpSetStateCallbackNative(dfileId, callback);
    }

    /**
     * Start HMTP server native interface
     *
     * @param serverIp server IP
     * @param sessionKey security string for HMTP
     * @return int result
     */
    native int hmtpServerNative(String serverIp, byte[] sessionKey);

    /**
     * Set root path native interface
     *
     * @param dfileId HMTP server ID
     * @param rootDir root path
     * @return int result
     */
    native int hmtpServerSetRootPathNative(int dfileId, String rootDir);

    /**
     * Set root path type native interface
     *
     * @param dfileId HMTP server ID
     * @param rootDir root path
     * @param type root path type
     * @param num root path num
     * @return int result
     */
    native int hmtpServerSetRootPathWithTypeNative(int dfileId, List<String> rootDir, int[] type, int num);

    /**
     * Set Wifi band native interface
     *
     * @param wifiBandwidth The wifi Bandwidth
     * @return int result
     */
    native int hmtpServerSetWifiBand(int wifiBandwidth);

    /**
     * Stop HMTP server native interface
     *
     * @param dfileId HMTP server id
     * @return int result
     */
    native int hmtpServerStopNative(int dfileId);

    /**
     * Set call back native interface
     *
     * @param dfileId HMTP sever ID
     * @param callback state callback
     * @return int result
     */
    native int hmtpSetStateCallbackNative(int dfileId, HmtpStateCallback callback);

    /**
     * get port by dfile id.
     *
     * @param dfileId HMTP sever ID
     * @return server port
     */
    native int getServerPortNative(int dfileId);
}
