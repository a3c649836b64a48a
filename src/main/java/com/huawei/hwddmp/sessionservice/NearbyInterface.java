/*
 * Client-side session layer that connects this process to the data-bus system service, registers
 * per-name session listeners with it, opens and closes channels, and turns the service's channel
 * callbacks into sessions kept by SessionManager. getService looks up the service binder by
 * polling ServiceManager, and onServiceReady installs it: it drops any earlier binder and its
 * sessions, links a death recipient, and re-registers every listener kept in entryMap. On the
 * client side, openSession asks the service for a channel and then reads a PendingSession keyed by
 * the channel id; the service's later open, close or failure callback completes that
 * PendingSession through setPendingSession. When the service binder dies, a background thread
 * resets the binder, closes all sessions and looks the service up again, which re-registers the
 * listeners.
 */
package com.huawei.hwddmp.sessionservice;

import android.app.Application;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.errcode.SoftBusErrCode;
import com.huawei.hwddmp.servicebus.DirectChannel;
import com.huawei.hwddmp.servicebus.FileChannel;
import com.huawei.hwddmp.servicebus.IChannel;
import com.huawei.hwddmp.servicebus.IChannelListener;
import com.huawei.hwddmp.servicebus.IDataBus;
import com.huawei.hwddmp.servicebus.SessionAttribute;
import com.huawei.hwddmp.servicebus.StubChannel;
import com.huawei.hwddmp.servicebus.StubMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton; every member works on the one instance returned by getInstance.
 */
public class NearbyInterface {
    private static final String DATABUS_SERVICE_NAME = "DdmpDataBusService";
    /**
     * getServiceFromManager keeps retrying the lookup for up to this long, sleeping
     * GET_SERVICE_SLEEP_MS between tries.
     */
    private static final long GET_SERVICE_TIMEOUT_MS = 5000;
    private static final long GET_SERVICE_SLEEP_MS = 100;
    /**
     * Marker meaning "no user id to match": as a requested user id it accepts a service running
     * under any user.
     */
    private static final int ANY_USER_ID = -1;

    private static final String TAG = "NearbyInterface";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    static volatile NearbyInterface instance = null;

    private static final Object lock = new Object();

    /**
     * Guards dataBus, death, serviceUserId and the sdkUserId update, so binder swaps in
     * onServiceReady and resetDataBus are seen whole.
     */
    private final ReentrantLock dataBusLock = new ReentrantLock();

    /**
     * Open requests waiting for their channel result, keyed by channel id; compound steps lock on
     * the map itself so a lookup and its put or remove happen together.
     */
    private final Map<Long, PendingSession> waitQueue = new ConcurrentHashMap<>();

    private IDataBus dataBus = null;

    private ServiceDeathRecipient death = null;

    /**
     * Session listeners by session name, one per name; guarded by rwLock, not by dataBusLock, and
     * kept across binder restarts so they can be registered again.
     */
    private Map<String, ChannelListener> entryMap = new HashMap<>();

    private ReadWriteLock rwLock = new ReentrantReadWriteLock();

    private Lock readLock = rwLock.readLock();

    private Lock writeLock = rwLock.writeLock();

    /**
     * Created lazily by the first onMessageReceived and then reused for every incoming message.
     */
    private HandlerThread proxyMsgThread = null;

    private Handler proxyMsghandler = null;

    // ANY_USER_ID表示与dataBus的userId无关,在sdk所在uid<= 0时使用
    private int appUserId = UserHandleEx.myUserId();

    /**
     * User id that later lookups ask for; the constructor sets it, onServiceReady overwrites it,
     * and the death handler reuses it to find the service again.
     */
    int sdkUserId;

    /**
     * User id reported by the installed service; getService compares it with the requested id
     * before reusing the cached binder.
     */
    private int serviceUserId = ANY_USER_ID;

    /**
     * Full teardown: closes every session, unregisters all listeners and also forgets them, then
     * drops the binder and its death link.
     */
    private void clean() {
        releaseAllResource(true);
        resetDataBus();
    }

    /**
     * Closes every non-null session, then unregisters each listener from the current binder; the
     * flag decides whether entryMap is also emptied or kept for a later re-registration.
     */
    final void releaseAllResource(boolean clearEntryMap) {
        SessionManager.getInstance().closeSessionWithCondition(new SessionManager.SessionCondition() {
            @Override
            public boolean canBeClosed(SessionImpl session) {
                return session != null;
            }
        });
        removeAllEntry(clearEntryMap);
    }

    /**
     * A caller with app user 0 may pass any id from -1 upward; a caller with a positive app user
     * may pass only that exact id; any other app user rejects every id. Example: appUserId 10
     * accepts 10 and rejects 0.
     */
    private boolean isValidUserId(int userId) {
        if ((appUserId == 0 && userId >= ANY_USER_ID) || (appUserId > 0 && userId == appUserId)) {
            return true;
        }
        Log.e(TAG, "isValidUserId: invalid userId=" + userId + " for appUserId=" + appUserId);
        return false;
    }

