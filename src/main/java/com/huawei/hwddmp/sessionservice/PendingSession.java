package com.huawei.hwddmp.sessionservice;

import android.os.ConditionVariable;

import com.huawei.hwddmp.servicebus.SessionAttribute;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One class to hold {@link SessionImpl} pending to be created.
 *
 */
class PendingSession {
    /**
     * Wait limit for getSession: 20000 ms, that is 20 seconds.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Guards isAvailable and session so that exactly one setSession call can win.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private int errCode = 0;

    private long channelId;

    /**
     * Volatile because it is written by the setter's thread and read by the thread woken from
     * sessionCV.
     */
    private volatile SessionImpl session;

    private ConditionVariable sessionCV;

    /**
     * True until the first setSession call; every later call returns -1 without changing session.
     */
    private boolean isAvailable;

    /* history login info */
    private String sessionName;
    private String peerSessionName;
    private String peerDeviceId;
    private String groupId;
    private SessionAttribute attribute;

    public PendingSession(long channelId) {
        this.channelId = channelId;
        session = null;
        sessionCV = new ConditionVariable(false);
        isAvailable = true;
    }

    /**
     * Set {@link SessionImpl}.
     *
     * @return int 0 if successful, -1 if failed.
     */
    public int setSession(SessionImpl session) {
        lock.lock();
        try {
            // First caller wins, whether it passes a real session or null from a timeout.
            if (isAvailable) {
                isAvailable = false;
                this.session = session;
                // The condition stays open, so later getSession calls return at once without
                // waiting.
                sessionCV.open();
            } else {
                return -1;
            }
        } finally {
            lock.unlock();
        }
        return 0;
    }

    /**
     * Get a {@link SessionImpl}.
     *
     * @return the instance of {@link SessionImpl}.
     */
    public SessionImpl getSession() {
        // block returns false only if the 20 s limit passes before open().
        boolean ret = sessionCV.block(TIMEOUT_MS);
        if (ret == false) {
            // Claims the slot with null so that a late setSession gets -1 and knows its session
            // was not taken. If a setter won the race just before this, this call gets -1 and the
            // real session is returned.
            setSession(null);
        }
        return session;
    }

    /**
     * Set an error code of the login result of the session login result.
     *
     * @param code one error code of the create result.
     */
    public void setErrCode(int code) {
        this.errCode = code;
    }

    public int getErrCode() {
        return errCode;
    }

    /**
     * Get channel id of the session.
     *
     * @return long the channel ID of the session.
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * Set login info of the session.
     *
     * @param sessionName
     *            the name of the control block to set.
     * @param peerSessionName
     *            the peer name of the control block to set.
     * @param peerDeviceId
     *            the peer device id of the control block to set.
     * @param groupId
     *            the group id of the control block to set.
     * @param attribute
     *            the {@link SessionAttribute} of the control block to set.
     */
    public void setParams(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
                               SessionAttribute attribute) {
        this.sessionName = sessionName;
        this.peerSessionName = peerSessionName;
        this.peerDeviceId = peerDeviceId;
        this.groupId = groupId;
        this.attribute = attribute;
    }

    /**
     * Match if session matches.
     *
     * @param sessionName
     *            the name of the control block to match.
     * @param peerSessionName
     *            the peer name of the control block to match.
     * @param peerDeviceId
     *            the peer device id of the control block to match.
     * @param groupId
     *            the group id of the control block to match.
     * @param attribute
     *            the {@link SessionAttribute} of the control block to match.
     *
     * @return true if match, otherwise false.
     */
    public boolean match(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
                         SessionAttribute attribute) {
        // setParams must have been called with non-null values first, or these equals calls throw
        // NullPointerException.
        if (!this.sessionName.equals(sessionName)) {
            return false;
        }
        if (!this.peerSessionName.equals(peerSessionName)) {
            return false;
        }
        if (!this.peerDeviceId.equals(peerDeviceId)) {
            return false;
        }
        if (!this.groupId.equals(groupId)) {
            return false;
        }
        // The stored attribute is the receiver here, whereas SessionImpl.match calls isEqual on
        // the argument.
        if (this.attribute.isEqual(attribute) == false) {
            return false;
        } else {
            return true;
        }
    }
}
