/*
 * Holds the state of one classification request: a required non-empty tag, a run state, an active
 * flag, the input bitmap, a callback, a platform id, a force token and a Token that identifies the
 * session. The constructor checks the tag and builds the Token from the object's identity string.
 * sendResult publishes a result under mFinishLock and wakes the threads waiting on that monitor.
 * The other fields go through plain accessors with no locking.
 */
package com.huawei.vision.server.policy;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.eai.vision.IClassifyCallback;

public final class IAPSession {
    /**
     * Values of mState; isRunning is true only for RUNNING.
     */
    public static final int NOT_STARTED = 0;
    public static final int RUNNING = 1;
    private static final String TAG = "IAPSession";
    private boolean mIsActive;
    private final Object mLock = new Object();
    private String mTag;
    private int mState = 0;
    private final Object mFinishLock = new Object();
    private Object mResult;
    private Bitmap mImg;
    private IClassifyCallback mClassifyCb;
    private Token mSessionToken;
    /**
     * Stays -1 until setAiPlatform is called.
     */
    private int mAiPlatForm = -1;
    private String mForceToken;

    public IAPSession(String tag) {
        // TextUtils.isEmpty covers both null and "", so either is rejected before any field is
        // set.
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("tag cannot be null or empty");
        }
        this.mTag = tag;
        this.mIsActive = false;
        // A failure here is only logged, which leaves getSessionToken returning null.
        try {
            this.mSessionToken = new Token(this);
        } catch (Exception ignore) {
            GalleryLog.debug(TAG, "IAPSession exception : ");
        }
    }

    public void setImg(Bitmap bitmap) {
        this.mImg = bitmap;
    }

    public Bitmap getImg() {
        return mImg;
    }

    public void setAiPlatform(int aiPlatform) {
        this.mAiPlatForm = aiPlatform;
    }

    public int getAiPlatform() {
        return mAiPlatForm;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public boolean isRunning() {
        return (mState == RUNNING);
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void sendResult(Object result) {
        // Writing and notifying under one monitor ensures that a thread woken from
        // mFinishLock.wait sees the new mResult.
        synchronized (this.mFinishLock) {
            this.mResult = result;
            this.mFinishLock.notifyAll();
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        if (mIsActive == active) {
            return;
        }
        mIsActive = active;
    }

    public Token getSessionToken() {
        return mSessionToken;
    }

    public IClassifyCallback getClassifyCb() {
        return mClassifyCb;
    }

    public void setClassifyCb(IClassifyCallback classifyCb) {
        this.mClassifyCb = classifyCb;
    }

    public String getForceToken() {
        return mForceToken;
    }

    public void setForceToken(String forceToken) {
        this.mForceToken = forceToken;
    }

    public static final class Token {
        private final IAPSession mSession;
        private final int mId;

        Token(IAPSession session) {
            mSession = session;
            // IAPSession overrides neither toString nor hashCode, so this is Object's Name@hexHash
            // form. The hex after '@' is parsed in base 16 with 0 passed as the fallback; for
            // example "...IAPSession@1a2b" gives 6699.
            mId = Utils.parseIntSafely(session.toString().substring(session.toString().indexOf("@") + 1), 16, 0);
        }

        int id() {
            return mId;
        }

        public IAPSession getSession() {
            return mSession;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Token)) {
                return false;
            }
            Token token = (Token) o;
            // Only ids are compared, so two separately built tokens of the same session are equal.
            return this.mId == token.id();
        }

        @Override
        public int hashCode() {
            // Uses the session's hashCode, whose hex digits are also what mId is parsed from, so
            // every token of one session hashes alike.
            return ((mSession == null) ? 0 : mSession.hashCode()) + 31;
        }

        @Override
        public String toString() {
            return Integer.toString(mId);
        }
    }
}