    /**
     * Returns 0 only when the id passes isValidUserId and a matching binder is cached or can be
     * found; this may block while getService polls.
     */
    public int checkService(int userId) {
        if (!isValidUserId(userId)) {
            return -1;
        }
        if (getService(userId) == null) {
            Log.e(TAG, "checkService: dataBus is not ready, userId=" + userId);
            return -1;
        }
        return 0;
    }

    /**
     * One per session name. The data-bus service calls these methods over Binder to report
     * channels, messages and device events; the listening flag records whether this listener is
     * registered with the current binder.
     */
    class ChannelListener extends IChannelListener.Stub {
        // 对ChannelListener的操作串行化
        private final ReentrantLock stateLock = new ReentrantLock();
        // label to detailed identify the object
        private String pkgName;
        private String sessionName;
        // 注册通道的应用信息
        private Application app;
        // is registered to DataBus or not 是否注册到databus
        private boolean listening;
        // user registered listener
        private ISessionListener userListener;



        /**
         * Starts unregistered; addChannelListener sets listening once the service accepts it.
         */
        public ChannelListener(String pkgName, Application app, String sessionName, ISessionListener userListener) {
            this.pkgName = pkgName;
            this.sessionName = sessionName;
            this.app = app;
            listening = false;
            this.userListener = userListener;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getSessionName() {
            return sessionName;
        }

        protected ReentrantLock getLock() {
            return stateLock;
        }

        protected boolean getListening() {
            return listening;
        }

        protected void setListening(boolean isListening) {
            listening = isListening;
        }

        /**
         * Builds a session around a newly opened channel and offers it to the user listener. On
         * the client side (not server side) every outcome is handed to the PendingSession for this
         * channel id, with null on failure, so a caller waiting in openSession gets a result; the
         * server side has no pending entry. The return value goes back to the service: a negative
         * user result, a file-channel start failure or a SessionManager refusal is passed on as
         * is.
         */
        private int acceptChannel(long channelId, IChannel channel, int sessionType) {
            if (channel == null) {
                return -1;
            }
            boolean isServerSide = channel.isServerSide();

            SessionImpl session = new SessionImpl();
            session.setChannel(channel);
            session.setFlags(sessionType);
            session.setListener(userListener);
            session.setAppName(app.getPackageName());
            channel.setContext(app.getApplicationContext());
            // A negative result from the user rejects the channel before SessionManager ever sees
            // the session.
            int ret = userListener.onSessionOpened(session);
            if (ret < 0) {
                if (! isServerSide) {
                    setPendingSession(channelId, null);
                }
                return ret;
            }

            // file channel
            if (channel.getChannelType() == 3) {
                // File channels need their file client or server running before the session is
                // published.
                ret = acceptFileChannel(channel);
                if (ret < 0) {
                    Log.e(TAG, "acceptChannel: accept file channel failed");
                    if (! isServerSide) {
                        setPendingSession(channelId, null);
                    }
                    return ret;
                }
            }

            SessionManager sManager = SessionManager.getInstance();
            if (!sManager.addSession(session)) {
                Log.e(TAG, "acceptChannel: addSessionImpl failed");
                if (! isServerSide) {
                    setPendingSession(channelId, null);
                }
                return -1;
            }

            // 客户端异步接收open结果
            if (! isServerSide) {
                // Only a client-side session is delivered to the opener; on the server side ret
                // still holds the non-negative result from the steps above.
                ret = setPendingSession(channelId, session);
            }
            // setPendingSession失败有2种原因:一种是session已经close,另一种是cancelPending已执行并且不应再往PendingSession中设置session
            if (ret < 0) {
                // Nobody will pick the session up, so it is removed from SessionManager again
                // rather than left registered without an owner.
                sManager.closeSession(session, false, true);
                Log.i(TAG, "acceptChannel: setPendingSession failed, channelId=" + channelId);
            }
            return ret;
        }

        /**
         * Starts the server side only when both a receive listener and a root directory are set,
         * and the client side only when a send listener is set; any other combination, or a
         * channel that is not a FileChannel, returns -1.
         */
        private int acceptFileChannel(IChannel channel) {
            if (!(channel instanceof FileChannel)) {
                Log.e(TAG, "not a FileChannel obj");
                return -1;
            }
            FileChannel fileChannel = (FileChannel) channel;
            boolean isServerSide = fileChannel.isServerSide();
            int ret = -1;
            if (isServerSide && fileChannel.getFileReceiveListener() != null && fileChannel.getRootDir() != null) {
                ret = fileChannel.startFileServer();
            } else if (!isServerSide && fileChannel.getFileSendListener() != null) {
                ret = fileChannel.startFileClient();
            }
            return ret;
        }

        /*** 供dataBus回调的接口函数 */
        @Override
        public int onDirectChannelOpened(long channelId, DirectChannel channel) {
            // The second argument is the session flag value stored on the new session; each open
            // callback passes its own.
            return acceptChannel(channelId, channel, 2);
        }

        @Override
        public int onDirectChannelClosed(long channelId) {
            // channel has been destroyed, no need to close channel again
            return closeSessionByChannelId(channelId);
        }

        /**
         * 接收channel回调函数.
         */
        @Override
        public int onProxyChannelOpened(long channelId, StubChannel channel) {
            return acceptChannel(channelId, channel, 1);
        }

        @Override
        public int onProxyChannelClosed(long channelId) {
            // channel has been destroyed, no need to close channel again
            return closeSessionByChannelId(channelId);
        }

        /**
         * 业务接收数据回调函数.
         */
        @Override
        public int onMessageReceived(final long channelId, final byte[] data) {
            // Locks the outer instance so concurrent Binder callbacks create at most one
            // HandlerThread and Handler.
            synchronized (NearbyInterface.this) {
                if (proxyMsghandler == null) {
                    proxyMsgThread = new HandlerThread(TAG);
                    proxyMsgThread.start();
                    proxyMsghandler = new Handler(proxyMsgThread.getLooper());
                }
            }
            // Delivery runs on the single handler thread, so the Binder call returns at once and
            // messages are handed to SessionManager one at a time, in the order they were posted.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    int ret = SessionManager.getInstance().onDataAvailable(channelId, data);
                    Log.d(TAG, "onMessageReceived ret: " + ret);
                }
            };
            if (!proxyMsghandler.post(action)) {
                Log.e(TAG, "onMessageReceived: post runnable failed");
                return -1;
            }
            return 0;
        }

