/*
 * Keeps one process-wide registry of sessions keyed by channel id and routes channel events to the
 * matching session. Sessions enter through addSession, which registers and then enables them, and
 * leave through closeSession, which unregisters and then closes them; a failed enable rolls the
 * registration back. Event callbacks find the session by id, and the data callbacks close it when
 * it reports a negative result. Every map access holds the read lock or the write lock, and
 * successful registrations and removals are reported to the system event log.
 */
package com.huawei.hwddmp.sessionservice;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.util.HwLogEx;
import com.huawei.hwddmp.servicebus.EpollListener;
import com.huawei.hwddmp.servicebus.IChannel;
import com.huawei.hwddmp.servicebus.SessionAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manage all session
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    /**
     * Cap on client-side live sessions enforced by checkSessionCount; server-side sessions are not
     * counted.
     */
    private static final int SESSION_COUNT_LIMIT = 512;
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile SessionManager instance = null;
    private static final Object lock = new Object();
    /**
     * HashMap is not thread-safe, so every read and write of this map goes through readLock or
     * writeLock; at most one session is held per channel id.
     */
    private Map<Long, SessionImpl> entryMap = new HashMap<>();
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();

    private SessionManager() {
    }

    /**
     * get instance of SessionManager
     *
     * @return SessionManager
     */
    public static SessionManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each constructing one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false and keeps the existing entry when the channel id is already registered; the
     * open event is reported only on success.
     */
    private boolean addEntry(SessionImpl session) {
        long channelId = session.getChannelId();
        boolean ret = false;
        writeLock.lock();
        try {
            // For example, if id 7 already maps to session A, adding session B with id 7 leaves A
            // in place and returns false.
            if (entryMap.get(channelId) == null) {
                entryMap.put(channelId, session);
                ret = true;
            }
        } finally {
            writeLock.unlock();
        }
        Log.i(TAG, "addEntry: succ=" + ret + " id=" + channelId
            + session.toString());
        // The report is made after the write lock is released, so logging does not hold up readers
        // of the map.
        if (ret) {
            reportDubai("DUBAI_TAG_DIST_BUS_OPEN_SESSION", session);
        }
        return ret;
    }

    private boolean removeEntry(SessionImpl session) {
        IChannel channel = session.getChannel();
        // When the channel refuses removal, the entry stays in the map but true is returned, so
        // closeSession still goes on to close the session.
        if ((channel != null) && !channel.canRemoveFromMap()) { // means session may be in using
            Log.i(TAG, "removeEntry: maybe session in using " + session.toString());
            return true;
        }

        long channelId = session.getChannelId();
        boolean ret = false;
        writeLock.lock();
        try {
            // The identity check removes the entry only if this exact object is mapped, so a
            // session whose id now belongs to a newer session cannot evict that newer one; in that
            // case false is returned.
            if (entryMap.get(channelId) == session) {
                entryMap.remove(channelId);
                ret = true;
            }
        } finally {
            writeLock.unlock();
        }
        Log.i(TAG, "removeEntry: succ=" + ret
            + session.toString());
        if (ret) {
            reportDubai("DUBAI_TAG_DIST_BUS_CLOSE_SESSION", session);
        }
        return ret;
    }

    /**
     * handle foreground back switch event
     *
     * @param isForegroundApp foregroundApp
     * @param appName appName
     */
    public void onGroundSwitch(boolean isForegroundApp, String appName) {
        // A null or empty app name is a no-op.
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        readLock.lock();
        try {
            for (SessionImpl session : entryMap.values()) {
                // Only sessions with channel type 1 get their traffic class changed.
                if (session.getChannelType() != 1) {
                    continue;
                }
                if (!appName.equals(session.getAppName())) {
                    continue;
                }
                // The channel id is narrowed to int and used as the socket descriptor, so only its
                // low 32 bits reach setTrafficClass.
                int fd = (int) session.getChannelId();
                // traffic class: 0 for foreground, 32 for background
                int tos = isForegroundApp ? 0 : 32;
                EpollListener epollListener = EpollListener.getInstance();
                if (epollListener != null) {
                    // For example, an app moving to the background sets tos 32 on each of its
                    // type-1 sessions, and moving back to the foreground resets it to 0.
                    epollListener.setTrafficClass(fd, tos);
                } else {
                    Log.w(TAG, "onGroundSwitch: epollListener is null, fd=" + fd);
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * add one session
     *
     * @param session session
     * @return true if the session was added and enabled
     */
    public boolean addSession(SessionImpl session) {
        if (session == null) {
            return false;
        }
        if (!addEntry(session)) {
            Log.e(TAG, "addEntry failed");
            return false;
        }
        // On a negative enable result the entry is removed again so the id can be reused;
        // removeEntry may leave it mapped if the channel refuses removal.
        if (session.enable() < 0) {
            Log.e(TAG, "enable session failed");
            removeEntry(session);
            return false;
        }
        return true;
    }

    /**
     * get session by channelId
     *
     * @param channelId channelId
     * @return session
     */
    public SessionImpl getSession(long channelId) {
        // The read lock lets lookups from several event threads run at the same time.
        readLock.lock();
        try {
            return entryMap.get(channelId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * close session with condition
     *
     * @param condition condition
     */
    public void closeSessionWithCondition(SessionCondition condition) {
        if (condition == null) {
            Log.e(TAG, "closeSessionWithCondition: invalid param");
            return;
        }
        // Matches are collected first and closed after the loop, because closeSession removes map
        // entries, and removing them during this iteration would break the iterator.
        List<SessionImpl> pendingList = new ArrayList<SessionImpl>();
        writeLock.lock();
        try {
            Iterator<Map.Entry<Long, SessionImpl>> iterator = entryMap.entrySet().iterator();
            while (iterator.hasNext()) {
                SessionImpl session = iterator.next().getValue();
                // The predicate runs while the write lock is held, so it must not block on this
                // manager's lock from another thread.
                if (condition.canBeClosed(session)) {
                    pendingList.add(session);
                }
            }
        } finally {
            writeLock.unlock();
        }

        for (SessionImpl session: pendingList) {
            // The channel is not closed here (closeChannel false), but the peer is sent a close
            // (sendClose true).
            closeSession(session, false, true);
        }
    }

    /**
     * close session
     *
     * @param channelId channelId
     * @param closeChannel closeChannel
     * @param sendClose sendClose
     * @return 0 means successful
     */
    public int closeSession(long channelId, boolean closeChannel, boolean sendClose) {
        return closeSession(channelId, closeChannel, sendClose, false);
    }

    /**
     * close session
     *
     * @param channelId channelId
     * @param closeChannel closeChannel
     * @param sendClose sendClose
     * @param force force
     * @return 0 means successful
     */
    public int closeSession(long channelId, boolean closeChannel, boolean sendClose, boolean force) {
        // An unknown id returns -1 and leaves every session untouched.
        SessionImpl session = getSession(channelId);
        if (session == null) {
            Log.e(TAG, "closeSession: no session for channelId=" + channelId);
            return -1;
        }
        return closeSession(session, closeChannel, sendClose, force);
    }

    /**
     * close session
     *
     * @param session session
     * @param closeChannel closeChannel
     * @param sendClose sendClose
     * @return 0 means successful
     */
    protected int closeSession(SessionImpl session, boolean closeChannel, boolean sendClose) {
        return closeSession(session, closeChannel, sendClose, false);
    }

    /**
     * close session
     *
     * @param session session
     * @param closeChannel closeChannel
     * @param sendClose sendClose
     * @param force force
     * @return 0 means successful
     */
    protected int closeSession(SessionImpl session, boolean closeChannel, boolean sendClose, boolean force) {
        Log.i(TAG, "closeSession: silent=" + closeChannel + ",force=" + force + session.toString());
        // The entry is removed before the session is closed; if removal fails because the id is
        // not mapped to this object, the session is left open and -1 is returned.
        if (!removeEntry(session)) {
            Log.e(TAG, "closeSession: removeEntry failed");
            return -1;
        }
        // close runs outside any manager lock.
        session.close(closeChannel, sendClose, force);
        return 0;
    }

    /**
     * handle data available event
     *
     * @param channelId channelId
     * @param length length
     * @return -1 means error, 0 means successful
     */
    public int onDataAvailable(int channelId, int length) {
        // The int channel id is widened to long for the map lookup.
        SessionImpl session = getSession(channelId);
        if (session == null) {
            Log.e(TAG, "onDataAvailable: no session for fd=" + channelId);
            return -1;
        }
        int ret = session.onDataAvailable(length);
        // A negative result closes the session and is still returned to the caller; for example, a
        // result of -2 closes the session and returns -2.
        if (ret < 0) {
            closeSession(session, false, true);
        }
        return ret;
    }

    /**
     * handle data available event
     *
     * @param channelId channelId
     * @param data data
     * @return -1 means error, 0 means successful
     */
    public int onDataAvailable(long channelId, byte[] data) {
        SessionImpl session = getSession(channelId);
        if (session == null) {
            Log.e(TAG, "onDataAvailable: no session for channelId=" + channelId);
            return -1;
        }
        int ret = session.onDataAvailable(data);
        if (ret < 0) {
            closeSession(session, false, true);
        }
        return ret;
    }

    /**
     * handle message received event
     *
     * @param channelId channelId
     * @param buffer buffer
     * @return -1 means error, 0 means successful
     */
    public int onMessageReceived(long channelId, byte[] buffer) {
        SessionImpl session = getSession(channelId);
        if (session == null) {
            Log.e(TAG, "onMessageReceived: no session for channelId=" + channelId);
            return -1;
        }
        // Unlike the data callbacks, a negative result here does not close the session.
        return session.onMessageReceived(buffer);
    }

    /**
     * handle bytes received event
     *
     * @param channelId channelId
     * @param buffer buffer
     * @return -1 means error, 0 means successful
     */
    public int onBytesReceived(long channelId, byte[] buffer) {
        SessionImpl session = getSession(channelId);
        if (session == null) {
            Log.e(TAG, "onMessageReceived: no session for channelId=" + channelId);
            return -1;
        }
        return session.onBytesReceived(buffer);
    }

    /**
     * get session with key
     *
     * @return Session
     * @param myBusName myBusName
     * @param peerBusName peerBusName
     * @param peerSessionName peerSessionName
     * @param remoteDeviceId remoteDeviceId
     * @param attr attr
     */
    public SessionImpl getSession(String myBusName, String peerBusName, String peerSessionName,
        String remoteDeviceId, SessionAttribute attr) {
        // The three names must be non-empty, while remoteDeviceId only has to be non-null, so an
        // empty device id is accepted.
        if (TextUtils.isEmpty(myBusName) || TextUtils.isEmpty(peerBusName)
            || TextUtils.isEmpty(peerSessionName) || (remoteDeviceId == null) || (attr == null)) {
            Log.e(TAG, "getSession: invalid param");
            return null;
        }
        SessionImpl result = null;
        readLock.lock();
        try {
            // Returns the first match in HashMap iteration order, which is unspecified, so which
            // of several matching sessions is returned is not defined.
            for (SessionImpl session : entryMap.values()) {
                // Server-side sessions and sessions that are not enabled are never returned.
                if (!session.isServerSide() && session.isEnabled()
                    && session.match(myBusName, peerBusName, peerSessionName, remoteDeviceId, attr)) {
                    result = session;
                    break;
                }
            }
        } finally {
            readLock.unlock();
        }
        return result;
    }

    /**
     * Counts client-side live sessions and refuses at the limit: 511 returns true, 512 returns
     * false.
     */
    protected boolean checkSessionCount() {
        int count = 0;
        readLock.lock();
        try {
            for (SessionImpl session : entryMap.values()) {
                if (!session.isServerSide() && session.isAlive()) {
                    ++count;
                }
            }
        } finally {
            readLock.unlock();
        }
        if (count >= SESSION_COUNT_LIMIT) {
            Log.e(TAG, "checkSessionCount: session count reached limit " + count);
            return false;
        }
        return true;
    }

    /**
     * Builds a space-separated key=value line with the process uid and pid, the channel id as
     * handle, route type, and accept=1 for server-side sessions.
     */
    private void reportDubai(String eventType, Session session) {
        StringBuilder builder = new StringBuilder();
        builder.append("uid=").append(Process.myUid()).append(" pid=").append(Process.myPid())
            .append(" handle=").append(session.getChannelId()).append(" busName=")
            .append(session.getMySessionName()).append(" protocol=TCP route=")
            .append(session.getRouteType()).append(" accept=")
            .append(session.isServerSide() ? 1 : 0);
        HwLogEx.dubaid(eventType, builder.toString());
    }

    /**
     * Lets callers pass a lambda to closeSessionWithCondition to pick which sessions to close.
     */
    @FunctionalInterface
    interface SessionCondition {
        /**
         * can be closed
         * @param session session can be closed
         * @return true means could be closed
         */
        public boolean canBeClosed(SessionImpl session);
    }
}
