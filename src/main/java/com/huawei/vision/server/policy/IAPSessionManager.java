/*
 * Keeps a process-wide list of session tokens ordered by tag priority, highest first, with
 * priorities read from a map in VideoWriteFileDatabase.Constants. createSession builds a session
 * and inserts a fresh Token for it. Lookups by tag, running state or active flag scan the list
 * under mSessionLock and return the first match, which is therefore the highest-priority one.
 * Removal goes through Token.equals, which compares ids derived from the session, so the session's
 * own token also removes the stored entry.
 */
package com.huawei.vision.server.policy;

import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoWriteFileDatabase;

import java.util.ArrayList;

public final class IAPSessionManager {
    private static final String TAG = "IAPSessionManager";
    private static final IAPSessionManager INSTANCE = new IAPSessionManager();
    private final Object mSessionLock = new Object();
    private ArrayList<IAPSession.Token> mSessionList = new ArrayList<>();

    private IAPSessionManager() {
    }

    public static IAPSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null tag or no match gives null. Tags are not unique, so the earliest entry wins.
     * clearSessionByTag calls this while already holding mSessionLock, which is fine because Java
     * monitors are reentrant.
     */
    public IAPSession.Token getSessionTokenByTag(String tag) {
        synchronized (mSessionLock) {
            if (tag != null) {
                for (IAPSession.Token sessionToken : mSessionList) {
                    if (tag.equals(sessionToken.getSession().getTag())) {
                        return sessionToken;
                    }
                }
                return null;
            }
            return null;
        }
    }

    public void dumpSessions() {
        synchronized (mSessionLock) {
            GalleryLog.debug(TAG, "dumpSessions E ");
            for (IAPSession.Token sessionToken : mSessionList) {
                GalleryLog.debug(TAG, "TAG = " + sessionToken.getSession().getTag());
            }
            GalleryLog.debug(TAG, "dumpSessions X ");
        }
    }

    /**
     * Removes only the first token carrying this tag; later sessions with the same tag stay
     * listed.
     */
    public void clearSessionByTag(String tag) {
        synchronized (mSessionLock) {
            IAPSession.Token sessionToken = getSessionTokenByTag(tag);
            if (sessionToken != null) {
                mSessionList.remove(sessionToken);
            }
        }
    }

    /**
     * ArrayList.remove drops at most one token with an equal id; an unknown token leaves the list
     * unchanged.
     */
    public void clearSession(IAPSession.Token token) {
        synchronized (mSessionLock) {
            mSessionList.remove(token);
        }
    }

    public IAPSession createSession(String tag) throws RemoteException {
        synchronized (mSessionLock) {
            IAPSession iapSession = new IAPSession(tag);
            IAPSession.Token iapToken = new IAPSession.Token(iapSession);
            // Inserts before the first entry with a strictly lower priority, so equal priorities
            // keep arrival order. For example, with list priorities [5, 3, 3], a new priority 3
            // finds no lower entry and is appended, while a new priority 4 goes to index 1.
            for (IAPSession.Token sessionToken : mSessionList) {
                // Tags missing from the map count as 0, as in compareSessionPriority.
                int priTmp = VideoWriteFileDatabase.Constants.getProjectyMap()
                        .getOrDefault(sessionToken.getSession().getTag(), 0);
                int pri = VideoWriteFileDatabase.Constants.getProjectyMap().getOrDefault(tag, 0);
                if (pri > priTmp) {
                    // Returning right after the insert ends the for-each loop, which would
                    // otherwise fail on its next step because the list was changed.
                    mSessionList.add(mSessionList.indexOf(sessionToken), iapToken);
                    return iapSession;
                }
            }
            mSessionList.add(iapToken);
            GalleryLog.debug(TAG, "createSession: session size = " + mSessionList.size());
            return iapSession;
        }
    }

    /**
     * True only when the session's mapped priority is strictly above the tag's. Unmapped tags
     * count as 0, so two unmapped tags give false. It reads no list state and takes no lock.
     */
    public boolean compareSessionPriority(IAPSession session, String tag) {
        boolean result = false;
        if (session == null) {
            GalleryLog.debug(TAG, "compareSessionPriority session is null");
            return result;
        }
        String sessionTag = session.getTag();
        int priorityOfSession = 0;
        if (VideoWriteFileDatabase.Constants.getProjectyMap().containsKey(sessionTag)) {
            priorityOfSession = VideoWriteFileDatabase.Constants.getProjectyMap().get(sessionTag);
        }
        int priorityOfTag = 0;
        if (VideoWriteFileDatabase.Constants.getProjectyMap().containsKey(tag)) {
            priorityOfTag = VideoWriteFileDatabase.Constants.getProjectyMap().get(tag);
        }
        if (priorityOfSession > priorityOfTag) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the first RUNNING session in priority order, or null.
     */
    public IAPSession.Token getRunningSessionToken() {
        synchronized (mSessionLock) {
            IAPSession.Token token = null;
            for (IAPSession.Token sessionToken : mSessionList) {
                if (sessionToken.getSession().isRunning()) {
                    token = sessionToken;
                    break;
                }
            }
            return token;
        }
    }

    public IAPSession.Token getActiveSessionToken() {
        synchronized (mSessionLock) {
            IAPSession.Token token = null;
            for (IAPSession.Token sessionToken : mSessionList) {
                if (sessionToken.getSession().isActive()) {
                    token = sessionToken;
                    break;
                }
            }
            return token;
        }
    }
}