        @Override
        public void onDeviceOffline(final String peerDeviceId) {
            Log.i(TAG, "onDeviceOffline");
            // 需要本地释放该设备的资源
            SessionManager.getInstance().closeSessionWithCondition(new SessionManager.SessionCondition() {
                @Override
                public boolean canBeClosed(SessionImpl session) {
                    if (session == null) {
                        return false;
                    }
                    return peerDeviceId.equals(session.getPeerDeviceId());
                }
            });
        }

        @Override
        public void onGroupOffline(final String groupId) {
            Log.i(TAG, "onGroupOffline");
            // 需要本地释放该组的资源
            SessionManager.getInstance().closeSessionWithCondition(new SessionManager.SessionCondition() {
                @Override
                public boolean canBeClosed(SessionImpl session) {
                    if (session == null) {
                        return false;
                    }
                    return groupId.equals(session.getGroupId());
                }
            });
        }

        @Override
        public int onFileChannelOpened(long channelId, FileChannel channel) {
            return acceptChannel(channelId, channel, 4);
        }

        @Override
        public int onFileChannelClosed(long channelId) {
            return closeSessionByChannelId(channelId);
        }

        /**
         * A known session is closed locally. With no session, the id may still belong to an open
         * request in progress, so its PendingSession is completed with null and the opener fails;
         * if there is no such entry this does nothing. Always reports 0 to the service.
         */
        private int closeSessionByChannelId(long channelId) {
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl session = sessionManager.getSession(channelId);
            if (session != null) {
                // 对端关闭connection,需要关闭本端链路
                sessionManager.closeSession(session, false, false);
            } else {
                // channel has been destroyed, no need to close channel again
                setPendingSession(channelId, null);
            }
            return 0;
        }

        @Override
        public void onLinkShutdown(final String peerDeviceId, final int routeType) {
            Log.i(TAG, "onLinkShutdown: name=" + sessionName + " routeType=" + routeType);
            final boolean isMatchRouteType = isBTRouteType(routeType);

            SessionManager.getInstance().closeSessionWithCondition(new SessionManager.SessionCondition() {
                @Override
                public boolean canBeClosed(SessionImpl session) {
                    if (session == null) {
                        return false;
                    }
                    IChannel channel = session.getChannel();

                    if (!peerDeviceId.equals(session.getPeerDeviceId())) {
                        return false;
                    }

                    int type = session.getRouteType();
                    if (type != routeType && !(isMatchRouteType && isBTRouteType(type))) {
                        return false;
                    }
                    // 标记channel已经不存在
                    if (channel != null) {
                        // Runs before the close, so the channel is already marked when
                        // SessionManager closes the session.
                        channel.setRemoveCondition();
                    }
                    return true;
                }
            });
        }

        @Override
        public int onChannelEvent(String event, String param) {
            if ("openChannelFailed".equals(event)) {
                onEventOpenChannelFailed(param);
            } else {
                Log.e(TAG, "onChannelEvent: command parse fail, command=" + event);
            }
            return 0;
        }

        final boolean isBTRouteType(int routeType) {
            if (routeType == 4 || routeType == 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A positive app user becomes the lookup user; user 0 or below asks for any service user.
     */
    private NearbyInterface() {
        if (appUserId > 0) {
            sdkUserId = appUserId;
        } else {
            sdkUserId = ANY_USER_ID;
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static NearbyInterface getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NearbyInterface();
                }
            }
        }

        return instance;
    }

