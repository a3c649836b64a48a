/*
 * Wraps a native file-upload client session and turns each public request into a Message that a
 * dedicated HandlerThread handles one at a time. The constructor starts that thread and loads the
 * JNI library. start() then creates the native session, whose id every later native call needs,
 * and registers a callback that forwards native events to the caller's listener. Send and stop
 * requests are queued in call order, so a stop runs only after the sends queued before it. The
 * stop also quits the thread, so nothing queued later is handled.
 */
package com.huawei.hwddmp.dfilesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HmtpClient {
    private static final String TAG = "DFileClient";
    private static final int BYTE_MASK = 0xff;
    private static final int BYTE_BIT_LEN = 8;
    private static final int INT_BYTE_NUM = 4;
    /**
     * Message codes are offsets from BASE, giving 201 through 208, and handleMessage dispatches on
     * these values.
     */
    private static final int BASE = 200;
    private static final int MSG_METHOD_POST = BASE + 1;
    private static final int MSG_METHOD_DEL = BASE + 2; // Delete a file.

    private static final int MSG_STOP_HMTP_CLIENT = BASE + 3;

    private static final int MSG_METHOD_POST_TO_TAR = BASE + 4;

    // Upload files with type
    private static final int MSG_METHOD_POST_WITH_TYPE = BASE + 5;
    private static final int MSG_METHOD_POST_TO_TAR_WITH_TYPE = BASE + 6;

    // Upload files
    private static final int MSG_METHOD_POST_FILES = BASE + 7;
    private static final int MSG_METHOD_POST_FILES_WITH_TYPE = BASE + 8;

    /**
     * These flags change only through setStart, setStop and setRunning, and setRunning writes
     * nothing while mIsStopped is true.
     */
    private boolean mIsRunning = false;
    private boolean mIsStarted = false;
    private boolean mIsStopped = false;
    private volatile boolean mIsStarting = false;

    private HmtpStateCallback mHmtpStateCallback = null;

    private AtomicBoolean mIsStopSend = new AtomicBoolean(false);

    /**
     * Null when the thread's looper could not be obtained; every public request checks this and
     * only logs instead of queueing.
     */
    private final HmtpClientHandler mHandler;
    private final HandlerThread mHandlerThread;
    private HmtpClientStatesListener mHmtpClientStateListener = null;

    private String mServerIP = null;
    private int mServerPort = -1;
    private String mLocalPath = null;
    private String mRemotePath = null;
    /**
     * Session id returned by hmtpClientNative in start(); it stays -1 until then, and each send
     * handler refuses to call native code while it is negative, so sends queued before start are
     * dropped.
     */
    private int mDfileId = -1;
    private byte[] mSessionKey = null;

    public HmtpClient(String serverIP, int serverPort, byte[] sessionKey) {
        HmtpSdkLog.d(TAG, "DfileClient entered. ");
        mServerIP = serverIP;
        mServerPort = serverPort;
        mSessionKey = sessionKey;

        // The thread is started before getLooper(), which blocks until the looper exists and
        // returns null only if the thread is no longer alive.
        mHandlerThread = new HandlerThread("DfileMonitor");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper == null) {
            mHandler = null;
        } else {
            mHandler = new HmtpClientHandler(looper);
            // The JNI library is loaded only when a handler exists; a load failure is only logged
            // and construction still completes.
            if (!HmtpNativeInterface.loadJni()) {
                HmtpSdkLog.e(TAG, "load jni faild.");
            }
        }
    }

    /**
     * Start functional modules of Hmtp Client
     * @param lis indicate listener of status(error, stop, start...)
     * @param band wifi band
     */
    public void start(HmtpClientStatesListener lis, final int band) {
        // A null listener makes start return before the native session is created, so mDfileId
        // stays -1 and later sends are dropped by the handler.
        if (lis == null) {
            HmtpSdkLog.e(TAG, "start htmp failed because listener is null");
            return;
        }
        // A second start while mIsStarted is true is rejected, so an existing native session id is
        // never overwritten.
        if (!mIsStarted) {
            HmtpSdkLog.d(TAG, "client start");

            // A nonzero result from setting the band is logged, but the session is still created.
            if (hmtpClientSetWifiBand(band) != 0) {
                HmtpSdkLog.e(TAG, "set wifi band fail");
            }

            // The native session is created synchronously on the caller's thread, not on the
            // handler thread.
            mDfileId = hmtpClientNative(mServerIP, mServerPort, mSessionKey);
            // Must come after the id is assigned, because registration passes mDfileId to native
            // code.
            setHmtpStateCallback(lis);
            setStart(true);
            // setStop(false) must come before setRunning(true): setRunning writes nothing while
            // mIsStopped is true, so after an earlier stop the running flag would otherwise stay
            // false.
            setStop(false);
            setRunning(true);
        } else {
            HmtpSdkLog.e(TAG, "HmtpClient has already started");
        }
    }

    /**
     * Stop Hmtp client running
     */
    public void stop() {
        HmtpSdkLog.d(TAG, "ready to stop Client");
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "client stop mHandler null");
            return;
        }
        // Stop is queued instead of run here, so sends already queued reach native code first, and
        // the native stop and thread quit both happen on the handler thread.
        Message msg = Message.obtain();
        msg.what = MSG_STOP_HMTP_CLIENT;
        mHandler.sendMessage(msg);
    }

    /**
     * Obtain DFile id.
     * @return DFile id
     */
    public int getDFileId() {
        return mDfileId;
    }

    /**
     * Deleting files
     * @param dstFile is the destination file
     */
    public void deleteFile(String dstFile) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "deleteFile sendMessage mHandler null");
            return;
        }
        mHandler.sendMessage(MSG_METHOD_DEL, dstFile);
    }

    /**
     * Send a file from localPath to remotePath
     * @param localPath is the local file
     * @param remotePath is the file on the server
     * @param retryTimes is the retry count
     */
    public void sendFile(String localPath, String remotePath, int retryTimes) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        mLocalPath = localPath;
        mRemotePath = remotePath;
        // This constructor records the file type as FIELD_UNUSED (-1).
        HmtpClientFile htmpClientFile = new HmtpClientFile(localPath, remotePath, retryTimes);

        mHandler.sendMessage(MSG_METHOD_POST, htmpClientFile);
    }

    /**
     * Pack all the files and send them to the remote path
     * @param fileList is the list of the file paths
     * @param remotePath is the remote goal
     */
    public void sendFilesToTar(List<String> fileList, String remotePath) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }

        // A null or empty list or a null remote path is rejected before anything is queued.
        if (fileList == null || fileList.size() == 0 || remotePath == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }

        // LittleFiles copies the list, so changes the caller makes after this call do not alter
        // the queued request.
        LittleFiles smallFiles = new LittleFiles(fileList, remotePath);
        mHandler.sendMessage(MSG_METHOD_POST_TO_TAR, smallFiles);
    }

    /**
     * Send a file from localPath to remotePath with file type
     * @param localPath is the local file
     * @param remotePath is the remote file
     * @param fileType is the file type
     * @param retryTimes is the retry count
     */
    public void sendFileWithType(String localPath, String remotePath, int fileType, int retryTimes) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        mLocalPath = localPath;
        mRemotePath = remotePath;
        HmtpClientFile htmpClientFile = new HmtpClientFile(localPath, remotePath, fileType, retryTimes);

        // The type travels both in arg1 and inside the file object; the handler reads it from
        // arg1.
        Message msg = mHandler.obtainMessage(MSG_METHOD_POST_WITH_TYPE, fileType, 0, htmpClientFile);
        mHandler.sendMessage(msg);
    }

    /**
     * Pack all the files and send them to the remote path with type
     * @param fileList is the list of the file paths
     * @param remotePath is the remote goal
     * @param fileType is the file type
     */
    public void sendFilesToTarWithType(List<String> fileList, String remotePath, int fileType) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }

        if (fileList == null || fileList.size() == 0 || remotePath == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }

        LittleFiles smallFiles = new LittleFiles(fileList, remotePath);
        Message msg = mHandler.obtainMessage(MSG_METHOD_POST_TO_TAR_WITH_TYPE, fileType, 0, smallFiles);
        mHandler.sendMessage(msg);
    }

    public void sendFiles(List<String> fileList, List<String> remotePathList) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        if (fileList == null || fileList.size() == 0 || remotePathList == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }
        InnerFileList list = new InnerFileList(fileList, remotePathList);
        // arg1 is 0 here and is not read for this code; the handler sends with a fixed retry count
        // of 1.
        Message msg = mHandler.obtainMessage(MSG_METHOD_POST_FILES, 0, 0, list);
        mHandler.sendMessage(msg);
    }

    public void sendFiles(List<String> fileList, List<String> remotePathList, int fileType) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }

        if (fileList == null || fileList.size() == 0 || remotePathList == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }
        InnerFileList list = new InnerFileList(fileList, remotePathList);

        // fileType rides in arg1, where startSendFilesWithType reads it.
        Message msg = mHandler.obtainMessage(MSG_METHOD_POST_FILES_WITH_TYPE, fileType, 0, list);
        mHandler.sendMessage(msg);

    }

    /**
     * Wraps lis so native sender-side events reach the caller, while the receive-side methods do
     * nothing and onRenameFile returns an empty string. Both the listener and the wrapper are kept
     * in fields, so the client holds references to them.
     */
    private void setHmtpStateCallback(final HmtpClientStatesListener lis) {
        mHmtpClientStateListener = lis;
        mHmtpStateCallback = new HmtpStateCallback() {
            @Override
            public void onProgress(long status) {
                lis.onProgress(status);
            }

            @Override
            public void onError(int error, int action) {
                lis.onError(error, action);
            }

            @Override
            public void onStarted(int limitedSpeed, String saveLocalPath) {
                lis.onStarted(limitedSpeed, saveLocalPath);
            }

            @Override
            public void onStopped(int lastError, String localPath) {
                HmtpSdkLog.d(TAG, "on stopped executed errorCode: " + lastError + " Message: " + localPath);
                lis.onStopped(lastError, localPath);
            }

            @Override
            public void onUploadOneFileFinished(int error, String localPath, String uploadPath) {
                HmtpSdkLog.d(TAG, "onUploadOneFileFinished.");
                lis.onUploadOneFileFinished(error, localPath, uploadPath);
            }

            @Override
            public void onUploadOneFileStart(String localPath, String uploadPath) {
                HmtpSdkLog.d(TAG, "onUploadOneFileStart.");
                lis.onUploadOneFileStart(localPath, uploadPath);
            }

            @Override
            public void onUploadOneFileProgress(String localFile, long progress, long fileSize) {
                lis.onUploadOneFileProgress(localFile, progress, fileSize);
            }

            @Override
            public void onFileListReceived(String[] list) {
                // Not implement here
            }

            @Override
            public void onFileReceiveFinished(String[] localPath) {
                // Not implement here
            }

            @Override
            public String onRenameFile(String path) {
                // Not implement here
                return "";
            }

            @Override
            public void onRecvFile(String path) {
                // Not implement here
            }

            @Override
            public void onRecvTarPath(String path) {
                // Not implement here
            }
        };

        HmtpSdkLog.d(TAG, "call hmtpSetStateCallbackNative.");
        // Registered with whatever id start obtained, including a negative one.
        hmtpSetStateCallbackNative(mDfileId, mHmtpStateCallback);
    }

    /**
     * Reads the first four bytes as a big-endian int; for example {0x00,0x00,0x01,0x02} gives (1
     * << 8) | 2 = 258. Arrays shorter than four bytes throw ArrayIndexOutOfBoundsException, and
     * extra bytes are ignored.
     */
    private static int byte2Int(byte[] result) {
        int temp = 0;
        for (int i = 0; i < INT_BYTE_NUM; ++i) {
            temp <<= BYTE_BIT_LEN;
            // Masking with 0xff stops sign extension, so a byte 0xFF adds 255 rather than setting
            // every bit to 1.
            temp |= (result[i] & BYTE_MASK);
        }
        return temp;
    }

    /**
     * Runs on the handler thread for MSG_STOP_HMTP_CLIENT. If the client never started, it only
     * quits the thread. If the id is negative, it quits without a native stop and leaves the
     * started and running flags unchanged.
     */
    private void stopDfileClient() {
        if (mIsStarted) {
            HmtpSdkLog.i(TAG, "client stop");
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "mDfileId is " + mDfileId);
                releaseResource();
                return;
            }
            hmtpClientStopNative(mDfileId);

            // setRunning(false) must come before setStop(true), because once mIsStopped is true
            // setRunning is ignored and isRunning would keep returning true.
            setRunning(false);
            setStart(false);
            setStop(true);
        }
        releaseResource();
    }

    /**
     * HandlerThread.quit() discards pending messages, and later sends to a quit looper are not
     * delivered, so this client's queue cannot be used again after stop.
     */
    private void releaseResource() {
        if (mHandlerThread == null) {
            return;
        }
        boolean ret = mHandlerThread.quit();
        if (!ret) {
            HmtpSdkLog.e(TAG, "handler quit failed");
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean isRunning) {
        if (!mIsStopped) {
            HmtpSdkLog.d(TAG, "setRunning running = " + isRunning);
            mIsRunning = isRunning;
        }
    }

    private void setStart(boolean isStart) {
        mIsStarted = isStart;
    }

    private void setStop(boolean isStop) {
        mIsStopped = isStop;
        mIsStopSend.set(true);
    }

    /**
     * Of these native results, start uses only the session id from hmtpClientNative and the
     * nonzero check on hmtpClientSetWifiBand; the other return values are ignored.
     */
    native int hmtpClientNative(String serverIP, int serverPort, byte[] sessionKey);

    native int hmtpClientSetWifiBand(int band);

    native int hmtpClientStopNative(int dfileId);

    native int sendFileNative(int dfileId, String localPath, String remotePath, int retryTime);

    native int sendFileToTarWithTypeNative(int dfileId, List<String> localPaths, String goalTar, int fileType);

    native int sendFileWithTypeNative(int dfileId, String localPath, String repath, int fileType, int retryTime);

    native int sendFileListWithTypeNative(int dfileId, List<String> localPath, List<String> remotePath, int fileType,
        int retryTime);

    native int sendFileListNative(int dfileId, List<String> localPath, List<String>remotePath, int retryTime);

    native int hmtpSetStateCallbackNative(int dfileId, HmtpStateCallback callback);

    /**
     * Payload for single-file sends; a fileType of FIELD_UNUSED marks a send without a type. As an
     * inner class, each instance holds a reference to its client.
     */
    public class HmtpClientFile {
        protected static final int FIELD_UNUSED = -1;
        // The source file path
        protected final String mLocalFilePath;

        // The destination file path
        protected final String mRemoteFilePath;

        // retry times when send failes
        protected int mRetryTimes = 0;

        protected int mFileType = 0;

        public HmtpClientFile(String localPath, String remotePath, int fileType, int retryTimes) {
            mLocalFilePath = localPath;
            mRemoteFilePath = remotePath;
            mRetryTimes = retryTimes;
            mFileType = fileType;
        }

        public HmtpClientFile(String localPath, String remotePath, int retryTimes) {
            this(localPath, remotePath, FIELD_UNUSED, retryTimes);
        }
    }

    /**
     * Holds copies of both lists taken when the request is made, so the queued message does not
     * depend on the caller's lists afterwards.
     */
    private static class InnerFileList {
        private List<String> localPaths;
        private List<String> remotePaths;

        private InnerFileList(List<String> localDir, List<String> dstDir){
            localPaths = new ArrayList<>(localDir);
            remotePaths = new ArrayList<>(dstDir);
        }
    }

    /**
     * Copies the local path list when the request is made, while the remote tar path is kept as
     * given.
     */
    private static class LittleFiles {
        private List<String> localPaths;
        private String remotePath;

        private LittleFiles(List<String> localDir, String dstDir) {
            localPaths = new ArrayList<>(localDir);
            remotePath = dstDir;
        }
    }

    private class HmtpClientHandler extends Handler {

        private HmtpClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Cases run one message at a time on the handler thread, and codes without a case are
            // ignored.
            switch (message.what) {
                case MSG_METHOD_POST:
                    startSendFile(message);
                    break;
                case MSG_METHOD_POST_WITH_TYPE:
                    startSendFileWithType(message);
                    break;
                case MSG_METHOD_POST_TO_TAR_WITH_TYPE:
                    startSendTarFilesWithType(message);
                    break;
                case MSG_METHOD_POST_FILES:
                    startSendFiles(message);
                    break;
                case MSG_METHOD_POST_FILES_WITH_TYPE:
                    startSendFilesWithType(message);
                    break;
                case MSG_METHOD_POST_TO_TAR:
                    startSendTarFiles(message);
                    break;
                case MSG_STOP_HMTP_CLIENT:
                    stopDfileClient();
                    break;
                default:
                    break;
            }
        }

        /**
         * Only checks the payload type and logs, so a request with MSG_METHOD_POST_TO_TAR makes no
         * native call.
         */
        private void startSendTarFiles(Message message) {
            if (!(message.obj instanceof LittleFiles)) {
                return;
            }
            HmtpSdkLog.e(TAG, "called an obsolete function");
            HmtpSdkLog.d(TAG, "send little files ");
        }

        private void startSendFile(Message message) {
            // A payload of the wrong type is dropped without logging; each handler below starts
            // with the same check.
            if (!(message.obj instanceof HmtpClientFile)) {
                return;
            }

            HmtpClientFile file = (HmtpClientFile) message.obj;
            String localPath = file.mLocalFilePath;
            String remotePath = file.mRemoteFilePath;
            HmtpSdkLog.d(TAG, "send file localpath:" + localPath
                    + " remotepath: " + remotePath);
            // Checked for each message, because mDfileId stays -1 until start sets it.
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            sendFileNative(mDfileId, localPath, remotePath, file.mRetryTimes);
        }

        private void startSendFileWithType(Message message) {
            if (!(message.obj instanceof HmtpClientFile)) {
                return;
            }

            HmtpClientFile file = (HmtpClientFile) message.obj;
            String localPath = file.mLocalFilePath;
            String remotePath = file.mRemoteFilePath;

            // The type comes from arg1, set by sendFileWithType, not from file.mFileType.
            int fileType = message.arg1;

            HmtpSdkLog.d(TAG, "send file localpath:" + localPath
                    + " remotepath: " + remotePath);
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            sendFileWithTypeNative(mDfileId, localPath, remotePath, fileType, file.mRetryTimes);
        }

        private void startSendTarFilesWithType(Message message) {
            if (!(message.obj instanceof LittleFiles)) {
                return;
            }

            LittleFiles files = (LittleFiles)message.obj;
            int fileType = message.arg1;

            HmtpSdkLog.d(TAG, "send little files with type");

            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }

            // The copied path list and the tar path are passed to native code along with the type
            // from arg1.
            sendFileToTarWithTypeNative(mDfileId, files.localPaths, files.remotePath, fileType);
        }

        private void startSendFiles(Message message) {
            if (!(message.obj instanceof InnerFileList)) {
                return;
            }

            InnerFileList files = (InnerFileList) message.obj;

            HmtpSdkLog.d(TAG, "send files");

            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }

            // The retry count is fixed at 1 here and in the typed list send, since the public list
            // methods take no retry count.
            sendFileListNative(mDfileId, files.localPaths, files.remotePaths, 1);
        }

        private void startSendFilesWithType(Message message) {
            if (!(message.obj instanceof InnerFileList)) {
                return;
            }
            InnerFileList files = (InnerFileList) message.obj;
            int fileType = message.arg1;
            HmtpSdkLog.d(TAG, "send files with type");

            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }

            sendFileListWithTypeNative(mDfileId, files.localPaths, files.remotePaths, fileType, 1);
        }

        /**
         * Builds a message with zero args and no delay; this overloads Handler's
         * sendMessage(Message) through different parameter types rather than overriding it.
         */
        private void sendMessage(int msg, Object obj) {
            sendMessageDelayed(msg, 0, 0, obj, 0);
        }

        /**
         * mHandler is this same handler instance, so obtainMessage binds the message to this
         * handler as its target.
         */
        private void sendMessage(int msg, int arg1, int arg2) {
            mHandler.obtainMessage(msg, arg1 , arg2).sendToTarget();
        }

        private void sendMessageDelayed(int msg, int arg1, int arg2, Object obj,
                                        long delayInMillis) {
            // Takes a message from the shared pool and queues it delayInMillis after now;
            // sendMessage passes 0.
            Message message = Message.obtain();
            message.what = msg;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            sendMessageDelayed(message, delayInMillis);
        }
    }

}
