/*
 * Keeps a single process-wide authorization flag and revokes it once the app has gone to the
 * background. Every activity pause or resume adjusts a counter of resumed activities and cancels
 * any pending check. A pause also posts a new check to the main looper one second later. If no
 * activity has resumed by then and the last activity paused was GalleryMain, the flag is cleared.
 * Moving between activities within that second therefore keeps the session authorized.
 */
package com.huawei.gallery.distributeshare.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthSession implements DistributeSharePolicy.InterfaceAuthSession {
    private static final int INVALID_DELAY = 1000;
    private static final AuthSession SESSION = new AuthSession();
    private static final String TAG = LogTags.getDistributeSharedTag("AuthSession");
    private AuthChecker mAuthChecker;
    private Handler mHandler;
    private boolean mIsAuthorized = false;
    private Class<? extends Activity> mLastPausedActivity;
    /**
     * Atomic so that increments and decrements from pause and resume callbacks do not lose
     * updates; the checker reads it to tell whether anything is still in the foreground.
     */
    private AtomicInteger mResumedActivityCount = new AtomicInteger(0);

    private AuthSession() {

    }

    public static AuthSession getInstance() {
        return SESSION;
    }

    public void setIsAuthorized(boolean authorized) {
        mIsAuthorized = authorized;
    }

    @Override
    public boolean getIsAuthorized(String reason) {
        GalleryLog.debug(TAG, "check " + reason + mIsAuthorized);
        return mIsAuthorized;
    }

    @Override
    public void sendOnStartActivity(Activity activity) {
    }

    @Override
    public void sendOnStopActivity(Activity activity) {
    }

    @Override
    public void sendOnPauseActivity(Activity activity) {
        // Only the class is kept, which is enough for the GalleryMain comparison in AuthChecker.
        mLastPausedActivity = activity == null ? null : activity.getClass();
        GalleryLog.debug(TAG, "pause: " + activity);
        mResumedActivityCount.decrementAndGet();
        refreshInvalid(false);
    }

    @Override
    public void sendOnResumeActivity(Activity activity) {
        GalleryLog.debug(TAG, "resume: " + activity);
        mResumedActivityCount.incrementAndGet();
        refreshInvalid(true);
    }

    /**
     * Any pending check is cancelled on both pause and resume, but only a pause posts a new one,
     * so a resume within INVALID_DELAY cancels the revocation.
     */
    private void refreshInvalid(boolean resumeActivity) {
        if (mAuthChecker != null) {
            mAuthChecker.cancel();
        }

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (resumeActivity) {
            return;
        }

        mAuthChecker = new AuthChecker();
        mHandler.postDelayed(mAuthChecker, INVALID_DELAY);
    }

    private class AuthChecker implements Runnable {
        /**
         * Volatile because cancel and run may be called from different threads; a cancelled
         * checker stays posted but returns immediately when it runs.
         */
        private volatile boolean mIsCanceled = false;

        void cancel() {
            mIsCanceled = true;
        }

        @Override
        public void run() {
            if (mIsCanceled) {
                return;
            }

            // No work is needed if the session is already unauthorized, or if an activity resumed
            // after the pause that posted this check.
            if ((!mIsAuthorized) || mResumedActivityCount.intValue() > 0) {
                return;
            }

            if (mLastPausedActivity == GalleryMain.class) {
                mIsAuthorized = false;
                GalleryLog.debug(TAG, "auth invalid after app background");
                // Resets the counter to zero after revoking, so the next resume starts counting
                // from one.
                mResumedActivityCount.set(0);
            }
        }
    }
}