    /**
     * Example: requested -1 against service 10 passes, requested 10 against 10 passes, requested
     * 10 against 0 fails.
     */
    private boolean isValidServiceUserId(int userId, int svrUserId) {
        // ANY_USER_ID不校验service的userId
        if (userId == ANY_USER_ID) {
            return true;
        }
        if (userId == svrUserId) {
            return true;
        }
        return false;
    }

    /**
     * Reads the cached binder under its lock and does no lookup, so it can return null.
     */
    private IDataBus getDataBus() {
        dataBusLock.lock();
        try {
            return dataBus;
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Returns the cached binder if its service user matches; otherwise polls ServiceManager, which
     * can block the calling thread for up to GET_SERVICE_TIMEOUT_MS and, on success, replaces the
     * cached binder through onServiceReady.
     */
    final IDataBus getService(int userId) {
        dataBusLock.lock();
        try {
            if (dataBus != null && isValidServiceUserId(userId, serviceUserId)) {
                return dataBus;
            }
        } finally {
            dataBusLock.unlock();
        }

        IDataBus service = getServiceFromManager(DATABUS_SERVICE_NAME, userId);
        if (service == null) {
            Log.e(TAG, "getService: failed to getService");
            service = null;
        }
        return service;
    }

    /**
     * Steps are ordered: old sessions are closed and listeners unregistered while the old binder
     * is still set, which clears each listening flag; then the new binder is installed and linked;
     * then addAllEntry registers every stored listener with it, and it accepts them because the
     * flags are clear.
     */
    private void onServiceReady(IDataBus service, int userId, int svrUserId) {
        Log.i(TAG, "onServiceReady: userId=" + userId + " svrUserId=" + svrUserId);
        IDataBus oldService = getDataBus();
        if (oldService != null) {
            // False keeps entryMap so the same listeners can be re-registered below.
            releaseAllResource(false);
            resetDataBus();
        }

        dataBusLock.lock();
        try {
            sdkUserId = userId;
            serviceUserId = svrUserId;
            dataBus = service;
            // Runs while dataBusLock is held; the lock is reentrant, so linkToDeath taking it
            // again does not block.
            linkToDeath();
        } finally {
            dataBusLock.unlock();
        }

        addAllEntry();
    }

    /**
     * Unlinks the death recipient before dropping the binder, because unlinkToDeath needs the
     * binder to detach from.
     */
    final void resetDataBus() {
        dataBusLock.lock();
        try {
            if (dataBus != null) {
                unlinkToDeath();
                dataBus = null;
            }
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Adds only when the name is free; a second listener for the same name returns false and the
     * first one stays.
     */
    private boolean addEntry(String sessionName, ChannelListener cl) {
        boolean succ = false;
        writeLock.lock();
        try {
            ChannelListener channelListener = entryMap.get(sessionName);
            if (channelListener == null) {
                Log.i(TAG, "put entryMap, name=" + sessionName);
                entryMap.put(sessionName, cl);
                succ = true;
            }
        } finally {
            writeLock.unlock();
        }
        Log.i(TAG, "addEntry: succ=" + succ + " name=" + sessionName);
        return succ;
    }

    /**
     * Returns false when the name was not stored.
     */
    private boolean removeEntry(String sessionName) {
        boolean succ = false;
        writeLock.lock();
        try {
            ChannelListener channelListener = entryMap.get(sessionName);
            if (channelListener != null) {
                entryMap.remove(sessionName);
                succ = true;
            }
        } finally {
            writeLock.unlock();
        }
        Log.i(TAG, "removeEntry: succ=" + succ + " name=" + sessionName);
        return succ;
    }

    private ChannelListener getListener(String sessionName) {
        readLock.lock();
        try {
            return entryMap.get(sessionName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Registers every stored listener with the current binder and returns how many failed: 3
     * entries with 2 successes return 1. Remote calls are made while the read lock is held.
     */
    private int addAllEntry() {
        int total = 0;
        int succCount = 0;
        readLock.lock();
        try {
            for (ChannelListener entry : entryMap.values()) {
                total += 1;
                String pkgName = entry.getPkgName();
                String sessionName = entry.getSessionName();
                Log.i(TAG, "addAllEntry: pkgName=" + pkgName + " sessionName=" + sessionName + " total=" + total);
                int ret = addChannelListener(pkgName, sessionName, entry);
                if (ret == 0) {
                    succCount += 1;
                }
            }
        } finally {
            readLock.unlock();
        }
        Log.i(TAG, "addAllEntry: total=" + total + " succ=" + succCount);
        return total - succCount;
    }

    /**
     * Unregisters each stored listener while holding the write lock, and empties the map only when
     * asked; the return value is always 0.
     */
    private int removeAllEntry(boolean alsoCleanDB) {
        int ret = 0;
        writeLock.lock();
        try {
            int total = 0;
            for (ChannelListener entry : entryMap.values()) {
                total += 1;
                String pkgName = entry.getPkgName();
                String sessionName = entry.getSessionName();
                Log.i(TAG, "removeAllEntry: pkgName=" + pkgName + " sessionName=" + sessionName + " total=" + total);
                removeChannelListener(pkgName, sessionName, entry);
            }
            if (alsoCleanDB) {
                entryMap.clear();
            }
        } finally {
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * Tries to connect first if no binder is cached. An existing listener for the name is
     * registered again and the new listener argument is ignored; a new one is stored and
     * registered, and its entry is removed again if registration fails, so entryMap keeps no
     * listener that never registered.
     */
    public int createSessionServer(String pkgName, String sessionName, ISessionListener listener) {
        if (getDataBus() == null) {
            getService(sdkUserId); // create binder connection
        }
        int ret;
        ChannelListener channelListener = getListener(sessionName);
        if (channelListener != null) {
            Log.i(TAG, "createSessionServer: already created " + sessionName);
            return addChannelListener(pkgName, sessionName, channelListener);
        }

        channelListener = new ChannelListener(pkgName, ApplicationHelper.getCurrentApplication(), sessionName, listener);
        if (!addEntry(sessionName, channelListener)) {
            Log.e(TAG, "createSessionServer: addEntry failed");
            return -1;
        }
        ret = addChannelListener(pkgName, sessionName, channelListener);
        if (ret < 0) {
            removeEntry(sessionName);
        }
        return ret;
    }

    /**
     * Matches the listening flag with the binder under the listener's lock: registered with a
     * binder returns 0 without a remote call; registered with no binder clears the flag and
     * returns -1; unregistered with a binder calls the service and sets the flag only on 0;
     * unregistered with no binder returns -1.
     */
    private int addChannelListener(String pkgName, String sessionName, ChannelListener cl) {
        int ret = -1;
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "addChannelListener: binder is null");
        }

        // isListening, binder 之间的状态同步
        ReentrantLock stateLock = cl.getLock();
        stateLock.lock();
        boolean isListening = cl.getListening();
        if (isListening) { // already registered
            if (service != null) {
                ret = 0;
            } else {
                cl.setListening(false);
            }
        } else {
            if (service != null) {
                // Clears the Binder calling identity so the outgoing call runs with this process's
                // identity, not that of an incoming caller on this thread, and restores it after
                // the call.
                long token = Binder.clearCallingIdentity();
                try {
                    ret = service.addChannelListener(pkgName, sessionName, cl);
                } catch (RemoteException e) {
                    Log.e(TAG, "addChannelListener: sessionName=" + sessionName + e.getMessage());
                }
                Binder.restoreCallingIdentity(token);
                // 注册成功,设置ChannelListener的状态
                if (ret == 0) {
                    cl.setListening(true);
                }
            }
        }
        stateLock.unlock();

        Log.i(TAG, "addChannelListener: " + sessionName + " isListening=" + isListening + " ret=" + ret);
        return ret;
    }

    /**
     * Order matters: sessions opened under this name are closed first, then the listener is
     * unregistered from the service, then its entry is removed. Returns -1 if the name was never
     * created or already removed.
     */
    public int removeSessionServer(String pkgName, final String sessionName) {
        ChannelListener cl = getListener(sessionName);
        if (cl == null) {
            Log.e(TAG, "removeSessionServer: already removed " + sessionName);
            return -1;
        }

        SessionManager.getInstance().closeSessionWithCondition(new SessionManager.SessionCondition() {
            @Override
            public boolean canBeClosed(SessionImpl session) {
                if (session == null) {
                    return false;
                }
                return sessionName.equals(session.getMySessionName());
            }
        });

        removeChannelListener(pkgName, sessionName, cl);
        if (!removeEntry(sessionName)) {
            Log.e(TAG, "removeSessionServer: removeEntry failed " + sessionName);
            return -1;
        }
        return 0;
    }

    /**
     * Always returns 0. The listening flag is cleared whenever it was set, even with no binder or
     * a failed remote call, so a later addChannelListener registers again.
     */
    private int removeChannelListener(String pkgName, String sessionName, ChannelListener cl) {
        int ret = 0;
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "removeChannelListener: binder is null");
        }

        ReentrantLock stateLock = cl.getLock();
        stateLock.lock();
        boolean isListening = cl.getListening();
        if (isListening) { // already registered
            if (service != null) {
                long token = Binder.clearCallingIdentity();
                try {
                    ret = service.removeChannelListener(pkgName, sessionName);
                } catch (RemoteException e) {
                    Log.e(TAG, "removeChannelListener: sessionName=" + sessionName + e.getMessage());
                }
                Binder.restoreCallingIdentity(token);
            }
            cl.setListening(false);
        }
        stateLock.unlock();

        Log.i(TAG, "removeChannelListener: " + sessionName + " isListening=" + isListening + " ret=" + ret);
        return 0;
    }

    /**
     * Send the message to the channel peer.
     *
     * @param channelId message channel id
     * @param msg message body
     * @param timeout timeout passed to dataBus
     * @return 0 success, other failed
     */
    public int sendProxyMessage(long channelId, StubMessage msg, int timeout) {
        if (channelId < 0 || msg == null) {
            Log.e(TAG, "sendProxyMessage: invalid param");
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "sendProxyMessage: binder is null");
            return -1;
        }

        int ret = -1;
        long token = Binder.clearCallingIdentity();
        try {
            ret = service.sendProxyMessageEx(channelId, msg, timeout);
            if (ret != 0) {
                Log.e(TAG, "sendProxyMessage failed ret=" + ret);
            }
        } catch (RemoteException err) {
            Log.e(TAG, "sendProxyMessage RemoteException:" + err.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return ret;
    }

    /**
     * Close the specified proxy channel.
     *
     * @param channelId proxy channel id
     * @return 0 success, other failed
     */
    public int closeProxyChannel(long channelId) {
        if (channelId < 0) {
            Log.e(TAG, "closeProxyChannel: invalid param");
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "closeProxyChannel: binder is null");
            return -1;
        }

        int ret = -1;
        long token = Binder.clearCallingIdentity();
        try {
            ret = service.closeProxyChannel(channelId);
            if (ret < 0) {
                Log.e(TAG, "closeProxyChannel failed ret=" + ret);
            }
        } catch (RemoteException err) {
            Log.e(TAG, "closeProxyChannel RemoteException:" + err.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return ret;
    }

    /**
     * Close the File channel.
     *
     * @param channel the file channel you want to close
     * @return 0 success, other failed
     */
    public int closeFileChannel(FileChannel channel) {
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "closeFileChannel: binder is null");
            return -1;
        }

        int ret = -1;
        long token = Binder.clearCallingIdentity();
        try {
            ret = service.closeFileChannel(channel);
            if (ret < 0) {
                Log.e(TAG, "closeFileChannel failed ret=" + ret);
            }
        } catch (RemoteException err) {
            Log.e(TAG, "closeFileChannel RemoteException:" + err.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return ret;
    }

    /**
     * Destroy the connections.
     *
     * @param pkgName package name, must not be empty
     * @param groupId group id, must not be empty
     * @param businessType only 2 is accepted
     * @return 0 success, other failed
     */
    public int closeChannel(String pkgName, String groupId, int businessType) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(groupId)
            || businessType != 2) {
            Log.e(TAG, "closeChannel: invalid param");
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            Log.e(TAG, "closeChannel: binder is null");
            return -1;
        }

        int ret = -1;
        long token = Binder.clearCallingIdentity();
        try {
            ret = service.closeChannel(pkgName, groupId, businessType);
            if (ret != 0) {
                Log.e(TAG, "closeChannel: failed ret=" + ret);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "closeChannel: RemoteException:" + e.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return ret;
    }

    /**
     * Finds or creates the entry for a channel id under the map's lock, so openSession and the
     * open callback share one PendingSession per id.
     */
    private PendingSession getPendingSession(long channelId) {
        synchronized (waitQueue) {
            PendingSession pendingSession = waitQueue.get(channelId);
            if (pendingSession == null) {
                pendingSession = new PendingSession(channelId);
                waitQueue.put(channelId, pendingSession);
            }
            return pendingSession;
        }
    }

    /**
     * set session for pend on channelId, sub-thread has feedback flag, and main-thread get session result
     * remove channelId info from global waitQueue to mark channelId feedback completion
     * @return -1 if target channelId not found in waitQueue, otherwise the result of PendingSession.setSession
     */
    private int setPendingSession(long channelId, SessionImpl session) {
        int ret = -1;
        synchronized (waitQueue) {
            PendingSession pendingSession = waitQueue.get(channelId);
            if (pendingSession != null) {
                ret = pendingSession.setSession(session);
                waitQueue.remove(channelId);
            }
        }

        // pendingSession has been cancelled
        if (ret < 0) {
            Log.i(TAG, "setPendingSession failed: pendingSession has been cancelled, channelId=" + channelId);
        }
        return ret;
    }

    /**
     * Only records the error; the entry stays queued until setPendingSession or cancelPending
     * completes it.
     */
    private void setPendingSessionErrCode(long channelId, int errCode) {
        synchronized (waitQueue) {
            PendingSession session = waitQueue.get(channelId);
            if (session != null) {
                session.setErrCode(errCode);
            }
        }
    }

    /**
     * Looks up the named service through reflection on android.os.ServiceManager.getService,
     * retrying until a binder appears whose service user passes isValidServiceUserId or the time
     * runs out. A matching binder is installed by onServiceReady before being returned. Reflection
     * failures end the search at once and return null.
     */
    private IDataBus getServiceFromManager(String name, int userId) {
        Log.i(TAG, "getServiceFromManager: name=" + name + " userId=" + userId);
        IDataBus dataBus = null;
        try {
            // get ServiceManager.getService method
            Class<?> cserver = Class.forName("android.os.ServiceManager");
            Method method = cserver.getMethod("getService", new Class[] {String.class});

            long now = SystemClock.uptimeMillis();
            long end = now + GET_SERVICE_TIMEOUT_MS;
            while (true) {
                // get DataBusService binder
                Object result = method.invoke(null, new Object[] {name});
                if (result instanceof IBinder) {
                    // cast IBinder to IDataBus
                    IDataBus service = IDataBus.Stub.asInterface((IBinder)result);
                    int userId2 = getServiceUserId(service);
                    if (isValidServiceUserId(userId, userId2)) {
                        onServiceReady(service, userId, userId2);
                        dataBus = service;
                        break;
                    } else {
                        Log.i(TAG, "getServiceFromManager: userId(" + userId + ") != svrUserId(" + userId2 + ")");
                    }
                }

                // Sleeps a full step while more than GET_SERVICE_SLEEP_MS remain, otherwise just
                // the remainder, so one last lookup happens at the deadline. Example: with 30 ms
                // left it sleeps 30 ms, tries once more, then stops.
                now = SystemClock.uptimeMillis();
                if (now >= end) {
                    break;
                } else if (end - now > GET_SERVICE_SLEEP_MS) {
                    SystemClock.sleep(GET_SERVICE_SLEEP_MS);
                } else {
                    SystemClock.sleep(end - now);
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException e) {
            Log.e(TAG, "failed to reflect " + name + " service from ServiceManager"
                    + ", reason: " + e.getMessage());
        }
        if (dataBus == null) {
            Log.e(TAG, "getServiceFromManager: failed, name=" + name + " userId=" + userId);
        }
        return dataBus;
    }

    /**
     * Asks the service for its user id. Returns ANY_USER_ID on a null binder or RemoteException,
     * which then passes only a request that was also for ANY_USER_ID.
     */
    private int getServiceUserId(IDataBus service) {
        int svrUserId = ANY_USER_ID;
        if (service == null) {
            Log.e(TAG, "getServiceUserId: binder is null");
            return ANY_USER_ID;
        }

        long token = Binder.clearCallingIdentity();
        try {
            svrUserId = service.exchangeData("getServiceUserId", "");
        } catch (RemoteException e) {
            Log.e(TAG, "getServiceUserId: RemoteException:" + e.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return svrUserId;
    }

    /**
     * Each link uses a new recipient, so a recipient from an earlier binder never triggers for the
     * current one.
     */
    private void linkToDeath() {
        dataBusLock.lock();
        try {
            if (death != null) {
                death = null;
            }
            death = new ServiceDeathRecipient();
            if (dataBus != null) {
                dataBus.asBinder().linkToDeath(death, 0);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to link to death, error: " + e.getMessage());
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * NoSuchElementException is what Binder throws when the recipient is not linked, so that case
     * is only logged.
     */
    private void unlinkToDeath() {
        dataBusLock.lock();
        try {
            if (death != null) {
                if (dataBus != null) {
                    dataBus.asBinder().unlinkToDeath(death, 0);
                }
                death = null;
            }
        } catch (NoSuchElementException e) {
            Log.w(TAG, "death recipient is already released");
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Reuses a matching existing session if SessionManager has one. Otherwise opens a channel and
     * reads its PendingSession, which the client-side open callback or cancelPending completes.
     * Returns null on failure with the reason left in SoftBusErrCode, readable through
     * getErrorCode.
     */
    public Session openSession(String pkgName, String sessionName, String networkId,
                               String groupId, SessionAttribute attr) {
        SoftBusErrCode.clearErrorCode();
        // Verify whether there is already a session,
        // and if it exists, return it directly,
        // otherwise open a new channel
        SessionManager sManager = SessionManager.getInstance();
        SessionImpl session =
            sManager.getSession(pkgName, sessionName, networkId, groupId, attr);
        if (session != null) {
            Log.i(TAG, "openSession: getSessionImpl succ");
            return session;
        }

        long channelId = openChannel(pkgName, sessionName, networkId, groupId, attr);
        if (channelId < 0) {
            Log.e(TAG, "openSession: openChannel channelId=" + channelId);
            return null;
        }

        PendingSession pendingSession = getPendingSession(channelId);
        if (pendingSession == null) {
            SoftBusErrCode.setErrorCode(400005);
            Log.e(TAG, "openSession: getPendingSession failed");
            return null;
        }
        // Stores the request parameters so cancelPending can later find this entry by them.
        pendingSession.setParams(pkgName, sessionName, networkId, groupId, attr);
        session = pendingSession.getSession();
        if (session == null) {
            SoftBusErrCode.setErrorCode(pendingSession.getErrCode());
            // A failed wait still removes the channel id from waitQueue, so the entry does not
            // stay there.
            setPendingSession(channelId, null);
            Log.e(TAG, "openSession: getSessionImpl failed");
            return null;
        }

        session.setAttribute(attr);
        Log.i(TAG, "openSession: succ " + session.toString());
        return session;
    }

    public int getErrorCode() {
        return SoftBusErrCode.getErrorCode();
    }

    /**
     * Returns the service's channel id, or a negative value with SoftBusErrCode set. The session
     * count is checked before any remote call.
     */
    private long openChannel(String pkgName, String sessionName, String networkId,
                             String groupId, SessionAttribute attr) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sessionName) || TextUtils.isEmpty(networkId)
                || groupId == null) {
            SoftBusErrCode.setErrorCode(400001);
            Log.e(TAG, "openChannel: invalid param");
            return -1;
        }
        // 超过上限,直接返回错误，不再进行openchannel的操作
        SessionManager sessionManager = SessionManager.getInstance();
        if (!sessionManager.checkSessionCount()) {
            SoftBusErrCode.setErrorCode(400002);
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            SoftBusErrCode.setErrorCode(400004);
            Log.e(TAG, "openChannel: binder is null");
            return -1;
        }

        long channelId = -1;
        long token = Binder.clearCallingIdentity();
        try {
            channelId = service.openChannelEx(pkgName, sessionName, networkId, groupId, attr);
            if (channelId < 0) {
                // A plain -1 from the service becomes the generic code; any other negative id is
                // used as the error code itself, for example -7 becomes -7.
                SoftBusErrCode.setErrorCode(channelId == -1 ?
                    400003 : (int)channelId);
                Log.e(TAG, "openChannel failed channelId=" + channelId);
            }
        } catch (RemoteException err) {
            SoftBusErrCode.setErrorCode(400006);
            Log.e(TAG, "openChannel RemoteException:" + err.getMessage());
        }
        Binder.restoreCallingIdentity(token);
        return channelId;
    }

    /**
     * The parameter has the form "channelId;errCode": "12;-5" sets error -5 on the entry for
     * channel 12, if it exists. A wrong field count or a non-numeric field is logged and ignored.
     */
    private void onEventOpenChannelFailed(String param) {
        String[] paramArr = param.split(";");
        if (paramArr.length != 2) {
            Log.e(TAG, "onEventOpenChannelFailed: invalid param, param numbers=" + paramArr.length);
            return;
        }
        try {
            long channelId = Long.parseLong(paramArr[0]);
            int errCode = Integer.parseInt(paramArr[1]);
            setPendingSessionErrCode(channelId, errCode);
        } catch (NumberFormatException e) {
            Log.e(TAG,
                "onEventOpenChannelFailed, NumberFormatException: invalid param, param=" + param);
        }
    }

    /**
     * cancel pending session from wait queue
     * @param pkgName if not matched return failure
     * @param sessionName if not matched return failure
     * @param networkId if not matched return failure
     * @param groupId if not matched return failure
     * @param attr if not matched return failure
     * @return -1 cancel failure, 0 cancel success
     */
    public int cancelPending(String pkgName, String sessionName, String networkId, String groupId, SessionAttribute attr) {
        long toCancelChannelId = -1;
        synchronized (waitQueue) {
            Iterator<Map.Entry<Long, PendingSession>> iter = waitQueue.entrySet().iterator();
            PendingSession pendingSession;
            while (iter.hasNext()) {
                Map.Entry<Long, PendingSession> entry = iter.next();
                pendingSession = entry.getValue();
                if (pendingSession.match(pkgName, sessionName, networkId, groupId, attr)) {
                    toCancelChannelId = pendingSession.getChannelId();
                    pendingSession.setErrCode(400007);
                    pendingSession.setSession(null);
                    // 删除后,setPendingSession子线程失败
                    iter.remove();
                    break;
                }
            }
        }

        if (toCancelChannelId >= 0) {
            Log.i(TAG, "cancelPending succ, channelId=" + toCancelChannelId);
            return 0;
        }

        Log.i(TAG, "cancelPending failed: can not find target pendingSession, channelId=" + toCancelChannelId);
        return -1;
    }

    /**
     * Linked to the data-bus binder by linkToDeath; it recovers the connection after the service
     * process dies.
     */
    class ServiceDeathRecipient implements IBinder.DeathRecipient {
        private ServiceDeathRecipient() {
        }

        @Override
        public void binderDied() {
            Log.i(TAG, "binderDied: " + DATABUS_SERVICE_NAME);
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    if (instance != null) {
                        instance.resetDataBus();
                        instance.releaseAllResource(false);
                        // relink a new DataBus binder
                        instance.getService(sdkUserId);
                    }
                }
            };
            Thread thread = new Thread(action);
            thread.setName("ri_" + DATABUS_SERVICE_NAME);
            // Exceptions thrown during recovery are only logged; they are not passed on to any
            // caller.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(TAG, t.getName() + " : " + e.getMessage());
                }
            });
            thread.start();
        }
    }
}
