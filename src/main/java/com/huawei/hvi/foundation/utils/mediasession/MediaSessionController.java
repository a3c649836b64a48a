/*
 * Singleton that owns one MediaSessionCompat for receiving media button events and forwards
 * play/pause-type key events to a registered handler. Registering builds a new session on the
 * application context, releases any earlier one, sets flags and the callback, activates it and
 * then stores the handler; unregistering deactivates and releases the session and clears both
 * fields. The callback ignores events while one named package is the top running task, treats
 * Enter as a play/pause key, and passes only matching key events on to the handler.
 */
package com.huawei.hvi.foundation.utils.mediasession;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.CastUtils;
import com.huawei.hvi.foundation.utils.SystemUtils;
import com.huawei.hvi.foundation.utils.log.Log;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.List;

/**
 * MediaSession controller.
 */

public final class MediaSessionController {
    /**
     * Created eagerly when the class loads, so every getInstance call returns the same object.
     */
    private static final MediaSessionController INSTANCE = new MediaSessionController();

    private static final String TAG = "MediaSessionController";

    private static final String SESSION_TAG = "com.huawei.himovie";

    /**
     * The session and the handler are read by the callback; both are null before any registration
     * and after unregistering.
     */
    MediaSessionCompat mSessionCompat;

    IMediaButtonHandler mMediaButtonHandler;

    private MediaSessionController() {
    }

    public static MediaSessionController getInstance() {
        return INSTANCE;
    }

    /**
     * registerMediaButtonHandler
     *
     * @param caller context
     * @param mediaButtonHandler mediaButtonHandler
     */
    public void registerMediaButtonHandler(final Context caller, IMediaButtonHandler mediaButtonHandler) {
        // If an IllegalArgumentException is thrown, it is only logged and the previous handler
        // stays stored; a failure in the constructor also leaves the old session in place.
        try {
            // The application context is used so the session does not hold on to the caller. Each
            // call builds a new session and releases the one it replaces.
            MediaSessionCompat oldSession = mSessionCompat;
            mSessionCompat = new MediaSessionCompat(caller.getApplicationContext(), SESSION_TAG);
            if (oldSession != null) {
                oldSession.setActive(false);
                oldSession.release();
            }
            // These flags ask the session to receive media buttons and transport controls.
            mSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // The callback is attached before activation, so the first delivered event already
            // reaches it.
            mSessionCompat.setCallback(mSessionCallback);

            if (!mSessionCompat.isActive()) {
                Log.e(TAG, " setActive true");
                mSessionCompat.setActive(true);
            }
            mMediaButtonHandler = mediaButtonHandler;

            Log.i(TAG, "registerMediaButtonHandler");

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MediaSession IllegalArgumentException");
        }
    }

    /**
     * Unregister media button handler.
     */
    public void unregisterMediaButtonHandler() {
        // Returns early when nothing is registered, so a repeated call does nothing.
        if (mSessionCompat == null) {
            return;
        }
        if (mSessionCompat.isActive()) {
            Log.e(TAG, " setActive false");
            mSessionCompat.setActive(false);
        }

        mSessionCompat.release();

        // With both fields cleared, the callback's null checks stop any further forwarding.
        mMediaButtonHandler = null;
        mSessionCompat = null;
        Log.i(TAG, "unregisterMediaButtonHandler");
    }

    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            Log.e(TAG, "MediaSessionCompat.Callback onMediaButtonEvent");
            // Returning false leaves the event unconsumed while the package checked in
            // isMMITesting is on top.
            if (isMMITesting()) {
                return false;
            }
            SafeIntent safeIntent = new SafeIntent(mediaButtonIntent);
            // Only media button actions are handled, and only while a session is still held.
            if (mSessionCompat != null && Intent.ACTION_MEDIA_BUTTON.equals(safeIntent.getAction())) {
                KeyEvent event = CastUtils.cast(safeIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT),
                        KeyEvent.class);
                Log.i(TAG, "onMediaButtonEvent action = " + safeIntent.getAction());
                if (null == event) {
                    return false;
                }
                int keycode = event.getKeyCode();
                int from = 0;

                // Enter is rewritten to keycode 137 and remembered in from, so isPlayPauseKey
                // accepts it through from; the event passed to the handler keeps its original key
                // code.
                if (keycode == KeyEvent.KEYCODE_ENTER) {
                    from = keycode;
                    keycode = 137;
                }

                Log.d(TAG, "MediaSessionCompat.Callback the event.getDownTime() = " + event.getDownTime()
                        + " keycode = " + keycode + " event.getEventTime() = " + event.getEventTime());

                if (isPlayPauseKey(keycode, from) && mMediaButtonHandler != null) {
                    mMediaButtonHandler.dispatchMediaButtonKeyEvent(event);
                }
            }
            // Every path that reaches here reports the event as consumed, including keys that were
            // filtered out and never dispatched.
            return true;
        }
    };

    /**
     * True only when the top running task's top activity belongs to the named package; a missing
     * task or activity gives false.
     */
    final boolean isMMITesting() {
        ActivityManager.RunningTaskInfo runningTaskInfo = getTopRunningTask();
        if (runningTaskInfo != null
                && runningTaskInfo.topActivity != null
                && "com.huawei.mmitest2".equals(runningTaskInfo.topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    private ActivityManager.RunningTaskInfo getTopRunningTask() {
        ActivityManager am = SystemUtils.getSysService(Context.ACTIVITY_SERVICE, ActivityManager.class);
        if (am == null) {
            return null;
        }
        // Asks for at most one task, the most recent, which is taken as the top one.
        List<ActivityManager.RunningTaskInfo> runTaskList = am.getRunningTasks(1);
        if (!ArrayUtils.isEmpty(runTaskList)) {
            return runTaskList.get(0);
        }
        return null;
    }

    /**
     * isPlayPauseKey
     *
     * @param keycode keycode
     * @param from from
     *
     * @return result
     */
    final boolean isPlayPauseKey(int keycode, int from) {
        // From is non-zero only when the original key was Enter, which is how an Enter press
        // passes this test.
        return keycode == KeyEvent.KEYCODE_HEADSETHOOK
                || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || from == KeyEvent.KEYCODE_ENTER
                || keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keycode == KeyEvent.KEYCODE_MEDIA_PLAY;
    }

}
