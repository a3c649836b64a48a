/*
 * Runs vision jobs for sessions on fresh threads and reports each finish back to a Handler.
 * runVisionJob checks its arguments, then starts a thread that picks a job by the session tag
 * string and calls the matching ClassifyServiceBinder method. Each job posts its END message with
 * the session token from a finally block, so the handler hears of the finish even when the binder
 * call throws. stopVisionJob likewise spawns a thread, acts only on ClassifyBg sessions, and quit
 * releases the binder.
 */
package com.huawei.vision.server;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.vision.server.classify.ClassifyServiceBinder;
import com.huawei.vision.server.policy.IAPSession;

import java.util.Optional;

public class VisionJobExecutor {
    static final String TAG = LogTags.getAppTag(VisionJobExecutor.class.getSimpleName());
    ClassifyServiceBinder mClassifyBinder;

    public VisionJobExecutor(ClassifyServiceBinder classifyBinder) {
        mClassifyBinder = classifyBinder;
    }

    public VisionJobExecutor(Context context) {
        GalleryLog.debug(TAG, "VisionJobExecutor E");
        mClassifyBinder = new ClassifyServiceBinder(context);
        GalleryLog.debug(TAG, "VisionJobExecutor X");
    }

    public void runVisionJob(IAPSession session, String jobType, Handler handler) {
        GalleryLog.debug(TAG, "enter runVisionJob");
        // Each null argument only logs and returns, so no thread starts and no END message is
        // posted; the session stays in whatever state the caller set.
        if (session == null) {
            GalleryLog.warning(TAG, "session is null");
            return;
        }

        if (jobType == null) {
            GalleryLog.warning(TAG, "jobType is null for session " + session);
            return;
        }

        if (handler == null) {
            GalleryLog.warning(TAG, "callbackHandler is null for session "
                    + session + " ,jobType = " + jobType);
            return;
        }

        GalleryLog.debug(TAG, "new thread runnable");
        // A new thread per call: jobs are not queued here, and two calls run concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tags are matched as exact strings. An unknown tag logs and ends the thread
                // without posting any END message, so the handler never clears that session.
                switch (jobType) {
                    case "ClassifyFg":
                        runClassifyFgJob(session, handler);
                        break;
                    case "DetectFace":
                        runDetectFaceJob(session, handler);
                        break;
                    case "ClassifyBg":
                        runClassifyBgJob(session, handler);
                        break;
                    case "ForceClassify":
                        runForceClassifyJob(session, handler);
                        break;
                    default:
                        GalleryLog.warning(TAG, "no command matched with "
                                + jobType + " in runVisionJob");
                        break;
                }
            }
        }).start();
    }

    final void runClassifyFgJob(IAPSession session, Handler handler) {
        GalleryLog.debug(TAG, "TAG_FG_CLASSIFY");
        AnnotateResult annotateResult = null;
        try {
            Optional<AnnotateResult> result = mClassifyBinder.classify();
            // An empty Optional becomes null, and so does any caught exception, so sendResult in
            // finally may hand the session null.
            annotateResult = result.orElse(null);
        } catch (Exception e) {
            GalleryLog.error(TAG, "FG Classify Error:");
        } finally {
            session.sendResult(annotateResult);
            handler.obtainMessage(VisionHandler.MSG_VISION_FG_CLASSIFY_END, session.getSessionToken())
                    .sendToTarget();
        }
    }

    final void runDetectFaceJob(IAPSession session, Handler handler) {
        GalleryLog.debug(TAG, "TAG_DETECT_FACE");
        AnnotateResult annotateResult = null;
        try {
            Optional<AnnotateResult> result = mClassifyBinder.detectFace();
            annotateResult = result.orElse(null);
        } catch (Exception e) {
            GalleryLog.error(TAG, "FG Detect Face Error:");
        } finally {
            session.sendResult(annotateResult);
            // Face detection reports with the same FG end code as foreground classify, so the
            // handler treats both alike.
            handler.obtainMessage(VisionHandler.MSG_VISION_FG_CLASSIFY_END, session.getSessionToken())
                    .sendToTarget();
        }
    }

    final void runClassifyBgJob(IAPSession session, Handler handler) {
        GalleryLog.debug(TAG, "TAG_BG_CLASSIFY");

        try {
            int aiPlatform = session.getAiPlatform();
            // Passes false where the force job passes true; only RemoteException is caught, yet
            // the END message in finally still goes out.
            mClassifyBinder.batchClassify(null, aiPlatform, false);
        } catch (RemoteException e) {
            GalleryLog.error(TAG, "BG Classify Error:" + e.getMessage());
        } finally {
            handler.obtainMessage(VisionHandler.MSG_VISION_BG_CLASSIFY_END, session.getSessionToken())
                    .sendToTarget();
        }
    }

    final void runForceClassifyJob(IAPSession session, Handler handler) {
        GalleryLog.debug(TAG, "TAG_FORCE_CLASSIFY");
        try {
            int aiPlatform = session.getAiPlatform();
            mClassifyBinder.batchClassify(null, aiPlatform, true);

            // notify the caller that force classify is done
            if (session.getClassifyCb() != null) {
                GalleryLog.debug(TAG, "onClassifyFinished callback");
                session.getClassifyCb().onClassifyFinished(session.getForceToken(), 0);
            }
        } catch (RemoteException e) {
            GalleryLog.error(TAG, "Force Classify Error:" + e.toString());
        } finally {
            handler.obtainMessage(VisionHandler.MSG_VISION_FORCE_CLASSIFY_END,
                    session.getSessionToken()).sendToTarget();
        }
    }

    public void stopVisionJob(IAPSession.Token token, Handler handler) {
        if (token == null) {
            GalleryLog.warning(TAG, "NO task exist, the stop request is denied;");
            return;
        }
        if (handler == null) {
            GalleryLog.warning(TAG, "callbackHandler is null for toke " + token);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only ClassifyBg has a stop path; other tags are logged and left alone.
                switch (token.getSession().getTag()) {
                    case "ClassifyBg":
                        GalleryLog.debug(TAG, "stopVisionJob BG_CLASSIFY e");
                        mClassifyBinder.stopBatchClassify();
                        GalleryLog.debug(TAG, "stopVisionJob BG_CLASSIFY x");
                        break;
                    default:
                        GalleryLog.warning(TAG, "no command matched with "
                                + token.getSession().getTag() + " in stopVisionJob");
                        break;
                }
            }
        }).start();
    }

    public void quit() {
        GalleryLog.debug(TAG, "VisionJobExecutor quit");
        // Guards against a null binder, which the first constructor accepts as given.
        if (null != mClassifyBinder) {
            mClassifyBinder.quit();
        }
    }
}
