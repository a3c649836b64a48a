/*
 * Schedules vision sessions on one Looper thread. Start, stop and end messages arrive here, and
 * the handler picks the next session from IAPSessionManager and hands it to the VisionJobExecutor.
 * Jobs run on their own threads and report back by posting an END message carrying the session
 * token, which clears that session and launches the next. A foreground or force request does not
 * launch anything while a background classify runs; it asks the executor to stop it, and the next
 * session is then picked up when an END message arrives. When an END leaves no active session and
 * the disconnect attempt reports zero, the service is told background detection has ended.
 */
package com.huawei.vision.server;

import android.os.Handler;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.policy.IAPSession;
import com.huawei.vision.server.policy.IAPSession.Token;
import com.huawei.vision.server.policy.IAPSessionManager;

public class VisionHandler extends Handler {
    private static final String TAG = LogTags.getAppTag(VisionHandler.class.getSimpleName());

    /**
     * 开始服务程序
     */
    public static final int MSG_VISION_SERVER_READY = 1;

    /**
     * 结束服务程序
     */
    public static final int MSG_VISION_SERVER_DIED = 2;

    /**
     * 开始调用前景分类
     */
    public static final int MSG_VISION_FG_CLASSIFY_START = 3;

    /**
     * 开始调用后台分类
     */
    public static final int MSG_VISION_BG_CLASSIFY_START = 4;

    /**
     * 停止调用前景分类
     */
    public static final int MSG_VISION_FG_CLASSIFY_STOP = 5;

    /**
     * 停止调用后台分类
     */
    public static final int MSG_VISION_BG_CLASSIFY_STOP = 6;

    /**
     * 前景分类调用结束
     */
    public static final int MSG_VISION_FG_CLASSIFY_END = 7;

    /**
     * 后台分类调用结束
     */
    public static final int MSG_VISION_BG_CLASSIFY_END = 8;

    /**
     * 开始调用强制分类
     */
    public static final int MSG_VISION_FORCE_CLASSIFY_START = 10;

    /**
     * 强制分类调用结束
     */
    public static final int MSG_VISION_FORCE_CLASSIFY_END = 11;

    private VisionJobExecutor mJobExecutor;

    /**
     * Handler() binds to the Looper of the constructing thread, so every message below is handled
     * on that one thread.
     */
    VisionHandler() {
        GalleryLog.debug(TAG, "VisionHandler create");
    }

    /**
     * Should be set before sessions are scheduled; while it is null, processNextSession still sets
     * the session state but launches nothing.
     */
    public void setJobExecutor(VisionJobExecutor executor) {
        mJobExecutor = executor;
    }

    @Override
    public void handleMessage(Message msg) {
        IAPSessionManager sessionManager = IAPSessionManager.getInstance();
        // Read once before dispatch; only the foreground and force start branch uses this
        // snapshot.
        Token runningToken = sessionManager.getRunningSessionToken();

        GalleryLog.debug(TAG, "handleMessage " + msg.what);
        switch (msg.what) {
            case MSG_VISION_BG_CLASSIFY_START:
                handleVisionBgClassifyStart(sessionManager);
                break;
            case MSG_VISION_FG_CLASSIFY_START:
            case MSG_VISION_FORCE_CLASSIFY_START:
                handleVisionForceClassifyStart(runningToken);
                break;
            case MSG_VISION_BG_CLASSIFY_STOP:
                // A stop request carries the token of the job to stop in msg.obj; the executor
                // acts only on ClassifyBg sessions.
                Token tokenStop = (Token) (msg.obj);
                mJobExecutor.stopVisionJob(tokenStop, this);
                break;
            case MSG_VISION_FORCE_CLASSIFY_END:
            case MSG_VISION_BG_CLASSIFY_END:
            case MSG_VISION_FG_CLASSIFY_END:
                handleVisionForceClassifyEnd(msg, sessionManager);
                break;
            case MSG_VISION_SERVER_READY:
                GalleryLog.debug(TAG, "VisionHandler system ready ");
                break;
            case MSG_VISION_SERVER_DIED:
                GalleryLog.debug(TAG, "VisionHandler system died ");
                break;
            default:
                break;
        }
    }

    // 如果当前有后台任务，前台任务会将其停掉
    private void handleVisionForceClassifyStart(Token runningToken) {
        if (runningToken == null) {
            GalleryLog.debug(TAG, "running token is null, may schedule a on-top session");
            processNextSession();
        } else if (runningToken.getSession().getTag().equals("ClassifyBg")) {
            GalleryLog.debug(TAG, "exist a bg classify, stop the bg classify first");
            if (mJobExecutor == null) {
                GalleryLog.debug(TAG, "case mJobExecutor is null");
                return;
            }
            mJobExecutor.stopVisionJob(runningToken, this);
        } else {
            GalleryLog.debug(TAG, "MSG_VISION_FORCE_CLASSIFY_START else branch.");
        }
    }

    // 调度后台分类任务
    private void handleVisionBgClassifyStart(IAPSessionManager sessionManager) {
        GalleryLog.debug(TAG, "New bg classify job arrived!");
        // Background work never preempts: with any session running, the request is dropped here
        // rather than queued.
        if (sessionManager.getRunningSessionToken() == null) {
            processNextSession();
        } else {
            GalleryLog.debug(TAG, "A job is running, bg classify is ignored");
        }
    }

    // 任务结束后清理会话并调度下一个任务，无任务时通知后台检测结束
    private void handleVisionForceClassifyEnd(Message msg, IAPSessionManager sessionManager) {
        // Messages whose obj is not a Token are ignored, so no session is cleared and no next
        // session starts.
        if (msg.obj instanceof Token) {
            Token token = (Token) msg.obj;
            sessionManager.clearSession(token);

            // Both conditions must hold for the end notice. For example, count 0 and no active
            // token lead to notifyBackgroundDetectEnd(true), while count 1 suppresses it even with
            // nothing left to run.
            int runningCount = ProcessorRunState.getInstance().tryDisconnectRemoteVisionbase();

            Token processToken = processNextSession();
            if (processToken == null && runningCount == 0) {
                VisionService.getInstance().notifyBackgroundDetectEnd(true);
            }
        }
    }

    private Token processNextSession() {
        GalleryLog.debug(TAG, "processNextSession");

        IAPSessionManager sessionManager = IAPSessionManager.getInstance();
        IAPSession.Token token = sessionManager.getActiveSessionToken();

        // A session already reporting isRunning is not launched a second time, but its token is
        // still returned, so the END path treats it as work pending.
        if (token != null && !token.getSession().isRunning()) {
            token.getSession().setState(1);
            if (mJobExecutor == null) {
                GalleryLog.debug(TAG, "mJobExecutor is null");
                return token;
            }
            mJobExecutor.runVisionJob(token.getSession(), token.getSession().getTag(), this);
        }
        return token;
    }
}
